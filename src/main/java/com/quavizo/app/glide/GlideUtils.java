package com.quavizo.app.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Image loading through Glide. */
public final class GlideUtils {
    private GlideUtils() {
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        // Glide.with(context) ties the load to that context's lifecycle.
        Glide.with(context).load(url).into(imageView);
    }

    /** A round avatar. */
    public static void loadAvatarImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).circleCrop().into(imageView);
    }

    /** Shows the placeholder while loading and when the image cannot be had. */
    public static void loadWithPlaceholder(Context context, String url, ImageView imageView, int placeholder) {
        // One resource serves both states, so a failed load looks like one still loading.
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }
}
