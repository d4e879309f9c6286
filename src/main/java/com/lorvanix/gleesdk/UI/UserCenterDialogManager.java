/*
 * Shows a user-center dialog with the current user's login icon and name, a Facebook-binding
 * button and a user-info button. showWithUser stores the user, refreshes the views and shows the
 * dialog. refreshFromCurrentUser reloads Core's current user on the UI thread. The click handlers
 * read the stored user at click time. There is no dismiss method here; the instance lasts until
 * clearInstance.
 */
package com.lorvanix.gleesdk.UI;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitia.core.R;
import com.lorvanix.gleesdk.Core;
import com.lorvanix.gleesdk.Ctrl;
import com.lorvanix.gleesdk.UserInfo;

public class UserCenterDialogManager{
    private Context context;
    private UserInfo userInfo;
    private ScalableDialog dialog;
    private static UserCenterDialogManager instance;

    public static UserCenterDialogManager getInstance() {
        if (instance == null) {
            instance = new UserCenterDialogManager();
        }
        return instance;
    }

    public static void clearInstance() {
        if(instance != null) {
            instance = null; // 释放单例
        }
    }

    public UserCenterDialogManager() {
        context = SdkSessionManager.getInstance().getActivity();
        initDialog();
    }

    private void initDialog(){
        dialog = new ScalableDialog(context, R.style.Dialog, R.layout.user_center ,"UserCenterDialog");

        FrameLayout layout = (FrameLayout) dialog.findChildView(R.id.Layout);
        // Width 460 and height 298 are passed to setScaledSize for the root layout.
        dialog.setScaledSize(layout, 460, 298);

        int[] ids = {R.id.gust_btn, R.id.userInfo_btn};
        for(int id : ids) {
            View button = dialog.findChildView(id);
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int id = view.getId();
                        if( id == R.id.gust_btn ){
                            // FB登录按钮
                            Core.getInstance().setBindLogin(true);
                            Ctrl.onFacebookLoginBtnClick();
                        }
                        else if(id == R.id.userInfo_btn){
                            // 显示用户信息按钮
                            Ctrl.onUserInfoBtnClick(userInfo);
                        }
                    }
                });
            }
        }

    }

    /**
     * Any login type other than Facebook or Google gets the guest icon, including a null type,
     * since == against null is false for both.
     */
    public int getLoginIcon(Core.LoginType loginType){
        int icon = 0;
        if(loginType == Core.LoginType.Facebook){
            icon = R.drawable.icon_fb;
        }
        else if(loginType == Core.LoginType.Google){
            icon = R.drawable.icon_gp;
        }
        else{
            icon = R.drawable.icon_guest;
        }
        return icon;
    }

    public void showWithUser(UserInfo user){
        // The views are filled before the dialog is shown, so the new user is visible as soon as
        // the dialog appears.
        setUserInfo(user);
        refreshUserInfo();
        showDialog();
    }

    public void showDialog(){
        if(dialog != null){
            dialog.show();
        }
    }

    // 绑定用户信息
    public void setUserInfo(UserInfo userInfo){
        this.userInfo = userInfo;
    }

    /**
     * A null user hides the icon and name, and leaves the Facebook button's enabled state as it
     * was.
     */
    public void refreshUserInfo(){
        ImageView icon = (ImageView) dialog.findChildView(R.id.image_Icon);
        TextView name = (TextView) dialog.findChildView(R.id.user_name);
        boolean active = false;
        if(userInfo != null) {
            active = true;
            if (icon != null) {
                icon.setImageResource(getLoginIcon(userInfo.loginType));
            }
            if (name != null) {
                name.setText(userInfo.name);
            }
            View FBbt = dialog.findChildView(R.id.gust_btn); // FB登入按钮 只有在游客登入下可点击
            if(FBbt != null){
                FBbt.setEnabled(userInfo.loginType == Core.LoginType.Guest);
            }
        }
        if (icon != null) {
            icon.setVisibility(active ? View.VISIBLE : View.GONE);
        }
        if (name != null) {
            name.setVisibility(active? View.VISIBLE : View.GONE);
        }
    }

    public void refreshFromCurrentUser(){
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The current user is read when the runnable runs, not when refreshFromCurrentUser
                // is called.
                UserInfo userInfo = Core.getInstance().getCurUserInfo();
                setUserInfo(userInfo);
                refreshUserInfo();
            }
        });
    }
}
