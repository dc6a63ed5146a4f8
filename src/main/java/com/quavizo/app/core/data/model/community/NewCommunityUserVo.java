/*
 * Wraps the backend answer for one community user's figures: state and message come from BaseVo,
 * and the figures sit in the nested DataBean that getData returns.
 */
package com.quavizo.app.core.data.model.community;

import com.quavizo.app.core.data.model.BaseVo;

/**
 * A community user's figures: place, vip and province card flags, active days, games played.
 */
public class NewCommunityUserVo extends BaseVo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String city;
        /**
         * An int flag rather than a boolean, so if it is never set it reads as Java's default 0.
         */
        private int is_super_user;
        private int user_card;
        private int active_days;
        private int track_count;

        public String getCity() {
            return city;
        }

        public int getIs_super_user() {
            return is_super_user;
        }

        public int getUser_card() {
            return user_card;
        }

        public int getActive_days() {
            return active_days;
        }

        public int getTrack_count() {
            return track_count;
        }
    }
}
