/*
 * Binds a live-event feature card. It sets the title, sizes the image to the display width, and
 * hands the start time and the countdown views to a CountdownTimer. It then shows a blurred,
 * cropped banner image, using a bitmap cached on the FeedItem or else loading it through Glide and
 * caching the result for later bindings.
 */
package gartetec.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import gartetec.App;
import gartetec.CountdownTimer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.gartetec.R;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class liveFeatureHolder {
    private TextView title;
    private TextView byLine;
    private ImageView featureImage;

    public liveFeatureHolder (View viewHolder, final FeedItem item) {
        title = (TextView)viewHolder.findViewById(R.id.liveFeatTitle);
        featureImage  = (ImageView)viewHolder.findViewById(R.id.liveFeatImage);

        title.setText(item.getVal("title"));
        ViewGroup.LayoutParams params = featureImage.getLayoutParams();
        // Height is 0.46875 of the display width, which is 15:32; a 1080 px wide display gives 506
        // px after the cast truncates 506.25. requestLayout makes the new height take effect.
        params.height = (int)(.46875 *  App.getDisplaySize().x);
        featureImage.requestLayout();

        // Gets the item's start time, four unit fields and the countdown and live-now containers;
        // the instance is not kept in a field here.
        new CountdownTimer(item.getInt("startTime"),
                (TextView) viewHolder.findViewById(R.id.liveFeatDay),
                (TextView) viewHolder.findViewById(R.id.liveFeatHour),
                (TextView) viewHolder.findViewById(R.id.liveFeatMin),
                (TextView) viewHolder.findViewById(R.id.liveFeatSec),
                viewHolder.findViewById(R.id.liveFeatCountdown),
                viewHolder.findViewById(R.id.liveFeatLiveNow)
        );

        // The cached bitmap is the already cropped and blurred result, so reuse skips those steps.
        if (item.getImage("featureImage")==null) {
            Glide.with(App.getContext())
                    .load(item.getVal("featureImage"))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .override(1000,250)
                    .centerCrop()
                    .bitmapTransform(new BlurTransformation(App.getContext(), 8))
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Only a bitmap result is cached; returning false lets Glide still set
                            // the image on the view.
                            if (resource instanceof GlideBitmapDrawable) item.setImage("featureImage",((GlideBitmapDrawable)resource).getBitmap());
                            return false;
                        }
                    })
                    .into(featureImage);
        } else {
            featureImage.setImageBitmap(item.getImage("featureImage"));
        }

    }
}
