package com.valnonor.sdk.adapter;

import com.valnonor.sdk.domain.TaskResult;

/**
 * Rows of tasks: the title, the condition and the reward's state.
 */
public class TaskAdapter extends BaseAdapter<TaskResult.CBean> {
    public TaskAdapter() {
        super("valnonor_item");
    }

    @Override
    public void bindView(ViewHolder holder, TaskResult.CBean data) {
        // The status follows the title and the red-packet amount follows the condition, each after
        // two spaces.
        holder.setText("tv_title", data.getTitle() + "  " + data.getStatus())
                .setText("tv_info", data.getTask_condition() + "  红包" + data.getRedpacket());
    }
}
