/*
 * A Dialog that inflates its layout at construction and shrinks a chosen root view to fit narrow
 * screens. setScaledSize records a design size in dp and the root view. updateScale converts that
 * size to pixels, scales down only when the screen is narrower, and runs again on show and on each
 * configuration change the host GleeSDKActivity reports. When hosted by GleeSDKActivity, show and
 * dismiss also keep that activity's dialog count. setScaledSize must run before show, since
 * updateScale reads scaleRoot.
 */
package com.lorvanix.gleesdk.UI;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class ScalableDialog extends Dialog {
    private ViewGroup scaleRoot;
    private View contentView;
    private float scale;
    private int designWidth;
    private int designHeight;
    private int layoutResId;
    private Context context;
    private String tag;
    private boolean configRegistered;

    public ScalableDialog(Context context, int theme, int resId, String dialogTag) {
        super(context, theme);
        layoutResId = resId;
        this.context = context;
        tag = dialogTag;
        configRegistered = false;
        inflateContent();
    }


    /**
     * Converts dp to whole pixels with rounding: 298 dp at density 1.75 is 521.5, plus 0.5 gives
     * 522.
     */
    public static int dpToPx(Context context, float dp) {
        // 获取设备的密度
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Only screen width is compared, and scale stays 1 when the design fits. Example: 460 dp at
     * density 2 is 920 px, so on a 720 px wide screen scale is about 0.78 and a 298 dp (596 px)
     * height becomes 466 px.
     */
    private void updateScale() {
        Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int pxDW = dpToPx(context, designWidth);
        int pxDH = dpToPx(context, designHeight);
        int pxSW = displayMetrics.widthPixels;

        scale = 1.0f;
        if (pxSW < pxDW) {
            scale = (float) pxSW / (float) pxDW;
        }

        // Resizes the root to the scaled box, then scales each direct child by the same factor.
        // Each child scales around its own center by default.
        ViewGroup.LayoutParams params = scaleRoot.getLayoutParams();
        params.width = (int) (pxDW * scale);
        params.height = (int) (pxDH * scale);
        scaleRoot.setLayoutParams(params);

        int cnt = scaleRoot.getChildCount();
        for (int i = 0; i < cnt; ++i) {
            View v = scaleRoot.getChildAt(i);
            v.setScaleX(scale);
            v.setScaleY(scale);
        }
    }

    public View findChildView(int id) {
        return contentView.findViewById(id);
    }

    public void inflateContent() {
        contentView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResId, null);
        addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Only a GleeSDKActivity context gets the rescale listener and the dialog count; other
        // contexts get neither.
        if (context instanceof GleeSDKActivity) {
            GleeSDKActivity gleeSDKActivity = ((GleeSDKActivity)context);
            if (gleeSDKActivity != null) {
                gleeSDKActivity.registerConfigListener(tag, new GleeSDKActivity.ConfigurationChangeListener() {
                    @Override
                    public void onConfigurationChanged(Configuration changedConfig) {
                        updateScale();
                    }
                });
            }
        }
    }

    public void setScaledSize(ViewGroup viewGroup, int dp_width, int dp_height) {
        this.designWidth = dp_width;
        this.designHeight = dp_height;
        scaleRoot = viewGroup;
        updateScale();
    }

    /**
     * Decrements only while showing, so dismissing an already-closed dialog does not lower the
     * count again.
     */
    @Override
    public void dismiss() {
        if (context instanceof GleeSDKActivity) {
            GleeSDKActivity gleeSDKActivity = ((GleeSDKActivity)context);
            if (gleeSDKActivity != null && isShowing()) {
                gleeSDKActivity.decrementDialogCount();
            }
        }
        super.dismiss();
    }

    @Override
    public void show() {
        // Raises the count after the window is shown, then recomputes scale in case the screen
        // changed since construction.
        super.show();
        if (context instanceof GleeSDKActivity) {
            GleeSDKActivity gleeSDKActivity = ((GleeSDKActivity)context);
            if (gleeSDKActivity != null) {
                gleeSDKActivity.incrementDialogCount();
            }
        }
        updateScale();
    }
}
