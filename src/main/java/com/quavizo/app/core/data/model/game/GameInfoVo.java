/*
 * One game's name and icon, read by the game row holders when binding.
 */
package com.quavizo.app.core.data.model.game;

/**
 * One game of a list.
 */
public class GameInfoVo {
    private String gamename;
    private String gameicon;

    public String getGamename() {
        return gamename;
    }

    public String getGameicon() {
        return gameicon;
    }
}
