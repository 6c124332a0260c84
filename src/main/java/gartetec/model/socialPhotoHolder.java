/*
 * Binds a social post that carries a photo. It fills the shared user, time and content fields of
 * socialTextHolder and also shows the post image and, for video posts, a play badge. The image is
 * loaded at the full display width, with its height scaled from the item's own width and height
 * values. The loaded bitmap is cached on the FeedItem so the next binding reuses it.
 */
package gartetec.model;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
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

public class socialPhotoHolder extends socialTextHolder {
    private ImageView image;
    private ImageView playImage;

    /**
     * The parent's no-argument constructor runs implicitly, so its binding code does not. The
     * shared fields are therefore looked up and filled again here.
     */
    public socialPhotoHolder(View viewHolder, final FeedItem item) {
        userName = (TextView)viewHolder.findViewById(R.id.userName);
        timeAgo = (TextView)viewHolder.findViewById(R.id.timeAgo);
        userImage = (ImageView)viewHolder.findViewById(R.id.userImage);
        content = (TextView)viewHolder.findViewById(R.id.content);
        image = (ImageView)viewHolder.findViewById(R.id.image);
        playImage = (ImageView)viewHolder.findViewById(R.id.playButton);

        userName.setText(item.getVal("user"));

        // With a "postTime" value the text is the relative time plus " via " and the network;
        // without one, the preformatted "timeVia" value is shown as is.
        if (item.hasVal("postTime")) {
            postTime = item.getInt("postTime");
            timeAgo.setText(App.makeTimeAgo(App.getContext(), postTime)+" via "+item.getVal("network"));
        } else {
            timeAgo.setText(item.getVal("timeVia"));
        }


        content.setText(item.getVal("content"));

        // The match ignores case, and nothing here sets the badge back to hidden.
        if (item.getVal("postType").equalsIgnoreCase("socialvideo")) {
            playImage.setVisibility(View.VISIBLE);
        }

        // Gets the display size in pixels; its width sets the image's load width below.
        Display display = ((WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Height over width from the item's strings: a 600×400 photo gives 0.6667. A non-numeric
        // value makes parseDouble throw NumberFormatException.
        double ratio = Double.parseDouble(item.getVal("height"))/Double.parseDouble(item.getVal("width"));

        // The avatar is not cached on the item and goes through Glide on every binding.
        Glide.with(App.getContext())
                .load(item.getVal("userImage"))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(userImage);

        if (item.getImage("image")==null) {
            Glide.with(App.getContext())
                    .load(item.getVal("image"))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(size.x,(int)(size.x*ratio))
                    .dontAnimate()
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Returning false lets Glide still set the drawable on the view.
                            if (resource instanceof GlideBitmapDrawable) item.setImage("image",((GlideBitmapDrawable)resource).getBitmap());
                            return false;
                        }
                    })
                    .into(image);
        } else {
            image.setImageBitmap(item.getImage("image"));
        }


    }
}
