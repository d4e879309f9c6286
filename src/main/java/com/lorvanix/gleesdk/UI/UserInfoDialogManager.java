/*
 * Shows a dialog with a user's name and creation time. showUserInfo fills the two text views and
 * then shows the dialog. The instance has no dismiss method that clears it, so the same dialog is
 * reused across calls until clearInstance is called.
 */
package com.lorvanix.gleesdk.UI;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravitia.core.R;
import com.lorvanix.gleesdk.UserInfo;

public class UserInfoDialogManager {

    private Context context;
    private ScalableDialog dialog;

    static UserInfoDialogManager instance;
    public static UserInfoDialogManager getInstance(){
        if(instance == null){
            instance = new UserInfoDialogManager();
        }
        return instance;
    }
    public static void clearInstance() {
        if(instance != null) {
            instance = null; // 释放单例
        }
    }

    public UserInfoDialogManager() {
        context = SdkSessionManager.getInstance().getActivity();
        initDialog();
    }

    public void showUserInfo(UserInfo userInfo){
        fillUserInfo(userInfo);
        showDialog();
    }

    public void initDialog(){
        dialog = new ScalableDialog(context, R.style.Dialog, R.layout.userinfo_dialog ,"UserInfoDialog");

        FrameLayout dialogLayout = (FrameLayout) dialog.findChildView(R.id.Layout);
        // Width 480 and height 200 are passed to setScaledSize for the root layout.
        dialog.setScaledSize(dialogLayout, 480, 200);
    }

    /**
     * userInfo must not be null, because its name and createTime are read without a check.
     */
    public void fillUserInfo(UserInfo userInfo){
        TextView userTv = (TextView) dialog.findChildView(R.id.Info_user_name);
        TextView timeTv = (TextView) dialog.findChildView(R.id.Info_time);
        if(userTv != null){
            userTv.setText(userInfo.name);
        }
        if(timeTv != null){
            // createTime is shown exactly as stored, with no formatting.
            timeTv.setText(userInfo.createTime);
        }
    }

    public void showDialog(){
        if(dialog != null){
            dialog.show();
        }
    }


}
