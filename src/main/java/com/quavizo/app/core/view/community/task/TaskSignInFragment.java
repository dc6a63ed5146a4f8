/*
 * Shows a daily sign-in calendar with the user's points and lets a logged-in user sign in.
 * loadSignData asks TaskViewModel for a TaskSignInfoVo, and bindSignData spreads its data over the
 * screen. It records today's entry in todaySign, rebuilds the pager pages through setupViewPager,
 * createSignPage and createSignItemView, and fills the counters, the sign button state and an
 * optional illustration banner. A successful doUserSign reloads the same data, so the button and
 * calendar redraw from it. Arrow taps and swipes share currentPage.
 */
package com.quavizo.app.core.view.community.task;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.quavizo.app.adapter.ViewPagerAdapter;
import com.quavizo.app.base.BaseFragment;
import com.quavizo.app.config.Constants;
import com.quavizo.app.core.data.model.BaseVo;
import com.quavizo.app.core.data.model.community.task.TaskSignInfoVo;
import com.quavizo.app.core.inner.OnBaseCallback;
import com.quavizo.app.core.tool.ToastT;
import com.quavizo.app.core.view.community.integral.CommunityIntegralMallFragment;
import com.quavizo.app.core.vm.community.task.TaskViewModel;
import com.quavizo.app.glide.GlideUtils;
import com.quavizo.app.newproject.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Sign-in screen: loads the sign list, shows it five days per page in a ViewPager, and lets the
 * user sign in for today. The data is loaded in onInitView and again in onLazyInit.
 */
public class TaskSignInFragment extends BaseFragment<TaskViewModel> implements View.OnClickListener {

    private ImageView taskInfoBg;
    private LinearLayout taskTagLayout;
    private ImageView taskTagIcon;
    private TextView taskTypeText;
    private FrameLayout taskLayout;
    private ImageView signPageLeft;
    private ViewPager viewPager;
    private ImageView signPageRight;
    private TextView signInInfo;
    private TextView integralCount;
    private ImageView refreshIntegral;
    private FrameLayout integralMallLayout;
    private TextView integralMallText;
    private ImageView signInButton;
    private TextView signInIntegral;
    private LinearLayout signInAdView;
    private ImageView signInAdPic;
    private TextView signInAdTitle;
    private TextView signInAdSubTitle;
    /**
     * Pages built by the latest setupViewPager call. It is null until the first successful load,
     * then cleared and refilled on every later load, so arrow paging always works on the newest
     * pages.
     */
    List<View> pageViews;


    /**
     * First sign-list entry whose isToday() is true. bindSignData uses it to choose the sign
     * button's image, enabled state and reward text.
     */
    private TaskSignInfoVo.SignListBean todaySign;

    @Override
    public Object getStateEventKey() {
        return Constants.EVENT_KEY_TASK_SIGN_IN;
    }

    @Override
    public int getContentLayout() {
        return R.id.ll_content_layout;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_task_sign_in;
    }

    @Override
    protected void onLazyInit() {
        super.onLazyInit();
        loadSignData();
    }

    /**
     * Index of the page the arrows move from. Swipes set it through the page listener and the
     * arrows set it too. setupViewPager sets it when it jumps to the last page.
     */
    private int currentPage = 0;

