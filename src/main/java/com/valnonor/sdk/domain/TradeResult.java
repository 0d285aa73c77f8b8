/*
 * A trade market page whose rows carry title, price and time as raw strings; paging comes from
 * PageResult, and TradeAdapter adds the ¥ sign when it shows the price.
 */
package com.valnonor.sdk.domain;

/**
 * One page of the account trade market.
 */
public class TradeResult extends PageResult<TradeResult.ListsBean> {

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
