package com.valnonor.sdk.adapter;

import com.valnonor.sdk.domain.GiftResult;

/**
 * Rows of gifts. The button claims an unclaimed gift and copies the code of a claimed one.
 */
public class GiftAdapter extends BaseAdapter<GiftResult.ListsBean> {
    public GiftAdapter() {
        super("valnonor_item_gift");
    }

    @Override
    public void bindView(ViewHolder holder, GiftResult.ListsBean data) {
        // Only getstatus 1 counts as claimed; any other value shows the content and the claim
        // button.
        boolean claimed = data.getGetstatus() == 1;
        holder.setText("tv_title", data.getName())
                .setText("tv_info", claimed ? data.getCode() : data.getContent())
                .setText("btn", claimed ? "复制" : "领取");
    }
}
