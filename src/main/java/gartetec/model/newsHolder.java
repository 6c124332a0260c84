/*
 * Binds a news row: it sets the title and byline and shows the thumbnail. The thumbnail comes from
 * a bitmap cached on the FeedItem or is loaded by Glide and then cached on the item. When
 * App.isARA() is true, the layout changes for "video" and "photo" items; other types, and the
 * false case, keep the standard row.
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

public class newsHolder {
    private TextView title;
    private TextView byLine;
    private ImageView thumbnailImage;

    public newsHolder(View viewHolder, final FeedItem item) {
        title = (TextView) viewHolder.findViewById(R.id.title);
        byLine = (TextView) viewHolder.findViewById(R.id.date);
        thumbnailImage  = (ImageView)viewHolder.findViewById(R.id.thumbImage);

        title.setText(item.getVal("title"));

        byLine.setText(item.getVal("byLine"));

        Boolean fullImage = false;

        if (App.isARA()) {
            // For video items the body text replaces the title and byline. The text view is looked
            // up only in this branch.
            if (item.getVal("type").equals("video")) {
                TextView text = (TextView) viewHolder.findViewById(R.id.text);
                text.setText(item.getVal("text"));
                title.setVisibility(View.GONE);
                byLine.setVisibility(View.GONE);
                text.setVisibility(View.VISIBLE);
                thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else if (item.getVal("type").equals("photo")) {
                fullImage = true;
                thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                title.setVisibility(View.GONE);
            }
        }

        // "thumbnailImage" is both the URL key and the key of the cached bitmap.
        if (item.getImage("thumbnailImage")==null) {
            Glide.with(App.getContext())
                    .load(item.getVal("thumbnailImage"))
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false leaves failure handling to Glide's default
                            // behaviour.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            if (resource instanceof GlideBitmapDrawable) item.setImage("thumbnailImage",((GlideBitmapDrawable)resource).getBitmap());
                            // Caches only plain bitmaps; returning false lets Glide still set the
                            // drawable on the view.
                            return false;
                        }
                    })
                    .into(thumbnailImage);
        } else {
            thumbnailImage.setImageBitmap(item.getImage("thumbnailImage"));
        }
    }
}
