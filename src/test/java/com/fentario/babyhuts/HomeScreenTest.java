/*
 * Drives HomeScreen through the launcher intent against the backend that AppTestBase starts for
 * each test. The three tests cover a normal launch, a launch with the network down, and a launch
 * with the backend stopped so that the city lookup fails. Results are read from views, started
 * intents, stored preferences, toasts and dialogs.
 */
package com.fentario.babyhuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class HomeScreenTest extends AppTestBase {

    /**
     * Resolves the activity class from the package's launch intent, so the tests start whatever
     * the app declares as its entry point.
     */
    Activity launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) Class.forName(launcher.getComponent().getClassName());
        return start(type, launcher);
    }

    @Test
    public void launcherShowsTheServiceTiles() throws Exception {
        Activity home = launch();
        assertTrue(home instanceof HomeScreen);
        int[] tiles = {R.id.pre_school_day_care_linear, R.id.toy_rental_linear, R.id.kid_hobby_linear,
                R.id.toy_sale_linear, R.id.baby_product, R.id.coaching, R.id.baby_day_care, R.id.kids_interior_care};
        for (int tile : tiles) {
            assertTrue(shown(home.findViewById(tile)));
        }
    }

    @Test
    public void offlineLaunchOpensNoNetConnection() throws Exception {
        takeNetworkDown();
        setFix(CITY_LAT, CITY_LONG);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs the first lifecycle calls with the network already gone, and the next
        // started intent must name NoNetConnection.
        ActivityController<HomeScreen> controller = Robolectric.buildActivity(HomeScreen.class, launcher).setup();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(NoNetConnection.class.getName(), next.getComponent().getClassName());
        // back from NoNetConnection with the network up, the fix is stored and the city looked up
        bringNetworkBack();
        controller.pause().resume();
        // 12.95 is CITY_LAT as text, the latitude of the fix set above.
        assertEquals("12.95", pref("lat"));
    }

    @Test
    public void failedCityLookupClosesItsDialogAndSaysSo() throws Exception {
        setFix(CITY_LAT, CITY_LONG);
        // The backend is stopped before launch, so the city lookup's connection fails.
        backend.stop();
        launch();
        waitForToast("Network error please try again later");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
