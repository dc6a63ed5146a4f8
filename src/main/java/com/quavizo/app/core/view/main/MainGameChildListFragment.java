/*
 * Shows a vertical list of games in one of two modes and tells its owner, through
 * OnChangeListener, when the user keeps pulling past the last row. loadCategoryGames resets
 * paging, and loadGameList fetches pages through the SearchViewModel, appending each one and
 * ending with a next-tab row when a page comes back short; onLoadMore asks for the following page.
 * loadHallGames fetches one hall payload through loadHallData, rebuilds the list from it and turns
 * load-more off. After each request a posted check stores in fullScreen whether the rows fill the
 * view, and the scroll listener combines that flag with the drag direction to decide when to call
 * the owner.
 */
package com.quavizo.app.core.view.main;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavizo.app.base.BaseListFragment;
import com.quavizo.app.base.BaseRecyclerAdapter;
import com.quavizo.app.core.data.model.game.GameHallJxHomeVo;
import com.quavizo.app.core.data.model.game.GameInfoVo;
import com.quavizo.app.core.data.model.game.GameListVo;
import com.quavizo.app.core.data.model.nodata.EmptyDataVo;
import com.quavizo.app.core.data.model.nodata.NextTabDataVo;
import com.quavizo.app.core.data.model.nodata.NoMoreDataVo;
import com.quavizo.app.core.inner.OnBaseCallback;
import com.quavizo.app.core.tool.ToastT;
import com.quavizo.app.core.view.main.holder.GameCollectionItemHolder;
import com.quavizo.app.core.view.main.holder.GameNextTabItemHolder;
import com.quavizo.app.core.view.main.holder.GameNoMoreItemHolder;
import com.quavizo.app.core.view.main.holder.GameReCommonedItemHolder;
import com.quavizo.app.core.view.main.holder.NewGameNormalItemHolder;
import com.quavizo.app.core.view.user.welfare.holder.EmptyItemHolder;
import com.quavizo.app.core.vm.game.SearchViewModel;
import com.quavizo.app.newproject.R;
import com.quavizo.app.utils.RecyclerViewUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * @Description: 主页游戏数据列表
 */
public class MainGameChildListFragment extends BaseListFragment<SearchViewModel> {

    /**
     * Callbacks raised around both the game-list and the hall request: onLoadStart runs from the
     * request's onBefore, and onLoadEnd runs from its onAfter.
     */
    public interface LoadingListener {
        void onLoadStart();

        void onLoadEnd();
    }

    /**
     * Filter parameters of the current query, replaced by every loadCategoryGames or loadHallGames
     * call; loadGameList copies them into each page request, and when they are null only the
     * paging keys are sent.
     */
    Map<String, String> queryParams;
    /**
     * Listener stored by the last load call; onLoadMore hands it to the next page request.
     */
    private LoadingListener loadingListener;
    /**
     * Owner's callback, set only through newInstance; the scroll listener calls its onLoadMore
     * when the user stops on the last row after dragging upward.
     */
    private OnChangeListener changeListener;

    /**
     * Written by the touch listener: true once the finger has moved up by more than 10 pixels,
     * false once it has moved down by as much; the bottom check fires only while it is true.
     */
    private boolean scrollingUp = false;


    /**
     * One-based page for the next category request. A value of -1 means the last page has arrived,
     * so onLoadMore returns at once until loadCategoryGames resets it to 1.
     */
    private int page = 1;
    /**
     * Page size sent as pagecount; a reply with fewer rows than this ends paging. For example, a
     * third page of 7 games sets page to -1 and appends the next-tab row.
     */
    private int pageCount = 12;

    /**
     * True after loadHallGames and false after loadCategoryGames; while it is true, onLoadMore
     * only advances page and requests nothing.
     */
    private boolean hallMode = false;

    /** Counts the category queries started, so that a reply to an earlier one is dropped. */
    private int queries;

    @Override
    public Object getStateEventKey() {
        return null;
    }

    @Override
    public int getPageCount() {
        return pageCount;
    }


