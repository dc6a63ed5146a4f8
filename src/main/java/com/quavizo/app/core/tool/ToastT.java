package com.quavizo.app.core.tool;

import android.content.Context;
import android.widget.Toast;

import com.calvitia.sdk.context.HostContext;

/** Short toasts: messages, successes and errors. */
public final class ToastT {
    private ToastT() {
    }

    /**
     * Toast needs a thread with a Looper, such as the main thread.
     */
    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** A message from where no screen is at hand: shown with the app's context. */
    public static void show(String msg) {
        // Relies on HostContext having a context by the time this is called.
        show(HostContext.getContext(), msg);
    }

    /**
     * success and error show the same plain short toast as show.
     */
    public static void success(Context context, String msg) {
        show(context, msg);
    }

    public static void error(Context context, String msg) {
        show(context, msg);
    }
}
