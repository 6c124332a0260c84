/*
 * Fills a selection row with a title and only the first line of the body text.
 */
package gartetec.model;

import android.view.View;
import android.widget.TextView;

import com.gartetec.R;

public class liveSelectHolder {
    private TextView selectName;
    private TextView selectDetails;

    public liveSelectHolder (View viewHolder, String title, String body) {
        selectName = (TextView)viewHolder.findViewById(R.id.select_name);
        selectDetails = (TextView)viewHolder.findViewById(R.id.select_details);

        selectName.setText(title);

        // With a limit of 2 the split stops after the first newline: "Stage 1\nGravel\nDry" gives
        // "Stage 1". A body with no newline is shown whole, and an empty body gives "".
        String subTitle = body.split("\n",2)[0];
        selectDetails.setText(subTitle);

    }
}
