/*
 * Shows and hides a spinner dialog that cannot be cancelled, through one shared instance.
 * showLoading and hideLoading post their work to the session activity's UI thread. show starts the
 * rotation before the dialog appears. dismiss clears the shared instance, so the next getInstance
 * builds a new manager and dialog. Loading is skipped while the login dialog is on screen.
 */
package com.lorvanix.gleesdk.UI;

import android.app.Activity;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dravitia.core.R;
import com.lorvanix.gleesdk.Core;

public class LoadingDialogManager {

    private Context context;
    private ScalableDialog dialog;

    /**
     * Shared instance, created on demand by getInstance and reset to null by clearInstance and by
     * dismiss.
     */
    static LoadingDialogManager instance;

    public static LoadingDialogManager getInstance() {
        if (instance == null) {
            instance = new LoadingDialogManager();
        }
        return instance;
    }

    /**
     * Drops the reference only; a dialog that is still showing is not closed here.
     */
    public static void clearInstance() {
        if(instance != null) {
            instance = null; // 释放单例
        }
    }

    // 显示加载动画
    public static void showLoading() {
        // Without a session activity there is no UI thread to post to, so nothing is shown and no
        // error is raised.
        Activity activity = SdkSessionManager.getInstance().getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Calling LoginDialogManager.getInstance() here builds that manager and its
                    // dialog if none exists yet.
                    if(!LoginDialogManager.getInstance().getDialog().isShowing())
                        LoadingDialogManager.getInstance().show();
                }
            });
        }
    }

    // 隐藏加载动画
    public static void hideLoading() {
        Activity activity = SdkSessionManager.getInstance().getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // After dismiss has cleared the instance, getInstance builds a fresh manager
                    // before this check, so a repeated hide creates a new dialog.
                    if(LoadingDialogManager.getInstance().dialog.isShowing())
                        LoadingDialogManager.getInstance().dismiss();
                }
            });
        }
    }


    public LoadingDialogManager() {
        // Falls back to Core's context when no session activity is set, so the dialog can still be
        // built.
        context = SdkSessionManager.getInstance().getActivity();
        if(context == null){
            context = Core.getInstance().getContext();
        }
        initDialog();
    }

    public void initDialog(){
        // The width and height numbers 170 and 100 are handed to setScaledSize for the root
        // layout.
        dialog = new ScalableDialog(context, R.style.Dialog, R.layout.loading ,"LoadingDialog");
        dialog.setCanceledOnTouchOutside(false);
        // The dialog can be closed only by dismiss, not by the back key or an outside tap.
        dialog.setCancelable(false);

        FrameLayout layout = (FrameLayout) dialog.findChildView(R.id.Layout);
        dialog.setScaledSize(layout, 170, 100);
    }

    public void show(){
        startSpinnerAnimation();
        if(dialog != null){
            dialog.show();
        }
    }

    public void startSpinnerAnimation(){
        ImageView imageView = (ImageView) dialog.findChildView(R.id.loading_juhua);
        // A new animation is loaded on each call; the linear interpolator keeps the rotation at
        // constant speed.
        Animation rotateAnimation = AnimationUtils.loadAnimation(context,R.anim.rotate_anim);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(rotateAnimation);
    }

    public void dismiss(){
        dialog.dismiss();
        // Clearing the instance means each show after a dismiss works on a freshly built dialog.
        instance = null;
    }

}
