/*
 * Builds one rally stage for a Google map from a JSON object. The JSON constructor stores the
 * object and calls loadData, which fills the polyline options, the start and finish marker
 * options, the text fields, the length, the start time, the unit flag and the padded map bounds.
 * Parcelable support lets a stage be passed between Android components, so writeToParcel and the
 * private Parcel constructor must handle fields in the same order. getStageDetails turns the
 * length, unit and start time into a one-line summary.
 */
package gartetec.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.util.Log;

import gartetec.App;

import com.gartetec.R;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveStage implements Parcelable {

    /**
     * Chooses the "mi" or "km" suffix in getStageDetails; it comes from the JSON and crosses a
     * parcel as a single byte.
     */
    private boolean isMiles = false;

    public PolylineOptions path = new PolylineOptions();
    public MarkerOptions start = new MarkerOptions();
    public MarkerOptions finish = new MarkerOptions();

    public String details = new String();
    public String name = new String();

    public Double length = 0.0;
    public Integer startTime;

    /**
     * Public slots for the map objects made from the options above; this class never assigns them.
     */
    public Polyline polyline;
    public Marker startMarker;
    public Marker finishMarker;

    /**
     * Set only by loadData and not written to a parcel, so a stage rebuilt from a Parcel has null
     * bounds.
     */
    public LatLngBounds bounds;

    /**
     * The raw JSON handed to the constructor; a stage rebuilt from a Parcel leaves it null.
     */
    JSONObject stageData;

    /**
     * Reads values in exactly the order writeToParcel writes them, so a new field must go in at
     * the same position in both methods.
     */
    private LiveStage (Parcel in) {
        details = in.readString();
        name = in.readString();
        // The field initializer has already created the options object before this body runs, so
        // path.getClass() is safe here, and the same holds for start and finish.
        path = in.readParcelable(path.getClass().getClassLoader());
        start = in.readParcelable(start.getClass().getClassLoader());
        finish = in.readParcelable(finish.getClass().getClassLoader());
        length = in.readDouble();
        startTime = in.readInt();
        isMiles = in.readByte() == (byte)1;
    }

    public static final Parcelable.Creator<LiveStage> CREATOR
            = new Parcelable.Creator<LiveStage>() {
        public LiveStage createFromParcel(Parcel in) {
            return new LiveStage(in);
        }
        public LiveStage[] newArray(int size) {
            return new LiveStage[size];
        }
    };

    public LiveStage(JSONObject inputData) {
        this.stageData = inputData;
        loadData();
    }

    /**
     * Everything sits in one try block, so the first missing key or wrongly typed value stops the
     * load and is only logged. For example, a missing "length" leaves length at 0.0 and startTime
     * and bounds null. An unparseable "color" string makes Color.parseColor throw
     * IllegalArgumentException, which this block does not catch.
     */
    private void loadData () {
        try {
            JSONArray polyPoints = stageData.getJSONArray("path");
            path.width(15);
            path.color(Color.parseColor(stageData.getString("color")));
            // Each entry in "path" is a two-element array read as [latitude, longitude].
            for (int i=0; i < polyPoints.length(); i++) {
                JSONArray p = polyPoints.getJSONArray(i);
                path.add(new LatLng(p.getDouble(0), p.getDouble(1)));
            }
            start.position(new LatLng(stageData.getJSONObject("start").getJSONArray("point").getDouble(0),
                    stageData.getJSONObject("start").getJSONArray("point").getDouble(1)));
            start.icon(BitmapDescriptorFactory.fromResource(R.drawable.starticon));
            // Centres the icon on the point, and a flat marker lies on the map plane; the finish
            // marker gets the same settings.
            start.anchor(0.5f,0.5f);
            start.flat(true);
            start.title(stageData.getJSONObject("start").getString("title"));

            finish.position(new LatLng(stageData.getJSONObject("finish").getJSONArray("point").getDouble(0),
                    stageData.getJSONObject("finish").getJSONArray("point").getDouble(1)));
            finish.icon(BitmapDescriptorFactory.fromResource(R.drawable.finishicon));
            finish.anchor(0.5f,0.5f);
            finish.title(stageData.getJSONObject("finish").getString("title"));

            finish.flat(true);

            details = stageData.getString("details");
            name = stageData.getString("name");
            length = stageData.getDouble("length");

            startTime = stageData.getInt("startTime");
            isMiles = stageData.getBoolean("isMiles");

            // The box is widened by 0.005 degrees on every side: a north of 45.100 becomes 45.105
            // and a west of -75.200 becomes -75.205. The two included corners are the north-west
            // and south-east points.
            JSONObject reg = stageData.getJSONObject("region");
            bounds = new LatLngBounds.Builder()
                    .include(new LatLng(reg.getDouble("north")+.005, reg.getDouble("west")-.005))
                    .include(new LatLng(reg.getDouble("south")-.005, reg.getDouble("east")+.005))
                    .build();

        } catch (JSONException e) {
            Log.e("ERROR",e.toString());
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(details);
        out.writeString(name);
        out.writeParcelable(path,flags);
        out.writeParcelable(start, flags);
        out.writeParcelable(finish, flags);
        out.writeDouble(length);
        out.writeInt(startTime);
        // Stored as 1 or 0, and the Parcel constructor reads back true only for 1.
        out.writeByte((byte)(isMiles ? 1:0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * startTime holds seconds and is multiplied by 1000L in long arithmetic, because, for example,
     * 1,700,000,000 × 1000 would overflow an int. The date uses the default time zone and the
     * pattern gives weekday, month, day and 12-hour time with AM/PM. The result reads as the
     * length, the unit, " - ", the first_car string and then the date.
     */
    public String getStageDetails() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startTime * 1000L);
        String dateString = DateFormat.format("E MMM d, h:mm a", cal).toString();
        return length.toString() + (isMiles ? "mi" : "km") + " - "+App.getAppString(R.string.first_car)+dateString;
    }
}
