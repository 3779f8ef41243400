/*
 * Shared base for the Robolectric tests. Before each test it starts one server on a free loopback
 * port, kept in a static field for the whole run, and writes its address into every static URL
 * setting the app reads. The helpers then drive the app in one way throughout. waitUntil idles the
 * main looper while background calls reach the server. nextStarted waits on it for a started
 * intent. post sends forms straight to the server's inscription service, outside the app.
 */
package bf.synetor.www.synetor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.synetor.AppHelper;
import econcours.EConcoursServer;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/** Starts the stand-in server once on loopback and points every address setting of the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static EConcoursServer server;

    @Before
    public void pointAppAtServer() throws IOException {
        // Port 0 lets the system pick a free port. Because the field is static, the null check
        // keeps one server for every test class in the JVM.
        if (server == null) server = EConcoursServer.start(0);
        pointAppAt(server.baseUrl());
    }

    static void pointAppAt(String base) {
        // The primary and alternate addresses get the same base, so whichever one a screen reads
        // reaches the same server.
        AppHelper.serverUrl = AppHelper.serverUrlAlt = base;
        SplashScreen.baseUrlService = base + "stgv/baseurl.php";
        ListePaiementSmsActivity.paiementSmsUrl = base + "stgv/mescodes/public/mespaiementsms";
    }

    /** Runs the main looper until the condition holds, while the app's background tasks talk to the server. */
    public static void waitUntil(BooleanSupplier condition) {
        // The budget is fifteen seconds. The final assertTrue checks once more, so a condition
        // that turns true at the deadline still passes, and any other timeout fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    /** Waits for the activity to start another one, and gives that Intent. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent out of the shadow's queue. The one-slot array
        // lets the lambda keep the intent it pulled, so it can be returned.
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Posts a form to a service endpoint of the stand-in, as another client than the app under test. */
    public static String post(String endpoint, String... kv) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        // kv holds name and value pairs in order. An odd length makes the last name read past the
        // array and throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        String url = server.baseUrl() + "econcourswebservice/webresources/inscriptionService/" + endpoint;
        try (Response r = AppHelper.getHttpClient().newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
            // try-with-resources closes the response after its body has been read whole as a
            // string.
            return r.body().string();
        }
    }

    public static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
