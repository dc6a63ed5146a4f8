/*
 * Shows a user's liked forum topics in a two-column staggered grid, loaded twelve at a time
 * through CommunityViewModel, and lets a topic be unliked in place. Lazy init, retry and refresh
 * reset the page counter to 1 and load-more advances it. One shared callback replaces or appends
 * rows, ends paging on a short or empty page and rolls the counter back when a later page fails.
 * cancelLike sends a like toggle for one topic and removes its row only when the server reports a
 * cancel. onInitView reads uid before base setup, then sets the background colour and side margins
 * of the list.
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
import com.quavizo.app.core.data.model.forum.ForumReplyTopLikeVo;
import com.quavizo.app.core.data.model.nodata.EmptyDataVo;
import com.quavizo.app.core.data.model.nodata.NoMoreDataVo;
import com.quavizo.app.core.inner.OnBaseCallback;
import com.quavizo.app.core.inner.OnNetWorkListener;
import com.quavizo.app.core.tool.ScreenUtil;
import com.quavizo.app.core.tool.ToastT;
import com.quavizo.app.core.view.community.user.holder.CommunityForumItemHolder;
import com.quavizo.app.core.view.main.holder.GameNoMoreItemHolder;
import com.quavizo.app.core.view.user.welfare.holder.EmptyItemHolder;
import com.quavizo.app.core.vm.community.CommunityViewModel;
import com.quavizo.app.newproject.R;

import java.util.Map;
import java.util.TreeMap;

/**
 * @Description
 * 我的 点赞
 */
public class CommunityUserLikeListFragment extends BaseListFragment<CommunityViewModel> {
    /**
     * 1-based number of the page last asked for; -1 once an empty later page has been seen, until
     * a refresh.
     */
    private int page = 1;
    /**
     * Page size for requests; e.g. 5 topics on page 1 is fewer than 12, so paging stops at once.
     */
    private int pageCount = 12;

    private int uid;

    private void refreshLikeList() {
        page = 1;
        loadLikeList();
    }

    private void loadNextLikePage() {
        page++;
        loadLikeList();
    }

    /**
     * No request is sent while mViewModel is null; the reply handling below depends on page still
     * holding the value the request was sent with.
     */
    private void loadLikeList() {
        if (mViewModel != null) {
            mViewModel.getUserLikeList(uid, page, pageCount, new OnBaseCallback<ForumListVo>() {
                @Override
                public void onAfter() {
                    super.onAfter();
                    // Stops the refresh and load-more indicators on success and failure alike.
                    finishRefreshAndLoadMore();
                }

                @Override
                public void onSuccess(ForumListVo data) {
                    hideLoading();
                    if (data != null) {
                        if (data.isStateOK()) {
                            if (data.getData() != null && !data.getData().isEmpty()) {
                                // The first page replaces all rows, so a stale placeholder or old
                                // topics disappear; later pages append.
                                if (page == 1) {
                                    mAdapter.setItems(data.getData());
                                } else {
                                    mAdapter.addAll(data.getData());
                                }
                                if (data.getData().size() < pageCount) {
                                    mXRecyclerView.setNoMore(true);
                                }
                            } else {
                                // An empty first page shows only a placeholder; an empty later
                                // page adds a no-more row after the topics.
                                if (page == 1) {
                                    mAdapter.clearItems();
                                    mAdapter.addItem(new EmptyDataVo(R.mipmap.img_empty_data_2));
                                }else {
                                    // Marks paging as finished so onLoadMore does nothing until a
                                    // refresh.
                                    page = -1;
                                    mAdapter.addItem(new NoMoreDataVo());
                                }
                                mXRecyclerView.setNoMore(true);
                            }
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
     * Puts uid into the arguments Bundle, which onInitView reads back.
     */
    public static CommunityUserLikeListFragment createWithUid(int uid) {
        CommunityUserLikeListFragment fragment = new CommunityUserLikeListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("uid", uid);
        fragment.setArguments(bundle);
        return fragment;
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
        refreshLikeList();
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        refreshLikeList();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        refreshLikeList();
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        if (page < 0) {
            return;
        }
        loadNextLikePage();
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

        // Topic rows use CommunityForumItemHolder, and the two placeholder types have their own
        // holders. The parent fragment, or this one when there is no parent, goes in as
        // tag_fragment, and this fragment as tag_sub_fragment.
        return new BaseRecyclerAdapter.Builder<>()
                .addViewType(ForumListVo.DataBean.class, new CommunityForumItemHolder(_mActivity, true))
                .addViewType(EmptyDataVo.class, new EmptyItemHolder(_mActivity))
                .addViewType(NoMoreDataVo.class, new GameNoMoreItemHolder(_mActivity))
                .build()
                .putExtra(R.id.tag_fragment, _mFragment)
                .putExtra(R.id.tag_sub_fragment,this);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Read before super.onInitView so that uid is set before any load begins; without
            // arguments uid stays 0.
            uid = bundle.getInt("uid");
        }
        super.onInitView(savedInstanceState);

        // Runs after super.onInitView so mXRecyclerView can be used below.
        setContentBackgroundColor(Color.parseColor("#F5F5F5"));
        // The cast needs the list's layout params to be LinearLayout.LayoutParams, else
        // ClassCastException; margins are 3 dp left and right and none top and bottom.
        ViewGroup.MarginLayoutParams layoutParams = (LinearLayout.LayoutParams) mXRecyclerView.getLayoutParams();
        layoutParams.setMargins(ScreenUtil.dp2px(_mActivity, 3), 0, ScreenUtil.dp2px(_mActivity, 3), 0);
        mXRecyclerView.setLayoutParams(layoutParams);
    }

    /**
     * 取消 点赞
     *
     * @param data 点赞的帖子
     */
    public void cancelLike(final ForumListVo.DataBean data) {
        if (mViewModel != null) {
            // The request body carries a single "tid" entry taken from the topic.
            Map<String, String> map = new TreeMap<>();
            map.put("tid", String.valueOf(data.getTid()));
            // The same toggle call serves both like and unlike, so the reply's operation field
            // tells which one the server applied.
            mViewModel.toggleTopicLike(map, new OnNetWorkListener<ForumReplyTopLikeVo>() {
                @Override
                public void onBefore() {

                }

                @Override
                public void onAfter() {

                }

                @Override
                public void onSuccess(ForumReplyTopLikeVo reply) {
                    // A non-OK state or missing data toasts the server message and leaves the list
                    // as it is.
                    if (reply.isStateOK() && reply.getData() != null) {
                        // 取消
                        if ("cancel".equals(reply.getData().getOperation())) {
                            mAdapter.removeItem(data);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastT.show(_mActivity, reply.getMsg());
                    }
                }

                // Network failures are ignored here: no message is shown and the row stays.
                @Override
                public void onFailure(String msg) {

                }
            });
        }
    }

}
