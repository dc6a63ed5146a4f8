/*
 * Declares the Retrofit endpoints the app posts to. Each method returns an RxJava 2 stream that
 * emits the parsed BaseResponseVo. Almost every call sends one form-encoded field named "data"
 * holding a payload string the caller has already built, so these methods do no encoding of their
 * own. Multipart methods send file parts next to the same "data" part, and a few also add an "api"
 * query parameter to the URL. No request goes out until the returned stream is subscribed, and the
 * implementation must come from a Retrofit instance set up with an RxJava 2 call adapter and a
 * converter for BaseResponseVo.
 */
package com.quavizo.app.network;

import com.quavizo.app.core.data.model.BaseResponseVo;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * 一些全平台通用的接口
 */
public interface IApiService {

    /**
     * A path that starts with a slash resolves from the host root of the base URL, so any path
     * segment in the configured base URL is dropped for this endpoint and for every other
     * slash-prefixed one here.
     */
    @FormUrlEncoded
    @POST("/index.php/Lhhapp")
    Flowable<BaseResponseVo> lhhApp(@Field("data") String params);

    /**
     * Sends the same request as lhhApp and differs only in stream type. Use it when composing with
     * Observable chains instead of backpressure-aware Flowable ones.
     */
    @FormUrlEncoded
    @POST("/index.php/Lhhapp")
    Observable<BaseResponseVo> lhhAppObservable(@Field("data") String params);

    /**
     * Five more methods below post to this same path. They differ only in body encoding (form or
     * multipart), extra file parts, the api query parameter, or stream type.
     */
    @FormUrlEncoded
    @POST("/index.php/App/index")
    Flowable<BaseResponseVo> appIndex(@Field("data") String params);

    /**
     * Multipart form of appIndex. "data" goes as a named part whose content type comes from the
     * RequestBody, and each list element becomes a separate part. A MultipartBody.Part carries its
     * own name and headers, which is why the files annotation has no name.
     */
    @Multipart
    @POST("/index.php/App/index")
    //data
    Flowable<BaseResponseVo> appIndexUpload(@Part("data") RequestBody body,
                                            //files
                                            @Part List<MultipartBody.Part> files
                                            );

    /**
     * Works like appIndexUpload but also appends api to the URL. For example, api "x" gives
     * /index.php/App/index?api=x, while a null api leaves the query string off.
     */
    @Multipart
    @POST("/index.php/App/index")
    //data and urls
    Flowable<BaseResponseVo> appIndexMultipartQuery(@Query("api") String api,
                                                    //data
                                                    @Part("data") RequestBody body,
                                                    //files
                                                    @Part List<MultipartBody.Part> files);

    /**
     * Form-encoded counterpart of appIndexMultipartQuery. api travels in the URL and the payload
     * goes in the form body.
     */
    @FormUrlEncoded
    @POST("/index.php/App/index")
    //urls
    Flowable<BaseResponseVo> appIndexQuery(@Query("api") String api,
                                           //data
                                           @Field("data") String params);//data
    /**
     * Observable variant of appIndexQuery, with the same URL and body.
     */
    @FormUrlEncoded
    @POST("/index.php/App/index")
    //urls
    Observable<BaseResponseVo> appIndexQueryObservable(@Query("api") String api,
                                                       //data
                                                       @Field("data") String params);//data

    /**
     * Observable variant of appIndex, with no api query parameter.
     */
    @FormUrlEncoded
    @POST("/index.php/App/index")
    Observable<BaseResponseVo> appIndexObservable(@Field("data") String params);

    /////////////////////// 钓鱼话题社区 (fish topic)
    // 话题
    @FormUrlEncoded
    @POST("/forum.topic/category")
    Flowable<BaseResponseVo> topicCategory(@Field("data") String params);

    /**
     * 专区列表
     */
    @FormUrlEncoded
    @POST("/forum.topic/game")
    Flowable<BaseResponseVo> topicGame(@Field("data") String params);

    // -板块
    @FormUrlEncoded
    @POST("/forum.topic/list")
    Flowable<BaseResponseVo> listTopics(@Field("data") String params);

    @FormUrlEncoded
    @POST("/forum.topic/advert")
    Flowable<BaseResponseVo> topicAdvert(@Field("data") String params);

    /**
     * 举报帖子
     */
    @FormUrlEncoded
    @POST("/forum.topic/report")
    Flowable<BaseResponseVo> reportTopic(@Field("data") String params);

