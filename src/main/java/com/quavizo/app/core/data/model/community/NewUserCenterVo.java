/*
 * Wraps the backend answer for a user's centre page. getData yields the DataBean, which holds the
 * profile fields plus one worn badge and a list of shown badges. Both are typed BadgeInfoBean, so
 * one class describes a badge wherever it appears.
 */
package com.quavizo.app.core.data.model.community;

import com.quavizo.app.core.data.model.BaseVo;

import java.util.List;

/**
 * A user's centre: avatar, nickname, likes received, the badge worn and the badges shown.
 */
public class NewUserCenterVo extends BaseVo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String icon;
        private String nickname;
        private int zan;
        /**
         * The single worn badge; no default is set, so it is null until filled.
         */
        private BadgeInfoBean wear_info;
        /**
         * No default list is set, so this is null rather than empty until filled; check it before
         * iterating.
         */
        private List<BadgeInfoBean> show_info;

        public String getIcon() {
            return icon;
        }

        public String getNickname() {
            return nickname;
        }

        public int getZan() {
            return zan;
        }

        public BadgeInfoBean getWear_info() {
            return wear_info;
        }

        public List<BadgeInfoBean> getShow_info() {
            return show_info;
        }
    }

    /**
     * A badge, as worn or shown.
     */
    public static class BadgeInfoBean {
        private String name;
        private String pic;
        private String pic_show;
        private int level;
        private String level_color;
        private String dec;
        private String details;

        public String getName() {
            return name;
        }

        public String getPic() {
            return pic;
        }

        public String getPic_show() {
            return pic_show;
        }

        public int getLevel() {
            return level;
        }

        public String getLevel_color() {
            return level_color;
        }

        public String getDec() {
            return dec;
        }

        public String getDetails() {
            return details;
        }
    }
}
