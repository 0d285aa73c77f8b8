package com.valnonor.sdk.adapter;

import com.valnonor.sdk.domain.TradeResult;

/**
 * Rows of the trade market: the title, the price and the time.
 */
public class TradeAdapter extends BaseAdapter<TradeResult.ListsBean> {
    public TradeAdapter() {
        super("valnonor_item");
    }

    @Override
    public void bindView(ViewHolder holder, TradeResult.ListsBean data) {
        // The price gets the yuan sign in front, and the time follows after two spaces.
        holder.setText("tv_title", data.getTitle()).setText("tv_info", "¥" + data.getPrice() + "  " + data.getTime());
    }
}
