/*
 * Binds the row a list shows when it has no data: item_empty_data supplies the row, and each bind
 * sets only its image, from the EmptyDataVo's resource id.
 */
package com.quavizo.app.core.view.user.welfare.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavizo.app.base.holder.VHolder;
import com.quavizo.app.core.data.model.nodata.EmptyDataVo;
import com.quavizo.app.newproject.R;

import java.util.List;

/**
 * The row a list shows when it has no data: the item's image over a short note.
 */
public class EmptyItemHolder extends VHolder<EmptyDataVo, RecyclerView.ViewHolder> {

    public EmptyItemHolder(Context context) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // The empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_empty_data, parent, false)) {
        };
    }

    /**
     * The image is set on every bind because a recycled row may still show another item's image.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, EmptyDataVo item, List<Object> payloads) {
        ((ImageView) holder.itemView.findViewById(R.id.iv_empty)).setImageResource(item.getImageRes());
    }
}
