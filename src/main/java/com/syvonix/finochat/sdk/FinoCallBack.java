/*
 * Carries an SDK answer: a result, an error with a numeric code and message, or a progress value.
 */
package com.syvonix.finochat.sdk;

public interface FinoCallBack<T> {
    void onSuccess(T result);

    void onError(int code, String message);

    void onProgress(int progress, String message);
}
