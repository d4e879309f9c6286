/*
 * Tests the in-app payment flow in Robolectric against a fake billing service. bindStore registers
 * a Store stub, so the app's bind to the billing intent reaches it. player logs a guest into
 * server s1, and answerPurchase feeds the purchase screen's result back to the game activity under
 * request code 1229. The tests check that with no store nothing is sold; that a purchase reaches
 * the callback, the fake server's orders and the store's consumption list; that a failed
 * submission is kept and retried; that retries stop after four tries; and the order store's key
 * order.
 */
package com.lorvanix.gleesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.vending.billing.IInAppBillingService;
import com.dravitia.core.R;
import com.dravitia.pet.App;
import com.dravitia.pet.pet_android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /** A store that sells: bound only by this test's own call. */
    static class Store extends IInAppBillingService.Stub {
        final List<String> sold = new CopyOnWriteArrayList<>();
        final List<String> consumed = new CopyOnWriteArrayList<>();

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Zero is the billing API's OK response code, so billing is reported as supported for
            // any version and type.
            return 0;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            // Appended in call order, so the first pay in a test is sold.get(0) and the next is
            // sold.get(1).
            sold.add(sku);
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            // The pending intent carries the SKU and an immutable flag. The game launches it as an
            // intent sender, which answerPurchase checks by its request code.
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("store.BUY").putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            // Tokens land here when the app consumes a purchase; the success test waits for the
            // token it gave.
            consumed.add(purchaseToken);
            return 0;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            // An empty owned-purchases list means the store reports no earlier purchase.
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            return bundle;
        }
    }

    static Store bindStore() {
        Store store = new Store();
        // Action and package must match the app's own bind intent for Robolectric to return this
        // stub; without this call the first test shows the connection-failure toast.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "BillingService"), store);
        return store;
    }

    /** A logged-in player in game server s1. */
    static pet_android player() throws Exception {
        pet_android game = App.start().get();
        App.loginGuest();
        Interface.enterGameServer("s1");
        // Waiting for the serverCode log ensures entering the server has finished before any
        // payment starts.
        App.waitFor(() -> App.logged("GleeSDK", "serverCode:s1"));
        return game;
    }

    /** The store's purchase screen answers. */
    static void answerPurchase(pet_android game, int resultCode, String token) {
        // Fails early if no purchase screen was launched with code 1229, before a result is
        // delivered for it.
        assertEquals(1229, shadowOf(game).getLastIntentSenderRequest().requestCode);
        // RESULT_OK is paired with RESPONSE_CODE 0 and any other result with 1. The purchase data
        // always names product gems with the given token, signed as "signature".
        shadowOf(game).callOnActivityResult(1229, resultCode, new Intent().putExtra("RESPONSE_CODE", resultCode == Activity.RESULT_OK ? 0 : 1)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gems\",\"purchaseToken\":\"" + token + "\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "signature"));
    }

    @Test
    public void withoutAStoreNothingIsSold() throws Exception {
        pet_android game = player();
        // Captured before paying, so the final check only needs the count to be unchanged.
        int orders = App.server().getOrders().size();
        // The callback throws, so any reported payment fails the test.
        Interface.pay("com.pocketfantasy.u60", "extra", result -> { throw new AssertionError("paid"); });
        assertEquals(game.getString(R.string.googleserviceconnectfail), ShadowToast.getTextOfLatestToast());
        assertEquals(orders, App.server().getOrders().size());
    }

    @Test
    public void aPurchaseIsConsumedSubmittedWithTheRoleAndReported() throws Exception {
        Store store = bindStore();
        pet_android game = player();
        AtomicReference<String> paid = new AtomicReference<>();
        Interface.pay("com.pocketfantasy.u300", "role-7", paid::set);
        assertEquals("com.pocketfantasy.u300", store.sold.get(0));
        answerPurchase(game, Activity.RESULT_OK, "tok1");
        App.waitFor(() -> paid.get() != null);

        JSONObject purchase = JSON.parseObject(paid.get());
        assertTrue(purchase.getString("purchaseData").contains("tok1"));
        assertEquals("signature", purchase.getString("dataSignature"));
        // The newest server order must carry the callback's JSON as Data, the role string as Args,
        // the current user id and a positive server id.
        JSONObject order = App.server().getOrders().get(App.server().getOrders().size() - 1);
        assertEquals(paid.get(), order.getString("Data"));
        assertEquals("role-7", order.getString("Args"));
        assertEquals(Core.getInstance().getCurUserInfo().userId, order.getString("UserId"));
        assertTrue(Integer.parseInt(order.getString("ServerId")) > 0);
        // Consumption and clearing of the stored order both finish asynchronously, so each is
        // awaited rather than asserted.
        App.waitFor(() -> store.consumed.contains("tok1"));
        App.waitFor(() -> Core.getInstance().getLastOrder().isEmpty());

        // Paying by number: the assertion below expects the second sale to be the u60 product.
        Core.getInstance().pay(1, "role-7", result -> { });
        assertEquals("com.pocketfantasy.u60", store.sold.get(1));
        answerPurchase(game, Activity.RESULT_CANCELED, "tok2");
        assertEquals(game.getString(R.string.paycancel), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedSubmitIsKeptAndSubmittedAtTheNextLogin() throws Exception {
        bindStore();
        pet_android game = player();
        String server = Core.getInstance().getConfig().BASE_URL;
        // The old base URL is saved first and restored later. The local port here is expected to
        // refuse, as the wait for a ConnectException log shows.
        Core.getInstance().getConfig().BASE_URL = "http://127.0.0.1:1";
        Interface.pay("com.pocketfantasy.u600", "later", result -> { });
        answerPurchase(game, Activity.RESULT_OK, "tok3");
        App.waitFor(() -> App.logged("GleeSDK", "ConnectException"));
        // The failed order stays in the order store under a non-empty key.
        String order = Core.getInstance().getLastOrder();
        assertTrue(!order.isEmpty());

        Core.getInstance().getConfig().BASE_URL = server;
        // A new login triggers resubmission; success shows as an empty order store and a server
        // order with Args "later".
        App.loginGuest();
        App.waitFor(() -> Core.getInstance().getLastOrder().isEmpty());
        assertEquals("later", App.server().getOrders().get(App.server().getOrders().size() - 1).getString("Args"));
    }

    @Test
    public void resubmitsStopAfterFourTries() throws Exception {
        App.start();
        JSONObject order = new JSONObject();
        // Session "gone" makes the server answer Unauthorized, so every resubmission fails.
        order.put("sessionId", "gone");
        order.put("userId", "1");
        order.put("data", "{}");
        order.put("ServerId", "1");
        order.put("args", "");
        // Stored under key "100", which must still be the last order once retries give up.
        Core.getInstance().putOrder(order.toString(), "100");
        Core.getInstance().localPayVerify();
        App.waitFor(() -> ShadowLog.getLogsForTag("GleeSDK").stream().filter(l -> l.msg.equals("Unauthorized")).count() == 4);
        // The pause gives a fifth try time to be logged, so an exact count of four mTick logs
        // proves the retries stopped.
        Thread.sleep(300);
        assertEquals(4, ShadowLog.getLogsForTag("Test_localPayVerify").stream().filter(l -> l.msg.startsWith("mTick:")).count());
        assertEquals("100", Core.getInstance().getLastOrder());
    }

    @Test
    public void theOrderStoreKeepsKeysInOrder() throws Exception {
        App.start();
        Core core = Core.getInstance();
        // putOrder takes the value and then the key. getLastOrder returns the newest key, "2"
        // here, with its value stored under that key in OrderKey. Removing it falls back to "1",
        // and removing that leaves an empty string.
        core.putOrder("a", "1");
        core.putOrder("b", "2");
        assertEquals("2", core.getLastOrder());
        assertEquals("b", core.getSharedPreferencesByKey("OrderKey").getString("2", ""));
        core.removeOrder("2");
        assertEquals("1", core.getLastOrder());
        assertEquals("", core.getSharedPreferencesByKey("OrderKey").getString("2", ""));
        core.removeOrder("1");
        assertEquals("", core.getLastOrder());
    }
}
