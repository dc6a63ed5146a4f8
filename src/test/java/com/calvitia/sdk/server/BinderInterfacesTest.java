/*
 * Checks that IRequestPermissionsResult and IBroadcastReceiver carry calls across a binder
 * unchanged. Each test wraps a local Stub in remote, a plain Binder that forwards every
 * transaction. asInterface therefore finds no local interface and returns a Proxy, so arguments
 * and answers are parcelled both ways. Each test then checks what the stub received and what came
 * back.
 */
package com.calvitia.sdk.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.calvitia.sdk.server.customservice.broadcast.IBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BinderInterfacesTest {

    /** A binder of another process: no local interface, so the caller gets a parcelling Proxy. */
    static IBinder remote(final IBinder target) {
        // An anonymous Binder has no attached interface, so queryLocalInterface gives null and
        // asInterface has to build a Proxy.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return target.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void permissionsResultTravelsThroughTheProxyAndAnswers() throws Exception {
        // Holds the request code, permissions and grant results as the stub saw them after
        // parcelling.
        final Object[] seen = new Object[3];
        IRequestPermissionsResult.Stub stub = new IRequestPermissionsResult.Stub() {
            @Override
            public boolean onResult(int requestCode, String[] permissions, int[] grantResults) {
                seen[0] = requestCode;
                seen[1] = permissions;
                seen[2] = grantResults;
                return grantResults != null && grantResults.length == 1;
            }
        };
        // A null binder gives null, and a local stub is returned as itself rather than wrapped in
        // a Proxy.
        assertNull(IRequestPermissionsResult.Stub.asInterface(null));
        assertSame(stub, IRequestPermissionsResult.Stub.asInterface(stub));

        IRequestPermissionsResult proxy = IRequestPermissionsResult.Stub.asInterface(remote(stub));
        assertTrue(proxy.onResult(7, new String[]{"android.permission.CAMERA"}, new int[]{0}));
        assertEquals(7, seen[0]);
        assertArrayEquals(new String[]{"android.permission.CAMERA"}, (String[]) seen[1]);
        assertArrayEquals(new int[]{0}, (int[]) seen[2]);
        // The stub answers false for null arrays, and the nulls must arrive as null rather than as
        // empty arrays.
        assertEquals(false, proxy.onResult(8, null, null));
        assertNull(seen[1]);
    }

    @Test
    public void broadcastIntentTravelsThroughTheProxy() throws Exception {
        final List<Intent> received = new ArrayList<>();
        IBroadcastReceiver.Stub stub = new IBroadcastReceiver.Stub() {
            @Override
            public void onReceive(Intent intent) {
                received.add(intent);
            }
        };
        IBroadcastReceiver proxy = IBroadcastReceiver.Stub.asInterface(remote(stub));
        proxy.onReceive(new Intent("guest.ACTION").putExtra("k", 5));
        // A null intent must arrive as null, not as an empty Intent; the list holds one entry per
        // call, two in all.
        proxy.onReceive(null);
        assertEquals(2, received.size());
        assertEquals("guest.ACTION", received.get(0).getAction());
        assertEquals(5, received.get(0).getIntExtra("k", 0));
        assertNull(received.get(1));
    }
}
