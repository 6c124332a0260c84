package gartetec.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import gartetec.App;

import com.gartetec.R;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class representing a car competing in the rally and the corresponding state. Allows the application to easily
 * create and update the associated car map marker.
 */
public class LiveCar implements Parcelable {

    public String carNum = new String(), label = new String(), details = new String(), colour;
    public Marker carMarker;
    public MarkerOptions markerOptions = new MarkerOptions();
    /**
     * Both values are epoch seconds. They stay null if loadData fails before reading them.
     */
    public Integer lastUpdated, validUntil;
    public Boolean isCourseCar = false, isTracking = false, isDNF = false;
    private JSONObject carData;

    /**
     * Creates a new instance of the class with the JSONObject provided.
     * @param car The JSONObject to use.
     */
    public LiveCar(JSONObject car) {
        carData = car;
        // A missing or malformed field stops loading partway, leaving the fields that were not yet
        // set at their defaults.
        loadData();
    }

    /**
     * Creates a new instance of a car parcel.
     * @param in The parcel which contains the data.
     */
    private LiveCar(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them. Marker options, colour and
        // times are not part of the parcel.
        carNum = in.readString();
        label = in.readString();
        details = in.readString();
        isCourseCar = in.readByte() != 0;
        isTracking = in.readByte() != 0;
        isDNF = (in.readByte() != 0);
    }

