/*
 * Tests the SDK's guest login against the server that App.start connects: a first login makes and
 * stores an account, a second reuses it, a refused one shows the server's message, and a logged-in
 * user can enter a game server.
 */
package com.lorvanix.gleesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dravitia.pet.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {

    @Test
    public void guestLoginMakesAnAccountStoresItAndLogsTheRegistration() throws Exception {
        App.start();
        List<Core.InnerEvent> events = new CopyOnWriteArrayList<>();
        // Collects the SDK's inner events to check that REGISTER and LOGIN were raised.
        Interface.addInnerEventAttach((event, args) -> events.add(event));
        UserInfo user = App.loginGuest();

        assertEquals(Core.LoginType.Guest, user.loginType);
        assertEquals(AccountInfo.getLastAccount().account, user.name);
        assertEquals(user.userId, UserInfo.getLastRecord().userId);
        assertEquals(user, Core.getInstance().getCurUserInfo());
        assertTrue(events.contains(Core.InnerEvent.REGISTER));
        assertTrue(events.contains(Core.InnerEvent.LOGIN));
        // The registration event goes to AppsFlyer with the method Guest.
        assertTrue(App.logged("AppsFlyerLib", "af_complete_registration {af_registration_method=Guest}"));
        assertTrue(App.logged("AppsFlyerLib", "af_login"));
        assertTrue(App.logged("AppEventsLogger", "fb_mobile_login"));

        String account = AccountInfo.getLastAccount().account;
        // A second guest login keeps the same user and stored account.
        assertEquals(user.userId, App.loginGuest().userId);
        assertEquals(account, AccountInfo.getLastAccount().account);
    }

    @Test
    public void aRefusedGuestLoginShowsTheServersMessage() throws Exception {
        App.start();
        // A stored account the server does not know, so the guest login is refused and the
        // listener must not run.
        AccountInfo.onAccountInfo(AccountInfo.parse("nobody&secret"));
        Interface.loginGuest(user -> { throw new AssertionError("logged in"); });
        App.waitFor(() -> "Unknown account".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void enterGameServerKeepsTheRole() throws Exception {
        App.start();
        App.loginGuest();
        Interface.enterGameServer("s1");
        // Success is seen only in the SDK's log line.
        App.waitFor(() -> App.logged("GleeSDK", "enterGameServer success,serverCode:s1"));
    }

}
