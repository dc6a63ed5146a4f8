/*
 * A titled integral mall page with no state view, built only from the base fragment's hooks: a
 * layout, its content container and title settings.
 */
package com.quavizo.app.core.view.community.integral;

import com.mvvm.base.AbsViewModel;
import com.quavizo.app.base.BaseFragment;
import com.quavizo.app.newproject.R;

/** The integral mall, opened from the sign-in page: its title. */
public class CommunityIntegralMallFragment extends BaseFragment<AbsViewModel> {
    @Override
    public int getLayoutResId() {
        return R.layout.fragment_integral_mall;
    }

    @Override
    public int getContentLayout() {
        return R.id.content_layout;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected String getPageTitle() {
        return "积分商城";
    }

    @Override
    protected boolean isStateViewShown() {
        // No loading or error state view is laid over the content.
        return false;
    }
}
