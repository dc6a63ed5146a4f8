package com.quavizo.app.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.mvvm.base.AbsViewModel;
import com.mvvm.stateview.LoadingState;
import com.mvvm.stateview.StateLayout;
import com.quavizo.app.core.data.model.community.task.TaskSignInfoVo;
import com.quavizo.app.core.tool.ToastT;
import com.quavizo.app.core.ui.eventbus.EventCenter;
import com.quavizo.app.model.UserInfoModel;
import com.quavizo.app.newproject.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Base of every page: makes the page's view model (T), puts its layout under an optional title
 * bar, shows the loading state over the content container, hears EventBus events, and moves
 * between pages (startFragment, pop) in the activity's fragment container.
 */
public abstract class BaseFragment<T extends AbsViewModel> extends Fragment {
    protected T mViewModel;
    /**
     * Set in onAttach; null before it.
     */
    protected FragmentActivity _mActivity;
    /**
     * Pixels per dp, so with 3.0 a 16dp size is 48 pixels.
     */
    protected float density;
    /** The states shown over the content container. */
    protected StateLayout mStateLayout;

    private View rootView;
    /**
     * Cleared when the view is destroyed, so onLazyInit runs again for each new view.
     */
    private boolean lazyInitDone;
    /**
     * The result fields go to resultTarget once, when this page is destroyed.
     */
    private BaseFragment<?> resultTarget;
    private int requestCode;
    private int resultCode;
    private Bundle resultData;

    public abstract int getLayoutResId();

    /** The id of the view the loading state covers. */
    public abstract int getContentLayout();

    /** Sets up the views, once they are made. */
    public void onInitView(Bundle savedInstanceState) {
    }

    /** The first time the page is shown. */
    protected void onLazyInit() {
    }

    protected void onRetry() {
    }

    public Object getStateEventKey() {
        return null;
    }

    /** The page's tag in the fragment manager and the back stack. */
    protected String getFragmentTag() {
        return getClass().getSimpleName();
    }

    protected String getPageTitle() {
        return null;
    }

    protected boolean hasTitleBar() {
        return false;
    }

    /** Whether the loading state shows until the page's data is there. */
    protected boolean isStateViewShown() {
        return true;
    }

    /** Whether the page wants dark status bar text. */
    protected boolean useDarkStatusBarText() {
        return true;
    }

