package com.mvvm.stateview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Replacement for the mvvm library's state views (no registry serves it): takes a content view's
 * place and shows a state's view instead of the content until showSuccess.
 */
public class StateLayout extends FrameLayout {
    private final View content;
    private Class<?> state;
    private View stateView;

    private StateLayout(View content) {
        super(content.getContext());
        this.content = content;
    }

    public static StateLayout wrap(View content) {
        ViewGroup parent = (ViewGroup) content.getParent();
        int index = parent.indexOfChild(content);
        ViewGroup.LayoutParams params = content.getLayoutParams();
        parent.removeViewAt(index);
        StateLayout layout = new StateLayout(content);
        layout.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        parent.addView(layout, index, params);
        return layout;
    }

    public void showStateView(Class<? extends LoadingState> state) {
        if (state == this.state) {
            return;
        }
        showSuccess();
        try {
            stateView = state.getDeclaredConstructor().newInstance().onCreateView(getContext());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        this.state = state;
        addView(stateView);
        content.setVisibility(INVISIBLE);
    }

    public void showSuccess() {
        removeView(stateView);
        stateView = null;
        state = null;
        content.setVisibility(VISIBLE);
    }
}
