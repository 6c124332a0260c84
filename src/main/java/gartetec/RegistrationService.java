/*
 * Registers this device for push messages. It gets an instance-ID token for the sender id taken
 * from resources and subscribes the token to the "/topics/all" topic. It then reports the token
 * and the app's version name to the feed server through FileDownload. SplashScreen starts it on
 * each launch, and TokenRefreshListenerService starts it when the token rotates.
 */
package gartetec;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.gartetec.R;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

public class RegistrationService extends IntentService {

    private String baseUrl = App.getFeedUrl();

    public RegistrationService() {
        super("RegistrationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {

            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks on the network, which is acceptable here because onHandleIntent runs
            // on the IntentService worker thread. A failure in any step skips all the steps after
            // it.
            String token = instanceID.getToken( getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            GcmPubSub pubSub = GcmPubSub.getInstance(this);
            pubSub.subscribe(token, "/topics/all", null);


            //TELEMETRY
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),0);
            String versionName = packageInfo.versionName;

            FileDownload downloader = new FileDownload();
            downloader.request(baseUrl + "setPushDevice&id=" + token + "&version="+ versionName);
        } catch (Exception e) {
        }
    }

}
