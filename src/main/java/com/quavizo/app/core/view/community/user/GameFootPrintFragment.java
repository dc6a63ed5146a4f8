/*
 * Shows a titled, single-column list of game records for a given user, fetched through
 * getGameFootPrints twelve at a time. The first load starts straight from onInitView, after uid is
 * read and the title is set. Pull-to-refresh resets the page to 1, load-more increments it, and
 * the callback clears the list on page 1 before appending. A failed or refused later page rolls
 * the counter back so it is asked for again.
 */
package com.quavizo.app.core.view.community.user;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavizo.app.base.BaseListFragment;
import com.quavizo.app.base.BaseRecyclerAdapter;
import com.quavizo.app.core.data.model.game.GameInfoVo;
import com.quavizo.app.core.data.model.game.GameListVo;
import com.quavizo.app.core.data.model.nodata.EmptyDataVo;
import com.quavizo.app.core.inner.OnBaseCallback;
import com.quavizo.app.core.tool.ToastT;
import com.quavizo.app.core.view.community.user.holder.GameFootPrintItemHolder;
import com.quavizo.app.core.view.user.welfare.holder.EmptyItemHolder;
import com.quavizo.app.core.vm.community.CommunityViewModel;
import com.quavizo.app.newproject.R;

/**
 * @Description
 * 游戏足迹
 */
public class GameFootPrintFragment extends BaseListFragment<CommunityViewModel> {
    /**
     * 1-based number of the page last asked for; reset to 1 by each refresh.
     */
    private int page = 1;
    /**
     * Page size sent with requests and returned by getPageCount; the reply size is not compared
     * against it here.
     */
    private int pageCount = 12;

    private int uid;

    private void refreshFootPrints() {
        page = 1;
        loadFootPrints();
    }

    /**
     * Sends one request for the current page and does nothing while mViewModel is null.
     */
    private void loadFootPrints(){
        if (mViewModel != null) {
            mViewModel.getGameFootPrints(uid, page, pageCount, new OnBaseCallback<GameListVo>() {
                @Override
                public void onAfter() {
                    super.onAfter();
                    // The loading view is hidden here, not in onSuccess, so it also goes away
                    // after a failure.
                    hideLoading();
                    finishRefreshAndLoadMore();
                }

                @Override
                public void onSuccess(GameListVo data) {
                    if (data != null) {
                        if (data.isStateOK()) {
                            // Any non-null data takes this branch, even an empty list; page 1 then
                            // ends up with no rows and no placeholder, since the placeholder
                            // appears only when data is null.
                            if (data.getData() != null) {
                                if (page == 1) {
                                    clearAdapter();
                                }
                                appendItems(data.getData());
                            } else {
                                if (page == 1) {
                                    clearAdapter();
                                    addItem(new EmptyDataVo(R.mipmap.img_empty_data_1));
                                } else {
                                    // A later page with null data stops load-more without adding
                                    // any row.
                                    setLoadingNoMore(true);
                                }
                                refreshAdapter();
                            }
                        } else {
                            // A later page that the server refused is asked for again on the
                            // next load.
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
    public static GameFootPrintFragment createWithUid(int uid) {
        GameFootPrintFragment fragment = new GameFootPrintFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("uid", uid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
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
    public void onRefresh() {
        super.onRefresh();
        refreshFootPrints();
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        if (page < 0) {
            return;
        }
        page++;
        loadFootPrints();
    }

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        // Registers holders for only the placeholder and game rows, with this fragment as the
        // single tag_fragment extra.
        return new BaseRecyclerAdapter.Builder<>()
                .addViewType(EmptyDataVo.class, new EmptyItemHolder(_mActivity))
                .addViewType(GameInfoVo.class, new GameFootPrintItemHolder(_mActivity))
                .build()
                .putExtra(R.id.tag_fragment,this);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(_mActivity);
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments uid stays 0 and is still sent with the first request.
            uid = bundle.getInt("uid");
        }
        super.onInitView(savedInstanceState);

        setTitleText("游戏足迹");

        // Starts page 1 once uid is set; no lazy-init hook triggers the first load in this class.
        refreshFootPrints();
    }
}
