package com.calvitia.sdk.reflect;

import java.lang.reflect.Field;

/**
 * A field of a framework class reached by reflection. A field the running platform lacks reads
 * as null and ignores writes.
 */
public class RefField<T> {
    private final Field field;

    public RefField(Class<?> owner, String name) {
        Field found = null;
        try {
            // getDeclaredField finds only fields declared by owner itself, not inherited ones.
            found = owner.getDeclaredField(name);
            found.setAccessible(true);
        } catch (Exception ignored) {
            // not on this platform
        }
        field = found;
    }

    @SuppressWarnings("unchecked")
    public T get(Object target) {
        try {
            // The cast is unchecked. A wrong T is not caught here; the ClassCastException surfaces
            // where the caller uses the value.
            return field == null ? null : (T) field.get(target);
        } catch (Exception e) {
            return null;
        }
    }

    public void set(Object target, T value) {
        try {
            if (field != null) {
                field.set(target, value);
            }
        } catch (Exception ignored) {
            // read-only on this platform
        }
    }
}
