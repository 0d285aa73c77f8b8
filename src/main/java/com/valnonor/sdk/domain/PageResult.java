package com.valnonor.sdk.domain;

import java.util.List;

/**
 * One page of a list from the server; subclasses name the row type.
 */
public class PageResult<T> {

    // field names are the server's JSON keys
    private List<T> lists;
    private int now_page;
    /**
     * now_page against total_page tells a caller whether another page is left to fetch.
     */
    private int total_page;

    public List<T> getLists() {
        return lists;
    }

    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }
}
