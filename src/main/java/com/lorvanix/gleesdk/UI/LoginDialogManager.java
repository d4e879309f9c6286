/*
 * Shows a login-in-progress dialog with the user's name, a spinner and a switch-account button,
 * then completes the login after a delay unless the user switches accounts. startLogin stores the
 * user and listener, shows the button and dialog, and posts a delayed runnable on the
 * GleeSDKActivity handler. The switch button removes that runnable, opens the account dialog and
 * closes this one. The context must be a GleeSDKActivity, because both the post and the removal
 * cast it.
 */
package com.lorvanix.gleesdk.UI;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitia.core.R;
import com.lorvanix.gleesdk.UserInfo;

public class LoginDialogManager{
    private UserInfo userInfo;
    private Context context;
    private Runnable timeoutRunnable;
    private ScalableDialog dialog;
    private LoginListener listener;
    /**
     * Shared instance. destroy closes the dialog and then clears the instance, while clearInstance
     * only clears it.
     */
    static LoginDialogManager instance;

    public static LoginDialogManager getInstance() {
        if (instance == null) {
            instance = new LoginDialogManager();
        }
        return instance;
    }

    public static void destroy() {
        if(instance != null){
            instance.dismiss(); // 确保Dialog被销毁
            instance = null; // 释放单例
        }
    }

    public static void clearInstance() {
        if(instance != null) {
            instance = null; // 释放单例
        }
    }

    public interface LoginListener {
        public void onLogin(UserInfo userInfo);
    }

    public LoginDialogManager() {
        // Unlike the loading manager, there is no fallback context, and later casts need a
        // GleeSDKActivity here.
        context = SdkSessionManager.getInstance().getActivity();
        initDialog();
    }

    /**
     * Each call replaces the stored user, listener and runnable, and the click handler and
     * runnable read these fields.
     */
    public void startLogin(UserInfo userInfo, LoginListener listener){
        this.userInfo = userInfo;
        this.listener = listener;

        setChangeAccountVisible(true);
        updateUserName();
        showDialog();

        // Fires after 1000 ms, one second. The button is hidden first, so account switching
        // is no longer offered once auto-login has run.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                setChangeAccountVisible(false);
                // The runnable does not close the dialog itself; the listener receives the user
                // stored by the latest startLogin.
                LoginDialogManager.this.listener.onLogin(LoginDialogManager.this.userInfo);
            }
        };
        ((GleeSDKActivity) context).getHandler().postDelayed(timeoutRunnable, 1000);
    }

    /**
     * The button and its image are toggled together; GONE also removes them from the layout space.
     */
    public void setChangeAccountVisible(boolean flag){
        // 设置切换账号按钮的状态
        Button changeBtn = (Button) dialog.findChildView(R.id.change_ac_bt);
        if(changeBtn != null){
            changeBtn.setVisibility(flag?View.VISIBLE:View.GONE);
        }
        ImageView imageView = (ImageView) dialog.findChildView(R.id.ChangeAccount_Iamge);
        if(imageView != null){
            imageView.setVisibility(flag?View.VISIBLE:View.GONE);
        }
    }

    public void initDialog(){
        dialog = new ScalableDialog(context, R.style.Dialog, R.layout.loading_dialog ,"LoginDialog");
        dialog.setCanceledOnTouchOutside(false);
        // Neither the back key nor an outside tap closes this dialog, so it ends only through the
        // switch button, dismiss or destroy.
        dialog.setCancelable(false);
        setDialogSize();
        // 切换按钮
        View changeBT = dialog.findChildView(R.id.change_ac_bt);
        if(changeBT != null){
            changeBT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((GleeSDKActivity) context).getHandler().removeCallbacks(timeoutRunnable); // 清除已设置的自动登入

                    // The account dialog opens only when startLogin has stored a user, but this
                    // dialog closes in either case.
                    if(userInfo != null){
                        AccountDialogController.getInstance().showDialog();
                    }
                    dismiss();
                }
            });
        }
    }

    public void setDialogSize(){
        FrameLayout layout = (FrameLayout) dialog.findChildView(R.id.Layout);
        // Width 400 and height 200 are passed to setScaledSize for the root layout.
        dialog.setScaledSize(layout, 400, 200);
    }

    public void showDialog(){
        // The spinner is restarted on every show, because a new animation is started each time.
        startSpinnerAnimation();
        if(dialog != null){
            dialog.show();
        }
    }

    public void startSpinnerAnimation(){
        ImageView imageView = (ImageView) dialog.findChildView(R.id.LoadingIcon);
        Animation rotateAnimation = AnimationUtils.loadAnimation(context,R.anim.rotate_anim);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(rotateAnimation);
    }

    /**
     * LoadingDialogManager.showLoading reads this to skip its spinner while the login dialog is
     * showing.
     */
    public ScalableDialog getDialog() {
        return dialog;
    }

    /**
     * Unlike most of the other managers, dismiss keeps the instance, so the next startLogin reuses
     * the same dialog.
     */
    public void dismiss(){
        dialog.dismiss();
    }

    public void updateUserName(){
        TextView nameTV = (TextView) dialog.findChildView(R.id.loading_name);
        if(nameTV != null){
            // A null user clears the name, so text from an earlier login does not remain.
            if(userInfo != null){
                nameTV.setText(userInfo.name);
            }else{
                nameTV.setText("");
            }
        }
    }

}
