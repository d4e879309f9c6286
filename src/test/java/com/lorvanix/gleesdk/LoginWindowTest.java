/*
 * Tests the login window the game opens with Interface.login. Each test creates GleeSDKActivity
 * from the intent Core started and works on ShadowDialog's latest dialog: a remembered user is
 * logged in after one second unless the player changes account, a new player gets the fast-login
 * dialog with guest, Facebook and account buttons, a returning one gets the account dialog with
 * its list, agreement switch and account login, and the agreement opens in a web view. Logins are
 * awaited through App.loginDone, which counts AppsFlyer's af_login lines.
 */
package com.lorvanix.gleesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitia.core.R;
import com.dravitia.pet.App;
import com.dravitia.pet.pet_android;
import com.facebook.login.LoginManager;
import com.lorvanix.gleesdk.UI.GleeSDKActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class LoginWindowTest {

    /** Opens the login window as the game does. */
    static GleeSDKActivity openLogin(pet_android game, boolean auto, Core.LoginListener listener) {
        // With auto true a remembered user gets the one-second auto login and a new one the
        // fast-login dialog; with false the account dialog opens.
        Interface.login(auto, listener);
        return App.openSdk(game);
    }

    static Dialog shown() {
        // Each click that opens a dialog makes it the latest, so callers read it again after every
        // step.
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog dialog, int id) throws InterruptedException {
        // One idle after the click lets posted work and dialog changes run.
        dialog.findViewById(id).performClick();
        App.waitFor(() -> true);
    }

    @Test
    public void theLastUserIsLoggedInAfterOneSecond() throws Exception {
        pet_android game = App.start().get();
        UserInfo guest = App.loginGuest();
        AtomicReference<UserInfo> user = new AtomicReference<>();
        GleeSDKActivity sdk = openLogin(game, true, user::set);
        // The loading dialog names the last user before the login fires.
        assertEquals(guest.name, ((TextView) shown().findViewById(R.id.loading_name)).getText().toString());

        Runnable done = App.loginDone();
        // Moving the clock one second fires the delayed login; done then waits for its af_login
        // line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        done.run();
        assertEquals(guest.userId, user.get().userId);
        assertTrue(sdk.isFinishing());
    }

    @Test
    public void changeAccountWithinTheSecondOpensTheAccountDialog() throws Exception {
        pet_android game = App.start().get();
        App.loginGuest();
        // The listener fails the test if any login reaches it.
        openLogin(game, true, user -> { throw new AssertionError("logged in"); });
        Dialog logging = shown();
        click(logging, R.id.change_ac_bt);
        // Idling past the second shows the change of account dropped the pending login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(logging.isShowing());
        assertNotNull(shown().findViewById(R.id.login_btn));
        assertNotNull(shown().findViewById(R.id.login_btn));
        assertTrue(shown().isShowing());
    }

    @Test
    public void fastLoginGuestShowsTheNewAccountSavesItsPictureAndEnters() throws Exception {
        pet_android game = App.start().get();
        AtomicReference<UserInfo> user = new AtomicReference<>();
        GleeSDKActivity sdk = openLogin(game, true, user::set);
        // With no earlier login the window opens on the fast-login dialog; the guest button makes
        // an account and shows it.
        click(shown(), R.id.Login_gu_bt);
        App.waitFor(() -> shown().findViewById(R.id.entry_btn) != null);
        Dialog guest = shown();
        AccountInfo account = AccountInfo.getLastAccount();
        EditText name = guest.findViewById(R.id.EditAccount);
        assertEquals(account.account, name.getText().toString());
        assertEquals(account.passward, ((EditText) guest.findViewById(R.id.EditPassward)).getText().toString());
        // No key listener, so the shown account name cannot be typed over.
        assertNull(name.getKeyListener());

        // Granting the SDK's storage request (0 is PERMISSION_GRANTED) lets it save one file for
        // the account into a folder named after the app on external storage, told by a toast.
        App.answerPermissions(sdk, 0, 0);
        assertEquals(sdk.getString(R.string.accountSaveTip), ShadowToast.getTextOfLatestToast());
        File folder = new File(Environment.getExternalStorageDirectory(), sdk.getString(R.string.app_name));
        App.waitFor(() -> folder.list() != null && folder.list().length == 1);

        Runnable done = App.loginDone();
        click(guest, R.id.entry_btn);
        done.run();
        assertEquals(account.account, user.get().name);
    }

    @Test
    public void fastLoginFacebookAndAccountButtons() throws Exception {
        pet_android game = App.start().get();
        GleeSDKActivity sdk = openLogin(game, true, user -> { });
        Dialog fast = shown();
        click(fast, R.id.Login_fb_bt);
        // The Facebook button starts Facebook's login screen for result.
        assertNotNull(App.started(sdk, LoginManager.ACTION_LOGIN));

        click(fast, R.id.AccountLogin);
        App.waitFor(() -> !fast.isShowing());
        Dialog accountLogin = shown();
        // Back from the account login dialog returns to the fast-login dialog.
        click(accountLogin, R.id.bk_btn);
        App.waitFor(() -> !accountLogin.isShowing());
        assertNotNull(shown().findViewById(R.id.Login_gu_bt));
    }

    @Test
    public void accountDialogListsPicksDeletesAndLogsIn() throws Exception {
        pet_android game = App.start().get();
        UserInfo guest = App.loginGuest();
        // A second, newer record, read by UserInfo.parse from fields joined by &, here a Facebook
        // user.
        UserInfo.onUserLogin(UserInfo.parse("77&Facebook&Fb Name&2026-01-01T00:00:00Z&t&s"));
        AtomicReference<UserInfo> user = new AtomicReference<>();
        openLogin(game, false, user::set);
        Dialog accounts = shown();
        // The newest record is shown first, with the Facebook icon.
        assertEquals("Fb Name", ((TextView) accounts.findViewById(R.id.login_name)).getText().toString());
        ImageView icon = accounts.findViewById(R.id.login_icon);
        assertEquals(R.drawable.icon_fb, shadowOf(icon.getDrawable()).getCreatedFromResId());

        click(accounts, R.id.account_btn);
        ListView list = accounts.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, accounts.findViewById(R.id.list_layout).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Fb Name", ((UserInfo) list.getAdapter().getItem(0)).name);
        // Picking the second row selects the guest.
        list.performItemClick(null, 1, 1);
        assertEquals(guest.name, ((TextView) accounts.findViewById(R.id.login_name)).getText().toString());

        // The agreement button switches the login buttons off and on.
        click(accounts, R.id.agree_btn);
        assertFalse(accounts.findViewById(R.id.login_btn).isEnabled());
        assertFalse(accounts.findViewById(R.id.fb_btn).isEnabled());
        click(accounts, R.id.agree_btn);
        assertTrue(accounts.findViewById(R.id.login_btn).isEnabled());

        click(accounts, R.id.account_btn);
        View row = list.getAdapter().getView(0, null, list);
        // Deleting asks first; confirming removes the row, and the guest becomes the last record.
        row.findViewById(R.id.btn_delaccount).performClick();
        Dialog tips = shown();
        click(tips, R.id.Tip_del_bt);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(guest.userId, UserInfo.getLastRecord().userId);

        // Logging in closes the account dialog and shows the loading dialog with the chosen name.
        click(accounts, R.id.login_btn);
        assertFalse(accounts.isShowing());
        assertEquals(guest.name, ((TextView) shown().findViewById(R.id.loading_name)).getText().toString());
    }

    @Test
    public void accountLoginStoresTheAccountOrShowsWhyNot() throws Exception {
        pet_android game = App.start().get();
        App.loginGuest();
        AccountInfo account = AccountInfo.getLastAccount();
        // A different account is stored as the last one, so the final check shows a good login
        // replaces it.
        AccountInfo.onAccountInfo(AccountInfo.parse("other&other"));
        AtomicReference<UserInfo> user = new AtomicReference<>();
        openLogin(game, false, user::set);
        Dialog accounts = shown();
        click(accounts, R.id.btnAcl);
        App.waitFor(() -> !accounts.isShowing());
        Dialog login = shown();
        EditText name = login.findViewById(R.id.EditAccount);
        EditText password = login.findViewById(R.id.EditPassward);

        password.setText(account.passward);
        click(login, R.id.cf_btn);
        // An empty name gives the accountError message.
        assertEquals(login.getContext().getString(R.string.accountError), ShadowToast.getTextOfLatestToast());

        name.setText(account.account);
        password.setText("wrong");
        click(login, R.id.cf_btn);
        // A wrong password brings the server's message and the dialog stays open.
        App.waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.isShowing());

        password.setText(account.passward);
        Runnable done = App.loginDone();
        click(login, R.id.cf_btn);
        done.run();
        App.waitFor(() -> account.account.equals(AccountInfo.getLastAccount().account));
        assertEquals(account.account, user.get().name);
    }

    @Test
    public void agreementIsDecodedAndShown() throws Exception {
        pet_android game = App.start().get();
        App.loginGuest();
        openLogin(game, false, user -> { });
        click(shown(), R.id.rule_btn);
        Dialog rule = shown();
        ShadowWebView web = shadowOf((android.webkit.WebView) rule.findViewById(R.id.web_rule));
        App.waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
        // The agreement reaches the web view as HTML containing its title.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("User Agreement"));
        assertEquals("text/html", web.getLastLoadDataWithBaseURL().mimeType);
        // The back button closes the dialog.
        click(rule, R.id.rule_back_bt);
        assertFalse(rule.isShowing());
    }
}
