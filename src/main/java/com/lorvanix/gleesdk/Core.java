/*
 * Singleton entry point an app calls for login, payment, sharing, permissions and analytics. init
 * must run first with an Activity as context, because most methods read preferences through that
 * context or cast it to Activity. Guest, credential and Facebook/Google logins (the last reported
 * by GleeCore) reach handleLogin, either directly or through this instance's onSuccess.
 * handleLogin stores the user, notifies the LoginListener and Ctrl, logs analytics and resubmits a
 * leftover payment. pay saves each completed purchase in the "OrderKey" preferences before sending
 * it to ServerApi and deletes it once the server confirms; localPayVerify retries what is left,
 * and the bindLogin flag turns social logins into account binding.
 */
package com.lorvanix.gleesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.appsflyer.AppsFlyerLib;
import com.facebook.share.model.ShareContent;
import com.dravitia.core.GleeCore;
import com.dravitia.core.LoginCallback;
import com.dravitia.core.PayCallback;
import com.dravitia.core.R;
import com.dravitia.core.ResultCallback;
import com.dravitia.core.ShareCallback;
import com.lorvanix.gleesdk.UI.GleeSDKActivity;
import com.lorvanix.gleesdk.UI.SdkSessionManager;
import com.lorvanix.gleesdk.api.ApiHeaders;
import com.lorvanix.gleesdk.api.ServerApi;
import com.lorvanix.gleesdk.net.Config;
import com.lorvanix.gleesdk.net.ResponseCallback;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Implements LoginCallback so GleeCore reports social login outcomes here, and ResponseCallback so
 * ServerApi login and bind requests that pass this instance are answered in onSuccess and onFail.
 */
public class Core implements LoginCallback, ResponseCallback {
    public enum DevelopModel {
        Debug,
        Release
    }
    public static final DevelopModel DEVELOP_MODE = DevelopModel.Release;
    private static Core instance;
    public interface PermissionListener{
        void onGranted();
        void onRefused();
    }
    public enum LoginType {
        Facebook,
        Google,
        Guest
    }
    public interface LoginListener {

        void onLogin(UserInfo userinfo);
    }
    /**
     * Key passed to Tapjoy.connect in init.
     */
    private final String appKey = "YOUR_TAPJOY_SDK_KEY";
    /**
     * When true, a social login result and the server's reply bind the social account to the last
     * stored user instead of signing in; login and guestLogin reset it to false.
     */
    private boolean bindLogin = false;
    private Config config;
    private Context context;
    private LoginListener mLoginListener;
    private UserInfo mUserInfo;
    private RoleInfo mRoleInfo;
    /**
     * Counts localPayVerify submissions of the current pending order. It is reset to 0 only when a
     * resubmission succeeds, and submissions stop once it reaches 4.
     */
    private int mTick = 0;
    /**
     * Request code for the startup permission request made in onResume, matched in
     * onRequestPermissionsResult.
     */
    public static final int CODE_FOR_MULTIPLE = 888;
    /**
     * Request code for checkPermission, matched in onCheckRequestPermissionsResult; it differs
     * from CODE_FOR_MULTIPLE so each handler ignores the other's results.
     */
    public static final int CODE_FOR_CHECK = 889;
    /**
     * Set in init and told the outcome of the startup permission request.
     */
    private Core.PermissionListener mPermissionListener;
    /**
     * Replaced by each checkPermission call, so only the most recent caller hears the result.
     */
    private Core.PermissionListener mCheckPermissionListener;
    /**
     * Key of the stored order localPayVerify is retrying; empty means none is chosen yet, so the
     * next call loads the newest key through getLastOrder.
     */
    private String mLastOrder = "";
    /**
     * Set after the first onResume so the startup permission request happens once per instance.
     */
    private boolean mRequested = false;

