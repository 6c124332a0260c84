package gartetec.model;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object representing an individual newsfeed item.
 */
public class FeedItem implements Serializable {

    /**
     * Keeps the raw JSON; values are read from it on demand rather than copied into fields.
     */
    private JSONObject feedItem;
    /**
     * Holds images decoded at run time, keyed by name, apart from the JSON.
     */
    private Map<String, Bitmap> images;

    /**
     * Creates a new FeedItem from the JSONObject provided.
     * @param jsonObject The JSONObject to use.
     */
    public FeedItem(JSONObject jsonObject) {
        feedItem = jsonObject;
        images = new HashMap<>();
    }

    /**
     * Used to determine if the newsfeed item specified contains the specified key.
     * @param key The key to check.
     * @return True if the content exists, Otherwise false.
     */
    public boolean hasVal(String key) {
        return feedItem.has(key);
    }

    /**
     * Returns a String containing the newsfeed item's content for the specified key.
     * @param key The key within the newsfeed to find.
     * @return A string containing the content which corresponds to the key.
     */
    public String getVal(String key) {
        // Returns "" when the key is absent or its value cannot be read as a string.
        String output = "";
        try {
            if(feedItem.has(key)) {
                output = feedItem.getString(key);
            }
        }
        catch(JSONException ignored) { }

        return output;
    }

    /**
     * Returns an integer containing the newsfeed item's content for the specified key.
     * @param key The key within the newsfeed to find.
     * @return An integer containing the content which corresponds to the key.
     */
    public int getInt(String key) {
        // Returns -1 when the key is absent or its value is not an integer. Callers cannot tell
        // that apart from a stored -1.
        int output = -1;
        if(feedItem.has(key)) {
            try {
                output = feedItem.getInt(key);
            } catch (JSONException ignored) { }
        }
        return output;
    }

    public Bitmap getImage(String key) {
        return images.get(key);
    }

    public void setImage(String key, Bitmap image){
        // Replaces any image already stored under the key.
        images.put(key,image);
    }
}
