/*
 * Robolectric tests of how the app turns pushes into screens: SplashScreen routing by its request
 * or url extra, GCM registration and token refresh, the notification a GCM message posts,
 * OneSignal notification opens, the thumbnail download task and the haloed text view. Each test
 * drives the app's component and then reads what Robolectric recorded, mostly the next started
 * activity or service, together with FlurryAgent's event list through lastEvent. The TestFeed rule
 * starts a local server before each test and points the feedUrl system property at it, so the test
 * can count the app's requests to it. Waits go through waitUntil, which idles the main looper
 * between checks so that background work and posted callbacks can finish.
 */
package gartetec;

import static gartetec.TestFeed.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.gartetec.R;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import gartetec.asynctaask.ImageDownloaderTask;
import gartetec.model.FeedItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushAndSplashTest {

    @Rule
    public TestFeed feed = new TestFeed();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the splash with the intent, taps it and returns the screen it opens. */
    private Intent splash(Intent intent) throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        // A single ACTION_DOWN at (0, 0) with no ACTION_UP is the tap the test relies on to leave
        // the splash.
        splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The one-element array lets the lambda store the intent, since a lambda cannot assign a
        // local. getNextStartedActivity removes the intent it returns, so the first non-null poll
        // is the one kept.
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        waitUntil(() -> splash.isFinishing());
        return next[0];
    }

    /**
     * Strips the package prefix, so gartetec.LiveActivity becomes LiveActivity; the intent must
     * name an explicit component, or getComponent() is null.
     */
    private static String screen(Intent intent) {
        return intent.getComponent().getClassName().replace("gartetec.", "");
    }

    /**
     * FlurryAgent's event list is static and grows across tests, so only its last entry shows what
     * the step just before logged; with no events this throws IndexOutOfBoundsException.
     */
    private static String lastEvent() {
        List<String> events = FlurryAgent.getLoggedEvents();
        return events.get(events.size() - 1);
    }

    @Test
    public void splashRoutesWhatItsIntentAsksFor() throws Exception {
        // Each request leads to a screen and an event: news/abc opens WebViewActivity on the abc
        // news page with isLive set and logs PUSH_NEWS_ABC, while an unknown request such as
        // standings falls back to FeedListActivity and logs PUSH_UNHANDLED.
        assertEquals("LiveActivity", screen(splash(new Intent().putExtra("request", "live"))));
        assertEquals("PUSH_LIVE", lastEvent());
        Intent news = splash(new Intent().putExtra("request", "news/abc"));
        assertEquals("WebViewActivity", screen(news));
        assertEquals("http://m.feeds.example/news/app/abc.html", news.getStringExtra("url"));
        assertTrue(news.getBooleanExtra("isLive", false));
        assertEquals("PUSH_NEWS_ABC", lastEvent());
        assertEquals("http://m.feeds.example/gallery/app/g1.html", splash(new Intent().putExtra("request", "gallery/g1")).getStringExtra("url"));
        assertEquals("http://m.feeds.example/videos/app/v1.html", splash(new Intent().putExtra("request", "video/v1")).getStringExtra("url"));
        assertEquals("FeedListActivity", screen(splash(new Intent().putExtra("request", "standings"))));
        assertEquals("PUSH_UNHANDLED", lastEvent());
        // A url extra opens WebViewActivity only for a web address; an ftp address or one with no
        // scheme leads to FeedListActivity with firstRun set.
        Intent page = splash(new Intent().putExtra("url", "https://n.example/1"));
        assertEquals("WebViewActivity", screen(page));
        assertEquals("https://n.example/1", page.getStringExtra("url"));
        for (String notWeb : new String[] {"ftp://n.example/1", "n.example/1"}) {
            Intent list = splash(new Intent().putExtra("url", notWeb));
            assertEquals("FeedListActivity", screen(list));
            assertTrue(list.getBooleanExtra("firstRun", false));
        }
    }

    @Test
    public void registrationReportsTheTokenAndATokenRefreshRegistersAgain() throws Exception {
        Robolectric.buildService(RegistrationService.class, new Intent(app, RegistrationService.class)).create().startCommand(0, 1);
        // The InstanceID stub keeps one token per sender and scope, so asking again with the same
        // sender and the GCM scope returns the token made by any earlier request with these
        // arguments.
        String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId), "GCM", null);
        // TestFeed.count matches the request suffix, so the registration must reach the feed
        // exactly once.
        waitUntil(() -> feed.count("setPushDevice&id=" + token + "&version=1.0") == 1);
        assertTrue(GcmPubSub.getInstance(app).getTopics(token).contains("/topics/all"));

        // This action is what makes the listener stub call onTokenRefresh, which is expected to
        // start RegistrationService again.
        Robolectric.buildService(TokenRefreshListenerService.class, new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);
        assertEquals(RegistrationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void pushMessageShowsANotificationThatOpensTheSplashWithItsRequest() throws Exception {
        // The c2dm RECEIVE action is needed for the GcmListenerService stub to pass the extras to
        // onMessageReceived.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "SS3 is live").putExtra("request", "news/abc");
        Robolectric.buildService(NotificationsListenerService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both messages are read back under id 0, so the second replaces the first.
        Notification notification = shadowOf(manager).getNotification(0);
        assertNotNull(notification);
        View content = notification.contentView.apply(app, null);
        assertEquals("SS3 is live", ((TextView) content.findViewById(R.id.text)).getText().toString());
        assertEquals("GarteTec", ((TextView) content.findViewById(R.id.title)).getText().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), opens.getComponent().getClassName());
        assertEquals("WebViewActivity", screen(splash(opens)));

        // The same Intent is reused with new extras and start id 2; the reposted notification's
        // tap intent must carry gallery/podium, not the first message's request.
        message.putExtra("message", "New gallery: podium").putExtra("request", "gallery/podium");
        Robolectric.buildService(NotificationsListenerService.class, message).create().startCommand(0, 2);
        Intent second = shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
        assertEquals("gallery/podium", second.getStringExtra("request"));
    }

    /**
     * Builds the result of a tap on a notification with one key in its additional data and hands
     * it to OneSignal.notificationOpened.
     */
    private void open(String key, String value) throws Exception {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.action = new OSNotificationAction();
        result.action.type = OSNotificationAction.ActionType.Opened;
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = new JSONObject().put(key, value);
        OneSignal.notificationOpened(result);
    }

    @Test
    public void openedNotificationsOpenTheirAppScreenOrPage() throws Exception {
        open("appLink", "youtube://abc");
        Intent youtube = shadowOf(app).getNextStartedActivity();
        assertEquals("com.google.android.youtube", youtube.getPackage());
        assertEquals("vnd.youtube://abc", youtube.getDataString());
        open("request", "live");
        assertEquals("LiveActivity", screen(shadowOf(app).getNextStartedActivity()));
        open("request", "gallery/g1");
        assertEquals("http://m.motorsport-news.example/gallery/app/g1.html", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
        assertEquals("PUSH_GALLERY_G1", lastEvent());
        open("url", "ararally://livevideo/123_456 fb://");
        Intent facebook = shadowOf(app).getNextStartedActivity();
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertEquals("https://www.facebook.com/123/videos/456 fb://", facebook.getDataString());
        open("url", "https://n.example/1");
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals("WebViewActivity", screen(page));
        assertEquals("https://n.example/1", page.getStringExtra("url"));

        // From here on, Robolectric rejects intents that no installed activity resolves, so the
        // Twitter link is expected to fall back to WebViewActivity with the address as shareUrl,
        // and the YouTube link starts nothing.
        shadowOf(app).checkActivities(true);
        open("url", "https://twitter.com/x");
        Intent fallback = shadowOf(app).getNextStartedActivity();
        assertEquals("WebViewActivity", screen(fallback));
        assertEquals("https://twitter.com/x", fallback.getStringExtra("shareUrl"));
        open("appLink", "youtube://abc");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void imageTaskLoadsTheItemsThumbnailIntoTheView() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        // feedUrl ends in mobile.php; swapping that name for thumb.png points at the file that
        // putFile places in the rule's folder.
        FeedItem item = new FeedItem(new JSONObject().put("thumbnailImage", System.getProperty("feedUrl").replace("mobile.php", "thumb.png")));
        feed.putFile("thumb.png", png.toByteArray());
        ImageView view = new ImageView(app);
        new ImageDownloaderTask(view, item, "thumbnailImage").execute();
        // The task stores the decoded image on the item under the same key; the drawable on the
        // view is checked afterwards.
        waitUntil(() -> item.getImage("thumbnailImage") != null);
        assertNotNull(view.getDrawable());
        assertTrue(feed.requests().contains("/thumb.png"));

        // Without a feed item the task loads the address it is given.
        final ImageView alone = new ImageView(app);
        new ImageDownloaderTask(alone).execute(System.getProperty("feedUrl").replace("mobile.php", "thumb.png"));
        waitUntil(() -> alone.getDrawable() != null);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void shadowTextViewDrawsEightOffsetHaloPassesUnderItsText() throws Exception {
        final Set<String> offsets = new HashSet<>();
        final int[] halo = new int[1];
        // ShadowTextView is in the default package, which a named package can only reach by name.
        TextView text = (TextView) Class.forName("ShadowTextView").getConstructor(Context.class).newInstance(app);
        text.setText("SS1");
        text.layout(0, 0, 200, 60);
        // The canvas counts each drawText call made with shadow radius 3 as a halo pass and
        // records its offset times 100, rounded, so dx 4.24 and dy -4.24 become 424,-424; calling
        // super keeps the drawing going.
        text.draw(new Canvas(android.graphics.Bitmap.createBitmap(200, 60, android.graphics.Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String string, float x, float y, Paint paint) {
                if (paint.getShadowLayerRadius() == 3) {
                    halo[0]++;
                    offsets.add(Math.round(paint.getShadowLayerDx() * 100) + "," + Math.round(paint.getShadowLayerDy() * 100));
                }
                super.drawText(string, x, y, paint);
            }
        });
        assertEquals(8, halo[0]);
        assertEquals(8, offsets.size());
        assertTrue(offsets.contains("424,-424"));
    }
}
