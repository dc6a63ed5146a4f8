/*
 * Keeps, for each user id, one lazily created table of explicit component enabled states. A
 * component absent from the table reads as COMPONENT_ENABLED_STATE_DEFAULT, and storing DEFAULT
 * deletes its entry, so the table holds only overrides.
 */
package com.calvitia.sdk.server.virtualservice.pm;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/** The enabled state set for guest components, per user. */
public class ComponentEnabledSettings {
    /**
     * Registry guarded by its own lock, while each instance locks itself for its table.
     */
    private static final SparseArray<ComponentEnabledSettings> sSettings = new SparseArray<>();
    private final Map<ComponentName, Integer> states = new HashMap<>();

    /**
     * Returns the same instance for a user id on every call, creating it on first use.
     */
    public static ComponentEnabledSettings get(int userId) {
        synchronized (sSettings) {
            ComponentEnabledSettings settings = sSettings.get(userId);
            if (settings == null) {
                settings = new ComponentEnabledSettings();
                sSettings.put(userId, settings);
            }
            return settings;
        }
    }

    public synchronized int getComponentState(ComponentName component) {
        Integer state = states.get(component);
        return state != null ? state : PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
    }

    public synchronized void setComponentState(ComponentName component, int state) {
        // Removing rather than storing DEFAULT keeps getComponentState's fallback the single
        // source of that value.
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            states.remove(component);
        } else {
            states.put(component, state);
        }
    }
}