    @Override
    protected BaseRecyclerAdapter createAdapter() {
        // Maps each row model class to the holder that draws it: single games, the recommended
        // block wrapped in a GameListVo, hall collections, the next-tab footer, the no-more row
        // and the empty placeholder. The parent fragment and this fragment are attached as extras
        // under the tag_fragment and tag_sub_fragment ids.
        return new BaseRecyclerAdapter.Builder<>()
                .addViewType(GameInfoVo.class, new NewGameNormalItemHolder(_mActivity, 95))
                .addViewType(GameListVo.class, new GameReCommonedItemHolder(_mActivity, 95))
                .addViewType(GameHallJxHomeVo.CollectionListBean.class, new GameCollectionItemHolder(_mActivity))
                .addViewType(NextTabDataVo.class, new GameNextTabItemHolder(_mActivity))
                .addViewType(NoMoreDataVo.class, new GameNoMoreItemHolder(_mActivity))
                .addViewType(EmptyDataVo.class,new EmptyItemHolder(_mActivity))
                .build()
                .putExtra(R.id.tag_fragment, getParentFragment())
                .putExtra(R.id.tag_sub_fragment, this);

    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(_mActivity);
    }


    @Override
    public void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);

        // Content is shown at once; each request switches to the loading state in onBefore and
        // back to content in onAfter.
        showSuccess();

        setContentBackgroundColor(Color.parseColor("#FFFFFF"));

        // Pull-to-refresh is off, so rows change only through the load methods and load-more.
        setPullRefreshEnabled(false);

        setLoadingMoreEnabled(true);

        if (mXRecyclerView != null) {
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL);
            // This drawable is used as the divider between rows, drawn by a vertical
            // DividerItemDecoration.
            Drawable drawable = _mActivity.getResources().getDrawable(R.drawable.main_pager_item_decoration_15);
            dividerItemDecoration.setDrawable(drawable);
            mXRecyclerView.addItemDecoration(dividerItemDecoration);
            mXRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                // Two-step trigger used when the rows fill the view: the first idle stop on the
                // last row sets it, and a later one calls onLoadMore and clears it. It is cleared
                // only when a listener is present.
                private boolean pendingLoad = false;

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // The cast holds because createLayoutManager always returns a
                    // LinearLayoutManager.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                    // Only a stop is checked, so a drag or fling that passes the bottom triggers
                    // nothing until scrolling settles.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                        int totalItemCount = layoutManager.getItemCount();
                        //进入该方法表明已经滑动到底部
                        if (MainGameChildListFragment.this.mXRecyclerView.isBottom && scrollingUp) {
                            // When the rows fill the view, the trigger needs two stops on the last
                            // row; when they do not, one stop fires at once.
                            if (fullScreen) {

                                if (hallMode) {
                                    // Both modes compare the position with the last row's, the
                                    // item count less one: the list has no header or footer rows.
                                    if (lastVisibleItem == totalItemCount - 1) {
                                        // Example: the rows fill the view, and the user drags up
                                        // and stops on the last row, so pendingLoad becomes true;
                                        // a second upward drag and stop there calls onLoadMore and
                                        // clears it.
                                        if (pendingLoad) {
                                            if (changeListener != null) {
                                                changeListener.onLoadMore();
                                                pendingLoad = false;
                                            }
                                        } else {
                                            pendingLoad = true;
                                        }
                                    }
                                } else {
                                    if (lastVisibleItem == totalItemCount - 1) {
                                        if (pendingLoad) {
                                            if (changeListener != null) {
                                                changeListener.onLoadMore();
                                                pendingLoad = false;
                                            }
                                        } else {
                                            pendingLoad = true;
                                        }
                                    }
                                }

                            } else {
                                // When the rows do not fill the view, a single stop with the last
                                // row completely visible calls onLoadMore, in either mode.
                                if (hallMode) {
                                    if (lastVisibleItem == totalItemCount - 1) {
                                        if (changeListener != null) {
                                            changeListener.onLoadMore();
                                        }
                                    }
                                } else {
                                    if (lastVisibleItem == totalItemCount - 1) {
                                        if (changeListener != null) {
                                            changeListener.onLoadMore();
                                        }
                                    }
                                }
                            }
                        }

                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Every scroll delta goes to the base class first. A positive dy, with the
                    // content moving toward the end, then calls onListScrollForward, a negative
                    // one calls onListScrollBackward, and zero calls neither.
                    MainGameChildListFragment.this.onRecyclerScrolled(recyclerView, dx, dy);
                    if (dy > 0) {
                        onListScrollForward();
                    }
                    if (dy < 0) {
                        onListScrollBackward();
                    }
                }
            });
            // Tracks the drag direction for the bottom check; returning false leaves the event to
            // the RecyclerView, so scrolling itself is unchanged.
            mXRecyclerView.setOnTouchListener(new View.OnTouchListener() {

                private float lastY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            this.lastY = event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float currentY = event.getY();
                            float deltaY = currentY - lastY;
                            // The delta is measured from the last recorded point, and lastY moves
                            // only past the threshold, so slow moves add up until they exceed 10
                            // pixels.
                            if (Math.abs(deltaY) > 10) {
                                // A negative delta means the finger moved up the screen, which
                                // scrolls the content toward the end.
                                if (deltaY < 0) {
                                    Log.d("ScrollDir", "上滑");
                                    scrollingUp = true;
                                } else {
                                    Log.d("ScrollDir", "下滑");
                                    scrollingUp = false;
                                }
                                this.lastY = currentY;
                            }
                            break;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    protected void onLazyInit() {
        super.onLazyInit();
        // The first time the list is shown it opens in hall mode.
        loadHallGames(queryParams, loadingListener);
    }

    /**
     * The owner's callback is kept only in a field; no arguments bundle is set.
     */
    public static MainGameChildListFragment newInstance(OnChangeListener changeListener) {
        MainGameChildListFragment fragment = new MainGameChildListFragment();
        fragment.setOnChangeListener(changeListener);
        return fragment;
    }

    private void setOnChangeListener(OnChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        if (page < 0) {
            return;
        }
        // In hall mode page is still advanced, although no request follows.
        page++;

        if (!hallMode) {
            loadGameList(loadingListener);
        }

    }

    /**
     * 从分类加载数据
     */
    public void loadCategoryGames(Map<String, String> data, LoadingListener loadingListener) {
        this.queryParams = data;
        this.loadingListener = loadingListener;
        // Paging restarts from the first page, which makes the reply clear the list and scroll to
        // the top.
        page = 1;
        hallMode = false;
        queries++;

        // Turns load-more back on after loadHallGames has turned it off.
        setLoadingMoreEnabled(true);

        loadGameList(loadingListener);
    }

    /**
     * 从大厅搜索加载数据
     */
    public void loadHallGames(Map<String, String> data, LoadingListener loadingListener) {
        this.queryParams = data;
        this.loadingListener = loadingListener;

        // page and the query counter are left as they are; the hall reply replaces the whole list.
        hallMode = true;

        // Load-more stays off while the hall list is shown; only loadCategoryGames turns it back
        // on.
        setLoadingMoreEnabled(false);

        loadHallData(loadingListener);
    }

    private void loadGameList(final LoadingListener loadingListener) {
        // Without a view model nothing is requested and no callback runs, so the listener gets
        // neither start nor end.
        if (mViewModel == null) {
            return;
        }

        // The TreeMap keeps the parameters sorted by key. The paging keys are put after the copy,
        // so they override any query entries with the same names.
        final Map<String, String> map = new TreeMap<>();
        if (queryParams != null) {
            for (String key : queryParams.keySet()) {
                map.put(key, queryParams.get(key));
            }
        }
        map.put("page", String.valueOf(page));
        map.put("pagecount", String.valueOf(pageCount));
        map.put("list_type", "game_list");
        // Captures the counter so that onSuccess and onFailure can tell whether a newer category
        // query has started since this request.
        final int query = queries;

        mViewModel.getGameList(map, new OnBaseCallback<GameListVo>() {
            @Override
            public void onBefore() {
                super.onBefore();
                // Only the first page replaces the screen with the loading state; later pages load
                // beneath the existing rows.
                if (page == 1) {
                    showLoading();
                }
                // The listener's onLoadStart is called when the request starts, and its onLoadEnd is
                // called from onAfter once the request has finished.
                if (loadingListener != null) {
                    loadingListener.onLoadStart();
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                if (loadingListener != null) {
                    loadingListener.onLoadEnd();
                }
                // Ends the load-more indicator and posts a full-screen check, so fullScreen
                // reflects the rows just added.
                showSuccess();
                finishRefreshAndLoadMore();
                scheduleFullScreenCheck();
            }

            @Override
            public void onSuccess(GameListVo data) {
                // A reply to an older query is dropped entirely, leaving page and the rows
                // untouched.
                if (query != queries) {
                    return;
                }
                if (data != null) {
                    if (data.isStateOK()) {
                        if (data.getData() != null && !data.getData().isEmpty()) {
                            // The first page clears the previous rows and scrolls to the top
                            // before its games are appended.
                            if (page == 1) {
                                clearAdapter();
                                mXRecyclerView.scrollToPosition(0);
                            }
                            // A reply that arrives after paging has ended adds nothing.
                            if (page < 0) {
                                return;
                            }
                            appendItems(data.getData());

                            // With pageCount 12, a full page of 12 keeps paging, so only an empty
                            // next page can end it, and that case ends without the next-tab row.
                            if (data.getData().size() < pageCount) {
                                page = -1;
                                addItem(new NextTabDataVo());
                                setLoadingNoMore(true);
                            }

                            refreshAdapter();
                        } else {
                            // An empty page ends paging; on the first page it also clears the
                            // previous query's rows, leaving the list empty.
                            if (page == 1) {
                                clearAdapter();
                            }
                            page = -1;
                            setLoadingNoMore(true);
                            refreshAdapter();
                        }
                    } else {
                        // On a failed state the list is left as it was and the message is shown;
                        // a later page is asked for again on the next load.
                        ToastT.error(_mActivity, data.getMsg());
                        // Example: a failed page 3 sets page back to 2, so the next onLoadMore
                        // asks for page 3 again; page 1 stays at 1.
                        if (page > 1) {
                            page--;
                        }
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                // A later page of this query that did not come is asked for again on the next load.
                if (query == queries && page > 1) {
                    page--;
                }
            }
        });
    }

    /**
     * Requests the hall payload with an empty parameter map; queryParams is not sent.
     */
    private void loadHallData(final LoadingListener loadingListener) {
        if (mViewModel == null) {
            return;
        }
        final TreeMap<String, String> map = new TreeMap<>();
        mViewModel.getGameHallHome(map, new OnBaseCallback<GameHallJxHomeVo>() {
            @Override
            public void onBefore() {
                super.onBefore();
                // Unlike the category request, this one always shows the loading state.
                showLoading();

                if (loadingListener != null) {
                    loadingListener.onLoadStart();
                }

            }

            @Override
            public void onAfter() {
                super.onAfter();
                if (loadingListener != null) {
                    loadingListener.onLoadEnd();
                }
                showSuccess();
                finishRefreshAndLoadMore();
                scheduleFullScreenCheck();
            }

            @Override
            public void onSuccess(GameHallJxHomeVo data) {
                // No query counter is checked here, so any hall reply that arrives is shown.
                if (data != null) {
                    if (data.isStateOK()) {
                        if (data.getData() != null) {
                            clearAdapter();
                            // The whole recommended list becomes one row, wrapped in a GameListVo
                            // and drawn by GameReCommonedItemHolder; each collection then gets its
                            // own row.
                            if (data.getData().getGame_recommend_list() != null && data.getData().getGame_recommend_list().size() > 0) {
                                GameListVo gameListVo = new GameListVo();
                                gameListVo.setData(data.getData().getGame_recommend_list());
                                addItem(gameListVo);
                            }
                            if (data.getData().getCollection_list() != null && data.getData().getCollection_list().size() > 0) {
                                for (int i = 0; i < data.getData().getCollection_list().size(); i++) {
                                    addItem(data.getData().getCollection_list().get(i));
                                }
                            }
                        } else {
                            // A null payload shows the empty placeholder instead.
                            clearAdapter();
                            addItem(new EmptyDataVo(R.mipmap.img_empty_data_1));
                        }
                        // Both outcomes end with the next-tab row and the no-more state.
                        addItem(new NextTabDataVo());
                        setLoadingNoMore(true);
                        refreshAdapter();
                        mXRecyclerView.scrollToPosition(0);
                    } else {
                        // On a failed state the current rows stay, and only the message is shown.
                        ToastT.error(_mActivity, data.getMsg());
                    }
                }
            }
        });
    }

    /**
     * Whether the rows filled the view at the last check. It starts false, so before any request
     * has finished a single stop at the bottom is enough.
     */
    private boolean fullScreen = false;

    private void scheduleFullScreenCheck() {
        // Posted to the view's message queue, so the check runs after the current callback returns
        // rather than inside it.
        mXRecyclerView.post(this::checkFullScreen);
    }

    /**
     * Only stores the flag; the log line records which case applied.
     */
    private void onFullScreenChanged(boolean isFully) {
        if (isFully) {
            //  变为全屏执行下面方法
            Log.d("isFullScreen", "RecyclerView内容已充满一屏（可以滚动）");
            fullScreen = true;
        } else {
            // 变为非全屏执行下面方法
            Log.d("isFullScreen", "RecyclerView内容未充满一屏（不能滚动）");
            fullScreen = false;
        }
    }

    private void checkFullScreen() {
        // RecyclerViewUtil reports through the lambda whether the content fills the view, and the
        // result only updates fullScreen.
        RecyclerViewUtil.checkFullScreen(mXRecyclerView, isFully -> {
            onFullScreenChanged(isFully);
        });
    }

    /**
     * 循环加载接口
     */
    public interface OnChangeListener {
        /**
         * 加载更多
         */
        void onLoadMore();
    }
}
