/*
 * Requests the community user page's data, each call going through ApiClient.request, which hands
 * a typed result to the caller's listener. Most calls pass a query name to appIndexQuery with a
 * JSON data string built from the uid, plus page and pagecount for the paged lists. The centre
 * call goes to userCenterAsset, and liking goes to likeTopic. Each method starts one request,
 * returns at once and caches nothing.
 */
package com.quavizo.app.core.vm.community;

import com.mvvm.base.AbsViewModel;
import com.quavizo.app.core.data.model.community.NewCommunityUserVo;
import com.quavizo.app.core.data.model.community.NewUserCenterVo;
import com.quavizo.app.core.data.model.forum.ForumListVo;
import com.quavizo.app.core.data.model.forum.ForumReplyTopLikeVo;
import com.quavizo.app.core.data.model.game.GameListVo;
import com.quavizo.app.core.data.model.welfare.MyFavouriteGameListVo;
import com.quavizo.app.core.inner.OnNetWorkListener;
import com.quavizo.app.network.ApiClient;
import com.quavizo.app.network.IApiService;

import java.util.Map;
import java.util.TreeMap;

/**
 * The community user page's data: the user's figures and centre, favourite games, posts, liked posts,
 * game footprints, and liking a post.
 */
public class CommunityViewModel extends AbsViewModel {
    /**
     * Each view model gets its own service, built from the base URL setting when the view model is
     * created.
     */
    private final IApiService apiService = ApiClient.create();

    private static Map<String, Object> userPage(int uid, int page, int pageCount) {
        // A TreeMap keeps keys sorted, so for uid 5, page 1 and count 20 the data string is
        // {"page":1,"pagecount":20,"uid":5}.
        Map<String, Object> params = new TreeMap<>();
        params.put("uid", uid);
        params.put("page", page);
        params.put("pagecount", pageCount);
        return params;
    }

    private static Map<String, Object> user(int uid) {
        Map<String, Object> params = new TreeMap<>();
        params.put("uid", uid);
        return params;
    }

    /**
     * The four paged lists all use userPage, so they differ only in query name and result type.
     */
    public void getGameFootPrints(int uid, int page, int pageCount, OnNetWorkListener<GameListVo> listener) {
        ApiClient.request(apiService.appIndexQuery("game_footprints", ApiClient.data(userPage(uid, page, pageCount))), GameListVo.class, listener);
    }

    public void getUserFavouriteGameList(int uid, int page, int pageCount, OnNetWorkListener<MyFavouriteGameListVo> listener) {
        ApiClient.request(apiService.appIndexQuery("favourite_games", ApiClient.data(userPage(uid, page, pageCount))), MyFavouriteGameListVo.class, listener);
    }

    public void getUserLikeList(int uid, int page, int pageCount, OnNetWorkListener<ForumListVo> listener) {
        ApiClient.request(apiService.appIndexQuery("like_topics", ApiClient.data(userPage(uid, page, pageCount))), ForumListVo.class, listener);
    }

    public void getUserTopicList(int uid, int page, int pageCount, OnNetWorkListener<ForumListVo> listener) {
        ApiClient.request(apiService.appIndexQuery("user_topics", ApiClient.data(userPage(uid, page, pageCount))), ForumListVo.class, listener);
    }

    /**
     * The parameters are sent as the caller built them, with no uid added here.
     */
    public void toggleTopicLike(Map<String, String> params, OnNetWorkListener<ForumReplyTopLikeVo> listener) {
        ApiClient.request(apiService.likeTopic(ApiClient.data(params)), ForumReplyTopLikeVo.class, listener);
    }

    public void getCommunityUserInfo(int uid, OnNetWorkListener<NewCommunityUserVo> listener) {
        ApiClient.request(apiService.appIndexQuery("community_user", ApiClient.data(user(uid))), NewCommunityUserVo.class, listener);
    }

    /**
     * Sends the same uid-only data as getCommunityUserInfo, but through userCenterAsset instead of
     * a query name.
     */
    public void getUserCenterInfo(int uid, OnNetWorkListener<NewUserCenterVo> listener) {
        ApiClient.request(apiService.userCenterAsset(ApiClient.data(user(uid))), NewUserCenterVo.class, listener);
    }
}
