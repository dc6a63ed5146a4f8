/*
 * Keeps the guest content providers that declare intent filters in the inherited component map
 * and, for a matched provider, builds the ResolveInfo's ProviderInfo for the asking user.
 */
package com.calvitia.sdk.server.virtualservice.pm;

import android.content.ComponentName;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageParser;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;

import com.calvitia.sdk.internal.ComponentFixer;

import java.util.Map;

/** Resolves intents to guest content providers that declare intent filters. */
public class ProviderIntentResolver extends ComponentIntentResolver<PackageParser.Provider> {
    final Map<ComponentName, PackageParser.Provider> providers = components;

    public void addProvider(PackageParser.Provider provider) {
        add(provider);
    }

    public void removeProvider(PackageParser.Provider provider) {
        remove(provider);
    }

    @Override
    ComponentInfo infoOf(PackageParser.Provider provider) {
        return provider.info;
    }

    @Override
    boolean fill(ResolveInfo result, PackageParser.Provider provider, int flags, int userId) {
        // The owner's mExtras must hold its PackageSettingEx, or the cast throws; its user state
        // is the same default for every user.
        PackageSettingEx ps = (PackageSettingEx) provider.owner.mExtras;
        ProviderInfo info = PackageInfoUtils.generateProviderInfo(provider, flags, ps.getUserState(userId), userId, null);
        ComponentFixer.fixComponentInfo(info);
        result.providerInfo = info;
        // False when no ProviderInfo was generated for these flags and user.
        return info != null;
    }
}
