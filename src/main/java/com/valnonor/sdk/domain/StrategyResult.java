package com.valnonor.sdk.domain;

/**
 * One page of game guides; url is the guide's page.
 */
public class StrategyResult extends PageResult<StrategyResult.ListsBean> {

    public static class ListsBean {

        private String post_title;
        /**
         * url is the guide's page; StrategyAdapter shows only post_title.
         */
        private String url;

        public String getPost_title() {
            return post_title;
        }

        public String getUrl() {
            return url;
        }
    }
}
