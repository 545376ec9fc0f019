/*
 * Abstract two-outcome callback for a server request; subclasses must implement both methods.
 */
package com.lanrato.riversdk.core.callback;

/**
 * Answer of one server request: the parsed reply, or the transport error's message.
 */
public abstract class ApiCallback<T> {
    public abstract void callbackSuccess(T result);

    public abstract void callbackError(String error);
}
