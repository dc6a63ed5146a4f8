package com.calvitia.sdk.model;

/** A failed install or uninstall, carrying its result. */
public class ResultParcelException extends Exception {
    private final ResultParcel result;

    public ResultParcelException(int code, String message) {
        super(message);
        // The message becomes both the exception's message and the result's, and the result has no
        // extras.
        this.result = new ResultParcel(code, message, null);
    }

    public ResultParcel getResult() {
        return result;
    }
}
