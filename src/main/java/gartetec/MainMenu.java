/*
 * Turns an options-menu choice into a screen switch. selectItem matches the item id and returns
 * false without navigating if the calling activity already shows that screen. Otherwise it builds
 * an explicit intent to LiveActivity or FeedListActivity, carrying a "request" key and a "header"
 * title, logs a Flurry event, starts the new screen and finishes the caller. WebViewActivity hands
 * every menu item except share to an instance of this class, and the boolean result tells the
 * framework whether the item was handled.
 */
package gartetec;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.gartetec.R;
import com.flurry.android.FlurryAgent;

public class MainMenu {

	public MainMenu() {

	}

	/**
	 * Returns true only after starting the target and finishing the caller, so the caller leaves
	 * the back stack instead of piling up beneath the new screen. Returns false for ids it does
	 * not know and for the item whose screen is already open, leaving the caller where it is.
	 */
	public boolean selectItem(Activity activity, MenuItem item) {
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case R.id.live:
			if (activity.getClass() == LiveActivity.class)
				return false;
			intent.setClass(activity, LiveActivity.class);
			FlurryAgent.logEvent("MENU_LIVE");
			break;
		case R.id.latest:
			// Compares against the request the screen loaded, so choosing Latest on the latest
			// screen, whether the start or this menu opened it, does nothing.
			if (activity.getClass() == FeedListActivity.class
					&& ((FeedListActivity) activity).request.equals("latest&liveFeature=true"))
				return false;
			intent.setClass(activity, FeedListActivity.class);
			intent.putExtra("request", "latest&liveFeature=true");
			intent.putExtra("header", App.getAppString(R.string.latest));
			FlurryAgent.logEvent("MENU_LATEST");
			break;
		// The remaining feed items check the launching intent's "request" extra instead of a
		// field. hasExtra guards the lookup, so a list opened without that extra counts as a
		// different screen and navigation goes ahead.
		case R.id.standings:
			if (activity.getClass() == FeedListActivity.class && activity.getIntent().hasExtra("request")
					&& activity.getIntent().getExtras().getString("request").equals("driverStandings"))
				return false;
			intent.setClass(activity, FeedListActivity.class);
			intent.putExtra("request", "driverStandings");
			// Example: when App.isARA() is true, any "CRC" in the header text becomes "ARA".
			// Otherwise "CRC" is replaced with itself and the text is unchanged.
			intent.putExtra("header", App.getAppString(R.string.standings_header).replace("CRC", App.isARA() ? "ARA" : "CRC"));
			FlurryAgent.logEvent("MENU_STANDINGS");
			break;
		case R.id.rallies:
			if (activity.getClass() == FeedListActivity.class && activity.getIntent().hasExtra("request")
					&& activity.getIntent().getExtras().getString("request").equals("rallies"))
				return false;
			intent.setClass(activity, FeedListActivity.class);
			intent.putExtra("request", "rallies");
			intent.putExtra("header", "Events / Results");
			FlurryAgent.logEvent("MENU_RALLIES");
			break;
		case R.id.news:
			if (activity.getClass() == FeedListActivity.class && activity.getIntent().hasExtra("request")
					&& activity.getIntent().getExtras().getString("request").equals("news"))
				return false;
			intent.setClass(activity, FeedListActivity.class);
			intent.putExtra("request", "news");
			intent.putExtra("header", App.getAppString(R.string.news));
			FlurryAgent.logEvent("MENU_NEWS");
			break;
		case R.id.videos:
			if (activity.getClass() == FeedListActivity.class && activity.getIntent().hasExtra("request")
					&& activity.getIntent().getExtras().getString("request").equals("videos"))
				return false;
			intent.setClass(activity, FeedListActivity.class);
			intent.putExtra("request", "videos");
			intent.putExtra("header", App.getAppString(R.string.videos));
			FlurryAgent.logEvent("MENU_VIDEOS");
			break;
		case R.id.photos:
			if (activity.getClass() == FeedListActivity.class && activity.getIntent().hasExtra("request")
					&& activity.getIntent().getExtras().getString("request").equals("photos"))
				return false;
			intent.setClass(activity, FeedListActivity.class);
			intent.putExtra("request", "photos");
			intent.putExtra("header", App.getAppString(R.string.photos));
			FlurryAgent.logEvent("MENU_PHOTOS");
			break;
		case R.id.social:
			if (activity.getClass() == FeedListActivity.class && activity.getIntent().hasExtra("request")
					&& activity.getIntent().getExtras().getString("request").equals("social"))
				return false;
			intent.setClass(activity, FeedListActivity.class);
			intent.putExtra("request", "social");
			intent.putExtra("header", App.getAppString(R.string.social));
			FlurryAgent.logEvent("MENU_SOCIAL");
			break;
		default:
			return false;
		}

		// Reached only through a break, which means a target class and its extras have been set.
		activity.startActivity(intent);
		activity.finish();
		return true;
	}

}
