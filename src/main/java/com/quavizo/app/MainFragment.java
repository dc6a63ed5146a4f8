/*
 * Builds the main page's tabs in a fixed order and hands their titles and pages to the base pager
 * fragment. It also answers the base class's title bar hooks, showing a title bar with the app
 * name.
 */
package com.quavizo.app;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.mvvm.base.AbsViewModel;
import com.quavizo.app.base.BaseViewPagerFragment;
import com.quavizo.app.core.view.main.MainGameTab;
import com.quavizo.app.core.view.community.task.TaskSignInFragment;
import com.quavizo.app.core.view.community.user.GameFootPrintFragment;
import com.quavizo.app.core.view.community.user.NewCommunityUserFragment;
import com.quavizo.app.model.UserInfoModel;
import com.quavizo.app.newproject.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The main page: a tab for each of the app's screens. */
public class MainFragment extends BaseViewPagerFragment<AbsViewModel> {
    /**
     * LinkedHashMap keeps insertion order, so the titles and the pages line up index by index. A
     * repeated title would replace the earlier page and drop a tab.
     */
    private final Map<String, Fragment> tabs = new LinkedHashMap<>();

    @Override
    public void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        // The screens' tabs, in order, one line each: tabs.put(title, page);
        tabs.put(getString(R.string.tab_games), new MainGameTab().page);
        // Both the footprint and user pages take the signed-in user's uid as it is when the view
        // is set up.
        tabs.put("游戏足迹", GameFootPrintFragment.createWithUid(UserInfoModel.getInstance().getUid()));
        tabs.put("签到", new TaskSignInFragment());
        tabs.put("我的", NewCommunityUserFragment.newInstance(UserInfoModel.getInstance().getUid()));
        // Called only after every tab is in the map, since getTitles and createFragments read it.
        setupViewPager();
        showSuccess();
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.app_name);
    }

    @Override
    protected String[] getTitles() {
        return tabs.keySet().toArray(new String[0]);
    }

    @Override
    protected List<Fragment> createFragments() {
        return new ArrayList<>(tabs.values());
    }
}
