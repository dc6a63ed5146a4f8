package com.calvitia.sdk.server.virtualservice.pm;

import android.content.ComponentName;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;

public final class ComponentStateUtils {
    private ComponentStateUtils() {
    }

    /**
     * Whether a query with these flags sees the component: always with
     * MATCH_DISABLED_COMPONENTS, else only when it is enabled, by its set state or, in the default
     * state, by its manifest.
     */
    public static boolean isEnabledAndMatch(ComponentInfo info, int flags, int userId) {
        if ((flags & PackageManager.MATCH_DISABLED_COMPONENTS) != 0) {
            return true;
        }
        // A set ENABLED state overrides the manifest. Any other set state, such as DISABLED, hides
        // the component.
        int state = ComponentEnabledSettings.get(userId)
                .getComponentState(new ComponentName(info.packageName, info.name));
        if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            return true;
        }
        return state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT && info.enabled;
    }
}
