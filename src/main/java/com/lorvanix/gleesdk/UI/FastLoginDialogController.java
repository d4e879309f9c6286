/*
 * Shows the first-choice login dialog with Facebook, guest and account-login buttons. It is a
 * lazily built singleton that back or outside touches cannot close. Facebook and guest clicks go
 * straight to Ctrl. Account login opens that flow with true, so its back button returns here, and
 * closes this dialog 20 ms later. Unlike most controllers here, releaseInstance also dismisses the
 * dialog.
 */
package com.lorvanix.gleesdk.UI;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.dravitia.core.R;
import com.lorvanix.gleesdk.Ctrl;

import java.util.Timer;
import java.util.TimerTask;

public class FastLoginDialogController {

    static FastLoginDialogController instance;

    private ScalableDialog dialog;
    private Context context;

    public FastLoginDialogController() {
        context = SdkSessionManager.getInstance().getActivity();
        initDialog();
    }

    public static FastLoginDialogController getInstance() {
        if (instance == null)
            instance = new FastLoginDialogController();

        return instance;
    }

    /**
     * Dismisses before dropping the reference. Dismissing a showing ScalableDialog lowers the host
     * activity's dialog count, which can end the session.
     */
    public static void releaseInstance() {
        if (instance != null) {
            instance.dismissDialog();
            instance = null;
        }
    }

    public void initDialog() {
        dialog = new ScalableDialog(context, R.style.Dialog, R.layout.flogin_dialog, "FLoginDialog");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        final FrameLayout layout = (FrameLayout) dialog.findChildView(R.id.Layout);
        // Design size is 450 by 230 dp, scaled down on narrower screens.
        dialog.setScaledSize(layout, 450, 230);

        final int ids[] = {R.id.Login_fb_bt, R.id.Login_gu_bt, R.id.AccountLogin};
        for (int i = 0; i < ids.length; i++) {
            View button = dialog.findChildView(ids[i]);
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        if (id == R.id.Login_fb_bt) {
                            Ctrl.onFacebookLoginBtnClick();
                        } else if (id == R.id.Login_gu_bt) {
                            Ctrl.onGuestAccountBtn();
                        } else if (id == R.id.AccountLogin) {
                            // Passing true marks this dialog as the origin, so the account
                            // dialog's back button reopens it.
                            Ctrl.onAccountLogin(true);
                            final Timer timer = new Timer();
                            TimerTask task;
                            task = new TimerTask() {
                                public void run() {
                                    dismissDialog(); // 关闭登录框
                                    timer.cancel();
                                }
                            };
                            // Closes this dialog 20 ms after starting the account flow. The timer
                            // cancels itself after its single run.
                            timer.schedule(task, 20);
                        }
                    }
                });
            }
        }
    }

    public void showDialog() {
        if (dialog != null)
            dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
        instance = null;
    }
}
