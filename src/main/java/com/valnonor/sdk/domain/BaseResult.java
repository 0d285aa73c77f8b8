package com.valnonor.sdk.domain;

/**
 * The plain reply: a is 1 on success, b the message to show.
 */
public class BaseResult {

    // field names are the server's JSON keys
    private int a;
    private String b;

    /**
     * The getters give the JSON's one-letter fields readable names.
     */
    public int getCode() {
        return a;
    }

    public String getMsg() {
        return b;
    }
}
