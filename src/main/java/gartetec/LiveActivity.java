/*
 * Shows a live rally tracking screen. A GetData fetch returns the rally through loadData, which
 * then shows a "no rally" notice, a per-second countdown until the start time, or a Google map
 * that polls the position URL for car updates. Timer threads post numbered messages to mHandler,
 * which updates the "updated ago" label, the downtime overlay and the countdown, and rotates ads
 * on the UI thread. Position responses create, animate, fade or remove car markers and keep
 * markerCars matching the markers on the map. The map field is assigned only in onMapReady, and
 * the location, stage and follow-car methods all work through it.
 */
package gartetec;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gartetec.model.LiveCar;
import gartetec.model.LiveRally;
import gartetec.model.LiveStage;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gartetec.R;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.json.JSONTokener;

public class LiveActivity extends FragmentActivity implements OnMapReadyCallback, GetData.LoadData {

    /**
     * Callback handed to each GetData started from anonymous listeners and timer tasks, where
     * "this" would be the inner class rather than the activity.
     */
    private GetData.LoadData activityContext;
    /**
     * Request code for the location permission request, matched again in
     * onRequestPermissionsResult.
     */
    public static final int LOCATION_PERMISSION = 99;

    public Activity activity;
    /**
     * Lets the settings button listener pass this activity to the dialog it creates.
     */
    private LiveActivity self;
    public SharedPreferences sharedPref;
    private MainMenu mainMenu = new MainMenu();
    private String baseUrl = App.getFeedUrl();
    LiveRally liveRally;
    private ProgressBar progressbar = null;
    private TextView lastUpdateLabel;
    /**
     * Epoch seconds of the last position response, or of the moment the live view started; drives
     * the "updated ago" label and is compared with each car's validUntil.
     */
    private Integer lastUpdated = 0;
    /**
     * Number of one-second ticks since the live timer started; a poll is sent whenever it is a
     * multiple of updateInterval.
     */
    private Integer cycles = 0;
    /**
     * Incremented before every position request and appended as "&seq=", so no two request URLs
     * are the same.
     */
    private Integer seq = 0;
    private LiveToolbar liveToolbar;
    private RelativeLayout liveMap;
    public GoogleMap map;
    /**
     * Maps each car marker on the map back to its car, for the info window and to tell which cars
     * already have a marker.
     */
    private HashMap<Marker, LiveCar> markerCars = new HashMap<Marker, LiveCar>();
    /**
     * Age limit in seconds used for fading: markers start to fade once their last report is more
     * than half of this (450) seconds old.
     */
    private Integer carValidTime = (App.isTest() ? 900 : 900);
    /**
     * Car number the camera follows; the empty string means no car is followed.
     */
    private String followCar = "";
    /**
     * Car whose info window was last built; the one-second tick re-shows it so its time-ago text
     * stays current.
     */
    private LiveCar shownCarInfo;
    private TextView shownInfoText;
    /**
     * Seconds between position polls; replaced by the rally's own value when the live view starts.
     */
    private int updateInterval = App.isTest() ? 2 : 30;
    /**
     * Milliseconds between ad rotations.
     */
    private int adInterval = App.isTest() ? 6000 : 60000;
    /**
     * Index into adImages and adUrls of the ad currently shown; -1 until the first ad is set.
     */
    private int currentAd = -1;
    private Timer timer;
    private Timer adTimer;
    JSONObject feed;
    /**
     * Seconds until the rally start, written by the countdown timer thread and read by the handler
     * for message 2.
     */
    Integer timeToStart = 0;
    /**
     * True while the rally reports downtime; it blocks polling and marker creation, and its change
     * back to false triggers an immediate poll.
     */
    private boolean isDowntime = false;
    /**
     * Stays null until location is enabled, which is why it is null-checked before removing
     * updates.
     */
    private LocationManager locationManager;
    private LocationListener locationListener = new MyLocationListener();
    private Location userLocation = null;
    /**
     * Settings dialog last opened, if any; location handling unchecks its toggle when location
     * cannot be turned on.
     */
    public LiveSettings liveSettings = null;

