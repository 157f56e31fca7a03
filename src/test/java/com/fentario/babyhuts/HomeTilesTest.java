/*
 * Checks where HomeScreen sends the user once its city lookup has answered. FirstRun opens on the
 * first launch only, and each service tile leads to the service list, a coming-soon screen or a
 * location prompt, depending on where the GPS fix lies. launchAt sets the fix and waits for the
 * lookup, and tap clears earlier intents so each result belongs to its tile.
 */
package com.fentario.babyhuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** HomeScreen: first launch, the city lookup and where each service tile leads. */
public class HomeTilesTest extends AppTestBase {
    /**
     * Path of the city lookup; the last test swaps its handler on the backend's server.
     */
    static final String CITY_CHECK = "/web-app/ws-school-list/ws_check_for_city_app_service_available_or_not.php";
    /**
     * Same order as the expected arrays, so tile i matches expected[i].
     */
    static final int[] TILES = {R.id.pre_school_day_care_linear, R.id.toy_rental_linear, R.id.kid_hobby_linear,
            R.id.toy_sale_linear, R.id.baby_product, R.id.coaching, R.id.baby_day_care, R.id.kids_interior_care};

    /** Launches HomeScreen and waits for its city lookup to answer. */
    HomeScreen launchAt(double latitude, double longitude) throws Exception {
        setFix(latitude, longitude);
        final HomeScreen home = start(HomeScreen.class);
        // A non-null msg_string is taken as the sign that the lookup answered; waitFor idles the
        // main looper so the reply is delivered, and fails after ten seconds.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return home.msg_string != null;
            }
        });
        return home;
    }

    /** Taps a tile and returns the intent of the screen it opened. */
    Intent tap(HomeScreen home, int tile) {
        // Each getNextStartedActivity call removes the intent it returns, so the loop empties the
        // queue and the return below is the tap's intent, or null if nothing started.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // drop what was started before (FirstRun)
        }
        home.findViewById(tile).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void firstRunOpensOnlyOnTheFirstLaunch() throws Exception {
        setFix(CITY_LAT, CITY_LONG);
        Activity home = start(HomeScreen.class);
        Activity firstRun = follow(home);
        assertTrue(firstRun instanceof FirstRun);
        assertNull(shadowOf(home).getNextStartedActivity());
        firstRun.findViewById(R.id.start).performClick();
        assertTrue(firstRun.isFinishing());
        // A second HomeScreen starts nothing, so the first launch or the start tap left a record
        // that outlives the activity.
        Activity again = start(HomeScreen.class);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void servicedCityTilesOpenTheListOrComingSoon() throws Exception {
        HomeScreen home = launchAt(CITY_LAT, CITY_LONG);
        assertEquals("Maplewood", home.cityName);
        String[] expected = {"1", "Coming soon Toys for Rent", "3", "Coming soon Toys for Sale",
                "Coming soon Baby Products", "6", "Coming soon Baby Day Care", "Coming soon Kid's Interior"};
        for (int i = 0; i < TILES.length; i++) {
            Intent next = tap(home, TILES[i]);
            // For example, pre-school opens MainActivity with service_id 1, while toy rental opens
            // a screen, shown here through ToysForRent, reading Coming soon Toys for Rent.
            if (next.getComponent().getClassName().equals(MainActivity.class.getName())) {
                assertEquals(expected[i], pref("service_id"));
            } else {
                assertEquals(expected[i], text(start(ToysForRent.class, next), R.id.coming_soon));
            }
        }
    }

    @Test
    public void otherCityTilesSayComingSoonThere() throws Exception {
        // A fix in Riverton, a city the lookup knows but where every tile only says coming soon.
        HomeScreen home = launchAt(13.08, 80.27);
        for (int tile : TILES) {
            Intent next = tap(home, tile);
            assertEquals(City_class.class.getName(), next.getComponent().getClassName());
            assertEquals("Coming soon in Riverton", text(start(City_class.class, next), R.id.coming_soon));
        }
    }

    @Test
    public void preSchoolTileNearNoCityAsksForLocation() throws Exception {
        HomeScreen home = launchAt(15.0, 75.0);
        assertEquals("", home.cityName);
        home.findViewById(R.id.pre_school_day_care_linear).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Not able to find location. Please off and again on your location.",
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void tileTappedBeforeTheLookupAnswersSaysNetworkError() throws Exception {
        final CountDownLatch answer = new CountDownLatch(1);
        backend.server().removeContext(CITY_CHECK);
        // The handler blocks each lookup until the latch opens, at most ten seconds, then answers
        // 500 with no body, so the lookup is still pending while the tiles are tapped.
        backend.server().createContext(CITY_CHECK, new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                try {
                    answer.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                ex.sendResponseHeaders(500, -1);
                ex.close();
            }
        });
        setFix(CITY_LAT, CITY_LONG);
        HomeScreen home = start(HomeScreen.class);
        try {
            home.findViewById(R.id.pre_school_day_care_linear).performClick();
            home.findViewById(R.id.coaching).performClick();
            assertEquals("Network error please try again later", ShadowToast.getTextOfLatestToast());
            // One toast per tap; the lookup itself has not failed yet.
            assertEquals(2, ShadowToast.shownToastCount());
        } finally {
            // Frees the handler so the lookup task ends; stopBackend waits up to ten seconds for
            // the task pool to drain and would time out otherwise.
            answer.countDown();
        }
    }
}
