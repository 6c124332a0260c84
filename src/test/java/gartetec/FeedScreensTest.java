/*
 * Exercises FeedListActivity, WebViewActivity, MainMenu, GetData and App.makeTimeAgo under
 * Robolectric against a feed served by the TestFeed rule. Each test sets the body for a request
 * key with feed.put, opens a screen, and waits until the progress bar is gone. It then inspects
 * rows built fresh from the adapter, or taps items and checks the intent Robolectric recorded
 * instead of starting. feed.count shows how often a request was actually fetched, and waitUntil
 * covers work that finishes on other threads. ROWS holds one item of each row type, so row
 * positions 0 to 9 in several tests refer to its items in order.
 */
package gartetec;

import static gartetec.TestFeed.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.gartetec.R;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FeedScreensTest {

    /**
     * A new rule instance per test; bodies set with put and counts read with count belong to that
     * test only.
     */
    @Rule
    public TestFeed feed = new TestFeed();

    /**
     * Current time in whole seconds since the epoch, the unit the feed's startTime and postTime
     * fields use. Truncating to int holds while the seconds fit in a signed 32-bit value.
     */
    static int now() {
        return (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    }

    /**
     * Times are fixed when the class loads. 90061 s is 86400 + 3600 + 60 + 1, so the next rally
     * starts one day, one hour, one minute and one second later and its day field shows "01". The
     * Twitter post is 7200 s old, giving "2 hours ago via Twitter". Item order matters: positions
     * 0 to 9 are used directly by row() and performItemClick.
     */
    static final String ROWS = "{\"items\":["
            + "{\"type\":\"nextRally\",\"title\":\"Next rally\",\"startTime\":" + (now() + 90061) + ",\"featureImage\":\"\"},"
            + "{\"type\":\"news\",\"feature\":\"1\",\"title\":\"Feature\",\"byLine\":\"By us\",\"link\":\"http://f.example/1\"},"
            + "{\"postType\":\"socialText\",\"user\":\"Fan\",\"postTime\":" + (now() - 7200) + ",\"network\":\"Twitter\",\"content\":\"Hi\",\"link\":\"https://twitter.com/x\"},"
            + "{\"postType\":\"socialPhoto\",\"user\":\"Team\",\"postTime\":" + now() + ",\"network\":\"Instagram\",\"width\":\"3\",\"height\":\"2\",\"link\":\"https://www.instagram.com/p/1\"},"
            + "{\"postType\":\"socialVideo\",\"user\":\"Team\",\"timeVia\":\"now via YouTube\",\"width\":\"3\",\"height\":\"2\",\"iosUrl\":\"youtube://abc\",\"link\":\"http://v.example/abc\"},"
            + "{\"type\":\"driver\",\"position\":\"Pos\",\"name\":\"Driver\",\"points\":\"Pts\",\"isHeader\":\"1\"},"
            + "{\"type\":\"rally\",\"id\":\"31\",\"title\":\"Next event\",\"isNext\":\"1\",\"isComplete\":\"0\",\"status\":\"Soon\",\"website\":\"http://rally.example/\"},"
            + "{\"type\":\"rally\",\"id\":\"30\",\"title\":\"Past event\",\"isNext\":\"0\",\"isComplete\":\"1\",\"status\":\"Results\"},"
            + "{\"type\":\"eventText\",\"fullName\":\"Control\",\"timeVia\":\"1 min ago\",\"content\":\"Delay\"},"
            + "{\"type\":\"news\",\"title\":\"Plain news\",\"link\":\"http://n.example/1\",\"shareLink\":\"http://n.example/s1\"}]}";

    /**
     * setup runs create, start and resume, which starts the feed request. The progress bar turning
     * GONE marks that an answer with items has been shown, so callers can read the adapter right
     * away.
     */
    private FeedListActivity openList(Intent intent) throws Exception {
        final FeedListActivity list = Robolectric.buildActivity(FeedListActivity.class, intent).setup().get();
        waitUntil(() -> list.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return list;
    }

    /**
     * The photos request uses the gallery grid, and every other request uses the plain list.
     * Passing null as the convert view makes the adapter inflate a new row each time, so a row can
     * be inspected even when it is not laid out on screen.
     */
    private static View row(FeedListActivity list, int position) {
        AbsListView view = (AbsListView) list.findViewById(list.request.equals("photos") ? R.id.galleries_grid : R.id.custom_list);
        ListAdapter adapter = view.getAdapter();
        return adapter.getView(position, null, view);
    }

    @Test
    public void feedListLoadsTheLatestAndShowsARowOfEachType() throws Exception {
        // An Intent with no request extra makes the list ask for the latest feed, so the body is
        // registered under that key.
        feed.put("latest&liveFeature=true", ROWS);
        FeedListActivity list = openList(new Intent());
        // Only one fetch is expected from opening the screen.
        assertEquals(1, feed.count("latest&liveFeature=true"));
        assertEquals(10, ((AbsListView) list.findViewById(R.id.custom_list)).getAdapter().getCount());

        final View live = row(list, 0);
        assertEquals("Next rally", ((TextView) live.findViewById(R.id.liveFeatTitle)).getText().toString());
        // The countdown fills in after the row is built, so the test waits for the day field;
        // 90061 s ahead gives day "01".
        waitUntil(() -> "01".equals(((TextView) live.findViewById(R.id.liveFeatDay)).getText().toString()));
        assertEquals(View.VISIBLE, live.findViewById(R.id.liveFeatCountdown).getVisibility());
        assertNotNull(row(list, 1).findViewById(R.id.featImage));
        View social = row(list, 2);
        // A socialText row is inflated without an image view.
        assertNull(social.findViewById(R.id.image));
        assertEquals("2 hours ago via Twitter", ((TextView) social.findViewById(R.id.timeAgo)).getText().toString());
        // The photo row hides its play button, while the video row at position 4 shows it.
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.playButton).getVisibility());
        assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.playButton).getVisibility());
        // The driver item with isHeader "1" renders its cells in bold.
        assertEquals(Typeface.BOLD, ((TextView) row(list, 5).findViewById(R.id.driver)).getTypeface().getStyle());
        // The rally marked isNext and not complete shows its status in red, and the completed one
        // at position 7 does not.
        assertEquals(Color.RED, ((TextView) row(list, 6).findViewById(R.id.status)).getCurrentTextColor());
        assertTrue(((TextView) row(list, 7).findViewById(R.id.status)).getCurrentTextColor() != Color.RED);
        // The eventText row has no user image view, unlike social rows.
        assertNull(row(list, 8).findViewById(R.id.userImage));
        assertEquals("Plain news", ((TextView) row(list, 9).findViewById(R.id.title)).getText().toString());
        // A plain news item without feature "1" uses a row that has no status view.
        assertNull(row(list, 9).findViewById(R.id.status));

        // Pull to refresh repeats the current request.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.findViewById(R.id.swipeContainer);
        // No swipe gesture is simulated; SwipeRefreshLayout's private mListener is read by
        // reflection and called directly, as a completed pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The count reaching 2 shows the refresh repeated the same request key rather than a
        // different one.
        waitUntil(() -> feed.count("latest&liveFeature=true") == 2);

        // The countdown of a shown row stops once its screen is closed.
        ActivityController<FeedListActivity> closed = Robolectric.buildActivity(FeedListActivity.class, new Intent()).setup();
        // Unlike row(), this needs the actual laid-out child, because that row's own countdown
        // must be watched after the screen closes.
        waitUntil(() -> ((AbsListView) closed.get().findViewById(R.id.custom_list)).getChildCount() > 0);
        final TextView secs = (TextView) ((AbsListView) closed.get().findViewById(R.id.custom_list)).getChildAt(0).findViewById(R.id.liveFeatSec);
        // The seconds field is non-empty once the countdown has started ticking on this row.
        waitUntil(() -> secs.getText().length() > 0);
        closed.pause().stop().destroy();
        // The text is cleared after destroy. If the countdown still ran, the 1.5 s wait and the
        // main-looper idle would let it write a new value, and the assert would fail.
        secs.setText("");
        Thread.sleep(1500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("", secs.getText().toString());

        // An animated photo shows without being kept as a still.
        feed.putFile("a.gif", android.util.Base64.decode("R0lGODlhAQABAIAAAP///wAAACH5BAAKAAAALAAAAAABAAEAAAICRAEAIfkEAAoAAAAsAAAAAAEAAQAAAgJMAQA7", 0));
        feed.put("social", "{\"items\":[{\"postType\":\"socialPhoto\",\"user\":\"Team\",\"width\":\"1\",\"height\":\"1\",\"image\":\""
                + System.getProperty("feedUrl").replace("mobile.php", "a.gif") + "\"}]}");
        FeedListActivity photos = openList(new Intent().putExtra("request", "social"));
        final android.widget.ImageView photo = (android.widget.ImageView) row(photos, 0).findViewById(R.id.image);
        // The image is loaded after the row is built; a drawable being set shows the animated file
        // was displayed.
        waitUntil(() -> photo.getDrawable() != null);
    }

    @Test
    public void photosUseTheGalleryGridAndAnswersWithoutItemsLeaveTheScreenLoading() throws Exception {
        // The single photo item is enough to fill the gallery grid.
        feed.put("photos", "{\"items\":[{\"type\":\"photo\",\"title\":\"Day one\",\"link\":\"http://p.example/1\",\"shareLink\":\"http://p.example/s\"}]}");
        // The header extra sets the screen's title text.
        FeedListActivity photos = openList(new Intent().putExtra("request", "photos").putExtra("header", "Photos"));
        assertEquals("Photos", ((TextView) photos.findViewById(R.id.header)).getText().toString());
        assertEquals("Day one", ((TextView) row(photos, 0).findViewById(R.id.title)).getText().toString());
        AbsListView grid = (AbsListView) photos.findViewById(R.id.galleries_grid);
        // Tapping a gallery cell opens the in-app web view with the item's link as the url extra.
        grid.performItemClick(row(photos, 0), 0, 0);
        Intent web = shadowOf(photos).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://p.example/1", web.getStringExtra("url"));

        // Neither a JSON array in place of the object nor an empty items array gives rows to show.
        // For both bodies the list stays hidden and the progress bar stays visible.
        for (String answer : new String[] {"[1,2]", "{\"items\":[]}"}) {
            feed.put("news", answer);
            final FeedListActivity news = Robolectric.buildActivity(FeedListActivity.class, new Intent().putExtra("request", "news")).setup().get();
            waitUntil(() -> feed.count("news") > 0);
            // A fixed wait followed by idling the main looper lets any result posted after the
            // fetch run before the visibility is checked.
            Thread.sleep(300);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, news.findViewById(R.id.progressBar).getVisibility());
            assertEquals(View.GONE, news.findViewById(R.id.custom_list).getVisibility());
        }

        // A request that makes no URL still answers its caller.
        final String[] answered = new String[1];
        // The callback receives the request string as its second argument, so the test can match
        // the answer to the request it made.
        new GetData((result, request) -> answered[0] = request).execute("https//feed");
        waitUntil(() -> "https//feed".equals(answered[0]));
    }

    @Test
    public void itemTapsOpenTheirScreenOrApp() throws Exception {
        feed.put("latest&liveFeature=true", ROWS);
        FeedListActivity list = openList(new Intent());
        AbsListView view = (AbsListView) list.findViewById(R.id.custom_list);

        // Position 7 is the completed rally with id 30. Its tap opens the live times popup with a
        // standings request built from that id.
        view.performItemClick(null, 7, 0);
        Intent times = shadowOf(list).getNextStartedActivity();
        assertEquals(LiveTimesPopup.class.getName(), times.getComponent().getClassName());
        assertEquals("liveStandings&rallyEventId=30", times.getStringExtra("request"));
        // Position 6 is the upcoming rally; its website goes to ACTION_VIEW instead of a screen of
        // the app.
        view.performItemClick(null, 6, 0);
        Intent site = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://rally.example/", site.getDataString());
        // The Instagram photo row targets the Instagram app package.
        view.performItemClick(null, 3, 0);
        assertEquals("com.instagram.android", shadowOf(list).getNextStartedActivity().getPackage());
        // The video row targets the YouTube app with a watch URL for id abc, the id its iosUrl and
        // link both end with.
        view.performItemClick(null, 4, 0);
        Intent youtube = shadowOf(list).getNextStartedActivity();
        assertEquals("com.google.android.youtube", youtube.getPackage());
        assertEquals("http://www.youtube.com/watch?v=abc", youtube.getDataString());
        // The header row of the driver standings starts nothing.
        view.performItemClick(null, 5, 0);
        assertNull(shadowOf(list).getNextStartedActivity());
        // The plain news row opens the web view with link as url and shareLink as shareUrl.
        view.performItemClick(null, 9, 0);
        Intent web = shadowOf(list).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://n.example/1", web.getStringExtra("url"));
        assertEquals("http://n.example/s1", web.getStringExtra("shareUrl"));

        // Without the Twitter app the link opens in the web view.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        view.performItemClick(null, 2, 0);
        Intent fallback = shadowOf(list).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), fallback.getComponent().getClassName());
        assertEquals("https://twitter.com/x", fallback.getStringExtra("url"));

        // The live feature row opens the live screen and also finishes the list.
        view.performItemClick(null, 0, 0);
        assertEquals(LiveActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(list.isFinishing());
    }

    @Test
    public void theListOpenedFromTheSplashAsksForARatingOnceDueAndOpensTheStore() throws Exception {
        feed.put("latest&liveFeature=true", ROWS);
        // 4 × 86400000 ms puts the first launch four days back, with one launch already counted.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_rater", 0).edit()
                .putInt("launch_count", 1).putLong("first_launch", System.currentTimeMillis() - 4 * 86400000L).commit();
        // The first opening marked firstRun shows no prompt; only the second opening below does.
        openList(new Intent().putExtra("firstRun", true));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        FeedListActivity list = openList(new Intent().putExtra("firstRun", true));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate GarteTec", shadowOf(dialog).getTitle().toString());
        // The positive button is clicked and the main looper is idled so the store intent posted
        // from the click is recorded.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent store = shadowOf(list).getNextStartedActivity();
        // The expected store URL carries the app id and an App Rate referrer.
        assertEquals("https://play.google.com/store/apps/details?id=com.gartetec&referrer=utm_source=App Rate", store.getDataString());
    }

    @Test
    public void mainMenuOpensEachScreenAndClosesTheCallerButNotTheScreenAlreadyShown() throws Exception {
        // Screens built with create() only run onCreate and do not fetch from the feed. A news
        // body is still registered in case a started screen asks for it.
        feed.put("news", ROWS);
        // The three arrays are parallel: item i must start a list with requests[i] and headers[i].
        int[] items = {R.id.latest, R.id.standings, R.id.rallies, R.id.news, R.id.videos, R.id.photos, R.id.social};
        String[] requests = {"latest&liveFeature=true", "driverStandings", "rallies", "news", "videos", "photos", "social"};
        String[] headers = {"Latest", "CRC Driver Standings", "Events / Results", "News", "Videos", "Photos", "Social"};
        for (int i = 0; i < items.length; i++) {
            // The caller's request "other" matches no menu item, so every item counts as a
            // different screen. Selecting one starts it and finishes the caller.
            FeedListActivity caller = Robolectric.buildActivity(FeedListActivity.class, new Intent().putExtra("request", "other")).create().get();
            assertTrue(caller.onOptionsItemSelected(new RoboMenuItem(items[i])));
            Intent next = shadowOf(caller).getNextStartedActivity();
            assertEquals(requests[i], next.getStringExtra("request"));
            assertEquals(headers[i], next.getStringExtra("header"));
            assertTrue(caller.isFinishing());

            // A list built from the started intent is already the screen of that item. Selecting
            // it again returns false and starts nothing.
            FeedListActivity shown = Robolectric.buildActivity(FeedListActivity.class, next).create().get();
            assertFalse(shown.onOptionsItemSelected(new RoboMenuItem(items[i])));
            assertNull(shadowOf(shown).getNextStartedActivity());
        }
        FeedListActivity caller = Robolectric.buildActivity(FeedListActivity.class, new Intent().putExtra("request", "news")).create().get();
        // Live is the one item that starts LiveActivity instead of another list.
        assertTrue(caller.onOptionsItemSelected(new RoboMenuItem(R.id.live)));
        assertEquals(LiveActivity.class.getName(), shadowOf(caller).getNextStartedActivity().getComponent().getClassName());
        // From the live screen itself the live item returns false, the same rule as for lists.
        assertFalse(new MainMenu().selectItem(Robolectric.buildActivity(LiveActivity.class).get(), new RoboMenuItem(R.id.live)));
    }

    @Test
    public void webViewLoadsItsPageShowsCustomViewsStepsBackAndShares() throws Exception {
        Intent intent = new Intent().putExtra("url", "http://n.example/1").putExtra("shareUrl", "http://n.example/s1");
        // The url extra is loaded at setup, as getLastLoadedUrl confirms.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) page.findViewById(R.id.webView);
        assertEquals("http://n.example/1", shadowOf(webView).getLastLoadedUrl());
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // The progress bar is visible while loading is under 100 and gone at 100.
        chrome.onProgressChanged(webView, 50);
        assertEquals(View.VISIBLE, page.findViewById(R.id.webProgressBar).getVisibility());
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.GONE, page.findViewById(R.id.webProgressBar).getVisibility());

        // One flag per custom-view callback records whether the activity asked that view to hide.
        final boolean[] hidden = new boolean[2];
        View video = new View(page);
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        // A second custom view while one is already shown is refused at once through its own
        // callback, and the first video stays in the container.
        chrome.onShowCustomView(new View(page), () -> hidden[1] = true);
        assertTrue(hidden[1]);
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(video, ((FrameLayout) page.findViewById(R.id.customViewContainer)).getChildAt(0));
        // Back first closes the custom view: its callback runs and the web view is shown again.
        pressBack(page);
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, webView.getVisibility());
        // Next, back steps through the web view's history while it can go back, and only finishes
        // the activity once it cannot.
        shadowOf(webView).setCanGoBack(true);
        pressBack(page);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        pressBack(page);
        assertTrue(page.isFinishing());

        RoboMenu menu = new RoboMenu(page);
        // A normal page's menu offers share, and selecting it wraps a send intent carrying
        // shareUrl in a chooser.
        page.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.share));
        assertTrue(page.onOptionsItemSelected(new RoboMenuItem(R.id.share)));
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://n.example/s1", send.getStringExtra(Intent.EXTRA_TEXT));

        // With isLive set, the page shows the main menu items in place of share.
        WebViewActivity live = Robolectric.buildActivity(WebViewActivity.class, new Intent(intent).putExtra("isLive", true)).setup().get();
        RoboMenu mainMenu = new RoboMenu(live);
        live.onCreateOptionsMenu(mainMenu);
        assertNotNull(mainMenu.findItem(R.id.social));
        assertNull(mainMenu.findItem(R.id.share));
    }

    /**
     * Both key events are dispatched, as a real press sends them, so handlers that act on either
     * ACTION_DOWN or ACTION_UP see the back key.
     */
    static void pressBack(android.app.Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void makeTimeAgoPicksTheLargestWholeUnit() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        assertEquals("30 secs ago", App.makeTimeAgo(context, now() - 30));
        assertEquals("1 mins ago", App.makeTimeAgo(context, now() - 60));
        assertEquals("1 hours ago", App.makeTimeAgo(context, now() - 5399));
        assertEquals("23 hours ago", App.makeTimeAgo(context, now() - 86399));
        assertEquals("2 days ago", App.makeTimeAgo(context, now() - 2 * 86400));
    }

    @Test
    public void rowTypeFollowsTheAdaptersOrderOfChecks() throws Exception {
        // Each item carries fields of two row types, so the row it gets shows which check the
        // adapter makes first. A nextRally type wins over feature, feature over postType, and
        // postType over type.
        feed.put("news", "{\"items\":["
                + "{\"type\":\"nextRally\",\"feature\":\"1\",\"startTime\":" + (now() - 10) + "},"
                + "{\"feature\":\"1\",\"postType\":\"socialText\"},"
                + "{\"type\":\"rally\",\"postType\":\"socialText\"},"
                + "{\"type\":\"eventText\",\"postType\":\"socialVideo\",\"width\":\"1\",\"height\":\"1\"},"
                + "{\"type\":\"video\"}]}");
        FeedListActivity list = openList(new Intent().putExtra("request", "news"));
        final View live = row(list, 0);
        // A start time 10 s in the past switches the live row to its live-now label and hides the
        // countdown.
        waitUntil(() -> live.findViewById(R.id.liveFeatLiveNow).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, live.findViewById(R.id.liveFeatCountdown).getVisibility());
        assertNotNull(row(list, 1).findViewById(R.id.featImage));
        // The rally-plus-socialText item gets a social row, which has a user image.
        assertNotNull(row(list, 2).findViewById(R.id.userImage));
        // The eventText-plus-socialVideo item gets the video row.
        assertNotNull(row(list, 3).findViewById(R.id.playButton));
        // A type video item gets a row with a thumbnail.
        assertNotNull(row(list, 4).findViewById(R.id.thumbImage));
    }
}
