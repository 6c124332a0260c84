import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, run under Robolectric, doing a device's part and no more: Robolectric creates
 * the app from its manifest; this launches the launcher activity as the home screen does, follows
 * each activity the app starts, waits for its content to load, prints the texts on screen and
 * saves a screenshot of each screen under target/screens. Not part of the plain test run; with the
 * feed stand-in running (README):
 *
 *   mvn -B test -Dtest=Launcher -DfeedUrl=http://127.0.0.1:8080/mobile.php
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This is null when the manifest declares no launcher activity; the loop below then never
        // runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<ActivityController<? extends Activity>> started = new ArrayList<>();
        File screens = new File("target/screens");
        screens.mkdirs();
        // At most five screens are followed, so an app that keeps starting activities still ends.
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            started.add(controller);
            Activity activity = controller.get();
            // Waits up to 200 × 100 ms = 20 s while any shown ProgressBar remains, then 1.5 s more
            // for content posted after it hides.
            for (int waited = 0; waited < 200 && isLoading(activity.getWindow().getDecorView()); waited++) run(100);
            run(1500);
            String name = String.format("%02d-%s", screen, type.getSimpleName());
            System.out.println("== Screen " + name);
            show(activity, screens, name);
            // As a user would, scroll a list page by page to its end.
            AbsListView list = find(activity.getWindow().getDecorView(), AbsListView.class);
            // Pages run from 2 to 10, so there are at most nine scrolls. Each scroll moves three
            // quarters of the height, so a quarter of each shot reappears in the next.
            for (int page = 2; list != null && list.canScrollList(1) && page <= 10; page++) {
                list.scrollListBy(list.getHeight() * 3 / 4);
                run(1500);
                System.out.println("== Screen " + name + ", scrolled");
                show(activity, screens, name + "-" + page);
            }
            intent = null;
            // Polls for up to 50 × 100 ms = 5 s. Services start first, since one of them may start
            // the next activity. Starts made through the application are recorded on it, not on
            // the activity.
            for (int waited = 0; waited < 50 && intent == null; waited++) {
                startServices(app);
                run(100);
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent == null) intent = shadowOf(app).getNextStartedActivity();
            }
        }
        // Screens are torn down only here, so earlier screens stay alive while later ones run, as
        // on a back stack.
        for (ActivityController<? extends Activity> controller : started) controller.pause().stop().destroy();
        run(1000);
    }

    /** Starts each service the app asked for, as the system does. */
    private static void startServices(Application app) throws Exception {
        // Drains every queued start, including any that a just-started service queues.
        for (Intent service = shadowOf(app).getNextStartedService(); service != null; service = shadowOf(app).getNextStartedService()) {
            Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, service).create().startCommand(0, 1);
            System.out.println("== Service " + type.getSimpleName() + " started");
        }
    }

    /** Prints the texts on screen and saves a screenshot. */
    private static void show(Activity activity, File screens, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        // The decor view must already be laid out; a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: target/screens/" + name + ".png");
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth first, first match; a match must also be shown.
        if (type.isInstance(view) && view.isShown()) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lets real time pass for the app's threads and runs what they posted to the main thread. */
    private static void run(long millis) throws InterruptedException {
        // The real sleep lets background threads work, and the main looper is advanced by the same
        // step. Durations round up to whole 50 ms steps, so run(75) takes 100 ms.
        for (long done = 0; done < millis; done += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static boolean isLoading(View view) {
        // isShown also checks ancestors, so a ProgressBar inside a hidden parent does not count as
        // loading.
        if (!view.isShown()) return false;
        if (view instanceof ProgressBar) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (isLoading(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become " / " so each text prints on one line.
            System.out.println("   " + ((TextView) view).getText().toString().replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
