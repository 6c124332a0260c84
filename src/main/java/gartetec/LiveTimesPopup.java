/*
 * Runs a popup-sized activity that loads live timing JSON through GetData and shows it with
 * LiveTimesListAdapter. onCreate sends the base request from the intent, and each response comes
 * back through loadData. loadData rebuilds up to three category spinners, the list, and an
 * optional delay notice. Choosing a different spinner value builds a new request from the base
 * request plus the selected fragments and sends it, and that response flows through loadData
 * again. A touch outside the window or the back key closes the popup with result 0 and no
 * transition animation.
 */
package gartetec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gartetec.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveTimesPopup extends Activity implements GetData.LoadData, AdapterView.OnItemSelectedListener {

	protected SwipeRefreshLayout swipeContainer;
	protected ListView feedListView;
	/**
	 * Kept so that listeners created inside anonymous classes can pass this activity to GetData as
	 * its callback.
	 */
	private GetData.LoadData activityContext;
	
	private String baseRequest;
	private TextView empty;
	
	/**
	 * One selector level. requests and titles are parallel lists taken from the JSON values, and
	 * selectedPos indexes both. spinnerSet is false until the first selection event, which comes
	 * from setup, has been swallowed.
	 */
	static class Category {
		Spinner categorySpinner;
		boolean spinnerSet = false;
		ArrayList<String> requests = new ArrayList<String>();
		ArrayList<String> titles = new ArrayList<String>();
		int selectedPos = 0;
	}
	protected ArrayList<Category> categories;


	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.live_times_layout);
		
        feedListView = (ListView) findViewById(R.id.live_times_list);
        feedListView.setVisibility(View.VISIBLE);
        GetData getData = new GetData(this);
        
        ((TextView) findViewById(R.id.header)).setText(getIntent().getStringExtra("title"));
        // baseRequest stays fixed for the life of the activity, and every category request is
        // built by appending to it.
        baseRequest = getIntent().getStringExtra("request");
		getData.execute(baseRequest);
        activityContext = this;
		
		swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);

        setWindowSize();
    }

	/**
	 * Called with each GetData response. request is the query that produced this result, so a
	 * pull-to-refresh repeats the current category selection rather than the base request.
	 */
	@Override
	public void loadData(String result, final String request) {
		
		// The category list is rebuilt from scratch on every response, so spinner positions never
		// point at categories from an older result.
		categories = new ArrayList<Category>();

		// Stop the refresh indicator
		swipeContainer.setRefreshing(false);
		// Adds the refresh listener to the swipe container, so that it can actually refresh
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				GetData getData = new GetData(activityContext);
		        getData.execute(request);
			}
		});

		// Makes sure the category spinners are hidden
		for (int i = 0; i < 3;) {
			Spinner categorySelect = (Spinner) findViewById(getResources()
					.getIdentifier("category_select_" + Integer.toString(++i), "id",
							getPackageName()));
			categorySelect.setAdapter(null);
			categorySelect.setVisibility(View.GONE);
		}

		try {
			JSONObject json = new JSONObject(result);
			if (json.has("categories")) {
				JSONArray categoryRequests = json.getJSONArray("categories");
				for (int i = 0; i < categoryRequests.length(); i++) {
					// JSON category i uses spinner category_select_(i+1). setCategorySpinner
					// appends in the same order, so the index in categories matches the JSON
					// order.
					Spinner categorySelect = (Spinner) findViewById(getResources()
							.getIdentifier("category_select_" + Integer.toString(i+1), "id",
									getPackageName()));
					categorySelect.setVisibility(View.VISIBLE);

					Category category = new Category();
					category.selectedPos = categoryRequests.getJSONObject(i).getInt("selectedPos");
					for (int j = 0; j < categoryRequests.getJSONObject(i)
							.getJSONArray("values").length(); j++) {
						category.requests.add(categoryRequests.getJSONObject(i)
								.getJSONArray("values").getJSONObject(j).getString("request"));
						category.titles.add(categoryRequests.getJSONObject(i)
								.getJSONArray("values").getJSONObject(j).getString("label"));
					}
					setCategorySpinner(categorySelect, category);
				}
			}

			((TextView)findViewById(R.id.live_time_title)).setText(json.getString("stageTitle"));

			feedListView = (ListView) findViewById(R.id.live_times_list);
			feedListView.setVisibility(View.VISIBLE);
			findViewById(R.id.live_times_loading).setVisibility(View.GONE);
			LiveTimesListAdapter adapter = new LiveTimesListAdapter(this, json.getJSONArray("items"));
			feedListView.setAdapter(adapter);
			
			TextView delayNotice = (TextView) findViewById(R.id.timesDelayNotice);
			// Removes the invisible footer left by a previous response, so a footer is never added
			// twice.
			if (empty != null && empty.getAlpha() == 0) {
				feedListView.removeFooterView(empty);
				empty = null;
			}
			if (json.has("isTimeDelay") && json.getBoolean("isTimeDelay") == true) {
				// Invisible footer so the last rows are not hidden behind the delay notice
				empty = new TextView(getApplicationContext());
				delayNotice.setVisibility(View.VISIBLE);
				Resources r = App.getContext().getResources();
				DisplayMetrics metrics = r.getDisplayMetrics();
				empty.setText(delayNotice.getText());
				// getTextSize returns pixels, while setTextSize(float) takes sp, so dividing by
				// density converts back. For example, 24 px at density 2 gives 12.
				empty.setTextSize(delayNotice.getTextSize() / metrics.density);
				empty.setAlpha(0);
				empty.setPadding(Math.round(5 * metrics.density), Math.round(5 * metrics.density),
						Math.round(5 * metrics.density), Math.round(5 * metrics.density));
				feedListView.addFooterView(empty);
			}
			else {
				findViewById(R.id.timesDelayNotice).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			App.log(e.getMessage());
		}
	}
	
	
	/**
	 * Matches by reference to the spinner registered in setCategorySpinner, and returns -1 when
	 * the spinner is not registered.
	 */
	private int getCategoryPosForSpinner(Spinner spin) {
		for (int i = 0; i < categories.size(); i++) {
			if (categories.get(i).categorySpinner == spin)
				return i;
		}
		return -1;
	}

	private void setCategorySpinner(Spinner categorySelect, Category category) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, category.titles);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		categorySelect.setAdapter(adapter);
		// Setting the selection here triggers an onItemSelected call, which onItemSelected ignores
		// through spinnerSet.
		categorySelect.setSelection(category.selectedPos);
		categorySelect.setOnItemSelectedListener(this);
		category.categorySpinner = categorySelect;
		categories.add(category);
	}
	
	// When selecting another category, refresh the list
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		int posSpinner = getCategoryPosForSpinner(((Spinner) parent));
		Category category = categories.get(posSpinner);
		// The first call comes from the initial setSelection
		if (!category.spinnerSet) {
			category.spinnerSet = true;
			return;
		}
		// Reselecting the current value does nothing. A change sends a request made of baseRequest
		// plus the selected fragment of every category up to and including this one. With two
		// levels and the first changed, only the first fragment is appended, so later levels add
		// nothing.
		if (category.selectedPos != pos) {
			category.selectedPos = pos;
			GetData getData = new GetData(activityContext);
			String categoryRequest = baseRequest;
			for (int i = 0; i <= posSpinner; i++) {
				Category cat = categories.get(i);
				categoryRequest += cat.requests.get(cat.selectedPos);
			}
			// The loading indicator is shown again here. loadData hides it once the response has
			// been processed.
			findViewById(R.id.live_times_loading).setVisibility(View.VISIBLE);
			getData.execute(categoryRequest);
		}
	}

	@Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
	
	
    /**
     * Sizes the window to 95% of the display width and 90% of its height, centered horizontally.
     * For example, 1080x1920 gives 1026x1728. FLAG_WATCH_OUTSIDE_TOUCH lets onTouchEvent receive
     * touches that fall outside the window.
     */
    void setWindowSize() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
        		WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        
        WindowManager.LayoutParams params = getWindow().getAttributes();
        WindowManager wm = (WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.height = height * 9 / 10;
        params.width = width * 19 / 20;

        getWindow().setAttributes(params); 
    }

    
    // A touch outside the popup closes it
    @Override
    public boolean onTouchEvent(MotionEvent event){ 
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect dialogBounds = new Rect();
            getWindow().getDecorView().getHitRect(dialogBounds);
            // Event coordinates are compared with the decor view's hit rectangle. A press outside
            // it ends the activity with result 0 and returns false, so the event is not handled
            // further.
            if (!dialogBounds.contains((int) event.getX(), (int) event.getY())) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("result", 0);
                setResult(0, resultIntent);
                finish();
                overridePendingTransition(0, 0);
                return false;
            }
        } 
        return super.onTouchEvent(event);
    }
    
    @Override
    public void onBackPressed() {
        // Sets the same result as an outside touch, so the caller sees one result for either way
        // of closing.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("result", 0);
        setResult(0, resultIntent);
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }
}
