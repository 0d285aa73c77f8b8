package com.valnonor.sdk.adapter;

import com.valnonor.sdk.domain.ScheduleResult;

/**
 * Rows of the opening schedule: the server and its opening time.
 */
public class ScheduleAdapter extends BaseAdapter<ScheduleResult.ListsBean> {
    public ScheduleAdapter() {
        super("valnonor_item");
    }

    @Override
    public void bindView(ViewHolder holder, ScheduleResult.ListsBean data) {
        // sname and time are shown as given, in the shared plain row layout.
        holder.setText("tv_title", data.getSname()).setText("tv_info", data.getTime());
    }
}
