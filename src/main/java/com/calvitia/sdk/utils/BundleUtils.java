package com.calvitia.sdk.utils;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Iterator;

public final class BundleUtils {
    private BundleUtils() {
    }

    /**
     * Turns a flat JSON object into a Bundle, keeping strings, booleans, ints, longs and doubles
     * by their type and any other value as its JSON text. Empty or invalid JSON gives null.
     */
    public static Bundle fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Bundle bundle = new Bundle();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // JSON null comes back as JSONObject.NULL, not Java null; such keys are left out
                // below.
                Object value = object.get(key);
                if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value instanceof Double) {
                    bundle.putDouble(key, (Double) value);
                } else if (value != JSONObject.NULL) {
                    // Nested objects and arrays are stored as their JSON text.
                    bundle.putString(key, value.toString());
                }
            }
            return bundle;
        } catch (Exception e) {
            return null;
        }
    }
}
