package com.quavizo.app;

import android.app.Application;

import com.calvitia.sdk.context.HostContext;

/** The app: hands its context to the virtual-environment services it hosts. */
public class QuavizoApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Attached in onCreate, before any activity of the app is created.
        HostContext.attach(this);
    }
}
