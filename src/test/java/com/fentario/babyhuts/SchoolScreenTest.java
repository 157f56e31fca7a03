/*
 * Tests the school detail screen, opened for a school id stored in preferences, and the screens it
 * leads to: sign-in, wishlist heart, reviews, appointment booking, image zoom, directions and the
 * director's video. open writes the id, starts the screen and waits for the school name, which
 * marks the details reply as applied. rowText, next and drawable are shared helpers, and
 * MenuScreensTest imports rowText. Order inside a test matters, because preferences and backend
 * data written by one step, such as a wishlist entry or a review, are what the next step reads.
 */
package com.fentario.babyhuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The school screen and what it leads to: sign-in, wishlist heart, reviews, appointment. */
public class SchoolScreenTest extends AppTestBase {

    SchoolItemDetailFinal open(String id) throws Exception {
        // The screen reads the school id from preferences when it starts, so the id must be
        // written first.
        prefs("id", id);
        final SchoolItemDetailFinal school = start(SchoolItemDetailFinal.class);
        waitFor(() -> text(school, R.id.school_name).length() > 0);
        return school;
    }

    static String rowText(ListView list, int position, int id) {
        // Builds a fresh row through the adapter, so it works for rows that are off screen;
        // position is an adapter position with headers included.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String next(Activity a) {
        // Takes the next started intent off the queue, so a second call sees the one started after
        // it.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static int drawable(ImageView v) {
        // Gives the resource id the drawable was created from, so tests can compare it with
        // R.drawable values.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listRowOpensTheSchoolWithItsDetails() throws Exception {
        setFix(CITY_LAT, CITY_LONG);
        prefs("service_id", "1");
        final MainActivity main = start(MainActivity.class);
        final ListView list = (ListView) main.findViewById(R.id.home_listview);
        waitFor(() -> list.getCount() > 1);
        // Child 1 is the first school row after the header, so position 1 and id 1 select school
        // 1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        final Activity school = follow(main);
        assertTrue(school instanceof SchoolItemDetailFinal);
        waitFor(() -> text(school, R.id.school_name).length() > 0);
        assertEquals("1", pref("id"));
        assertEquals("Little Acorns Preschool", text(school, R.id.school_name));
        // Detail text comes back title-cased and fees with two decimals.
        assertEquals("A Bright Play-based Preschool Next To Central Square.", text(school, R.id.school_detail));
        assertEquals("4 Central Square, Maplewood", text(school, R.id.school_address));
        assertEquals("9000000001", text(school, R.id.contact_number));
        assertEquals("8:00 AM - 1:00 PM", text(school, R.id.timing));
        assertEquals("85000.00", text(school, R.id.yearly_fees_amount));
        assertEquals("12", text(school, R.id.teacher_amount));
        assertTrue(shown(school.findViewById(R.id.take_admin)) && shown(school.findViewById(R.id.pay_fees)));
    }

    @Test
    public void sectionHeadersOpenAndCloseTheirSection() throws Exception {
        SchoolItemDetailFinal s = open("1");
        // Each row holds a header, the section body, and the second view that a tap toggles along
        // with the body.
        int[][] sections = {
                {R.id.relative_address, R.id.school_address, R.id.hide},
                {R.id.relative_number, R.id.contact_number, R.id.hide_one},
                {R.id.relative_timing, R.id.timing, R.id.hide_two},
                {R.id.relative_director_msg, R.id.school_link_linear, R.id.hide_three},
                {R.id.relative_pick_drop, R.id.whole_pick_drop, R.id.hide_pick},
                {R.id.relative_Fees_Structure, R.id.whole_pick_drop_linear, R.id.hide_pickFees_Structure},
                {R.id.relative_about_kid, R.id.whole_kid, R.id.kid_hide},
                {R.id.relative_event_info, R.id.event_information, R.id.hide_event},
                {R.id.relative_central, R.id.whole_central, R.id.central_hide},
                {R.id.relative_parent_communication, R.id.parent_communication_text, R.id.comunication_hide},
                {R.id.relative_staff, R.id.whole_staff_details, R.id.staff_hide},
                {R.id.relative_special_feature, R.id.special_feature_text, R.id.feature_hide}};
        for (int[] section : sections) {
            View label = ((ViewGroup) s.findViewById(section[0])).getChildAt(0);
            assertTrue(label instanceof TextView && ((TextView) label).getText().length() > 0);
            // Two taps on the same header open, then close, both views of that section.
            click(s, section[0]);
            assertTrue(shown(s.findViewById(section[1])) && shown(s.findViewById(section[2])));
            click(s, section[0]);
            assertFalse(shown(s.findViewById(section[1])) || shown(s.findViewById(section[2])));
        }
        // each goes by its own state: with one section open, a closed one opens at one tap
        click(s, sections[0][0]);
        click(s, sections[1][0]);
        assertTrue(shown(s.findViewById(sections[0][1])) && shown(s.findViewById(sections[1][1])));
    }

