/*
 * Keeps the current Configuration in one shared instance. setConfiguration swaps the whole object,
 * and the volatile field lets other threads see the new one at once. The collections inside a
 * Configuration are plain ones that callers fill through the returned references.
 */
package com.calvitia.sdk.server.customservice.config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the configuration that the host hands in: the account types the guests may use and the
 * events the host subscribes to.
 */
public class ConfigurationManagerService {
    private static final ConfigurationManagerService sInstance = new ConfigurationManagerService();
    private volatile Configuration mConfiguration = new Configuration();

    public static ConfigurationManagerService getDefault() {
        return sInstance;
    }

    public Configuration getConfiguration() {
        return mConfiguration;
    }

    public void setConfiguration(Configuration configuration) {
        mConfiguration = configuration;
    }

    public boolean isEventSubscribed(int event) {
        // The int is boxed for the lookup, so events match by value; an event that is not in the
        // set, or an empty set, gives false.
        return mConfiguration.getSubscribedEvents().contains(event);
    }

    public static class Configuration {
        private final List<String> mAccountTypes = new ArrayList<>();
        private final Set<Integer> mSubscribedEvents = new HashSet<>();

        public List<String> getAccountTypes() {
            return mAccountTypes;
        }

        public Set<Integer> getSubscribedEvents() {
            return mSubscribedEvents;
        }
    }
}
