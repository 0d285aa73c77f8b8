package com.valnonor.sdk.domain;

import java.util.List;

/**
 * One page of game guides; url is the guide's page.
 */
public class StrategyResult {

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

        private String post_title;
        private String url;

        public String getPost_title() {
            return post_title;
        }

        public String getUrl() {
            return url;
        }
    }
}