    @Test
    public void sectionsAndButtonsFollowTheSchoolsData() throws Exception {
        // School 2's data prices some plans at 0.00 or leaves them out, which hides those rows,
        // while the daily and monthly plans show and the doctors row stays hidden.
        SchoolItemDetailFinal s = open("2");
        // plans priced at 0.00 or not offered are hidden, the others shown
        assertFalse(shown(s.findViewById(R.id.hourly_fees_amount)) || shown(s.findViewById(R.id.weekly_fees))
                || shown(s.findViewById(R.id.yearly_fees)) || shown(s.findViewById(R.id.refundable_fees_amount)));
        assertTrue(shown(s.findViewById(R.id.daily_fees)) && shown(s.findViewById(R.id.monthly_fees_amount)));
        assertFalse(shown(s.findViewById(R.id.doctors)));
        s = open("3");
        // School 3 offers no admission or fee buttons and has neither the facility row nor the
        // pick-up section.
        assertFalse(shown(s.findViewById(R.id.take_admin)) || shown(s.findViewById(R.id.pay_fees)));
        assertFalse(shown(s.findViewById(R.id.linear_one)) || shown(s.findViewById(R.id.relative_pick_drop)));
        s = open("8");
        // School 8 lacks the data behind each of these rows, so all of them are hidden while the
        // fee structure and admission button remain.
        for (int gone : new int[]{R.id.relative_number, R.id.relative_timing, R.id.relative_about_kid,
                R.id.relative_event_info, R.id.relative_parent_communication, R.id.relative_special_feature,
                R.id.hourly_fees, R.id.daily_fees, R.id.weekly_fees, R.id.sq_feet, R.id.teachers}) {
            assertFalse(shown(s.findViewById(gone)));
        }
        assertTrue(shown(s.findViewById(R.id.relative_Fees_Structure)) && shown(s.findViewById(R.id.take_admin)));
        assertEquals("75000.00", text(s, R.id.yearly_fees_amount));
    }

