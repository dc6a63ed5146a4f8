package com.quavizo.app.utils;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerViewUtil {
    private RecyclerViewUtil() {
    }

    /** Tells the listener whether the list's rows fill more than its height, so it can scroll. */
    public static void checkFullScreen(RecyclerView recyclerView, OnFullScreenListener listener) {
        // Checks both directions, so a list already scrolled to its end still counts as full.
        listener.onChecked(recyclerView.canScrollVertically(1) || recyclerView.canScrollVertically(-1));
    }

    public interface OnFullScreenListener {
        void onChecked(boolean isFully);
    }
}
