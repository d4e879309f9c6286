/*
 * A static facade for the game: every method forwards its arguments unchanged to the matching
 * method on Core.getInstance() and adds no logic of its own. The methods are grouped as lifecycle
 * hooks, login, in-app purchase, sharing, event logging and purchase reporting. Each lifecycle
 * hook is meant to be called from the Activity callback of the same name.
 */
package com.lorvanix.gleesdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dravitia.core.PayCallback;
import com.dravitia.core.ShareCallback;
import com.lorvanix.gleesdk.net.Config;

import java.util.HashMap;

/**
 * 外部接口实现类,所有接口均可在本类中快速查看
 */
public class Interface
{
    /*******************************生命周期********************************/
    /**
     * 初始化SDK
     */
    public static void init(Context context, Config config, HashMap<String, String> customDatas, Core.PermissionListener permissionListener)
    {
        // The config, the custom data map and the permission listener are handed to Core.init
        // exactly as given.
        Core.getInstance().init(context, config, customDatas, permissionListener);
    }

    /**
     * 需在Activity.onStart中调用
     */
    public static void onStart()
    {
        Core.getInstance().onStart();
    }

    /**
     * 需在Activity.onResume中调用
     */
    public static void onResume()
    {
        Core.getInstance().onResume();
    }

    /**
     * 需在Activity.onRequestPermissionsResult中调用
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        Core.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 需在Activity.onActivityResult中调用
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Core.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 需在Activity.onPause中调用
     */
    public static void onPause()
    {
        Core.getInstance().onPause();
    }

    /**
     * 需在Activity.onStop中调用
     */
    public static void onStop()
    {
        Core.getInstance().onStop();
    }

    /**
     * 需在Activity.onDestroy中调用
     */
    public static void onDestroy()
    {
        Core.getInstance().onDestroy();
    }

    /*******************************登录********************************/
    /**
     * 游客登录
     *
     * @param callback
     */
    public static void loginGuest(Core.LoginListener callback)
    {
        // Guest login goes through Core.guestLogin, not through Core.login.
        Core.getInstance().guestLogin(callback);
    }

    /**
     * 显示登录窗口并登录
     *
     * @param callback
     */
    public static void login(Core.LoginListener callback)
    {
        // Same as login(true, callback): the login window is shown.
        Core.getInstance().login(true, callback);
    }

    /**
     * 显示/隐藏登录窗口并登录
     *
     * @param callback
     */
    public static void login(boolean showLogin, Core.LoginListener callback)
    {
        // The showLogin flag goes straight to Core.login, which decides whether a window appears.
        Core.getInstance().login(showLogin, callback);
    }

    /**
     * 进入游戏服务器
     *
     * @param serverId
     */
    public static void enterGameServer(String serverId)
    {
        // The server id is a String here, but logRequestPay and logPurchased take it as an int.
        Core.getInstance().enterGameServer(serverId);
    }

    /**
     * 显示用户中心
     **/
    public static void showUserCenter()
    {
        Core.getInstance().showUserCenter();
    }

    /*******************************内购********************************/
    /**
     * 购买
     * @param productId
     * @param extra
     * @param receiver
     */
    public static void pay(String productId, String extra, PayCallback receiver)
    {
        // productId and extra go to Core.pay unchanged, and the result is delivered to receiver.
        Core.getInstance().pay(productId, extra, receiver);
    }

    /*******************************分享********************************/
    public static void Share(String shareLink, ShareCallback callback)
    {
        // The three Share overloads differ only in the content type: String, Uri or Bitmap. Java
        // picks the matching Core.Share overload at compile time from the argument's declared
        // type.
        Core.getInstance().Share(shareLink, callback);
    }

    public static void Share(Uri shareLink, ShareCallback callback)
    {
        Core.getInstance().Share(shareLink, callback);
    }

    public static void Share(Bitmap shareLink, ShareCallback callback)
    {
        Core.getInstance().Share(shareLink, callback);
    }

    public static void logEvent(String key, HashMap<String, String> params)
    {
        // logEvent maps to Core.logCustomEvent with a parameter map, while logEventCustom maps to
        // Core.logEvent with a single string, so the names are crossed between the two layers.
        Core.getInstance().logCustomEvent(key,params);
    }

    public static void logEventCustom(String key, String data)
    {
        Core.getInstance().logEvent(key,data);
    }

    public static void addInnerEventAttach(Core.EventAttachInterface eventAttachInterface)
    {
        // The attach object is handed to Core.addEventAttach.
        Core.getInstance().addEventAttach(eventAttachInterface);
    }

    /*******************************数据上报********************************/

    /**
     * 内购请求上报
     */
    public static void logRequestPay(String productSku, double realCost, int serverId, String roleId)
    {
        // The request report takes the real-money cost only. logPurchased also reports a coin
        // amount and an order id.
        Core.getInstance().logRequestPay(productSku, realCost, serverId, roleId);
    }

    /**
     * 内购成功上报
     */
    public static void logPurchased(String productSku, double purchasedByRealCost, double purchasedByCoins, int serverId, String roleId, String orderId)
    {
        Core.getInstance().logPurchased(productSku, purchasedByRealCost, purchasedByCoins, serverId, roleId, orderId);
    }
}
