/*
 * Gives shared reflective get and set access to ApplicationInfo's primaryCpuAbi string through one
 * static RefField.
 */
package com.calvitia.sdk.reflect.android.content.pm;

import android.content.pm.ApplicationInfo;

import com.calvitia.sdk.reflect.RefField;

public final class Ref_ApplicationInfo {
    public static final RefField<String> primaryCpuAbi = new RefField<>(ApplicationInfo.class, "primaryCpuAbi");

    private Ref_ApplicationInfo() {
    }
}
