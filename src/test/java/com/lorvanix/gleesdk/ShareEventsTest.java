/*
 * Tests Facebook sharing and event logging. into turns the three share callbacks into an outcome
 * string. The share test starts link, video and photo shares, checks the extras on the launched
 * share intent, delivers a result and checks the outcome. The event test checks the messages
 * recorded under the AppEventsLogger and AppsFlyerLib tags for plain, parameterless, custom,
 * checkout and purchase events.
 */
package com.lorvanix.gleesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dravitia.core.ShareCallback;
import com.dravitia.pet.App;
import com.dravitia.pet.pet_android;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ShareEventsTest {

    /**
     * One reference is reused across shares, so each assertion reads the outcome of the latest
     * share only.
     */
    static ShareCallback into(AtomicReference<String> outcome) {
        return new ShareCallback() {
            @Override
            public void onShareSucssee() {
                outcome.set("success");
            }

            @Override
            public void onShareCancel() {
                outcome.set("cancel");
            }

            @Override
            public void onShareError(String msg) {
                outcome.set("error " + msg);
            }
        };
    }

    @Test
    public void sharesOpenTheFacebookScreenAndItsAnswerReachesTheGame() throws Exception {
        pet_android game = App.start().get();
        AtomicReference<String> outcome = new AtomicReference<>();

        Interface.Share("https://example.com/pet", into(outcome));
        Intent screen = App.started(game, ShareDialog.ACTION_SHARE);
        assertEquals(Uri.parse("https://example.com/pet"), screen.getParcelableExtra(ShareLinkContent.EXTRA_LINK));
        // RESULT_OK with a post id counts as success.
        shadowOf(game).receiveResult(screen, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "p1"));
        assertEquals("success", outcome.get());

        Interface.Share(Uri.parse("file:///sdcard/clip.mp4"), into(outcome));
        screen = App.started(game, ShareDialog.ACTION_SHARE);
        assertEquals(Uri.parse("file:///sdcard/clip.mp4"), screen.getParcelableExtra(ShareVideoContent.EXTRA_VIDEO));
        // A cancel with no data must report cancel, not error.
        shadowOf(game).receiveResult(screen, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", outcome.get());

        // A 4 by 4 bitmap becomes exactly one photo in the share content.
        Interface.Share(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), into(outcome));
        screen = App.started(game, ShareDialog.ACTION_SHARE);
        assertEquals(1, screen.getParcelableArrayListExtra(SharePhotoContent.EXTRA_PHOTOS).size());
        // A cancel carrying an error extra is reported as an error with that message.
        shadowOf(game).receiveResult(screen, Activity.RESULT_CANCELED, new Intent().putExtra(ShareDialog.EXTRA_ERROR, "offline"));
        assertTrue(outcome.get().startsWith("error") && outcome.get().contains("offline"));
    }

    static boolean logged(String tag, String text) {
        // Matches whole messages, so the expected text must be exact.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(text));
    }

    @Test
    public void eventsGoToFacebookAndAppsFlyer() throws Exception {
        App.start();
        HashMap<String, String> params = new HashMap<>();
        params.put("level", "3");
        Interface.logEvent("level_up", params);
        // Facebook records the parameters as a Bundle and AppsFlyer as a map.
        assertTrue(logged("AppEventsLogger", "level_up Bundle[{level=3}]"));
        assertTrue(logged("AppsFlyerLib", "level_up {level=3}"));

        Interface.logEvent("tutorial", null);
        assertTrue(logged("AppEventsLogger", "tutorial"));
        // With null parameters Facebook logs the bare name, while AppsFlyer logs "null".
        assertTrue(logged("AppsFlyerLib", "tutorial null"));

        // The first name goes to Facebook and the second to AppsFlyer.
        Interface.logEventCustom("fb_rank", "af_rank");
        assertTrue(logged("AppEventsLogger", "fb_rank"));
        assertTrue(logged("AppsFlyerLib", "af_rank null"));

        // Expected to log an initiated-checkout event to both services, with the product id and
        // the 0.99 price.
        Interface.logRequestPay("gems", 0.99, 1, "USD");
        assertTrue(ShadowLog.getLogsForTag("AppsFlyerLib").stream().anyMatch(l -> l.msg.startsWith("af_initiated_checkout")
                && l.msg.contains("af_content_id=gems")));
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").stream().anyMatch(l -> l.msg.startsWith("fb_mobile_initiated_checkout 0.99")));

        Interface.logPurchased("gems", 0.99, 100, 1, "USD", "Gems");
        assertTrue(ShadowLog.getLogsForTag("AppsFlyerLib").stream().anyMatch(l -> l.msg.startsWith("af_purchase")
                && l.msg.contains("af_revenue=0.99")));
        // Facebook's purchase value is expected to be 100.0 from the third argument, while
        // AppsFlyer reports 0.99 as revenue.
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").stream().anyMatch(l -> l.msg.startsWith("fb_mobile_purchase 100.0")
                && l.msg.contains("fb_content_type=Gems")));
    }
}
