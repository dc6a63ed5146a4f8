/*
 * A titled page that shows which uid it was opened for: newInstance stores the uid in the
 * arguments and onInitView writes it into the page's info text.
 */
package com.quavizo.app.core.view.community.user;

import android.os.Bundle;
import android.widget.TextView;

import com.mvvm.base.AbsViewModel;
import com.quavizo.app.base.BaseFragment;
import com.quavizo.app.newproject.R;

/**
 * A user's badges page, opened from the community user page's badge row: shows its title and the
 * user it was opened for.
 */
public class UserBadgeFragment extends BaseFragment<AbsViewModel> {

    /**
     * The uid has to be set here, because onInitView reads it through requireArguments, which
     * throws when the fragment has no arguments.
     */
    public static UserBadgeFragment newInstance(int uid) {
        Bundle args = new Bundle();
        args.putInt("uid", uid);
        UserBadgeFragment fragment = new UserBadgeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        // Shares the user page layout; its info text view shows the uid.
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
        return "Badges";
    }

    @Override
    protected boolean isStateViewShown() {
        return false;
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        ((TextView) findViewById(R.id.tv_page_info)).setText("uid: " + requireArguments().getInt("uid"));
    }
}
