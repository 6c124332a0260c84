package gartetec.model;

import android.util.Log;

import com.gartetec.R;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class used to hold all of the rally data. This class is populated by the parser and serves the rest of the
 * application with information about the rally.
 */
public class LiveRally {

    private class Downtime {
        public Integer startTime, endTime;
    }

    /**
     * These URL fields start as "" so they are never null, even when loading stops early.
     */
    public String id, title, radioUrl = "", videoUrl = "", positionUrl = "", adImage = "", adUrl = "";
    public ArrayList<LiveStage> stages = new ArrayList<>();
    public HashMap<String, LiveCar> cars = new HashMap<>();
    public ArrayList<String> adImages = new ArrayList<>(), adUrls = new ArrayList<>();
    public LatLngBounds bounds, maxBounds;
    public Double north, east, south, west, maxNorth, maxEast, maxSouth, maxWest;
    public int startTime, currentStagePos = 0;
    public String followCar = "";
    public MarkerOptions serviceMarker = new MarkerOptions();
    public boolean hasAd = false, hasStandings = true, hasText = false, hasRadio = false, hasVideo = false, showLocation = false;
    public boolean isVideoBroadcasting = false, isRadioBroadcasting = false;
    public Integer updateInterval = 30, rallyEventId;
    private JSONObject feed;
    private ArrayList<Downtime> downtimes = new ArrayList<>();

    /**
     * Creates a new LiveRally instance with the JSONObject containing the rally data.
     * @param rally The JSONObject to populate the instance with.
     */
    public LiveRally(JSONObject rally) {
        feed = rally;
        loadData();
    }

    /**
     * Loads all of the data from the LiveRally's JSONObject into its member variables for later use.
     */
    private void loadData() {

    try {

        id = feed.getString("id");

        // An id of "0" ends loading here, leaving every other field at its default.
        if(id.equals("0")) {
            return;
        }

        title = feed.getString("title");

        // Construct the bounds
        north = feed.getDouble("north");
        east = feed.getDouble("east");
        south = feed.getDouble("south");
        west = feed.getDouble("west");

        maxNorth = feed.getDouble("maxNorth");
        maxEast = feed.getDouble("maxEast");
        maxSouth = feed.getDouble("maxSouth");
        maxWest = feed.getDouble("maxWest");

        rallyEventId = feed.getInt("resultsEventId");

        // Start time of the rally
        startTime = feed.getInt("startTime");

        JSONArray downtimeJSON = feed.getJSONArray("downtimes");

        for(int i = 0; i < downtimeJSON.length(); i += 1) {
            Downtime downtime = new Downtime();
            // Downtime start and end are epoch seconds, and both ends are exclusive in isDowntime.
            downtime.startTime = ((JSONObject) downtimeJSON.get(i)).getInt("start");
            downtime.endTime = ((JSONObject) downtimeJSON.get(i)).getInt("end");

            downtimes.add(downtime);
        }

        updateInterval = feed.getInt("updateInterval");
        JSONArray locations = feed.getJSONArray("locations");

        // Only the first location is used for the service marker. An empty locations array throws
        // and stops all loading that follows.
        JSONArray serviceMarkers =((JSONObject) locations.get(0)).getJSONArray("position");

        if(serviceMarkers.length() == 2) {
            serviceMarker.position(new LatLng(serviceMarkers.getDouble(0), serviceMarkers.getDouble(1)));
        }
        else {
            // A position that is not a two-element pair puts the marker at 0,0.
            serviceMarker.position(new LatLng(0,0));
        }

        serviceMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.service));
        serviceMarker.anchor(0.5f, 0.5f);
        serviceMarker.title("Service");
        serviceMarker.flat(true);

        // Check whether there is advertisements to control
        hasAd = feed.getBoolean("hasAd");
        hasText = feed.getBoolean("hasText");
        hasStandings = feed.getBoolean("hasStandings");
        hasRadio = feed.getBoolean("hasRadio");
        hasVideo = feed.getBoolean("hasVideo");

        isVideoBroadcasting = feed.getBoolean("isVideoBroadcasting");
        isRadioBroadcasting = feed.getBoolean("isRadioBroadcasting");

        showLocation = feed.getBoolean("showLocation");
        radioUrl = feed.getString("radioUrl");
        videoUrl = feed.getString("videoUrl");

        positionUrl = feed.getString("positionUrl");

