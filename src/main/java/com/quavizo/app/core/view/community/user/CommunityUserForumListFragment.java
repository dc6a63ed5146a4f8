/*
 * Shows one user's posts, picked by the uid argument, in a two-column list with pull to refresh
 * and load more. Lazy init, retry and refresh all reset to page 1, while load more bumps the page
 * before asking. The page field is shared between these triggers and the callback: a failed or
 * refused later page steps it back so that page is asked again, and -1 ends paging. The adapter
 * hands this fragment and its parent to the row holders as extras.
 */
package com.quavizo.app.core.view.community.user;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.quavizo.app.base.BaseFragment;
import com.quavizo.app.base.BaseListFragment;
import com.quavizo.app.base.BaseRecyclerAdapter;
import com.quavizo.app.core.data.model.forum.ForumListVo;
import com.quavizo.app.core.data.model.nodata.EmptyDataVo;
import com.quavizo.app.core.data.model.nodata.NoMoreDataVo;
import com.quavizo.app.core.inner.OnBaseCallback;
import com.quavizo.app.core.tool.ScreenUtil;
import com.quavizo.app.core.tool.ToastT;
import com.quavizo.app.core.view.community.user.holder.CommunityForumItemHolder;
import com.quavizo.app.core.view.main.holder.GameNoMoreItemHolder;
import com.quavizo.app.core.view.user.welfare.holder.EmptyItemHolder;
import com.quavizo.app.core.vm.community.CommunityViewModel;
import com.quavizo.app.newproject.R;

/**
 * One user's posts as a paged two-column list, paged like the favourite games and liked posts
 * tabs: page 1 replaces, later pages append, and -1 marks that an empty later page ended paging.
 */
public class CommunityUserForumListFragment extends BaseListFragment<CommunityViewModel> {
    private int page = 1;
    /**
     * Page size: an answer shorter than this is the last page, e.g. 7 posts on page 3 are appended
     * and load more is switched off.
     */
    private int pageCount = 12;

    /**
     * Read from the arguments; stays 0 when none were given.
     */
    private int uid;

    private void refreshForumList() {
        // Resetting to 1 also clears the -1 end mark, so a refresh can page again.
        page = 1;
        loadForumList();
    }

    private void loadForumList() {
        if (mViewModel != null) {
            mViewModel.getUserTopicList(uid, page, pageCount, new OnBaseCallback<ForumListVo>() {
                @Override
                public void onAfter() {
                    super.onAfter();
                    // Runs after success and failure alike, so both indicators stop either way.
                    finishRefreshAndLoadMore();
                }

                @Override
                public void onSuccess(ForumListVo data) {
                    hideLoading();
                    if (data != null) {
                        if (data.isStateOK()) {
                            if (data.getData() != null && !data.getData().isEmpty()) {
                                if (page == 1) {
                                    // Page 1 replaces every row, including any empty or no-more
                                    // row left from before.
                                    mAdapter.setItems(data.getData());
                                } else {
                                    mAdapter.addAll(data.getData());
                                }
                                if (data.getData().size() < pageCount) {
                                    // A full page of 12 leaves load more on; fewer means no next
                                    // page.
                                    mXRecyclerView.setNoMore(true);
                                }
                            } else {
                                // An empty first page leaves the empty image as the only row.
                                if (page == 1) {
                                    mAdapter.clearItems();
                                    mAdapter.addItem(new EmptyDataVo(R.mipmap.img_empty_data_2));
                                } else {
                                    // E.g. an empty page 4 sets page to -1 and appends the no-more
                                    // row, after which onLoadMore returns early.
                                    page = -1;
                                    mAdapter.addItem(new NoMoreDataVo());
                                }
                                mXRecyclerView.setNoMore(true);
                            }
                            // Only an accepted answer redraws; a refused one leaves the rows as
                            // they were.
                            mAdapter.notifyDataSetChanged();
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
                    // Clears loading in this path too, since onSuccess is not called on failure.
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
     * Puts the uid in the arguments, which onInitView reads back.
     */
    public static CommunityUserForumListFragment createWithUid(int uid) {
        CommunityUserForumListFragment fragment = new CommunityUserForumListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("uid", uid);
        fragment.setArguments(bundle);
        return fragment;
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
        refreshForumList();
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        refreshForumList();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        refreshForumList();
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        // Nothing is asked after the -1 mark, so page 0 is never requested.
        if (page < 0) {
            return;
        }
        // Incremented before the request; the callbacks step it back if the page fails or is
        // refused.
        page++;
        loadForumList();
    }

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        // tag_fragment gets the parent when this list sits inside another fragment, else this
        // list; tag_sub_fragment is always this list.
        BaseFragment _mFragment = getParentFragment() == null ? this : (BaseFragment) getParentFragment();
        // Registration order sets the view types: posts 0, empty row 1, no-more row 2; isLikeList
        // false keeps each post's like mark hidden.
        return new BaseRecyclerAdapter.Builder<>()
                .addViewType(ForumListVo.DataBean.class, new CommunityForumItemHolder(_mActivity, false))
                .addViewType(EmptyDataVo.class, new EmptyItemHolder(_mActivity))
                .addViewType(NoMoreDataVo.class, new GameNoMoreItemHolder(_mActivity))
                .build()
                .putExtra(R.id.tag_fragment, _mFragment)
                .putExtra(R.id.tag_sub_fragment, this);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two columns of differing heights, filled top to bottom.
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            uid = bundle.getInt("uid");
        }
        super.onInitView(savedInstanceState);

        setContentBackgroundColor(Color.parseColor("#F5F5F5"));
        // The cast requires the list to sit in a LinearLayout; other params throw
        // ClassCastException.
        ViewGroup.MarginLayoutParams layoutParams = (LinearLayout.LayoutParams) mXRecyclerView.getLayoutParams();
        // 3dp side margins only; top and bottom stay 0.
        layoutParams.setMargins(ScreenUtil.dp2px(_mActivity, 3), 0, ScreenUtil.dp2px(_mActivity, 3), 0);
        mXRecyclerView.setLayoutParams(layoutParams);
    }
}
