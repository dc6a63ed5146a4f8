package com.calvitia.sdk.context;

/**
 * The host may not send the platform's protected broadcasts, so the virtual environment sends
 * them under its own action names; guest receivers are registered under the same names.
 */
public final class IntentActionCompat {
    private static final String PREFIX = "com.calvitia.sdk.virtual.";

    private IntentActionCompat() {
    }

    public static String fixAction(String action) {
        // Only actions starting with android. are renamed, so android.intent.action.BOOT_COMPLETED
        // becomes com.calvitia.sdk.virtual.android.intent.action.BOOT_COMPLETED. Null passes
        // through unchanged.
        if (action != null && action.startsWith("android.")) {
            return PREFIX + action;
        }
        return action;
    }
}