        if(hasAd) {
            adImage = feed.getString("adImage").replace("-old","");
            adUrl = feed.getString("adUrl");

            JSONArray inAdImages = feed.getJSONArray("adImages");
            JSONArray inAdUrls = feed.getJSONArray("adUrls");

            // adUrls is kept index-aligned with adImages; a null URL is stored as "". If adUrls is
            // shorter than adImages, isNull returns true for the missing indexes, so "" is added
            // there too.
            for(int i = 0; i < inAdImages.length(); i += 1) {
                adImages.add(inAdImages.getString(i).replace("-old",""));

                if(inAdUrls.isNull(i) == false)
                    adUrls.add(inAdUrls.getString(i));
                else
                    adUrls.add("");
            }
        }

        // Builds the bounds from the north-west and south-east corners.
        bounds = new LatLngBounds.Builder().include(new LatLng(north, west)).include(new LatLng(south, east)).build();

        // Add a little bit of "give"
        maxBounds = new LatLngBounds.Builder().include(new LatLng(maxNorth + .15, maxWest - .15)).include(new LatLng(maxSouth - .15, maxEast + .15)).build();

        JSONArray stagesJSON = feed.getJSONArray("stages");

        for(int i = 0; i < stagesJSON.length(); i += 1) {
            LiveStage stage = new LiveStage(stagesJSON.getJSONObject(i));
            // bounds is read last, so a stage without it did not load whole and is left out.
            if (stage.bounds != null) stages.add(stage);
        }

        if(feed.has("cars")) {
            JSONArray carsJSON = feed.getJSONArray("cars");

            for(int i = 0; i < carsJSON.length(); i += 1) {
                LiveCar car = new LiveCar(carsJSON.getJSONObject(i));
                // Cars are keyed by number, so a later duplicate number replaces the earlier car.
                cars.put(car.carNum, car);
            }
        }
    } catch(Exception e) {
        // Any exception stops loading at that point, leaving the fields that follow at their
        // defaults.
        Log.e("ERROR", e.toString());
    }
}

    /**
     * Used to determine whether the rally is currently within a period of downtime.
     * @return Returns true if the rally is in a period of downtime, otherwise false.
     */
    public boolean isDowntime() {
        // Time is in epoch seconds, to match the downtime bounds from the feed.
        Integer currentTime = (int) (System.currentTimeMillis()/1000);

        for(int i = 0; i < downtimes.size(); i += 1) {
            if(currentTime > downtimes.get(i).startTime && currentTime < downtimes.get(i).endTime) {
                return true;
            }
        }

        return false;
    }

    /**
     * Finds how much time is remaining in the current downtime period.
     * @return Returns the amount of seconds left before the current downtime period ends. If the rally is not in
     * downtime, this function returns 0.
     */
    public Integer downtimeRemaining() {
        Integer currentTime = (int) (System.currentTimeMillis()/1000);
        for(int i = 0; i < downtimes.size(); i += 1) {
            if(currentTime > downtimes.get(i).startTime && currentTime < downtimes.get(i).endTime) {
                // For example, with an end of 1000 and a current time of 940, this returns 60.
                return downtimes.get(i).endTime - currentTime;
            }
        }
        return 0;
    }

    /**
     * Method called to process car location update realtime content such as validity etc.
     * @param liveRally A JSON object containing the data to be processed.
     * @return The arraylist containing all of the car numbers which correspond to the cars which were updated.
     * This method will return an empty arraylist if no updates are processed.
     */
    public ArrayList<String> processUpdate(JSONObject liveRally) {

        ArrayList<String> result = new ArrayList<>();
        Integer currentTime = (int) (TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));

        // All updates are dropped during downtime, and an empty list is returned.
        if(isDowntime() == false) {
            try {

                Iterator<?> carKeys = liveRally.keys();

                while (carKeys.hasNext()) {
                    String carKey = (String) carKeys.next();
                    // Each value in the update must be a car object. A non-object value throws
                    // ClassCastException, which the JSONException handlers do not catch.
                    JSONObject car = (JSONObject) liveRally.get(carKey);

                    try {
                        // Reading validUntil first makes a car without it skip to the next one
                        // through the inner catch.
                        Integer validUntil = car.getInt("validUntil");

                        // A known car number is updated in place; an unknown one is added as a new
                        // car. Either way its number is added to the result.
                        if (cars.containsKey(car.getString("carNum"))) {
                            LiveCar existingCar = cars.get(car.getString("carNum"));
                            existingCar.update(car);
                            result.add(car.getString("carNum"));
                        } else {
                            LiveCar newCar = new LiveCar(car);
                            cars.put(newCar.carNum, newCar);
                            result.add(car.getString("carNum"));
                        }
                    } catch (JSONException ignored) {
                    }
                }
            } catch (JSONException ignored) {
            }
        }
        return result;
    }
}
