/*
 * Posts a system notification for each push message; tapping it reopens the app at SplashScreen,
 * which routes the message's "request" value to a screen. onMessageReceived only pulls the two
 * bundle values out. sendNotification builds the launch intent and a notification with sound,
 * vibration and a group, swaps in a custom layout, and posts it.
 */
package gartetec;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.gartetec.R;
import com.google.android.gms.gcm.GcmListenerService;

/**
 * Receives push messages and shows each as a notification built from the data bundle's "message"
 * and "request".
 */
public class NotificationsListenerService extends GcmListenerService {

	@Override
	public void onMessageReceived(String from, Bundle data) {
		sendNotification(data.getString("message"), data.getString("request"));
	}

	private void sendNotification(String message, String request) {
		Intent intent = new Intent(this, SplashScreen.class);
		intent.putExtra("request", request);
		Log.d("TEST", request);
		// CLEAR_TOP: if a SplashScreen is already in the task, the activities above it are closed,
		// so the tap does not stack another screen on top of them.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_ONE_SHOT | FLAG_UPDATE_CURRENT: each new notification reuses the
		// same PendingIntent slot with the latest message's extras, and the intent can fire only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

		NotificationCompat.Builder nBuilder = (NotificationCompat.Builder) new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_gartetec_notification)
				.setContentTitle(getString(R.string.app_name)).setContentText(message).setAutoCancel(true).setSound(defaultSoundUri).setContentIntent(pendingIntent)
				.setGroup("GarteTec");

		// setDefaults leaves vibration as the only default; the sound comes from the explicit
		// setSound above.
		nBuilder.setDefaults(Notification.DEFAULT_VIBRATE);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification nNotification = nBuilder.build();
		// The custom RemoteViews is assigned after build() and replaces the content view the
		// builder produced. It fills the launcher icon, the app name and the message text into the
		// layout's image, title and text ids.
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);
		contentView.setImageViewResource(R.id.image, R.drawable.ic_launcher);
		contentView.setTextViewText(R.id.title, getString(R.string.app_name));
		contentView.setTextViewText(R.id.text, message);
		nNotification.contentView = contentView;

		// With the fixed id 0, each new message replaces the previous notification instead of
		// adding another.
		notificationManager.notify(0 /* ID of notification */, nNotification);

	}

}
