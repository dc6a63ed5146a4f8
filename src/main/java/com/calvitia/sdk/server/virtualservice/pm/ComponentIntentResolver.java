/*
 * Holds one kind of guest component by ComponentName and answers intent queries over all of them
 * or over one package's list. For each candidate visible under the flags and user, filters are
 * tried in order; the first with a non-negative match score produces a ResolveInfo through the
 * subclass's fill, and that component is then done. Results are sorted by filter priority, then
 * the owning package's preferred order, then isDefault, each descending.
 */
package com.calvitia.sdk.server.virtualservice.pm;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.pm.ResolveInfo;
import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Resolves intents against the IntentFilters of the registered guest components of one kind.
 * A component answers once, for its first matching filter; the answers come best first.
 */
abstract class ComponentIntentResolver<C extends PackageParser.Component<? extends PackageParser.IntentInfo>> {
    private static final String TAG = "IntentResolver";
    /**
     * Keyed by ComponentName, so adding a component whose name is already present replaces the
     * earlier entry.
     */
    final ArrayMap<ComponentName, C> components = new ArrayMap<>();

    /**
     * Gives the package name, class name and manifest enabled flag that the visibility check
     * reads.
     */
    abstract ComponentInfo infoOf(C component);

    /** Generates the component's info into the result; returns false when there is none. */
    abstract boolean fill(ResolveInfo result, C component, int flags, int userId);

    void add(C component) {
        components.put(component.getComponentName(), component);
    }

    void remove(C component) {
        components.remove(component.getComponentName());
    }

    List<ResolveInfo> queryIntent(Intent intent, String resolvedType, int flags, int userId) {
        // Copies the values so the loop works on a snapshot rather than the live map.
        return query(intent, resolvedType, flags, new ArrayList<>(components.values()), userId);
    }

    List<ResolveInfo> queryIntentForPackage(Intent intent, String resolvedType, int flags,
                                            List<C> packageComponents, int userId) {
        return query(intent, resolvedType, flags, packageComponents, userId);
    }

    private List<ResolveInfo> query(Intent intent, String resolvedType, int flags,
                                    Collection<C> candidates, int userId) {
        // With MATCH_DEFAULT_ONLY, filters lacking CATEGORY_DEFAULT are skipped before matching is
        // tried.
        boolean defaultOnly = (flags & PackageManager.MATCH_DEFAULT_ONLY) != 0;
        List<ResolveInfo> result = new ArrayList<>();
        for (C component : candidates) {
            // Components disabled for this user are skipped unless MATCH_DISABLED_COMPONENTS is
            // set.
            if (!ComponentStateUtils.isEnabledAndMatch(infoOf(component), flags, userId)) {
                continue;
            }
            for (PackageParser.IntentInfo filter : component.intents) {
                if (defaultOnly && !filter.hasCategory(Intent.CATEGORY_DEFAULT)) {
                    continue;
                }
                int match = filter.match(intent.getAction(), resolvedType, intent.getScheme(),
                        intent.getData(), intent.getCategories(), TAG);
                // IntentFilter.match returns a negative code on mismatch and a positive match
                // category otherwise.
                if (match < 0) {
                    continue;
                }
                ResolveInfo ri = new ResolveInfo();
                // No info means this component yields nothing; its later filters are not tried.
                if (!fill(ri, component, flags, userId)) {
                    break;
                }
                if ((flags & PackageManager.GET_RESOLVED_FILTER) != 0) {
                    ri.filter = filter;
                }
                ri.priority = filter.getPriority();
                ri.preferredOrder = component.owner.mPreferredOrder;
                ri.match = match;
                ri.isDefault = filter.hasDefault;
                ri.labelRes = filter.labelRes;
                ri.nonLocalizedLabel = filter.nonLocalizedLabel;
                ri.icon = filter.icon;
                result.add(ri);
                // Stops at the first matching filter so a component appears at most once in the
                // result.
                break;
            }
        }
        // Descending by priority, then preferredOrder, then isDefault; e.g. priorities 10 and 0
        // put the 10 first, equal priorities with preferred orders 1 and 0 put the 1 first, and a
        // full tie puts the isDefault entry first.
        result.sort((r1, r2) -> {
            if (r1.priority != r2.priority) {
                return r2.priority - r1.priority;
            }
            if (r1.preferredOrder != r2.preferredOrder) {
                return r2.preferredOrder - r1.preferredOrder;
            }
            return Boolean.compare(r2.isDefault, r1.isDefault);
        });
        return result;
    }
}
