package com.quavizo.app.core.inner;

import com.quavizo.app.core.data.model.BaseVo;

/**
 * A listener that only has to take the answer; the other steps do nothing unless overridden.
 */
public abstract class OnBaseCallback<T extends BaseVo> implements OnNetWorkListener<T> {
    @Override
    public void onBefore() {
    }

    @Override
    public void onAfter() {
    }

    /**
     * The one step a subclass must write.
     */
    @Override
    public abstract void onSuccess(T data);

    /**
     * Does nothing by default, so a failure stays silent unless a subclass overrides it.
     */
    @Override
    public void onFailure(String msg) {
    }
}
