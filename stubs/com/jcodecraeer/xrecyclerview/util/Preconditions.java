package com.jcodecraeer.xrecyclerview.util;

/** Replacement for the XRecyclerView library's argument check (no registry serves it). */
public final class Preconditions {
    private Preconditions() {
    }

    /** Returns the argument, or throws NullPointerException when it is null. */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
