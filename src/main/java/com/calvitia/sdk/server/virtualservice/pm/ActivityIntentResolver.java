/*
 * Specializes the component resolver for parsed activities, which also serve as receivers. Each
 * match becomes a ResolveInfo whose activityInfo is generated for the querying user's state and
 * then passed through ComponentFixer.
 */
package com.calvitia.sdk.server.virtualservice.pm;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageParser;
import android.content.pm.ResolveInfo;

import com.calvitia.sdk.internal.ComponentFixer;

import java.util.Map;

/** Resolves intents to guest activities, or to guest receivers. */
public class ActivityIntentResolver extends ComponentIntentResolver<PackageParser.Activity> {
    /**
     * An alias of the inherited map, not a copy, so it always shows what add and remove have done.
     */
    final Map<ComponentName, PackageParser.Activity> activities = components;

    /** The type ("activity" or "receiver") only names what this resolver holds. */
    public void addActivity(PackageParser.Activity activity, String type) {
        // The type argument is ignored; an activity with the same ComponentName as an earlier one
        // replaces it.
        add(activity);
    }

    public void removeActivity(PackageParser.Activity activity, String type) {
        remove(activity);
    }

    @Override
    ComponentInfo infoOf(PackageParser.Activity activity) {
        return activity.info;
    }

    @Override
    boolean fill(ResolveInfo result, PackageParser.Activity activity, int flags, int userId) {
        // Relies on the owning package's mExtras holding its PackageSettingEx, as
        // PackageInstallManager.attach sets; a null or other object there makes this throw.
        PackageSettingEx ps = (PackageSettingEx) activity.owner.mExtras;
        ActivityInfo info = PackageInfoUtils.generateActivityInfo(activity, flags, ps.getUserState(userId), userId, null);
        ComponentFixer.fixComponentInfo(info);
        result.activityInfo = info;
        // Returning false makes the resolver drop this component without trying its remaining
        // filters.
        return info != null;
    }
}
