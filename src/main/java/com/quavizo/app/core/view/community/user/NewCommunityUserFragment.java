/*
 * Shows a community user's profile page: a collapsing header with avatar, name, badges and
 * counters sits over a pager of the user's game list, forum list and, only for the signed-in user,
 * liked list. onInitView reads the uid argument, binds views, builds the pager, then starts two
 * view-model requests. loadUserStats writes the address, VIP, province card and counters straight
 * into views. loadUserCenter instead stores its answer in the UserInfoModel singleton, and
 * refreshUserInfo renders from there. Badge clicks, the avatar preview, the wear-badge dialog and
 * event-driven refreshes all read whatever user-center data that singleton last received.
 */
package com.quavizo.app.core.view.community.user;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.donkingliang.imageselector.PreviewActivity;
import com.donkingliang.imageselector.entry.Image;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.imageview.ShapeableImageView;
import com.quavizo.app.base.BaseFragment;
import com.quavizo.app.config.Constants;
import com.quavizo.app.core.data.model.community.NewCommunityUserVo;
import com.quavizo.app.core.data.model.community.NewUserCenterVo;
import com.quavizo.app.core.inner.OnBaseCallback;
import com.quavizo.app.core.tool.ScreenUtil;
import com.quavizo.app.core.tool.ToastT;
import com.quavizo.app.core.ui.dialog.CustomDialog;
import com.quavizo.app.core.ui.eventbus.EventCenter;
import com.quavizo.app.core.view.user.newvip.NewUserVipFragment;
import com.quavizo.app.core.view.user.provincecard.NewProvinceCardFragment;
import com.quavizo.app.core.vm.community.CommunityViewModel;
import com.quavizo.app.glide.GlideUtils;
import com.quavizo.app.model.UserInfoModel;
import com.quavizo.app.newproject.R;
import com.quavizo.app.widget.listener.MyAppBarStateChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The load methods skip their request when mViewModel is null, so nothing is fetched in that case.
 */
public class NewCommunityUserFragment extends BaseFragment<CommunityViewModel> {

    /**
     * Id of the profile being shown, read from the "uid" argument. It goes to every child list, to
     * both requests and to the badge page, and is also the fragment tag.
     */
    private int userId;

    /**
     * Request code checked in onFragmentResult; a result arriving under this code with result code
     * 34952 closes this page.
     */
    public static final int REQUEST_CODE = 0x8887;

    /**
     * True when userId is the signed-in user. It adds the liked-list page and tab, and turns an
     * empty badge row into an add placeholder instead of hiding it.
     */
    private boolean isSelf = false;

    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private ImageView backWhiteView;

    private ShapeableImageView avatarView;
    private LinearLayout badgeLayout;
    /**
     * Three badge slots that refreshUserInfo fills from the right, plus a more arrow beside them.
     */
    private ImageView badgeView1, badgeView2, badgeView3, moreView;
    private TextView usernameView, addressView;
    private ConstraintLayout wearBadgeLayout;
    private ImageView wearBadgeImage;
    private TextView wearBadgeName;

    private ImageView vipView, provinceCardView;
    private TextView activeDaysView, gameCountView, likeCountView;

    /**
     * Each tab has a label and an indicator line; updateTabStyle enlarges and bolds the selected
     * label and shows only its indicator.
     */
    private LinearLayout playTab, forumTab, likeTab;
    private TextView playTabText, forumTabText, likeTabText;
    private View playIndicator, forumIndicator, likeIndicator;

    private ViewPager viewPager;

