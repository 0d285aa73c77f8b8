package com.valnonor.sdk.domain;

import java.util.List;

/**
 * The signed-in user's sub-accounts.
 */
public class SupListResult {

    // field names are the server's JSON keys
    private List<DataBean> data;

    /**
     * Unlike the other replies, this list is keyed data, not c.
     */
    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String username;
        /**
         * nickname is the display name, username the account name.
         */
        private String nickname;

        public String getUsername() {
            return username;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
