/*
 * Binds one game-hall collection to a row: it inflates the shared item_game_row layout, then hands
 * the collection's title and game list to GameReCommonedItemHolder.showGames, which fills the
 * title and one tile per game.
 */
package com.quavizo.app.core.view.main.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quavizo.app.base.holder.VHolder;
import com.quavizo.app.core.data.model.game.GameHallJxHomeVo;
import com.quavizo.app.newproject.R;

import java.util.List;

/**
 * A collection row of the game hall: the collection's title and a tile per game in it.
 */
public class GameCollectionItemHolder extends VHolder<GameHallJxHomeVo.CollectionListBean, RecyclerView.ViewHolder> {
    /**
     * Kept because showGames inflates each tile from it.
     */
    private final Context context;

    public GameCollectionItemHolder(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_game_row, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, GameHallJxHomeVo.CollectionListBean item, List<Object> payloads) {
        // An icon size of 0 makes showGame leave each tile icon at its layout size, while the
        // recommended row passes a positive size.
        GameReCommonedItemHolder.showGames(context, holder.itemView, item.getTitle(), item.getGame_list(), 0);
    }
}
