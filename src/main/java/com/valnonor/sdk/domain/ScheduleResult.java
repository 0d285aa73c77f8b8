/*
 * Paging comes from PageResult, and each row adds only a server name and an opening time, both
 * strings as sent.
 */
package com.valnonor.sdk.domain;

/**
 * One page of the server opening schedule.
 */
public class ScheduleResult extends PageResult<ScheduleResult.ListsBean> {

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
