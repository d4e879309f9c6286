/*
 * Static handlers that the SDK's login, bind and user-center dialogs call. Each one forwards to a
 * dialog controller singleton, to Core or GleeCore, or to ServerApi. showLoginView picks the first
 * screen from whether a saved UserInfo record exists. showLoginingView runs the logging-in dialog
 * and dispatches on the chosen user's login type. Failure and success then either return to the
 * login screen or release the session manager. loadAgreementContent fetches the protocol text,
 * base64-decodes it and loads it into a WebView on the main thread.
 */
package com.lorvanix.gleesdk;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.dravitia.core.GleeCore;
import com.dravitia.core.util.Base64DecoderException;
import com.dravitia.core.util.Base64Util;
import com.lorvanix.gleesdk.UI.AccountDialogController;
import com.lorvanix.gleesdk.UI.AccountLoginDialogController;
import com.lorvanix.gleesdk.UI.BindDialogController;
import com.lorvanix.gleesdk.UI.FastLoginDialogController;
import com.lorvanix.gleesdk.UI.GuestLoginDialogController;
import com.lorvanix.gleesdk.UI.LoginDialogManager;
import com.lorvanix.gleesdk.UI.RuleDialogManager;
import com.lorvanix.gleesdk.UI.SdkSessionManager;
import com.lorvanix.gleesdk.UI.UserCenterDialogManager;
import com.lorvanix.gleesdk.UI.UserInfoDialogManager;
import com.lorvanix.gleesdk.api.ServerApi;

public class Ctrl
{
    public interface CallBackListener
    {
        public void onAgreement(String content);
    }

    //登录界面按钮点击响应接口
    public static void onFacebookLoginBtnClick()
    {
        // Facebook is logged out before logging in, so the button always starts from a signed-out
        // state. The false flag differs from the true passed in showLoginingView's Facebook
        // branch, which skips the logout.
        GleeCore.getInstance().logOutFacebook();
        GleeCore.getInstance().loginFacebook(false);
    }

    //登录界面按钮点击响应接口
    public static void onGoogleLoginBtnClick()
    {
        // The Google button does not call a login method directly; it goes through
        // GleeCore.switchAccount.
        GleeCore.getInstance().switchAccount();
    }

    //登录界面按钮点击响应接口
    public static void onGuestAccountBtn()
    {
        // The guest dialog is shown only when Core.account reports success. On failure nothing
        // happens and the current dialog stays open.
        Core.getInstance().account(new com.dravitia.core.ResultCallback()
        {
            @Override
            public void onSuccess()
            {
                GuestLoginDialogController.getInstance().checkPermissionAndShow();
                // The fast-login dialog instance is released only after the guest dialog has been
                // asked to show.
                FastLoginDialogController.releaseInstance();
            }

            @Override
            public void onFail()
            {
            }
        });
    }

    //登录界面按钮点击响应接口
    public static void onGuestBindBtnClick()
    {
        BindDialogController.getInstance().showDialog();
    }

    //登录界面按钮点击响应接口
    public static void onGuestLoginBtnClick()
    {
        // With a saved AccountInfo, login goes straight to ServerApi. Otherwise Core.account runs
        // first and the login follows only on its success; a failure is silent.
        if (AccountInfo.getLastAccount() != null)
        {
            ServerApi.accountLogin(Core.getInstance());
        }
        else
        {
            Core.getInstance().account(new com.dravitia.core.ResultCallback()
            {
                @Override
                public void onSuccess()
                {
                    ServerApi.accountLogin(Core.getInstance());
                }

                @Override
                public void onFail()
                {
                }
            });
        }
    }

    //登录界面按钮点击响应接口
    public static void onAccountLogin(boolean isRegister)
    {
        AccountLoginDialogController.getInstance().showDialog(isRegister);
    }

    //登录界面按钮点击响应接口
    public static void onAccountSwitchBtnClick()
    {
        Ctrl.showLoginView();
    }


    public static void onBindSuccess()
    {
        // The bind dialog is dismissed before the user center is refreshed from the current user,
        // so the panel shows the new binding.
        BindDialogController.releaseWithDismiss();

        //刷新用户中心面板
        UserCenterDialogManager.getInstance().refreshFromCurrentUser();
    }

