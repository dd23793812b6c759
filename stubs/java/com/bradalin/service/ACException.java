package com.bradalin.service;

/**
 * Stand-in for the cloud SDK's error type: an error code and a message.
 */
public class ACException extends Exception {

    /** A network failure (never raised by the in-process cloud, which is always reachable). */
    public static final int INTERNET_ERROR = 1000;
    /** The call needs a logged-in account. */
    public static final int NO_LOGIN = 1001;

    private final int errorCode;

    public ACException(int code, String msg) {
        super(msg);
        this.errorCode = code;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
