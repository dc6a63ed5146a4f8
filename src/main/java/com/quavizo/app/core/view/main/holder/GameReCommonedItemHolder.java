/*
 * Fills the game hall's recommended row and holds the row-filling code it shares with the
 * collection row. onBindViewHolder passes a fixed title string, the GameListVo's games and a pixel
 * icon size to showGames. showGames sets the title, empties the tile strip and inflates one tile
 * per game, each filled by NewGameNormalItemHolder.showGame.
 */
package com.quavizo.app.core.view.main.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavizo.app.base.holder.VHolder;
import com.quavizo.app.core.data.model.game.GameInfoVo;
import com.quavizo.app.core.data.model.game.GameListVo;
import com.quavizo.app.core.tool.ScreenUtil;
import com.quavizo.app.newproject.R;

import java.util.List;

/**
 * The recommended row of the game hall: one tile (icon iconSizeDp wide, name) per recommended game.
 */
public class GameReCommonedItemHolder extends VHolder<GameListVo, RecyclerView.ViewHolder> {
    private final Context context;
    private final int iconSize;

    public GameReCommonedItemHolder(Context context, int iconSizeDp) {
        this.context = context;
        // Converted to pixels once, here, so each bind reuses the same size.
        this.iconSize = ScreenUtil.dp2px(context, iconSizeDp);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // The parent goes to inflate only for its layout params; attachToRoot is false because the
        // RecyclerView adds the view itself.
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_game_row, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, GameListVo item, List<Object> payloads) {
        showGames(context, holder.itemView, context.getString(R.string.game_recommend_title), item.getData(), iconSize);
    }

    /** Shows a row's title and one tile per game (icons sized iconSize pixels when above 0). */
    static void showGames(Context context, View row, String title, List<GameInfoVo> games, int iconSize) {
        ((TextView) row.findViewById(R.id.tv_title)).setText(title);
        LinearLayout tiles = row.findViewById(R.id.ll_games);
        // Recycled rows keep their old children, so without this a reused row would show the
        // previous games followed by the new ones.
        tiles.removeAllViews();
        // A null list leaves the row with its title and no tiles.
        if (games == null) {
            return;
        }
        for (GameInfoVo game : games) {
            View tile = LayoutInflater.from(context).inflate(R.layout.item_game_tile, tiles, false);
            NewGameNormalItemHolder.showGame(context, tile, game, iconSize);
            tiles.addView(tile);
        }
    }
}