    /**
     * Refresh and sign-in first pass checkLogin. The mall link and the two page arrows work
     * without login.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_refresh_integral:
                if (checkLogin()) {
                    loadSignData();
                }
                break;
            case R.id.fl_integral_mall:
                startFragment(new CommunityIntegralMallFragment());
                break;
            case R.id.iv_button_sign_in:
                if (checkLogin()) {
                    doUserSign();
                }
                break;
            case R.id.iv_sign_page_left:
                prevPage();
                break;
            case R.id.iv_sign_page_right:
                nextPage();
                break;
        }
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        // The title text is white and has no bottom line.
        setTitleText("签到");
        setTitleBackIcon(R.mipmap.ic_actionbar_back_white);
        setTitleTextColor(ContextCompat.getColor(_mActivity, com.quavizo.app.core.R.color.white));
        setTitleBottomLineVisibility(View.GONE);
        initViews();
        loadData();
    }

    /**
     * Every view reference is looked up once here. onClick, bindSignData and the paging methods
     * all depend on these fields being set, so this must run before any load result arrives.
     */
    private void initViews() {
        taskInfoBg = (ImageView) findViewById(R.id.iv_task_info_bg);
        taskTagLayout = (LinearLayout) findViewById(R.id.ll_task_tag);
        taskTagIcon = (ImageView) findViewById(R.id.iv_task_tag);
        taskTypeText = (TextView) findViewById(R.id.tv_task_type);
        taskLayout = (FrameLayout) findViewById(R.id.ll_task_layout);
        signPageLeft = (ImageView) findViewById(R.id.iv_sign_page_left);
        viewPager = (ViewPager) findViewById(R.id.mViewPager);
        signPageRight = (ImageView) findViewById(R.id.iv_sign_page_right);
        signInInfo = (TextView) findViewById(R.id.tv_sign_in_info);
        integralCount = (TextView) findViewById(R.id.tv_integral_count);
        refreshIntegral = (ImageView) findViewById(R.id.iv_refresh_integral);
        integralMallLayout = (FrameLayout) findViewById(R.id.fl_integral_mall);
        integralMallText = (TextView) findViewById(R.id.tv_integral_mall);
        signInButton = (ImageView) findViewById(R.id.iv_button_sign_in);
        signInIntegral = (TextView) findViewById(R.id.tv_sign_in_integral);
        signInAdView = (LinearLayout) findViewById(R.id.ll_sign_in_ad_view);
        signInAdPic = (ImageView) findViewById(R.id.iv_sign_in_ad_pic);
        signInAdTitle = (TextView) findViewById(R.id.iv_sign_in_ad_title);
        signInAdSubTitle = (TextView) findViewById(R.id.iv_sign_in_ad_sub_title);

        setupBackgrounds();
        bindClickListeners();

        // Fills the sign-in summary template with zeros for both counts, so it shows readable text
        // until bindSignData formats it with the real continued and signed day counts.
        String string = _mActivity.getResources().getString(R.string.string_sign_in_detail, String.valueOf(0), String.valueOf(0));
        signInInfo.setText(Html.fromHtml(string));
    }

    /**
     * GradientDrawable takes eight radii as x,y pairs in the order top-left, top-right,
     * bottom-right, bottom-left. This array leaves the left corners square and rounds the right
     * ones. With density 2 the radius is 32 pixels.
     */
    private void setupBackgrounds() {
        GradientDrawable taskTagBg = new GradientDrawable();
        float taskTagRadius = 16f * density;
        taskTagBg.setCornerRadii(new float[]{
                0, 0,
                taskTagRadius, taskTagRadius,
                taskTagRadius, taskTagRadius,
                0, 0
        });
        taskTagBg.setColor(Color.parseColor("#8A6293FF"));
        taskTagLayout.setBackground(taskTagBg);

        GradientDrawable integralMallBg = new GradientDrawable();
        // The mall button gets the same 16 dp radius on all four corners.
        integralMallBg.setCornerRadius(16f * density);
        integralMallBg.setColor(ContextCompat.getColor(_mActivity, R.color.color_f5f5f5));
        integralMallLayout.setBackground(integralMallBg);
    }

    private void bindClickListeners() {
        signPageLeft.setOnClickListener(this);
        signPageRight.setOnClickListener(this);
        signInButton.setOnClickListener(this);
        integralMallLayout.setOnClickListener(this);
        refreshIntegral.setOnClickListener(this);
    }

    private void loadData() {
        loadSignData();
    }

