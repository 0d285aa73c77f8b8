package com.valnonor.sdk.domain;

import java.util.List;

/**
 * One page of messages: a is 1 while the page has messages, b the message otherwise.
 */
public class MessageResult {

    // field names are the server's JSON keys
    private int a;
    private String b;
    /**
     * Read c only when a is 1; otherwise b carries the message to show.
     */
    private List<CBean> c;

    public int getCode() {
        return a;
    }

    public String getMsg() {
        return b;
    }

    public List<CBean> getData() {
        return c;
    }

    public static class CBean {

        private String title;
        private String time;
        /**
         * url is the message's page; MessageAdapter shows only title and time.
         */
        private String url;

        public String getTitle() {
            return title;
        }

        public String getTime() {
            return time;
        }

        public String getUrl() {
            return url;
        }
    }
}
