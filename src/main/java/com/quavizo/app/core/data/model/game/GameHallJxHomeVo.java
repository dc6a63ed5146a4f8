/*
 * Wraps the game hall home answer. Its DataBean holds a flat recommended list and a list of titled
 * collections, and each collection carries its own GameInfoVo list, so games nest two levels deep.
 */
package com.quavizo.app.core.data.model.game;

import com.quavizo.app.core.data.model.BaseVo;

import java.util.List;

/**
 * The game hall's home: recommended games and the game collections.
 */
public class GameHallJxHomeVo extends BaseVo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<GameInfoVo> game_recommend_list;
        private List<CollectionListBean> collection_list;

        public List<GameInfoVo> getGame_recommend_list() {
            return game_recommend_list;
        }

        public List<CollectionListBean> getCollection_list() {
            return collection_list;
        }
    }

    /**
     * One titled group of games within the home answer.
     */
    public static class CollectionListBean {
        private String title;
        private List<GameInfoVo> game_list;

        public String getTitle() {
            return title;
        }

        public List<GameInfoVo> getGame_list() {
            return game_list;
        }
    }
}
