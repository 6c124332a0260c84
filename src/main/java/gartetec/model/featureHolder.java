/*
 * Binds a feature row: it sets the title and byline text and shows the feature image. The image
 * comes from a bitmap cached on the FeedItem when one exists. Otherwise Glide loads it from the
 * item's URL and the listener caches the result on the item, so a later binding of the same item
 * skips the network and Glide entirely.
 */
package gartetec.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import gartetec.App;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.gartetec.R;

public class featureHolder {
    private TextView title;
    private TextView byLine;
    private ImageView featureImage;

    public featureHolder (View viewHolder, final FeedItem item) {
        title = (TextView)viewHolder.findViewById(R.id.title);
        byLine = (TextView)viewHolder.findViewById(R.id.date);
        featureImage  = (ImageView)viewHolder.findViewById(R.id.featImage);

        title.setText(item.getVal("title"));
        byLine.setText(item.getVal("byLine"));

        // A null bitmap means this item has not loaded yet; "featureImage" is both the URL key and
        // the cache key.
        if (item.getImage("featureImage")==null) {
            Glide.with(App.getContext())
                    .load(item.getVal("featureImage"))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false leaves failure handling to Glide's default
                            // behaviour.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Only a plain bitmap result is kept; other drawable types, such as an
                            // animated image, are not.
                            if (resource instanceof GlideBitmapDrawable) item.setImage("featureImage",((GlideBitmapDrawable)resource).getBitmap());
                            // Returning false lets Glide still place the drawable into
                            // featureImage; true would leave that to this listener.
                            return false;
                        }
                    })
                    .into(featureImage);
        } else {
            featureImage.setImageBitmap(item.getImage("featureImage"));
        }

    }
}
