package com.valnonor.sdk.domain;

import java.util.List;

/**
 * One page of the account trade market.
 */
public class TradeResult {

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

        private String title;
        private String price;
        private String time;

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }

        public String getTime() {
            return time;
        }
    }
}
