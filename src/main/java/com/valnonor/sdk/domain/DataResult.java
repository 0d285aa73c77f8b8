package com.valnonor.sdk.domain;

/**
 * BaseResult plus c, a value the request produced (a gift's code, for one).
 */
public class DataResult extends BaseResult {

    /**
     * Keyed c in the server's JSON, like BaseResult's a and b.
     */
    private String c;

    public String getData() {
        return c;
    }
}
