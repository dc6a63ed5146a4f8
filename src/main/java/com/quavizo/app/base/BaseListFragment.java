/*
 * Builds a paged list screen on the fragment_list layout around an XRecyclerView. onInitView looks
 * up the views, adds the optional status bar and title-right view, creates the dataList and
 * pendingList buffers, then installs the subclass's adapter and layout manager. XRecyclerView's
 * onRefresh and onLoadMore, and also onRetry, set appendNextBatch, and each batch passed to
 * onDataLoaded then goes to appendPage or replaceWithBatch. The replace paths rebuild dataList and
 * hand that same list object to the adapter. Every load path marks the list as having no more data
 * when a batch holds fewer rows than getPageCount().
 */
package com.quavizo.app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.mvvm.base.AbsViewModel;
import com.trecyclerview.adapter.ItemData;
import com.quavizo.app.core.tool.MResource;
import com.quavizo.app.core.tool.ScreenUtil;
import com.quavizo.app.newproject.R;

import java.util.List;

/**
 * Base list screen. The appendNextBatch flag decides what the next onDataLoaded does: true appends
 * the batch, false replaces the whole list with it.
 */
public abstract class BaseListFragment<T extends AbsViewModel> extends BaseFragment<T> implements XRecyclerView.LoadingListener {

    // ==================== 基础视图 ====================
    protected LinearLayout rootLayout;
    /**
     * Host for the view from createTitleRightView; it stays empty when that method returns null.
     */
    private FrameLayout titleRightLayout;

    /**
     * Disabled in initViews; pull-to-refresh is switched on mXRecyclerView by
     * setPullRefreshEnabled instead.
     */
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected XRecyclerView mXRecyclerView;

    protected FrameLayout listBottomLayout;
    protected FrameLayout fixTopLayout;

    // ==================== 数据 ====================
    protected BaseRecyclerAdapter mAdapter;
    /**
     * Rows shown after a replace. replaceData gives this exact list object to the adapter, so
     * later addAll calls on it in appendPage change the adapter's items too.
     */
    private ItemData dataList;
    /**
     * Staging buffer: replaceWithBatch and applyPendingData copy it into dataList ahead of any new
     * rows, and each load path clears it afterwards.
     */
    protected ItemData pendingList;

    // ==================== 状态 ====================
    protected boolean appendNextBatch = true;
    /**
     * appendPage sets this true on entry, and onPageAppended sets it false once the page is
     * notified.
     */
    protected boolean isLoaded = true;
    /**
     * True from onRefresh until replaceWithBatch or applyPendingData has shown the new rows.
     */
    protected boolean isRefreshing = false;

