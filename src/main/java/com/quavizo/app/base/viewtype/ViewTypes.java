package com.quavizo.app.base.viewtype;

import com.quavizo.app.base.holder.VHolder;

import java.util.ArrayList;
import java.util.List;

/** The view types of a BaseRecyclerAdapter: the n-th registered item class is view type n. */
public class ViewTypes {
    /**
     * Both lists grow together in register, so index n of one pairs with index n of the other.
     */
    private final List<Class<?>> itemClasses = new ArrayList<>();
    private final List<VHolder<?, ?>> holders = new ArrayList<>();

    /** The view type of an item class. */
    public int getViewType(Class<?> itemClass) {
        // -1 for an unregistered class; a subclass does not match its registered parent class.
        return itemClasses.indexOf(itemClass);
    }

    /** The holder of a view type. */
    public VHolder<?, ?> getHolder(int viewType) {
        // Throws for -1 or any index past the last registration.
        return holders.get(viewType);
    }

    /** Registers the holder of an item class. */
    public void register(Class<?> itemClass, VHolder<?, ?> holder) {
        // A class registered twice keeps its first view type, so the second holder is never used.
        itemClasses.add(itemClass);
        holders.add(holder);
    }
}
