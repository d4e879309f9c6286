/*
 * Shows the account-and-password login dialog as a lazily created singleton that back or outside
 * touches cannot close. The back button reopens whichever dialog led here, chosen by the
 * fromFastLogin flag set in showDialog, and closes this one 20 ms later. The confirm button joins
 * the two text fields into one string and passes the parsed AccountInfo to Ctrl.onLoginBtnClick.
 * Dismissing clears the singleton, so the next use rebuilds the views.
 */
package com.lorvanix.gleesdk.UI;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dravitia.core.R;
import com.lorvanix.gleesdk.AccountInfo;
import com.lorvanix.gleesdk.Ctrl;

import java.util.Timer;
import java.util.TimerTask;

public class AccountLoginDialogController {

    static AccountLoginDialogController instance;

    /**
     * Set by each showDialog call; it decides whether back returns to the fast-login dialog or the
     * account dialog.
     */
    private boolean fromFastLogin;
    private ScalableDialog dialog;
    private Context context;

    public AccountLoginDialogController() {
        context = SdkSessionManager.getInstance().getActivity();
        initDialog();
    }

    public static AccountLoginDialogController getInstance() {
        if (instance == null)
            instance = new AccountLoginDialogController();

        return instance;
    }

    public static void releaseInstance() {
        if (instance != null)
            instance = null;
    }

    /**
     * Callers pass where they came from so the back button can return there; true means the
     * fast-login dialog.
     */
    public void showDialog(boolean fastLogin) {
                fromFastLogin = fastLogin;
                if (dialog != null)
                    dialog.show();
    }

    public void initDialog() {
        dialog = new ScalableDialog(context, R.style.Dialog, R.layout.account_login, "AccountLogin");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        final FrameLayout layout = (FrameLayout) dialog.findChildView(R.id.Layout);
        // Design size is 450 by 301 dp, scaled down on narrower screens.
        dialog.setScaledSize(layout, 450, 301);

        final int ids[] = {R.id.bk_btn, R.id.cf_btn};
        for (int i = 0; i < ids.length; i++) {
            View button = dialog.findChildView(ids[i]);
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        if (id == R.id.bk_btn) {
                            // Shows the previous dialog first, then dismisses this one 20 ms
                            // later. The timer cancels itself after its single run.
                            if (fromFastLogin)
                                FastLoginDialogController.getInstance().showDialog();
                            else
                                AccountDialogController.getInstance().showDialog();
                            final Timer timer = new Timer();
                            TimerTask task;
                            task = new TimerTask() {
                                public void run() {
                                    dismissDialog();
                                    timer.cancel();
                                }
                            };
                            timer.schedule(task, 20);
                        } else if (id == R.id.cf_btn) {
                            Ctrl.onLoginBtnClick(getAccountInfo());
                        }
                    }
                });
            }
        }
    }

    public AccountInfo getAccountInfo() {
        EditText accountText = (EditText) dialog.findChildView(R.id.EditAccount);
        EditText passwordText = (EditText) dialog.findChildView(R.id.EditPassward);
        // Joins account and password with "&" before parsing. For example, "abc" and "123" become
        // "abc&123".
        String str = accountText.getText().toString() + "&" + passwordText.getText().toString();
        return AccountInfo.parse(str);
    }

    /**
     * Clearing instance makes the next getInstance build a new dialog.
     */
    public void dismissDialog() {
        dialog.dismiss();
        instance = null;
    }
}
