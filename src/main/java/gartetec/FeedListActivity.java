/*
 * Fetches a JSON feed in the background and shows its items as a scrolling list, or as a grid for
 * the photos request, then routes each tap to an in-app web view, a native app, a standings popup
 * or the live screen. onCreate stores this activity as the callback target, then loadList chooses
 * the request and layout and starts a GetData task. When the task ends it calls loadData, which
 * runs parseJson to rebuild feedList and then updateList to bind the adapter. Swipe-to-refresh and
 * subclasses reuse currentRequest, swipeContainer and the other protected fields set here.
 */
package gartetec;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import gartetec.model.FeedItem;

import com.gartetec.R;
import com.flurry.android.FlurryAgent;

import im.delight.apprater.AppRater;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements GetData.LoadData so each GetData task started here hands its response text back
 * through loadData on the UI thread.
 */
public class FeedListActivity extends Activity implements GetData.LoadData {
    /**
     * Stays null until a response with a non-empty items array is parsed; a later response with no
     * items leaves the previous list in place.
     */
    private ArrayList<FeedItem> feedList = null;
    protected ListView feedListView;
    private GridView gridListView;
    protected ProgressBar progressbar = null;
    protected Class presentingClass;
    private String baseUrl = App.getFeedUrl();
    /**
     * Callback given to every GetData task; onCreate must assign it before loadList runs, because
     * loadList passes it straight into the first task.
     */
    protected GetData.LoadData activityContext;
    protected SwipeRefreshLayout swipeContainer;
    /**
     * The request string last sent, which swipe-to-refresh repeats; LivePopup segments overwrite
     * it when another segment is chosen.
     */
    protected String currentRequest = "";
    /**
     * Defaults to latest, which loadList turns into latest&liveFeature=true; a request extra on
     * the launching intent then replaces the whole value, e.g. photos switches to the grid layout.
     */
    public String request = "latest";
    private MainMenu mainMenu = new MainMenu();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presentingClass = this.getClass();
        activityContext = this;
        //-- load list
        loadList();
        // The rating prompt is only set up on the latest-posts screen when the launching intent
        // carries firstRun=true. Checked after loadList(), which has already added the live feature.
        if(request.equals("latest&liveFeature=true") && getIntent().hasExtra("firstRun") && getIntent().getBooleanExtra("firstRun", false)) {
            AppRater appRater = new AppRater(this);
            appRater.setDaysBeforePrompt(3);
            appRater.setLaunchesBeforePrompt(3);
            appRater.setTargetUri("https://play.google.com/store/apps/details?id=" + App.getPackage() + "&referrer=utm_source=App Rate");
            appRater.setPhrases("Rate " + App.getName(), "Would you like to take a minute to leave a review of " + App.getName() + "?", "Rate now", "Later", "No, thanks");
            appRater.show();
        }
        // swipeContainer is looked up by loadList, so the listener can only be attached after it
        // has run.
        if(swipeContainer != null) swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A fresh GetData is built on every refresh because an AsyncTask instance can be
                // executed only once.
                GetData asyncTask = new GetData(activityContext);
                asyncTask.execute(currentRequest);
            }
        });
    }


    /**
     * On Feeds load
     * @param result
     * @param request
     */
    public void loadData(String result, String request) {
        // GetData returns an empty string when the fetch fails, so JSONTokener throws here; a
        // top-level array fails the cast instead. Either way the catch logs the error and stops
        // the refresh spinner.
        try {
            JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();
            if(jsonObject != null) {
                parseJson(jsonObject);
                // feedList is still null when no response so far had items, so nothing is bound
                // and the spinner is not stopped in that case.
                if (feedList != null) {
                    //-- on feed list load
                    updateList();
                    swipeContainer.setRefreshing(false); //-- end refresh spinner

                }

            }
        } catch (Exception e) {
            App.log(e.toString());
            swipeContainer.setRefreshing(false);
        }

    }

    /**
     * Loads the feed list
     */
    protected void loadList() {
        //-- setup layout
        if(request.equals("latest")) request += "&liveFeature=true"; //add live feature to latest posts
        // The intent extra wins over the default, so a caller passing request=latest gets plain
        // latest without the live feature.
        if(getIntent().hasExtra("request")) request = getIntent().getExtras().getString("request");
        if(request.equals("photos")) {
            setContentView(R.layout.galleries_layout);
        } else {
            setContentView(R.layout.activity_posts_list);
        }
        // findViewById searches the layout just set, so these lookups only work after
        // setContentView.
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        progressbar = (ProgressBar) findViewById(R.id.progressBar);
        // Without a header extra the layout's own header text stays.
        if(getIntent().hasExtra("header")) {
            TextView header = (TextView) findViewById(R.id.header);
            header.setText(getIntent().getExtras().getString("header"));
        }


        //-- load feed items in async task
        String feed = request;
        currentRequest = feed;
        GetData asyncTask = new GetData(activityContext);
        asyncTask.execute(feed);
    }
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * MainMenu.selectItem decides what each item does, and its return value tells the framework
     * whether the selection was handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        TextView header = (TextView) findViewById(R.id.header);
        return mainMenu.selectItem(this, item);
    }

    /**
     * On feed list load - update list view
     */
    public void updateList() {
        // Both branches reveal their view, hide the progress bar and bind a new CustomListAdapter
        // over the whole feedList, so each refresh replaces the previous adapter.
        if(request.equals("photos")) {
            gridListView = (GridView) findViewById(R.id.galleries_grid);
            gridListView.setVisibility(View.VISIBLE);
            //-- hide progress bar
            progressbar.setVisibility(View.GONE);
            gridListView.setAdapter(new CustomListAdapter(this, feedList));
            //-- on list item click open post in webview
            gridListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    FeedItem item = (FeedItem) gridListView.getItemAtPosition(position);
                    if(!item.getVal("type").equalsIgnoreCase("driver")) { //-- if its not a driver post open link in webview
                        Intent webViewIntent = new Intent(FeedListActivity.this, WebViewActivity.class);
                        webViewIntent.putExtra("url", item.getVal("link"));
                        webViewIntent.putExtra("shareUrl", item.getVal("shareLink") );
                        startActivity(webViewIntent);
                        return;
                    }

                }
            });
        } else { //-- USE FEED LIST
            feedListView = (ListView) findViewById(R.id.custom_list);
            feedListView.setVisibility(View.VISIBLE);
            //-- hide progress bar
            progressbar.setVisibility(View.GONE);
            feedListView.setAdapter(new CustomListAdapter(this, feedList));
            //-- on list item click open post in webview
            feedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    FeedItem item = (FeedItem) feedListView.getItemAtPosition(position);
                    // Items carrying a live value or of type nextRally skip this branch; both of
                    // those cases open LiveActivity below.
                    if (!item.hasVal("live") && !item.getVal("type").equals("nextRally")) { //-- if no live timing
                        Intent webViewIntent;

                        // For a finished rally, e.g. id 42 with isComplete 1, the popup gets the
                        // request liveStandings&rallyEventId=42 and loads the standings itself; an
                        // unfinished rally opens its website through whatever app handles
                        // ACTION_VIEW.
                        if( item.getVal("type").equals("rally")) {//-- for rally items open modal
                            webViewIntent = new Intent();
                            //-- if rally complete, show official standings, otherwise send to website
                            if (item.getVal("isComplete").equals("1")) {
                                webViewIntent.setClass(App.getContext(), LiveTimesPopup.class);
                                webViewIntent.putExtra("title", "Official Event Standings");
                                String stagesRequest = "liveStandings&rallyEventId=" + item.getVal("id");
                                webViewIntent.putExtra("request", stagesRequest);
                            } else {
                                webViewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getVal("website")));
                            }
                            startActivity(webViewIntent);
                        } else { //-- otherwise if not a video open in link in webview (or browser for some links)
                            // Social links, and items whose iosUrl mentions youtube, go to a
                            // native app chosen by setPackage; the host checks run in order, so
                            // the first matching host decides the package.
                            if ((item.getVal("link").contains("instagram.com") || item.getVal("link").contains("facebook.com") || item.getVal("link").contains("twitter.com")) || (item.hasVal("iosUrl") && item.getVal("iosUrl").contains("youtube"))) {
                                Uri uri = Uri.parse(item.getVal("link"));
                                webViewIntent = new Intent(Intent.ACTION_VIEW, uri);
                                if (item.getVal("link").contains("instagram.com")) {
                                    webViewIntent.setPackage("com.instagram.android");
                                } else if (item.getVal("link").contains("facebook.com") && !item.getVal("iosUrl").isEmpty()) {
                                    webViewIntent.setPackage("com.facebook.katana");
                                    webViewIntent.setData(Uri.parse(item.getVal("shareLink")));
                                } else if (item.getVal("link").contains("twitter.com")) {
                                    webViewIntent.setPackage("com.twitter.android");
                                } else if (item.hasVal("iosUrl") && item.getVal("iosUrl").contains("youtube")) { //-- for youtube open in youtube app
                                    webViewIntent.setPackage("com.google.android.youtube");
                                    webViewIntent.setData(Uri.parse(item.getVal("iosUrl").replace("youtube://", "http://www.youtube.com/watch?v="))); // swap app scheme for a watch url
                                }

                                // With a package set, startActivity throws
                                // ActivityNotFoundException when that app is not installed; the
                                // catch then opens the item's link, not the rewritten data, in
                                // WebViewActivity.
                                try {
                                    startActivity(webViewIntent);
                                } catch (ActivityNotFoundException ex) {
                                    Intent intent = new Intent(FeedListActivity.this, WebViewActivity.class);
                                    intent.putExtra("url", item.getVal("link"));
                                    intent.putExtra("shareUrl", item.getVal("shareLink"));
                                    startActivity(intent);
                                }

                            } else if (!item.getVal("type").equalsIgnoreCase("driver")) { //-- if its not a driver post open link in webview
                                Intent webIntent = new Intent(FeedListActivity.this, WebViewActivity.class);
                                webIntent.putExtra("url", item.getVal("link"));
                                webIntent.putExtra("shareUrl", item.getVal("shareLink"));
                                startActivity(webIntent);
                            }

                        }
                    } else if(item.getVal("type").equals("nextRally")) { //-- otherwise open in live activity
                        Intent liveIntent = new Intent(FeedListActivity.this, LiveActivity.class);
                        startActivity(liveIntent);
                        finish();
                    }
                    else { //-- otherwise open in live activity
                        Intent liveIntent = new Intent(FeedListActivity.this, LiveActivity.class);
                        startActivity(liveIntent);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Parse JSON & load feed list
     * @param json
     */
    public void parseJson(JSONObject json) {
        try {
            //-- only build the list if items were returned
            if(json.getJSONArray("items").length() > 0) {
                JSONArray items = json.getJSONArray("items");
                // The new list is assigned before the loop, so an element that is not an object
                // throws partway and leaves feedList holding only the items read before it.
                feedList = new ArrayList<FeedItem>();
                //-- loop through item json
                for (int i = 0; i < items.length(); i++) {
                    JSONObject obj = items.getJSONObject(i);
                    FeedItem item = new FeedItem(obj);
                    feedList.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * On activity start
     */
    @Override
    protected void onStart() {
        super.onStart();
        App.startFlurry(this);
        // Each onStart opens an analytics session that onStop ends, keeping the two paired;
        // App.isARA() picks which of two API keys the session uses.
        FlurryAgent.onStartSession(this, App.isARA() ? "YOUR_ARA_FLURRY_API_KEY" : "YOUR_FLURRY_API_KEY");
    }

    /**
     * On activity stop
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

}
