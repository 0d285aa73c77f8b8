package com.valnonor.sdk.adapter;

import com.valnonor.sdk.domain.StrategyResult;

import java.util.List;

/**
 * Rows of guides by title, either filled page by page or from a list given at once.
 */
public class StrategyAdapter extends BaseAdapter<StrategyResult.ListsBean> {
    /** paged is the caller's; no row depends on it. */
    public StrategyAdapter(boolean paged) {
        super("valnonor_item");
    }

    public StrategyAdapter(List<StrategyResult.ListsBean> list) {
        super("valnonor_item");
        // The whole list is given at once, so these rows need no paging.
        setData(list);
    }

    @Override
    public void bindView(ViewHolder holder, StrategyResult.ListsBean data) {
        // Guides have no second line, so tv_info is hidden while the layout stays shared with the
        // other plain rows.
        holder.setText("tv_title", data.getPost_title()).setVisible("tv_info", false);
    }
}