    @Test
    public void sliderShowsTheSchoolImagesAndATapZoomsIt() throws Exception {
        SchoolItemDetailFinal s = open("1");
        SliderLayout slider = (SliderLayout) s.findViewById(R.id.slider);
        // Slide URLs are built from the school id and a 1-based image index.
        String base = "http://www.appserver.example/web-app/uploads/school-slider/school-1-";
        for (int i = 0; i < 3; i++) {
            slider.setCurrentPosition(i, false);
            assertEquals(base + (i + 1) + ".png", slider.getCurrentSlider().getUrl());
        }
        slider.setCurrentPosition(1, false);
        // Tapping the second slide opens the zoom screen with that slide's URL.
        slider.getCurrentSlider().getView().performClick();
        final Activity zoom = follow(s);
        assertTrue(zoom instanceof zoomImageFromThumb);
        final ImageView image = (ImageView) zoom.findViewById(R.id.expanded_image);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        // Compares identity, not equality: the zoomed bitmap must be the very object cached under
        // the slide URL.
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap() == ImageLoader.memoryCache.get(base + "2.png"));
    }

    @Test
    public void directionsOpenAMapOfTheSchoolOrAskForLocation() throws Exception {
        SchoolItemDetailFinal s = open("1");
        // Robolectric starts with the GPS provider on: turn it off
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With GPS off, the directions tap asks in a dialog, and its positive button opens the
        // location settings.
        click(s, R.id.get_direction);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please enable location to proceed further.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(s).getNextStartedActivity().getAction());
        setFix(CITY_LAT, CITY_LONG);
        // With a fix set, the tap starts a map view whose destination is the school's coordinates.
        click(s, R.id.get_direction);
        Intent map = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("http://maps.google.com/maps?&daddr=12.953894,77.602307", map.getDataString());
        // a school the backend gives no coordinates for still opens
        byte[] body = post(WebService.SCHOOL_DETAILS, "school_id=2&u_id=&service_id=1")
                .replaceAll("\"(latitude|longitude)\":\"[^\"]*\"", "\"$1\":\"\"").getBytes(StandardCharsets.UTF_8);
        String path = "/web-app/ws-school-list/ws_school_details_by_id.php";
        backend.server().removeContext(path);
        backend.server().createContext(path, ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        assertEquals("Bright Beginnings Play School", text(open("2"), R.id.school_name));
    }

    @Test
    public void directorsVideoPlaysInYoutubeActivityAndAMessageShowsAsText() throws Exception {
        SchoolItemDetailFinal s = open("2");
        // For school 2 the director section shows a video link and hides the message text; school
        // 1 is the reverse.
        click(s, R.id.relative_director_msg);
        assertTrue(shown(s.findViewById(R.id.director_link)));
        assertFalse(shown(s.findViewById(R.id.school_message)));
        assertEquals("https://www.youtube.com/watch?v=BrBeg2Vid01", text(s, R.id.director_link));
        click(s, R.id.director_link);
        Activity player = follow(s);
        assertTrue(player instanceof YoutubeActivity);
        FrameLayout container = (FrameLayout) player.findViewById(R.id.youtube_container);
        // The container's first child is a text view naming the video id taken from the link's v
        // parameter.
        assertEquals("Playing video BrBeg2Vid01", ((TextView) container.getChildAt(0)).getText().toString());
        s = open("1");
        click(s, R.id.relative_director_msg);
        assertTrue(shown(s.findViewById(R.id.school_message)));
        assertFalse(shown(s.findViewById(R.id.director_link)));
        assertEquals("Every Child Learns By Playing. Welcome To Our Family.", text(s, R.id.school_message));
    }

    @Test
    public void signedOutButtonsOpenSignInAndLeadOnOnceSignedIn() throws Exception {
        SchoolItemDetailFinal s = open("1");
        // Signed out, each of the four buttons starts sign-in instead of its own screen; next
        // consumes each intent, so the loop checks them one at a time.
        int[] buttons = {R.id.take_admin, R.id.pay_fees, R.id.take_appointment, R.id.reviews_offline};
        for (int b : buttons) {
            click(s, b);
            assertEquals(NoSignInActivity.class.getName(), next(s));
        }
        click(s, R.id.reviews_offline);
        Activity signIn = follow(s);
        type(signIn, R.id.email, "anita@example.com");
        type(signIn, R.id.password, "babyhuts123");
        click(signIn, R.id.login);
        waitForToast("Signed in successfully.");
        // A successful sign-in finishes its screen and stores logged, uid and the mobile number in
        // preferences.
        assertTrue(signIn.isFinishing());
        assertEquals("logged", pref("logged"));
        assertEquals("1", pref("uid"));
        assertEquals("9876543210", pref("mobile_no"));
        // then[i] is the screen that buttons[i] must open once signed in, in the same order.
        Class<?>[] then = {TakeAdmissionNew.class, PayFeesActivity.class, TakeAppointment.class, ReviewsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(s, buttons[i]);
            assertEquals(then[i].getName(), next(s));
        }
        click(s, R.id.add_in_wishlish);
        waitForToast("Added to Wishlist.");
    }

    @Test
    public void signInRefusesEmptyFieldsAndWrongCredentials() throws Exception {
        SchoolItemDetailFinal s = open("1");
        // Signed out, the heart finishes the school screen and starts sign-in.
        click(s, R.id.add_in_wishlish);
        assertTrue(s.isFinishing());
        Activity signIn = follow(s);
        // Empty fields are refused before any request, so their toasts are read at once; only the
        // wrong password waits for a reply.
        click(signIn, R.id.login);
        assertEquals("Please enter email.", ShadowToast.getTextOfLatestToast());
        type(signIn, R.id.email, "anita@example.com");
        click(signIn, R.id.login);
        assertEquals("Please enter password.", ShadowToast.getTextOfLatestToast());
        type(signIn, R.id.password, "wrong-pass");
        click(signIn, R.id.login);
        waitForToast("Invalid email or password.");
        assertNull(pref("logged"));
        assertFalse(signIn.isFinishing());
    }

    @Test
    public void heartAddsAndRemovesTheSchoolFromTheWishlist() throws Exception {
        signIn();
        SchoolItemDetailFinal s = open("1");
        ImageView heart = (ImageView) s.findViewById(R.id.add_in_wishlish);
        // The heart toggles: one tap adds and fills it, the next removes and empties it, each
        // confirmed by a toast.
        heart.performClick();
        waitForToast("Added to Wishlist.");
        assertEquals(R.drawable.heart_fill_brown, drawable(heart));
        // Resetting toasts makes the wait see only the toast from the second tap.
        ShadowToast.reset();
        heart.performClick();
        waitForToast("Deleted from Wishlist.");
        assertEquals(R.drawable.heart_brown, drawable(heart));
        // School 2 opens with a filled heart because it is already on this user's wishlist.
        s = open("2");
        assertEquals(R.drawable.heart_fill_brown, drawable((ImageView) s.findViewById(R.id.add_in_wishlish)));
        click(s, R.id.relative_address);
        assertTrue(shown(s.findViewById(R.id.school_address)));
    }

    @Test
    public void reviewsListAddOneThenOnlyTheListAndTheRatingFollows() throws Exception {
        signIn();
        SchoolItemDetailFinal s = open("1");
        click(s, R.id.reviews_offline);
        final Activity reviews = follow(s);
        final ListView list = (ListView) reviews.findViewById(R.id.reviews_listview);
        // Two reviews exist for school 1 before this user adds one.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertTrue(shown(reviews.findViewById(R.id.input_linear)));
        assertEquals("Little Acorns Preschool", text(reviews, R.id.school_name));
        assertEquals("Meera Iyer", rowText(list, 0, R.id.reviewers_name));
        assertEquals("Rahul Verma", rowText(list, 1, R.id.reviewers_name));
        // see_reviews toggles the list; the second tap goes back to the input form.
        click(reviews, R.id.see_reviews);
        assertTrue(shown(list));
        click(reviews, R.id.see_reviews);
        type(reviews, R.id.edt_reviewTitle, "Warm and safe");
        type(reviews, R.id.edt_reviewDesc, "Good food too.");
        ((android.widget.RatingBar) reviews.findViewById(R.id.ratingBar)).setRating(2f);
        click(reviews, R.id.btn_rSubmit);
        waitForToast("Review Successfully Submitted");
        // Submitting the review finishes the reviews screen.
        assertTrue(reviews.isFinishing());

        click(s, R.id.reviews_offline);
        final Activity again = follow(s);
        final ListView list2 = (ListView) again.findViewById(R.id.reviews_listview);
        waitFor(() -> list2.getAdapter() != null && list2.getAdapter().getCount() == 3);
        // Once the user has reviewed, the form and its buttons stay hidden and the new review
        // leads a list of three.
        assertFalse(shown(again.findViewById(R.id.input_linear)) || shown(again.findViewById(R.id.see_reviews))
                || shown(again.findViewById(R.id.btn_rSubmit)));
        assertEquals("Anita Sharma", rowText(list2, 0, R.id.reviewers_name));
        assertEquals("Warm and safe", rowText(list2, 0, R.id.review_text));

        setFix(CITY_LAT, CITY_LONG);
        final MainActivity main = start(MainActivity.class);
        final ListView schools = (ListView) main.findViewById(R.id.home_listview);
        waitFor(() -> schools.getCount() > 1);
        assertEquals("1", ((HomeBean) schools.getItemAtPosition(1)).getList_item());
        // School 1's Distancefar value drops from 4.5, as the list test sees it, to 3.7 after the
        // 2-star review.
        assertEquals("3.7", rowText(schools, 1, R.id.Distancefar));
    }

    @Test
    public void appointmentBooksADateAndTimes() throws Exception {
        signIn();
        SchoolItemDetailFinal s = open("1");
        click(s, R.id.take_appointment);
        Activity visit = follow(s);
        assertEquals("Anita Sharma", text(visit, R.id.name_parent));
        // Thirty days ahead keeps the chosen date in the future whenever the test runs.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 30);
        click(visit, R.id.set_text_date);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(visit, R.id.from_time_select);
        TimePickerDialog from = (TimePickerDialog) ShadowDialog.getLatestDialog();
        from.updateTime(9, 30);
        from.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(visit, R.id.to_time_text_am);
        TimePickerDialog to = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 13:05 in 24-hour form must be shown as 1:05 PM.
        to.updateTime(13, 5);
        to.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets dialog callbacks posted to the main thread fill the fields before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The expected date uses dd-MM-yyyy in a fixed locale, the form the screen writes.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(day.getTime()), text(visit, R.id.set_text_date));
        assertEquals("9:30 AM", text(visit, R.id.from_time_select));
        assertEquals("1:05 PM", text(visit, R.id.to_time_text_am));
        click(visit, R.id.book_appointment);
        waitForToast("Your appointment has booked.");
        assertTrue(visit.isFinishing());
    }

    @Test
    public void appointmentRefusesMissingFieldsShortNumberAndBadEmail() throws Exception {
        prefs("logged", "logged", "uid", "1", "id", "1");
        Activity visit = start(TakeAppointment.class);
        // Each step sets one field and expects the next missing check; address_take_appointment
        // takes the email here, and the date and times are typed in directly.
        String[][] steps = {
                {"name_parent", "", "Please enter parent name."},
                {"name_parent", "Anita Sharma", "Please enter phone number."},
                {"contact_number", "98765", "Mobile number must be of ten digit."},
                {"contact_number", "9876543210", "Please enter email address."},
                {"address_take_appointment", "anita@example", "Please enter valid email address."},
                {"address_take_appointment", "anita@example.com", "Please select appointment date."},
                {"set_text_date", "20-08-2031", "Please select appointment time."},
                {"from_time_select", "9:30 AM", "Please select appointment time."}};
        refusesInTurn(visit, R.id.book_appointment, steps);
        // With every field valid, stopping the backend makes booking fail with the network toast,
        // and the screen stays open.
        type(visit, R.id.to_time_text_am, "1:05 PM");
        backend.stop();
        click(visit, R.id.book_appointment);
        waitForToast("Network error:Please try again later.");
        assertFalse(visit.isFinishing());
    }
}
