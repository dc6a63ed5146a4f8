/*
 * Shows one game per row of the main game list and provides showGame, which also fills each tile
 * of the hall's rows. The holder turns its dp icon size into pixels at construction. On each bind
 * it passes that size and the bound GameInfoVo to showGame, which sizes the icon, starts the image
 * load and sets the name.
 */
package com.quavizo.app.core.view.main.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavizo.app.base.holder.VHolder;
import com.quavizo.app.core.data.model.game.GameInfoVo;
import com.quavizo.app.core.tool.ScreenUtil;
import com.quavizo.app.glide.GlideUtils;
import com.quavizo.app.newproject.R;

import java.util.List;

/**
 * A game row of the main game list: its icon, iconSizeDp wide and high, and its name.
 */
public class NewGameNormalItemHolder extends VHolder<GameInfoVo, RecyclerView.ViewHolder> {
    private final Context context;
    private final int iconSize;

    public NewGameNormalItemHolder(Context context, int iconSizeDp) {
        this.context = context;
        // Stored in pixels because layout params take pixel sizes.
        this.iconSize = ScreenUtil.dp2px(context, iconSizeDp);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_game_normal, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, GameInfoVo item, List<Object> payloads) {
        showGame(context, holder.itemView, item, iconSize);
    }

    /** Shows a game's icon (sized iconSize pixels when above 0) and name in a view holding both. */
    static void showGame(Context context, View view, GameInfoVo game, int iconSize) {
        ImageView icon = view.findViewById(R.id.iv_game_icon);
        // Only a positive size overrides the layout; the collection row passes 0 to keep the tile
        // layout's own icon size.
        if (iconSize > 0) {
            icon.getLayoutParams().width = iconSize;
            icon.getLayoutParams().height = iconSize;
        }
        // Glide loads asynchronously, so the icon may fill in after this method returns.
        GlideUtils.loadImage(context, game.getGameicon(), icon);
        ((TextView) view.findViewById(R.id.tv_game_name)).setText(game.getGamename());
    }
}
