package com.calvitia.sdk.server.virtualservice.pm;

import java.util.List;

/** The notification manager's name for a ParcelableList. */
public class ParceledList<T> extends ParcelableList<T> {
    public ParceledList(List<T> list) {
        // Adds nothing, so it behaves exactly as a ParcelableList.
        super(list);
    }
}
