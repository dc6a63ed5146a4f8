/*
 * Event key strings, each equal to its own constant name.
 */
package com.quavizo.app.config;

public final class Constants {
    public static final String EVENT_KEY_COMMUNITY_USER_STATE = "EVENT_KEY_COMMUNITY_USER_STATE";
    public static final String EVENT_KEY_TASK_SIGN_IN = "EVENT_KEY_TASK_SIGN_IN";

    private Constants() {
    }
}
