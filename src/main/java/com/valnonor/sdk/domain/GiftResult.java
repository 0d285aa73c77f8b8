package com.valnonor.sdk.domain;

/**
 * One page of gifts. getstatus is 1 once the user has claimed the gift, and code then holds its code.
 */
public class GiftResult extends PageResult<GiftResult.ListsBean> {

    public static class ListsBean {

        private int id;
        private String name;
        private String content;
        /**
         * 1 once claimed; GiftAdapter then shows code and a copy button.
         */
        private int getstatus;
        private String code;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getContent() {
            return content;
        }

        public int getGetstatus() {
            return getstatus;
        }

        public String getCode() {
            return code;
        }

        /**
         * Setting getstatus to 1 and code moves the row to the claimed view in GiftAdapter without
         * fetching the page again.
         */
        public void setGetstatus(int getstatus) {
            this.getstatus = getstatus;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
}
