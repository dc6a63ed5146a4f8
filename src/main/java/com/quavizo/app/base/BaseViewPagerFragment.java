/*
 * Builds a tabbed screen: a ViewPager of child fragments under a tab indicator. onInitView shows
 * the loading state and inflates the indicator layout into ll_dynamic_pager. It then finds the
 * pager and root views, adds the status bar when asked, and creates the titles and fragments
 * lists. A subclass then calls setupViewPager. That method fills titles, builds the pager adapter
 * from createFragments and getTitles on the child fragment manager, and ties the indicator to the
 * pager.
 */
package com.quavizo.app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.kcrason.dynamicpagerindicatorlibrary.DynamicPagerIndicator;
import com.mvvm.base.AbsViewModel;
import com.mvvm.stateview.LoadingState;
import com.quavizo.app.adapter.DynamicFragmentPagerAdapter;
import com.quavizo.app.newproject.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseViewPagerFragment<T extends AbsViewModel> extends BaseFragment<T> {
    protected FrameLayout dynamicPagerLayout;
    protected ViewPager viewPager;
    protected DynamicFragmentPagerAdapter pagerAdapter;
    protected List<String> titles;
    protected String[] titleArray;
    protected List<BaseFragment> fragments;
    private LinearLayout rootLayout,topLayout;
    protected DynamicPagerIndicator pagerIndicator;
    protected FrameLayout indicatorLayout;
    protected View indicatorLine;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_viewpager;
    }

    @Override
    public int getContentLayout() {
        return R.id.content_layout;
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);

        // The loading state view is shown as soon as the view is set up.
        this.mStateLayout.showStateView(LoadingState.class);

        dynamicPagerLayout = (FrameLayout) findViewById(R.id.ll_dynamic_pager);
        indicatorLine = findViewById(R.id.indicator_line);
        topLayout = (LinearLayout) findViewById(R.id.layout_top);

        // createIndicatorView sets indicatorLayout and pagerIndicator. An override must set
        // pagerIndicator too, because setupViewPager calls setViewPager on it.
        View indicatorView = createIndicatorView();
        dynamicPagerLayout.addView(indicatorView);

        getPagerIndicator();

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        rootLayout = (LinearLayout) findViewById(R.id.ll_rootview);

        if (shouldShowStatusBar()) {

            View statusBarView = LayoutInflater.from(_mActivity).inflate(R.layout.layout_status_bar, null);

            // Index 0 puts the status bar above the rest of rootLayout.
            rootLayout.addView(statusBarView, 0);

            if (useDarkStatusBarText()) {
                setStatusBarDarkText(true);
            }
        }


        titles = new ArrayList<>();
        fragments = new ArrayList<>();
    }

    protected DynamicPagerIndicator getPagerIndicator() {
        return pagerIndicator;
    }

    protected View createIndicatorView() {
        // Inflated with no parent; onInitView adds it to dynamicPagerLayout.
        View view = LayoutInflater.from(_mActivity).inflate(R.layout.layout_indicator_common, null);

        indicatorLayout = view.findViewById(R.id.fl_indicator_layout);
        pagerIndicator = view.findViewById(R.id.dynamic_pager_indicator);
        return view;
    }

    protected LinearLayout getTopLayout() {
        return topLayout;
    }

    protected boolean shouldShowStatusBar() {
        return false;
    }

    protected abstract String[] getTitles();

    protected abstract List<Fragment> createFragments();

    /**
     * Call once, after onInitView(). titles grows on every call, and viewPager comes from
     * onInitView(). getTitles is read twice, so it must return the same titles both times.
     */
    protected void setupViewPager() {
        titles.addAll(Arrays.asList(getTitles()));

        // The pages go to getChildFragmentManager, so they belong to this fragment rather than to
        // the activity.
        pagerAdapter = new DynamicFragmentPagerAdapter(
                getChildFragmentManager(),
                createFragments(),
                getTitles()
        );

        viewPager.setAdapter(pagerAdapter);
        // Example: with 4 titles the limit is 4, which is more than the 3 neighbours any page has,
        // so each page stays alive once created.
        viewPager.setOffscreenPageLimit(titles.size());
        pagerIndicator.setViewPager(viewPager);
    }

    protected void setIndicatorLineVisibility(int visibility) {
        // Does nothing when indicator_line was not found in the layout.
        if (indicatorLine != null) {
            indicatorLine.setVisibility(visibility);
        }
    }
}
