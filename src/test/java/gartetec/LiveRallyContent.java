/*
 * Builds JSON for the live rally screen's tests with org.json. rally() combines two stages and
 * four cars into one event whose map bounds contain every point used. All timestamps are whole
 * seconds taken from now(), so each call is relative to the moment the test runs.
 */
package gartetec;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/** Rally content for the live screen's tests, with times relative to now. */
class LiveRallyContent {

    /**
     * Seconds since the epoch as an int, the unit of startTime, lastFix and validUntil.
     */
    static int now() {
        return (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    }

    /**
     * The label is the number prefixed with "#", and the details text spans two lines. lastFix and
     * validUntil are epoch seconds supplied by the caller; position is a [lat, lng] array.
     */
    static JSONObject car(String num, String colour, double lat, double lng, int lastFix, int validUntil) throws Exception {
        return new JSONObject().put("carNum", num).put("label", "#" + num).put("details", "Driver " + num + "\nSS1 done")
                .put("isCourseCar", false).put("colour", colour).put("position", new JSONArray().put(lat).put(lng))
                .put("lastFix", lastFix).put("validUntil", validUntil);
    }

    /**
     * The path runs from (lat, -77.6) to (lat + 0.02, -77.5). start and finish reuse its two end
     * points, and region bounds the path exactly; for stage("SS2", 45.05) the region spans 45.05
     * to 45.07 north.
     */
    static JSONObject stage(String name, double lat) throws Exception {
        JSONArray path = new JSONArray().put(new JSONArray().put(lat).put(-77.6)).put(new JSONArray().put(lat + 0.02).put(-77.5));
        return new JSONObject().put("name", name).put("details", name + " details").put("length", 12.5).put("isMiles", false)
                .put("startTime", now()).put("color", "#ff0000").put("path", path)
                .put("start", new JSONObject().put("point", path.get(0)).put("title", "start"))
                .put("finish", new JSONObject().put("point", path.get(1)).put("title", "finish"))
                .put("region", new JSONObject().put("north", lat + 0.02).put("south", lat).put("east", -77.5).put("west", -77.6));
    }

    /** A started rally with two stages, cars 1 (green), 7 (red), 12 (DNF) and course car 0. */
    static JSONObject rally(int startTime) throws Exception {
        // The car fixes are fresh, and validUntil lies one day, 86400 s, ahead, so these positions
        // stay current during a test run.
        JSONObject dnf = car("12", "green", 45.01, -77.6, now(), now() + 86400).put("isDNF", true);
        JSONObject course = car("0", "green", 45.07, -77.45, now(), now() + 86400).put("isCourseCar", true);
        // All car, stage and location points lie inside the north/south/east/west box of 44.98 to
        // 45.1 and -77.65 to -77.4. That box in turn lies inside the max bounds. startTime comes
        // from the caller, so tests can build rallies that have started or have not.
        return new JSONObject().put("id", "7").put("title", "Tall Pines").put("resultsEventId", 30).put("startTime", startTime)
                .put("updateInterval", 30).put("north", 45.1).put("south", 44.98).put("east", -77.4).put("west", -77.65)
                .put("maxNorth", 45.2).put("maxSouth", 44.9).put("maxEast", -77.3).put("maxWest", -77.75)
                .put("downtimes", new JSONArray()).put("locations", new JSONArray().put(new JSONObject().put("position", new JSONArray().put(45.02).put(-77.5))))
                .put("hasAd", false).put("hasText", true).put("hasStandings", true).put("hasRadio", true).put("hasVideo", true)
                .put("isVideoBroadcasting", false).put("isRadioBroadcasting", true).put("showLocation", true)
                .put("radioUrl", "http://127.0.0.1/radio.mp3").put("videoUrl", "http://127.0.0.1/video.mp4")
                .put("positionUrl", "currentPos&liveRallyId=7")
                .put("stages", new JSONArray().put(stage("SS1", 45.0)).put(stage("SS2", 45.05)))
                .put("cars", new JSONArray().put(car("1", "green", 45.03, -77.54, now(), now() + 86400))
                        .put(car("7", "red", 45.05, -77.48, now(), now() + 86400)).put(dnf).put(course));
    }
}
