/*
 * Robolectric tests drive the Framework activity and the screen it starts. They check the loading
 * state, icon downloads, store and share intents, and the ad handling on the start button. The
 * icon tests start a local HTTP server that serves files from stubs/icons and records every path
 * it is asked for. They point the stats.routing system property at that server, then poll with
 * idleUntil until each icon button holds a bitmap of the expected width. Some tests set network or
 * stored-preference state before the activity is built, because they expect that state to decide
 * the icon size.
 */
package com.evbelix.trafficlightlasermeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.google.android.gms.ads.InterstitialAd;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    /**
     * Store page prefix: each icon's expected intent data and the share text end with it, followed
     * by a package name.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    /**
     * Package names are in the same order as ib_app1 to ib_app4, so the click test pairs them by
     * index and the icon tests turn each one into a request path.
     */
    private static final String[] APPS = {"com.evbelix.distancelasermeter",
            "com.evbelix.windspeedlasermetersimulator", "com.evbelix.speedgunlasermeter",
            "com.evbelix.quakelasermeter"};

    private HttpServer server;
    /**
     * Sorted, so it compares equal to the expected TreeSet whatever order the requests arrive in.
     * It is guarded by its own lock because the server's handler threads add to it while the test
     * thread reads it.
     */
    private final Set<String> asked = new TreeSet<>();

    @After
    public void stopServer() {
        // Tests that never start a server leave it null.
        if (server != null)
            server.stop(0);
    }

    /**
     * Alternates 50 ms of main-looper time with 20 ms of real sleep, so delayed posts on the main
     * thread run while work on other threads gets wall-clock time. After 15 seconds of real time
     * it stops and fails through the last assertTrue.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static Framework framework() {
        // setup() takes the activity through create, start and resume, so its views exist before a
        // test reads them.
        return Robolectric.buildActivity(Framework.class).setup().get();
    }

    @Test
    public void launcherOpensFrameworkAndShowsStartAndShareAfterTheDelay() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Asking the package manager for the launch intent checks that Framework is the app's
        // launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Framework.class.getName(), launch.getComponent().getClassName());

        Framework f = Robolectric.buildActivity(Framework.class, launch).setup().get();
        assertFalse(f.getActionBar().isShowing());
        assertEquals(View.VISIBLE, f.progress.getVisibility());
        assertEquals(View.VISIBLE, f.textLoading.getVisibility());
        assertEquals(View.GONE, f.btn_start.getVisibility());

        // Start and share appear only after a delay, so the main looper is advanced until start
        // becomes visible.
        idleUntil(() -> f.btn_start.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, f.btn_share.getVisibility());
        assertEquals(View.GONE, f.progress.getVisibility());
        assertEquals(View.GONE, f.textLoading.getVisibility());
    }

    /** Serves stubs/icons on a new port, loads Framework and checks each icon and request. */
    private void assertIconsOfSize(int size) throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress for the
        // property below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            synchronized (asked) {
                asked.add(path);
            }
            // The request path is appended to stubs/icons, so
            // /ic/512/com_evbelix_quakelasermeter.png maps to
            // stubs/icons/ic/512/com_evbelix_quakelasermeter.png relative to the working
            // directory.
            Path file = Paths.get("stubs/icons" + path);
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
            // A missing or empty file gives 404 with length -1, meaning no body, and writing the
            // empty array then sends nothing.
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Stats.getRoutingIp returns this property once Stats.ex has been called, so requests sent
        // to that host reach this server.
        System.setProperty("stats.routing", "127.0.0.1:" + server.getAddress().getPort());

        Framework f = framework();
        ImageButton[] icons = {f.ib_app1, f.ib_app2, f.ib_app3, f.ib_app4};
        // Waits on each button in turn until its drawable is a bitmap of exactly the given width,
        // so an icon of the wrong size keeps polling until the deadline fails the test.
        for (ImageButton icon : icons)
            idleUntil(() -> {
                Drawable d = icon.getDrawable();
                return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == size;
            });
        Set<String> expected = new TreeSet<>();
        for (String pkg : APPS)
            expected.add("/ic/" + size + "/" + pkg.replace('.', '_') + ".png");
        synchronized (asked) {
            assertEquals(expected, asked);
        }
    }

    private static int savedIconSize(Context ctx) {
        // -1 is the default returned when nothing has been stored under ICON_SIZE.
        return ctx.getSharedPreferences("ICONS_PREFER", 0).getInt("ICON_SIZE", -1);
    }

    @Test
    public void iconsAre512OnWifiAndTheSizeIsSaved() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Reports a connected Wi-Fi network before the activity is built.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        assertIconsOfSize(512);
        assertEquals(512, savedIconSize(app));
    }

    @Test
    public void iconsAre512OffWifiOnceSaved() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the stored size is in place before framework() builds
        // the activity.
        app.getSharedPreferences("ICONS_PREFER", 0).edit().putInt("ICON_SIZE", 512).commit();
        assertIconsOfSize(512);
    }

    /**
     * The qualifiers give a 1080 by 1920 dp screen at mdpi with no Wi-Fi state set, and the last
     * assertion checks that this size is not written to the preferences.
     */
    @Test
    @Config(qualifiers = "w1080dp-h1920dp-mdpi")
    public void iconsAre256OnA1080x1920Screen() throws Exception {
        assertIconsOfSize(256);
        assertEquals(-1, savedIconSize(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void iconsAre128OnASmallerScreenWithNoWifiHardware() throws Exception {
        // Removing the Wi-Fi network info on the default screen should select the smallest icons.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertIconsOfSize(128);
    }

    @Test
    public void eachIconOpensItsOwnStorePage() {
        Framework f = framework();
        ImageButton[] icons = {f.ib_app1, f.ib_app2, f.ib_app3, f.ib_app4};
        for (int i = 0; i < icons.length; i++) {
            // getNextStartedActivity takes the started intent off the queue, so each pass of the
            // loop reads the intent from its own click.
            icons[i].performClick();
            Intent started = shadowOf(f).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(STORE + APPS[i], started.getDataString());
        }
    }

    @Test
    public void shareSendsTheTextAndTheAppsStoreUrl() {
        Framework f = framework();
        f.btn_share.performClick();
        Intent sent = shadowOf(f).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // The expected text is share_text, a space, then the store prefix with this app's own
        // package name.
        assertEquals(f.getString(R.string.share_text) + " " + STORE + f.getPackageName(),
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static void tapStartOpensMain(Framework f) {
        f.btn_start.performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(f).getNextStartedActivity().getComponent().getClassName());
        // Besides opening MainActivity, every start tap must leave Counter.fromFrame set.
        assertTrue(Counter.fromFrame);
    }

    @Test
    public void startShowsTheAdOnceThenClearsTheFlagAndRequestsWhenNoneIsLoaded() {
        // These Counter fields are static, so they are reset first to keep the result independent
        // of earlier tests.
        Counter.adNotAgain = false;
        Counter.fromFrame = false;
        Framework f = framework();

        // With a loaded ad the first tap shows it, and show() clears the loaded state and calls
        // onAdClosed at once.
        tapStartOpensMain(f);
        assertTrue(Counter.adNotAgain);
        // The ad closed at once, and its listener asked for the next one.
        assertTrue(InterstitialHandler.mInterstitialAd.isLoaded());

        // After the second tap the flag is false again, and the counter check only bounds it
        // between 0 and 2.
        tapStartOpensMain(f);
        assertFalse(Counter.adNotAgain);
        assertTrue(Counter.counter >= 0 && Counter.counter <= 2);

        // A new InterstitialAd starts unloaded, so the third tap meets the no-ad case and the test
        // expects a fresh load and the counter back at 0.
        InterstitialHandler.mInterstitialAd = new InterstitialAd(f);
        tapStartOpensMain(f);
        assertTrue(InterstitialHandler.mInterstitialAd.isLoaded());
        assertEquals(0, Counter.counter);
    }

    @Test
    public void mainScreenShowsTheLightsSpinnerWithItsListener() {
        Framework f = framework();
        f.btn_start.performClick();
        // The intent captured from the start tap is used to build MainActivity, as the system
        // would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(f).getNextStartedActivity()).setup().get();
        Spinner spinner = main.spinner;
        // Three entries, from Red at position 0 to Green at position 2.
        assertEquals(3, spinner.getCount());
        assertEquals("Red", spinner.getItemAtPosition(0));
        assertEquals("Green", spinner.getItemAtPosition(2));
        assertTrue(spinner.getOnItemSelectedListener() instanceof CustomOnItemSelectedListener);
        // The launch test expects Framework's action bar to be hidden, but this screen keeps its
        // own showing.
        assertTrue(main.getActionBar().isShowing());
    }
}