    //- - 帖子 topic
    @FormUrlEncoded
    @POST("/forum.topic/detail")
    Flowable<BaseResponseVo> topicDetail(@Field("data") String params);

    @FormUrlEncoded
    @POST("/forum.topic/user_state")
    Flowable<BaseResponseVo> topicUserState(@Field("data") String params);
    //- - - 回复列表
    @FormUrlEncoded
    @POST("/forum.reply/top_list")
    Flowable<BaseResponseVo> replyTopList(@Field("data") String params);

    @FormUrlEncoded
    @POST("/forum.reply/sub_list")
    Flowable<BaseResponseVo> listSubReplies(@Field("data") String params);

    /**
     * Posts to forum.topic/replay. releaseReply below posts to forum.reply/release, a separate
     * server route with the same body shape.
     */
    @FormUrlEncoded
    @POST("/forum.topic/replay")
    Flowable<BaseResponseVo> replayTopic(@Field("data") String params);
    //- - - (举报回复)
    @FormUrlEncoded
    @POST("/forum.reply/report")
    Flowable<BaseResponseVo> reportReply(@Field("data") String params);
    // - - - 点赞
    @FormUrlEncoded
    @POST("/forum.topic/like")
    Flowable<BaseResponseVo> likeTopic(@Field("data") String params);

    /**
     * 发帖
     */
    @FormUrlEncoded
    @POST("/forum.topic/release")
    Flowable<BaseResponseVo> releaseTopic(@Field("data") String params);

    @FormUrlEncoded
    @POST("/forum.topic/sticky")
    Flowable<BaseResponseVo> stickyTopic(@Field("data") String params);

    @FormUrlEncoded
    @POST("/forum.topic/edit")
    Flowable<BaseResponseVo> editTopic(@Field("data") String params);

    @FormUrlEncoded
    @POST("/forum.reply/release")
    Flowable<BaseResponseVo> releaseReply(@Field("data") String params);

    @FormUrlEncoded
    @POST("/forum.reply/like")
    Flowable<BaseResponseVo> likeReply(@Field("data") String params);

    //// - 图片
    @Multipart
    @POST("/forum.image/upload")
    Flowable<BaseResponseVo> uploadImage(@Part("flag") RequestBody flag, @Part("data") String data, @Part MultipartBody.Part file);


    ////人气值
    @FormUrlEncoded
    @POST("/forum.asset/topic")
    Flowable<BaseResponseVo> assetTopic(@Field("data") String params);

    /**
     * Shares the forum.asset prefix with assetTopic and likeAsset and differs only in the last
     * path segment.
     */
    @FormUrlEncoded
    @POST("/forum.asset/user_center")
    Flowable<BaseResponseVo> userCenterAsset(@Field("data") String params);

    /**
     * 人气值点赞
     */
    @FormUrlEncoded
    @POST("/forum.asset/like")
    Flowable<BaseResponseVo> likeAsset(@Field("data") String params);

    //// - 勋章
    @FormUrlEncoded
    @POST("/forum.badge/my")
    Flowable<BaseResponseVo> myBadges(@Field("data") String params);

    @FormUrlEncoded
    @POST("/forum.badge/info")
    Flowable<BaseResponseVo> badgeInfo(@Field("data") String params);

    //佩戴勋章
    @FormUrlEncoded
    @POST("/forum.badge/set_wear")
    Flowable<BaseResponseVo> setBadgeWear(@Field("data") String params);

    //展示勋章
    @FormUrlEncoded
    @POST("/forum.badge/set_show")
    Flowable<BaseResponseVo> setBadgeShow(@Field("data") String params);

    @FormUrlEncoded
    @POST("/forum.badge/show_info")
    Flowable<BaseResponseVo> badgeShowInfo(@Field("data") String params);

    @FormUrlEncoded
    @POST("/forum.badge/dec")
    Flowable<BaseResponseVo> decBadge(@Field("data") String params);

    ///交易平台 market

    @FormUrlEncoded
    @POST("market/init")
    Flowable<BaseResponseVo> initMarket(@Field("data") String params);

    /**
     * Unlike market/init just above, which has no leading slash and so resolves relative to the
     * base URL's own path, this path and the other trade paths resolve from the host root.
     */
    @FormUrlEncoded
    @POST("/trade/get_code")
    Flowable<BaseResponseVo> getCode(@Field("data") String params);

    ///// 交易商品管理

