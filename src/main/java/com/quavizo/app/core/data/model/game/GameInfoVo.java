package com.quavizo.app.core.data.model.game;

/**
 * One game of a list.
 */
public class GameInfoVo {
    private int gameid;
    private String gamename;
    private String gameicon;

    public int getGameid() {
        return gameid;
    }

    public String getGamename() {
        return gamename;
    }

    public String getGameicon() {
        return gameicon;
    }
}
