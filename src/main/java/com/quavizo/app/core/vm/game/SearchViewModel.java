/*
 * Fetches the main game list's data through ApiClient.request: a page of games under the game_list
 * query and the hall's home under game_hall_home. Each call sends the caller's parameters as the
 * JSON data string.
 */
package com.quavizo.app.core.vm.game;

import com.mvvm.base.AbsViewModel;
import com.quavizo.app.core.data.model.game.GameHallJxHomeVo;
import com.quavizo.app.core.data.model.game.GameListVo;
import com.quavizo.app.core.inner.OnNetWorkListener;
import com.quavizo.app.network.ApiClient;
import com.quavizo.app.network.IApiService;

import java.util.Map;

/**
 * The main game list's data: a page of games for a query, and the game hall's home.
 */
public class SearchViewModel extends AbsViewModel {
    private final IApiService apiService = ApiClient.create();

    /**
     * The paging and filter keys come entirely from the caller; none are added here.
     */
    public void getGameList(Map<String, String> params, OnNetWorkListener<GameListVo> listener) {
        ApiClient.request(apiService.appIndexQuery("game_list", ApiClient.data(params)), GameListVo.class, listener);
    }

    public void getGameHallHome(Map<String, String> params, OnNetWorkListener<GameHallJxHomeVo> listener) {
        ApiClient.request(apiService.appIndexQuery("game_hall_home", ApiClient.data(params)), GameHallJxHomeVo.class, listener);
    }
}
