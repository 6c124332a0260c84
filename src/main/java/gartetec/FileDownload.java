/*
 * Downloads the body of a URL synchronously. request opens an HttpURLConnection that follows
 * redirects, reads the response line by line into one string, and disconnects whenever a
 * connection was opened.
 */
package gartetec;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a whole URL on the calling thread and returns the body, the way GetData reads a feed.
 */
public class FileDownload {

    /**
     * Blocks the calling thread until the whole body is read. The result is never null.
     */
    public String request(String address) {
        StringBuilder result = new StringBuilder();
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(address).openConnection();
            urlConnection.setInstanceFollowRedirects(true); //-- follow url redirect
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
        } catch (Exception e) {
            // Any failure, including a malformed address or an HTTP error status that makes
            // getInputStream throw, is only printed; the text read up to that point, often empty,
            // is returned.
            e.printStackTrace();
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }
        return result.toString();
    }

}
