package com.fentario.babyhuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

public class HomeScreenTest extends AppTestBase {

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
        Activity home = launch();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(NoNetConnection.class.getName(), next.getComponent().getClassName());
    }
}
