package com.valnonor.sdk.domain;

import java.util.List;

/**
 * One GM scheme: lists1 the packages (modes) it sends whole, lists2 the goods it sends by count,
 * each capped at number.
 */
public class GMItemResult {

    // field names are the server's JSON keys
    private CBean c;

    public CBean getData() {
        return c;
    }

    public static class CBean {

        /**
         * The packages sent whole; getModes gives them a readable name.
         */
        private List<Mode> lists1;
        /**
         * The goods sent by count; getItems gives them a readable name.
         */
        private List<Item> lists2;

        public List<Mode> getModes() {
            return lists1;
        }

        public List<Item> getItems() {
            return lists2;
        }

        public static class Mode {

            private int id;
            private String name;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }

        public static class Item {

            private int id;
            private String name;
            /**
             * The cap on how many of this item the scheme may send.
             */
            private int number;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public int getNumber() {
                return number;
            }
        }
    }
}
