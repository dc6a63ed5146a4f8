/*
 * Binds one GameInfoVo into a footprint row: the same fields as the favourite game row, but with
 * its own layout and a placeholder image passed to GlideUtils.
 */
package com.quavizo.app.core.view.community.user.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavizo.app.base.holder.VHolder;
import com.quavizo.app.core.data.model.game.GameInfoVo;
import com.quavizo.app.glide.GlideUtils;
import com.quavizo.app.newproject.R;

import java.util.List;

/** A game footprint row: the game's icon and name. */
public class GameFootPrintItemHolder extends VHolder<GameInfoVo, GameFootPrintItemHolder.ViewHolder> {
    private final Context context;

    public GameFootPrintItemHolder(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_game_foot_print, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, GameInfoVo item, List<Object> payloads) {
        // Unlike the favourite game row, a placeholder resource goes to the loader along with the
        // icon.
        GlideUtils.loadWithPlaceholder(context, item.getGameicon(), holder.gameIcon, R.mipmap.img_placeholder_v_1);
        holder.gameName.setText(item.getGamename());
    }

    /**
     * Package-private, with fields read directly by onBindViewHolder.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView gameIcon;
        final TextView gameName;

        /**
         * Finds both views once per row, so each bind only sets them.
         */
        ViewHolder(View itemView) {
            super(itemView);
            gameIcon = itemView.findViewById(R.id.iv_game_icon);
            gameName = itemView.findViewById(R.id.tv_game_name);
        }
    }
}
