/*
 * Launches FirstActivity against a local HTTP server that serves files from a folder under stubs,
 * and checks how the More button reacts to the promotion page it downloads. AsyncTask work goes to
 * a paused executor, so downloads run only when launchAndDownload drains it. After each drain the
 * main looper is idled so that results reach the screen. The emptyPage field is shared with the
 * server's handler and switches the page to an empty body for the fallback case.
 */
package us.valbevan.kitchen.alcolovers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Serves the ads.example stand-in from stubs/ on this machine, where stubs/hosts points it. */
@RunWith(RobolectricTestRunner.class)
public class CrossPromotionTest {
    private static final String PROMOTED = "com.example.funapp";
    /**
     * Held for the whole test, so every AsyncTask queued by the screen waits here until runAll.
     */
    private final PausedExecutorService downloads = new PausedExecutorService();
    private HttpServer server;
    private boolean emptyPage;

    @Before
    public void serveTheStandIn() throws Exception {
        // A backlog of 0 lets HttpServer use the system's default queue length.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            // Each request path maps straight to a file of the same relative path under the
            // folder, so /a/b.png reads stubs/ads.example/a/b.png.
            byte[] body = Files.readAllBytes(Paths.get("stubs/ads.example", exchange.getRequestURI().getPath()));
            // Only pages are blanked, so pictures still download while the page itself comes back
            // empty.
            if (emptyPage && exchange.getRequestURI().getPath().endsWith(".html")) {
                body = new byte[0];
            }
            // HttpServer reads a length of -1 as no body at all, while 0 would mean a chunked body
            // of unknown length. That is why an empty page is sent as -1.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Must run before any activity is built, or the screen's downloads would start on the
        // normal executor.
        ShadowPausedAsyncTask.overrideExecutor(downloads);
    }

    @After
    public void stopServing() {
        // A delay of 0 frees the port at once, so the next test's server can bind it again.
        server.stop(0);
    }

    /** Launches the screen and lets the page download, and the picture one that it may start, finish. */
    private Button launchAndDownload() {
        FirstActivity activity = Robolectric.setupActivity(FirstActivity.class);
        // Two rounds are needed. The first fetches the page and delivers its result, which may
        // queue the picture download. The second runs that download and delivers the picture.
        for (int i = 0; i < 2; i++) {
            downloads.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity.findViewById(R.id.more);
    }

    @Test
    public void anUninstalledPromotedAppTakesOverTheMoreButton() {
        Button more = launchAndDownload();

        // An empty label over a bitmap background shows that the downloaded picture has replaced
        // the plain button.
        assertEquals("", more.getText().toString());
        assertTrue(more.getBackground() instanceof BitmapDrawable);
        more.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + PROMOTED, intent.getDataString());
    }

    @Test
    public void anInstalledPromotedAppOrAnEmptyPageLeavesTheMoreButton() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = PROMOTED;
        // Registering the package with the shadow package manager makes the promoted app look
        // installed, so the promotion is skipped.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        assertEquals("More", launchAndDownload().getText().toString());

        // The second launch in the same test removes the package again and blanks the page. With
        // nothing to promote, More keeps its label and its click falls back to the interstitial
        // ad.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(PROMOTED);
        emptyPage = true;
        Button more = launchAndDownload();
        assertEquals("More", more.getText().toString());
        more.performClick();
        assertTrue(FirstActivityTest.adCalls("Interstitial").contains("showAd"));
    }
}
