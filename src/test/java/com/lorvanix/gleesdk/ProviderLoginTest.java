/*
 * Tests logins through Facebook and Google Play Games. answerFacebook delivers the Facebook login
 * screen's result to an activity. Each test opens the login window through
 * LoginWindowTest.openLogin and waits on App.loginDone. The tests check that a Facebook login
 * succeeds and is later reused from the cached token without a new screen, and that cancelling
 * returns to the login view. For Google they check a login with the device account, a reconnect on
 * stop and start without a second login, and the no-account path through request code 9001.
 */
package com.lorvanix.gleesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dravitia.core.GleeCore;
import com.dravitia.core.R;
import com.dravitia.pet.App;
import com.dravitia.pet.pet_android;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.lorvanix.gleesdk.UI.GleeSDKActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ProviderLoginTest {

    /** The Facebook screen's answer: a user id and token. */
    static void answerFacebook(Activity activity, String userId) {
        // App.started picks the intent the activity launched for the Facebook login action. The
        // result carries the user id and a token built from it.
        shadowOf(activity).receiveResult(App.started(activity, LoginManager.ACTION_LOGIN), Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_USER_ID, userId).putExtra(LoginManager.EXTRA_TOKEN, "fb-token-" + userId));
    }

    @Test
    public void facebookLoginReachesTheServerAndLaterReusesTheCachedToken() throws Exception {
        pet_android game = App.start().get();
        AtomicReference<UserInfo> user = new AtomicReference<>();
        GleeSDKActivity sdk = LoginWindowTest.openLogin(game, true, user::set);
        Runnable done = App.loginDone();
        LoginWindowTest.click(ShadowDialog.getLatestDialog(), R.id.Login_fb_bt);
        answerFacebook(sdk, "fb42");
        done.run();
        assertEquals(Core.LoginType.Facebook, user.get().loginType);
        assertEquals("fb42", AccessToken.getCurrentAccessToken().getUserId());

        user.set(null);
        GleeSDKActivity again = LoginWindowTest.openLogin(game, true, user::set);
        done = App.loginDone();
        // Idling the main looper for a second lets the window use the cached token; no new login
        // intent may be started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        done.run();
        assertNull(App.started(again, LoginManager.ACTION_LOGIN));
        assertEquals(Core.LoginType.Facebook, user.get().loginType);

        GleeCore.getInstance().logOutFacebook();
        // Logging out is asynchronous, so the test waits until the current access token is gone.
        App.waitFor(() -> AccessToken.getCurrentAccessToken() == null);
    }

    @Test
    public void aCancelledFacebookLoginBringsTheLoginViewBack() throws Exception {
        pet_android game = App.start().get();
        // A stored Facebook record makes the window start a Facebook login by itself, which the
        // test then cancels.
        UserInfo.onUserLogin(UserInfo.parse("77&Facebook&Fb Name&2026-01-01T00:00:00Z&t&s"));
        GleeSDKActivity sdk = LoginWindowTest.openLogin(game, true, user -> { });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(sdk).receiveResult(App.started(sdk, LoginManager.ACTION_LOGIN), Activity.RESULT_CANCELED, null);
        // Waiting for login_btn confirms the login view replaced the Facebook attempt.
        App.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.login_btn) != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void playGamesSignsInWithTheDevicesGoogleAccount() throws Exception {
        pet_android game = App.start().get();
        // The shadow AccountManager now holds one Google account, whose name the login must report
        // as the user name.
        shadowOf(AccountManager.get(game)).addAccount(new Account("player@example.com", "com.google"));
        AtomicReference<UserInfo> user = new AtomicReference<>();
        LoginWindowTest.openLogin(game, true, user::set);
        Runnable done = App.loginDone();
        Ctrl.onGoogleLoginBtnClick();
        done.run();
        assertEquals(Core.LoginType.Google, user.get().loginType);
        assertEquals("player@example.com", user.get().name);

        // The game's onStop and onStart disconnect and connect again, without a second login.
        long connects = connects();
        Interface.onStop();
        Interface.onStart();
        App.waitFor(() -> connects() == connects + 1);
        assertEquals(1, ShadowLog.getLogsForTag("GleeSDK").stream().filter(l -> l.msg.startsWith("onLoginSuccessGoogleV2")).count());
    }

    /**
     * Counts OnConnected messages under tag Test; reconnecting must add exactly one.
     */
    static long connects() {
        return ShadowLog.getLogsForTag("Test").stream().filter(l -> l.msg.contains("OnConnected")).count();
    }

    @Test
    public void playGamesWithoutAnAccountResolvesOrShowsTheSignInError() throws Exception {
        pet_android game = App.start().get();
        AtomicReference<UserInfo> user = new AtomicReference<>();
        GleeSDKActivity sdk = LoginWindowTest.openLogin(game, true, user::set);
        Ctrl.onGoogleLoginBtnClick();
        // With no account the sign-in needs resolution, launched as an intent sender with request
        // code 9001.
        App.waitFor(() -> shadowOf(sdk).getLastIntentSenderRequest() != null);
        assertEquals(9001, shadowOf(sdk).getLastIntentSenderRequest().requestCode);

        // A cancelled resolution shows the signin_other_error alert and no login.
        sdk.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        assertEquals(sdk.getString(R.string.signin_other_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Ctrl.onGoogleLoginBtnClick();
        App.waitFor(() -> true);
        // The account is added between the second click and its OK result, so the retried
        // resolution finds it.
        shadowOf(AccountManager.get(game)).addAccount(new Account("later@example.com", "com.google"));
        Runnable done = App.loginDone();
        sdk.onActivityResult(9001, Activity.RESULT_OK, null);
        done.run();
        assertEquals("later@example.com", user.get().name);
    }
}
