package com.quavizo.app.core.data.model.community.task;

import com.quavizo.app.core.data.model.BaseVo;

import java.util.List;

/**
 * The daily sign-in: the days around today, the counts, the points and the advert below.
 */
public class TaskSignInfoVo extends BaseVo {
    /**
     * Null when the answer carries no data.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The days around today, each as a SignListBean; may be null when the answer leaves it
         * out.
         */
        private List<SignListBean> sign_list;
        /**
         * Continued days and signed days are separate counts, both as the server sends them.
         */
        private int continued_days;
        private int signed_days;
        /**
         * The total points, apart from sign_integral.
         */
        private int integral;
        private int sign_integral;
        /**
         * The advert below the days; null when the answer has none.
         */
        private TaskAppJumpInfoBean sign_illustration;

        public List<SignListBean> getSign_list() {
            return sign_list;
        }

        public int getContinued_days() {
            return continued_days;
        }

        public int getSigned_days() {
            return signed_days;
        }

        public int getIntegral() {
            return integral;
        }

        public int getSign_integral() {
            return sign_integral;
        }

        public TaskAppJumpInfoBean getSign_illustration() {
            return sign_illustration;
        }
    }

    /**
     * One day: is_today is 1 for today, 2 for tomorrow and 0 for a day before; is_sign is 1 once
     * signed.
     */
    public static class SignListBean {
        /**
         * Kept as the server's string and not parsed here.
         */
        private String day_time;
        /**
         * Any value other than 1 or 2 reads as a day before, since isToday and isTomorrow are then
         * both false.
         */
        private int is_today;
        private int is_sign;
        /**
         * The points this day gives.
         */
        private int integral;

        public String getDay_time() {
            return day_time;
        }

        public int getIs_today() {
            return is_today;
        }

        public int getIs_sign() {
            return is_sign;
        }

        public int getIntegral() {
            return integral;
        }

        public boolean isToday() {
            return is_today == 1;
        }

        public boolean isTomorrow() {
            return is_today == 2;
        }
    }

    /**
     * An advert that leads into the app: its picture, titles and the link it opens.
     */
    public static class TaskAppJumpInfoBean {
        private String ad_pic;
        private String title;
        private String title2;
        private String jump_url;

        public String getAd_pic() {
            return ad_pic;
        }

        public String getTitle() {
            return title;
        }

        public String getTitle2() {
            return title2;
        }

        public String getJump_url() {
            return jump_url;
        }
    }
}
