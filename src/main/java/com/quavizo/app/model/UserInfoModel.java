package com.quavizo.app.model;

import com.quavizo.app.core.data.model.community.NewUserCenterVo;

/**
 * The signed-in user. Sign-in is a plain stand-in: the signed-in uid is the setting
 * {@code quavizo.uid} (a system property); without it nobody is signed in.
 */
public class UserInfoModel {
    private static final UserInfoModel INSTANCE = new UserInfoModel();
    /**
     * Held only in memory; null until a centre load stores it.
     */
    private NewUserCenterVo.DataBean userCenterData;

    public static UserInfoModel getInstance() {
        return INSTANCE;
    }

    public int getUid() {
        // Read from the property on every call and never cached; when the property is missing or
        // not a number, the uid is 0, meaning signed out.
        return Integer.getInteger("quavizo.uid", 0);
    }

    public boolean isLogin() {
        return getUid() > 0;
    }

    public boolean isCurrentUser(int uid) {
        return isLogin() && uid == getUid();
    }

    public NewUserCenterVo.DataBean getUserCenterData() {
        return userCenterData;
    }

    public void setUserCenterData(NewUserCenterVo.DataBean userCenterData) {
        this.userCenterData = userCenterData;
    }
}
