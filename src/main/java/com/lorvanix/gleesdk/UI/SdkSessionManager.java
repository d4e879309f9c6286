/*
 * Holds the single GleeSDKActivity for an SDK session and tears the session down. Dialog
 * controllers read the activity from here. When the activity's dialog count drops below one, or
 * the activity is destroyed, releaseInstance finishes the activity and clears every dialog
 * singleton, so the next session rebuilds them.
 */
package com.lorvanix.gleesdk.UI;

public class SdkSessionManager {
    static SdkSessionManager instance = null;
    private GleeSDKActivity activity;
    private boolean sessionFlag = false;

    public static SdkSessionManager getInstance() {
        if (instance == null)
            instance = new SdkSessionManager();
        return instance;
    }

    /**
     * After releaseAll the manager itself is dropped, so a later getInstance returns a fresh one
     * with no activity.
     */
    public static void releaseInstance() {
        if (instance != null) {
            instance.releaseAll();
        }
        instance = null;
    }

    /**
     * True only while a manager exists and has an attached activity.
     */
    public static boolean isActive() {
        return (instance != null && instance.activity != null);
    }


    // Dialog 的dismiss触发会调用 onDialogClosed
    public static void onDialogClosed() {
        SdkSessionManager.getInstance().finishIfNoDialogs();
    }

    public void attachActivity(GleeSDKActivity activity) {
        this.activity = activity;
    }

    public GleeSDKActivity getActivity() {
        return activity;
    }

    /**
     * A count below one means the last shown dialog was just dismissed, which ends the session.
     */
    public void finishIfNoDialogs() {
        if (activity != null) {
            int count = activity.getDialogCount();
            if (activity != null && count < 1) {
                releaseInstance();
            }
        }
    }

    /**
     * Finishes the activity before clearing the dialog singletons. Most of them are only forgotten
     * here, not dismissed.
     */
    public void releaseAll() {
        if (activity != null) {
            activity.finish();
            activity = null;
        }

        AccountDialogController.releaseInstance();
        FastLoginDialogController.releaseInstance();
        BindDialogController.releaseInstance();
        LoginDialogManager.clearInstance();
        LoadingDialogManager.clearInstance();
        RuleDialogManager.clearInstance();
        TipsDialogManager.clearInstance();
        UserCenterDialogManager.clearInstance();
        UserInfoDialogManager.clearInstance();
        AccountLoginDialogController.releaseInstance();
        GuestLoginDialogController.releaseInstance();
    }
}
