package com.quavizo.app.core.data.model.forum;

import com.quavizo.app.core.data.model.BaseVo;

/**
 * The answer to a like toggle: the operation done ("like" or "cancel").
 */
public class ForumReplyTopLikeVo extends BaseVo {
    /**
     * Null when the answer carries no data.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Compared as a plain string; any other value is neither a like nor a cancel.
         */
        private String operation;

        public String getOperation() {
            return operation;
        }
    }
}
