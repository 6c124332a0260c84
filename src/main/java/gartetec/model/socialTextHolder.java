/*
 * Binds a text-only social post. It sets the user name, the relative post time or a preformatted
 * time string, and the content text, and loads the user's avatar through Glide. socialPhotoHolder
 * extends it and reuses these fields.
 */
package gartetec.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import gartetec.App;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gartetec.R;

public class socialTextHolder {
    protected TextView userName;
    protected TextView timeAgo;
    protected ImageView userImage;
    protected TextView content;
    /**
     * Holds the item's "postTime" only when the item has one; otherwise it stays null.
     */
    protected Integer postTime;

    /**
     * Lets a subclass look up and bind the shared fields itself without this class's binding code
     * running first.
     */
    public socialTextHolder() {}

    public socialTextHolder(View viewHolder, final FeedItem item) {
        userName = (TextView)viewHolder.findViewById(R.id.userName);
        timeAgo = (TextView)viewHolder.findViewById(R.id.timeAgo);
        userImage = (ImageView)viewHolder.findViewById(R.id.userImage);
        content = (TextView)viewHolder.findViewById(R.id.content);

        userName.setText(item.getVal("user"));

        if (item.hasVal("postTime")) {
            postTime = item.getInt("postTime");
            timeAgo.setText(App.makeTimeAgo(App.getContext(), postTime)+" via "+item.getVal("network"));
        } else {
            timeAgo.setText(item.getVal("timeVia"));
        }

        content.setText(item.getVal("content"));

        // The avatar is not cached on the FeedItem and is requested from Glide on every binding.
        Glide.with(App.getContext())
                .load(item.getVal("userImage"))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(userImage);

    }
}
