/*
 * Keeps the guest services in the inherited component map and, for a matched service, builds the
 * ResolveInfo's ServiceInfo for the asking user.
 */
package com.calvitia.sdk.server.virtualservice.pm;

import android.content.ComponentName;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageParser;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.calvitia.sdk.internal.ComponentFixer;

import java.util.Map;

/** Resolves intents to guest services. */
public class ServiceIntentResolver extends ComponentIntentResolver<PackageParser.Service> {
    final Map<ComponentName, PackageParser.Service> services = components;

    public void addService(PackageParser.Service service) {
        add(service);
    }

    public void removeService(PackageParser.Service service) {
        remove(service);
    }

    @Override
    ComponentInfo infoOf(PackageParser.Service service) {
        return service.info;
    }

    @Override
    boolean fill(ResolveInfo result, PackageParser.Service service, int flags, int userId) {
        // The owner's mExtras must hold its PackageSettingEx, or the cast throws.
        PackageSettingEx ps = (PackageSettingEx) service.owner.mExtras;
        ServiceInfo info = PackageInfoUtils.generateServiceInfo(service, flags, ps.getUserState(userId), userId, null);
        ComponentFixer.fixComponentInfo(info);
        result.serviceInfo = info;
        // False when no ServiceInfo was generated, so result then carries a null serviceInfo.
        return info != null;
    }
}
