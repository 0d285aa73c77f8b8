package com.valnonor.sdk.domain;

import java.util.List;

/**
 * One page of the server opening schedule.
 */
public class ScheduleResult {

    // field names are the server's JSON keys
    private List<ListsBean> lists;
    private int now_page;
    private int total_page;

    public List<ListsBean> getLists() {
        return lists;
    }

    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public static class ListsBean {

        private String sname;
        private String time;

        public String getSname() {
            return sname;
        }

        public String getTime() {
            return time;
        }
    }
}
