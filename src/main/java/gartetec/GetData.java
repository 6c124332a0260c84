package gartetec;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Retrieves raw json data from feed endpoint
 *
 */
public class GetData extends AsyncTask<String,Integer,String> {
    private String baseUrl = App.getFeedUrl();
    HttpURLConnection urlConnection;
    private LoadData dataLoaded; //-- originating activity
    private String request; //-- originating request

    public GetData(LoadData activityContext) {
        dataLoaded = activityContext;
    }

    @Override
    protected String doInBackground(String... params) {
        StringBuilder result = new StringBuilder();
        try {
            request = params[0]; //-- set request to params url
            URL url;
            // Any request containing "https" is used as the whole URL; anything else is appended
            // to the feed base URL.
            if(request.contains("https")){ //-- full url given, use as is
                url = new URL(params[0]);
            }else {
                url = new URL(baseUrl + params[0]);
            }
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setInstanceFollowRedirects(true); //-- follow url redirect
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
        }catch (Exception e) {
            // Errors are swallowed and the text read so far is returned, possibly empty, for
            // loadData to reject.
            e.printStackTrace();
        }
        finally{
            // If new URL throws before openConnection, urlConnection is still null here.
            if (urlConnection != null) urlConnection.disconnect();
        }

        return result.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            //-- pass result data to calling class/method
            dataLoaded.loadData(result, request);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Interface for binding class (e.g. FeedListActivity)
     */
    public interface LoadData {
        public void loadData(String result, String request);
    }

}
