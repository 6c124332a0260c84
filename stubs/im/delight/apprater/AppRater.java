/*
 * Small replacement for the im.delight AppRater library (not served): counts launches and days
 * since the first launch in SharedPreferences, and once both thresholds are met show() asks the
 * user to rate the app: rate opens the target URI, later starts the count again, never stops asking.
 */
package im.delight.apprater;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRater {

    private static final String PREFS = "app_rater";
    private static final String NEVER = "dont_show_again";
    private static final String LAUNCHES = "launch_count";
    private static final String FIRST_LAUNCH = "first_launch";

    private final Context context;
    private int daysBeforePrompt = 3;
    private int launchesBeforePrompt = 7;
    private String targetUri;
    private String title = "Rate this app", explanation = "", buttonNow = "Rate now", buttonLater = "Later", buttonNever = "No, thanks";

    public AppRater(Context context) {
        this.context = context;
    }

    public void setDaysBeforePrompt(int days) {
        daysBeforePrompt = days;
    }

    public void setLaunchesBeforePrompt(int launches) {
        launchesBeforePrompt = launches;
    }

    public void setTargetUri(String uri) {
        targetUri = uri;
    }

    public void setPhrases(String title, String explanation, String buttonNow, String buttonLater, String buttonNever) {
        this.title = title;
        this.explanation = explanation;
        this.buttonNow = buttonNow;
        this.buttonLater = buttonLater;
        this.buttonNever = buttonNever;
    }

    /** Counts this launch; returns the dialog when it is shown, else null. */
    public AlertDialog show() {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(NEVER, false)) return null;
        long now = System.currentTimeMillis();
        int launches = prefs.getInt(LAUNCHES, 0) + 1;
        long firstLaunch = prefs.getLong(FIRST_LAUNCH, 0);
        if (firstLaunch == 0) firstLaunch = now;
        prefs.edit().putInt(LAUNCHES, launches).putLong(FIRST_LAUNCH, firstLaunch).apply();
        if (launches < launchesBeforePrompt || now < firstLaunch + daysBeforePrompt * 86400000L) return null;

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(explanation)
                .setPositiveButton(buttonNow, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        prefs.edit().putBoolean(NEVER, true).apply();
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetUri)));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNeutralButton(buttonLater, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        prefs.edit().putInt(LAUNCHES, 0).putLong(FIRST_LAUNCH, System.currentTimeMillis()).apply();
                    }
                })
                .setNegativeButton(buttonNever, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        prefs.edit().putBoolean(NEVER, true).apply();
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
}