    private FrameLayout contentLayout;
    /**
     * Expected rows per batch. getPageCount returns it, and a batch with fewer rows marks the end
     * of the data.
     */
    protected int pageSize = 20;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_list;
    }

    @Override
    public int getContentLayout() {
        return R.id.content_layout;
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);

        // initViews must come first: addStatusBarView and addTitleRightView use rootLayout and
        // titleRightLayout, and they would add nothing while those are still null.
        initViews();

        addStatusBarView();
        addTitleRightView();

        // Both buffers must exist before the first onDataLoaded, because its paths use them
        // without null checks.
        dataList = new ItemData();
        pendingList = new ItemData();

        initRecyclerView();
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // After a retry, the next batch replaces the list instead of appending to it.
        this.appendNextBatch = false;
    }

    protected int getPageCount() {
        // Threshold for the no-more check in appendItems, appendPage, replaceWithBatch and
        // applyPendingData; overriding it changes all four.
        return this.pageSize;
    }

    protected void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_rootview);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setEnabled(false);

        mXRecyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        titleRightLayout = (FrameLayout) findViewById(R.id.fl_title_right);

        listBottomLayout = (FrameLayout) findViewById(R.id.fl_list_bottom);
        fixTopLayout = (FrameLayout) findViewById(R.id.fl_list_fix_top);

        contentLayout = (FrameLayout) findViewById(R.id.fl_content_layout);
    }
    /**
     * 获取标题栏右侧自定义视图
     * 子类可以重写此方法，返回自定义的右侧布局
     *
     * @return 右侧布局视图，返回null表示不添加
     */
    protected View createTitleRightView() {
        return null;
    }

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    /**
     * Called once from initRecyclerView, and the result becomes mAdapter. The add and append
     * helpers use mAdapter without a null check, so initRecyclerView must run before they are
     * called.
     */
    protected abstract BaseRecyclerAdapter createAdapter();


    /**
     * Registers the fragment as the loading listener, so its onRefresh and onLoadMore choose
     * replace or append mode for the next batch.
     */
    protected void initRecyclerView() {

        // Without a recycler_view in the layout, no adapter is created and mAdapter stays null.
        if (mXRecyclerView == null) {
            return;
        }

        // Adapter
        mAdapter = createAdapter();
        mXRecyclerView.setAdapter(mAdapter);
        // LayoutManager
        mXRecyclerView.setLayoutManager(createLayoutManager());
        // 加载监听
        mXRecyclerView.setLoadingListener(this);
        mXRecyclerView.setRefreshTimeVisible(true);

        mXRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    // ==================== 列表管理方法 ====================

    protected boolean shouldShowStatusBar() {
        // Default false; returning true makes addStatusBarView insert the status bar view into
        // rootLayout.
        return false;
    }

    /** A subclass's list scrolled by dx, dy. */
    protected void onRecyclerScrolled(RecyclerView recyclerView, int dx, int dy) {
    }

    /** A subclass's list scrolled towards its end. */
    protected void onListScrollForward() {
    }

    /** A subclass's list scrolled towards its start. */
    protected void onListScrollBackward() {
    }

    public void scrollToTop() {
        if (mXRecyclerView != null) {
            mXRecyclerView.smoothScrollToPosition(0);
        }
    }

    // ==================== 数据加载回调 ====================

    protected void stopRefreshing() {
        if (mXRecyclerView != null) {
            mXRecyclerView.refreshComplete();
        }
    }

    /**
     * 添加列表项并刷新
     */
    protected void addItemAndNotify(Object item) {
        // Null items are skipped before they reach the adapter's null check. The adapter's own
        // insert notice is followed here by a full redraw.
        if (item != null) {
            mAdapter.addItem(item);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 清空列表
     */
    protected void clearAdapter() {
        if (mAdapter != null) {
            // The adapter's clearItems sends no change notice, so this full redraw is what removes
            // the rows on screen.
            mAdapter.clearItems();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 添加单个列表项
     */
    protected void addItem(Object item) {
        if (item != null) {
            // No extra notify is needed here, because the adapter's addItem already reports the
            // inserted position.
            mAdapter.addItem(item);
        }
    }

    /**
     * 追加列表项，并按数量设置无更多数据状态
     */
    protected void appendItems(List<?> items) {
        if (items != null) {
            mAdapter.addAll(items);
            mAdapter.notifyDataSetChanged();
            // With the default page size of 20, a 20-row batch leaves load-more on, while a 7-row
            // batch gives 7 < 20 and shows the no-more state.
            boolean noMoreData = items.size() < getPageCount();
            setLoadingNoMore(noMoreData);
        }
    }

    // ==================== 状态管理方法 ====================

    /**
     * 设置列表项点击监听
     */
    protected void setOnItemClickListener(BaseRecyclerAdapter.OnItemClickListener listener) {
        if (mAdapter != null) {
            mAdapter.setOnItemClickListener(listener);
        }
    }

    /**
     * 设置列表项长按监听
     */
    protected void setOnItemLongClickListener(BaseRecyclerAdapter.OnItemLongClickListener listener) {
        if (mAdapter != null) {
            mAdapter.setOnItemLongClickListener(listener);
        }
    }

    /**
     * 添加标题右侧视图
     */
    protected void addTitleRightView() {
        // Each call adds another view, so this runs once, from onInitView.
        View rightView = createTitleRightView();
        if (rightView != null && titleRightLayout != null) {
            titleRightLayout.addView(rightView);
        }
    }

    /**
     * 添加头部视图
     *
     * @param headerView 头部视图
     */
    protected void addHeaderView(View headerView) {

        if (mXRecyclerView != null) {
            mXRecyclerView.addHeaderView(headerView);
        }
    }

    /**
     * 添加状态栏占位视图
     */
    protected void addStatusBarView() {
        if (!shouldShowStatusBar()) {
            return;
        }

        View statusBarView = LayoutInflater.from(_mActivity)
                .inflate(R.layout.layout_status_bar, null);

        if (rootLayout != null) {
            // Index 0 places the status bar above every other child of rootLayout.
            rootLayout.addView(statusBarView, 0);
        }

        // Dark status bar text is requested only when the status bar view was added.
        if (useDarkStatusBarText()) {
            setStatusBarDarkText(true);
        }
    }

    protected void setStatusBarHeight(final View statusBarView) {
        if (statusBarView == null) {
            return;
        }

        // The id is looked up by name at runtime through MResource.
        FrameLayout fl_status_bar = statusBarView.findViewById(
                MResource.getIdByName(_mActivity, "id", "fl_status_bar")
        );

        if (fl_status_bar == null) {
            return;
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The holder keeps full width and takes the device's status bar height from ScreenUtil.
        params.height = ScreenUtil.getStatusBarHeight(_mActivity);

        fl_status_bar.setLayoutParams(params);
    }

    /**
     * 设置内容区域背景色
     *
     * @param color 背景色值
     */
    public void setContentBackgroundColor(int color) {
        if (contentLayout != null) {
            contentLayout.setBackgroundColor(color);
        }
    }

    /**
     * 启用/禁用下拉刷新
     */
    protected void setPullRefreshEnabled(boolean enabled) {
        if (mXRecyclerView != null) {
            mXRecyclerView.setPullRefreshEnabled(enabled);
        }
    }

    /**
     * 启用/禁用加载更多
     */
    protected void setLoadingMoreEnabled(boolean enabled) {
        if (mXRecyclerView != null) {
            mXRecyclerView.setLoadingMoreEnabled(enabled);
        }
    }

    /**
     * 刷新适配器
     */
    protected void refreshAdapter() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 通知特定位置变化
     */
    protected void notifyItemChangedAt(int position) {
        if (mAdapter != null) {
            mAdapter.notifyItemChanged(position);
        }
    }

    /**
     * 移除特定位置的项目
     */
    protected void removeItemAt(int position) {
        if (mAdapter != null) {
            mAdapter.removeItemAt(position);
        }
    }

    /**
     * 追加一页数据，并按数量设置无更多数据状态
     */
    protected void appendPage(List<?> dataList) {
        // Clearing appendNextBatch makes the next batch replace the list unless onLoadMore() sets it again.
        // isLoaded ends false, because onPageAppended sets it.
        isLoaded = true;
        appendNextBatch = false;
        // The batch joins dataList. The adapter shows it only when its items list is this same
        // object, as replaceData leaves it.
        this.dataList.addAll(dataList);
        // Example: with a page count of 20, a 12-row batch gives 12 < 20, so no-more is set true;
        // a full 20-row batch keeps loading on.
        if (dataList.size() < getPageCount()) {
            onPageAppended(dataList, true);
        } else {
            onPageAppended(dataList, false);
        }
        pendingList.clear();
    }

    /**
     * 用新数据替换列表内容
     */
    protected void replaceWithBatch(List<?> data) {
        // Staged rows come first. With 3 rows in pendingList and a 20-row batch, dataList ends
        // with 23 rows, but the no-more check below uses only the 20 new ones.
        pendingList.addAll(data);
        dataList.clear();
        dataList.addAll(pendingList);
        if (data.size() < getPageCount()) {
            replaceData(dataList, true);
        } else {
            replaceData(dataList, false);
        }
        pendingList.clear();
        // Cleared only after the adapter holds the new rows.
        isRefreshing = false;
    }

    /**
     * 用暂存的数据替换列表内容
     */
    protected void applyPendingData() {
        // Shows only the staged rows, with no new batch, and the no-more state follows their
        // count.
        dataList.clear();
        dataList.addAll(pendingList);
        if (pendingList.size() < getPageCount()) {
            replaceData(dataList, true);
        } else {
            replaceData(dataList, false);
        }
        isRefreshing = false;
        pendingList.clear();
    }

    /**
     * 根据当前模式追加或替换列表数据
     */
    protected void onDataLoaded(List<?> data) {
        // A null batch is ignored and leaves the mode and flags as they were.
        if (data == null) return;
        if (appendNextBatch) {
            // 追加到现有数据之后
            appendPage(data);
        } else {
            // 替换现有数据
            replaceWithBatch(data);
        }
    }

    public void finishRefreshAndLoadMore() {
        if (mXRecyclerView != null) {
            // Ends both the refresh indicator and the load-more indicator.
            mXRecyclerView.refreshAndLoadMoreComplete();
            mXRecyclerView.loadMoreComplete();
        }
    }

    protected void setLoadingNoMore(boolean noMore) {
        mXRecyclerView.setNoMore(noMore);
    }

    // ==================== XRecyclerView.LoadingListener 实现 ====================

    @Override
    public void onRefresh() {
        // A pull refresh starts a new list, so the next batch replaces the list rather than
        // appending to it.
        isRefreshing = true;
        appendNextBatch = false;
    }

    // 之后到达的数据追加到列表末尾
    @Override
    public void onLoadMore() {
        appendNextBatch = true;
    }

    /**
     * Ends the indicators, installs the given list as the adapter's items and redraws. The
     * parameter shadows the field of the same name.
     */
    private void replaceData(List<Object> dataList, boolean noMore) {
        if (mXRecyclerView == null) {
            return;
        }
        mXRecyclerView.refreshAndLoadMoreComplete();

        // setItems keeps this list object rather than a copy, so dataList and the adapter share
        // one list from here on.
        mAdapter.setItems(dataList);
        mAdapter.notifyDataSetChanged();

        // setLoadingNoMore reads mXRecyclerView, which was already checked non-null above.
        setLoadingNoMore(noMore);
    }

    private void onLoadFinished() {
        // Passing null takes the no-more branch of onItemsAppended.
        onItemsAppended(null);
    }

    private void onItemsAppended(List<?> dataList) {
        // No-more is true only for a null list; a non-null list means more rows may follow.
        boolean noMore = true;
        if (dataList == null) {
            mAdapter.notifyItemRangeChanged(mAdapter.getItemList().size() - 1, mAdapter.getItemList().size());
        } else {
            mAdapter.notifyItemRangeChanged(mAdapter.getItemList().size() - dataList.size() - 1, mAdapter.getItemList().size());
            noMore = false;
        }

        mAdapter.notifyDataSetChanged();
        isLoaded = false;
        setLoadingNoMore(noMore);
    }

    /**
     * Notifies the adapter of the page and sets the no-more state chosen by the caller; it adds no
     * rows itself.
     */
    private void onPageAppended(List<?> dataList, boolean noMore) {
        if (dataList == null) {
            mAdapter.notifyItemRangeChanged(mAdapter.getItemList().size() - 1, mAdapter.getItemList().size());
        } else {
            // Example: 25 items after a 5-row page give a range starting at 25 - 5 - 1 = 19 with a
            // count of 25. The full redraw below repaints every row in any case.
            mAdapter.notifyItemRangeChanged(mAdapter.getItemList().size() - dataList.size() - 1, mAdapter.getItemList().size());
        }
        mAdapter.notifyDataSetChanged();
        isLoaded = false;
        setLoadingNoMore(noMore);
    }

}
