package com.valnonor.sdk.util;

/**
 * Result of one request to the user centre. T is read from the anonymous subclass's type argument
 * and the reply is parsed into it. Both methods run on the main thread, after the call returned.
 */
public abstract class ApiCallback<T> {

    /**
     * Also called when the server answers with a failure code, so check it.
     */
    public abstract void onSuccess(T result);

    public abstract void onFailure(Exception e);
}
