package com.quavizo.app.core.tool;

import android.content.Context;

/** Looks resources up by type and name. */
public final class MResource {
    private MResource() {
    }

    /** The id of the app's resource of this type ("id", "layout", ...) and name; 0 if none. */
    public static int getIdByName(Context context, String type, String name) {
        // getIdentifier takes the name first and then the type, the reverse of this method's
        // order.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
