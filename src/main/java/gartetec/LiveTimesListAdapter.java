/*
 * Shows live timing results as a list whose first row is a column header and whose other rows are
 * parsed timing entries. The constructor copies a JSON array into plain row records once, and
 * getView fills an inflated row layout from those records. Row positions are offset by one, so
 * position 0 is the header and position n shows record n-1.
 */
package gartetec;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetec.R;

import java.util.ArrayList;

import org.json.JSONArray;

public class LiveTimesListAdapter extends BaseAdapter {
	/**
	 * Holds one parsed result. time stays null when the entry has no totalTime, and getView uses
	 * that null to show the car number in place of the time.
	 */
	static class TimesItem {
		String pos;
		String driver;
		String codriver;
		String carNum;
		String diffFirst;
		String carClass;
		String time = null;
	}

	private ArrayList<TimesItem> timesList = new ArrayList<TimesItem>(); 
	private Context context;


	/**
	 * Reads pos, shortDriver, shortCodriver, diffFirst and class as required fields, and carNum
	 * and totalTime only when present. An exception stops the loop silently, so records parsed
	 * before a bad entry are kept and the rest are dropped.
	 */
	public LiveTimesListAdapter(Context context, JSONArray items){


		this.context = context;

		try {
			for (int i = 0; i < items.length(); i++){
				TimesItem item = new TimesItem();
				item.pos = items.getJSONObject(i).getString("pos");
				item.driver = items.getJSONObject(i).getString("shortDriver");
				item.codriver = items.getJSONObject(i).getString("shortCodriver");
				item.diffFirst = items.getJSONObject(i).getString("diffFirst");
				if (items.getJSONObject(i).has("carNum"))
					item.carNum = items.getJSONObject(i).getString("carNum");
				if (items.getJSONObject(i).has("totalTime"))
					item.time = items.getJSONObject(i).getString("totalTime");
				item.carClass = items.getJSONObject(i).getString("class");

				timesList.add(item);
			}
		}
		catch (Exception e) {
		}
	}



	// One extra row for the header
	@Override
	public int getCount() {
		return timesList.size()+1;
	}

	/**
	 * Rows are built directly from timesList by position, so no item object or id is exposed.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A new row is inflated on every call and convertView is ignored, so no view state carries
	 * over between rows.
	 */
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int i, View convertView, ViewGroup parent) {

		View row = LayoutInflater.from(context).inflate(
				R.layout.live_time_row, null);

		TextView posView = (TextView) row.findViewById(R.id.live_time_pos);

		TextView teamHeaderView = (TextView) row.findViewById(R.id.live_time_team_header);

		TextView classView = (TextView) row.findViewById(R.id.live_time_class);
		TextView timeView = (TextView) row.findViewById(R.id.live_time_time);
		TextView diffView = (TextView) row.findViewById(R.id.live_time_diff);



		// The header's time column depends only on the first record. If that record has no time,
		// the whole column is hidden, which keeps it aligned with data rows that show a car number
		// instead.
		if (i == 0){
			posView.setText("Pos");
			posView.setTypeface(null, Typeface.BOLD);
			teamHeaderView.setText(App.getAppString(R.string.team));
			teamHeaderView.setVisibility(View.VISIBLE);
			teamHeaderView.setTypeface(null, Typeface.BOLD);
			((LinearLayout)row.findViewById(R.id.live_time_team)).setVisibility(View.GONE);
			((TextView)row.findViewById(R.id.live_time_codriver)).setVisibility(View.GONE);
			classView.setText(App.getAppString(R.string.time_class));
			classView.setTypeface(null, Typeface.BOLD);
			// Longer translated class labels are shrunk so they fit the column. Data rows use a
			// lower limit of 4 characters and a smaller size.
			if(classView.getText().length() > 5)
				classView.setTextSize(13);
			if (!timesList.isEmpty() && timesList.get(0).time != null) {
				timeView.setText(App.getAppString(R.string.time));
				timeView.setTypeface(null, Typeface.BOLD);
			}
			else 
				timeView.setVisibility(View.GONE);
			diffView.setText(App.getAppString(R.string.diff_1));
			diffView.setTypeface(null, Typeface.BOLD);

		}

		else {

			((TextView)row.findViewById(R.id.live_time_pos)).setText(timesList.get(i - 1).pos);
			((TextView)row.findViewById(R.id.live_time_driver)).setText(timesList.get(i - 1).driver);
			((TextView)row.findViewById(R.id.live_time_codriver)).setText(timesList.get(i - 1).codriver);
			((TextView)row.findViewById(R.id.live_time_class)).setText(timesList.get(i - 1).carClass);
			if(((TextView)row.findViewById(R.id.live_time_class)).getText().length() > 4)
				((TextView)row.findViewById(R.id.live_time_class)).setTextSize(11);
			if (timesList.get(i - 1).time != null)
				((TextView)row.findViewById(R.id.live_time_time)).setText(timesList.get(i - 1).time);
			else {
				((TextView)row.findViewById(R.id.live_time_time)).setVisibility(View.GONE);
				row.findViewById(R.id.live_time_carNum).setVisibility(View.VISIBLE);
				((TextView)row.findViewById(R.id.live_time_carNum)).setText(timesList.get(i - 1).carNum);
			}
			((TextView)row.findViewById(R.id.live_time_diff)).setText(timesList.get(i - 1).diffFirst);
		}

		// Shades even positions, so the header (0) and the second, fourth and later records
		// (positions 2, 4, ...) get the translucent black background.
		if (i % 2 == 0)
			row.setBackgroundColor(Color.argb(64, 0, 0, 0));

		return row;
	}
}
