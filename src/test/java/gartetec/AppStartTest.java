/*
 * Checks the state App.onCreate leaves when Robolectric creates the application from its manifest,
 * then drives the first screens. A push payload routed through the registered open handler starts
 * the feed list. Installing a Facebook package and calling onCreate again adds a device tag. The
 * splash requests the registration service, and a tap on it leads to the feed list marked as a
 * first run.
 */
package gartetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.MotionEvent;

import com.flurry.android.FlurryAgent;
import com.gartetec.R;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsFromTheManifestAndTheSplashShowsItsLayout() throws Exception {
        // Robolectric has already run App.onCreate before the test body, so the asserts below read
        // the state it left behind.
        App app = (App) RuntimeEnvironment.getApplication();
        assertEquals(App.CDN, App.getAppId());
        // The test expects onCreate to have configured Flurry with the key that belongs to the CDN
        // app id.
        assertEquals("FLURRY_API_KEY_CDN", FlurryAgent.getApiKey());
        // No Facebook package is installed yet, so the tag must be absent.
        assertFalse(OneSignal.getTags().containsKey("hasFacebook"));

        // The opened-notification handler that onCreate registered routes a tapped push.
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.action = new OSNotificationAction();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        // The payload's request value decides which list the push opens; here the rallies request
        // leads to FeedListActivity.
        result.notification.payload.additionalData = new JSONObject().put("request", "rallies");
        OneSignal.notificationOpened(result);
        assertEquals(FeedListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With Facebook installed, onCreate tags the device.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
        // onCreate is called a second time by hand so that its package check runs again and sees
        // the package installed just above.
        app.onCreate();
        assertEquals("true", OneSignal.getTags().get("hasFacebook"));

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertNotNull(splash.findViewById(R.id.SplashLayout));
        // Robolectric records the service start instead of running the service, so only the
        // requested class is checked.
        assertEquals(RegistrationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A tap ends the wait; the splash then opens the feed list.
        splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent next = null;
        // The next activity start is polled up to 100 times at 50 ms, about five seconds. If the
        // splash starts nothing in that time, next stays null and the test fails below.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(FeedListActivity.class.getName(), next.getComponent().getClassName());
        // The firstRun flag marks a list opened from the splash; the rating test relies on the
        // same extra.
        assertTrue(next.getBooleanExtra("firstRun", false));
    }
}
