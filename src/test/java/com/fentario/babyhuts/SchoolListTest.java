/*
 * Exercises the school list on the main screen and the screens around it: the header filter
 * blocks, the place picker, search, the distance filter and their offline behaviour. The helpers
 * turn a ListView into the ordered school ids it shows. The home list carries header rows that
 * shift every adapter position by getHeaderViewsCount, so the helpers add or subtract that count.
 * openList fixes the device location, starts MainActivity and waits for the main spinner to hide.
 * touchBlock and settle follow the same rule: act first, then wait for the spinner that action
 * showed. The expected id lists come from the test backend's data around the fixed coordinates.
 */
package com.fentario.babyhuts;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The school list (HomeFragment), its header filters, the place picker, search and distance filter. */
public class SchoolListTest extends AppTestBase {

    static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.home_listview);
    }

    /** The row view the list shows for its index-th school (headers aside). */
    static View row(ListView list, int index) {
        // Adapter positions count header views too, so with one header, index 0 asks the adapter
        // for position 1, the first school.
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The ids of the schools the list shows, in order. */
    static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // The bound subtracts the headers from the adapter count, so one header and 11 adapter
        // entries give 10 ids; a null adapter gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount() - list.getHeaderViewsCount(); i++) {
            // Each row's list_item view holds the school id, which is what the tests compare.
            ids.add(text(row(list, i), R.id.list_item));
        }
        return ids;
    }

    static void tap(ListView list, int index) {
        int position = list.getHeaderViewsCount() + index;
        // Passes the header-adjusted position and that position's item id, as a real tap does, so
        // click handlers reading either value get the right school.
        list.performItemClick(row(list, index), position, list.getAdapter().getItemId(position));
    }

    /** Waits until the spinner a task showed is hidden again by its reply. */
    static void settle(final View spinner) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Call this after the action that shows the spinner; if the spinner is already
                // hidden, the wait ends at once.
                return !shown(spinner);
            }
        });
    }

    static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Both the down time and the event time are the current uptime, and the touch lands at (1,
        // 1), just inside the view's top-left corner.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    static void type(Activity activity, String word) {
        ((EditText) activity.findViewById(R.id.edit)).setText(word);
        activity.findViewById(R.id.go).performClick();
    }

    /** MainActivity with its list loaded around the device's fix. */
    MainActivity openList(double latitude, double longitude) throws Exception {
        setFix(latitude, longitude);
        MainActivity main = start(MainActivity.class);
        // Without this wait, assertions could read the list before the first page arrives.
        settle(main.findViewById(R.id.yourCircularProgressbar));
        return main;
    }

    @Test
    public void listShowsSchoolsNearestFirstAndPagesOnAtTheEnd() throws Exception {
        MainActivity main = openList(CITY_LAT, CITY_LONG);
        final ListView list = list(main);
        // The header text names the place found for the fix.
        assertEquals("Central Square, Maplewood", text(main, R.id.text));
        assertEquals(asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10"), ids(list));
        View first = row(list, 0);
        assertEquals("Little Acorns Preschool", text(first, R.id.school_name));
        assertEquals("Maplewood", text(first, R.id.school_address));
        // The distance shows two decimals; Distancefar shows 4.5 for the first school, while the
        // third row hides it and shows no_Distancefar instead.
        assertEquals("0.50", text(first, R.id.distance));
        assertEquals("4.5", text(first, R.id.Distancefar));
        assertTrue(shown(first.findViewById(R.id.linear_one)));
        View second = row(list, 1);
        // Facility icons follow each school's data: the second school shows pick-up but neither
        // toy rental nor eagle_eye.
        assertTrue(shown(second.findViewById(R.id.Pick_drop)));
        assertFalse(shown(second.findViewById(R.id.toy_rental)));
        assertFalse(shown(second.findViewById(R.id.eagle_eye)));
        View third = row(list, 2);
        assertFalse(shown(third.findViewById(R.id.Distancefar)));
        assertTrue(shown(third.findViewById(R.id.no_Distancefar)));
        assertFalse(shown(third.findViewById(R.id.linear_one)));

        // Scrolling to the last row loads the next page; the loop idles the looper in 20 ms steps
        // for up to ten seconds, until more than ten ids appear.
        list.smoothScrollToPosition(list.getCount() - 1);
        long end = System.currentTimeMillis() + 10000;
        while (ids(list).size() == 10 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The short real sleep lets the background request progress between looper idles.
            Thread.sleep(5);
        }
        // The second page lists 12 before 11, so pages are appended in the backend's order and
        // never re-sorted by id.
        assertEquals(asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "12", "11"), ids(list));
    }

    @Test
    public void hobbyAndCoachingListsHideEveryFacilityRow() throws Exception {
        // Service 6 narrows the list to six schools, and for that service each row's facility
        // block stays hidden, even for a school whose item, like row 1, has toys available.
        prefs("service_id", "6");
        ListView list = list(openList(CITY_LAT, CITY_LONG));
        assertEquals(asList("4", "5", "6", "9", "10", "12"), ids(list));
        assertEquals("yes", ((HomeBean) list.getAdapter().getItem(1)).getToy_available());
        for (int i = 0; i < 6; i++) {
            assertFalse(shown(row(list, i).findViewById(R.id.linear_one)));
        }
    }

    /**
     * Taps a header block, finger down and later up, and returns the listed school ids once the
     * given spinner hides.
     */
    static List<String> touchBlock(Activity main, int block, int spinner) throws Exception {
        // Each half of the tap is followed by a settle, so whichever event starts the load, its
        // spinner has hidden before the ids are read.
        touch(main.findViewById(block), MotionEvent.ACTION_DOWN);
        settle(main.findViewById(spinner));
        touch(main.findViewById(block), MotionEvent.ACTION_UP);
        settle(main.findViewById(spinner));
        return ids(list(main));
    }

    @Test
    public void headerBlocksFilterTheList() throws Exception {
        prefs("service_id", "1");
        MainActivity main = openList(CITY_LAT, CITY_LONG);
        List<String> plain = asList("1", "2", "4", "6", "8", "9", "11");
        assertEquals(plain, ids(list(main)));
        // The first touch turns the eagle_eye filter on, with its own spinner; the second turns it
        // off, and the main spinner's reload restores the plain list.
        assertEquals(asList("1", "4", "7", "8", "9", "10", "12"),
                touchBlock(main, R.id.eagle_eye, R.id.headerCircularProgressbar_three));
        assertEquals(plain, touchBlock(main, R.id.eagle_eye, R.id.yourCircularProgressbar));
        // toy_rental responds to a click rather than a touch and narrows the plain list by
        // dropping school 2.
        main.findViewById(R.id.toy_rental).performClick();
        settle(main.findViewById(R.id.headerCircularProgressbar));
        assertEquals(asList("1", "4", "6", "8", "9", "11"), ids(list(main)));
        assertFalse(shown(main.findViewById(R.id.empty_text)));
        // pick-up only, the plain list again, then video and pick-up together
        assertEquals(asList("1", "2", "6", "7", "8", "9", "11"),
                touchBlock(main, R.id.pick_drop, R.id.headerCircularProgressbar_two));
        assertEquals(plain, touchBlock(main, R.id.pick_drop, R.id.yourCircularProgressbar));
        // With the eagle_eye filter left on, touching pick-up combines both filters: only 1, 7, 8
        // and 9 appear in both the eagle_eye list and the pick-up list.
        touchBlock(main, R.id.eagle_eye, R.id.headerCircularProgressbar_three);
        assertEquals(asList("1", "7", "8", "9"), touchBlock(main, R.id.pick_drop, R.id.headerCircularProgressbar_three));
    }

    @Test
    public void liftingAFilterBringsTheDistanceListBack() throws Exception {
        // A stored distance filter of 5 makes the opening list the distance list; turning a header
        // filter off must bring back that list, not the unfiltered one.
        prefs("service_id", "1", "distance_flag", "1", "distance_filter", "5");
        MainActivity main = openList(CITY_LAT, CITY_LONG);
        List<String> near = ids(list(main));
        touchBlock(main, R.id.eagle_eye, R.id.headerCircularProgressbar_three);
        assertEquals(near, touchBlock(main, R.id.eagle_eye, R.id.yourCircularProgressbar));
        touchBlock(main, R.id.pick_drop, R.id.headerCircularProgressbar_two);
        assertEquals(near, touchBlock(main, R.id.pick_drop, R.id.yourCircularProgressbar));
        assertFalse(shown(main.findViewById(R.id.empty_text)));
    }

    @Test
    public void chosenPlaceListsTheSchoolsAroundIt() throws Exception {
        MainActivity main = openList(CITY_LAT, CITY_LONG);
        // relative_click opens the place picker.
        main.findViewById(R.id.relative_click).performClick();
        Activity places = follow(main);
        type(places, "lake");
        settle(places.findViewById(R.id.yourCircularProgressbar));
        ListView found = (ListView) places.findViewById(R.id.location_listview);
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("Lakeside Market", text(row(found, 0), R.id.location_name));
        tap(found, 0);
        // The picker starts MainActivity through the application context, so the intent is looked
        // for on the application, not on the picker.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(app).getNextStartedActivity();
        // FLAG_ACTIVITY_CLEAR_TOP must be set on the intent so it reuses the MainActivity already
        // on the stack.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The captured intent is started by hand; the new list loads around the chosen place, with
        // school 4 first at 0.40.
        MainActivity again = start(MainActivity.class, next);
        settle(again.findViewById(R.id.yourCircularProgressbar));
        assertEquals("Lakeside Market, Maplewood", text(again, R.id.text));
        assertEquals("4", ids(list(again)).get(0));
        assertEquals("0.40", text(row(list(again), 0), R.id.distance));
    }

    @Test
    public void placeSearchSaysWhenNothingMatches() throws Exception {
        Activity places = start(LocationActivity.class);
        // A blank word is refused with a toast and no request; only a real word shows the spinner
        // and, when nothing matches, the empty text.
        type(places, " ");
        assertEquals("Please enter location.", ShadowToast.getTextOfLatestToast());
        type(places, "nowhere");
        settle(places.findViewById(R.id.yourCircularProgressbar));
        assertTrue(shown(places.findViewById(R.id.empty_text)));
        assertEquals("No place matches your search.", text(places, R.id.empty_text));
    }

    @Test
    public void searchListsSchoolsByNameOrPlace() throws Exception {
        MainActivity main = openList(CITY_LAT, CITY_LONG);
        shadowOf(main).clickMenuItem(R.id.search);
        Activity search = follow(main);
        ListView list = list(search);
        View spinner = search.findViewById(R.id.yourCircularProgressbar);
        // The search matches places as well as names: one place word returns schools 2 and 4, a
        // name word only school 1.
        type(search, "lakeside");
        settle(spinner);
        assertEquals(asList("2", "4"), ids(list));
        type(search, "acorns");
        settle(spinner);
        assertEquals(asList("1"), ids(list));
        tap(list, 0);
        // Tapping a result stores its id in preferences before the school screen starts.
        assertEquals("1", pref("id"));
        assertEquals(SchoolItemDetailFinal.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchSaysWhenTheWordIsEmptyOrMatchesNoSchool() throws Exception {
        // The lat and long preferences give the search screen a location without a device fix.
        prefs("lat", "12.95", "long", "77.6");
        Activity search = start(SearchActivity.class);
        ListView list = list(search);
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("Please enter school name or location.", ShadowToast.getTextOfLatestToast());
        type(search, "  ");
        assertEquals("Please enter school name or location.", ShadowToast.getTextOfLatestToast());
        type(search, "zebra");
        // A word that matches no school leaves the list with no ids.
        waitForToast("Searched school name does not match.");
        assertTrue(ids(list).isEmpty());
        // With the backend stopped, the next search fails, and the spinner must be hidden again
        // afterwards.
        backend.stop();
        type(search, "acorns");
        waitForToast("Network error:Please try again later.");
        assertFalse(shown(search.findViewById(R.id.yourCircularProgressbar)));
    }

    @Test
    public void distanceFilterListsOnlyTheSchoolsWithinIt() throws Exception {
        MainActivity main = openList(CITY_LAT, CITY_LONG);
        shadowOf(main).clickMenuItem(R.id.distance);
        // Item 1 of the distance dialog stores flag 1 and filter 2, then starts the filter result
        // screen, which lists schools 1 and 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("1", pref("distance_flag"));
        assertEquals("2", pref("distance_filter"));
        Activity filter = follow(main);
        final ListView list = list(filter);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        assertEquals(asList("1", "2"), ids(list));
        // Row 1 is school 2; its id is stored before its screen starts.
        tap(list, 1);
        assertEquals("2", pref("id"));
        assertEquals(SchoolItemDetailFinal.class.getName(),
                shadowOf(filter).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void distanceFilterCountsFromAChosenPlace() throws Exception {
        // The distance is measured from the autocomplete coordinates, not from lat and long, so
        // within 2 of that point only school 9 is listed.
        prefs("lat", "12.95", "long", "77.6", "latitude_autocomplete", "12.949914",
                "longitude_autocomplete", "77.812242", "distance_filter", "2");
        final ListView list = list(start(FilterResultActivity.class));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        assertEquals(asList("9"), ids(list));
    }

    @Test
    public void distanceWithNoSchoolSaysSoAndAnyDistanceClearsTheFilter() throws Exception {
        // A fix far from every school: choosing item 4 finds nothing and shows a toast. The
        // reopened dialog keeps item 4 checked, and item 0 clears the flag to an empty string
        // without starting another screen.
        MainActivity main = openList(15.0, 75.0);
        shadowOf(main).clickMenuItem(R.id.distance);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        follow(main);
        waitForToast("School not found near by your selected distance.");
        shadowOf(main).clickMenuItem(R.id.distance);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(0);
        assertEquals("", pref("distance_flag"));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void tappedSchoolOpensItsScreen() throws Exception {
        MainActivity main = openList(CITY_LAT, CITY_LONG);
        ListView list = list(main);
        // Position 0 is the header row, so tapping it must start nothing.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // the header row
        assertNull(shadowOf(main).getNextStartedActivity());
        // Index 1 is the second school, id 2, which the school screen then loads.
        tap(list, 1);
        assertEquals("2", pref("id"));
        final Activity school = follow(main);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(school, R.id.school_name).equals("Bright Beginnings Play School");
            }
        });
    }

    @Test
    public void offlineListScreensSayNetworkError() throws Exception {
        // With the network down, MainActivity's setup shows the error toast and starts
        // NoNetConnection.
        takeNetworkDown();
        String error = "Network error:Please try again later.";
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertEquals(NoNetConnection.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop(); // NoNetConnection covers it
        bringNetworkBack();
        controller.restart().resume(); // and closes with the network back
        // The network is cut again before the remaining screens; each shows the same toast once,
        // and the total of four counts MainActivity, search, filter result and the place search.
        takeNetworkDown();
        start(SearchActivity.class);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        start(FilterResultActivity.class);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        type(start(LocationActivity.class), "lake");
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertEquals(4, ShadowToast.shownToastCount());
    }
}
