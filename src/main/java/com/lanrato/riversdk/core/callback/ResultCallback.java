/*
 * Three-outcome callback; every method also carries a status code, whose values this interface
 * doesn't define.
 */
package com.lanrato.riversdk.core.callback;

/**
 * Result of an SDK step: success with its data, a failure the server or user gave, or an error
 * (network or other transport problem).
 */
public interface ResultCallback<T> {
    void onSuccess(int statusCode, T result);

    void onFailure(int statusCode, String errorMsg);

    void onError(int statusCode, String errorMsg);
}
