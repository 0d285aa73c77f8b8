/*
 * Fills the shared row layout for each message, with the title on the first line and the server's
 * time string, unchanged, on the second.
 */
package com.valnonor.sdk.adapter;

import com.valnonor.sdk.domain.MessageResult;

/**
 * Rows of messages: the title and the time.
 */
public class MessageAdapter extends BaseAdapter<MessageResult.CBean> {
    public MessageAdapter() {
        super("valnonor_item");
    }

    @Override
    public void bindView(ViewHolder holder, MessageResult.CBean data) {
        holder.setText("tv_title", data.getTitle()).setText("tv_info", data.getTime());
    }
}
