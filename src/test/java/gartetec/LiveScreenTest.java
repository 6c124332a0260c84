/*
 * Robolectric tests that drive the live rally screen from end to end. Each test loads a rally
 * fixture into the TestFeed rule, opens LiveActivity and waits on the main looper until views or
 * map state settle before it asserts. The fixture from LiveRallyContent is timed relative to
 * now(), so one builder gives a screen with no rally, a countdown, a restart or a running map.
 * Controllers built through open are kept in started and torn down after each test. The last test
 * builds LiveRally directly, with no screen, to check parsing, downtime arithmetic and car
 * updates.
 */
package gartetec;

import static gartetec.LiveRallyContent.car;
import static gartetec.LiveRallyContent.now;
import static gartetec.LiveRallyContent.rally;
import static gartetec.TestFeed.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetec.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import gartetec.model.LiveCar;
import gartetec.model.LiveRally;
import gartetec.model.LiveStage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LiveScreenTest {

    @Rule
    public TestFeed feed = new TestFeed();

    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
    }

    /**
     * setup() runs create, start and resume and makes the activity visible, so the layout is
     * inflated before the caller looks up views.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * The feed must hold the rally answer before the activity is built, because the screen
     * requests it while starting. The wait ends once the progress bar is gone, which means the
     * answer was handled.
     */
    private LiveActivity openLive(JSONObject rally) throws Exception {
        feed.put("liveRally", rally.toString());
        final LiveActivity live = open(LiveActivity.class, new Intent());
        waitUntil(() -> live.findViewById(R.id.liveProgressBar).getVisibility() == View.GONE);
        // The map is awaited only for a rally that has started and whose id is not "0". For a
        // future rally or no rally the screen shows the countdown or the no-rally view and the map
        // may never be set, so waiting would time out.
        if (live.liveRally != null && live.liveRally.startTime <= now() && !"0".equals(live.liveRally.id)) waitUntil(() -> live.map != null);
        return live;
    }

    /**
     * Returns 1 or 0 so that marker presence can be summed and compared as plain integers.
     */
    private static int onMap(LiveActivity live, Marker marker) {
        return live.map.getMarkers().contains(marker) ? 1 : 0;
    }

    @Test
    public void liveRallyShowsNoRallyCountdownOrTheMapWithStagesServiceAndCars() throws Exception {
        // An id of "0", the text "null" as the id and a body that is not JSON must each end on the
        // no-rally view.
        for (String answer : new String[] {"{\"id\":\"0\"}", "{\"id\":\"null\"}", "not json"}) {
            feed.put("liveRally", answer);
            final LiveActivity none = open(LiveActivity.class, new Intent());
            waitUntil(() -> none.findViewById(R.id.norally).getVisibility() == View.VISIBLE);
        }

        // 90061 seconds is 86400 + 3600 + 60 + 1, that is one day, one hour, one minute and one
        // second. The 3 extra seconds keep the countdown at 1 day and 1 hour while the screen
        // loads.
        final LiveActivity soon = openLive(rally(now() + 90061 + 3));
        assertEquals(View.VISIBLE, soon.findViewById(R.id.countdown).getVisibility());
        assertEquals("Tall Pines", ((TextView) soon.findViewById(R.id.countdown_title)).getText().toString());
        waitUntil(() -> "1".equals(((TextView) soon.findViewById(R.id.countdown_days)).getText().toString()));
        assertEquals("1", ((TextView) soon.findViewById(R.id.countdown_hours)).getText().toString());

        // A rally three seconds from its start lets the countdown reach zero during the wait. The
        // screen then finishes and starts LiveActivity again.
        final LiveActivity starting = openLive(rally(now() + 3));
        waitUntil(() -> starting.isFinishing());
        assertEquals(LiveActivity.class.getName(), shadowOf(starting).getNextStartedActivity().getComponent().getClassName());

        // The map type is stored before the screen opens, and the assertion below shows the map
        // takes it from preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("mapType", 2).commit();
        LiveActivity live = openLive(rally(now() - 60));
        assertEquals(View.VISIBLE, live.findViewById(R.id.live_toolbar).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.live_map).getVisibility());
        assertEquals(2, live.map.getMapType());
        // There is one polyline per stage, and the fixture holds two stages.
        assertEquals(2, live.map.getPolylines().size());
        for (LiveStage stage : live.liveRally.stages) {
            // Both markers of each stage must be on the map: 1 + 1 - 1 equals 1, while a missing
            // marker gives 0 or less.
            assertEquals(1, onMap(live, stage.startMarker) + onMap(live, stage.finishMarker) - 1);
        }
        // Nine markers: a start and a finish for each of the two stages, one more marker, and one
        // for each of the four cars.
        assertEquals(2 * 2 + 1 + 4, live.map.getMarkers().size());
        for (LiveCar car : live.liveRally.cars.values()) assertEquals(1, onMap(live, car.carMarker));
        // With every stage shown, the camera aims near latitude 45.04 and is tilted 45 degrees.
        assertEquals(45.04, live.map.getCameraPosition().target.latitude, 0.01);
        assertEquals(45f, live.map.getCameraPosition().tilt, 0f);
    }

    @Test
    public void carPositionsArePolledAndMarkersMoveFadeAndLeave() throws Exception {
        // Car 1's fifth value lies 600 seconds back, car 7's last value is already past, and car 9
        // is new to the map. The checks below show how each of these cases is drawn.
        JSONObject update = new JSONObject()
                .put("a", car("1", "green", 45.031, -77.541, now() - 600, now() + 86400))
                .put("b", car("7", "red", 45.05, -77.48, now(), now() - 10))
                .put("c", car("9", "red", 45.06, -77.46, now(), now() + 86400));
        feed.put("currentPos", update.toString());
        final LiveActivity live = openLive(rally(now() - 60));
        // Car 9 exists only after the first poll has been applied, so its arrival marks that the
        // update was processed.
        waitUntil(() -> live.liveRally.cars.containsKey("9"));
        final LiveCar one = live.liveRally.cars.get("1");
        // Advances the main looper by 400 ms in twenty steps of 20 ms, so delayed marker work
        // posted by the poll has run before positions and alpha are read.
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(new LatLng(45.031, -77.541), one.carMarker.getPosition());
        // The marker for the older position is drawn partly transparent.
        assertTrue(one.carMarker.getAlpha() < 1f);
        assertEquals(1, onMap(live, live.liveRally.cars.get("9").carMarker));
        // Car 7, whose last value is in the past, and car 12, which the poll leaves out, both stay
        // off the map.
        assertEquals(0, onMap(live, live.liveRally.cars.get("7").carMarker));
        assertEquals(0, onMap(live, live.liveRally.cars.get("12").carMarker));
        // seq counts the position polls. The first poll carries seq=1 and each reload below adds
        // one, so after two reloads the request carries seq=3.
        assertTrue(feed.requests().get(feed.requests().size() - 1).endsWith("get=currentPos&liveRallyId=7&seq=1"));

        // Kept before the reloads so the same marker object can be checked as it leaves the map
        // and comes back.
        final LiveCar nine = live.liveRally.cars.get("9");
        JSONObject withoutNine = new JSONObject(update.toString());
        withoutNine.remove("c");
        feed.put("currentPos", withoutNine.toString());
        // A poll that no longer lists car 9 takes its marker off the map.
        live.findViewById(R.id.reloadButton).performClick();
        waitUntil(() -> onMap(live, nine.carMarker) == 0);
        feed.put("currentPos", update.toString());
        live.findViewById(R.id.reloadButton).performClick();
        // The third poll is awaited first, so the marker check reads the result of the restored
        // answer and not the previous one.
        waitUntil(() -> feed.count("currentPos&liveRallyId=7&seq=3") == 1);
        waitUntil(() -> onMap(live, nine.carMarker) == 1);
        // The label gives the time since the last poll, in seconds.
        waitUntil(() -> ((TextView) live.findViewById(R.id.lastUpdate)).getText().toString().matches("Updated \\d+ secs ago"));

        // The info window first shows only the car title. Its contents view is then replaced by
        // one that carries the driver details and the stage state.
        one.carMarker.showInfoWindow();
        assertEquals("#1", ((TextView) one.carMarker.getInfoContents().findViewById(R.id.carTitle)).getText().toString());
        View first = one.carMarker.getInfoContents();
        waitUntil(() -> one.carMarker.getInfoContents() != first);
        assertEquals("Driver 1", ((TextView) one.carMarker.getInfoContents().findViewById(R.id.carDetails)).getText().toString());
        assertTrue(((TextView) one.carMarker.getInfoContents().findViewById(R.id.carInfo)).getText().toString().startsWith("SS1 done - "));

        // Details of one line ending in a newline show that line and the time ago.
        update.getJSONObject("a").put("details", "Driver 1\n");
        feed.put("currentPos", update.toString());
        live.findViewById(R.id.reloadButton).performClick();
        // The stored details keep the trailing newline; only the info window drops it, as the next
        // assertion shows.
        waitUntil(() -> "Driver 1\n".equals(one.details));
        one.carMarker.showInfoWindow();
        assertEquals("Driver 1", ((TextView) one.carMarker.getInfoContents().findViewById(R.id.carDetails)).getText().toString());
        assertTrue(((TextView) one.carMarker.getInfoContents().findViewById(R.id.carInfo)).getText().toString().endsWith(" Ago"));
    }

    @Test
    public void downtimeCountsDownDisablesTheControlsAndClearsTheCarsUntilItEnds() throws Exception {
        // The downtime began 10 seconds ago and ends 15 seconds from now. Less than an hour is
        // left, so the hours field reads 0, and the screen returns to normal about 15 seconds in.
        JSONObject rally = rally(now() - 60).put("downtimes", new JSONArray().put(new JSONObject().put("start", now() - 10).put("end", now() + 15)));
        feed.put("currentPos", new JSONObject().put("a", car("1", "green", 45.03, -77.54, now(), now() + 86400)).toString());
        final LiveActivity live = openLive(rally);
        waitUntil(() -> live.findViewById(R.id.downtime_dialog).getVisibility() == View.VISIBLE);
        assertEquals("0", ((TextView) live.findViewById(R.id.downtime_hours)).getText().toString());
        // During downtime the stage selector is disabled, the follow selector is dimmed to 0.6
        // alpha, map scrolling is off, and every car is dropped even though the poll answer lists
        // car 1.
        assertFalse(live.findViewById(R.id.stage_select_button).isEnabled());
        assertEquals(0.6f, live.findViewById(R.id.follow_select_button).getAlpha(), 0.01f);
        assertFalse(live.map.getUiSettings().isScrollGesturesEnabled());
        assertTrue(live.liveRally.cars.isEmpty());

        // Once the downtime ends, the controls and gestures come back and the next poll fills the
        // cars again.
        waitUntil(() -> live.findViewById(R.id.downtime_dialog).getVisibility() == View.GONE);
        assertTrue(live.findViewById(R.id.follow_select_button).isEnabled());
        assertTrue(live.map.getUiSettings().isScrollGesturesEnabled());
        waitUntil(() -> live.liveRally.cars.containsKey("1"));
    }

    @Test
    public void adsShowOnTheVisibleScreenAndOpenTheirLink() throws Exception {
        // The single ad fields are empty, so the image and the link come from the adImages and
        // adUrls arrays.
        JSONObject rally = rally(now() - 60).put("hasAd", true).put("adImage", "").put("adUrl", "")
                .put("adImages", new JSONArray().put("http://127.0.0.1:1/ad.png")).put("adUrls", new JSONArray().put("http://sponsor.example/"));
        final LiveActivity live = openLive(rally);
        waitUntil(() -> live.findViewById(R.id.live_ad).getVisibility() == View.VISIBLE);
        // Tapping the ad starts an activity whose data is the ad's link.
        live.findViewById(R.id.live_ad).performClick();
        assertEquals("http://sponsor.example/", shadowOf(live).getNextStartedActivity().getDataString());

        // The same ad on a rally an hour away shows on the countdown screen, but its link is JSON
        // null.
        final LiveActivity soon = openLive(rally(now() + 3600).put("hasAd", true).put("adImage", "").put("adUrl", "")
                .put("adImages", new JSONArray().put("http://127.0.0.1:1/ad.png")).put("adUrls", new JSONArray().put(JSONObject.NULL)));
        waitUntil(() -> soon.findViewById(R.id.countdown_ad).getVisibility() == View.VISIBLE);
        while (shadowOf(soon).getNextStartedActivity() != null) ;
        // The queue of started activities was emptied first, so the null check below sees only
        // what this tap starts. With no link, nothing is started.
        soon.findViewById(R.id.countdown_ad).performClick();
        assertNull(shadowOf(soon).getNextStartedActivity());
    }

    @Test
    public void settingsSheetSwitchesLocationWithPermissionAndSetsTheMapType() throws Exception {
        LiveActivity live = openLive(rally(now() - 60));
        live.findViewById(R.id.settingsButton).performClick();
        // Idling the main looper lets the settings sheet appear before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        LiveSettings sheet = live.liveSettings;
        assertFalse(sheet.locationToggle.isChecked());

        // Turning location on without the permission requests fine location. A denial in the
        // result switches the toggle back off.
        sheet.locationToggle.setChecked(true);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(live).getLastRequestedPermission().requestedPermissions[0]);
        live.onRequestPermissionsResult(LiveActivity.LOCATION_PERMISSION, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(sheet.locationToggle.isChecked());
        // Asked before and denied for good: the app's settings are offered instead.
        while (shadowOf(live).getNextStartedActivity() != null) ;
        // The second attempt shows a dialog instead of a request. Its positive button opens the
        // app details settings screen, and the toggle stays off.
        sheet.locationToggle.setChecked(true);
        android.app.AlertDialog offer = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(live).getNextStartedActivity().getAction());
        assertFalse(sheet.locationToggle.isChecked());

        // Once the permission is granted, turning the toggle on registers one GPS request and
        // stores showLocation as true.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        sheet.locationToggle.setChecked(true);
        LocationManager locations = (LocationManager) live.getSystemService(android.content.Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        assertTrue(live.sharedPref.getBoolean("showLocation", false));
        // A fix at 45.0, -77.5 is fed to the location manager, and after it is handled the map's
        // own-location layer is on.
        android.location.Location inside = new android.location.Location(LocationManager.GPS_PROVIDER);
        inside.setLatitude(45.0);
        inside.setLongitude(-77.5);
        shadowOf(locations).simulateLocation(inside);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(live.map.isMyLocationEnabled());
        // Turning the toggle off removes the GPS request and the own-location layer.
        sheet.locationToggle.setChecked(false);
        assertTrue(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertFalse(live.map.isMyLocationEnabled());

        // There are three map type segments. An up event on the second, Satellite, sets map type 2
        // on the map and in the preferences.
        LinearLayout segments = (LinearLayout) sheet.getView().findViewById(R.id.map_type_segment_view);
        assertEquals(3, segments.getChildCount());
        assertEquals("Satellite", ((TextView) segments.getChildAt(1)).getText().toString());
        segments.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(2, live.map.getMapType());
        assertEquals(2, live.sharedPref.getInt("mapType", 0));

        // Location updates end with the screen.
        sheet.locationToggle.setChecked(true);
        // Destroying the live screen must end the GPS request. started is cleared so the @After
        // method does not destroy the screen a second time.
        started.get(started.size() - 1).pause().stop().destroy();
        started.clear();
        assertTrue(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void stageAndCarSelectionShowOneStageAndFollowACar() throws Exception {
        LiveActivity live = openLive(rally(now() - 60));
        // The stage button records an intent for the selection popup, and the popup is built here
        // from that intent.
        live.findViewById(R.id.stage_select_button).performClick();
        Intent stagesIntent = shadowOf(live).getNextStartedActivity();
        LiveSelectPopup stages = open(LiveSelectPopup.class, stagesIntent);
        AbsListView list = (AbsListView) stages.findViewById(R.id.custom_list);
        // Three rows: All plus one per stage. All is checked because no stage has been chosen yet.
        assertEquals(3, list.getAdapter().getCount());
        View all = list.getAdapter().getView(0, null, list);
        assertEquals("All", ((TextView) all.findViewById(R.id.select_name)).getText().toString());
        assertEquals(View.VISIBLE, all.findViewById(R.id.selected_check).getVisibility());
        View ss2 = list.getAdapter().getView(2, null, list);
        // A stage row starts with its length, here 12.5km, followed by the first car.
        assertTrue(((TextView) ss2.findViewById(R.id.select_details)).getText().toString().startsWith("12.5km - First car: "));
        list.performItemClick(ss2, 2, 0);
        assertEquals(R.integer.STAGE_SELECTED, shadowOf(stages).getResultCode());
        // The popup result is handed back by hand. Choosing the second stage keeps only its
        // polyline and moves the camera near latitude 45.06.
        shadowOf(live).receiveResult(stagesIntent, R.integer.STAGE_SELECTED, shadowOf(stages).getResultIntent());
        assertEquals(1, live.map.getPolylines().size());
        assertNotNull(live.liveRally.stages.get(1).polyline);
        assertNull(live.liveRally.stages.get(0).polyline);
        assertEquals(45.06, live.map.getCameraPosition().target.latitude, 0.001);
        // Position 0 with allStages 0 restores both stage polylines.
        shadowOf(live).receiveResult(stagesIntent, R.integer.STAGE_SELECTED, new Intent().putExtra("selectedPos", 0).putExtra("allStages", 0));
        assertEquals(2, live.map.getPolylines().size());

        live.findViewById(R.id.follow_select_button).performClick();
        Intent carsIntent = shadowOf(live).getNextStartedActivity();
        LiveSelectPopup cars = open(LiveSelectPopup.class, carsIntent);
        list = (AbsListView) cars.findViewById(R.id.custom_list);
        String[] expected = {"None", "#1", "#7", "#12"};
        assertEquals(expected.length, list.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.select_name)).getText().toString());
        }
        View dnf = list.getAdapter().getView(3, null, list);
        // A car with no current position is drawn at half alpha and marked DNF, and tapping its
        // row leaves the popup open.
        assertEquals(0.5f, dnf.getAlpha(), 0f);
        assertEquals("NO CURRENT POSITION - DNF", ((TextView) dnf.findViewById(R.id.select_details)).getText().toString());
        list.performItemClick(dnf, 3, 0);
        assertFalse(cars.isFinishing());
        // Choosing #7 returns "7" as followCar. The live screen then centres on car 7 at zoom 14.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
        assertEquals(R.integer.FOLLOW_CAR_SELECTED, shadowOf(cars).getResultCode());
        assertEquals("7", shadowOf(cars).getResultIntent().getStringExtra("followCar"));
        shadowOf(live).receiveResult(carsIntent, R.integer.FOLLOW_CAR_SELECTED, shadowOf(cars).getResultIntent());
        assertEquals(new LatLng(45.05, -77.48), live.map.getCameraPosition().target);
        assertEquals(14f, live.map.getCameraPosition().zoom, 0f);
        // An empty followCar stops following, and the camera goes back to the rally view near
        // latitude 45.04.
        shadowOf(live).receiveResult(carsIntent, R.integer.FOLLOW_CAR_SELECTED, new Intent().putExtra("followCar", ""));
        assertEquals(45.04, live.map.getCameraPosition().target.latitude, 0.01);
    }

    @Test
    public void rallyParsingDowntimeArithmeticAndCarUpdates() throws Exception {
        // The downtime started 100 seconds ago and ends 3725 seconds from now, which is 1 h 2 min
        // 5 s.
        LiveRally rally = new LiveRally(rally(now() - 60).put("downtimes", new JSONArray()
                .put(new JSONObject().put("start", now() - 100).put("end", now() + 3725))));
        // The fixture gives event id 30 and four cars.
        assertEquals(Integer.valueOf(30), rally.rallyEventId);
        assertEquals(4, rally.cars.size());
        // The bounds reach latitude 45.3 but not 45.4.
        assertTrue(rally.maxBounds.contains(new LatLng(45.3, -77.5)));
        assertFalse(rally.maxBounds.contains(new LatLng(45.4, -77.5)));
        assertTrue(rally.isDowntime());
        // remaining is 3725 when read in the same second. It may drop to 3723 if up to two seconds
        // pass between building and reading.
        int remaining = rally.downtimeRemaining();
        assertTrue(remaining <= 3725 && remaining >= 3723);
        // A rally without downtimes is not in downtime, and its remaining time is 0, not null.
        assertFalse(new LiveRally(rally(now())).isDowntime());
        assertEquals(Integer.valueOf(0), new LiveRally(rally(now())).downtimeRemaining());
        // Loading stops at the first missing field.
        LiveRally partial = new LiveRally(rally(now()).put("hasAd", "maybe"));
        assertTrue(partial.stages.isEmpty());
        // A stage that can't be read whole is left out; the others stay.
        JSONObject stageless = rally(now());
        // Removing startTime from the second stage drops only that stage.
        stageless.getJSONArray("stages").getJSONObject(1).remove("startTime");
        assertEquals(1, new LiveRally(stageless).stages.size());

        LiveRally live = new LiveRally(rally(now()));
        // Two entries come back. Car 1's last value is past, so it stops tracking but still moves
        // to 45.2, -77.2. Car 99 is added as a tracking car. The entry holding only carNum 5 is
        // skipped.
        ArrayList<String> updated = live.processUpdate(new JSONObject()
                .put("x", car("1", "green", 45.2, -77.2, now(), now() - 1))
                .put("y", car("99", "red", 45.0, -77.0, now(), now() + 60))
                .put("z", new JSONObject().put("carNum", "5")));
        assertEquals(2, updated.size());
        assertFalse(live.cars.get("1").isTracking);
        assertEquals(new LatLng(45.2, -77.2), live.cars.get("1").markerOptions.getPosition());
        assertTrue(live.cars.get("99").isTracking);
        assertFalse(live.cars.containsKey("5"));
        // Long car numbers get the smallest text, and a car first read without a colour takes one later.
        live.processUpdate(new JSONObject().put("x", car("123456", "red", 45.0, -77.0, now(), now() + 60))
                .put("y", car("AB123", "red", 45.0, -77.0, now(), now() + 60)));
        // Numbers of six and five characters both still get an icon.
        assertNotNull(live.cars.get("123456").markerOptions.getIcon());
        assertNotNull(live.cars.get("AB123").markerOptions.getIcon());
        JSONObject colourless = rally(now());
        colourless.getJSONArray("cars").getJSONObject(0).remove("colour");
        LiveRally uncoloured = new LiveRally(colourless);
        // A car with no colour has no icon until the first update that brings a colour creates
        // one.
        assertNull(uncoloured.cars.get("1").markerOptions.getIcon());
        uncoloured.processUpdate(new JSONObject().put("x", car("1", "red", 45.2, -77.2, now(), now() + 60)));
        assertNotNull(uncoloured.cars.get("1").markerOptions.getIcon());
        // During downtime processUpdate applies nothing and returns an empty list.
        assertTrue(new LiveRally(rally(now()).put("downtimes", new JSONArray().put(new JSONObject().put("start", now() - 5).put("end", now() + 5))))
                .processUpdate(new JSONObject().put("x", car("1", "green", 45.2, -77.2, now(), now() + 60))).isEmpty());
    }
}
