package com.calvitia.sdk.proxy;

import android.os.Binder;
import android.os.Process;
import android.os.UserHandle;

/** User and app ids from uids, as the framework's UserHandle splits them. */
public final class UserHandleCompat {
    private UserHandleCompat() {
    }

    public static int myUserId() {
        // Example: uid 1010123 is user 10 with app id 10123, because UserHandle splits uids into
        // blocks of 100000.
        return UserHandle.getUserId(Process.myUid());
    }

    public static int getCallingUserId() {
        return UserHandle.getUserId(Binder.getCallingUid());
    }

    public static boolean isSameApp(int uid1, int uid2) {
        // The user part is ignored, so the same app id in two users counts as the same app.
        return UserHandle.getAppId(uid1) == UserHandle.getAppId(uid2);
    }
}
