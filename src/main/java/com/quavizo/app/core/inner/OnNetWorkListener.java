package com.quavizo.app.core.inner;

/**
 * Hears one backend call: onBefore when it starts, then onSuccess with the answer or onFailure with
 * the reason, then onAfter. All on the main thread.
 */
public interface OnNetWorkListener<T> {
    void onBefore();

    void onAfter();

    /**
     * Listeners here check the answer for null and isStateOK before using it.
     */
    void onSuccess(T data);

    void onFailure(String msg);
}
