package com.calvitia.sdk.server.virtualservice.pm;

import java.util.List;

/** A list answer of the virtual services. */
public class ParcelableList<T> {
    private final List<T> list;

    public ParcelableList(List<T> list) {
        // Kept as given; later changes to the passed list show through getList.
        this.list = list;
    }

    public List<T> getList() {
        return list;
    }
}