    /**
     * Binds all views and attaches listeners; it must run before initViewPager and
     * refreshUserInfo, which use these fields.
     */
    private void initViews() {
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backWhiteView = (ImageView) findViewById(R.id.iv_back_white);

        avatarView = (ShapeableImageView) findViewById(R.id.iv_icon);
        badgeLayout = (LinearLayout) findViewById(R.id.ll_badge);
        badgeView1 = (ImageView) findViewById(R.id.iv_badge_1);
        badgeView2 = (ImageView) findViewById(R.id.iv_badge_2);
        badgeView3 = (ImageView) findViewById(R.id.iv_badge_3);
        moreView = (ImageView) findViewById(R.id.iv_more);
        usernameView = (TextView) findViewById(R.id.tv_username);
        addressView = (TextView) findViewById(R.id.tv_address);
        wearBadgeLayout = (ConstraintLayout) findViewById(R.id.cl_badge);
        wearBadgeImage = (ImageView) findViewById(R.id.iv_badge);
        wearBadgeName = (TextView) findViewById(R.id.tv_badge);
        vipView = (ImageView) findViewById(R.id.iv_vip);
        provinceCardView = (ImageView) findViewById(R.id.iv_province_card);

        activeDaysView = (TextView) findViewById(R.id.tv_day);
        gameCountView = (TextView) findViewById(R.id.tv_game_count);
        likeCountView = (TextView) findViewById(R.id.tv_like_count);

        playTab = (LinearLayout) findViewById(R.id.ll_play);
        playTabText = (TextView) findViewById(R.id.tv_play);
        playIndicator = findViewById(R.id.view_play);

        forumTab = (LinearLayout) findViewById(R.id.ll_forum);
        forumTabText = (TextView) findViewById(R.id.tv_forum);
        forumIndicator = findViewById(R.id.view_forum);

        likeTab = (LinearLayout) findViewById(R.id.ll_like);
        likeTabText = (TextView) findViewById(R.id.tv_like);
        likeIndicator = findViewById(R.id.view_like);

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // Fades a white toolbar in over the first half of the app bar's collapse range.
        appBarLayout.addOnOffsetChangedListener(new MyAppBarStateChangeListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // The scroll range is halved in integer math before widening to float, so a range
                // of 401 gives 200. For a range of 0 or 1, total is 0 and every offset takes the
                // first branch, so no division by zero happens.
                float total = appBarLayout.getTotalScrollRange() / 2;
                float abVerticalOffset = Math.abs(verticalOffset);//取绝对值

                //进行计算透明度
                int alpha;
                // Example: a range of 400 gives total 200; an offset of -50 gives 50 / 200 * 255 =
                // 63.75, rounded to 64.
                if (abVerticalOffset >= total) {
                    alpha = 255;
                } else {
                    //偏移位置 除以最大位移 再*255，相当于滑动占比的255
                    alpha = Math.round(abVerticalOffset / total * 255.0F);
                }
                //把透明度转为16进制字符串
                try {
                    // Builds an #AARRGGBB string, so 64 becomes "40" and the colour "#40FFFFFF".
                    // An alpha below 16 gives one hex digit, which the padding turns into two;
                    // without it the string would be one digit short and parseColor would throw.
                    String strAlpha = Integer.toHexString(alpha).toUpperCase();
                    if (strAlpha.length() == 1) {
                        strAlpha = "0" + strAlpha;
                    }
                    String strAlphaColor = "#" + strAlpha + "FFFFFF";
                    toolbar.setBackgroundColor(Color.parseColor(strAlphaColor));


                    // The toolbar is shown, with dark status-bar text, only once fully opaque;
                    // below that it is gone and the status-bar text stays light over the header.
                    if (alpha == 255) {
                        toolbar.setVisibility(View.VISIBLE);
                        setStatusBarDarkText(true);
                    } else {
                        toolbar.setVisibility(View.GONE);
                        setStatusBarDarkText(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Passes the offset on to the base listener after the local handling.
                super.onOffsetChanged(appBarLayout, verticalOffset);
            }

            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {

            }
        });

        badgeLayout.setOnClickListener(this::onBadgeLayoutClick);
        wearBadgeLayout.setOnClickListener(this::onWearBadgeClick);
        playTab.setOnClickListener(this::onPlayTabClick);
        forumTab.setOnClickListener(this::onForumTabClick);
        likeTab.setOnClickListener(this::onLikeTabClick);
        backWhiteView.setOnClickListener(this::onBackWhiteClick);
        findViewById(R.id.iv_back_black).setOnClickListener(this::onBackBlackClick);

        // Runs later on the UI thread via post, once the views bound above are in place, to push
        // the white back button below the status bar.
        backWhiteView.post(this::applyStatusBarMargin);

        avatarView.setOnClickListener(this::onAvatarClick);
        vipView.setOnClickListener(this::onVipClick);
        provinceCardView.setOnClickListener(this::onProvinceCardClick);
    }

    /**
     * Builds a pill-shaped background for the worn badge's name; a radius of 90 times density is
     * larger than a label's height, so both ends round fully. A null or unparsable colour string
     * makes parseColor throw, and the catch substitutes a fixed colour.
     */
    private GradientDrawable createBadgeBackground(String color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(density * 90);
        try {
            drawable.setColor(Color.parseColor(color));
        } catch (Exception e) {
            drawable.setColor(Color.parseColor("#4E87D6"));
        }
        return drawable;
    }

    /**
     * Page order here must match the indices 0, 1 and 2 used by the tab click handlers and
     * updateTabStyle. Other users' profiles get two pages and a hidden like tab, so index 2 is
     * never reached for them.
     */
    private void initViewPager() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(CommunityUserGameListFragment.createWithUid(userId));
        fragments.add(CommunityUserForumListFragment.createWithUid(userId));
        if (isSelf) {
            fragments.add(CommunityUserLikeListFragment.createWithUid(userId));
        }

        // The like tab's visibility is set together with the page list, so the tab strip and the
        // page count stay in step.
        likeTab.setVisibility(isSelf ? View.VISIBLE : View.GONE);

        // Pages are created once above and handed out by index; the adapter never builds new
        // instances.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };

        viewPager.setAdapter(adapter);
        // Tab styling follows onPageScrolled's position, which is the page at the left edge. When
        // dragging from page 0 toward page 1, the first tab stays highlighted until page 1 fills
        // the view.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int offsetPx) {
                updateTabStyle(position);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Keeps every page's fragment alive, so a swipe does not recreate the lists.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setCurrentItem(0);
    }

