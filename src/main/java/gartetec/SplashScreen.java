/*
 * Shows a themed splash screen for about 1.5 seconds, or less if the user touches it, then
 * forwards to a screen chosen from the launching intent. A push "request" leads to LiveActivity,
 * to a web page for a news, gallery or video id, or to the feed list. An http(s) "url" extra opens
 * WebViewActivity, and with neither extra the app's default start screen opens. The delay runs on
 * a background thread that waits on its own monitor, and onTouchEvent notifies that monitor to end
 * the wait early. Each creation also starts RegistrationService.
 */
package gartetec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.gartetec.R;
import com.flurry.android.FlurryAgent;

public class SplashScreen extends Activity {
	private Thread mSplashThread;
	private SplashScreen splashScreen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		if (App.isARA()) {
			ImageView vv = (ImageView) findViewById(R.id.background);
			vv.setVisibility(View.VISIBLE);
		} else if (App.getAppId() == App.EZTRAK) { //EZTRAK
			findViewById(R.id.SplashLayout).setBackgroundColor(Color.parseColor("#ffcc01"));
		}
		// Kept in a field because inside the anonymous Thread, this refers to the thread, not the
		// activity.
		splashScreen = this;
		mSplashThread = new Thread() {
			@Override
			public void run() {
				try {
					// wait needs the thread's own monitor. onTouchEvent synchronizes on the same
					// object, so its notifyAll can wake this wait before the 1500 ms timeout runs
					// out.
					synchronized (this) {
						wait(1500);
					}
				} catch (InterruptedException e) {
				}
				Intent i = new Intent();
				if (splashScreen.getIntent().hasExtra("request")) {

					String parameter = splashScreen.getIntent().getExtras().getString("request");

					if (parameter.contentEquals("live")) {
						i.setClass(splashScreen, LiveActivity.class);
						FlurryAgent.logEvent("PUSH_LIVE");
					} else if (parameter.contains("news/")) {
						// Example: "news/abc" splits into ["news", "abc"], so tokens[1] is "abc",
						// which becomes the page name and gives the event "PUSH_NEWS_ABC".
						String[] tokens = parameter.split("/");
						i.setClass(splashScreen, WebViewActivity.class);
						i.putExtra("url", "http://m.feeds.example/news/app/" + tokens[1] + ".html");
						i.putExtra("isLive", true);
						FlurryAgent.logEvent("PUSH_NEWS_" + tokens[1].toUpperCase());
					} else if (parameter.contains("gallery/")) {
						String[] tokens = parameter.split("/");
						i.setClass(splashScreen, WebViewActivity.class);
						i.putExtra("url", "http://m.feeds.example/gallery/app/" + tokens[1] + ".html");
						i.putExtra("isLive", true);
						FlurryAgent.logEvent("PUSH_GALLERY_" + tokens[1].toUpperCase());
					} else if (parameter.contains("video/")) {
						String[] tokens = parameter.split("/");
						i.setClass(splashScreen, WebViewActivity.class);
						i.putExtra("url", "http://m.feeds.example/videos/app/" + tokens[1] + ".html");
						i.putExtra("isLive", true);
						FlurryAgent.logEvent("PUSH_VIDEO_" + tokens[1].toUpperCase());
					} else { // Fallback when the text doesn't contain anything
								// we're handling, just open the main app
						i.setClass(splashScreen, FeedListActivity.class);
						FlurryAgent.logEvent("PUSH_UNHANDLED");
					}
				} else if (splashScreen.getIntent().hasExtra("url")
						&& isWebUrl(splashScreen.getIntent().getExtras().getString("url"))) {
					i.setClass(splashScreen, WebViewActivity.class);
					i.putExtra("url", splashScreen.getIntent().getExtras().getString("url"));
					i.putExtra("isLive", true);
					FlurryAgent.logEvent("PUSH_" + splashScreen.getIntent().getExtras().getString("url"));
				} else {

					// With no usable extras, EZTRAK builds open the live screen and all others
					// open the feed list flagged as first run.
					if (App.getAppId() == App.EZTRAK)
						i.setClass(splashScreen, LiveActivity.class);
					else {
						i.putExtra("firstRun", true);
						i.setClass(splashScreen, FeedListActivity.class);
					}
				}
				// Runs on the background thread once the wait ends; finish removes the splash so
				// Back does not return to it.
				startActivity(i);
				finish();
			}
		};
		mSplashThread.start();
		startService(new Intent(this, RegistrationService.class));

	}

	/**
	 * Accepts only the http and https schemes, in any case. Null, or text with no scheme such as
	 * "page.html", gives false because getScheme then returns null.
	 */
	private static boolean isWebUrl(String url) {
		if (url == null)
			return false;
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		if (evt.getAction() == MotionEvent.ACTION_DOWN) {
			synchronized (mSplashThread) {
				mSplashThread.notifyAll();
			}
		}
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
	}
}
