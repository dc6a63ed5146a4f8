/*
 * Declares the package installer's binder interface type. Its Stub registers itself under its
 * descriptor and is its own binder, so in-process lookups get the object back directly.
 */
package com.calvitia.sdk.server.virtualservice.pm;

/** The virtual package installer's binder interface, handed out by getPackageInstaller(). */
public interface IPackageInstaller extends android.os.IInterface {
    abstract class Stub extends android.os.Binder implements IPackageInstaller {
        private static final String DESCRIPTOR = "com.calvitia.sdk.server.virtualservice.pm.IPackageInstaller";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
