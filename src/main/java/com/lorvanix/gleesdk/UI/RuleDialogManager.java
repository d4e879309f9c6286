/*
 * Shows a dialog holding a WebView that Ctrl.loadAgreementContent fills with agreement content.
 * The dialog and the WebView settings are built once per instance. show reloads the content each
 * time before displaying it. The back button calls dismiss, which clears the instance, so the next
 * getInstance builds a new dialog and WebView.
 */
package com.lorvanix.gleesdk.UI;

import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dravitia.core.R;
import com.lorvanix.gleesdk.Ctrl;

public class RuleDialogManager {
    private Context context;
    private ScalableDialog dialog;
    private WebView webView;

    static RuleDialogManager instance;

    public static RuleDialogManager getInstance() {
        if (instance == null) {
            instance = new RuleDialogManager();
        }
        return instance;
    }

    public static void clearInstance() {
        if(instance != null) {
            instance = null; // 释放单例
        }
    }

    public RuleDialogManager() {
        context = SdkSessionManager.getInstance().getActivity();
        initDialog();
    }

    public void initDialog(){
        dialog = new ScalableDialog(context, R.style.Dialog, R.layout.rule_dialog ,"RuleDialog");

        FrameLayout dialogLayout = (FrameLayout) dialog.findChildView(R.id.Layout);
        // Width 350 and height 300 are passed to setScaledSize for the root layout.
        dialog.setScaledSize(dialogLayout, 350, 300);

        webView = (WebView) dialog.findChildView(R.id.web_rule);
        if(webView != null){
            // 配置WebView设置
            WebSettings webSettings = webView.getSettings();
            // JavaScript is enabled for the loaded page.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            // A wide viewport together with overview mode zooms the page out so its width fits the
            // view.
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setDisplayZoomControls(false); // 禁用缩放控件
        }
        Button backButton = (Button) dialog.findChildView(R.id.rule_back_bt);
        if(backButton != null){
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    public void show(){
        // Content is loaded before the dialog appears, and this happens on every show.
        loadRuleContent();
        if(dialog != null){
            dialog.show();
        }
    }

    public void dismiss(){
        dialog.dismiss();
        // Clearing the instance here makes the next show build a new dialog and WebView.
        instance = null;
    }

    public void loadRuleContent(){
        Ctrl.loadAgreementContent(webView);
    }
}
