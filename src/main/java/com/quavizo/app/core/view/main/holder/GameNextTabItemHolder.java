/*
 * Binds the closing row of a game list, the one leading to the next tab: the row is just the
 * item_game_next_tab layout, and no field of the NextTabDataVo is read.
 */
package com.quavizo.app.core.view.main.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quavizo.app.base.holder.VHolder;
import com.quavizo.app.core.data.model.nodata.NextTabDataVo;
import com.quavizo.app.newproject.R;

import java.util.List;

/**
 * The last row of a game list, leading on to the next tab.
 */
public class GameNextTabItemHolder extends VHolder<NextTabDataVo, RecyclerView.ViewHolder> {

    public GameNextTabItemHolder(Context context) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // The empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_game_next_tab, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, NextTabDataVo item, List<Object> payloads) {
    }
}