    // region Click

    private void onBadgeLayoutClick(View view) {
        // Opens the badge page only after user-center data has reached the shared UserInfoModel.
        if (UserInfoModel.getInstance().getUserCenterData() != null) {
            startFragment(UserBadgeFragment.newInstance(userId));
        }
    }

    private void onWearBadgeClick(View view) {
        showWearBadgeDialog();
    }

    private void onProvinceCardClick(View view) {
        startFragment(new NewProvinceCardFragment());
    }

    private void onPlayTabClick(View view) {
        viewPager.setCurrentItem(0);
    }

    private void onForumTabClick(View view) {
        viewPager.setCurrentItem(1);
    }

    private void onLikeTabClick(View view) {
        viewPager.setCurrentItem(2);
    }

    private void onBackWhiteClick(View view) {
        pop();
    }

    private void onBackBlackClick(View view) {
        pop();
    }

    // endregion

    private void applyStatusBarMargin() {
        // The cast requires backWhiteView's parent to be a ConstraintLayout.
        ConstraintLayout.LayoutParams backWhiteParams = (ConstraintLayout.LayoutParams) backWhiteView.getLayoutParams();
        backWhiteParams.topMargin = ScreenUtil.getStatusBarHeight(_mActivity);
        backWhiteView.setLayoutParams(backWhiteParams);
    }

    // region Event Handlers

    private void onAvatarClick(View view) {
        // Previews the avatar full screen only for a logged-in viewer and a non-empty icon URL.
        // The icon string is set as both path and URL of a single image, which is opened at index
        // 0.
        if (UserInfoModel.getInstance().isLogin()) {
            NewUserCenterVo.DataBean userBean = UserInfoModel.getInstance().getUserCenterData();
            if (userBean != null && !TextUtils.isEmpty(userBean.getIcon())) {
                ArrayList<Image> images = new ArrayList<>();
                Image image = new Image();
                image.setType(1);
                image.setPath(userBean.getIcon());
                image.setUrl(userBean.getIcon());
                images.add(image);
                PreviewActivity.openActivity(_mActivity, images, true, 0, true, true, false);
            }
        }
    }

    private void onVipClick(View view) {
        startFragment(new NewUserVipFragment());
    }

