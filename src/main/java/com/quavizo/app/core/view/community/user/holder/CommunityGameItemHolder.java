/*
 * Binds one GameInfoVo into a favourite game row, loading the icon through GlideUtils with the
 * context given at construction and setting the name.
 */
package com.quavizo.app.core.view.community.user.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavizo.app.base.holder.VHolder;
import com.quavizo.app.core.data.model.game.GameInfoVo;
import com.quavizo.app.glide.GlideUtils;
import com.quavizo.app.newproject.R;

import java.util.List;

/**
 * A row of the community user page's favourite games: the game's icon and name.
 */
public class CommunityGameItemHolder extends VHolder<GameInfoVo, CommunityGameItemHolder.ViewHolder> {
    /**
     * Kept for image loading, since binds receive no context from the adapter.
     */
    private final Context context;

    public CommunityGameItemHolder(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Inflated against the parent for its layout params but not attached; RecyclerView
        // attaches it.
        return new ViewHolder(inflater.inflate(R.layout.item_community_user_game, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, GameInfoVo item, List<Object> payloads) {
        // Runs on every bind, so a recycled row gets a fresh icon request for its new item.
        GlideUtils.loadImage(context, item.getGameicon(), holder.iconView);
        holder.nameView.setText(item.getGamename());
    }

    /**
     * Looks up both views once per row, so binds don't search the tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final TextView nameView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_game_icon);
            nameView = itemView.findViewById(R.id.tv_game_name);
        }
    }
}
