/*
 * Binds a forum post into a card: always the title, and the like mark only when built for the
 * liked list. A tap on the mark goes back through the adapter's extras to the list fragment, which
 * does the cancel.
 */
package com.quavizo.app.core.view.community.user.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavizo.app.core.data.model.forum.ForumListVo;
import com.quavizo.app.base.holder.VHolder;
import com.quavizo.app.core.view.community.user.CommunityUserLikeListFragment;
import com.quavizo.app.newproject.R;

import java.util.List;

/**
 * A post card of the community user page's lists: its title; in the liked list
 * (isLikeList) also the like mark, whose tap cancels the like through the list.
 */
public class CommunityForumItemHolder extends VHolder<ForumListVo.DataBean, CommunityForumItemHolder.ViewHolder> {
    /**
     * Fixed per holder, so every row of one adapter shows or hides the mark alike.
     */
    private final boolean isLikeList;

    public CommunityForumItemHolder(Context context, boolean isLikeList) {
        this.isLikeList = isLikeList;
    }

    @Override
    public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_community_user_forum, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, ForumListVo.DataBean item, List<Object> payloads) {
        holder.titleView.setText(item.getTitle());
        holder.likeView.setVisibility(isLikeList ? View.VISIBLE : View.GONE);
        // The listener is set on every bind but can only be tapped while the mark is visible; then
        // the tag_sub_fragment extra must be a CommunityUserLikeListFragment for the cast to hold.
        holder.likeView.setOnClickListener(v ->
                ((CommunityUserLikeListFragment) extras.get(R.id.tag_sub_fragment)).cancelLike(item));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView likeView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            likeView = itemView.findViewById(R.id.tv_like);
        }
    }
}
