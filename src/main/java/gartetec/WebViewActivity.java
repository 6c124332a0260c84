/*
 * Shows one web page, named by the "url" extra, in a WebView with JavaScript, app cache, zoom and
 * saved form data enabled, and lets pages play full-screen video. The nested chrome client moves a
 * page's custom view into customViewContainer and hides the WebView. mCustomView records that
 * state, and Back, onStop and hideCustomView read it to restore the page. The "isLive" extra picks
 * between the main menu, which routes through MainMenu, and the article menu with its share
 * action.
 */
package gartetec;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.gartetec.R;

public class WebViewActivity extends Activity {

	private FrameLayout customViewContainer;
	private WebChromeClient.CustomViewCallback customViewCallback;
	private android.webkit.WebView webView;
	private myWebViewClient mWebViewClient;
	private myWebChromeClient mWebChromeClient;
	private View mCustomView;
	private ProgressBar pg = null;
	private MainMenu mainMenu; 
	/**
	 * Set from the launching intent; it is false when the extra is absent, because getBoolean
	 * defaults to false.
	 */
	private Boolean isLive = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainMenu = new MainMenu();
		setContentView(R.layout.activity_webview);
		pg = (ProgressBar) findViewById(R.id.webProgressBar);
		customViewContainer = (FrameLayout) findViewById(R.id.customViewContainer);
		webView = (android.webkit.WebView) findViewById(R.id.webView);

		Bundle extras = getIntent().getExtras();
		String url = extras.getString("url");
		isLive = extras.getBoolean("isLive");

		mWebViewClient = new myWebViewClient();
		webView.setWebViewClient(mWebViewClient);
		mWebChromeClient = new myWebChromeClient();
		webView.setWebChromeClient(mWebChromeClient);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSaveFormData(true);
		webView.loadUrl(url);
	}

	/**
	 * When isLive is true the main navigation menu is shown; when false, the article menu, whose
	 * share item onOptionsItemSelected handles.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		if (isLive)
			menuInflater.inflate(R.menu.main, menu);
		else
			menuInflater.inflate(R.menu.article, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The article menu's share item sends shareUrl; every other item goes to MainMenu.
		String shareUrl = getIntent().getExtras().getString("shareUrl");
		if (item.getItemId() == R.id.share) {
			shareContent(shareUrl);
			return true;
		}

		return mainMenu.selectItem(this, item);
	}

	private void shareContent(String shareUrl) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
		sendIntent.setType("text/plain");
		// The chooser, titled "Share using", lets the user pick any app that accepts plain text.
		startActivity(Intent.createChooser(sendIntent, "Share using"));
	}

	@Override
	public void onDestroy() {
		// Clears the cache, disk files included, before destroy(), because the WebView cannot be
		// used after it is destroyed.
		webView.clearCache(true);
		webView.destroy();
		super.onDestroy();

	}

	public boolean inCustomView() {
		return (mCustomView != null);
	}

	public void hideCustomView() {
		mWebChromeClient.onHideCustomView();
	}

	/**
	 * Forwarded so the WebView pauses and resumes its own processing along with the activity.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen while a video is full-screen first restores the normal page view.
		if (inCustomView()) {
			hideCustomView();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first leaves full-screen video, then steps back through the WebView's history. Only
		// when neither applies does it fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (inCustomView()) {
				hideCustomView();
				return true;
			}

			if ((mCustomView == null) && webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	class myWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Defers to the default, which returns false, so each link loads inside this WebView
			// instead of being handed to another app.
			return super.shouldOverrideUrlLoading(view, url);
		}

	}

	class myWebChromeClient extends WebChromeClient {

		private View mVideoProgressView;

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Hides the progress bar once loading reaches 100; nothing here shows it again for
			// later pages.
			if (newProgress == 100) {
				pg.setVisibility(View.GONE);
			}
		}

		/**
		 * Ignores the orientation argument and forwards to the two-argument overload.
		 */
		@Override
		public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
			onShowCustomView(view, callback);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Allows one custom view at a time: a second request is refused by telling its
			// callback straight away that it is hidden.
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}

			mCustomView = view;
			webView.setVisibility(View.GONE);
			customViewContainer.setVisibility(View.VISIBLE);
			customViewContainer.addView(view);
			customViewCallback = callback;
		}

		@Override
		public View getVideoLoadingProgressView() {

			// Inflated on first use and then reused for every later video load.
			if (mVideoProgressView == null) {
				LayoutInflater inflater = LayoutInflater.from(WebViewActivity.this);
				mVideoProgressView = inflater.inflate(R.layout.video_progress, null);
			}
			return mVideoProgressView;
		}

		@Override
		public void onHideCustomView() {
			super.onHideCustomView();

			// A call while nothing is shown returns here and changes nothing.
			if (mCustomView == null)
				return;
			webView.setVisibility(View.VISIBLE);
			customViewContainer.setVisibility(View.GONE);
			mCustomView.setVisibility(View.GONE);
			customViewContainer.removeView(mCustomView);
			// Tells the page the full-screen view is gone, then clears mCustomView so that
			// inCustomView returns false again.
			customViewCallback.onCustomViewHidden();
			mCustomView = null;

		}
	}

}
