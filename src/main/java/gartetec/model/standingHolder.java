/*
 * Fills a standings row with position, driver name and points, and bolds all three when the item
 * is marked as a header.
 */
package gartetec.model;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.gartetec.R;

public class standingHolder {
    private TextView pos;
    private TextView driverName;
    private TextView pts;


    public standingHolder(View viewHolder, FeedItem item) {
        pos = (TextView)viewHolder.findViewById(R.id.pos);
        driverName = (TextView)viewHolder.findViewById(R.id.driver);
        pts = (TextView)viewHolder.findViewById(R.id.pts);

        pos.setText(item.getVal("position"));
        driverName.setText(item.getVal("name"));
        pts.setText(item.getVal("points"));

        // The value "1", matched ignoring case, makes all three fields bold; any other value
        // leaves the layout's typeface.
        if (item.getVal("isHeader").equalsIgnoreCase("1")) {
            pos.setTypeface(null, Typeface.BOLD);
            driverName.setTypeface(null, Typeface.BOLD);
            pts.setTypeface(null, Typeface.BOLD);
        }
    }
}
