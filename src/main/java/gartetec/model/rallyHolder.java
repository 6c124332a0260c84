/*
 * Binds a rally row: it sets the title, date, status and website label, marks the next rally in
 * red, and shows the rally logo. When App.isARA() is true it uses the same video and photo
 * variants as the news rows. The logo comes from a bitmap cached on the FeedItem under
 * "thumbnailImage" or is loaded by Glide from the "logo" URL. The loaded result is then cached
 * under that same key.
 */
package gartetec.model;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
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

public class rallyHolder {

    private TextView title;
    private TextView byLine;
    private TextView status;
    private TextView linkText;
    private ImageView thumbnailImage;

    public rallyHolder(View viewHolder, final FeedItem item) {
        title = (TextView)viewHolder.findViewById(R.id.title);
        byLine = (TextView)viewHolder.findViewById(R.id.date);
        status = (TextView)viewHolder.findViewById(R.id.status);
        linkText = (TextView)viewHolder.findViewById(R.id.linktext);
        thumbnailImage  = (ImageView)viewHolder.findViewById(R.id.thumbImage);

        title.setText(item.getVal("title"));
        // The byline view shows the item's "date" value.
        byLine.setText(item.getVal("date"));
        status.setText(item.getVal("status"));
        linkText.setText(item.getVal("websiteLabel"));
        // Only the exact string "1" turns the status red; any other value keeps the color from the
        // layout.
        if (item.getVal("isNext").equals("1")) {
            status.setTextColor(Color.parseColor("#FF0000"));
        }

        Boolean fullImage = false;

        if (App.isARA()) {
            if (item.getVal("type").equals("video")) {
                TextView text = (TextView) viewHolder.findViewById(R.id.text);
                text.setText(item.getVal("text"));
                // Video items swap the title and byline for the body text, and the text view is
                // looked up only here.
                title.setVisibility(View.GONE);
                byLine.setVisibility(View.GONE);
                text.setVisibility(View.VISIBLE);
                thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else if (item.getVal("type").equals("photo")) {
                // Photo items set fullImage, which picks the load size below.
                fullImage = true;
                thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                title.setVisibility(View.GONE);
            }
        }

        // The cache check and the later store use the key "thumbnailImage", while the URL is read
        // from "logo".
        if (item.getImage("thumbnailImage")==null) {
            Glide.with(App.getContext())
                    .load(item.getVal("logo"))
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(fullImage ? 500 : Target.SIZE_ORIGINAL, fullImage ? 500 : Target.SIZE_ORIGINAL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false leaves failure handling to Glide's default
                            // behaviour.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            if (App.isARA() && resource instanceof GlideBitmapDrawable) {
                                Bitmap originalBitmap = ((GlideBitmapDrawable) resource).getBitmap();;
                                float ratio = Math.min(
                                        (float) 3000 / originalBitmap.getWidth(),
                                        (float) 2000 / originalBitmap.getHeight());
                                Matrix matrix = new Matrix();
                                matrix.postScale(ratio, ratio);

                                Bitmap scaledBitmap = Bitmap.createBitmap(originalBitmap, 0, 0,
                                        originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
                            }
                            // Caches the bitmap Glide delivered so the next binding of this item
                            // skips Glide; returning false still lets Glide set it on the view.
                            if (resource instanceof GlideBitmapDrawable) item.setImage("thumbnailImage",((GlideBitmapDrawable)resource).getBitmap());
                            return false;
                        }
                    })
                    .into(thumbnailImage);
        } else {
            thumbnailImage.setImageBitmap(item.getImage("thumbnailImage"));
        }
    }
}
