package com.quavizo.app.core.view.user.welfare.holder;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavizo.app.base.holder.VHolder;
import com.quavizo.app.core.data.model.nodata.EmptyDataVo;

import java.util.List;

/** The row a list shows when it has no data: the item's image, centred. */
public class EmptyItemHolder extends VHolder<EmptyDataVo, RecyclerView.ViewHolder> {

    public EmptyItemHolder(Context context) {
    }

    @Override
    public RecyclerView.ViewHolder f(LayoutInflater inflater, ViewGroup parent) {
        ImageView image = new ImageView(parent.getContext());
        FrameLayout row = new FrameLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void e(RecyclerView.ViewHolder holder, EmptyDataVo item, List<Object> payloads) {
        ((ImageView) ((ViewGroup) holder.itemView).getChildAt(0)).setImageResource(item.getImageRes());
    }
}
