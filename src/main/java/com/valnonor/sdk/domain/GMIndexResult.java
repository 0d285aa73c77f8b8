package com.valnonor.sdk.domain;

import java.util.List;

/**
 * The GM schemes of the game. av is 1 when the role may open the scheme.
 */
public class GMIndexResult {

    // field names are the server's JSON keys
    private List<CBean> c;

    /**
     * The schemes, keyed c in the JSON.
     */
    public List<CBean> getData() {
        return c;
    }

    public static class CBean {

        private int id;
        private String name;
        /**
         * The role may open the scheme only when this is 1.
         */
        private int av;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getAv() {
            return av;
        }
    }
}
