/*
 * Runs the app in Robolectric from the activity its launcher intent resolves to, builds each
 * screen it reaches, prints its class and title, and follows the next activity that screen starts,
 * for up to five screens. The server address comes from the econcours.url system property, with a
 * local default, and is applied before any screen is built.
 */
package bf.synetor.www.synetor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: the app in its host, Robolectric, from its launcher activity against the server at
 * -Deconcours.url, following the screens it opens and printing each one.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppTestBase.pointAppAt(System.getProperty("econcours.url", "http://127.0.0.1:8080/"));
        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0).activityInfo.name;
        // Stops after five screens, or as soon as a screen starts nothing within its wait. Nothing
        // is asserted, so the run only reports what it saw.
        for (int screens = 0; next != null && screens < 5; screens++) {
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next).setup().get();
            System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
            next = null;
            // Each screen gets ten seconds. The main looper is idled every 20 ms so that results
            // posted by background work can run and start the next activity.
            for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next != null) name = next.getComponent().getClassName();
        }
    }
}
