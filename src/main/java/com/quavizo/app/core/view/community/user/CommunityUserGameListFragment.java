/*
 * Shows a paged, single-column list of the games a given user has favourited, fetched through
 * CommunityViewModel twelve rows at a time. Lazy init, retry and pull-to-refresh each reset the
 * page counter to 1 and reload, while load-more advances it. The page counter is shared between
 * these entry points and the one callback, which reads it to decide whether to replace or append
 * rows. A short or empty page ends paging, an empty first page shows a placeholder row, and a
 * failed later page rolls the counter back.
 */
package com.quavizo.app.core.view.community.user;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavizo.app.base.BaseFragment;
import com.quavizo.app.base.BaseListFragment;
import com.quavizo.app.base.BaseRecyclerAdapter;
import com.quavizo.app.core.data.model.game.GameInfoVo;
import com.quavizo.app.core.data.model.nodata.EmptyDataVo;
import com.quavizo.app.core.data.model.nodata.NoMoreDataVo;
import com.quavizo.app.core.data.model.welfare.MyFavouriteGameListVo;
import com.quavizo.app.core.inner.OnBaseCallback;
import com.quavizo.app.core.tool.ToastT;
import com.quavizo.app.core.view.community.user.holder.CommunityGameItemHolder;
import com.quavizo.app.core.view.main.holder.GameNoMoreItemHolder;
import com.quavizo.app.core.view.user.welfare.holder.EmptyItemHolder;
import com.quavizo.app.core.vm.community.CommunityViewModel;
import com.quavizo.app.newproject.R;

public class CommunityUserGameListFragment extends BaseListFragment<CommunityViewModel> {
    /**
     * 1-based number of the page last asked for; set to -1 after an empty later page, which blocks
     * load-more until a refresh.
     */
    private int page = 1;
    /**
     * Page size sent with each request and returned by getPageCount; a reply with fewer rows
     * counts as the last page, e.g. 7 games on page 2 turns on no-more.
     */
    private int pageCount = 12;

    private int uid;

    private void refreshGameList() {
        page = 1;
        loadGameList();
    }

    private void loadNextGamePage() {
        page++;
        loadGameList();
    }

    /**
     * Sends one request for the current value of page and does nothing while mViewModel is null;
     * the callback reads page again when the reply arrives.
     */
    private void loadGameList() {
        if (mViewModel != null) {
            mViewModel.getUserFavouriteGameList(uid, page, pageCount, new OnBaseCallback<MyFavouriteGameListVo>() {
                @Override
                public void onAfter() {
                    super.onAfter();
                    // Runs whatever the outcome, so the list's refresh and load-more indicators
                    // always stop.
                    finishRefreshAndLoadMore();
                }

                @Override
                public void onSuccess(MyFavouriteGameListVo data) {
                    hideLoading();
                    if (data != null) {
                        if (data.isStateOK()) {
                            if (data.getData() != null && !data.getData().isEmpty()) {
                                // Page 1 replaces every row, which also drops an earlier empty
                                // placeholder; later pages append.
                                if (page == 1) {
                                    mAdapter.setItems(data.getData());
                                } else {
                                    mAdapter.addAll(data.getData());
                                }
                                if (data.getData().size() < pageCount) {
                                    mXRecyclerView.setNoMore(true);
                                }
                            } else {
                                // An empty first page leaves a single placeholder row; an empty
                                // later page appends a no-more row below the existing games.
                                if (page == 1) {
                                    mAdapter.clearItems();
                                    mAdapter.addItem(new EmptyDataVo(R.mipmap.img_empty_data_2));
                                }else {
                                    // -1 makes onLoadMore return early until a refresh sets page
                                    // back to 1.
                                    page = -1;
                                    mAdapter.addItem(new NoMoreDataVo());
                                }
                                mXRecyclerView.setNoMore(true);
                            }
                            // One full redraw after all adapter changes in this branch.
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // A non-OK state leaves the list as it was and shows the server
                            // message; a later page is asked for again on the next load.
                            ToastT.show(_mActivity, data.getMsg());
                            if (page > 1) {
                                page--;
                            }
                        }
                    }
                }

                @Override
                public void onFailure(String msg) {
                    super.onFailure(msg);
                    hideLoading();
                    // A later page that did not come is asked for again on the next load.
                    if (page > 1) {
                        page--;
                    }
                }
            });
        }
    }

    /**
     * Stores uid in the arguments Bundle, from which onInitView reads it back.
     */
    public static CommunityUserGameListFragment createWithUid(int uid) {
        CommunityUserGameListFragment communityUserGameListFragment = new CommunityUserGameListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("uid", uid);
        communityUserGameListFragment.setArguments(bundle);
        return communityUserGameListFragment;
    }

    @Override
    public Object getStateEventKey() {
        return null;
    }

    @Override
    public int getPageCount() {
        return pageCount;
    }

    @Override
    protected boolean isStateViewShown() {
        return false;
    }

    @Override
    protected void onLazyInit() {
        super.onLazyInit();
        refreshGameList();
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        refreshGameList();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        refreshGameList();
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        if (page < 0) {
            return;
        }
        loadNextGamePage();
    }

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        BaseFragment _mFragment;
        // A parent fragment that is not a BaseFragment makes the cast below throw
        // ClassCastException.
        if (getParentFragment() == null) {
            _mFragment = this;
        } else {
            _mFragment = (BaseFragment) getParentFragment();
        }

        // Registers a holder for each row type the callback can add: games, the empty placeholder
        // and the no-more row. The tag_fragment extra is the parent when this list is nested, else
        // this fragment; tag_sub_fragment is always this fragment.
        return new BaseRecyclerAdapter.Builder<>()
                .addViewType(GameInfoVo.class, new CommunityGameItemHolder(_mActivity))
                .addViewType(EmptyDataVo.class, new EmptyItemHolder(_mActivity))
                .addViewType(NoMoreDataVo.class, new GameNoMoreItemHolder(_mActivity))
                .build()
                .putExtra(R.id.tag_fragment, _mFragment)
                .putExtra(R.id.tag_sub_fragment,this);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(_mActivity);
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // uid must be read before super.onInitView, which may start the first load; without
            // arguments uid stays 0.
            uid = bundle.getInt("uid");
        }
        super.onInitView(savedInstanceState);
    }

}