    /**
     * Persists and stores the user before notifying the listener and Ctrl, so getCurUserInfo
     * already returns it when they run; mLoginListener is the one set by login or guestLogin.
     */
    private void handleLogin(UserInfo userinfo) {
        UserInfo.onUserLogin(userinfo);
        mUserInfo = userinfo;
        mLoginListener.onLogin(userinfo);
        Ctrl.onLoginSuccess();
        long current = System.currentTimeMillis();
        // An account created within the last ten seconds counts as a registration
        if(current-ApiHeaders.toTimeMillis(userinfo.createTime)<10 * 1000) {
            logRegister(userinfo.loginType);
        }
        logLogin();
        // Each successful login triggers one resubmission attempt for the newest order that an
        // unconfirmed payment left in storage.
        localPayVerify();
    }

    /**
     * Checks only the permissions registered through init, so the keys of permissionMessages
     * double as the list of permissions requested at startup.
     */
    private String [] getMissingPermissions(){
        ArrayList<String> permissions = new ArrayList<>();
        for (String key : permissionMessages.keySet()){
            if (ContextCompat.checkSelfPermission(context,key)!= PackageManager.PERMISSION_GRANTED){
                permissions.add(key);
            }
        }
        return permissions.toArray(new String[permissions.size()]);
    }

    /**
     * Same check for a caller-supplied list; an empty input gives an empty array.
     */
    private String [] filterMissingPermissions(String[] permissions){
        ArrayList<String> permissionList = new ArrayList<>();
        for (String item : permissions){
            if (ContextCompat.checkSelfPermission(context,item)!= PackageManager.PERMISSION_GRANTED){
                permissionList.add(item);
            }
        }
        return permissionList.toArray(new String[permissionList.size()]);
    }

    /**
     * Unlike handleLogin, binding replaces the current user but does not notify mLoginListener,
     * log analytics or resubmit orders.
     */
    private void handleBind(UserInfo userinfo) {
        UserInfo.onUserBind(userinfo);
        mUserInfo = userinfo;
        Ctrl.onBindSuccess();
    }

    private boolean isBindLogin() {
        return bindLogin;
    }

    private Core() {
    }

    public static Core getInstance() {
        if (instance == null) {
            instance = new Core();
        }
        return instance;
    }

    public void Share(Bitmap image, ShareCallback callback) {
        GleeCore.getInstance().sharePhoto(image, callback);
    }

    public void Share(Uri video, ShareCallback callback) {
        GleeCore.getInstance().shareVideo(video, callback);
    }

    public void Share(ShareContent content) {
        GleeCore.getInstance().showShareDialog(content);
    }

    public void Share(String uri, ShareCallback callback) {
        GleeCore.getInstance().shareLink(uri, callback);
    }

    /**
     * Makes sure a guest account is stored. With none saved, it asks the server for a random one,
     * saves it and reports success on the UI thread; an existing account reports success at once
     * on the caller's thread.
     */
    public void account(final ResultCallback callback) {
        AccountInfo info = AccountInfo.getLastAccount();
        if(info==null){
            ServerApi.requestRandomUp(new ResponseCallback() {
                @Override
                public void onFail(String logMsg, String msg) {
                    onHttpRequestFail(logMsg, msg);
                    callback.onFail();
                }

                @Override
                public void onSuccess(JSONObject result) {
                    AccountInfo accountInfo = AccountInfo.parse(result);
                    AccountInfo.onAccountInfo(accountInfo);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                }
            });
        }else{
            callback.onSuccess();
        }
    }

    /**
     * Needs a non-null accountInfo with a non-empty account and passward; otherwise it only shows
     * a toast and the callback is not called.
     */
    public void accountLogin(final ResultCallback callback, AccountInfo accountInfo) {
        if(accountInfo!=null&&!accountInfo.account.isEmpty()&&!accountInfo.passward.isEmpty()){
            ServerApi.loginWithCredentials(new ResponseCallback() {
                @Override
                public void onFail(String logMsg, String msg) {
                    Ctrl.onLoginFail();
                    onHttpRequestFail(logMsg, msg);
                    callback.onFail();
                }

                @Override
                public void onSuccess(JSONObject result) {
                    UserInfo userInfo = UserInfo.parse(result);
                    // handleLogin runs before callback.onSuccess, so the user is already stored
                    // when the caller is told.
                    handleLogin(userInfo);
                    callback.onSuccess();
                }
            }, accountInfo.account, accountInfo.passward);
        }else{
            toast(context.getString(R.string.accountError));
        }
    }

