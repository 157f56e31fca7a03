/*
 * Drives the menu screens of the main activity under Robolectric against the local test backend,
 * one scenario per test: wishlist, notifications, admissions, profile with its edit screen,
 * password change, logout and the offline case. Most tests go through open, which seeds signed-in
 * preferences, builds MainActivity, clicks a menu item and returns the view of the fragment found
 * in the container. The controller it stores in main is what later steps click menu items on,
 * pause and resume. Some tests swap a backend route for a canned reply, or post to the backend
 * directly, to set up data before the screen loads. Reads that depend on a network reply always
 * sit behind a wait.
 */
package com.fentario.babyhuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fentario.babyhuts.SchoolScreenTest.rowText;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens MainActivity's menu opens: wishlist, notifications, my admissions, profile. */
public class MenuScreensTest extends AppTestBase {

    /**
     * The controller from the most recent open call; tests reach the running MainActivity through
     * it, and each call to open replaces it.
     */
    ActivityController<MainActivity> main;

    /** Signed in as Anita (uid 1): MainActivity, then the menu item; the fragment's view. */
    View open(int item) {
        // Written before the activity is built, so its setup already finds a signed-in user; the
        // profile test later reads back the address, city and mobile number set here.
        prefs("logged", "logged", "uid", "1", "user_name", "Anita", "last_name", "Sharma", "email_id", "anita@example.com",
                "mobile_no", "9876543210", "address", "12 Lakeside Road", "city", "Maplewood");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(item);
        // A menu click only queues the fragment transaction; running pending transactions here
        // makes findFragmentById return the new fragment rather than the previous one or null.
        main.get().getSupportFragmentManager().executePendingTransactions();
        Fragment shown = main.get().getSupportFragmentManager().findFragmentById(R.id.container);
        // The view is returned while its data may still be loading, so callers wait on an adapter
        // or a text before asserting.
        return shown.getView();
    }

    @Test
    public void wishlistListsEachSchoolOnceDeletesAndOpens() throws Exception {
        // The wishlist needs an entry first, so the school screen for id 1 is opened around the
        // fixed location and its heart tapped.
        setFix(CITY_LAT, CITY_LONG);
        prefs("logged", "logged", "uid", "1", "id", "1");
        SchoolItemDetailFinal school = start(SchoolItemDetailFinal.class);
        waitFor(() -> text(school, R.id.school_name).length() > 0);
        school.findViewById(R.id.add_in_wishlish).performClick();
        waitForToast("Added to Wishlist.");

        prefs("latitude_autocomplete", "12.95", "longitude_autocomplete", "77.6"); // a chosen place
        View v = open(R.id.wishlist);
        final ListView list = (ListView) v.findViewById(R.id.wish_listview);
        // The wait accepts two or more rows but the assertion demands exactly 2, so a duplicate
        // row for the school just added fails the test.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Little Acorns Preschool", rowText(list, 0, R.id.school_name));
        assertEquals("Bright Beginnings Play School", rowText(list, 1, R.id.school_name));

        // Deleting row 0 removes the first school, and the remaining school moves to position 0,
        // which the following clicks rely on.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        waitForToast("Deleted from wishlist.");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Bright Beginnings Play School", rowText(list, 0, R.id.school_name));

        // Tapping the remaining row stores its id, 2, in preferences and starts the school screen,
        // which reads that id.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(SchoolItemDetailFinal.class.getName(), SchoolScreenTest.next(main.get()));
        assertEquals("2", pref("id"));

        // Deleting the last row shows the empty text; the screen may either clear the adapter or
        // leave one with zero rows, and both are accepted.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        waitFor(() -> shown(v.findViewById(R.id.empty_text)));
        assertTrue(list.getAdapter() == null || list.getAdapter().getCount() == 0);
    }

