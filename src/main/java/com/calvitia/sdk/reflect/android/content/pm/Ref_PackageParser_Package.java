package com.calvitia.sdk.reflect.android.content.pm;

import android.content.pm.PackageParser;
import android.content.pm.Signature;

import com.calvitia.sdk.reflect.RefField;

/** PackageParser.Package fields of older platforms (mSignatures is gone from Android P on). */
public final class Ref_PackageParser_Package {
    /**
     * Meant for platforms where AndroidVersionCompat.hasSigningDetails is false. From P on, the
     * field is absent and reads give null.
     */
    public static final RefField<Signature[]> mSignatures = new RefField<>(PackageParser.Package.class, "mSignatures");

    private Ref_PackageParser_Package() {
    }
}
