package com.quavizo.app.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog showing the given view, sized width x height and placed by gravity in the window.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, View view, int width, int height, int gravity) {
        super(context);
        // Must come before setContentView; asking for a window feature after content is added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        Window window = getWindow();
        // Transparent, so only the given view's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        // Pixel sizes, or MATCH_PARENT or WRAP_CONTENT.
        params.width = width;
        params.height = height;
        params.gravity = gravity;
        // The attributes only take effect once they are set back on the window.
        window.setAttributes(params);
    }
}
