/* Stand-in for Huawei HMS push (vendor SDK no public registry serves): the members this app calls. */
package com.huawei.hms.common;

/** An HMS call that failed, with its status code. */
public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
