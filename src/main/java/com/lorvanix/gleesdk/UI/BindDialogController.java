/*
 * Shows a dialog offering Facebook or Google binding, built once per singleton instance. Each
 * button forwards to the matching Ctrl login handler. Unlike the other login dialogs, it does not
 * turn off back or outside-touch cancelling. releaseWithDismiss closes the dialog and drops the
 * instance, while releaseInstance only drops the reference.
 */
package com.lorvanix.gleesdk.UI;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.dravitia.core.R;
import com.lorvanix.gleesdk.Ctrl;

public class BindDialogController {

    static BindDialogController instance;

    private ScalableDialog dialog;
    private Context context;

    public BindDialogController() {
        context = SdkSessionManager.getInstance().getActivity();
        initDialog();
    }

    public static BindDialogController getInstance() {
        if (instance == null)
            instance = new BindDialogController();

        return instance;
    }

    /**
     * Closes the dialog and clears the singleton, so a later getInstance starts fresh.
     */
    public static void releaseWithDismiss() {
        if (instance != null) {
            instance.dismissDialog();
            instance = null;
        }
    }

    public static void releaseInstance() {
        if (instance != null)
            instance = null;
    }

    public void initDialog() {
        dialog = new ScalableDialog(context, R.style.Dialog, R.layout.bind_dialog, "BindDialog");
        final FrameLayout layout = (FrameLayout) dialog.findChildView(R.id.Layout);
        // Design size is 480 by 200 dp, scaled down on narrower screens.
        dialog.setScaledSize(layout, 480, 200);

        final int ids[] = {R.id.Bind_fb_bt, R.id.Bind_gp_bt};
        for (int i = 0; i < ids.length; i++) {
            View button = dialog.findChildView(ids[i]);
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        if (id == R.id.Bind_fb_bt) {
                            Ctrl.onFacebookLoginBtnClick();
                        } else if (id == R.id.Bind_gp_bt) {
                            Ctrl.onGoogleLoginBtnClick();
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

    /**
     * Clearing instance makes the next getInstance build a new dialog.
     */
    public void dismissDialog() {
        dialog.dismiss();
        instance = null;
    }
}
