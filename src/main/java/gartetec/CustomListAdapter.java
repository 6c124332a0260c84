/*
 * Adapts a list of feed items for list and grid views, choosing a row layout per item. getView
 * checks the parent's id first, then the item's "type", "feature" and "postType" values in a fixed
 * order. It inflates the matching layout and stores a holder built from the row and the item as
 * the view's tag.
 */
package gartetec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gartetec.model.EventTextHolder;
import gartetec.model.FeedItem;
import gartetec.model.featureHolder;
import gartetec.model.liveFeatureHolder;
import gartetec.model.newsHolder;
import gartetec.model.rallyHolder;
import gartetec.model.socialPhotoHolder;
import gartetec.model.socialTextHolder;
import gartetec.model.standingHolder;

import com.gartetec.R;

import java.util.ArrayList;

public class CustomListAdapter extends BaseAdapter {
	private ArrayList<FeedItem> listData;

	protected Context mContext;
	protected LayoutInflater layoutInflater;

	/**
	 * This constructor leaves listData and the inflater unset, so the two-argument form must be
	 * used before the adapter is shown.
	 */
	public CustomListAdapter () {

	}

	public CustomListAdapter (Context context, ArrayList<FeedItem> listData) {

		this.listData = listData;
		this.layoutInflater = LayoutInflater.from(context);
		this.mContext = context;

	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever items shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;

		FeedItem fd = listData.get(position);

		// Every item in the galleries grid uses the gallery cell, whatever its type.
		if (parent.getId() == R.id.galleries_grid) {

			// convertView is not read, so every call inflates a new row and holder.
			rowView = layoutInflater.inflate(R.layout.gallery_cell, null);
			rowView.setTag(new newsHolder(rowView, fd));

		} else {

			// The order of checks decides ties. A "nextRally" item that also has feature "1" gets
			// the live feature layout, and a feature item is never shown as a social post.
			if (fd.getVal("type").equalsIgnoreCase("nextRally")) {

				rowView = layoutInflater.inflate(R.layout.live_feature_layout, null);
				rowView.setTag(new liveFeatureHolder(rowView, fd));

			} else if (fd.getVal("feature").equalsIgnoreCase("1")) {

				rowView = layoutInflater.inflate(R.layout.feature_row_layout, null);
				rowView.setTag(new featureHolder(rowView, fd));

			} else {

				if (fd.getVal("postType").equalsIgnoreCase("socialText")) {

					rowView = layoutInflater.inflate(R.layout.social_text, null);
					rowView.setTag(new socialTextHolder(rowView, fd));

				} else {

					// Photo and video social posts share one layout and holder.
					if (fd.getVal("postType").equalsIgnoreCase("socialPhoto") || fd.getVal("postType").equalsIgnoreCase("socialVideo")) {

						rowView = layoutInflater.inflate(R.layout.social_photo, null);
						rowView.setTag(new socialPhotoHolder(rowView, fd));

					} else {

						if (fd.getVal("type").equalsIgnoreCase("driver")) {

							rowView = layoutInflater.inflate(R.layout.standing_layout, null);
							rowView.setTag(new standingHolder(rowView, fd));

						} else {

							if (fd.getVal("type").equalsIgnoreCase("rally")) {

								rowView = layoutInflater.inflate(R.layout.rally_row_layout, null);
								rowView.setTag(new rallyHolder(rowView, fd));

							} else {

								if (fd.getVal("type").equalsIgnoreCase("eventText")) {

									rowView = layoutInflater.inflate(R.layout.event_text, null);
									rowView.setTag(new EventTextHolder(rowView, fd));

								} else {

									// Any item that matches no earlier check falls through to the
									// plain news row.
									rowView = layoutInflater.inflate(R.layout.list_row_layout, null);
									rowView.setTag(new newsHolder(rowView, fd));

								}

							}

						}

					}

				}

			}

		}

		return rowView;
	}

	static class ViewHolder {

		TextView headlineView;
		TextView reportedDateView;
		ImageView imageView;

	}

}
