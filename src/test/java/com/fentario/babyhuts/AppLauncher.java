package com.fentario.babyhuts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Starts the app the way the launcher does, under Robolectric, against a running stand-in
 * backend (see the README), with a GPS fix in the serviced city, and prints what HomeScreen shows
 * once the city lookup has answered. Not a test: surefire runs it only when named with -Dtest.
 */
public class AppLauncher extends AppTestBase {

    @Override
    public void startBackend() throws Exception {
        proxyTo(System.getProperty("backend.port", "8089"));
        app = org.robolectric.RuntimeEnvironment.getApplication();
    }

    @Override
    public void stopBackend() {
    }

    @Test
    public void launch() throws Exception {
        setFix(Double.parseDouble(System.getProperty("fix.lat", String.valueOf(CITY_LAT))),
                Double.parseDouble(System.getProperty("fix.long", String.valueOf(CITY_LONG))));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) Class.forName(launcher.getComponent().getClassName());
        final HomeScreen home = (HomeScreen) start(type, launcher);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // the lookup answered, failed, or never started for want of a fix
                return home.cityName != null || ShadowToast.shownToastCount() > 0
                        || !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
            }
        });
        System.out.println("Launched " + type.getSimpleName() + "; first run opened "
                + shadowOf(home).getNextStartedActivity().getComponent().getShortClassName());
        System.out.println("City lookup: city \"" + home.cityName + "\", service runs here: " + home.msg_string);
        System.out.println("Header: " + text(home, R.id.choose_service));
        String[] names = {"pre-school", "toy rental", "hobby classes", "toy sale", "baby products", "coaching", "baby day care", "kids interior care"};
        int[] tiles = {R.id.pre_school_day_care_linear, R.id.toy_rental_linear, R.id.kid_hobby_linear, R.id.toy_sale_linear,
                R.id.baby_product, R.id.coaching, R.id.baby_day_care, R.id.kids_interior_care};
        for (int i = 0; i < tiles.length; i++) {
            View tile = home.findViewById(tiles[i]);
            tile.performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            System.out.println("Tile " + names[i] + (shown(tile) ? " (shown)" : " (hidden)") + " opens "
                    + (next == null ? "nothing" : next.getComponent().getShortClassName()));
        }
    }
}