    /**
     * Builds the views and starts only the rally fetch; the map, the timers and the ads are all
     * set up later in loadData once the rally is known.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (App.getAppId() == App.EZTRAK) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.activity_live);
        progressbar = (ProgressBar) findViewById(R.id.liveProgressBar);
        lastUpdateLabel = (TextView) findViewById(R.id.lastUpdate);

        liveToolbar = new LiveToolbar((LinearLayout) findViewById(R.id.live_toolbar), this);
        liveMap = (RelativeLayout) findViewById(R.id.live_map);

        // The result comes back through loadData with the task name "liveRally".
        GetData getData = new GetData(this);
        activityContext = this;
        activity = this;
        self = this;
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        getData.execute("liveRally");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown for this app id.
        if (App.getAppId() == App.EZTRAK) return false;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mainMenu.selectItem(this, item);
    }

    /**
     * Handles both kinds of GetData result, told apart by the task string: the one-time rally
     * fetch builds the screen, and any task containing "currentPos" is a position update applied
     * to the markers.
     */
    @Override
    public void loadData(String result, String task) {
        if (task == "liveRally") {
            progressbar.setVisibility(View.GONE);

            // A parse failure leaves liveRally null, which falls into the "no rally" branch below.
            try {
                Object json = null;
                json = new JSONTokener(result).nextValue();
                liveRally = new LiveRally((JSONObject) json);
            } catch (Exception e) {}

            if (liveRally == null || liveRally.id.equals("0") || liveRally.id.equals("null")) {
                findViewById(R.id.norally).setVisibility(View.VISIBLE);
            } else {
                // Start time and current time are both compared in epoch seconds; a start at or
                // before now shows the live map, a later one shows the countdown.
                if (liveRally.startTime <= (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())) {
                    liveToolbar.show(liveRally);
                    MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
                    // The map arrives asynchronously in onMapReady, where stages and the first car
                    // markers are added.
                    mapFragment.getMapAsync(this);
                    liveMap.setVisibility(View.VISIBLE);
                    // A manual reload sends the same request as the timer poll, with the next seq
                    // value.
                    ImageButton reload = (ImageButton) liveMap.findViewById(R.id.reloadButton);
                    reload.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            GetData getCars = new GetData(activityContext);
                            getCars.execute(liveRally.positionUrl + "&seq=" + (++seq));
                        }
                    });

                    ImageButton settings = (ImageButton) liveMap.findViewById(R.id.settingsButton);
                    settings.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getLayoutInflater().inflate(R.layout.live_settings, null);
                            // The dialog gets this activity and is remembered in liveSettings, so
                            // permission handling can reset its location toggle later.
                            LiveSettings settingsDialog = new LiveSettings();
                            settingsDialog.liveActivity = self;
                            liveSettings = settingsDialog;
                            settingsDialog.show(getSupportFragmentManager(), "Settings");
                        }
                    });

                    // Setting this to now keeps the label from showing a huge age before the first
                    // position response arrives.
                    lastUpdated = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                    timer = new Timer();
                    updateInterval = liveRally.updateInterval;

                    // Fires at once, then every second: every updateInterval-th tick, including
                    // tick 0, polls unless in downtime, and every tick posts message 1 for the UI
                    // refresh. With updateInterval 30, polls go out at 0 s, 30 s, 60 s and so on.
                    timer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            if ((cycles % updateInterval == 0) && !isDowntime) {
                                GetData getCars = new GetData(activityContext);
                                getCars.execute(liveRally.positionUrl + "&seq=" + (++seq));
                            }
                            mHandler.obtainMessage(1).sendToTarget();
                            cycles++;
                        }
                    }, 0, 1000);
                } else {
                    findViewById(R.id.countdown).setVisibility(View.VISIBLE);
                    liveMap.setVisibility(View.GONE);
                    TextView tv = (TextView)findViewById(R.id.countdown_title);
                    tv.setText(liveRally.title);
                    timer = new Timer();

                    // Computes the seconds left off the UI thread and posts message 2; once the
                    // value turns negative it cancels itself and posts one last message 2, which
                    // relaunches the activity.
                    timer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            timeToStart = liveRally.startTime - (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                            if (timeToStart >= 0)  mHandler.obtainMessage(2).sendToTarget();
                            else {
                                timer.cancel();
                                mHandler.obtainMessage(2).sendToTarget();
                            }
                        }
                    }, 0, 1000);
                }

                // Fires immediately and then every adInterval milliseconds; setAd decides which of
                // the visible views, if any, receives the ad.
                if (liveRally.hasAd) {
                    adTimer = new Timer();
                    adTimer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            mHandler.obtainMessage(3).sendToTarget();
                        }
                    }, 0, adInterval);
                }
            }
            return;
        } else if (task.contains("currentPos")) {
            try {
                JSONObject jObject;
                Object json = null;
                ArrayList<String> updatedCars;

                json = new JSONTokener(result).nextValue();
                jObject = (JSONObject) json;
                updatedCars = liveRally.processUpdate(jObject);
                lastUpdated = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());


                for (LiveCar car : liveRally.cars.values()) {
                    // A new marker is added only when the car has none in markerCars, there is no
                    // downtime, the car is in this update and lastUpdated is still before its
                    // validUntil.
                    if (!markerCars.containsValue(car) && !isDowntime && updatedCars.contains(car.carNum) && (lastUpdated < car.validUntil)) {
                        car.carMarker = map.addMarker(car.markerOptions);
                        markerCars.put(car.carMarker, car);
                    }

                    if ((lastUpdated < car.validUntil) && !isDowntime && updatedCars.contains(car.carNum)) {
                        // Animating only when the position actually changed avoids starting a
                        // frame loop for cars that stood still.
                        if (!car.carMarker.getPosition().equals(car.markerOptions.getPosition())) {
                            animateMarker(car.carMarker, car.markerOptions.getPosition(), false, car.carNum);
                        }
                        // Fade markers whose last report is older than half the valid time
                        if ((lastUpdated - car.lastUpdated) > (carValidTime / 2)) {
                            // Alpha falls linearly from 1 at 450 s old to 0.5 at 900 s and never
                            // goes below 0.5; for a report 675 s old, (675 - 450) / 450 = 0.5, so
                            // alpha = 1 - 0.5 * 0.5 = 0.75.
                            float alpha = (float) Math.max(0.5, 1f - ((float) (lastUpdated - car.lastUpdated - carValidTime / 2) / (carValidTime / 2)) * 0.5f);
                            car.carMarker.setAlpha(alpha);
                        } else {
                            car.carMarker.setAlpha(1f);
                        }
                    } else {
                        // Cars that have expired, were not in this update, or are in downtime lose
                        // their marker from the map and their entry in markerCars, so a later
                        // update with a valid position gives them a new marker.
                        if (car.carMarker != null) {
                            car.carMarker.remove();
                            markerCars.remove(car.carMarker);
                        }
                    }
                }
            } catch (Exception e) { App.log(e.toString()); }
        }
    }

    /**
     * Saves the choice under "mapType", which onMapReady reads back when the map is next created.
     */
    public void setMapType(Integer type) {
        sharedPref.edit().putInt("mapType", type).apply();
        map.setMapType(type);
    }

    /**
     * Takes every car marker off the map, ignoring cars whose marker is missing or whose removal
     * fails, then empties liveRally.cars.
     */
    private void removeAllCars() {
        for (LiveCar car : liveRally.cars.values()) {
            try {
                car.carMarker.remove();
            } catch (Exception e) {}
        }

        liveRally.cars.clear();

    }

    /**
     * Created on the main thread, so every message is handled on the UI thread. Message 1 is the
     * per-second refresh, 2 is the countdown and 3 rotates the ad.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Integer now = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                Integer lastUpdatedAgo = now - lastUpdated;

                // Calling showInfoWindow again rebuilds the contents through getInfoContents,
                // which refreshes the time-ago text; once the user closes the window, tracking
                // stops.
                if ((shownCarInfo != null) && (shownCarInfo.carMarker.isInfoWindowShown())) {
                    shownCarInfo.carMarker.showInfoWindow();
                } else {
                    shownCarInfo = null;
                }

                // Shows the largest whole unit: 3725 seconds reads as 1 hours, 125 seconds as 2
                // mins, and 42 seconds as 42 secs.
                if (lastUpdatedAgo >= 60 * 60) {
                    lastUpdateLabel.setText(getString(R.string.updated) + Integer.toString((now - lastUpdated) / (60 * 60)) + " " + getString(R.string.hours) + getString(R.string.ago));
                } else if (lastUpdatedAgo >= 60) {
                    lastUpdateLabel.setText(getString(R.string.updated) + Integer.toString((now - lastUpdated) / 60) + " " + getString(R.string.mins) + getString(R.string.ago));
                } else {
                    lastUpdateLabel.setText(getString(R.string.updated) + Integer.toString(now - lastUpdated) + " " + getString(R.string.secs) + getString(R.string.ago));
                }

                // During downtime the remaining time is split into hours, minutes and seconds
                // (3725 gives 1, 2, 5), the stage and follow buttons are dimmed and disabled, map
                // scrolling stops and all cars are dropped.
                if (liveRally.isDowntime()) {
                    isDowntime = true;
                    Integer time = liveRally.downtimeRemaining();
                    ((TextView) findViewById(R.id.downtime_hours)).setText(Integer.toString(time / 3600));
                    ((TextView) findViewById(R.id.downtime_mins)).setText(Integer.toString((time % (3600)) / 60));
                    ((TextView) findViewById(R.id.downtime_secs)).setText(Integer.toString(time % 60));
                    findViewById(R.id.downtime_dialog).setVisibility(View.VISIBLE);
                    findViewById(R.id.stage_select_button).setEnabled(false);
                    findViewById(R.id.stage_select_button).setAlpha(0.6f);
                    findViewById(R.id.follow_select_button).setEnabled(false);
                    findViewById(R.id.follow_select_button).setAlpha(0.6f);
                    map.getUiSettings().setScrollGesturesEnabled(false);
                    if (liveRally.cars.size() > 0) {
                        removeAllCars();
                    }
                } else {
                    // On leaving downtime a poll is sent at once rather than waiting for the next
                    // interval tick, and the controls are turned back on.
                    if (isDowntime) {
                        GetData getCars = new GetData(activityContext);
                        getCars.execute(liveRally.positionUrl + "&seq=" + (++seq));
                        findViewById(R.id.stage_select_button).setEnabled(true);
                        findViewById(R.id.stage_select_button).setAlpha(1f);
                        findViewById(R.id.follow_select_button).setEnabled(true);
                        findViewById(R.id.follow_select_button).setAlpha(1f);
                        map.getUiSettings().setScrollGesturesEnabled(true);
                    }
                    isDowntime = false;
                    map.getUiSettings().setScrollGesturesEnabled(true);
                    findViewById(R.id.downtime_dialog).setVisibility(View.GONE);
                }

            } else if (msg.what == 2) {
                // For example, 90061 seconds shows 1 day, 1 hour, 1 minute and 1 second.
                if (timeToStart >= 0) {
                    ((TextView) findViewById(R.id.countdown_days)).setText(Integer.toString(timeToStart / 86400));
                    ((TextView) findViewById(R.id.countdown_hours)).setText(Integer.toString((timeToStart % 86400) / 3600));
                    ((TextView) findViewById(R.id.countdown_mins)).setText(Integer.toString((timeToStart % (3600)) / 60));
                    ((TextView) findViewById(R.id.countdown_secs)).setText(Integer.toString(timeToStart % 60));

                } else {
                    // A fresh instance repeats the rally fetch now that the start time has passed,
                    // instead of switching views in place.
                    Intent relaunch = new Intent();
                    relaunch.setClass(activity, LiveActivity.class);
                    activity.startActivity(relaunch);
                    activity.finish();
                }
            } else if (msg.what == 3) {
                setAd();
            }
        }
    };

    public void adClick(View view) {
        // Does nothing when the shown ad has no link or an empty one.
        if ((liveRally.adUrls.get(currentAd) == null) || liveRally.adUrls.get(currentAd).equals("")) return;

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(liveRally.adUrls.get(currentAd)));
        startActivity(browserIntent);
    }

    /**
     * Picks a random ad index in the range 0 to size - 1 and loads it into the countdown or
     * live-map ad view, whichever is visible; if neither is visible, nothing is shown.
     */
    private void setAd() {
        currentAd = (new Random()).nextInt(liveRally.adImages.size());
        if (currentAd > (liveRally.adImages.size() - 1)) { currentAd = 0; }
        ImageView adView;
        if (findViewById(R.id.countdown).getVisibility() == View.VISIBLE) {
            adView = (ImageView) findViewById(R.id.countdown_ad);
        } else if (findViewById(R.id.live_map).getVisibility() == View.VISIBLE) {
            adView = (ImageView) findViewById(R.id.live_ad);
        } else {
            return;
        }
        adView.setVisibility(View.VISIBLE);
        try {
            // Glide caches the image on disk; any load error is only logged.
            Glide.with(this)
                    .load(liveRally.adImages.get(currentAd))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(adView);
        } catch (Exception e) {
            App.log(e.toString());
        }
    }

    /**
     * Stops GPS updates, saves showLocation as false so later automatic calls skip location, and
     * hides the map's my-location layer.
     */
    public void disableLocation() {
        if (locationManager != null) locationManager.removeUpdates(locationListener);
        sharedPref.edit().putBoolean("showLocation", false).apply();
        map.setMyLocationEnabled(false);
    }

    /**
     * The prompt flag marks a request made by the user: it overrides a saved "off" preference and
     * allows the go-to-settings dialog, while automatic calls with prompt false only follow the
     * saved preference.
     */
    public void enableLocation(boolean prompt) {

        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean granted = permissionCheck == PackageManager.PERMISSION_GRANTED;


        if (granted) {
            // Runs only when the rally allows location and either the saved preference (true by
            // default) or an explicit prompt asks for it.
            if (liveRally.showLocation && (sharedPref.getBoolean("showLocation", true) || prompt)) {
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // GPS updates arrive at most every 30 seconds and only after at least 10 metres of
                // movement.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000, 10, locationListener);
                OneSignal.sendTag("liveLocationEnabled", "true");
                userLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                // The my-location layer appears only when the last known fix is inside the rally's
                // maxBounds; a null fix keeps it hidden until the listener receives one.
                map.setMyLocationEnabled(isLocationInRegion(userLocation));
                sharedPref.edit().putBoolean("showLocation", true).apply();
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == -1 || prompt) {
                OneSignal.sendTag("liveLocationEnabled", "false");
                // Permission was denied permanently: send the user to the app settings instead
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && sharedPref.getBoolean("hasRequestedLocation", false) && (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) && prompt) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert).setTitle("Location Permissions").setMessage("Please enable location permissions in Settings to show location.")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert);
                    builder.show();

                    // Location stays off, so the settings toggle is put back to unchecked.
                    if (liveSettings != null) { liveSettings.locationToggle.setChecked(false); }
                } else {
                    // The answer comes back through onRequestPermissionsResult with
                    // LOCATION_PERMISSION.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION);
                }
            }
        }
    }

    /**
     * Records that a request has been made, which enableLocation checks for the settings-dialog
     * case. On a grant it saves the preference with a synchronous commit, then calls
     * enableLocation(false), which now passes the preference check; otherwise it saves false and
     * unchecks the dialog toggle.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION) { sharedPref.edit().putBoolean("hasRequestedLocation", true).apply(); }
        if ((requestCode == LOCATION_PERMISSION) && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            sharedPref.edit().putBoolean("showLocation", true).commit();
            enableLocation(false);
        } else {
            sharedPref.edit().putBoolean("showLocation", false).apply();
            if (liveSettings != null) { liveSettings.locationToggle.setChecked(false); }
        }
    }

    /**
     * Runs once the map is available. It is the only place map is assigned; it also applies the
     * saved map type, sets up location, the info window, the camera, the stages, the service
     * marker and a marker for every car already in the rally.
     */
    @Override
    public void onMapReady(final GoogleMap map) {

        if (liveRally != null && !liveRally.id.equals("0") && !liveRally.id.equals(null)) {
            this.map = map;
            this.map.setMapType(sharedPref.getInt("mapType", GoogleMap.MAP_TYPE_NORMAL));

            if (liveRally.showLocation) { enableLocation(false); }

            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                // Returning null here keeps the default window frame and puts only getInfoContents
                // inside it.
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                public View getInfoContents(Marker marker) {
                    // Flat markers get no custom contents; everything else is looked up in
                    // markerCars as a car.
                    if (marker.isFlat()) return null;
                    LiveCar car = markerCars.get(marker);
                    shownCarInfo = car;
                    View content = getLayoutInflater().inflate(R.layout.map_info, null);
                    TextView title = (TextView) content.findViewById(R.id.carTitle);
                    TextView details = (TextView) content.findViewById(R.id.carDetails);
                    TextView info = (TextView) content.findViewById(R.id.carInfo);
                    shownInfoText = info;

                    title.setText(car.label);

                    String labelText = car.details;
                    String detailText = "";

                    // The first line of details becomes the label and the second is joined with
                    // the time ago; "A\nB" shows "A" and then "B - <time ago>".
                    if (labelText.contains("\n")) {
                        String[] pieces = car.details.split("\n");
                        labelText = pieces[0];
                        if (pieces.length > 1) detailText = pieces[1];
                    }

                    details.setText(labelText);

                    if (detailText != "") {
                        info.setText(detailText + " - " + car.makeTimeAgo());
                    } else {
                        info.setText(car.makeTimeAgo());
                    }


                    return content;
                }
            });

            map.getUiSettings().setMapToolbarEnabled(false);
            // showStage(null) below draws every stage and resets the camera again.
            resetMapView();
            showStage(null);

            map.addMarker(liveRally.serviceMarker);

            Marker mrkr;
            for (LiveCar car : liveRally.cars.values()) {
                mrkr = map.addMarker(car.markerOptions);
                liveRally.cars.get(car.carNum).carMarker = mrkr;
                // Each marker is stored on its car and in markerCars, so position updates move it
                // instead of adding a duplicate.
                markerCars.put(mrkr, car);
            }
        }

    }

    /**
     * A null location counts as outside the rally region.
     */
    private boolean isLocationInRegion(Location l) {
        if (l == null) return false;
        return liveRally.maxBounds.contains(new LatLng(l.getLatitude(), l.getLongitude()));
    }

    /**
     * A null stage draws every stage not yet on the map, keeps those already drawn and resets the
     * view. A given stage, matched by name, is drawn if needed and framed with 50 px padding and a
     * 45 degree tilt, while every other stage has its line and markers removed and nulled. A null
     * polyline marks a stage as not drawn, so later calls draw it again.
     */
    private void showStage(LiveStage selectedStage) {
        if (selectedStage == null) {
            for (LiveStage stage : liveRally.stages) {
                if (stage.polyline == null) {
                    stage.polyline = map.addPolyline(stage.path);

                    stage.startMarker = map.addMarker(stage.start);
                    stage.finishMarker = map.addMarker(stage.finish);
                }
            }
            resetMapView();
        } else {
            for (LiveStage stage : liveRally.stages) {
                if (stage.name.equals(selectedStage.name)) {
                    if (stage.polyline == null) {
                        stage.polyline = map.addPolyline(stage.path);
                        stage.startMarker = map.addMarker(stage.start);
                        stage.finishMarker = map.addMarker(stage.finish);
                    }
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(stage.bounds, 50));
                    map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder(map.getCameraPosition())
                            .bearing(0)
                            .tilt(45)
                            .build()));

                } else {
                    if (stage.polyline != null) {
                        stage.polyline.remove();
                        stage.startMarker.remove();
                        stage.finishMarker.remove();

                        stage.polyline = null;
                        stage.startMarker = null;
                        stage.finishMarker = null;
                    }
                }
            }
       }
    }

    /**
     * Fits the rally bounds first, then rebuilds the camera from the resulting position with
     * bearing 0 and tilt 45, so the fitted target and zoom are kept.
     */
    private void resetMapView() {
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(liveRally.bounds, 0));
        map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder(map.getCameraPosition())
                .bearing(0)
                .tilt(45)
                .build()));
    }

    /**
     * Mirrors the choice into liveRally. An empty string resets to the rally view; any other value
     * centres on that car's marker at zoom 14, so the car must be in liveRally.cars with a marker.
     */
    private void setFollowCar(String car) {
        followCar = car;
        liveRally.followCar = car;

        if (!followCar.equals("")) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder()
                            .target(liveRally.cars.get(followCar).carMarker.getPosition())
                            .bearing(0)
                            .tilt(45)
                            .zoom(14)
                            .build()));
        } else {
            resetMapView();
        }
    }

    /**
     * Moves the marker over 150 ms by linear interpolation, with one frame every 16 ms posted to a
     * Handler on the calling thread. At t = 0.5 the marker sits halfway between start and target.
     * A followed car takes the camera along on each frame, keeping tilt and zoom.
     */
    public void animateMarker(final Marker marker, final LatLng toPosition, final boolean hideMarker, final String carNum) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = map.getProjection();
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        // The start position goes through a screen-point round trip of the current projection
        // before interpolation begins.
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 150;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed
                        / duration);
                double lng;
                double lat;

                // Without a start position the marker jumps straight to the target and the
                // animation ends.
                if (startLatLng != null) {
                    if (t < 1.0) {
                        lng = t * toPosition.longitude + (1 - t)
                                * startLatLng.longitude;
                        lat = t * toPosition.latitude + (1 - t)
                                * startLatLng.latitude;
                    } else {
                        lng = toPosition.longitude;
                        lat = toPosition.latitude;
                    }

                    marker.setPosition(new LatLng(lat, lng));
                    if (!followCar.equals("") && carNum.equals(followCar)) {
                        map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder()
                                .target(new LatLng(lat, lng))
                                .tilt(map.getCameraPosition().tilt)
                                .zoom(map.getCameraPosition().zoom)
                                .build()));
                    }

                } else {
                    marker.setPosition(new LatLng(toPosition.latitude, toPosition.longitude));
                    t = 1;
                }

                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    // Re-showing an open info window refreshes its contents after the move; the
                    // marker ends hidden or visible according to hideMarker.
                    if (marker.isInfoWindowShown()) marker.showInfoWindow();
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
    }

    /**
     * Result codes are compared with resource integers: a followed-car choice goes to
     * setFollowCar, and a stage choice stores the selected position and shows either all stages or
     * only the chosen one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == R.integer.FOLLOW_CAR_SELECTED) {
            setFollowCar(data.getExtras().getString("followCar"));
        } else if (resultCode == R.integer.STAGE_SELECTED) {
            liveRally.currentStagePos = data.getExtras().getInt("selectedPos");
            if (data.hasExtra("allStages")) {
                showStage(null);
            } else {
                showStage((LiveStage) data.getExtras().getParcelable("selectedStage"));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        App.startFlurry(this);
        // Starts an analytics session with the key chosen by App.isARA(); onStop ends it.
        FlurryAgent.onStartSession(this, (App.isARA() ? "FLURRY_API_KEY_ARA" : "FLURRY_API_KEY"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);

    }

    /**
     * Stops location updates and both timers so no more ticks or polls reach the handler, then
     * shuts down the toolbar.
     */
    @Override
    protected void onDestroy() {
        super.onStop();
        if (locationManager != null) locationManager.removeUpdates(locationListener);
        if (timer != null) timer.cancel();
        if (adTimer != null) adTimer.cancel();
        liveToolbar.end();
        liveToolbar = null;
        super.onDestroy();
    }

    /**
     * Each new fix replaces userLocation and toggles the my-location layer by whether it lies in
     * the rally region; a disabled provider turns location off through disableLocation, which also
     * saves the preference as off.
     */
    private class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            userLocation = location;
            map.setMyLocationEnabled(isLocationInRegion(userLocation));
            App.log(location.toString());
        }

        @Override
        public void onStatusChanged(String s, int status, Bundle bundle) {
            App.log("StatusChanged");
        }

        @Override
        public void onProviderEnabled(String s) {
            App.log("ProviderEnabled");
        }

        @Override
        public void onProviderDisabled(String s) {
            disableLocation();
            App.log("Provider Disabled");
        }
    }
}
