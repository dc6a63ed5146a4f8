/*
 * Binds the row that ends a game list with nothing more to load: the row is just the
 * item_game_no_more layout, and no field of the NoMoreDataVo is read.
 */
package com.quavizo.app.core.view.main.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quavizo.app.base.holder.VHolder;
import com.quavizo.app.core.data.model.nodata.NoMoreDataVo;
import com.quavizo.app.newproject.R;

import java.util.List;

/**
 * The row that tells a game list has no more games.
 */
public class GameNoMoreItemHolder extends VHolder<NoMoreDataVo, RecyclerView.ViewHolder> {

    public GameNoMoreItemHolder(Context context) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // The empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_game_no_more, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, NoMoreDataVo item, List<Object> payloads) {
    }
}
