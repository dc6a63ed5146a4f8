package com.quavizo.app.core.data.model.community;

public class NewUserCenterVo {

    public static class DataBean {
    }
}
