/*
 * Hosts the SDK's dialogs in a dedicated activity. onCreate registers the activity with GleeCore
 * and SdkSessionManager, then opens the login or user-center dialog according to the ActivityType
 * extra. ScalableDialog instances register configuration listeners here by tag and raise or lower
 * dialogCount on show and dismiss. Each decrement lets SdkSessionManager end the session once no
 * dialog remains. Activity results and permission results are forwarded to Core.
 */
package com.lorvanix.gleesdk.UI;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.dravitia.core.GleeCore;
import com.dravitia.core.R;
import com.lorvanix.gleesdk.Core;

import java.util.HashMap;
import java.util.Map;

public class GleeSDKActivity extends Activity {

    /**
     * Called with the new configuration so a dialog can recompute its size.
     */
    public interface ConfigurationChangeListener {
        void onConfigurationChanged(Configuration changedConfig);
    }

    Handler handler;
    /**
     * Keyed by dialog tag, so registering the same tag again replaces the old listener instead of
     * adding a second one.
     */
    Map<String, ConfigurationChangeListener> configListeners;
    /**
     * Number of ScalableDialogs currently shown on this activity, kept by their show and dismiss.
     */
    int dialogCount;

    public Handler getHandler(){
        return handler;
    }

    public void registerConfigListener(String dialogTag, ConfigurationChangeListener listener) {
        configListeners.put(dialogTag, listener);
    }

    public void incrementDialogCount() {
        dialogCount += 1;
    }

    /**
     * After each decrement, SdkSessionManager checks the count and tears down the session when it
     * is below one.
     */
    public void decrementDialogCount() {
        dialogCount -= 1;
        // 主动关闭activity
        SdkSessionManager.onDialogClosed();
    }

    public int getDialogCount() {
        return dialogCount;
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        finish();
        SdkSessionManager.releaseInstance();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Core.getInstance().onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Passes rotation and other configuration changes to each registered dialog so it can
        // rescale to the new screen width.
        if (!configListeners.isEmpty()) {
            for (ConfigurationChangeListener l : configListeners.values()) {
                if (l != null) {
                    l.onConfigurationChanged(newConfig);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_glee_sdk);
        handler = new Handler();
        configListeners = new HashMap<String, ConfigurationChangeListener>();
        dialogCount = 0;

        // Registers before any dialog is created, because dialog controllers take their context
        // from SdkSessionManager.getActivity.
        GleeCore.getInstance().setActivity(this);
        SdkSessionManager.getInstance().attachActivity(this);

        // The launching intent must carry extras with ActivityType set. "Login" opens the login
        // dialog with the AutoLoginEnable flag; any other value opens the user center.
        if (getIntent().getExtras().getString("ActivityType").compareTo("Login") == 0) {
            Core.getInstance().showLoginDialog(getIntent().getExtras().getBoolean("AutoLoginEnable"));
        } else {
            Core.getInstance().showUserCenterDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down the session and every dialog singleton when the activity goes away.
        SdkSessionManager.releaseInstance();  // 确保释放资源
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Core.getInstance().onCheckRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
