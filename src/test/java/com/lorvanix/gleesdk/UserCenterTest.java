/*
 * Tests the user center window. The tests check that it shows the guest's name, icon and details;
 * that its guest button binds the guest to Facebook; that with no user it asks for a login and
 * closes; and that the bind dialog binds to Google and closes. text and icon read the dialog's
 * views. waitForBind waits for the bind to finish, then checks that the user id was kept and only
 * one user is stored.
 */
package com.lorvanix.gleesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitia.core.R;
import com.dravitia.pet.App;
import com.dravitia.pet.pet_android;
import com.lorvanix.gleesdk.UI.GleeSDKActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static int icon(Dialog dialog) {
        // Gives the resource id the icon drawable was created from, to compare with R.drawable
        // ids.
        return shadowOf(((ImageView) dialog.findViewById(R.id.image_Icon)).getDrawable()).getCreatedFromResId();
    }

    /** Waits for the bind's answer to reach the user center. */
    static void waitForBind(Dialog center, String userId, Core.LoginType type) throws InterruptedException {
        // Both the new login type and the disabled guest button are awaited, so the checks below
        // run after the window has updated.
        App.waitFor(() -> UserInfo.getLastRecord().loginType == type && !center.findViewById(R.id.gust_btn).isEnabled());
        UserInfo bound = UserInfo.getLastRecord();
        assertEquals(userId, bound.userId);
        List<UserInfo> users = new ArrayList<>();
        UserInfo.getUserList(users);
        // A single stored user shows the bound account replaced the guest entry instead of adding
        // one.
        assertEquals(1, users.size());
    }

    @Test
    public void userCenterShowsTheUserAndBindsAGuestToFacebook() throws Exception {
        pet_android game = App.start().get();
        UserInfo guest = App.loginGuest();
        Interface.showUserCenter();
        GleeSDKActivity sdk = App.openSdk(game);
        Dialog center = ShadowDialog.getLatestDialog();
        assertEquals(guest.name, text(center, R.id.user_name));
        assertEquals(R.drawable.icon_guest, icon(center));
        // The guest button is enabled only while the user is still a guest.
        assertTrue(center.findViewById(R.id.gust_btn).isEnabled());

        LoginWindowTest.click(center, R.id.userInfo_btn);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(guest.name, text(info, R.id.Info_user_name));
        // The info dialog must show the guest's name and creation time.
        assertEquals(guest.createTime, text(info, R.id.Info_time));

        LoginWindowTest.click(center, R.id.gust_btn);
        // The guest button starts a Facebook login, answered here; the bound user keeps the
        // guest's id.
        ProviderLoginTest.answerFacebook(sdk, "fb7");
        waitForBind(center, guest.userId, Core.LoginType.Facebook);
        assertEquals(R.drawable.icon_fb, icon(center));
    }

    @Test
    public void userCenterWithoutAUserAsksForALogin() throws Exception {
        pet_android game = App.start().get();
        Interface.showUserCenter();
        GleeSDKActivity sdk = App.openSdk(game);
        assertEquals(sdk.getString(R.string.login_please), ShadowToast.getTextOfLatestToast());
        // With no logged-in user the SDK activity shows login_please and finishes.
        assertTrue(sdk.isFinishing());
    }

    @Test
    public void bindDialogBindsToGoogleAndCloses() throws Exception {
        pet_android game = App.start().get();
        // The Google account is added before the guest logs in, so the Google bind has an account
        // to use.
        shadowOf(AccountManager.get(game)).addAccount(new Account("binder@example.com", "com.google"));
        UserInfo guest = App.loginGuest();
        Interface.showUserCenter();
        App.openSdk(game);
        Dialog center = ShadowDialog.getLatestDialog();
        Ctrl.onGuestBindBtnClick();
        Dialog bind = ShadowDialog.getLatestDialog();
        Core.getInstance().setBindLogin(true);
        LoginWindowTest.click(bind, R.id.Bind_gp_bt);
        waitForBind(center, guest.userId, Core.LoginType.Google);
        // The bind dialog closes after a successful bind.
        App.waitFor(() -> !bind.isShowing());
        assertEquals(R.drawable.icon_gp, icon(center));
        assertFalse(center.findViewById(R.id.gust_btn).isEnabled());
    }
}
