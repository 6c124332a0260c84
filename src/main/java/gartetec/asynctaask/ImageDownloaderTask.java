package gartetec.asynctaask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.ImageView;

import gartetec.App;
import gartetec.model.FeedItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * Loads the thumbnail image of a feed item in the background and shows it in the given ImageView.
 */
public class ImageDownloaderTask extends AsyncTask<String, Void, Void> {

    /**
     * Held weakly so a task still waiting or loading does not keep a recycled or destroyed view
     * alive.
     */
    private final WeakReference<ImageView> imageViewReference;
    private WeakReference<FeedItem> feedItemReference;
    private String imageKey;

    public ImageDownloaderTask(ImageView imageView) {
        imageViewReference = new WeakReference<>(imageView);
    }

    /**
     * Only this constructor sets feedItemReference; a task built with the one-argument constructor
     * loads the address passed to execute.
     */
    public ImageDownloaderTask(ImageView imageView, FeedItem feedItem, String key) {
        feedItemReference = new WeakReference<>(feedItem);
        imageViewReference = new WeakReference<>(imageView);
        imageKey = key;
    }

    @Override
    protected Void doInBackground(String... params) {
        // The one-second pause runs on the background thread before any load is requested. An
        // interrupt during the pause still lets the load go ahead.
        try {
            // Wait one second before loading the image.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the caught InterruptedException cleared, so later
            // code on this thread can still see it.
            Thread.currentThread().interrupt();
        }

        // The image URL comes from the item's "thumbnailImage" value, or without an item from the
        // first parameter. The bitmap is stored back into the item under the same key, so a later
        // bind can reuse it.
        FeedItem feedItem = feedItemReference == null ? null : feedItemReference.get();
        if (feedItem == null && params.length == 0) return null;
        Glide.with(App.getContext())
                .load(feedItem == null ? params[0] : feedItem.getVal("thumbnailImage"))
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide carry on with its default failure handling.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Either weak reference may have been cleared by the time Glide calls
                        // back.
                        ImageView imageView = imageViewReference.get();
                        // Only still images come as a bitmap-backed drawable; an animated one is
                        // left out.
                        if (!(resource instanceof GlideBitmapDrawable)) return false;
                        GlideBitmapDrawable thumbdraw = (GlideBitmapDrawable) resource;
                        if (imageView != null) imageView.setImageBitmap(thumbdraw.getBitmap());
                        FeedItem item = feedItemReference == null ? null : feedItemReference.get();
                        if (item != null) item.setImage("thumbnailImage",thumbdraw.getBitmap());
                        return false;
                    }
                })
                .into(300, 200);

        return null;
    }

    /**
     * Downloads the image at the specified URL and decodes it into a bitmap.
     * @param urlString URL of the image to download
     * @return The decoded bitmap, or null if the URL is invalid or the download failed.
     */
    static Bitmap downloadBitmap(String urlString) {
        // Rejects malformed URLs before a client is created, so nothing has to be closed on this
        // path.
        if(URLUtil.isValidUrl(urlString) == false){
            return null;
        }

        final AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
        final HttpGet getRequest = new HttpGet(urlString);

        try {
            HttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                // Any status other than 200 is treated as failure, and the body is not read.
                Log.w("ImageDownloader", "Error " + statusCode +
                        " while retrieving bitmap from " + urlString);
                return null;
            }

            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream inputStream = null;
                try {
                    inputStream = entity.getContent();
                    // decodeStream returns null when the bytes are not a decodable image. That
                    // null is passed back to the caller unchanged.
                    final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    return bitmap;
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    entity.consumeContent();
                }
            }
        } catch (Exception e) {
            // Aborting the request drops the underlying connection after a failure partway
            // through.
            getRequest.abort();
            Log.w("ImageDownloader", "Error while retrieving bitmap from " + urlString);
        } finally {
            if (client != null) {
                // The client is closed on every path after it was created, including the early
                // return on a bad status.
                client.close();
            }
        }
        return null;
    }


}
