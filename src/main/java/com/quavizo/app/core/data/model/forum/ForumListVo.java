/*
 * Wraps one page of forum posts; getData is a list of DataBean entries, each with a post id and
 * title, and the list fragment treats null and empty alike.
 */
package com.quavizo.app.core.data.model.forum;

import com.quavizo.app.core.data.model.BaseVo;

import java.util.List;

/**
 * A page of forum posts.
 */
public class ForumListVo extends BaseVo {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int tid;
        private String title;

        public int getTid() {
            return tid;
        }

        public String getTitle() {
            return title;
        }
    }
}
