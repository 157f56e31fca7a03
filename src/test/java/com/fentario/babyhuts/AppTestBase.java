package com.fentario.babyhuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import backend.StandInBackend;

/**
 * Starts the stand-in backend on a free port for each test and points the JVM's HTTPS and HTTP
 * proxies at it, trusting its certificate, so the app's calls reach it unchanged. The JDK's TLS
 * carries those calls; Conscrypt stays out, for the JDK's TLS looks up EC parameters in the first
 * provider and Conscrypt, put first, refuses some of the JDK's named curves.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {
    /** A point in the serviced city, as the seed data places it. */
    static final double CITY_LAT = 12.95, CITY_LONG = 77.60;

    StandInBackend backend;
    Application app;
    NetworkInfo network;

    @Before
    public void startBackend() throws Exception {
        backend = StandInBackend.start(0);
        proxyTo(String.valueOf(backend.port()));
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() throws Exception {
        // A task still running would answer into the next test, whose main looper no longer holds
        // the barriers that this test's dialogs posted.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
                boolean done = tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty();
                // the answers of the tasks just ended run now, and may start others
                shadowOf(Looper.getMainLooper()).idle();
                return done && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty();
            }
        });
        backend.stop();
        for (String scheme : new String[]{"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
    }

    /**
     * Points both proxies at the stand-in on 127.0.0.1:port and makes HTTPS trust its certificate
     * (StandInBackend.CERTIFICATE) through the JDK's own TLS provider, whichever provider Robolectric
     * puts first; the host names are still checked against the certificate.
     */
    static void proxyTo(String port) throws Exception {
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
        KeyStore trusted = KeyStore.getInstance("PKCS12", "SUN");
        trusted.load(null, null);
        InputStream in = new FileInputStream(StandInBackend.CERTIFICATE);
        try {
            trusted.setCertificateEntry("backend", CertificateFactory.getInstance("X.509", "SUN").generateCertificate(in));
        } finally {
            in.close();
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    /** Grants the location permissions and gives the GPS provider a last known fix. */
    void setFix(double latitude, double longitude) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.GET_ACCOUNTS);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Posts a form body to the backend as the app does and returns the reply. */
    static String post(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(body.getBytes("UTF-8"));
        return new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    void takeNetworkDown() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    void bringNetworkBack() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    void prefs(String... keysAndValues) {
        android.content.SharedPreferences.Editor editor = app.getSharedPreferences("LoginPrefs", 0).edit();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            editor.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        editor.commit();
    }

    String pref(String key) {
        return app.getSharedPreferences("LoginPrefs", 0).getString(key, null);
    }

    /** What NoSignInActivity writes for anita@example.com. */
    void signIn() {
        prefs("logged", "logged", "uid", "1", "user_name", "Anita", "last_name", "Sharma", "email_id", "anita@example.com",
                "mobile_no", "9876543210", "address", "12 Lakeside Road", "city", "Maplewood");
    }

    static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** For each {field id name, text, toast}: types the text, taps submit and expects the toast. */
    static void refusesInTurn(Activity activity, int submit, String[][] steps) {
        for (String[] step : steps) {
            type(activity, activity.getResources().getIdentifier(step[0], "id", activity.getPackageName()), step[1]);
            click(activity, submit);
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
        }
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** The activity the given one started last, launched as the system would. */
    Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            fail("no activity was started");
        }
        try {
            @SuppressWarnings("unchecked")
            Class<Activity> type = (Class<Activity>) Class.forName(next.getComponent().getClassName());
            return start(type, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
