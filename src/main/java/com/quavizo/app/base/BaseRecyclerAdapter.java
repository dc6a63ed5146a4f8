/*
 * Adapts a list of mixed items to a RecyclerView by mapping each item's runtime class to a VHolder
 * through ViewTypes. getItemViewType resolves a type from the item's class. Creation, binding,
 * item ids and lifecycle callbacks then look up the holder for that type and hand the work to it,
 * and lifecycle callbacks go only to types below 10000. The Builder registers class-to-holder
 * pairs in its own ViewTypes, which the constructor takes over. clearItems and setItems send no
 * change notice, so their callers must redraw.
 */
package com.quavizo.app.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.util.Preconditions;
import com.quavizo.app.base.holder.VHolder;
import com.quavizo.app.base.viewtype.ViewTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types at or above this value get no lifecycle callbacks forwarded to a holder.
     */
    private final int baseViewType;
    private final ViewTypes viewTypes;
    private List<T> items;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    /**
     * Shared with each holder when it is created; putExtra fills it and skips null values.
     */
    public HashMap<Integer, Object> extras = new HashMap<Integer, Object>();
    /**
     * Created lazily from the first parent in onCreateViewHolder.
     */
    private LayoutInflater inflater;

    public BaseRecyclerAdapter(Builder builder) {
        baseViewType = 10000;
        Preconditions.checkNotNull(builder);
        items = new ArrayList<>();
        // The adapter takes the builder's ViewTypes, so the registrations made on the builder
        // decide each row's holder.
        viewTypes = builder.viewTypes;
    }

    private void dispatchItemClick(int itemPosition, View itemView) {
        if (itemClickListener != null) itemClickListener.onItemClick(itemView, itemPosition, items.get(itemPosition));
    }

    private boolean dispatchItemLongClick(int itemPosition, View itemView) {
        if (itemLongClickListener != null) itemLongClickListener.onItemLongClick(itemView, itemPosition, items.get(itemPosition));
        // Always returns true, so a long press counts as handled even when no listener is set.
        return true;
    }

    private VHolder getHolderFor(@NonNull RecyclerView.ViewHolder viewHolder) {
        return viewTypes.getHolder(viewHolder.getItemViewType());
    }

    public void addAll(List<T> items) {
        Preconditions.checkNotNull(items);
        this.items.addAll(items);
        // Example: 5 items plus a 3-item batch give a size of 8, so the insert notice starts at 8
        // - 3 = 5 and covers 3 rows.
        notifyItemRangeInserted(this.items.size() - items.size(), items.size());
    }

    public void insertItem(int position, T item) {
        Preconditions.checkNotNull(item);
        items.add(position, item);
        notifyItemInserted(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public final long getItemId(int position) {
        // The item id comes from the holder registered for the row's view type.
        return ((VHolder) viewTypes.getHolder(getItemViewType(position))).getItemId(items.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // The type is looked up from the item's runtime class.
        return resolveViewType(items.get(position));
    }

    public void addItem(T item) {
        Preconditions.checkNotNull(item);
        items.add(item);
        // The new item is last, so its index is size - 1.
        notifyItemInserted(items.size() - 1);
    }

    public void clearItems() {
        // Sends no change notice; callers must redraw, as clearAdapter in the list fragment does.
        items.clear();
    }

    protected Context getContext() {
        // Null until the first onCreateViewHolder call sets it.
        return context;
    }

    private Context context;

    public List<T> getItems() { return items; }

    /**
     * Returns the same list object as getItems, typed with a wildcard.
     */
    public List<?> getItemList() {
        return items;
    }

    public int resolveViewType(@NonNull Object source) {
        return viewTypes.getViewType(source.getClass());
    }

    public ViewTypes getViewTypes() {
        return viewTypes;
    }

    @Override @SuppressWarnings ("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Binding without payloads goes through the three-argument version with an empty list.
        onBindViewHolder(viewHolder, position, Collections.emptyList());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater and the context are taken from the first parent and reused after that.
        if (inflater == null) inflater = LayoutInflater.from(parent.getContext());
        if (context == null) context = parent.getContext();
        VHolder<?, ?> holder = viewTypes.getHolder(viewType);
        // Each holder gets the adapter's extras map before it creates its view.
        holder.setExtras(this.extras);
        return holder.onCreateViewHolder(inflater, parent);
    }

    @Override
    public final boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder viewHolder) {
        // Types at or above 10000 always report false; for other types the holder decides.
        return viewHolder.getItemViewType() < baseViewType && getHolderFor(viewHolder).onFailedToRecycleView(viewHolder);
    }

    @Override
    public final void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder viewHolder) {
        // Only types below 10000 are forwarded to a holder, and the same rule holds for detach and
        // recycle.
        if (viewHolder.getItemViewType() < baseViewType) getHolderFor(viewHolder).onViewAttachedToWindow(viewHolder);
    }

    @Override
    public final void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder viewHolder) {
        if (viewHolder.getItemViewType() < baseViewType) getHolderFor(viewHolder).onViewDetachedFromWindow(viewHolder);
    }

    @Override
    public final void onViewRecycled(@NonNull RecyclerView.ViewHolder viewHolder) {
        if (viewHolder.getItemViewType() < baseViewType) getHolderFor(viewHolder).onViewRecycled(viewHolder);
    }

    public void removeItemAt(int position) {
        items.remove(position);
        // An index outside the list throws from List.remove before any notice is sent.
        notifyItemRemoved(position);
    }

    public void removeItem(T item) {
        Preconditions.checkNotNull(item);
        // The index is read before removal. An item not in the list gives -1, and then no notice
        // is sent.
        int position = items.indexOf(item);
        items.remove(item);
        if (position >= 0) {
            notifyItemRemoved(position);
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) { this.itemClickListener = itemClickListener; }

    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) { this.itemLongClickListener = itemLongClickListener; }

    public void setItems(List<T> items) {
        Preconditions.checkNotNull(items);
        // Keeps the given list object rather than a copy and sends no change notice. Later changes
        // to that list show through this adapter.
        this.items = items;
    }

    public BaseRecyclerAdapter putExtra(int key, Object value) {
        // Null values are not stored, and the adapter is returned so calls can be chained.
        if (value != null) this.extras.put(key, value);

        return this;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List<Object> payloads) {
        VHolder holder = viewTypes.getHolder(viewHolder.getItemViewType());
        // Position and item count are set on the holder just before it binds, so the bind can read
        // them for this row.
        holder.setPosition(position);
        holder.setItemCount(getItemCount());
        holder.onBindViewHolder(viewHolder, items.get(position), payloads);
        // Listeners read the row's position when clicked, so moved rows report their own item.
        viewHolder.itemView.setOnClickListener(v -> dispatchItemClick(viewHolder.getBindingAdapterPosition(), v));
        viewHolder.itemView.setOnLongClickListener(v -> dispatchItemLongClick(viewHolder.getBindingAdapterPosition(), v));
    }


    public void moveItemToTop(T item) {
        Preconditions.checkNotNull(item);

        // The old index is read before the list changes, because the move notice needs it. An item
        // that was not in the list is inserted at the top.
        int currentPosition = items.indexOf(item);
        items.remove(item);
        items.add(0, item);
        if (currentPosition >= 0) notifyItemMoved(currentPosition, 0);
        else notifyItemInserted(0);
    }

    public static class Builder<T> {
        /**
         * Each builder has its own registry, which build() hands to the adapter.
         */
        private ViewTypes viewTypes = new ViewTypes();
        private Class<? extends T> itemClass;
        private VHolder<T, ?>[] holders;

        public BaseRecyclerAdapter build() {
            return new BaseRecyclerAdapter(this);
        }

        public Builder addViewType(Class<? extends T> viewClass, VHolder viewHolder) {
            Preconditions.checkNotNull(viewClass);
            Preconditions.checkNotNull(viewHolder);
            // Maps this item class to the holder in the builder's registry.
            viewTypes.register(viewClass, viewHolder);
            return this;
        }

        public Builder withHolders(Class<? extends T> itemClass, VHolder... holders) {
            Preconditions.checkNotNull(itemClass);
            Preconditions.checkNotNull(holders);
            this.itemClass = itemClass;
            this.holders = holders;
            // Each holder is registered for the item class; the first one registered binds it.
            for (VHolder holder : holders) addViewType(itemClass, holder);

            return this;
        }
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View itemView, int itemPosition, @NonNull Object item);
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int itemPosition, @NonNull Object item);
    }
}