    /**
     * Registered listeners get LOGIN from logLogin and REGISTER from logRegister, always with null
     * args.
     */
    public void addEventAttach(EventAttachInterface eai) {
        mEventAttachs.add(eai);
    }

    /**
     * When no SDK activity is active, nothing happens and the listener is never called. Otherwise
     * only the ungranted permissions are requested with CODE_FOR_CHECK, or onGranted fires at once
     * when none are missing.
     */
    public void checkPermission(String[] permissions,Core.PermissionListener listener){
        mCheckPermissionListener = listener;
        GleeSDKActivity activity = SdkSessionManager.getInstance().getActivity();
        if(activity!=null){
            String [] missing = filterMissingPermissions(permissions);
            if (missing.length > 0) {
                ActivityCompat.requestPermissions(activity, missing, CODE_FOR_CHECK);
            } else {
                mCheckPermissionListener.onGranted();
            }
        }
    }

    /**
     * Sets mRoleInfo, whose ServerId both pay overloads read, so a successful call here must come
     * before pay. It also needs mUserInfo from an earlier login.
     */
    public void enterGameServer(String serverCode) {
        ServerApi.roleLogin(mUserInfo,serverCode, new ResponseCallback() {
            @Override
            public void onFail(String logMsg, String msg) {
                onHttpRequestFail(logMsg, msg);
            }

            @Override
            public void onSuccess(JSONObject result) {
                log("enterGameServer success,serverCode:" + serverCode);
                mRoleInfo = RoleInfo.parse(result);
            }
        });
    }

    public AccountInfo getAccountInfo() {
        return AccountInfo.getLastAccount();
    }

    public Config getConfig() {
        return config;
    }

    public Context getContext() {
        return context;
    }

    public UserInfo getCurUserInfo(){
        return mUserInfo;
    }

    /**
     * Returns the last entry of the "&"-joined key list that putOrder keeps, which is the most
     * recently added order. For example, "100&200&" splits to ["100","200"] and gives "200",
     * because split drops trailing empty strings.
     */
    public String getLastOrder() {
        SharedPreferences timePrefs = getSharedPreferencesByKey("OrderKey");
        String orderStr = timePrefs.getString("OrderTime", "");
        if (!orderStr.isEmpty()) {
            String ids[] = orderStr.split("&");
            if (ids.length > 0) {
                return ids[ids.length - 1];
            }
        }
        return "";
    }

