/*
 * Shows the guest account dialog with the stored guest account and password filled in read-only.
 * checkPermissionAndShow fills the fields, shows the dialog and then asks Core for storage
 * permissions. When permission is granted, it shows a toast and, 500 ms later, captures the dialog
 * view and saves it through ScreenshotSaver. The entry button hands off to
 * Ctrl.onGuestLoginBtnClick.
 */
package com.lorvanix.gleesdk.UI;

import android.Manifest;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dravitia.core.R;
import com.lorvanix.gleesdk.AccountInfo;
import com.lorvanix.gleesdk.Core;
import com.lorvanix.gleesdk.Ctrl;

import java.util.Timer;
import java.util.TimerTask;

public class GuestLoginDialogController {

    static GuestLoginDialogController instance;

    private ScalableDialog dialog;
    private Context context;

    public GuestLoginDialogController() {
        context = SdkSessionManager.getInstance().getActivity();
        initDialog();
    }

    public static GuestLoginDialogController getInstance() {
        if (instance == null)
            instance = new GuestLoginDialogController();

        return instance;
    }

    public static void releaseInstance() {
        if (instance != null)
            instance = null;
    }

    public void initDialog() {
        dialog = new ScalableDialog(context, R.style.Dialog, R.layout.guest_login, "GuestLogin");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        final FrameLayout layout = (FrameLayout) dialog.findChildView(R.id.Layout);
        // Design size is 450 by 301 dp, scaled down on narrower screens.
        dialog.setScaledSize(layout, 450, 301);

        final int ids[] = {R.id.entry_btn};
        for (int i = 0; i < ids.length; i++) {
            View button = dialog.findChildView(ids[i]);
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        if (id == R.id.entry_btn) {
                            Ctrl.onGuestLoginBtnClick();
                        }
                    }
                });
            }
        }
    }

    /**
     * The 500 ms delay gives the shown dialog time to be drawn before capture. The task runs once
     * and then cancels its timer.
     */
    public void saveScreenshotLater() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Captures the scaled layout root first, then saves.
                FrameLayout dialogView = (FrameLayout) dialog.findChildView(R.id.Layout);
                com.lorvanix.gleesdk.api.ScreenshotSaver.captureView(dialogView);
                com.lorvanix.gleesdk.api.ScreenshotSaver.saveScreenshot();
                timer.cancel(); // 结束 Timer 的线程
            }
        }, 500);
    }

    /**
     * Fields are filled before show, so the dialog appears with the account already in place.
     * Permission is asked after show; a refusal leaves the dialog open and saves nothing.
     */
    public void checkPermissionAndShow() {
        fillLastAccount();

        if (dialog != null) {
            dialog.show();
        }

        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Core.getInstance().checkPermission(permissions, new Core.PermissionListener() {
            @Override
            public void onGranted() {
                Core.getInstance().toast(context.getString(R.string.accountSaveTip));
                saveScreenshotLater();
            }

            @Override
            public void onRefused() {
            }
        });
    }

    /**
     * Without a stored guest account, the fields stay empty and editable. With one, removing the
     * key listeners keeps the text visible but stops typing into either field.
     */
    public void fillLastAccount() {
        AccountInfo lastInfo = AccountInfo.getLastAccount();
        if (lastInfo != null) {
            EditText accountText = (EditText) dialog.findChildView(R.id.EditAccount);
            accountText.setKeyListener(null);
            accountText.setText(lastInfo.account);
            EditText passwordText = (EditText) dialog.findChildView(R.id.EditPassward);
            passwordText.setKeyListener(null);
            passwordText.setText(lastInfo.passward);
        }
    }
}