    /** Each time the page is resumed. */
    protected void onResumeReset() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = requireActivity();
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = createViewModel();
        EventBus.getDefault().register(this);
    }

    @SuppressWarnings("unchecked")
    private T createViewModel() {
        // The first concrete class found as a type argument, walking up from the page class, is
        // made through its no-arg constructor; with none found, mViewModel stays null.
        for (Class<?> c = getClass(); c != BaseFragment.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                // Only the first type argument of each generic superclass is looked at.
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class && !Modifier.isAbstract(((Class<?>) arg).getModifiers())) {
                    try {
                        return (T) ((Class<?>) arg).getDeclaredConstructor().newInstance();
                    } catch (ReflectiveOperationException e) {
                        // A model class with no reachable no-arg constructor fails the page's
                        // onCreate.
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(_mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // A clickable root takes the touches that land on it, so they don't reach views beneath
        // it.
        root.setClickable(true);
        if (hasTitleBar()) {
            // Inflated straight into root, so the title bar sits above the content.
            inflater.inflate(R.layout.layout_title_bar, root);
        }
        // Height 0 with weight 1 makes the content fill all the height the title bar leaves.
        root.addView(inflater.inflate(getLayoutResId(), root, false),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        rootView = root;
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The state views cover only this view, not the title bar.
        mStateLayout = StateLayout.wrap(findViewById(getContentLayout()));
        View back = findViewById(R.id.tv_title_back);
        if (back != null) {
            back.setOnClickListener(v -> pop());
        }
        if (getPageTitle() != null) {
            setTitleText(getPageTitle());
        }
        // Loading shows before onInitView, so a page must call showSuccess or an equal method once
        // its content is ready.
        if (isStateViewShown()) {
            showLoading();
        }
        onInitView(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onLazyInit runs on the first resume while visible, or when the page becomes visible
        // while resumed, whichever comes first.
        if (getUserVisibleHint()) {
            lazyInit();
        }
        onResumeReset();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            lazyInit();
        }
    }

    private void lazyInit() {
        if (!lazyInitDone) {
            lazyInitDone = true;
            onLazyInit();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets onLazyInit run again when the view is made anew.
        lazyInitDone = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate; a destroyed page then gets no more events.
        EventBus.getDefault().unregister(this);
        if (resultTarget != null) {
            // Without setFragmentResult the starter gets resultCode 0 and null data.
            resultTarget.onFragmentResult(requestCode, resultCode, resultData);
        }
    }

    public View findViewById(int id) {
        // Before onCreateView rootView is null and this throws.
        return rootView.findViewById(id);
    }

    // ==================== 状态 ====================

    public void showLoading() {
        mStateLayout.showStateView(LoadingState.class);
    }

    public void showSuccess() {
        mStateLayout.showSuccess();
    }

    /**
     * hideLoading and loadingComplete do the same as showSuccess.
     */
    public void hideLoading() {
        mStateLayout.showSuccess();
    }

    public void loadingComplete() {
        mStateLayout.showSuccess();
    }

    // ==================== 标题栏 ====================

    public void setTitleText(String title) {
        TextView view = (TextView) findViewById(R.id.tv_title);
        if (view != null) {
            view.setText(title);
        }
    }

    public void setTitleTextColor(int color) {
        TextView view = (TextView) findViewById(R.id.tv_title);
        if (view != null) {
            view.setTextColor(color);
        }
    }

    /** Shows this image instead of the back word. */
    public void setTitleBackIcon(int resId) {
        TextView view = (TextView) findViewById(R.id.tv_title_back);
        if (view != null) {
            view.setText(null);
            view.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        }
    }

    public void setTitleBottomLineVisibility(int visibility) {
        View view = findViewById(R.id.v_title_line);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void setStatusBarDarkText(boolean dark) {
        View decor = _mActivity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light status bar bit changes; every other flag keeps its value.
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    // ==================== 页面 ====================

    /** Shows a page over the one this fragment is on; pop goes back. */
    public void startFragment(Fragment fragment) {
        Fragment top = this;
        // The topmost parent is the one in the activity's container, so a page started from inside
        // a pager covers the whole pager.
        while (top.getParentFragment() != null) {
            top = top.getParentFragment();
        }
        // Pages that are not BaseFragments go in with no tag and an unnamed back stack entry.
        String tag = fragment instanceof BaseFragment ? ((BaseFragment<?>) fragment).getFragmentTag() : null;
        _mActivity.getSupportFragmentManager().beginTransaction()
                .hide(top)
                .add(top.getId(), fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /** Shows a page whose result comes back to onFragmentResult when it is closed. */
    public void startForResult(BaseFragment<?> fragment, int requestCode) {
        // Set on the new page before it is shown, so it knows where to send its result.
        fragment.resultTarget = this;
        fragment.requestCode = requestCode;
        startFragment(fragment);
    }

    /** The result the page that started this one for a result gets when this one closes. */
    public void setFragmentResult(int resultCode, Bundle data) {
        this.resultCode = resultCode;
        this.resultData = data;
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    /** Goes back to the previous page, or closes the activity on the first one. */
    public void pop() {
        FragmentManager manager = _mActivity.getSupportFragmentManager();
        // With an empty back stack this is the first page, so the activity closes.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            _mActivity.finish();
        }
    }

    /** Whether someone is signed in; if not, says so. */
    public boolean checkLogin() {
        if (UserInfoModel.getInstance().isLogin()) {
            return true;
        }
        ToastT.show(_mActivity, getString(R.string.please_login));
        return false;
    }

    /** Opens what an ad points to: its link, with the app that takes such links. */
    public void appJump(TaskSignInfoVo.TaskAppJumpInfoBean jumpInfo) {
        // Without a link nothing opens; a link that no app takes makes startActivity throw
        // ActivityNotFoundException.
        if (jumpInfo.getJump_url() != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jumpInfo.getJump_url())));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventCenter eventCenter) {
    }
}
