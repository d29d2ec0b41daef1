/* Stand-in for Huawei HMS push (vendor SDK no public registry serves): the members this app calls. */
package com.huawei.hmf.tasks;

/** A finished piece of work: successful, or failed with an exception. */
public class Task<TResult> {
    private final Exception exception;

    public Task(Exception exception) {
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
