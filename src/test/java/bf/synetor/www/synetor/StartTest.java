/*
 * Checks that the manifest's launcher entry resolves to SplashScreen and that the splash screen
 * goes on to start LoginActivity.
 */
package bf.synetor.www.synetor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

    @Test
    public void launcherActivityStartsAndOpensLogin() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher is found through the package manager from the MAIN/LAUNCHER filter rather
        // than named, so the test fails if the manifest points anywhere else.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so anything the splash
        // starts during those steps exists before the check.
        Activity splash = Robolectric.buildActivity(type, main).setup().get();
        assertEquals(SplashScreen.class, splash.getClass());
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}