    //用户中心面板按钮点击响应接口
    public static void onUserInfoBtnClick(UserInfo user)
    {
        UserInfoDialogManager.getInstance().showUserInfo(user);
    }


    public static void showAgreementView()
    {
        RuleDialogManager.getInstance().show();
    }


    public static void showLoginView()
    {
        // getLastRecord returns null when no login types are stored or the newest type has no
        // record. Either case shows the fast-login dialog instead of the account dialog.
        if (UserInfo.getLastRecord() != null)
        {
            AccountDialogController.getInstance().showDialog();
        }
        else
        {
            FastLoginDialogController.getInstance().showDialog();
        }
    }

    //登录界面按钮点击响应接口
    public static void onLoginBtnClick(final AccountInfo info)
    {
        // The account info is stored through AccountInfo.onAccountInfo only after Core reports a
        // successful login. A failure stores nothing.
        Core.getInstance().accountLogin(new com.dravitia.core.ResultCallback()
        {
            @Override
            public void onSuccess()
            {
                AccountInfo.onAccountInfo(info);
            }

            @Override
            public void onFail()
            {
            }
        }, info);
    }

    public static void showUserCenter(UserInfo user)
    {
        UserCenterDialogManager.getInstance().showWithUser(user);
    }

    //登录界面按钮点击响应接口
    public static void onLoginEnterBtnClick(UserInfo user)
    {
        showLoginingView(user);
    }


    public static void showLoginingView(UserInfo user)
    {
        // LoginDialogManager calls onLogin with the user once its logging-in dialog is done, and
        // the switch routes by that user's loginType.
        LoginDialogManager.getInstance().startLogin(user, new LoginDialogManager.LoginListener()
        {
            @Override
            public void onLogin(UserInfo user)
            {
                // Guest reuses the guest login path, which uses a saved account or first creates
                // one. Facebook logs in with true and no prior logout. Google goes through
                // switchAccount like its button.
                switch (user.loginType)
                {
                    case Guest:
                        Ctrl.onGuestLoginBtnClick();
                        break;
                    case Facebook:
                        GleeCore.getInstance().loginFacebook(true);
                        break;
                    case Google:
                        Ctrl.onGoogleLoginBtnClick();
                        break;
                }
            }
        });
    }

    public static void onLoginFail()
    {
        // The check runs on the UI thread because it reads and replaces dialogs. It acts only when
        // an activity is present and the logging-in dialog is still showing.
        Core.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if ((SdkSessionManager.getInstance().getActivity() != null) && LoginDialogManager.getInstance().getDialog().isShowing())
                {
                    showLoginView();

                    // The login view is shown before the logging-in manager is destroyed, so a
                    // dialog is on screen during the swap.
                    LoginDialogManager.destroy();
                }
            }
        });
    }

    public static void onLoginSuccess()
    {
        // A successful login only releases the session manager; the dialogs are not touched here.
        SdkSessionManager.releaseInstance();
    }

    public static void loadAgreementContent(final WebView webView)
    {
        ServerApi.fetchProtocol(new com.lorvanix.gleesdk.net.ResponseCallback()
        {
            @Override
            public void onFail(String errorCode, String errorMsg)
            {
                // HTTP failures are passed to Core.onHttpRequestFail with their code and message,
                // and the WebView is left as it was.
                Core.getInstance().onHttpRequestFail(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(JSONObject result)
            {
                try
                {
                    // The "msg" field holds base64 text. The decoded bytes become a String in the
                    // platform default charset and are treated as HTML.
                    final String agreement = new String(Base64Util.decode(result.getString("msg")));

                    // The callback thread is not tied to the main looper, so the WebView call is
                    // posted there because WebView must be used on the UI thread.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    //通过Handler.post 使下面的run方法运行在主UI线程中
                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Both the base URL and the history URL are empty, so the HTML has no
                            // base for relative links.
                            webView.loadDataWithBaseURL("", agreement, "text/html", "UTF-8", "");
                        }
                    });
                }
                catch (Base64DecoderException e)
                {
                    // A decoding failure only prints the stack trace, and the WebView keeps its
                    // previous content.
                    e.printStackTrace();
                }
            }
        });

    }


}
