/*
 * Robolectric tests that drive the admission and fee screens against a local HTTP backend. They
 * check what each screen shows, which toast refuses each bad input, and the exact form body handed
 * to Payment. Private helpers chain the flows: school opens a school's screen once its details
 * reach preferences, and tap and follow move to the activity a click starts. fillForm and
 * feeDetail walk the admission form through to the fee detail, and finishGateway plays the
 * WebView's part against the gateway page. gatewayPays swaps the gateway handler on the backend's
 * server so that its page ends at the success return; without it, the page ends at the failure
 * return. The tests wait on conditions because the screens' requests finish asynchronously.
 */
package com.fentario.babyhuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.StandInBackend;

/** Admission (TakeAdmissionNew, TakeAdmissionDetail), fee payment (PayFeesActivity) and Payment. */
public class AdmissionPaymentTest extends AppTestBase {
    /**
     * The address the gatewayPays page redirects to; when the page finishes there, Payment shows
     * "Payment succeed".
     */
    static final String SUCCESS_URL = "http://www.shop-host.example/web-app/ws-paymet/success.php";

    /** The school's screen as a tapped list row opens it (pre-school tile), once its details have loaded. */
    private Activity school(String id) throws Exception {
        // school_name is cleared so that the wait below sees only the value this load writes.
        setFix(CITY_LAT, CITY_LONG);
        prefs("id", id, "service_id", "1", "school_name", null);
        Activity school = start(SchoolItemDetailFinal.class);
        // The screen writes school_name into preferences once its details arrive, so its presence
        // marks the load as done.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pref("school_name") != null;
            }
        });
        return school;
    }

    private Activity tap(Activity from, int button) {
        from.findViewById(button).performClick();
        // follow returns the activity the click started, so callers can chain taps across screens.
        return follow(from);
    }

    /** Opens the field's dialog and taps one of its rows. */
    private void pick(Activity activity, int field, int row) {
        activity.findViewById(field).performClick();
        // The latest dialog is the one the field click just opened. Tapping a row must both pick
        // the value and dismiss the dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(row).performClick();
        assertFalse(dialog.isShowing());
    }

    private static void refused(Activity activity, int button, String message) {
        activity.findViewById(button).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // A refusal must show the exact message and start no activity. Peeking leaves any started
        // intent queued for later checks.
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    private static void waitStarted(final Activity from) throws Exception {
        // Polls until the activity has started another one, for screens that do so only after a
        // request returns.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
    }

    private Activity followWhenStarted(Activity from) throws Exception {
        waitStarted(from);
        return follow(from);
    }

    /** The admission form filled in up to Next: child Riya, Female, age 3, the given plan, pick-up as told. */
    private Activity fillForm(Activity form, int plan, boolean pickUp) {
        type(form, R.id.child_name, "riya");
        // relative_five is the Female row and relative_three_ag the age-3 row, as the first test's
        // gender and age assertions confirm.
        pick(form, R.id.gender, R.id.relative_five);
        pick(form, R.id.age, R.id.relative_three_ag);
        form.findViewById(plan).performClick();
        if (pickUp) {
            // Ticking pick-up adds its fee to the plan: for school 1, monthly 8000.00 plus pick-up
            // 1500.00 gives 9500.00.
            form.findViewById(R.id.pick_check).performClick();
        }
        return form;
    }

    /** From the school's screen through the admission form to the fee detail, its amount loaded. */
    private Activity feeDetail(String schoolId, int plan, boolean pickUp) throws Exception {
        // Signs in first, because a signed-out admission tap opens NoSignInActivity instead of the
        // form.
        signIn();
        Activity form = fillForm(tap(school(schoolId), R.id.take_admin), plan, pickUp);
        form.findViewById(R.id.next_activity).performClick();
        final Activity detail = followWhenStarted(form);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // month_multiply is filled only after the fee request returns, so a non-empty
                // value marks the detail as loaded.
                return text(detail, R.id.month_multiply).length() > 0;
            }
        });
        return detail;
    }

    /**
     * Does what the WebView would: posts Payment's form to the gateway page, follows the page to
     * where it ends, and reports that page finished. Returns the dialog Payment then shows.
     */
    private AlertDialog finishGateway(Payment payment) throws Exception {
        // Sends Payment's form body to the gateway address over HTTP, as the WebView's form post
        // would.
        String page = post(WebService.PAYMENT, payment.postData);
        // The gateway page names its end in a meta refresh; the regex takes the text after url= up
        // to the closing quote.
        Matcher end = Pattern.compile("url=([^\"]+)\"").matcher(page);
        assertTrue(page, end.find());
        WebView web = (WebView) payment.findViewById(R.id.web);
        web.loadUrl(end.group(1));
        // The shadow WebView runs no page, so onPageFinished is called here with the end address;
        // that call makes Payment show its result dialog.
        shadowOf(web).getWebViewClient().onPageFinished(web, end.group(1));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A paid gateway, set up by the tests alone: its page ends at the app's success return. */
    private void gatewayPays() {
        // The old handler is removed first, because HttpServer refuses a second context on the
        // same path.
        backend.server().removeContext(StandInBackend.PAYMENT_GATEWAY);
        backend.server().createContext(StandInBackend.PAYMENT_GATEWAY, new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                // The posted form is read and ignored, so every request gets the same paid page.
                ex.getRequestBody().readAllBytes();
                // A refresh content of 0 redirects at once to the success address, which
                // finishGateway then extracts.
                byte[] page = ("<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + SUCCESS_URL
                        + "\"></head><body>Paid.</body></html>\n").getBytes("UTF-8");
                // The length is sent up front, so exactly page.length bytes must follow.
                ex.sendResponseHeaders(200, page.length);
                OutputStream out = ex.getResponseBody();
                out.write(page);
                out.close();
            }
        });
    }

    /** Payment as TakeAdmissionDetail leaves it for an admission of the given id. */
    private Payment payment(String admissionId, String amount) {
        setFix(CITY_LAT, CITY_LONG);
        // Preference keys Payment builds its form from. For example, amount "9500.00" and mode "0"
        // reappear as amount=9500.00 and mode=0.
        prefs("uid", "1", "firstname", "Anita Sharma", "phone", "9876543210", "email", "anita@example.com",
                "amount", amount, "productinfo", "Babyhut", "admission_id", admissionId, "mode", "0");
        return start(Payment.class);
    }

    private static String message(AlertDialog dialog) {
        // The message view is found by its framework id.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    // ------------------------------------------------------------------ 1. admission form

    @Test
    public void admissionFormShowsTheSchoolsPlansAndNextOpensTheFeeDetail() throws Exception {
        signIn();
        Activity form = tap(school("2"), R.id.take_admin);
        assertTrue(form instanceof TakeAdmissionNew);
        // The next view shows the school's name, and the parent name is prefilled from the
        // signed-in user.
        assertEquals("Bright Beginnings Play School", text(form, R.id.next));
        assertEquals("Anita Sharma", text(form, R.id.name_parent));
        // School 2 prices daily and monthly; hourly is "yes" at 0.00, weekly and yearly "no".
        assertFalse(shown(form.findViewById(R.id.Hourly_relative)));
        assertTrue(shown(form.findViewById(R.id.daily_relative)));
        assertFalse(shown(form.findViewById(R.id.weekly_relative)));
        assertTrue(shown(form.findViewById(R.id.monthly_relative)));
        assertFalse(shown(form.findViewById(R.id.yearly_relative)));
        assertTrue(shown(form.findViewById(R.id.pick_relative)));
        assertTrue(shown(form.findViewById(R.id.food_relative)));

        fillForm(form, R.id.daily_check, false);
        assertEquals("Female", text(form, R.id.gender));
        assertEquals("3", text(form, R.id.age));
        form.findViewById(R.id.next_activity).performClick();
        Activity detail = followWhenStarted(form);
        assertTrue(detail instanceof TakeAdmissionDetail);
        // This first admission gets id 1; "D" marks the daily plan and yes_pick "0" marks no
        // pick-up.
        assertEquals("1", pref("admission_id"));
        assertEquals("D", pref("payment_mode_type"));
        assertEquals("0", pref("yes_pick"));
    }

    @Test
    public void admissionNeedsSignInAnOnlineSchoolEachFieldAndShowsOnlyOfferedExtras() throws Exception {
        // Sunny Steps (3) is offline: neither admission nor fees.
        Activity offline = school("3");
        assertFalse(shown(offline.findViewById(R.id.take_admin)));
        assertFalse(shown(offline.findViewById(R.id.pay_fees)));

        // Tiny Tots (4): no pick-up, food, all five plans; signed out, admission asks to sign in.
        Activity tinyTots = school("4");
        assertTrue(tap(tinyTots, R.id.take_admin) instanceof NoSignInActivity);
        signIn();
        Activity form = tap(tinyTots, R.id.take_admin);
        assertFalse(shown(form.findViewById(R.id.pick_relative)));
        assertTrue(shown(form.findViewById(R.id.food_relative)));
        for (int plan : new int[]{R.id.Hourly_relative, R.id.daily_relative, R.id.weekly_relative,
                R.id.monthly_relative, R.id.yearly_relative}) {
            assertTrue(shown(form.findViewById(plan)));
        }

        // A single space counts as empty, so the parent name is checked after trimming.
        type(form, R.id.name_parent, " ");
        refused(form, R.id.next_activity, "Enter parent name.");
        type(form, R.id.name_parent, "Anita Sharma");
        // Each refusal comes after fixing the field before it, which shows the checks run in this
        // order: parent, child name, gender, age, plan.
        refused(form, R.id.next_activity, "Enter child name");
        type(form, R.id.child_name, "Riya");
        refused(form, R.id.next_activity, "Select child gender.");
        pick(form, R.id.gender, R.id.relative_one);
        refused(form, R.id.next_activity, "Select child age.");
        pick(form, R.id.age, R.id.relative_three_ag);
        refused(form, R.id.next_activity, "Select payment plan.");
        // a failed submit gives the form back
        form.findViewById(R.id.hourly_check).performClick();
        // With the backend stopped, the submit fails.
        backend.stop();
        form.findViewById(R.id.next_activity).performClick();
        // Once the progress indicator hides, the scrollable form must be visible again.
        waitFor(() -> !shown(form.findViewById(R.id.yourCircularProgressbar)));
        assertTrue(shown(form.findViewById(R.id.linear_scroll)));
    }

    // ------------------------------------------------------------------ 2. fee detail

    @Test
    public void feeDetailShowsThePlanWithPickUpAndMakePaymentOpensPayment() throws Exception {
        // Little Acorns (1): monthly 8000.00, pick-up 1500.00.
        Activity detail = feeDetail("1", R.id.monthly_check, true);
        assertEquals("Anita Sharma", text(detail, R.id.name_parent));
        assertEquals("9876543210", text(detail, R.id.contact_number));
        assertEquals("anita@example.com", text(detail, R.id.address));
        assertEquals("Amount to pay per Month", text(detail, R.id.amt_pay));
        // 9500.00 is monthly 8000.00 plus pick-up 1500.00, both from school 1's prices.
        assertEquals("9500.00", text(detail, R.id.month_multiply));
        assertTrue(shown(detail.findViewById(R.id.pick_relative)));
        assertEquals("1500.00", text(detail, R.id.pick_drop_fee));

        Payment payment = (Payment) tap(detail, R.id.make_payment);
        // Spaces are encoded as %20 and @ as %40. mode is 0 on this admission path and 1 on the
        // pay-fees path below.
        assertEquals("firstname=Anita%20Sharma&phone=9876543210&email=anita%40example.com&amount=9500.00"
                + "&productinfo=Babyhut&admissionid=1&mode=0", payment.postData);
    }

    @Test
    public void feeDetailWithoutPickUpIsThePlanAloneAndChecksMobileAndEmail() throws Exception {
        Activity detail = feeDetail("1", R.id.hourly_check, false);
        assertEquals("Amount to pay per Hour", text(detail, R.id.amt_pay));
        // Hourly 150.00 alone, since no pick-up was chosen and the food line is hidden.
        assertEquals("150.00", text(detail, R.id.month_multiply));
        assertFalse(shown(detail.findViewById(R.id.pick_relative)));
        assertFalse(shown(detail.findViewById(R.id.food_relative)));

        // On this screen the address field holds the email, so the email checks target
        // R.id.address.
        type(detail, R.id.contact_number, "");
        refused(detail, R.id.make_payment, "Please enter mobile number.");
        type(detail, R.id.contact_number, "98765");
        // Five digits fail the ten-digit rule.
        refused(detail, R.id.make_payment, "Mobile number must be of ten digit.");
        type(detail, R.id.contact_number, "9876543210");
        type(detail, R.id.address, "");
        refused(detail, R.id.make_payment, "Please enter email address.");
        type(detail, R.id.address, "anita@example");
        refused(detail, R.id.make_payment, "Please enter valid email address.");
    }

    // ------------------------------------------------------------------ 3. pay fees

    @Test
    public void payFeesTotalsTheHandlingFeeAsTypedAndOpensPayment() throws Exception {
        signIn();
        Activity fees = tap(school("1"), R.id.pay_fees);
        assertEquals("Little Acorns Preschool", text(fees, R.id.school_name));
        assertEquals("Anita Sharma", text(fees, R.id.parent_name));
        assertEquals("anita@example.com", text(fees, R.id.email_id));
        assertEquals("9876543210", text(fees, R.id.phone_number));
        // The school's handling fee is 25, and the total is the typed amount plus that fee: 5 + 25
        // = 30 and 500 + 25 = 525.
        assertEquals("25", text(fees, R.id.internetcharge_amount));
        type(fees, R.id.amount_to_pay, "5");
        assertEquals("30", text(fees, R.id.total_amount));
        type(fees, R.id.amount_to_pay, "500");
        assertEquals("525", text(fees, R.id.total_amount));

        type(fees, R.id.child_id, "K-7");
        type(fees, R.id.child_name, "Riya");
        pick(fees, R.id.gender, R.id.relative_five);
        pick(fees, R.id.age, R.id.relative_two_ag);
        fees.findViewById(R.id.payfess).performClick();
        type(fees, R.id.amount_to_pay, "900"); // edits while the request runs don't count
        // Emptying the email after the tap also leaves the posted form unchanged, so the values
        // are read when payfess is tapped.
        type(fees, R.id.email_id, "");
        Payment payment = (Payment) followWhenStarted(fees);
        // amount=525 is the total with the fee, not the typed 500, and admissionid=1 comes from
        // the backend.
        assertEquals("firstname=Anita%20Sharma&phone=9876543210&email=anita%40example.com&amount=525"
                + "&productinfo=Babyhut&admissionid=1&mode=1", payment.postData);
    }

    @Test
    public void payFeesRefusesEachMissingOrBadFieldAndAnUnknownSchool() throws Exception {
        signIn();
        // The backend does not know id 99, so every local check can pass while the server refuses
        // the final request.
        prefs("id", "99", "school_name", "Nowhere School", "internet_handling_fees", "25");
        Activity fees = start(PayFeesActivity.class);
        type(fees, R.id.parent_name, "");
        refused(fees, R.id.payfess, "Please enter parent name.");
        type(fees, R.id.parent_name, "Anita Sharma");
        type(fees, R.id.email_id, "");
        refused(fees, R.id.payfess, "Please enter email address.");
        type(fees, R.id.email_id, "anita@");
        refused(fees, R.id.payfess, "Please enter valid email address.");
        type(fees, R.id.email_id, "anita@example.com");
        type(fees, R.id.phone_number, "");
        refused(fees, R.id.payfess, "Please enter phone number.");
        type(fees, R.id.phone_number, "98765");
        refused(fees, R.id.payfess, "Mobile number must be of ten digit.");
        type(fees, R.id.phone_number, "9876543210");
        refused(fees, R.id.payfess, "Please enter child identification number.");
        type(fees, R.id.child_id, "K-7");
        refused(fees, R.id.payfess, "Please enter child name.");
        type(fees, R.id.child_name, "Riya");
        refused(fees, R.id.payfess, "Please select child gender.");
        pick(fees, R.id.gender, R.id.relative_one);
        refused(fees, R.id.payfess, "Please select child age.");
        pick(fees, R.id.age, R.id.relative_four_ag);
        refused(fees, R.id.payfess, "Please enter amount to pay.");
        // A decimal amount leaves the total empty and is refused like a missing amount.
        type(fees, R.id.amount_to_pay, "12.5");
        assertEquals("", text(fees, R.id.total_amount));
        refused(fees, R.id.payfess, "Please enter amount to pay.");
        type(fees, R.id.amount_to_pay, "400");
        fees.findViewById(R.id.payfess).performClick();
        // Every local check has passed, so this refusal comes from the server for school 99.
        waitForToast("Sorry,unable to proceed.");
        assertNull(shadowOf(fees).peekNextStartedActivity());
    }

    // ------------------------------------------------------------------ 4. payment

    @Test
    public void unpaidGatewayEndsAtTheFailureReturnAndOkOpensMain() throws Exception {
        Payment payment = payment("1", "9500.00");
        WebView web = (WebView) payment.findViewById(R.id.web);
        // the form goes to the gateway's address only; other links load as they are
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, WebService.PAYMENT));
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/"));
        // Without gatewayPays, the gateway page ends at the failure return, which gives the
        // failure message.
        AlertDialog dialog = finishGateway(payment);
        assertEquals("Sorry,payment not succeed", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitStarted(payment);
        // OK on the failure dialog leads to MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paidGatewayRecordsTheAmountThatMyAdmissionsShows() throws Exception {
        // An admission of Little Acorns, monthly with pick-up, as TakeAdmissionNew posts it.
        String reply = post(WebService.ADMISSION_DETAIL_STEP_ONE, "parent_name=Anita+Sharma&kid_one_name=Riya"
                + "&kid_one_age=3&kid_one_gender=Female&pick_up_drop=1&food_snaks=0&school_id=1&u_id=1&service_id=1"
                + "&payment_mode_type=M");
        String admissionId = new JSONObject(reply).getJSONObject("result").getString("admission_id");
        gatewayPays();
        Payment payment = payment(admissionId, "9500.00");
        AlertDialog dialog = finishGateway(payment);
        assertEquals("Payment succeed", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Payment Successfully done.");
        // isFinishing shows that Payment closed itself after recording the payment.
        assertTrue(payment.isFinishing());

        final MainActivity main = (MainActivity) follow(payment);
        // The menu item is invoked directly instead of through the menu view.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.my_admissions));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) main.findViewById(R.id.admission_listview);
                return list != null && list.getAdapter() != null;
            }
        });
        ListView list = (ListView) main.findViewById(R.id.admission_listview);
        // Row 0 is the admission just paid, and its rupee field must show the recorded 9500.00.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Little Acorns Preschool", ((TextView) row.findViewById(R.id.school_name)).getText().toString());
        assertEquals("Riya", ((TextView) row.findViewById(R.id.child_name)).getText().toString());
        assertEquals("9500.00", ((TextView) row.findViewById(R.id.rupee)).getText().toString());
    }

    @Test
    public void paidGatewayForAnUnknownAdmissionOrWithTheNetworkDownIsRefused() throws Exception {
        gatewayPays();
        // Admission 77 does not exist, so the server refuses to record the paid amount.
        Payment payment = payment("77", "150.00");
        finishGateway(payment).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Sorry,unable to proceed.");
        // A second pass through the gateway gives a fresh dialog. The backend is stopped before
        // its OK, so the recording request fails on the network.
        AlertDialog again = finishGateway(payment);
        backend.stop();
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Network error:Please try again later.");
        assertNull(shadowOf(payment).peekNextStartedActivity());
    }

    @Test
    public void offlineTheFormsSayTheNetworkIsDown() throws Exception {
        signIn();
        // With the network down, each screen shows the network-error toast on start, before any
        // input.
        takeNetworkDown();
        for (Class<? extends Activity> screen : new Class[]{TakeAdmissionNew.class, TakeAdmissionDetail.class,
                PayFeesActivity.class, Payment.class}) {
            // Reset on each round so that the toast checked is the one this screen made.
            ShadowToast.reset();
            start(screen);
            assertEquals(screen.getSimpleName(), "Network error:Please try again later.", ShadowToast.getTextOfLatestToast());
        }
    }
}