    public String getResource(int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * Every preference store this class opens is private to the app; it needs context from init.
     */
    public SharedPreferences getSharedPreferencesByKey(String key) {
        return context.getSharedPreferences(key, Context.MODE_PRIVATE);
    }

    /**
     * Answers login and bind requests made with this instance as the callback; the bindLogin value
     * set before the request decides which handler receives the parsed user.
     */
    @Override
    public void onSuccess(JSONObject result) {
        UserInfo userinfo = UserInfo.parse(result);
        if (isBindLogin()) {
            handleBind(userinfo);
        } else {
            handleLogin(userinfo);
        }
    }

    @Override
    public void onFail(String logMsg, String msg) {
        Ctrl.onLoginFail();
        onHttpRequestFail(logMsg, msg);
    }

    /**
     * Logs in with the stored guest account, creating one through account() first when none
     * exists. ServerApi.accountLogin answers to this instance, and with bindLogin false its
     * onSuccess goes to handleLogin.
     */
    public void guestLogin(final LoginListener listener) {
        UserInfo.getLastRecord();
        setBindLogin(false);
        mLoginListener = listener;
        AccountInfo accountInfo = AccountInfo.getLastAccount();
        if(accountInfo!=null){
            ServerApi.accountLogin(getInstance());
        }else{
            getInstance().account(new ResultCallback() {
                @Override
                public void onFail() {
                    toast(context.getString(R.string.signin_other_error));
                }

                @Override
                public void onSuccess() {
                    ServerApi.accountLogin(getInstance());
                }
            });
        }
    }

    /**
     * context is cast to Activity here for AppsFlyer and later for toasts, UI-thread work,
     * permission requests and Tapjoy lifecycle calls. The messages map is copied into
     * permissionMessages, adding to earlier entries; a null or empty map leaves nothing to
     * request, so onResume reports granted at once.
     */
    public void init(Context context, Config config, HashMap<String,String> messages, Core.PermissionListener listener) {
        this.context = context;
        this.config = config;
        Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
        connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "false");
        Tapjoy.connect(context.getApplicationContext(),appKey, connectFlags, new TJConnectListener() {
            @Override
            public void onConnectFailure() {
                Log.d("Test", "Tapjoy onConnectFailure");
            }

            @Override
            public void onConnectSuccess() {
                Log.d("Test", "Tapjoy onConnectSuccess");
            }
        });
        Tapjoy.setDebugEnabled(false);
        AppsFlyerLib.getInstance().startTracking(((Activity)this.context).getApplication(), this.context.getString(R.string.af_dev_key));
        if(messages!=null&&!messages.isEmpty()) {
            for(Map.Entry<String,String> entry : messages.entrySet()){
                permissionMessages.put(entry.getKey(), entry.getValue());
            }
        }
        mPermissionListener = listener;
        // Registers this instance as GleeCore's LoginCallback, so social login results arrive in
        // onLoginSuccess, onLoginFail and onLoginCancel.
        GleeCore.getInstance().init(context, this);
    }

    // Re-submits the newest locally stored order, retrying at most 4 times
    public void localPayVerify() {
        if(mLastOrder.isEmpty()){
            mLastOrder = getLastOrder();
        }
        // A failure calls localPayVerify again from onFail, so with the server unreachable the
        // order is sent four times (mTick 1 to 4). After that, later calls in the same run send
        // nothing and the order stays stored. A success deletes the order and clears mLastOrder
        // and mTick, so the next call picks up the new newest key.
        if (!mLastOrder.isEmpty() && mTick < 4) {
            mTick++;
            Log.d("Test_localPayVerify", mLastOrder);
            Log.d("Test_localPayVerify", "mTick:" + mTick);
            SharedPreferences orderPrefs = getSharedPreferencesByKey("OrderKey");
            String orderDesc = orderPrefs.getString(mLastOrder,"");
            // If no entry is stored under the key, nothing is sent, yet the attempt has already
            // counted toward mTick.
            if(!orderDesc.isEmpty()){
                JSONObject orderJson = JSON.parseObject(orderDesc);
                // pay stores ServerId as a number; fastjson's getString returns its text, which
                // Integer.parseInt turns back into an int.
                ServerApi.submitPayment(orderJson.getString("sessionId"), orderJson.getString("userId"), orderJson.getString("data"),Integer.parseInt(orderJson.getString("ServerId")), orderJson.getString("args"), new ResponseCallback() {
                    @Override
                    public void onFail(String logMsg, String msg) {
                        onHttpRequestFail(logMsg, msg);
                        localPayVerify();
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        log("onPayVerifySuccess:"+result.toJSONString());
                        // Runs before mLastOrder is cleared because it needs the key to delete the
                        // entry and its place in the list.
                        removeOrder(mLastOrder);
                        mLastOrder = "";
                        mTick = 0;
                    }
                });
            }
        }
    }

    public void log(String msg) {
        Log.println(Log.DEBUG, "GleeSDK", msg);
    }

