/*
 * Shows a confirmation dialog with one of two tip images, a cancel button and a confirm button.
 * showTip stores the callback, picks the image and shows the dialog. Confirm calls the callback's
 * onAgreement with an empty string and then closes the dialog; cancel only closes it. dismiss
 * clears the shared instance, so each showTip after a close builds a new dialog.
 */
package com.lorvanix.gleesdk.UI;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dravitia.core.R;
import com.lorvanix.gleesdk.Ctrl;

public class TipsDialogManager {
    private Context context;
    private ScalableDialog dialog;
    private Ctrl.CallBackListener callback;

    /**
     * Shared instance, private here unlike most of the other managers; dismiss and clearInstance
     * set it to null.
     */
    private static TipsDialogManager instance;

    public static TipsDialogManager getInstance() {
        if (instance == null) {
            instance = new TipsDialogManager();
        }
        return instance;
    }

    public static void clearInstance() {
        if(instance != null) {
            instance = null; // 释放单例
        }
    }

    public TipsDialogManager() {
        context = SdkSessionManager.getInstance().getActivity();
        initDialog();
    }

    private void initDialog(){
        dialog = new ScalableDialog(context, R.style.Dialog, R.layout.tips_dialog ,"TipsDialog");

        FrameLayout dialogLayout = (FrameLayout) dialog.findChildView(R.id.Layout);
        dialog.setScaledSize(dialogLayout, 480, 200);

        // Both buttons get one listener each, and the listener branches on the clicked view's id.
        int[] buttonIds = {R.id.Tip_cancel_bt, R.id.Tip_del_bt};
        for (int id : buttonIds) {
            View button = dialog.findChildView(id);
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        if(id == R.id.Tip_cancel_bt){
                            dismiss();
                        }else if(id == R.id.Tip_del_bt){
                            // With no callback stored, the confirm button does nothing and the
                            // dialog stays open.
                            if(callback != null){
                                // 注销 回调
                                callback.onAgreement("");
                                dismiss();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * A flag of 1 picks the first tip image; any other value, for example 0 or 2, picks the
     * second.
     */
    public void setTipImage(int flag){
        ImageView tip = (ImageView) dialog.findChildView(R.id.Image_tips);
        if(tip != null){
            if(flag == 1){
                tip.setImageResource(R.drawable.wenzi_tishi1);
            }else{
                tip.setImageResource(R.drawable.wenzi_tishi2);
            }
        }
    }

    public void showTip(int flag, Ctrl.CallBackListener callback){
        // The callback is replaced on each call and is read later, when the confirm button is
        // clicked.
        this.callback = callback;
        setTipImage(flag);
        showDialog();
    }

    public void showDialog(){

        if(dialog != null){
            dialog.show();
        }
    }

    public void dismiss(){
        dialog.dismiss();
        // After this, getInstance creates a new manager with a new dialog and no callback.
        instance = null;
    }
}
