/*
 * Qualifies manifest class names against the component's package, both for the component itself
 * and for its application's class; a null name or a null component is left as it is.
 */
package com.calvitia.sdk.internal;

import android.content.pm.ComponentInfo;

/** Completes class names given relative to their package in a manifest. */
public final class ComponentFixer {
    private ComponentFixer() {
    }

    public static String fixClassName(String packageName, String className) {
        if (className == null) {
            return null;
        }
        // With package com.example, ".Main" gives com.example.Main, "Main" gives com.example.Main
        // through the next check, and "a.b.Main" is kept as it is.
        if (className.startsWith(".")) {
            return packageName + className;
        }
        if (className.indexOf('.') < 0) {
            return packageName + "." + className;
        }
        return className;
    }

    public static void fixComponentInfo(ComponentInfo info) {
        if (info == null) {
            return;
        }
        info.name = fixClassName(info.packageName, info.name);
        if (info.applicationInfo != null) {
            info.applicationInfo.name = fixClassName(info.packageName, info.applicationInfo.name);
        }
    }
}
