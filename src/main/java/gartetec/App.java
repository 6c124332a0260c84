/*
 * Holds app-wide state and helpers for an app built in several site variants, told apart by
 * package name. Starting up records the instance for static getContext, starts analytics,
 * registers push handling and tags whether a certain app is installed. The static helpers build
 * the feed address, the analytics key and "time ago" labels from the current variant. Opened push
 * notifications are turned into activity launches by a chain of payload checks.
 */
package gartetec;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.gartetec.R;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class App extends Application {

	/**
	 * Site ids appended to the feed request. getAppId picks one from the package name.
	 */
	public static int CDN = 1;
	public static int ARA = 2;
	public static int EZTRAK = 3;

	private static App instance;
	public FlurryAgentListener flurryListener;

	/**
	 * This list runs in parallel with mapTypeValues by index. For example, "Hybrid" at index 2
	 * pairs with 4.
	 */
	public static ArrayList<String> mapTypeNames = new ArrayList<String>() {{
		add("Standard");
		add("Satellite");
		add("Hybrid");
	}};

	/** Map type codes: normal, satellite, hybrid **/
	public static ArrayList<Integer> mapTypeValues = new ArrayList<Integer>() {{
		add(1);
		add(2);
		add(4);
	}};

	@Override
	public void onCreate () {

		super.onCreate();
		// startFlurry skips its build when FlurryAgent reports an active session, so the repeat
		// call below adds no second session.
		startFlurry(this);

		/** One Signal Push Notifications **/
		OneSignal.startInit(this)
			.setNotificationOpenedHandler(new NotificationOpenedHandler())
		.init();

		/** Tag if this device has Facebook or not **/
		PackageManager pm = getPackageManager();
		try {

			// A successful lookup sends the tag. When the package is not found, no tag is sent at
			// all, not a "false" value.
			pm.getPackageInfo("com.facebook.katana", 0);
			OneSignal.sendTag("hasFacebook", "true");

		} catch (PackageManager.NameNotFoundException e) {

		}

		App.startFlurry(this);

	}

	public App() {

		// getContext only works once the system has built this object, before any static helper
		// that calls it.
		instance = this;

	}

	public static void log (String text) {

		Log.e("LOGGING", text);

	}

	public static Context getContext() {

		return instance;

	}

	/**
	 * Reads a static int field by name through reflection. For a static field, the object passed
	 * to getInt is ignored. It returns -1 when the field is missing or not readable as int.
	 */
	public static int getResId (String variableName, Class<?> c) {

		int value = -1;

		try {

			Field field = c.getDeclaredField(variableName);
			value = field.getInt(field);

		} catch (Exception e) {

			e.printStackTrace();

		}

		return value;

	}

	public static boolean isARA () {

		return (App.getContext().getPackageName().equals("com.gartetec.ararally"));

	}

	public static int getAppId () {

		// An unknown package falls back to the CDN id, so any package other than the two named
		// ones gives 1.
		int siteId = App.CDN;
		String packageName = App.getContext().getPackageName();
		if (packageName.equals("com.gartetec.ararally")) siteId = App.ARA;
		if (packageName.equals("com.gartetec.eztrak")) siteId = App.EZTRAK;
		return siteId;

	}

	public static String getName () {

		return App.getContext().getResources().getString(R.string.app_name);

	}

	public static String getPackage () {

		return App.getContext().getPackageName();

	}

	public static String getFeedUrl () {

		String url = "https://";
		url += "www";
		url += ".motorsport-news.example/mobileapp/mobile.php";
		// The server address can be pointed elsewhere with the system property "feedUrl".
		url = System.getProperty("feedUrl", url);
		url += "?siteId=" + getAppId();
		if (isTest()) url += "&test";
		// Ends with "get=", so callers append the request name. The ARA package gives
		// "…?siteId=2&get=". isTest returns false, so "&test" is never added.
		url += "&get=";

		return url;

	}

	public static String getAppString (int id) {

		return App.getContext().getString(id);

	}

	public static void startFlurry (Context context) {

		String flurryCode;
		// The key is chosen only when starting a new session. ARA is checked before EZTRAK, and
		// anything else uses the CDN key.
		if (!FlurryAgent.isSessionActive()) {

			FlurryAgent.Builder agent = new FlurryAgent.Builder().withLogEnabled(true);
			if (App.isARA()) {

				flurryCode = "FLURRY_API_KEY_ARA";

			} else if (App.getAppId() == App.EZTRAK) {

				flurryCode = "FLURRY_API_KEY_EZTRAK";

			} else {

				flurryCode = "FLURRY_API_KEY_CDN";

			}

			agent.build(context, flurryCode);

		}

	}

	/**
	 * chanTimeRun is in epoch seconds. The largest whole unit is chosen. For example, a difference
	 * of 7300 gives 7300 / 3600 = 2 and the hours string. A future time gives a negative count in
	 * the seconds branch.
	 */
	public static String makeTimeAgo (Context context, Integer chanTimeRun) {

		Integer currentTime = (int)TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

		String timeAgo;
		Integer timeResult = (currentTime - chanTimeRun);
		if (timeResult >= 86400) {

			timeAgo = Integer.toString((currentTime - chanTimeRun) / 86400) + " " + context.getString(R.string.days);

		} else if (timeResult >= 3600) {

			timeAgo = Integer.toString(((currentTime - chanTimeRun) / 3600)) + " " + context.getString(R.string.hours);

		} else if (timeResult >= 60) {

			timeAgo = Integer.toString(((currentTime - chanTimeRun) / 60)) + " " + context.getString(R.string.mins);

		} else {

			timeAgo = Integer.toString(timeResult) + " " + context.getString(R.string.secs);

		}

		// The "ago" string is joined with no added space.
		timeAgo += context.getString(R.string.ago);

		return timeAgo;

	}

	public static Point getDisplaySize () {

		// Both display helpers read the default display through the application context.
		Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		return size;

	}

	public static int getDisplayWidth () {

		DisplayMetrics displayMetrics = new DisplayMetrics();
		((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.widthPixels;

	}

	public static boolean isTest () {

		return false;

	}

	private class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

		@Override
		public void notificationOpened (OSNotificationOpenResult result) {

			OSNotificationAction.ActionType actionType = result.action.type;
			JSONObject data = result.notification.payload.additionalData;

			if (data != null && data.has("appLink") && data.optString("appLink").contains("youtube://")) {

				Uri openuri = Uri.parse("vnd." + data.optString("appLink"));
				Intent intent = new Intent(Intent.ACTION_VIEW, openuri);
				// NEW_TASK is needed because the launch comes from the application context, not
				// from an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setPackage("com.google.android.youtube");

				try {

					App.this.startActivity(intent);
					return;

				} catch (ActivityNotFoundException anfe) {

					anfe.printStackTrace();

				}

			}

			if (data != null && data.has("request")) {

				String request = data.optString("request");
				Intent intent = new Intent();
				// "live" must match exactly. The other cases match a substring, and the part after
				// the first slash is used as the page id in both the web address and the analytics
				// event. For example, "news/1234" logs PUSH_NEWS_1234.
				if (request.contentEquals("live")) {

					intent.setClass(App.this.getApplicationContext(), LiveActivity.class);
					FlurryAgent.logEvent("PUSH_LIVE");

				} else if (request.contains("news/")) {

					String[] get = request.split("/");
					intent.setClass(App.this.getApplicationContext(), WebViewActivity.class);
					intent.putExtra("url", "http://m.motorsport-news.example/news/app/" + get[1] + ".html");
					intent.putExtra("isLive", true);
					FlurryAgent.logEvent("PUSH_NEWS_" + get[1].toUpperCase());

				} else if (request.contains("gallery/")) {

					String[] get = request.split("/");
					intent.setClass(App.this.getApplicationContext(), WebViewActivity.class);
					intent.putExtra("url", "http://m.motorsport-news.example/gallery/app/" + get[1] + ".html");
					intent.putExtra("isLive", true);
					FlurryAgent.logEvent("PUSH_GALLERY_" + get[1].toUpperCase());

				} else if (request.contains("video/")) {

					String[] get = request.split("/");
					intent.setClass(App.this.getApplicationContext(), WebViewActivity.class);
					intent.putExtra("url", "http://m.motorsport-news.example/videos/app/" + get[1] + ".html");
					intent.putExtra("isLive", true);
					FlurryAgent.logEvent("PUSH_VIDEO_" + get[1].toUpperCase());

				} else {

					intent.setClass(App.this.getApplicationContext(), FeedListActivity.class);
					FlurryAgent.logEvent("PUSH_UNHANDLED");

				}

				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				App.this.startActivity(intent);

			} else if (data != null && data.has("url")) {

				// Links for the listed social apps go to that app's package by ACTION_VIEW. Any
				// other url opens in WebViewActivity.
				if (data.optString("url").contains("instagram.com") || data.optString("url").contains("fb://") || data.optString("url").contains("twitter.com") || data.optString("url").contains("livevideo")) {

					Uri openuri = Uri.parse(data.optString("url"));
					Intent intent = new Intent(Intent.ACTION_VIEW, openuri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					if (data.optString("url").contains("instagram.com")) {

						intent.setPackage("com.instagram.android");

					} else if ((data.optString("url").contains("fb://") || data.optString("url").contains("livevideo")) && data.optString("url") != "") {

						intent.setPackage("com.facebook.katana");
						try {

							// The payload url is rewritten in place: the livevideo prefix becomes
							// the web address in the code and each underscore becomes "/videos/".
							// So "A_B" ends as that address plus "A/videos/B", and the later
							// fallback uses this rewritten form too.
							data.put("url", data.optString("url").replace("ararally://livevideo/", "https://www.facebook.com/").replace("_", "/videos/"));
							intent.setData(Uri.parse(data.optString("url")));

						} catch (JSONException j) {

							j.printStackTrace();

						}

					} else if (data.optString("url").contains("twitter.com")) {

						intent.setPackage("com.twitter.android");

					}

					try {

						App.this.startActivity(intent);

					} catch (ActivityNotFoundException anfe) {

						// If no activity in the chosen package can take the link, the same url
						// opens in the in-app web view and is also passed as the share url.
						Intent nextIntent = new Intent(App.getContext(), WebViewActivity.class);
						nextIntent.putExtra("url", data.optString("url"));
						nextIntent.putExtra("shareUrl", data.optString("url"));
						nextIntent.putExtra("isLive", true);
						FlurryAgent.logEvent("PUSH_" + data.optString("url"));
						nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						App.this.startActivity(nextIntent);

					}

				} else {

					Intent intent = new Intent();
					intent.setClass(App.this.getApplicationContext(), WebViewActivity.class);
					intent.putExtra("url", data.optString("url"));
					intent.putExtra("isLive", true);
					FlurryAgent.logEvent("PUSH_" + data.optString("url"));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					App.this.startActivity(intent);

				}

			}

		}

	}

}
