/*
 * Drives the daily sign-in for the user UserInfoModel reports, and every request's data is only
 * that uid. getSignData and userSign pass their answers to the caller's listener. refreshUserData
 * handles its own answer and shares it through UserInfoModel and an EventBus event.
 */
package com.quavizo.app.core.vm.community.task;

import com.mvvm.base.AbsViewModel;
import com.quavizo.app.core.data.model.BaseVo;
import com.quavizo.app.core.data.model.community.NewUserCenterVo;
import com.quavizo.app.core.data.model.community.task.TaskSignInfoVo;
import com.quavizo.app.core.inner.OnBaseCallback;
import com.quavizo.app.core.inner.OnNetWorkListener;
import com.quavizo.app.core.ui.eventbus.EventCenter;
import com.quavizo.app.model.UserInfoModel;
import com.quavizo.app.network.ApiClient;
import com.quavizo.app.network.IApiService;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;
import java.util.Map;

/**
 * The daily sign-in's data: the sign list, signing in, and the signed-in user's centre after it.
 */
public class TaskViewModel extends AbsViewModel {
    private final IApiService apiService = ApiClient.create();

    public void getSignData(OnNetWorkListener<TaskSignInfoVo> listener) {
        ApiClient.request(apiService.appIndexQuery("sign_list", ApiClient.data(currentUser())), TaskSignInfoVo.class, listener);
    }

    public void userSign(OnNetWorkListener<BaseVo> listener) {
        ApiClient.request(apiService.appIndexQuery("sign_in", ApiClient.data(currentUser())), BaseVo.class, listener);
    }

    /**
     * Loads the signed-in user's centre again into UserInfoModel and posts event 50003, on which the
     * community user page shows it.
     */
    public void refreshUserData() {
        // The callback is built here rather than taken from the caller, so callers get nothing
        // back directly and learn of new data only through the event.
        ApiClient.request(apiService.userCenterAsset(ApiClient.data(currentUser())), NewUserCenterVo.class, new OnBaseCallback<NewUserCenterVo>() {
            @Override
            public void onSuccess(NewUserCenterVo vo) {
                // A failed state or missing data keeps the stored centre data as it was and posts
                // no event.
                if (vo.isStateOK() && vo.getData() != null) {
                    UserInfoModel.getInstance().setUserCenterData(vo.getData());
                    EventBus.getDefault().post(new EventCenter<>(50003));
                }
            }
        });
    }

    private static Map<String, Integer> currentUser() {
        // Without the uid setting getUid gives 0, and the request still goes out with uid 0.
        return Collections.singletonMap("uid", UserInfoModel.getInstance().getUid());
    }
}
