/*
 * Runs the toolbar for a live rally: it shows buttons for the rally's features, polls for updates,
 * marks changed sections with notification badges and plays radio or video streams. The
 * constructor wires the click listeners. show() then takes the rally and sends the first update
 * request. loadData() handles each response, and on the first one it starts a repeating timer that
 * sends later requests back into loadData(). Radio and video share one VideoView, told apart by
 * its height: radio gets a 1 or 0 pixel tall view, video a 16:9 one. end() cancels both timers.
 */
package gartetec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import gartetec.model.LiveRally;

import com.gartetec.R;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LiveToolbar implements View.OnClickListener, GetData.LoadData {
    private LinearLayout toolbarView;
    private Activity activity;
    private Button timesButton;
    private Button standingsButton;
    private LiveRally liveRally;
    /**
     * Polling timer, created only in loadData() while cycles is still 0 and cancelled in end().
     */
    private Timer timer;
    /**
     * Counts polling timer ticks. While it is 0 the next response counts as the first one: hashes
     * are only stored, and that response starts the timer.
     */
    int cycles = 0;
    /**
     * Last hashes seen for standings, times and social; a new value on a later poll turns on the
     * matching badge.
     */
    private String standingsHash;
    private String timesHash;
    private String socialHash;
    /**
     * Holds this toolbar so the anonymous TimerTask can pass it to GetData, because inside that
     * task `this` is the task.
     */
    private GetData.LoadData activityContext;
    private VideoView videoview;
    /**
     * Poll interval in milliseconds: 90000, i.e. 90 seconds between update requests, or 5 seconds
     * when App.isTest() holds.
     */
    int updatePeriod=App.isTest() ? 5000: 90000;
    /**
     * The four animation frames for the broadcast button, indexed by broadcastingState from 0 to
     * 3.
     */
    private Integer[] broadcastImages;
    private RelativeLayout broadcastToolbar;
    /**
     * Swaps the broadcast button's frames every 500 ms while a stream plays; cancelled before each
     * new start and in stopMedia() and end().
     */
    private Timer broadcastingAnimationTimer;
    /**
     * Next animation frame; it is wrapped modulo 4 before each use, so it keeps growing only
     * between ticks.
     */
    private Integer broadcastingState=0;

    /**
     * Shows or hides the video progress bar according to the player's info codes, and returns true
     * only for the three codes it handles.
     */
    final MediaPlayer.OnInfoListener onInfoToPlayStateListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            App.log("OnInfo" + Integer.toString(what));
            switch (what) {
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    activity.findViewById(R.id.videoProgressBar).setVisibility(View.GONE);
                    return true;
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    activity.findViewById(R.id.videoProgressBar).setVisibility(View.VISIBLE);
                    return true;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    activity.findViewById(R.id.videoProgressBar).setVisibility(View.VISIBLE);
                    return true;
            }
            return false;
        }
    };

    /**
     * Passes every message on to the base Handler without doing anything else.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
        }
    };

    /**
     * Looks up and keeps the views, including the broadcast toolbar and VideoView found in the
     * activity rather than in the toolbar layout, and makes this object the listener for every
     * button. show() must run before any click, because onClick and loadData read liveRally.
     */
    public LiveToolbar(LinearLayout toolbarView, Activity activity) {
        this.toolbarView = toolbarView;
        this.activity = activity;
        activityContext = this;
        toolbarView.findViewById(R.id.stage_select_button).setOnClickListener(this);
        toolbarView.findViewById(R.id.live_social_button).setOnClickListener(this);
        toolbarView.findViewById(R.id.follow_select_button).setOnClickListener(this);
        toolbarView.findViewById(R.id.live_times_button).setOnClickListener(this);
        toolbarView.findViewById(R.id.live_broadcast_button).setOnClickListener(this);
        timesButton = (Button) toolbarView.findViewById(R.id.live_times_button);
        standingsButton = (Button) toolbarView.findViewById(R.id.live_standings_button);
        toolbarView.findViewById(R.id.live_standings_button).setOnClickListener(this);
        broadcastToolbar = (RelativeLayout)activity.findViewById(R.id.live_broadcast_toolbar);
        broadcastToolbar.findViewById(R.id.live_radio_button).setOnClickListener(this);
        broadcastToolbar.findViewById(R.id.live_video_button).setOnClickListener(this);
        videoview = (VideoView)activity.findViewById(R.id.videoView);

        // Animation frames in display order; animateBroadcasting() indexes them by
        // broadcastingState.
        broadcastImages = new Integer[]{R.drawable.broadcasting0, R.drawable.broadcasting1, R.drawable.broadcasting2, R.drawable.broadcasting3};
    }

    /**
     * Sets up the toolbar for one rally and sends the first update request, whose response arrives
     * in loadData() and starts polling.
     */
    public void show(LiveRally liveRally) {
        this.liveRally = liveRally;
        // Without standings the whole standings container is hidden; otherwise its visibility is
        // left as it is.
        if (!this.liveRally.hasStandings)
            toolbarView.findViewById(R.id.standings_select_container).setVisibility(View.GONE);
        if (this.liveRally.hasRadio || this.liveRally.hasVideo) {
            toolbarView.findViewById(R.id.broadcast_select_container).setVisibility(View.VISIBLE);
            // The broadcast button is only enabled here when a stream is on air. loadData()
            // enables it later, with a badge, when a stream starts.
            if (this.liveRally.isVideoBroadcasting || this.liveRally.isRadioBroadcasting){
                toolbarView.findViewById(R.id.live_broadcast_button).setEnabled(true);
                toolbarView.findViewById(R.id.live_broadcast_button).setAlpha(1);
            }

        }
        toolbarView.setVisibility(View.VISIBLE);
        // Now lets get updates for the live rally
        new GetData(this).execute("liveUpdates&liveRallyId=" + this.liveRally.id);


        // Each stream button in the broadcast toolbar shows only if the rally has that stream, and
        // is enabled only while it is on air.
        broadcastToolbar.findViewById(R.id.live_video_button).setVisibility(this.liveRally.hasVideo ? View.VISIBLE : View.GONE);
        broadcastToolbar.findViewById(R.id.live_video_button).setEnabled(this.liveRally.isVideoBroadcasting);
        broadcastToolbar.findViewById(R.id.live_radio_button).setVisibility(this.liveRally.hasRadio ? View.VISIBLE : View.GONE);
        broadcastToolbar.findViewById(R.id.live_radio_button).setEnabled(this.liveRally.isRadioBroadcasting);

    }

    @Override
    public void onClick(View view) {
        // Broadcast buttons control playback in place; every other button opens a popup activity.
        boolean broadcastMenu = view.getId() == R.id.live_broadcast_button
                || view.getId() == R.id.live_video_button
                || view.getId() == R.id.live_radio_button;
        if (broadcastMenu)
            switch (view.getId()){
                case R.id.live_broadcast_button:
                    // Toggles the broadcast toolbar. Closing it also stops any stream still shown
                    // in the player; opening it clears the broadcast badge.
                    if (broadcastToolbar.getVisibility() ==View.VISIBLE) {
                        broadcastToolbar.setVisibility(View.GONE);
                        if (videoview.getVisibility() != View.GONE)
                            stopMedia();
                    } else {
                        broadcastToolbar.setVisibility(View.VISIBLE);
                        toolbarView.findViewById(R.id.live_broadcast_notification).setVisibility(View.GONE);
                    }
                    break;
                case R.id.live_radio_button:
                    playMedia(liveRally.radioUrl, false);
                    break;
                case R.id.live_video_button:
                    new MediaPlayer();
                    try {
                        // Any exception from starting the video ends the click handler without
                        // further action.
                        playMedia(liveRally.videoUrl, true);
                    } catch (Exception e){return;}

                    break;
            }
        else {
            // Each case sets the target activity and extras, then the shared call below starts it.
            Intent intent = new Intent();
            switch (view.getId()) {
                case R.id.follow_select_button:
                    intent.setClass(activity, LiveSelectPopup.class);
                    intent.putExtra("liveCars", liveRally.cars);
                    intent.putExtra("selectedCar", liveRally.followCar);
                    intent.putExtra("header", App.getAppString(R.string.select_follow_car));
                    FlurryAgent.logEvent("LIVE_FOLLOW");
                    break;
                case R.id.live_times_button:
                    intent.setClass(activity, LiveTimesPopup.class);
                    intent.putExtra("title", App.getAppString(R.string.unofficial_stage_times));
                    // The times and standings popups share one activity class; only the title and
                    // the request differ, keyed by rally id or by rally event id.
                    intent.putExtra("request", "liveStageTimes&liveRallyId=" + liveRally.id.toString());
                    toolbarView.findViewById(R.id.live_times_notification).setVisibility(View.GONE);
                    FlurryAgent.logEvent("LIVE_TIMES");
                    break;
                case R.id.live_standings_button:
                    intent.setClass(activity, LiveTimesPopup.class);
                    intent.putExtra("title", App.getAppString(R.string.official_standings));
                    intent.putExtra("request", "liveStandings&rallyEventId=" + liveRally.rallyEventId.toString());
                    toolbarView.findViewById(R.id.live_standings_notification).setVisibility(View.GONE);
                    FlurryAgent.logEvent("LIVE_STANDINGS");
                    break;

                case R.id.stage_select_button:
                    // Stages reach the popup through a static field on LiveSelectPopup instead of
                    // an intent extra.
                    LiveSelectPopup.tempStages = liveRally.stages;
                    intent.setClass(activity, LiveSelectPopup.class);
                    intent.putExtra("liveStages", true);
                    intent.putExtra("selectedPos", liveRally.currentStagePos);
                    intent.putExtra("header", App.getAppString(R.string.show_stage));
                    FlurryAgent.logEvent("LIVE_STAGE");
                    break;
                case R.id.live_social_button:
                    intent.setClass(activity, LivePopup.class);
                    String requestBase = "liveSocial&liveRallyId=" + liveRally.id.toString();
                    // With text updates the feed gets three segments. Labels and requests pair by
                    // position: All with &type=all, Social with the bare request, Event with
                    // &type=event.
                    if (liveRally.hasText) {
                        intent.putExtra("request", requestBase + "&type=all");
                        intent.putExtra("header", "Live Feed");
                        intent.putExtra("showSegment", true);
                        ArrayList<String> requests = new ArrayList<String>();
                        requests.add(requestBase + "&type=all");
                        requests.add(requestBase);
                        requests.add(requestBase + "&type=event");
                        intent.putStringArrayListExtra("segmentLabels", new ArrayList<String>() {{
                            add("All");
                            add("Social");
                            add("Event");
                        }});
                        intent.putStringArrayListExtra("segmentRequests", requests);
                    } else {
                        intent.putExtra("request", requestBase);
                        intent.putExtra("header", App.getAppString(R.string.live_social));
                    }
                    FlurryAgent.logEvent("LIVE_SOCIAL");
                    toolbarView.findViewById(R.id.live_social_notification).setVisibility(View.GONE);
                    break;
            }

            // Every popup is started with request code 1, so the activity gets results from all of
            // them under that one code.
            activity.startActivityForResult(intent, 1);
        }
    }

    private void playMedia(String url, final boolean showPlayer) {
        // Any current stream is stopped and its controller removed before the new one starts.
        videoview.stopPlayback();
        videoview.setMediaController(null);
        if (url.contains("fb://")){
            String externalLink = "https://www.facebook.com/" + url.split("=")[1].split("_")[0] + "/videos/" + url.split("_")[1];
            try {
                // Throws when the Facebook app is not installed
                activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                // The intent is pinned to the Facebook app's package, so the link opens in that
                // app.
                Uri uri = Uri.parse(externalLink);
                Intent facebookIntent = new Intent(Intent.ACTION_VIEW, uri);
                facebookIntent.setPackage("com.facebook.katana");
                facebookIntent.setData(uri);
                activity.startActivity(facebookIntent);
            } catch (PackageManager.NameNotFoundException e){
                // When the app is missing, a cancelable dialog says so and nothing is played.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("This live stream is only available via the Facebook app. Please install Facebook to watch.");
                builder.setCancelable(true);
                builder.setNegativeButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        }
        else {
            videoview.setVisibility(View.VISIBLE);
            MediaController mediaController = new MediaController(activity);
            videoview.setMediaController(mediaController);
            videoview.setVideoURI(Uri.parse(url));
            videoview.requestFocus();
            // Height for video is width/16*9 in integer steps: a 1080 px wide toolbar gives
            // 1080/16 = 67 and 67*9 = 603. Radio gets 1 px, so isRadioPlaying() and
            // isVideoPlaying() can tell the two apart by height.
            videoview.setLayoutParams(new RelativeLayout.LayoutParams(toolbarView.getMeasuredWidth(),
                    showPlayer ? toolbarView.getMeasuredWidth() / 16 * 9 : 1));

            if (showPlayer)
                videoview.setAlpha(1);
            // Lightens the broadcast toolbar backing while a stream plays; stopMedia() sets it
            // back to the darker colour.
            activity.findViewById(R.id.live_broadcast_toolbar_back).setBackgroundColor(0xa8202020);
            // Alpha scheme: 1 for the stream now playing, 0.66 for another stream on air and 0.33
            // for one off air.
            broadcastToolbar.findViewById(R.id.live_radio_button).setAlpha(liveRally.isRadioBroadcasting ? 0.66f : 0.33f);
            broadcastToolbar.findViewById(R.id.live_video_button).setAlpha(liveRally.isVideoBroadcasting ? 0.66f : 0.33f);
            if (showPlayer) {
                activity.findViewById(R.id.videoProgressBar).setVisibility(View.VISIBLE);
                broadcastToolbar.findViewById(R.id.live_video_button).setAlpha(1);
            } else {
                activity.findViewById(R.id.audioProgressbar).setVisibility(View.VISIBLE);
                broadcastToolbar.findViewById(R.id.live_radio_button).setAlpha(1);
            }

            // Stops the animation of a previous stream while the new one loads; it restarts in
            // onPrepared.
            if (broadcastingAnimationTimer!=null)
                broadcastingAnimationTimer.cancel();
            videoview.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                    // Picks the progress bar for the current mode, so buffering shows the video or
                    // the audio spinner accordingly.
                    View loadingView = showPlayer ? activity.findViewById(R.id.videoProgressBar) : activity.findViewById(R.id.audioProgressbar);
                    switch (i) {
                        case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            App.log("Rendering start");

                            loadingView.setVisibility(View.GONE);
                            return true;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            App.log("buffering start");
                            App.log(Boolean.toString(videoview.isPlaying()));
                            loadingView.setVisibility(View.VISIBLE);

                            return true;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            App.log("Buffering end");
                            loadingView.setVisibility(View.GONE);
                            return true;
                    }
                    return false;
                }
            });

            // Errors are only logged. Returning false lets VideoView run its default error
            // handling.
            videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    App.log("Media Error!");
                    App.log(Integer.toString(i));
                    return false;
                }
            });

            // Playback starts only once the stream is prepared; both spinners are hidden then.
            videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    activity.findViewById(R.id.videoProgressBar).setVisibility(View.GONE);
                    mp.start();

                    App.log("Playing now");
                    View audioProgressbar = activity.findViewById(R.id.audioProgressbar);
                    audioProgressbar.setVisibility(View.GONE);
                    // For radio the view height drops from 1 to 0 once playback starts. The
                    // ternary always yields 0 inside this branch.
                    if (!showPlayer)
                        videoview.setLayoutParams(new RelativeLayout.LayoutParams(toolbarView.getMeasuredWidth(),
                        showPlayer ? toolbarView.getMeasuredWidth() / 16 * 9 : 0));

                    // Cancelling any running animation first means only one timer swaps frames at
                    // a time.
                    if (broadcastingAnimationTimer!=null)
                        broadcastingAnimationTimer.cancel();
                    broadcastingAnimationTimer = new Timer();
                    broadcastingAnimationTimer.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // TimerTask runs off the UI thread, so the frame change is
                                        // posted to it. The state wraps to 0 to 3 before use, so
                                        // frames cycle every 2 seconds.
                                        broadcastingState=broadcastingState%4;
                                        animateBroadcasting();
                                        broadcastingState++;
                                    }
                                });
                            }
                        }, 0, 500);

                }
            });
        }
    }

    /**
     * Stops any stream and returns the broadcast views to their idle look: spinners and player
     * hidden, animation stopped, static icon restored.
     */
    private void stopMedia(){
        videoview.stopPlayback();
        videoview.setMediaController(null);
        activity.findViewById(R.id.audioProgressbar).setVisibility(View.GONE);
        activity.findViewById(R.id.videoProgressBar).setVisibility(View.GONE);
        videoview.setVisibility(View.GONE);
        if (broadcastingAnimationTimer!=null)
            broadcastingAnimationTimer.cancel();
        toolbarView.findViewById(R.id.live_broadcast_button).setBackgroundResource(R.drawable.ic_broadcast);
        activity.findViewById(R.id.live_broadcast_toolbar_back).setBackgroundColor(0xdd202020);
        // When idle, stream buttons are fully opaque if on air and 0.33 if not.
        activity.findViewById(R.id.live_radio_button).setAlpha(liveRally.isRadioBroadcasting ? 1 : 0.33f);
        activity.findViewById(R.id.live_video_button).setAlpha(liveRally.isVideoBroadcasting ? 1 : 0.33f);
    }

    /**
     * Shows the animation frame for the current broadcastingState, which the caller has already
     * wrapped into 0 to 3.
     */
    private void animateBroadcasting(){
        videoview.isPlaying();
        toolbarView.findViewById(R.id.live_broadcast_button).setBackgroundResource(broadcastImages[broadcastingState]);
    }

    /**
     * Handles each update response. Badges light up when a hash differs from the last one, stream
     * buttons and the broadcast button follow the on-air flags, and a stream is stopped when it
     * goes off air. The first response also starts polling.
     */
    @Override
    public void loadData(String jsonData, String type) {
        App.log("Cycles" +  Integer.toString(cycles));
        try {
            // A parse failure or missing key throws into the catch below, which only logs. When
            // that happens on the first response, the polling timer is not started.
            JSONObject updateObject = new JSONObject(jsonData);
            if (updateObject.has("standingsHash")) {
                standingsButton.setEnabled(true);
                standingsButton.setAlpha(1);
                // On the first load cycles is 0, so the first hash is only stored; a notification
                // shows when a later poll returns a different hash from the one kept here, or the
                // first one after polls without it.
                if (cycles > 0 && !updateObject.getString("standingsHash").equals(standingsHash))
                    toolbarView.findViewById(R.id.live_standings_notification).setVisibility(View.VISIBLE);
                standingsHash = updateObject.getString("standingsHash");
            }


            // Receiving a times hash is what enables the times button; the badge rule matches the
            // standings one.
            if (updateObject.has("timesHash")) {
                timesButton.setEnabled(true);
                timesButton.setAlpha(1);
                if (cycles > 0 && !updateObject.getString("timesHash").equals(timesHash))
                    toolbarView.findViewById(R.id.live_times_notification).setVisibility(View.VISIBLE);
                timesHash = updateObject.getString("timesHash");
            }

            // The social button is never disabled, so only its badge is updated.
            if (updateObject.has("socialHash")) {
                if (cycles > 0 && !updateObject.getString("socialHash").equals(socialHash))
                    toolbarView.findViewById(R.id.live_social_notification).setVisibility(View.VISIBLE);
                socialHash = updateObject.getString("socialHash");
            }

            // The isBroadcasting key only gates this block. Both per-stream flags must be present,
            // or getBoolean throws and the rest of this response is skipped.
            if ((liveRally.hasVideo || liveRally.hasRadio) && updateObject.has("isBroadcasting")) {
                liveRally.isVideoBroadcasting = updateObject.getBoolean("isVideoBroadcasting");
                liveRally.isRadioBroadcasting = updateObject.getBoolean("isRadioBroadcasting");
                if (updateObject.has("videoUrl"))
                    liveRally.videoUrl = updateObject.getString("videoUrl");
                if (updateObject.has("radioUrl"))
                    liveRally.radioUrl = updateObject.getString("radioUrl");
                broadcastToolbar.findViewById(R.id.live_video_button).setEnabled(liveRally.isVideoBroadcasting);
                App.log(Boolean.toString(isRadioPlaying()));
                // An on-air video button is dimmed to 0.66 while radio plays, and is fully opaque
                // otherwise.
                broadcastToolbar.findViewById(R.id.live_video_button).setAlpha(liveRally.isVideoBroadcasting ?
                        (isRadioPlaying() ? 0.66f : 1f)
                        :(0.33f));
                broadcastToolbar.findViewById(R.id.live_radio_button).setEnabled(liveRally.isRadioBroadcasting);
                broadcastToolbar.findViewById(R.id.live_radio_button).setAlpha(liveRally.isRadioBroadcasting ? (isVideoPlaying() ? 0.66f : 1f) : 0.33f);
                // A disabled broadcast button means no stream was on air before. It is enabled
                // with a badge just once, at that change.
                if (liveRally.isVideoBroadcasting || liveRally.isRadioBroadcasting) {
                    if (!toolbarView.findViewById(R.id.live_broadcast_button).isEnabled()) {
                        toolbarView.findViewById(R.id.live_broadcast_button).setEnabled(true);
                        toolbarView.findViewById(R.id.live_broadcast_notification).setVisibility(View.VISIBLE);
                        toolbarView.findViewById(R.id.live_broadcast_button).setAlpha(1);
                    } else if (videoview.getVisibility() != View.GONE){
                        if (!liveRally.isVideoBroadcasting && isVideoPlaying()){
                            App.log("Auto Stopping Video");
                            stopMedia();
                        }
                        else if (!liveRally.isRadioBroadcasting && isRadioPlaying()){
                            App.log("Auto Stopping Radio");
                            stopMedia();

                        }
                        App.log("Player not gone");

                    }
                    App.log("Something Broadcasting");

                } else {
                    // With nothing on air, the broadcast toolbar is closed, any playback stopped
                    // and the button disabled and dimmed until a later poll reports a stream
                    // again.
                    if (broadcastToolbar.getVisibility() ==View.VISIBLE) {
                        broadcastToolbar.setVisibility(View.GONE);
                        if (videoview.getVisibility() != View.GONE)
                            stopMedia();
                    }
                    toolbarView.findViewById(R.id.live_broadcast_button).setEnabled(false);
                    toolbarView.findViewById(R.id.live_broadcast_notification).setVisibility(View.GONE);

                    toolbarView.findViewById(R.id.live_broadcast_button).setAlpha(0.33f);


                }
            }
            App.log("Cycles" +  Integer.toString(cycles));
            // Only the first response starts the timer. Its first tick runs at once and just
            // raises cycles to 1, so requests start one period later, e.g. after 90 s.
            if (cycles == 0) {
                timer = new Timer();

                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // Each later tick sends a new request whose response comes back through
                        // loadData() via activityContext.
                        if (cycles > 0) {
                            App.log("update\n\n\n");
                            new GetData(activityContext).execute("liveUpdates&liveRallyId=" + liveRally.id);
                        }
                        cycles++;
                    }
                }, 0, updatePeriod);
            }
        } catch (Exception e) {
            // All failures in handling a response are logged and the response is dropped.
            App.log( e.getMessage());
        }
    }

    /**
     * Radio plays in the same VideoView, kept at 1 or 0 pixels tall, so a visible playing view
     * under 10 px is taken as radio.
     */
    private Boolean isRadioPlaying() {
        return videoview.isPlaying() && videoview.getVisibility()==View.VISIBLE && videoview.getMeasuredHeight() < 10;
    }

    /**
     * Video uses the 16:9 height, so a visible playing view over 10 px is taken as video.
     */
    private Boolean isVideoPlaying() {
        return videoview.isPlaying() && videoview.getVisibility() == View.VISIBLE && videoview.getMeasuredHeight() > 10;
    }

    /**
     * Cancels polling and the broadcast animation; it does not stop playback or change any views.
     */
    public void end() {
        if (timer!=null)
            timer.cancel();

        if (broadcastingAnimationTimer!=null)
            broadcastingAnimationTimer.cancel();

    }
}
