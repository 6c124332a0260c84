package gartetec.model;

import android.view.View;
import android.widget.TextView;

import com.gartetec.R;

/**
 * Holds the text only views of a feed item.
 */
public class EventTextHolder  {

    private TextView title;
    private TextView timeAgo;
    private TextView content;

    /**
     * Create a new instance with the specified parameters.
     * @param itemView The view containing the text views.
     * @param feedItem The feed item whose text is shown.
     */
    public EventTextHolder(View itemView, FeedItem feedItem) {

        // The view must contain userName, timeAgo and content TextViews, or the setText calls
        // below will fail.
        title = (TextView) itemView.findViewById(R.id.userName);
        timeAgo = (TextView) itemView.findViewById(R.id.timeAgo);
        content = (TextView) itemView.findViewById(R.id.content);

        // A key missing from the item shows as an empty string, never null.
        title.setText(feedItem.getVal("fullName"));
        timeAgo.setText(feedItem.getVal("timeVia"));
        content.setText(feedItem.getVal("content"));

    }
}
