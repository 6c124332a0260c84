/*
 * Reruns RegistrationService whenever the instance-ID token rotates, so the new token is
 * subscribed and reported again.
 */
package gartetec;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class TokenRefreshListenerService extends InstanceIDListenerService{
	@Override
	public void onTokenRefresh() {
		Intent intent = new Intent(this, RegistrationService.class);
		startService(intent);
	}
}
