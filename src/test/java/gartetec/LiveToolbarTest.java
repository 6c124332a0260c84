/*
 * Robolectric tests of the live screen's toolbar and the popups it opens. The liveUpdates poll
 * enables buttons and sets badges on what changed. The times popup builds its rows and category
 * spinners, the social popup switches segments, and the broadcast bar plays radio or opens video.
 * Where exact poll answers are needed, tests build extra LiveToolbar instances on the live
 * screen's toolbar layout and feed them JSON through loadData, so state is set without waiting on
 * polls. Those toolbars are ended before the activities are destroyed.
 */
package gartetec;

import static gartetec.LiveRallyContent.now;
import static gartetec.LiveRallyContent.rally;
import static gartetec.TestFeed.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.gartetec.R;

import gartetec.model.LiveRally;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LiveToolbarTest {

    @Rule
    public TestFeed feed = new TestFeed();

    private final List<ActivityController<?>> started = new ArrayList<>();
    private final List<LiveToolbar> toolbars = new ArrayList<>();

    @After
    public void destroy() {
        // Toolbars are ended first, while their activities still exist.
        for (LiveToolbar toolbar : toolbars) toolbar.end();
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** A toolbar on the live screen's layout, shown for the rally. */
    private LiveToolbar toolbar(Activity screen, JSONObject rally) throws Exception {
        // Binds to the screen's own toolbar views, so it shares them with the toolbar the screen
        // already runs. The assertions read those shared views.
        LiveToolbar toolbar = new LiveToolbar((LinearLayout) screen.findViewById(R.id.live_toolbar), screen);
        toolbars.add(toolbar);
        toolbar.show(new LiveRally(rally));
        return toolbar;
    }

    /**
     * Builds a liveUpdates answer in which isBroadcasting is true when video or radio is on. For
     * example, video false and radio true give isBroadcasting true.
     */
    private static String updates(String standings, String times, String social, boolean video, boolean radio) throws Exception {
        return new JSONObject().put("standingsHash", standings).put("timesHash", times).put("socialHash", social)
                .put("isBroadcasting", video || radio).put("isVideoBroadcasting", video).put("isRadioBroadcasting", radio).toString();
    }

    /**
     * Empties the started-activity queue, so a later getNextStartedActivity returns only intents
     * started after this call.
     */
    private static void drain(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) ;
    }

    @Test
    public void liveUpdatesEnableTheButtonsAndBadgeWhatChanged() throws Exception {
        feed.put("liveUpdates", updates("s1", "t1", "c1", false, true));
        feed.put("liveRally", rally(now() - 60).toString());
        final LiveActivity live = open(LiveActivity.class, new Intent());
        final View times = live.findViewById(R.id.live_times_button);
        // The screen's own poll enables the buttons. By then exactly one liveUpdates request for
        // rally 7 has been made, and its first answer raises no badge.
        waitUntil(() -> times.isEnabled());
        assertEquals(1, feed.count("liveUpdates&liveRallyId=7"));
        assertTrue(live.findViewById(R.id.live_standings_button).isEnabled());
        assertEquals(View.GONE, live.findViewById(R.id.live_times_notification).getVisibility());

        LiveToolbar toolbar = toolbar(live, rally(now() - 60));
        // The first load sets the hashes to compare against. With cycles at 1, the second load
        // badges times and social, whose hashes changed from t1 and c1, while standings stays s1
        // and gets no badge.
        toolbar.loadData(updates("s1", "t1", "c1", false, true), "liveUpdates");
        toolbar.cycles = 1;
        toolbar.loadData(updates("s1", "t2", "c2", false, true), "liveUpdates");
        assertEquals(View.VISIBLE, live.findViewById(R.id.live_times_notification).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.live_social_notification).getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.live_standings_notification).getVisibility());
        // Tapping times clears its badge and starts the times popup with the request for rally 7.
        times.performClick();
        assertEquals(View.GONE, live.findViewById(R.id.live_times_notification).getVisibility());
        Intent timesIntent = shadowOf(live).getNextStartedActivity();
        assertEquals("liveStageTimes&liveRallyId=7", timesIntent.getStringExtra("request"));

        // A rally without standings hides the standings selector.
        toolbar(live, rally(now() - 60).put("hasStandings", false));
        assertEquals(View.GONE, live.findViewById(R.id.standings_select_container).getVisibility());

        // Standings that first come with a later poll raise their badge, and the rest is still read.
        live.findViewById(R.id.live_standings_notification).setVisibility(View.GONE);
        LiveToolbar later = toolbar(live, rally(now() - 60));
        // This first answer carries no standings hash at all.
        later.loadData(new JSONObject().put("timesHash", "t1").toString(), "liveUpdates");
        later.cycles = 1;
        later.loadData(updates("s1", "t1", "c1", false, false), "liveUpdates");
        assertEquals(View.VISIBLE, live.findViewById(R.id.live_standings_notification).getVisibility());
        // Radio is off in the later answer, so its button is disabled.
        assertFalse(live.findViewById(R.id.live_radio_button).isEnabled());
    }

    @Test
    public void timesPopupShowsHeaderRowsCategoriesAndTheDelayNotice() throws Exception {
        // Two category lists: stages with SS2 preselected at position 1, and classes with All at
        // position 0. Each value carries a request fragment.
        String categories = "[{\"selectedPos\":1,\"values\":[{\"request\":\"&stage=1\",\"label\":\"SS1\"},{\"request\":\"&stage=2\",\"label\":\"SS2\"}]},"
                + "{\"selectedPos\":0,\"values\":[{\"request\":\"&class=all\",\"label\":\"All\"},{\"request\":\"&class=4WD\",\"label\":\"4WD\"}]}]";
        // The second item has no totalTime.
        String items = "[{\"pos\":\"1\",\"shortDriver\":\"A\",\"shortCodriver\":\"X\",\"carNum\":\"1\",\"class\":\"4WD\",\"totalTime\":\"12:01.4\",\"diffFirst\":\"-\"},"
                + "{\"pos\":\"2\",\"shortDriver\":\"B\",\"shortCodriver\":\"Y\",\"carNum\":\"7\",\"class\":\"2WD\",\"diffFirst\":\"+8.5\"}]";
        // isTimeDelay true brings a list footer and the delay notice.
        feed.put("liveStageTimes", "{\"stageTitle\":\"SS2\",\"items\":" + items + ",\"categories\":" + categories + ",\"isTimeDelay\":true}");
        feed.put("liveStageTimes&liveRallyId=7&stage=2&class=4WD", "{\"stageTitle\":\"SS2 4WD\",\"items\":[]}");
        final LiveTimesPopup popup = open(LiveTimesPopup.class, new Intent().putExtra("title", "Stage Times").putExtra("request", "liveStageTimes&liveRallyId=7"));
        waitUntil(() -> popup.findViewById(R.id.live_times_loading).getVisibility() == View.GONE);
        assertEquals("Stage Times", ((TextView) popup.findViewById(R.id.header)).getText().toString());
        assertEquals("SS2", ((TextView) popup.findViewById(R.id.live_time_title)).getText().toString());
        ListView list = (ListView) popup.findViewById(R.id.live_times_list);
        assertEquals(1, list.getFooterViewsCount());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.timesDelayNotice).getVisibility());
        // Adapter position 0 is the header row, so the second item sits at position 2, and its row
        // hides the missing time.
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("Pos", ((TextView) header.findViewById(R.id.live_time_pos)).getText().toString());
        assertEquals("Team", ((TextView) header.findViewById(R.id.live_time_team_header)).getText().toString());
        assertEquals("Time", ((TextView) header.findViewById(R.id.live_time_time)).getText().toString());
        View second = list.getAdapter().getView(2, null, list);
        assertEquals(View.GONE, second.findViewById(R.id.live_time_time).getVisibility());
        assertEquals("7", ((TextView) second.findViewById(R.id.live_time_carNum)).getText().toString());

        Spinner stages = (Spinner) popup.findViewById(R.id.category_select_1);
        Spinner classes = (Spinner) popup.findViewById(R.id.category_select_2);
        // There are only two category lists, so the third spinner stays hidden and the first shows
        // the preselected SS2.
        assertEquals(View.VISIBLE, classes.getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.category_select_3).getVisibility());
        assertEquals(1, stages.getSelectedItemPosition());
        popup.categories.get(1).spinnerSet = true;
        // Choosing 4WD while SS2 stays selected appends &stage=2 and &class=4WD to
        // liveStageTimes&liveRallyId=7, the request the feed answers with the SS2 4WD title.
        popup.onItemSelected(classes, null, 1, 1);
        waitUntil(() -> "SS2 4WD".equals(((TextView) popup.findViewById(R.id.live_time_title)).getText().toString()));
        // That answer has no isTimeDelay, so the footer and the notice go away.
        assertEquals(0, ((ListView) popup.findViewById(R.id.live_times_list)).getFooterViewsCount());
        assertEquals(View.GONE, popup.findViewById(R.id.timesDelayNotice).getVisibility());

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) popup.findViewById(R.id.swipeContainer);
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called directly. The same request is then made a second time.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitUntil(() -> feed.count("liveStageTimes&liveRallyId=7&stage=2&class=4WD") == 2);

        // A touch-down at negative coordinates closes the popup.
        popup.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -50, -50, 0));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void socialPopupSwitchesSegmentsAndClosesOnBack() throws Exception {
        feed.put("liveRally", rally(now() - 60).toString());
        feed.put("liveSocial", "{\"items\":[{\"postType\":\"socialText\",\"user\":\"Fan\",\"timeVia\":\"now\",\"content\":\"Hi\"}]}");
        final LiveActivity live = open(LiveActivity.class, new Intent());
        waitUntil(() -> live.findViewById(R.id.live_toolbar).getVisibility() == View.VISIBLE);
        live.findViewById(R.id.live_social_button).performClick();
        Intent social = shadowOf(live).getNextStartedActivity();
        // The popup is opened from the intent that the social button recorded.
        final LivePopup popup = open(LivePopup.class, social);
        waitUntil(() -> popup.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // The first load asks for every post type.
        assertEquals(1, feed.count("liveSocial&liveRallyId=7&type=all"));
        LinearLayout segments = (LinearLayout) popup.findViewById(R.id.segment_view);
        assertEquals(3, segments.getChildCount());
        Button event = (Button) segments.getChildAt(2);
        assertEquals("Event", event.getText().toString());
        // Down, move and up make a full tap on the Event segment, which reloads with type=event.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            event.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        }
        // Waiting for the refresh to stop makes sure the reload has finished before the request
        // count is read.
        waitUntil(() -> !((SwipeRefreshLayout) popup.findViewById(R.id.swipeContainer)).isRefreshing());
        assertEquals(1, feed.count("liveSocial&liveRallyId=7&type=event"));
        // The chosen segment turns bold and the others turn dark grey.
        assertEquals(Typeface.BOLD, event.getTypeface().getStyle());
        assertEquals(Color.DKGRAY, ((Button) segments.getChildAt(0)).getCurrentTextColor());
        FeedScreensTest.pressBack(popup);
        assertTrue(popup.isFinishing());
    }

    @Test
    public void broadcastBarPlaysWhatIsOnAirAndFollowsTheUpdates() throws Exception {
        feed.put("liveRally", rally(now() - 60).put("videoUrl", "fb://page?id=123_456").toString());
        final LiveActivity live = open(LiveActivity.class, new Intent());
        waitUntil(() -> live.findViewById(R.id.live_toolbar).getVisibility() == View.VISIBLE);
        // A second toolbar for the same rally drives the shared views with chosen poll answers.
        LiveToolbar toolbar = toolbar(live, rally(now() - 60).put("videoUrl", "fb://page?id=123_456"));
        View broadcast = live.findViewById(R.id.live_broadcast_button);
        View bar = live.findViewById(R.id.live_broadcast_toolbar);
        assertTrue(broadcast.isEnabled());
        broadcast.performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(live.findViewById(R.id.live_radio_button).isEnabled());
        assertFalse(live.findViewById(R.id.live_video_button).isEnabled());

        // Radio plays through the VideoView, and a progress bar shows until it is prepared.
        live.findViewById(R.id.live_radio_button).performClick();
        VideoView video = (VideoView) live.findViewById(R.id.videoView);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.audioProgressbar).getVisibility());
        // A prepared player with 60 seconds of media is handed to the view's prepared listener,
        // which hides the progress bar.
        MediaPlayer player = new MediaPlayer();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/radio.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        player.setDataSource("http://127.0.0.1/radio.mp3");
        shadowOf(player).setState(ShadowMediaPlayer.State.PREPARED);
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertEquals(View.GONE, live.findViewById(R.id.audioProgressbar).getVisibility());
        // Marks which of the four broadcasting frames have been the button's background. Seeing
        // two different frames shows the background is cycling.
        final int[] frames = new int[4];
        waitUntil(() -> {
            int res = shadowOf(broadcast.getBackground()).getCreatedFromResId();
            for (int i = 0; i < 4; i++) if (res == new int[] {R.drawable.broadcasting0, R.drawable.broadcasting1, R.drawable.broadcasting2, R.drawable.broadcasting3}[i]) frames[i] = 1;
            return frames[0] + frames[1] + frames[2] + frames[3] >= 2;
        });

        // Nothing on air: the bar closes, playback stops and the button is disabled.
        toolbar.loadData(updates("s", "t", "c", false, true), "liveUpdates");
        toolbar.cycles = 1;
        toolbar.loadData(updates("s", "t", "c", false, false), "liveUpdates");
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, video.getVisibility());
        assertFalse(broadcast.isEnabled());
        // Back on air: the button returns with its badge.
        toolbar.loadData(updates("s", "t", "c", true, false), "liveUpdates");
        assertTrue(broadcast.isEnabled());
        assertEquals(View.VISIBLE, live.findViewById(R.id.live_broadcast_notification).getVisibility());
        assertTrue(live.findViewById(R.id.live_video_button).isEnabled());

        // The video source is a Facebook link: without the app the user is told it is needed.
        broadcast.performClick();
        live.findViewById(R.id.live_video_button).performClick();
        // Without the app installed, tapping video shows a dialog saying the app is needed.
        AlertDialog needed = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(needed).getMessage().toString().contains("Facebook app"));
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        // The queue is emptied so the next intent read is the one the video tap starts.
        drain(live);
        live.findViewById(R.id.live_video_button).performClick();
        Intent app = shadowOf(live).getNextStartedActivity();
        assertEquals("com.facebook.katana", app.getPackage());
        // The id 123_456 splits at the underscore into page 123 and video 456.
        assertEquals("https://www.facebook.com/123/videos/456", app.getDataString());
    }
}