    /**
     * level is an android.util.Log priority such as Log.WARN.
     */
    public void log(String msg, int level) {
        Log.println(level, "GleeSDK", msg);
    }

    /**
     * Sends one event to both GleeCore and AppsFlyer. Each parameter pair goes into a Bundle and
     * into a map so both receive all of them; null or empty params send only the event name.
     */
    public void logCustomEvent(String eventName, HashMap<String, String> params) {
        if(params!=null&&!params.isEmpty()) {
            Bundle bundle = new Bundle();
            Map<String,Object> eventValue = new HashMap<>();
            for(Map.Entry<String,String> entry : params.entrySet()){
                bundle.putString(entry.getKey(), entry.getValue());
                eventValue.put(entry.getKey(), entry.getValue());
            }
            GleeCore.getInstance().logEvent(eventName, bundle);
            AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), eventName, eventValue);
        }else{
            GleeCore.getInstance().logEvent(eventName);
            AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), eventName, null);
        }
    }

    /**
     * Takes two names because the GleeCore and AppsFlyer event names differ for the same action.
     */
    public void logEvent(String event, String afEvent) {
        GleeCore.getInstance().logEvent(event);
        AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), afEvent, null);
    }

    public void logLogin() {
        GleeCore.getInstance().logEvent("fb_mobile_login");
        AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), "af_login", null);
        for (EventAttachInterface eai : mEventAttachs){
            eai.onEvent(InnerEvent.LOGIN,null);
        }
    }

    /**
     * AppsFlyer gets revenue and price separately along with currencyAbr. The GleeCore event is
     * valued at dollar_price with currency set to "USD", and productName goes only to GleeCore as
     * the content type.
     */
    public void logPurchased(String whichproduct_id, double revenue, double dollar_price, int quantity, String currencyAbr, String productName) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_revenue", revenue);
        eventValue.put("af_price", dollar_price);
        eventValue.put("af_quantity", quantity);
        eventValue.put("af_content_id", whichproduct_id);
        eventValue.put("af_currency", currencyAbr);
        AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), "af_purchase", eventValue);
        Log.d("AppsFlyerLib:", eventValue.toString());
        Bundle paramaters = new Bundle();
        paramaters.putString("fb_content_id", whichproduct_id);
        paramaters.putInt("fb_num_items", quantity);
        paramaters.putString("fb_currency", "USD");
        paramaters.putString("fb_content_type", productName);
        GleeCore.getInstance().logEvent("fb_mobile_purchase", dollar_price, paramaters);
        Log.d("fbLoggerEvent:", paramaters.toString());
    }

    public void logRegister(LoginType type) {
        Map<String,Object> eventValue = new HashMap<>();
        eventValue.put("af_registration_method",type.name());
        AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), "af_complete_registration", eventValue);
        Bundle bundle = new Bundle();
        bundle.putString("fb_registration_method",type.name());
        GleeCore.getInstance().logEvent("fb_mobile_complete_registration",bundle);
        for (EventAttachInterface eai : mEventAttachs){
            eai.onEvent(InnerEvent.REGISTER,null);
        }
    }

    /**
     * Unlike logPurchased, both services receive currencyAbr and no revenue is sent.
     */
    public void logRequestPay(String whichproduct_id, double dollar_price, int quantity, String currencyAbr) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_price", dollar_price);
        eventValue.put("af_content_id", whichproduct_id);
        eventValue.put("af_quantity", quantity);
        eventValue.put("af_currency", currencyAbr);
        AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), "af_initiated_checkout", eventValue);
        Bundle paramaters_request_pay = new Bundle();
        paramaters_request_pay.putString("fb_content_id", whichproduct_id);
        paramaters_request_pay.putInt("fb_num_items", quantity);
        paramaters_request_pay.putString("fb_currency", currencyAbr);
        GleeCore.getInstance().logEvent("fb_mobile_initiated_checkout", dollar_price, paramaters_request_pay);
    }

    /**
     * Opens GleeSDKActivity with ActivityType "Login" and the auto-login flag. If an SDK session
     * is already active, startActivity launches nothing, but the listener and bindLogin are still
     * updated.
     */
    public void login(boolean autologin, LoginListener listener) {
        setBindLogin(false);
        mLoginListener = listener;
        Bundle bundle = new Bundle();
        bundle.putString("ActivityType","Login");
        bundle.putBoolean("AutoLoginEnable",autologin);
        startActivity(bundle);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GleeCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The host activity forwards results here; other request codes are ignored, and a single
     * refused permission is enough to report onRefused.
     */
    public void onCheckRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if (requestCode == CODE_FOR_CHECK) {
            ArrayList<String> refused = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    refused.add(permissions[i]);
                }
            }
            if (!refused.isEmpty()) {
                mCheckPermissionListener.onRefused();
            }else{
                mCheckPermissionListener.onGranted();
            }
        }
    }

    public void onDestroy() {
        GleeCore.getInstance().onDestroy();
    }

    /**
     * logMsg is always logged, while msg is shown as a toast only when it is non-empty.
     */
    public void onHttpRequestFail(String logMsg, String msg) {
        log(logMsg);
        if (!(msg == null || msg.isEmpty())) {
            toast(msg);
        }
    }

    @Override
    public void onLoginCancel(GleeCore.LoginType loginType) {
        log("login cancel of" + loginType);
        Ctrl.onLoginFail();
    }

    @Override
    public void onLoginFail(GleeCore.LoginType loginType, String errorMsg) {
        log("Login fail of" + loginType.name() + ",errMsg:" + errorMsg);
        toast(errorMsg);
        Ctrl.onLoginFail();
    }

    /**
     * In bind mode, the last stored user record supplies the sessionId and userId for the bind
     * request, and without one only a toast is shown. In both modes only Facebook and GoogleV2
     * send a request, and every other login type is ignored.
     */
    @Override
    public void onLoginSuccess(GleeCore.LoginType loginType, String id, String token) {
        log("onLoginSuccess" + loginType.name() + ":id:" + id);
        if (isBindLogin()) {
            UserInfo lastInfo = UserInfo.getLastRecord();
            if (lastInfo != null) {
                switch (loginType) {
                    case Facebook:
                        ServerApi.bindFacebookAccount(id, token, lastInfo.sessionId, lastInfo.userId, this);
                        break;
                    case GoogleV2:
                        ServerApi.bindGoogleAccount(id, token, lastInfo.sessionId, lastInfo.userId, this);
                        break;
                    default:
                        break;
                }
            } else {
                toast(context.getString(R.string.bing_fail));
            }
        } else {
            switch (loginType) {
                case Facebook:
                    ServerApi.facebookLogin(id, token, this);
                    break;
                case GoogleV2:
                    ServerApi.googleLogin(id, token, this);
                    break;
                default:
                    break;
            }
        }
    }

    public void onPause() {
        GleeCore.getInstance().onPause();
    }

    /**
     * A refusal shows one dialog that joins the registered messages of the refused permissions. OK
     * requests only those again with the same code, so this handler can repeat until all are
     * granted; Cancel reports onRefused.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if (requestCode == CODE_FOR_MULTIPLE) {
            ArrayList<String> refused = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    refused.add(permissions[i]);
                }
            }
            if (!refused.isEmpty()) {
                StringBuilder message = new StringBuilder();
                for (String perm:refused){
                    message.append(permissionMessages.get(perm));
                }
                new AlertDialog.Builder(context)
                        .setMessage(message.toString())
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions((Activity) context, refused.toArray(new String[refused.size()]), CODE_FOR_MULTIPLE);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mPermissionListener.onRefused();
                            }
                        })
                        .create()
                        .show();
            }else{
                mPermissionListener.onGranted();
            }
        }
    }

    /**
     * mRequested is set whether or not a request was needed, so later resumes never request again,
     * while GleeCore.onResume runs on every resume.
     */
    public void onResume() {
        if(!mRequested) {
            String[] missing = getMissingPermissions();
            if (missing.length > 0) {
                ActivityCompat.requestPermissions((Activity) context, missing, CODE_FOR_MULTIPLE);
            } else {
                mPermissionListener.onGranted();
            }
            mRequested = true;
        }
        GleeCore.getInstance().onResume();
    }

    /**
     * The host activity forwards its lifecycle here so Tapjoy and GleeCore follow it; context must
     * be that Activity.
     */
    public void onStart() {
        Tapjoy.onActivityStart((Activity)context);
        GleeCore.getInstance().onStart();
    }

    public void onStop() {
        Tapjoy.onActivityStop((Activity)context);
        GleeCore.getInstance().onStop();
    }

    /**
     * Once GleeCore reports a completed purchase, the order (session, user, purchase result,
     * ServerId, param) is stored before it is submitted, so a failed submit leaves it for
     * localPayVerify. payCallback fires only after the server confirms, and the stored copy is
     * removed at that point. Needs mUserInfo from a login and mRoleInfo from enterGameServer.
     */
    public void pay(int chargeType, String param, final PayCallback payCallback) {
        GleeCore.getInstance().startPayment(chargeType, new PayCallback() {

            @Override
            public void onPaySuccess(final String result) {
                final JSONObject order = new JSONObject();
                order.put("sessionId",mUserInfo.sessionId);
                order.put("userId",mUserInfo.userId);
                order.put("data",result);
                order.put("ServerId",mRoleInfo.ServerId);
                order.put("args",param);
                // The current time in milliseconds, as decimal text, serves as the order's
                // preference key and its entry in the "OrderTime" list.
                String key = ""+System.currentTimeMillis();
                putOrder(order.toString(),key);
                ServerApi.submitPayment(mUserInfo.sessionId, mUserInfo.userId, result, mRoleInfo.ServerId, param, new ResponseCallback() {
                    @Override
                    public void onFail(String logMsg, String msg) {
                        // On failure the order stays stored and payCallback is not called.
                        onHttpRequestFail(logMsg, msg);
                    }

                    @Override
                    public void onSuccess(JSONObject result2) {
                        log("onPayVerifySuccess:"+result2.toJSONString());
                        payCallback.onPaySuccess(result);
                        removeOrder(key);
                    }
                });
            }
        });
    }

    /**
     * Same flow as the chargeType overload, except that the payment starts from a product id.
     */
    public void pay(String productId, String param, final PayCallback payCallback) {
        GleeCore.getInstance().startPayment(productId, new PayCallback() {

            @Override
            public void onPaySuccess(final String result) {
                final JSONObject order = new JSONObject();
                order.put("sessionId",mUserInfo.sessionId);
                order.put("userId",mUserInfo.userId);
                order.put("data",result);
                order.put("ServerId",mRoleInfo.ServerId);
                order.put("args",param);
                String key = ""+System.currentTimeMillis();
                putOrder(order.toString(),key);
                ServerApi.submitPayment(mUserInfo.sessionId, mUserInfo.userId, result, mRoleInfo.ServerId, param, new ResponseCallback() {
                    @Override
                    public void onFail(String logMsg, String msg) {
                        onHttpRequestFail(logMsg, msg);
                    }

                    @Override
                    public void onSuccess(JSONObject result2) {
                        log("onPayVerifySuccess:"+result2.toJSONString());
                        payCallback.onPaySuccess(result);
                        removeOrder(key);
                    }
                });
            }
        });
    }

    // Stores the order under its key and appends the key to the "&"-separated list in "OrderTime"
    public void putOrder(String orderStr, String key){
        SharedPreferences orderPrefs = getSharedPreferencesByKey("OrderKey");
        String timeStr = orderPrefs.getString("OrderTime","");
        String newStr;
        if(timeStr.isEmpty()){
            newStr = key;
        }else{
            newStr = timeStr+"&"+key;
        }
        Log.d("Test_putOrder",newStr);
        // Both values go in one commit so the list and the order entry are written together.
        // Reusing a key appends it to the list again and overwrites the stored order.
        orderPrefs.edit().putString("OrderTime",newStr).putString(key,orderStr).commit();
    }

    /**
     * Deletes the entry in one commit and then rebuilds the list without any copy of key,
     * following each kept entry with "&". For example, "100&200" without "100" becomes "200&",
     * which getLastOrder still reads as "200"; removing the only key leaves an empty string.
     */
    public void removeOrder(String key){
        SharedPreferences orderPrefs = getSharedPreferencesByKey("OrderKey");
        orderPrefs.edit().remove(key).commit();
        String timeStr = orderPrefs.getString("OrderTime","");
        StringBuilder builder = new StringBuilder();
        if(!timeStr.isEmpty()){
            String[] vals = timeStr.split("&");
            for(String val : vals){
                if(!val.equals(key)){
                    builder.append(val).append("&");
                }
            }
        }
        Log.d("Test_removeOrder",builder.toString());
        orderPrefs.edit().putString("OrderTime",builder.toString()).commit();
    }

    /**
     * Needs context to be an Activity, as set by init.
     */
    public void runOnUiThread(Runnable runnable){
        ((Activity)context).runOnUiThread(runnable);
    }

    public void setBindLogin(boolean bind) {
        bindLogin = bind;
    }

    /**
     * Shows the logging-in view for the last stored user only when autologin is true and a record
     * exists; otherwise it shows the login view.
     */
    public void showLoginDialog(boolean autologin) {
        final UserInfo rec = UserInfo.getLastRecord();
        if (!(rec == null || !autologin)) {
            Ctrl.showLoginingView(rec);
        } else {
            Ctrl.showLoginView();
        }
    }

    public void showUserCenter(){
        Bundle bundle = new Bundle();
        bundle.putString("ActivityType","UserCenter");
        startActivity(bundle);
    }

    /**
     * With no logged-in user, it reports the dialog as closed to SdkSessionManager and asks the
     * user to log in with a toast.
     */
    public void showUserCenterDialog(){
        if(mUserInfo!=null){
            Ctrl.showUserCenter(mUserInfo);
        }else{
            SdkSessionManager.onDialogClosed();
            toast(context.getString(R.string.login_please));
        }
    }

    /**
     * Launches the SDK activity by class name only when SdkSessionManager reports no active
     * session, so a call made during a session is dropped.
     */
    public void startActivity(Bundle bundle) {
        if(!SdkSessionManager.isActive()){
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClassName(context, "com.lorvanix.gleesdk.UI.GleeSDKActivity");
            context.startActivity(intent);
        }
    }

    /**
     * Posts to the UI thread, so network callbacks can call it from any thread.
     */
    public void toast(final String message) {
        Activity activity = (Activity)context;
        activity.runOnUiThread(new Runnable() {
             @Override
             public void run() {
                Toast.makeText(context,message,Toast.LENGTH_LONG).show();
             }
         });
    }

    /**
     * Replaces the content of an app-private file; I/O errors are printed rather than thrown, so
     * the caller gets no sign of failure.
     */
    public void writeToFile(String filename, byte[] data) {
        try (FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
            fos.write(data);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Listeners added through addEventAttach and called in insertion order by logLogin and
     * logRegister.
     */
    private List<EventAttachInterface> mEventAttachs = new ArrayList<>();

    public enum InnerEvent{
        LOGIN,
        REGISTER
    }

    public interface EventAttachInterface{
        void onEvent(Core.InnerEvent event, HashMap<String,String> args);
    }

    /**
     * Keys are Android permission names checked at startup, and values are the text shown when
     * that permission is refused; init fills it.
     */
    private HashMap<String,String> permissionMessages = new HashMap<>();
}
