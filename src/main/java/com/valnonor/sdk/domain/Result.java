package com.valnonor.sdk.domain;

/**
 * z is 1 on success, b the message, c the payload (an order to pay, or a page's url).
 */
public class Result {

    // field names are the server's JSON keys
    private int z;
    /**
     * Unlike BaseResult, success is in z rather than a, though both getters are named getCode.
     */
    private String b;
    private String c;

    public int getCode() {
        return z;
    }

    public String getMsg() {
        return b;
    }

    public String getData() {
        return c;
    }
}