    // endregion


    private static void dismissDialog(CustomDialog dialog, View v) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The uid argument is read back in onInitView. It decides which profile is loaded and whether it
     * counts as the current user's own.
     */
    public static NewCommunityUserFragment newInstance(int uid) {
        Bundle args = new Bundle();
        args.putInt("uid", uid);
        NewCommunityUserFragment fragment = new NewCommunityUserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The selected label gets 16 sp, bold and #333333; the others get 14 sp, normal and #666666.
     * Positions outside 0 to 2 leave all styles unchanged.
     */
    private void updateTabStyle(int position) {
        switch (position) {
            case 0:
                playTabText.setTextSize(16);
                playTabText.setTextColor(Color.parseColor("#333333"));
                playTabText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                forumTabText.setTextSize(14);
                forumTabText.setTextColor(Color.parseColor("#666666"));
                forumTabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                likeTabText.setTextSize(14);
                likeTabText.setTextColor(Color.parseColor("#666666"));
                likeTabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                playIndicator.setVisibility(View.VISIBLE);
                forumIndicator.setVisibility(View.GONE);
                likeIndicator.setVisibility(View.GONE);
                break;
            case 1:
                playTabText.setTextSize(14);
                playTabText.setTextColor(Color.parseColor("#666666"));
                playTabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                forumTabText.setTextSize(16);
                forumTabText.setTextColor(Color.parseColor("#333333"));
                forumTabText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                likeTabText.setTextSize(14);
                likeTabText.setTextColor(Color.parseColor("#666666"));
                likeTabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                playIndicator.setVisibility(View.GONE);
                forumIndicator.setVisibility(View.VISIBLE);
                likeIndicator.setVisibility(View.GONE);
                break;
            case 2:
                playTabText.setTextSize(14);
                playTabText.setTextColor(Color.parseColor("#666666"));
                playTabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                forumTabText.setTextSize(14);
                forumTabText.setTextColor(Color.parseColor("#666666"));
                forumTabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                likeTabText.setTextSize(16);
                likeTabText.setTextColor(Color.parseColor("#333333"));
                likeTabText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                playIndicator.setVisibility(View.GONE);
                forumIndicator.setVisibility(View.GONE);
                likeIndicator.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public Object getStateEventKey() {
        return Constants.EVENT_KEY_COMMUNITY_USER_STATE;
    }

    @Override
    protected String getFragmentTag() {
        // Uses the profile id as the tag, so pages for different users get different tags.
        return String.valueOf(userId);
    }

    @Override
    protected void onResumeReset() {
        super.onResumeReset();
    }

    @Override
    public int getContentLayout() {
        return R.id.ll_content_layout;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_community_user_new;
    }

    @Override
    protected String getPageTitle() {
        return "我的主页";
    }

    @Override
    public void onEvent(EventCenter eventCenter) {
        super.onEvent(eventCenter);
        // Both event codes only re-render from the cached user-center data; neither starts a new
        // request.
        if (eventCenter.getEventCode() == 50003) {
            refreshUserInfo();
        } else if (eventCenter.getEventCode() == 50004) {
            refreshUserInfo();
        }
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        // userId and isSelf must be set before super.onInitView and initViewPager, because the
        // pager's page count and the like tab both depend on isSelf. Without arguments, userId
        // stays 0 and isSelf stays false.
        if (getArguments() != null) {
            userId = getArguments().getInt("uid");
            isSelf = UserInfoModel.getInstance().isCurrentUser(userId);
        }
        // initViews must come before initViewPager, because the pager setup uses likeTab and
        // viewPager.
        super.onInitView(savedInstanceState);
        initViews();

        initViewPager();

        // The page is marked loaded at once. The two requests below fill their own fields whenever
        // each answer arrives, in either order.
        showSuccess();

        loadUserStats();
        loadUserCenter();
    }

    /**
     * Fills the fields this request owns: IP city, VIP and province card icons, active days and
     * track count. When the state is not OK or the data is null, no view changes and the earlier
     * values stay.
     */
    public void loadUserStats() {
        if (mViewModel != null) {
            mViewModel.getCommunityUserInfo(userId, new OnBaseCallback<NewCommunityUserVo>() {

                @Override
                public void onSuccess(NewCommunityUserVo vo) {
                    if (vo.isStateOK()) {
                        if (vo.getData() != null) {
                            if (!TextUtils.isEmpty(vo.getData().getCity())) {
                                addressView.setText("IP: " + vo.getData().getCity());
                            } else {
                                addressView.setText("IP: -");
                            }

                            // The VIP icon collapses when absent, while the province card below is
                            // made INVISIBLE and keeps its space.
                            if (vo.getData().getIs_super_user() == 1) {
                                vipView.setVisibility(View.VISIBLE);
                            } else {
                                vipView.setVisibility(View.GONE);
                            }

                            if (vo.getData().getUser_card() == 1) {
                                provinceCardView.setVisibility(View.VISIBLE);
                            } else {
                                provinceCardView.setVisibility(View.INVISIBLE);
                            }

                            // Negative counts show as 0, so -1 renders "0".
                            if (vo.getData().getActive_days() >= 0) {
                                activeDaysView.setText(String.valueOf(vo.getData().getActive_days()));
                            } else {
                                activeDaysView.setText("0");
                            }
                            if (vo.getData().getTrack_count() >= 0) {
                                gameCountView.setText(String.valueOf(vo.getData().getTrack_count()));
                            } else {
                                gameCountView.setText("0");
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Stores the answer in the UserInfoModel singleton before rendering, so the other handlers
     * that read it see the same data.
     */
    public void loadUserCenter() {
        if (mViewModel != null) {
            mViewModel.getUserCenterInfo(userId, new OnBaseCallback<NewUserCenterVo>() {
                @Override
                public void onSuccess(NewUserCenterVo newUserCenterVo) {
                    showSuccess();
                    if (newUserCenterVo != null) {
                        if (newUserCenterVo.isStateOK() && newUserCenterVo.getData() != null) {
                            UserInfoModel.getInstance().setUserCenterData(newUserCenterVo.getData());
                            refreshUserInfo();
                        } else {
                            // When the state is not OK, the server message is toasted and the
                            // cached data is left as it was.
                            ToastT.show(_mActivity, newUserCenterVo.getMsg());
                        }
                    }
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    showSuccess();
                }
            });
        }
    }

    /**
     * Renders the cached user-center data; with nothing cached it returns without touching any
     * view.
     */
    private void refreshUserInfo() {
        NewUserCenterVo.DataBean userBean = UserInfoModel.getInstance().getUserCenterData();
        if (userBean != null) {
            GlideUtils.loadAvatarImage(_mActivity, userBean.getIcon(), avatarView);
            usernameView.setText(userBean.getNickname());
            // Caps the name at screen width minus 180 dp; on a 1080 px screen at density 3 that is
            // 1080 - 540 = 540 px.
            usernameView.setMaxWidth(ScreenUtil.getScreenWidth(_mActivity) - ScreenUtil.dp2px(_mActivity, 180));
            if (userBean.getZan() >= 0) {
                likeCountView.setText(String.valueOf(userBean.getZan()));
            } else {
                likeCountView.setText("0");
            }

            // When wear_info is present, the worn badge shows its image, its name and a pill in
            // its level colour, and clicking it opens the detail dialog.
            if (userBean.getWear_info() != null) {
                wearBadgeLayout.setVisibility(View.VISIBLE);
                GlideUtils.loadImage(_mActivity, userBean.getWear_info().getPic(), wearBadgeImage);
                wearBadgeName.setText(userBean.getWear_info().getName());
                wearBadgeName.setBackground(createBadgeBackground(userBean.getWear_info().getLevel_color()));
            } else {
                wearBadgeLayout.setVisibility(View.GONE);
            }

            // Badges fill from the right slot. One badge goes to slot 3, two go to slots 2 and 3
            // in list order, and three or more fill slots 1 to 3 with the first three while the
            // rest are ignored.
            if (userBean.getShow_info() != null && userBean.getShow_info().size() > 0) {
                badgeLayout.setVisibility(View.VISIBLE);
                if (userBean.getShow_info().size() == 1) {
                    // A single null entry leaves every slot as it was.
                    if (userBean.getShow_info().get(0) != null) {
                        badgeView3.setVisibility(View.VISIBLE);
                        badgeView2.setVisibility(View.INVISIBLE);
                        badgeView1.setVisibility(View.INVISIBLE);
                        moreView.setVisibility(View.VISIBLE);
                        GlideUtils.loadImage(_mActivity, userBean.getShow_info().get(0).getPic(), badgeView3);
                    }
                } else if (userBean.getShow_info().size() == 2) {
                    badgeView3.setVisibility(View.VISIBLE);
                    badgeView2.setVisibility(View.VISIBLE);
                    badgeView1.setVisibility(View.INVISIBLE);
                    moreView.setVisibility(View.VISIBLE);
                    GlideUtils.loadImage(_mActivity, userBean.getShow_info().get(0).getPic(), badgeView2);
                    GlideUtils.loadImage(_mActivity, userBean.getShow_info().get(1).getPic(), badgeView3);
                } else if (userBean.getShow_info().size() >= 3) {
                    badgeView1.setVisibility(View.VISIBLE);
                    badgeView2.setVisibility(View.VISIBLE);
                    badgeView3.setVisibility(View.VISIBLE);
                    moreView.setVisibility(View.VISIBLE);
                    GlideUtils.loadImage(_mActivity, userBean.getShow_info().get(0).getPic(), badgeView1);
                    GlideUtils.loadImage(_mActivity, userBean.getShow_info().get(1).getPic(), badgeView2);
                    GlideUtils.loadImage(_mActivity, userBean.getShow_info().get(2).getPic(), badgeView3);
                }
            } else {
                // With no badges, the user's own profile shows an add icon in slot 3; for other
                // users the whole row is hidden but keeps its space.
                badgeLayout.setVisibility(View.VISIBLE);
                badgeView1.setVisibility(View.INVISIBLE);
                badgeView2.setVisibility(View.INVISIBLE);
                badgeView3.setVisibility(View.INVISIBLE);
                if (isSelf) {
                    moreView.setVisibility(View.VISIBLE);
                    badgeView3.setVisibility(View.VISIBLE);
                    badgeView3.setImageResource(R.mipmap.ic_community_user_badge_show_add);
                } else {
                    moreView.setVisibility(View.INVISIBLE);
                    badgeLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Returns without a dialog when no worn badge is cached. Otherwise it shows a full-width sheet
     * anchored to the bottom with the badge picture, name, level, condition and details; level 3
     * appears as "LV3".
     */
    private void showWearBadgeDialog() {
        NewUserCenterVo.DataBean userBean = UserInfoModel.getInstance().getUserCenterData();
        if (userBean == null || userBean.getWear_info() == null) {
            return;
        }
        CustomDialog dialog = new CustomDialog(_mActivity, LayoutInflater.from(_mActivity).inflate(R.layout.layout_dialog_badge_wear, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

        ImageView ivBadge = dialog.findViewById(R.id.iv_badge);
        TextView tvName = dialog.findViewById(R.id.tv_name);
        TextView tvLevel = dialog.findViewById(R.id.tv_level);
        TextView tvCondition = dialog.findViewById(R.id.tv_condition);
        TextView tvTips = dialog.findViewById(R.id.tv_tips);

        GlideUtils.loadImage(_mActivity, userBean.getWear_info().getPic_show(), ivBadge);
        tvName.setText(userBean.getWear_info().getName());
        tvLevel.setText("LV" + userBean.getWear_info().getLevel());
        tvCondition.setText(userBean.getWear_info().getDec());
        tvTips.setText(userBean.getWear_info().getDetails());

        dialog.findViewById(R.id.iv_close).setOnClickListener(v -> dismissDialog(dialog, v));
        dialog.show();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);

        // When a child started under REQUEST_CODE returns result 34952, this page closes as well.
        if (requestCode == REQUEST_CODE && resultCode == 34952) {
            pop();
        }
    }
}
