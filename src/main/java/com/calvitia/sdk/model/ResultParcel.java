/*
 * An install or uninstall outcome whose fields are final once built; a result counts as success
 * exactly when its code is 0. success(packageName) fills only the package_name extra and leaves
 * the message null. Failures use the constructor, for example through ResultParcelException with
 * null extras.
 */
package com.calvitia.sdk.model;

import android.os.Bundle;

/** The outcome of an install or uninstall: a PackageManager result code, a message and extras. */
public class ResultParcel {
    public static final int CODE_SUCCESS = 0;

    private final int code;
    private final String message;
    private final Bundle extras;

    public ResultParcel(int code, String message, Bundle extras) {
        this.code = code;
        this.message = message;
        this.extras = extras;
    }

    public static ResultParcel success(String packageName) {
        Bundle extras = new Bundle();
        extras.putString("package_name", packageName);
        return new ResultParcel(CODE_SUCCESS, null, extras);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Bundle getExtras() {
        return extras;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }
}