    /**
     * Nothing happens if there is no view model. onBefore shows the loading state and onAfter ends
     * it. A null result is ignored without a message. A result whose state is not OK shows its
     * message as a toast and leaves the screen as it was.
     */
    private void loadSignData() {
        if (mViewModel != null) {
            mViewModel.getSignData(new OnBaseCallback<TaskSignInfoVo>() {
                @Override
                public void onBefore() {
                    super.onBefore();
                    showLoading();
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    loadingComplete();
                    showSuccess();
                }

                @Override
                public void onSuccess(TaskSignInfoVo taskSignInfoVo) {
                    if (taskSignInfoVo != null) {
                        if (taskSignInfoVo.isStateOK()) {

                            bindSignData(taskSignInfoVo.getData());
                        } else {
                            ToastT.show(taskSignInfoVo.getMsg());
                        }
                    }
                }
            });
        }
    }

    /**
     * A null list returns at once and keeps the old pages. An empty list gives an adapter with no
     * pages. The pager opens on the last page, the newest chunk of days. Any exception is printed
     * and swallowed, so a failure here does not stop bindSignData from filling the counters
     * afterwards.
     */
    private void setupViewPager(List<TaskSignInfoVo.SignListBean> sign_list) {
        if (sign_list == null) {
            return;
        }
        try {
            if (pageViews == null) {
                pageViews = new ArrayList<>();
            }
            pageViews.clear();
            List<TaskSignInfoVo.SignListBean> listBeans = null;
            for (int i = 0; i < sign_list.size(); i++) {
                // Chunks the list into pages of five: indexes 0, 5, 10... start a new page list,
                // and indexes 4, 9, 14... and the last index close it. A list of 12 gives three
                // pages (0-4, 5-9, 10-11).
                if (i % 5 == 0) {
                    listBeans = new ArrayList<>();
                }
                TaskSignInfoVo.SignListBean listBean = sign_list.get(i);
                listBeans.add(listBean);
                if (i % 5 == 4 || i == sign_list.size() - 1) {
                    View page = createSignPage(listBeans);
                    pageViews.add(page);
                }
            }
            ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(pageViews);
            viewPager.setAdapter(viewPagerAdapter);
            viewPager.setCurrentItem(pageViews.size() - 1, true);
            // The arrows start counting from the item the pager actually reports, not from the
            // index that was requested.
            currentPage = viewPager.getCurrentItem();

            // The listener of the previous load is replaced, so each page change runs one.
            viewPager.clearOnPageChangeListeners();
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    currentPage = i;
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The page is inflated without a parent, so its layout params are set by hand to full width
     * and wrap-content height. The day items are added to the container in list order.
     */
    private View createSignPage(List<TaskSignInfoVo.SignListBean> listBeans) {
        View view = LayoutInflater.from(_mActivity).inflate(R.layout.layout_sign_in_page, null);
        LinearLayout ll_container = view.findViewById(R.id.ll_container);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (listBeans != null) {
            for (TaskSignInfoVo.SignListBean listBean : listBeans) {
                View itemView = createSignItemView(listBean);
                ll_container.addView(itemView);
            }
        }
        return view;
    }

    private View createSignItemView(TaskSignInfoVo.SignListBean listBean) {
        // Each day cell gets one fifth of a 320 dp row, so five cells fill a page. With density 3
        // that is 320 * 3 / 5 = 192 pixels.
        int width = (int) (320 * density / 5);
        View itemView = LayoutInflater.from(_mActivity).inflate(R.layout.layout_sign_in_item, null);
        TextView tv_sign_in_date = itemView.findViewById(R.id.tv_sign_in_date);
        ImageView iv_signed_in = itemView.findViewById(R.id.iv_signed_in);
        TextView tv_sign_in_earnings = itemView.findViewById(R.id.tv_sign_in_earnings);
        itemView.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv_sign_in_date.setText(listBean.getDay_time());
        tv_sign_in_date.setTextColor(ContextCompat.getColor(_mActivity, com.quavizo.app.core.R.color.white));
        // The date badge follows isToday() and isTomorrow(). The icon and earnings text below
        // follow the raw getIs_today() value instead.
        if (listBean.isToday()) {
            tv_sign_in_date.setBackgroundResource(R.mipmap.ic_task_sign_in_date_today);
        } else if (listBean.isTomorrow()) {
            tv_sign_in_date.setBackgroundResource(R.mipmap.ic_task_sign_in_date_tomorrow);
        } else {
            tv_sign_in_date.setBackgroundResource(R.mipmap.ic_task_sign_in_date_before);
        }

        StringBuilder stringBuilder = new StringBuilder();
        // Only getIs_today() values 1, 2 and 0 are handled. Any other value leaves the icon and
        // earnings text as the inflated layout has them.
        if (listBean.getIs_today() == 1) {//今天
            if (listBean.getIs_sign() == 1) {//已签到
                iv_signed_in.setImageResource(R.mipmap.ic_task_signed_in);
                stringBuilder.append("已签");
                // start marks where the reward part begins, so the colour span covers only the
                // "+N" part. For a two-character label and a reward of 10, start is 2 and the span
                // covers characters 2 to 5.
                int start = stringBuilder.length();
                stringBuilder.append("+").append(listBean.getIntegral());
                SpannableString spannableString = new SpannableString(stringBuilder.toString());
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(_mActivity, R.color.color_fd4415)), start, stringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_sign_in_earnings.setText(spannableString);
            } else {//未签到
                iv_signed_in.setImageResource(R.mipmap.ic_task_to_sign_in);
                stringBuilder.append("待签");
                tv_sign_in_earnings.setText(new SpannableString(stringBuilder.toString()));
            }
        } else if (listBean.getIs_today() == 2) {//明天
            iv_signed_in.setImageResource(R.mipmap.ic_task_tomorrow_sign_in);
            stringBuilder.append("待签");
            tv_sign_in_earnings.setText(new SpannableString(stringBuilder.toString()));

        } else if (listBean.getIs_today() == 0) {//之前
            if (listBean.getIs_sign() == 1) {//已签到
                iv_signed_in.setImageResource(R.mipmap.ic_task_signed_in);
                stringBuilder.append("已签");
                int start = stringBuilder.length();
                stringBuilder.append("+").append(listBean.getIntegral());
                SpannableString spannableString = new SpannableString(stringBuilder.toString());
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(_mActivity, R.color.color_fd4415)), start, stringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_sign_in_earnings.setText(spannableString);
            } else {//未签到
                iv_signed_in.setImageResource(R.mipmap.ic_task_unsigned_in);
                stringBuilder.append("未签");
                // Missed past days also show their reward, in a different colour from the signed
                // days.
                int start = stringBuilder.length();
                stringBuilder.append("+").append(listBean.getIntegral());
                SpannableString spannableString = new SpannableString(stringBuilder.toString());
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(_mActivity, R.color.color_fd9e15)), start, stringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_sign_in_earnings.setText(spannableString);
            }
        }