    @Test
    public void notificationsNewestFirstAndPullToRefreshLoadsAgain() throws Exception {
        View v = open(R.id.notifications);
        final ListView list = (ListView) v.findViewById(R.id.notification_listview);
        // The stock route returns four notifications; row 0 is the newest and row 3 the oldest, so
        // the order is checked at both ends.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertEquals("Riverton schools are coming soon.", rowText(list, 0, R.id.text));
        assertEquals("2024-06-15", rowText(list, 0, R.id.date));
        assertEquals("Admissions for the new term are open.", rowText(list, 3, R.id.text));

        // The route is replaced by a handler returning a single notification, so a refresh that
        // really reloads drops the list from four rows to one.
        String path = "/web-app/ws-notification/ws_all_notifivation-list.php";
        backend.server().removeContext(path);
        backend.server().createContext(path, ex -> {
            // The length sent in the headers comes from the encoded bytes, not the string, so the
            // declared size matches the body exactly.
            byte[] body = ("{\"result\":{\"msg\":\"1\",\"notification_list\":[{\"id\":\"5\",\"notification_news\":"
                    + "\"Open day on Saturday.\",\"on_date\":\"2024-07-01\"}]}}\n").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) v.findViewById(R.id.swipe_view);
        // SwipeRefreshLayout exposes no getter for its listener, so reflection reads the private
        // field and the test calls onRefresh itself instead of faking the drag.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");  // what a pull calls
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Idling the main looper for a second lets the reload's posted work run before the adapter
        // is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Open day on Saturday.", rowText(list, 0, R.id.text));
        // A second idle gives the screen time to stop the refresh indicator after the new list is
        // set; isRefreshing must then be false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void myAdmissionsListsTheUsersAdmissions() throws Exception {
        // Before any admission is posted for uid 1, the screen shows its empty text.
        final View none = open(R.id.my_admissions);
        waitFor(() -> shown(none.findViewById(R.id.empty_text)));
        assertEquals("No admissions yet.", ((TextView) none.findViewById(R.id.empty_text)).getText().toString());

        // Step one creates an admission and returns its id under result.admission_id; step two
        // completes it with the total amount, which the list later shows as 9525.00.
        String reply = post(WebService.ADMISSION_DETAIL_STEP_ONE, "parent_name=Anita+Sharma&kid_one_name=ria"
                + "&kid_one_age=3&kid_one_gender=Female&pick_up_drop=1&food_snaks=1&school_id=1&u_id=1&service_id=1&payment_mode_type=M");
        String aid = new org.json.JSONObject(reply).getJSONObject("result").getString("admission_id");
        post(WebService.ADMISSION_DETAIL_STEP_TWO, "aid=" + aid + "&full_name=Anita+Sharma&mobile1=9876543210"
                + "&email=anita%40example.com&no_monts=1&total_pay_amount=9525");
        // A second admission belongs to uid 2 and stops at step one, so the list for uid 1 must
        // still hold exactly one row.
        post(WebService.ADMISSION_DETAIL_STEP_ONE, "parent_name=Rahul&kid_one_name=dev&kid_one_age=2"
                + "&kid_one_gender=Male&pick_up_drop=0&food_snaks=0&school_id=2&u_id=2&service_id=1&payment_mode_type=M");

        View v = open(R.id.my_admissions);
        final ListView list = (ListView) v.findViewById(R.id.admission_listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Little Acorns Preschool", rowText(list, 0, R.id.school_name));
        // The child name was posted in lower case and is expected back capitalised.
        assertEquals("Ria", rowText(list, 0, R.id.child_name));
        // Only the date's shape is checked, since its value depends on when the test runs.
        assertTrue(rowText(list, 0, R.id.date).matches("\\d{4}-\\d{2}-\\d{2}"));
        assertEquals("9525.00", rowText(list, 0, R.id.rupee));
        assertFalse(shown(v.findViewById(R.id.empty_text)));
    }

    @Test
    public void profileShowsTheUserAndEditProfileSavesTheChange() throws Exception {
        View v = open(R.id.profile);
        final TextView mobile = (TextView) v.findViewById(R.id.mobile_number);
        // Waiting for the mobile field to fill marks the profile reply as applied before the other
        // fields are read.
        waitFor(() -> mobile.getText().length() > 0);
        assertEquals("Anita Sharma", ((TextView) v.findViewById(R.id.first_name)).getText().toString());
        // The city view shows the address and the city joined by one space.
        assertEquals("12 Lakeside Road Maplewood", ((TextView) v.findViewById(R.id.city)).getText().toString());
        assertEquals("9876543210", mobile.getText().toString());

        shadowOf(main.get()).clickMenuItem(R.id.edit_profile);
        Activity edit = follow(main.get());
        assertTrue(edit instanceof EditProfile);
        assertEquals("12 Lakeside Road", text(edit, R.id.address));
        // The address is typed in lower case; after saving, both the profile and a reopened edit
        // screen must show it title-cased.
        type(edit, R.id.address, "8 hill view");
        type(edit, R.id.mobile_number, "9000011111");
        click(edit, R.id.save);
        waitForToast("Your profile updated successfully.");
        assertTrue(edit.isFinishing());
        // The profile is only read again after this pause and resume, and the waits below depend
        // on that reload.
        main.pause().resume();
        waitFor(() -> mobile.getText().toString().equals("9000011111"));
        assertEquals("8 Hill View Maplewood", ((TextView) v.findViewById(R.id.city)).getText().toString());

        shadowOf(main.get()).clickMenuItem(R.id.edit_profile);
        final Activity again = follow(main.get());
        // The reopened edit screen loads the saved address, already title-cased.
        waitFor(() -> text(again, R.id.address).equals("8 Hill View"));
    }

    @Test
    public void editProfileRefusesEachEmptyFieldAndAShortMobile() throws Exception {
        prefs("uid", "1");
        final Activity edit = start(EditProfile.class);
        // Waiting for the stored city means every field holds the saved profile before the steps
        // start emptying them.
        waitFor(() -> text(edit, R.id.city).equals("Maplewood"));
        // Each step leaves the fields set by earlier steps as they are, and the toast changes only
        // when the newly emptied field is checked before those already empty, so the list fixes
        // the check order as first name, last name, mobile, address, city.
        String[][] steps = {
                {"city", "", "Enter city name."},
                {"address", "", "Enter current address."},
                {"mobile_number", "98765", "Mobile number must be of ten digit."},
                {"mobile_number", "", "Enter ten digit mobile number."},
                {"last_name", "", "Enter last name."},
                {"name", "", "Enter first name."}};
        refusesInTurn(edit, R.id.save, steps);
        // No step passes validation, so the edit screen must still be open.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void changePasswordRefusesBadInputThenSignInTakesTheNewOne() throws Exception {
        open(R.id.profile);
        shadowOf(main.get()).clickMenuItem(R.id.change_pass);
        Activity change = follow(main.get());
        // Each row is new password, retyped password and expected toast: empty, under eight
        // characters, no retype, then a shorter and a same-length mismatch.
        String[][] steps = {
                {"", "", "Please enter the Password."},
                {"short", "", "Password should be at least eight character. "},
                {"acorns2024", "", "Please enter retype password."},
                {"acorns2024", "acorn", "Entered retype password doesn't match with password."},
                {"acorns2024", "acorns2025", "Entered retype password doesn't match with password."}};
        for (String[] step : steps) {
            type(change, R.id.new_pass, step[0]);
            type(change, R.id.new_pass_new, step[1]);
            click(change, R.id.change_pass);
            // Read straight after the click with no wait, so each of these refusals has to be
            // shown before any request is made.
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
        }
        // new_pass still holds the value typed in the last step, so only the retype field needs
        // setting to match it.
        type(change, R.id.new_pass_new, "acorns2024");
        click(change, R.id.change_pass);
        waitForToast("Your password has been changed");
        assertTrue(change.isFinishing());

        // Clearing the logged flag lets the sign-in screen be used again; the backend must now
        // refuse the old password and accept the new one.
        prefs("logged", "");
        Activity signIn = start(NoSignInActivity.class);
        type(signIn, R.id.email, "anita@example.com");
        type(signIn, R.id.password, "babyhuts123");
        click(signIn, R.id.login);
        waitForToast("Invalid email or password.");
        type(signIn, R.id.password, "acorns2024");
        click(signIn, R.id.login);
        waitForToast("Signed in successfully.");
        assertEquals("logged", pref("logged"));
    }

    @Test
    public void logoutAsksCancelKeepsTheUserConfirmSignsOut() throws Exception {
        open(R.id.profile);
        shadowOf(main.get()).clickMenuItem(R.id.logout);
        Activity logout = follow(main.get());
        // The logout activity shows its confirm dialog as soon as it starts, so the latest dialog
        // is that one.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Cancel finishes the logout activity but leaves the logged preference in place.
        ask.findViewById(R.id.logout_cancle).performClick();
        assertTrue(logout.isFinishing());
        assertEquals("logged", pref("logged"));

        shadowOf(main.get()).clickMenuItem(R.id.logout);
        logout = follow(main.get());
        ask = ShadowDialog.getLatestDialog();
        // Confirming removes the logged preference entirely, so it reads as null, not empty, and
        // MainActivity is started before the logout screen finishes.
        ask.findViewById(R.id.logout_button).performClick();
        assertNull(pref("logged"));
        assertEquals(MainActivity.class.getName(), SchoolScreenTest.next(logout));
        assertTrue(logout.isFinishing());
    }

    @Test
    public void offlineTheMenuScreensSayTheNetworkIsDown() throws Exception {
        // A first open gives main a running activity; the network is then cut so that each menu
        // screen opened afterwards fails its load.
        open(R.id.profile);
        takeNetworkDown();
        for (int item : new int[]{R.id.wishlist, R.id.notifications, R.id.my_admissions, R.id.profile}) {
            // Toasts are reset per item, so each assertion sees only the toast from that screen.
            ShadowToast.reset();
            shadowOf(main.get()).clickMenuItem(item);
            main.get().getSupportFragmentManager().executePendingTransactions();
            // Idling lets the failed request post its toast on the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Network error:Please try again later.", ShadowToast.getTextOfLatestToast());
        }
    }
}