    /**
     * Loads the car's data into a number of member variables.
     */
    private void loadData() {
        try {
            // isCourseCar and colour must be set before drawCarIcon runs below, because the icon
            // depends on both.
            isCourseCar = carData.getBoolean("isCourseCar");
            carNum = carData.getString("carNum");
            label = carData.getString("label");
            details = carData.getString("details");
            lastUpdated = carData.getInt("lastFix");
            validUntil = carData.getInt("validUntil");
            colour = carData.getString("colour");

            // A car is tracking only while validUntil has not yet passed the current time in
            // seconds.
            if(validUntil < (int) (TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()))) {
                isTracking = false;
            }
            else {
                isTracking = true;
            }

            if(carData.has("isDNF")) {
                isDNF = carData.getBoolean("isDNF");
            }

            // The position array is read as latitude first, then longitude.
            markerOptions.position(new LatLng(carData.getJSONArray("position").getDouble(0), carData.getJSONArray("position").getDouble(1)));
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap((drawCarIcon(carNum))));
            markerOptions.title(label);
            markerOptions.snippet(details);
        }
        catch(Exception ignored) { };
    }

    /**
     * Used to make a time ago string corresponding to the update time of the car.
     * @return A string containing the car's time ago string.
     */
    public String makeTimeAgo(){
        String output = "";
        // Age of the last fix in seconds. For example, 7300 seconds shows as "2h Ago" and 125
        // seconds as "2m Ago".
        Integer diff =  ((int) (TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())) - lastUpdated);

        if(diff >= 3600) {
            output += Integer.toString(diff / 3600) + "h";
        }
        else if(diff >= 60){
            output += Integer.toString(diff / 60) + "m";
        }
        else{
            output += diff.toString() + "s";
        }
        output += " Ago";
        return output;
    }

    /**
     * Used to update the car's data.
     * @param car The JSONObject containing the car's updated data.
     */
    public void update(JSONObject car) {
        try {

            isCourseCar = car.getBoolean("isCourseCar");
            markerOptions.position(new LatLng(car.getJSONArray("position").getDouble(0), car.getJSONArray("position").getDouble(1)));
            lastUpdated = car.getInt("lastFix");
            validUntil = car.getInt("validUntil");
            label = car.getString("label");
            details = car.getString("details");

            // Remembers the previous colour so the icon is redrawn only when the colour has
            // changed.
            String oldColour = colour;
            colour = car.getString("colour");

            if(validUntil < (int) (TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()))) {
                isTracking = false;
            }
            else {
                isTracking = true;
            }

            if(car.has("isDNF")) {
                isDNF = car.getBoolean("isDNF");
            }

            // The redraw also needs the car to be tracking; a car without a marker yet gets the
            // icon with its marker.
            if(colour.equals(oldColour) == false && isTracking) {
                markerOptions.icon(null);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap((drawCarIcon(carNum))));
                if (carMarker != null) carMarker.setIcon(markerOptions.getIcon());
            }
        } catch (JSONException jsonException) {
            App.log(jsonException.toString());
        }
    }

    /**
     * Draws the car icon for the map marker associated with the car and returns a bitmap image.
     * @param carNum The number of the car which the icon is being drawn for.
     * @return A bitmap image containing the car icon.
     */
    private Bitmap drawCarIcon(String carNum) {
        Context context = App.getContext();
        Resources resources = context.getResources();
        float scale = resources.getDisplayMetrics().density;
        Bitmap carMarker;

        if(isCourseCar) {
            carMarker = BitmapFactory.decodeResource(resources, R.drawable.coursecarmarker);
        }
        else {
            // Any colour other than "red" uses the green marker image.
            if(colour.equals("red")) {
                carMarker = BitmapFactory.decodeResource(resources, R.drawable.carmarker);
            }
            else {
                carMarker = BitmapFactory.decodeResource(resources, R.drawable.carmarkergreen);
            }
        }

        Bitmap.Config bitmapConfig = carMarker.getConfig();

        if(bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }

        // The decoded resource is copied into a mutable bitmap so the canvas can draw on it.
        carMarker = carMarker.copy(bitmapConfig, true);

        Canvas canvas = new  Canvas(carMarker);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        int textRed = 0;
        int textGreen = 0;
        int textBlue = 0;

        if(isCourseCar == false) {
            if(colour.equals("red")) {
                textRed = 255;
            }
        }

        // Green text also applies to course cars, whereas red text applies only to ordinary cars.
        if(colour.equals("green")) {
            textGreen = 205;
        }

        textPaint.setColor(Color.rgb(textRed, textGreen, textBlue));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);

        // Text size by number of characters; non-numeric numbers get one size smaller
        Map<Integer, Integer> textSizes = new HashMap<>();

        // Maps the number of characters to a text size in dp. Longer numbers get smaller text.
        textSizes.put(1, 16);
        textSizes.put(2, 14);
        textSizes.put(3, 10);
        textSizes.put(4, 8);
        textSizes.put(5, 4);

        Integer textSize = 10;

        // Five or more characters take the smallest size.
        if(carNum.matches("[0-9]+")) {
            textSize = textSizes.get(Math.min(carNum.length(), 5));
        }
        else {
            // A non-numeric number is sized as if it had one more character. For example, "12A"
            // uses the size for 4 characters, which is 8.
            textSize = textSizes.get(Math.min(carNum.length() + 1, 5));
        }

        // Converts dp to pixels. For example, 14 dp at density 2.0 gives 28 px.
        textSize = (int) (textSize * scale);
        textPaint.setTextSize(textSize);

        Rect textRect = new Rect();
        textPaint.getTextBounds(carNum, 0, carNum.length(), textRect);
        int width = carMarker.getWidth();
        int height = carMarker.getHeight();

        int widthOffset = (width / 2) - (width / 100);
        // Centres the text vertically, then raises it to 85 percent. For example, a 100 px marker
        // with 20 px text gives a baseline of 60 / 100 * 85 = 51.
        int heightOffset =  (height + textRect.height()) / 2 * 85 / 100;

        canvas.drawText(carNum, widthOffset, heightOffset, textPaint);
        return carMarker;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to the write order must be matched in the Parcel constructor.
        dest.writeString(carNum);
        dest.writeString(label);
        dest.writeString(details);
        dest.writeByte((byte) (isCourseCar ? 1 : 0));
        dest.writeByte((byte) (isTracking ? 1 : 0));
        dest.writeByte((byte) (isDNF ? 1 : 0));
    }

    public static final Parcelable.Creator<LiveCar> CREATOR = new Parcelable.Creator<LiveCar>() {
        public LiveCar createFromParcel(Parcel in) {
            return new LiveCar(in);
        }

        public LiveCar[] newArray(int size) {
            return new LiveCar[size];
        }
    };
}
