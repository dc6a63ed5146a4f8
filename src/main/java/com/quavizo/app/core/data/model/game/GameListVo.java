/*
 * A list of games; unlike its siblings it has a setter, so the list can be swapped.
 */
package com.quavizo.app.core.data.model.game;

import com.quavizo.app.core.data.model.BaseVo;

import java.util.List;

public class GameListVo extends BaseVo {
    private List<GameInfoVo> data;

    public List<GameInfoVo> getData() {
        return data;
    }

    public void setData(List<GameInfoVo> data) {
        this.data = data;
    }
}
