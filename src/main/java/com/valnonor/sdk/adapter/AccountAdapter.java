package com.valnonor.sdk.adapter;

import com.valnonor.sdk.domain.SupListResult;

/**
 * Rows of sub-accounts: the name and the account.
 */
public class AccountAdapter extends BaseAdapter<SupListResult.DataBean> {
    /** number is the caller's; no row depends on it. */
    public AccountAdapter(int number) {
        super("valnonor_item");
    }

    @Override
    public void bindView(ViewHolder holder, SupListResult.DataBean data) {
        holder.setText("tv_title", data.getNickname()).setText("tv_info", data.getUsername());
    }
}