    @FormUrlEncoded
    @POST("/trade/goods_del")
    Flowable<BaseResponseVo> deleteGoods(@Field("data") String params);

    /**
     * The multipart body is built the same way as in addGoods. "data" is a RequestBody part, and
     * each list element is sent as its own part under the name it already carries.
     */
    @Multipart
    @POST("/trade/goods_edit")
    Flowable<BaseResponseVo> editGoods(@Part("data") RequestBody body,
                                       //files
                                       @Part List<MultipartBody.Part> files);

    @FormUrlEncoded
    @POST("/trade/goods_info")
    Flowable<BaseResponseVo> goodsInfo(@Field("data") String params);

    @FormUrlEncoded
    @POST("/trade/goods_list")
    Flowable<BaseResponseVo> listGoods(@Field("data") String params);

    @FormUrlEncoded
    @POST("/trade/goods_off")
    Flowable<BaseResponseVo> offGoods(@Field("data") String params);

    /**
     * An empty files list adds no file parts, so the request then carries only the "data" part.
     */
    @Multipart
    @POST("/trade/goods_add")
    Flowable<BaseResponseVo> addGoods(@Part("data") RequestBody params,
                                      @Part List<MultipartBody.Part> files);

    //////// 交易商品搜索
    @FormUrlEncoded
    @POST("/trade/config")
    Flowable<BaseResponseVo> tradeConfig(@Field("data") String params);

    @FormUrlEncoded
    @POST("/trade/search_page")
    Flowable<BaseResponseVo> searchGoods(@Field("data") String params);

    ///////// 交易商品求购
    @FormUrlEncoded
    @POST("/trade/bargain")
    Flowable<BaseResponseVo> bargainTrade(@Field("data") String params);

    /////// 交易市场

    @FormUrlEncoded
    @POST("/trade/unpaid_list")
    Flowable<BaseResponseVo> listUnpaidGoods(@Field("data") String params);

    //购买
    @FormUrlEncoded
    @POST("/trade/purchase")
    Flowable<BaseResponseVo> purchase(@Field("data") String params);
    //取消购买
    @FormUrlEncoded
    @POST("/trade/cancel_purchase")
    Flowable<BaseResponseVo> cancelPurchase(@Field("data") String params);
    //收藏商品
    @FormUrlEncoded
    @POST("/trade/collect")
    Flowable<BaseResponseVo> collectGoods(@Field("data") String params);

    /**
     * The parameter is named data instead of params, but it is still sent as the same "data" form
     * field.
     */
    @FormUrlEncoded
    @POST("/trade/collect_list")
    Flowable<BaseResponseVo> listCollectedGoods(@Field("data") String data);

    //调价
    @FormUrlEncoded
    @POST("/trade/price_adjustment")
    Flowable<BaseResponseVo> adjustPrice(@Field("data") String params);

    /**
     * xhList and xhInfo share the trade prefix and the single-field body used by the goods calls
     * above.
     */
    @FormUrlEncoded
    @POST("/trade/xh_list")
    Flowable<BaseResponseVo> xhList(@Field("data") String params);

    @FormUrlEncoded
    @POST("/trade/xh_info")
    Flowable<BaseResponseVo> xhInfo(@Field("data") String params);


    /////// chat room 聊天室功能
    //是否已加入聊天室
    @FormUrlEncoded
    @POST("/chat.user/is_join")
    Flowable<BaseResponseVo> isChatUserJoin(@Field("data") String data);

    /**
     * The chat-room calls post under chat.* paths from the host root, each with the single "data"
     * field. isChatUserJoin above sits under chat.user, and the role calls sit under chat.role.
     */
    @FormUrlEncoded
    @POST("/chat.role/role_binding")
    Flowable<BaseResponseVo> bindChatRole(@Field("data") String data);

    @FormUrlEncoded
    @POST("/chat.role/role_list")
    Flowable<BaseResponseVo> listChatRoles(@Field("data") String data);

    @FormUrlEncoded
    @POST("/chat.role/role_info")
    Flowable<BaseResponseVo> chatRoleInfo(@Field("data") String data);

    @FormUrlEncoded
    @POST("/chat.role/role_show")
    Flowable<BaseResponseVo> chatRoleShow(@Field("data") String data);

    /**
     * Reports a chat message through chat.msg, using the same one-field body as reportTopic and
     * reportReply.
     */
    @FormUrlEncoded
    @POST("/chat.msg/report")
    Flowable<BaseResponseVo> reportChatMsg(@Field("data") String data);
}
