package com.quavizo.app.base.holder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;

/**
 * Makes and binds the rows of one item class in a BaseRecyclerAdapter. The adapter hands it its
 * extras before making a row, and the position and item count before each bind.
 */
public abstract class VHolder<T, VH extends RecyclerView.ViewHolder> {
    /** The adapter's extras (putExtra), e.g. the fragments the rows call back. */
    protected HashMap<Integer, Object> extras;
    /**
     * Set before each bind, so position and itemCount are only meaningful inside onBindViewHolder.
     */
    protected int position;
    protected int itemCount;

    /** The stable id of an item. */
    public long getItemId(T item) {
        // NO_ID means the rows of this item class have no stable id.
        return RecyclerView.NO_ID;
    }

    /** Binds an item to its row. */
    public abstract void onBindViewHolder(VH holder, T item, List<Object> payloads);

    /** Makes a row. */
    public abstract VH onCreateViewHolder(LayoutInflater inflater, ViewGroup parent);

    /** Whether a row whose animation kept it from recycling may be recycled anyway. */
    public boolean onFailedToRecycleView(VH holder) {
        // False leaves such a row unrecycled; return true only if the holder can reset the row's
        // animation itself.
        return false;
    }

    /** A row was attached to the window. */
    public void onViewAttachedToWindow(VH holder) {
    }

    /** A row was detached from the window. */
    public void onViewDetachedFromWindow(VH holder) {
    }

    /** A row was recycled. */
    public void onViewRecycled(VH holder) {
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Every holder of one adapter gets the same map, so a key put once is seen by all row types.
     */
    public void setExtras(HashMap<Integer, Object> extras) {
        this.extras = extras;
    }
}
