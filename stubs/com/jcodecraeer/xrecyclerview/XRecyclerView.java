package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the XRecyclerView library (no registry serves it): a RecyclerView with header
 * views, that asks its LoadingListener to refresh when pulled down at the top and for more when
 * it settles at the end of the list, unless refreshing, loading more or out of data.
 */
public class XRecyclerView extends RecyclerView {
    /** View type of the first header; the rows' own types stay as their adapter gives them, below it. */
    private static final int HEADER_TYPE = 10000;
    /** Pull distance, in dp, that starts a refresh. */
    private static final int PULL_DP = 60;

    /** Whether the list is scrolled to its end. */
    public boolean isBottom;

    private final List<View> headers = new ArrayList<>();
    private final HeaderAdapter headerAdapter = new HeaderAdapter();
    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean noMore;
    private float downY;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter == null ? null : new ConcatAdapter(
                new ConcatAdapter.Config.Builder().setIsolateViewTypes(false).build(), headerAdapter, adapter));
    }

    public void setLoadingListener(LoadingListener listener) {
        this.loadingListener = listener;
    }

    /** Kept for callers: this list draws no refresh header, so there is no time to show. */
    public void setRefreshTimeVisible(boolean visible) {
    }

    public void setPullRefreshEnabled(boolean enabled) {
        this.pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        this.loadingMoreEnabled = enabled;
    }

    public void setNoMore(boolean noMore) {
        // Unlike the library's setNoMore, this neither ends a load of more nor shows a no-more
        // footer, so callers still need loadMoreComplete.
        this.noMore = noMore;
    }

    /** Adds a header view above the rows. */
    public void addHeaderView(View header) {
        headers.add(header);
        headerAdapter.notifyItemInserted(headers.size() - 1);
    }

    /** Stops refreshing. */
    public void refreshComplete() {
        refreshing = false;
    }

    /** Ends both a refresh and a load of more. */
    public void refreshAndLoadMoreComplete() {
        refreshing = false;
        loadingMore = false;
    }

    /** Ends a load of more. */
    public void loadMoreComplete() {
        loadingMore = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && pullRefreshEnabled && !refreshing
                && loadingListener != null && !canScrollVertically(-1)
                && event.getY() - downY > PULL_DP * getResources().getDisplayMetrics().density) {
            refreshing = true;
            noMore = false;
            loadingListener.onRefresh();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        isBottom = !canScrollVertically(1);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && loadingListener != null && loadingMoreEnabled
                && !refreshing && !loadingMore && !noMore && !canScrollVertically(1)) {
            loadingMore = true;
            loadingListener.onLoadMore();
        }
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private class HeaderAdapter extends Adapter<ViewHolder> {
        @Override
        public int getItemCount() {
            return headers.size();
        }

        @Override
        public int getItemViewType(int position) {
            return HEADER_TYPE + position;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewHolder holder = new ViewHolder(headers.get(viewType - HEADER_TYPE)) {
            };
            holder.setIsRecyclable(false);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        }
    }
}
