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
    protected int position;
    protected int itemCount;

    /** The stable id of an item. */
    public long a(T item) {
        return RecyclerView.NO_ID;
    }

    /** Binds an item to its row. */
    public abstract void e(VH holder, T item, List<Object> payloads);

    /** Makes a row. */
    public abstract VH f(LayoutInflater inflater, ViewGroup parent);

    /** Whether a row whose animation kept it from recycling may be recycled anyway. */
    public boolean g(VH holder) {
        return false;
    }

    /** A row was attached to the window. */
    public void h(VH holder) {
    }

    /** A row was detached from the window. */
    public void i(VH holder) {
    }

    /** A row was recycled. */
    public void j(VH holder) {
    }

    public void k(int itemCount) {
        this.itemCount = itemCount;
    }

    public void l(int position) {
        this.position = position;
    }

    public void m(HashMap<Integer, Object> extras) {
        this.extras = extras;
    }
}