        return itemView;
    }

    /**
     * A null data bean leaves the whole screen unchanged. The search for today's entry stops at
     * the first match. If no entry matches, todaySign keeps the value it already had.
     */
    private void bindSignData(TaskSignInfoVo.DataBean dataBean) {
        if (dataBean == null) {
            return;
        }
        List<TaskSignInfoVo.SignListBean> sign_list = dataBean.getSign_list();
        if (sign_list != null) {
            for (TaskSignInfoVo.SignListBean listBean : sign_list) {
                if (listBean.isToday()) {
                    this.todaySign = listBean;
                    break;
                }
            }
        }
        setupViewPager(sign_list);

        // The same summary template as in initViews, now filled with the continued-day count and
        // the signed-day count, in that order.
        String string = _mActivity.getResources().getString(R.string.string_sign_in_detail, String.valueOf(dataBean.getContinued_days()), String.valueOf(dataBean.getSigned_days()));
        signInInfo.setText(Html.fromHtml(string));

        integralCount.setText(String.valueOf(dataBean.getIntegral()));
        // The reward label is shown on every load. Its text is set only when an entry for today is
        // known.
        signInIntegral.setVisibility(View.VISIBLE);
        if (this.todaySign != null) {
            // The button is enabled only while today is unsigned. Once it is signed, the same
            // sign_integral amount is labelled as tomorrow's reward and the button is disabled, so
            // a second tap cannot send another sign request.
            if (this.todaySign.getIs_sign() != 1) {
                signInButton.setImageResource(R.mipmap.ic_task_button_sign_in);
                signInButton.setEnabled(true);
                signInIntegral.setText("今日+" + dataBean.getSign_integral());
            } else {
                signInButton.setImageResource(R.mipmap.ic_task_button_signed_in);
                signInButton.setEnabled(false);
                signInIntegral.setText("明日+" + dataBean.getSign_integral());
            }
        }

        // The banner is shown only when the data carries an illustration. Otherwise it is hidden,
        // so a banner from an earlier load disappears.
        if (dataBean.getSign_illustration() != null) {
            signInAdView.setVisibility(View.VISIBLE);
            bindAdView(dataBean.getSign_illustration());
        } else {
            signInAdView.setVisibility(View.GONE);

        }
    }

    /**
     * Title2 goes into the title view and title into the subtitle view. The click listener is
     * replaced on each bind, and the lambda keeps this load's bean.
     */
    private void bindAdView(TaskSignInfoVo.TaskAppJumpInfoBean signIllustration) {
        if (signIllustration != null) {
            GlideUtils.loadWithPlaceholder(_mActivity, signIllustration.getAd_pic(), signInAdPic, R.mipmap.img_placeholder_v_1);
            signInAdTitle.setText(signIllustration.getTitle2());
            signInAdSubTitle.setText(signIllustration.getTitle());
            signInAdView.setOnClickListener(v -> {
                onAdClick(signIllustration, v);
            });
        }
    }

    /**
     * Passes the banner bean to the base fragment's appJump.
     */
    private void onAdClick(TaskSignInfoVo.TaskAppJumpInfoBean signIllustration, View view) {
        appJump(signIllustration);
    }


    /**
     * On success it shows a toast, reloads the sign data so that todaySign, the button and the
     * calendar reflect the new sign, and asks the view model to refresh the user data. A null
     * result does nothing. A failed result shows its message as an error toast.
     */
    private void doUserSign() {
        if (mViewModel != null) {
            mViewModel.userSign(new OnBaseCallback() {
                @Override
                public void onSuccess(BaseVo result) {
                    if (result != null) {
                        if (result.isStateOK()) {
                            ToastT.success(_mActivity, "签到成功");
                            loadSignData();
                            mViewModel.refreshUserData();
                        } else {
                            ToastT.error(_mActivity, result.getMsg());
                        }
                    }
                }


                @Override
                public void onBefore() {
                    super.onBefore();
                    showLoading();
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    showSuccess();
                }
            });
        }
    }

    private void nextPage() {
        // pages exist only after the sign data has loaded
        if (pageViews == null) {
            return;
        }
        // Moves forward one page and clamps to the last index. With three pages, a tap at index 2
        // goes to 3 and is pulled back to 2.
        currentPage++;
        if (currentPage > pageViews.size() - 1) {
            currentPage = pageViews.size() - 1;
        }
        viewPager.setCurrentItem(currentPage, true);
    }

    private void prevPage() {
        // Moves back one page and clamps to 0, so repeated taps on the first page stay there. The
        // smooth scroll also fires onPageSelected, which writes the same index into currentPage.
        currentPage--;
        if (currentPage < 0) {
            currentPage = 0;
        }

        viewPager.setCurrentItem(currentPage, true);
    }

}
