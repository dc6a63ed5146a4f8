package com.calvitia.sdk.compat;

import android.content.pm.ParceledListSlice;

import java.util.List;

/** Wraps a list into the framework's ParceledListSlice, the type binder list results travel in. */
public final class ParceledListSliceCompat {
    private ParceledListSliceCompat() {
    }

    /**
     * T must be Parcelable because the slice writes each element into a Parcel when it crosses the
     * binder.
     */
    public static <T extends android.os.Parcelable> ParceledListSlice<T> create(List<T> list) {
        return new ParceledListSlice<>(list);
    }
}
