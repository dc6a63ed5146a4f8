package com.quavizo.app.core.view.main;

import java.util.TreeMap;

/**
 * The main page's game tab: its page, the game list, opens in hall mode; when the list asks for
 * more at its end, the tab turns it to the game list by category, paged.
 */
public class MainGameTab implements MainGameChildListFragment.OnChangeListener {
    public final MainGameChildListFragment page = MainGameChildListFragment.newInstance(this);

    @Override
    public void onLoadMore() {
        // Starts each load from a new empty map with no listener, so nothing carries over from an
        // earlier load.
        page.loadCategoryGames(new TreeMap<>(), null);
    }
}
