package com.calvitia.sdk.context;

import android.content.Context;

/**
 * The host app's own context, handed in by the app's Application when it starts. The virtual
 * services reach the real system through it.
 */
public final class HostContext {
    private static Context sContext;

    private HostContext() {
    }

    public static void attach(Context context) {
        // Prefer the application context so that an Activity passed in is not kept alive. If
        // getApplicationContext returns null, the given context is kept instead.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * attach must have run first; otherwise sContext is null and this throws.
     */
    public static String getPackageName() {
        return sContext.getPackageName();
    }
}
