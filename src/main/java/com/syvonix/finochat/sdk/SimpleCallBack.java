package com.syvonix.finochat.sdk;

/**
 * A callback that ignores whatever its subclass does not override.
 */
public class SimpleCallBack<T> implements FinoCallBack<T> {
    @Override
    public void onSuccess(T result) {
    }

    @Override
    public void onError(int code, String message) {
    }

    @Override
    public void onProgress(int progress, String message) {
    }
}
