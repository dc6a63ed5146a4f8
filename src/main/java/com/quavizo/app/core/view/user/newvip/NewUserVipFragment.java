package com.quavizo.app.core.view.user.newvip;

import com.mvvm.base.AbsViewModel;
import com.quavizo.app.base.BaseFragment;
import com.quavizo.app.newproject.R;

/**
 * The VIP membership page, opened from the community user page's VIP mark: shows its title.
 */
public class NewUserVipFragment extends BaseFragment<AbsViewModel> {

    @Override
    public int getLayoutResId() {
        // Same layout and content container as the province card page; the two pages differ only
        // in title.
        return R.layout.fragment_user_page;
    }

    @Override
    public int getContentLayout() {
        return R.id.fl_page_content;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected String getPageTitle() {
        return "VIP";
    }

    @Override
    protected boolean isStateViewShown() {
        return false;
    }
}
