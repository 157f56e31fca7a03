/*
 * Holds the server endpoint addresses the screens use, plus a shared helper that posts a form body
 * and returns the first line of the reply. Each address is built by appending a path to
 * SERVER_NAME when the class is first initialised. Screens read these static fields directly;
 * TakeAppointment, for example, reads TAKE_APPOINTMENT.
 */
package com.fentario.babyhuts;

import android.support.v7.app.ActionBarActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

public class WebService extends ActionBarActivity {

	/**
	 * The endpoint fields copy this value when the class initialises, so changing it later does
	 * not update them. It must end with a slash, because the paths are appended without one.
	 */
	public static String SERVER_NAME = "https://www.appserver.example/";

	static String ABOUT_US = SERVER_NAME + "android-cms/about-us";
	static String CHANGE_PASSWORD = SERVER_NAME
			+ "web-app/ws-account/ws-change-pass-action.php";
	static String CONTACT_US = SERVER_NAME + "android-cms/android_contact";
	static String EDIT_PROFILE = SERVER_NAME
			+ "web-app/ws-account/ws-edit-profile.php";
	static String PROFILE_DETAILS = SERVER_NAME
			+ "web-app/ws-account/ws-get-user-data-by-id.php";
	/**
	 * Same address as SCHOOL_LISTING_FILTER.
	 */
	static String FILTER_RESULT = SERVER_NAME
			+ "web-app/ws-school-list/ws_school_list_by_distance_filter.php";

	static String SCHOOL_LISTING_FILTER = SERVER_NAME
			+ "web-app/ws-school-list/ws_school_list_by_distance_filter.php";
	static String SCHOOL_LISTING = SERVER_NAME
			+ "web-app/ws-school-list/ws_school_list_by_distance.php";

	static String SEARCH_BY_LOCATION_INSERT = SERVER_NAME
			+ "web-app/ws-account/ws_user_search_location_insert.php";
	static String SEARCH_BY_LOCATION = SERVER_NAME
			+ "web-app/ws-account/ws_user_search_location.php";
	static String LOGIN = SERVER_NAME + "web-app/ws-login/ws-login.php";
	static String FORGOT_PASSWORD = SERVER_NAME
			+ "web-app/ws-login/ws-forgot.php";
	static String SOCIAL_MEDIA_LOGIN = SERVER_NAME
			+ "web-app/ws-login/ws-login-with-social-media.php";
	static String MY_ADMISSION_FRAGMENT = SERVER_NAME
			+ "web-app/ws-admission/ws_my_admission.php";
	static String NOTIFICATION_LISTING = SERVER_NAME
			+ "web-app/ws-notification/ws_all_notifivation-list.php";
	static String OTP_ACTIVITY = SERVER_NAME
			+ "web-app/ws-login/ws-otp-send-action.php";
	static String PAYFEES = SERVER_NAME
			+ "web-app/ws-make-payment/ws-make-new-payment.php";
	static String PAYMENT = SERVER_NAME
			+ "web-app/ws-paymet/submit_form.php";
	static String privacy_policy = SERVER_NAME + "android-cms/privacy-policy";
	static String REGISTRATION = SERVER_NAME
			+ "web-app/ws-register/ws-register.php";
	static String REVIEWS = SERVER_NAME
			+ "web-app/ws-reviews/ws_school_review_list.php";
	static String ADD_REVIEWS = SERVER_NAME
			+ "web-app/ws-reviews/ws-add-to-review.php";
	static String SCHOOL_DETAILS = SERVER_NAME
			+ "web-app/ws-school-list/ws_school_details_by_id.php";
	static String WISHLIST_WEB = SERVER_NAME
			+ "web-app/ws-wish-list/ws-add-to-wish-list.php";
	static String SCHOOL_LISTING_BY_SEARCH_WORD = SERVER_NAME
			+ "web-app/ws-school-list/ws_school_list_by_distance_search.php";

	static String ADMISSION_DETAIL = SERVER_NAME
			+ "web-app/ws-admission/ws-get-parent_name-by-id-and-fees.php";
	static String ADMISSION_DETAIL_STEP_TWO = SERVER_NAME
			+ "web-app/ws-admission/ws-take-admission-step-two.php";
	static String ADMISSION_DETAIL_STEP_ONE = SERVER_NAME
			+ "web-app/ws-admission/ws-take-admission-step-one.php";
	/**
	 * TakeAppointment posts school_id, user_id, ap_date, ap_from_time and ap_to_time to this
	 * address.
	 */
	static String TAKE_APPOINTMENT = SERVER_NAME
			+ "web-app/ws-appointment/ws-take-appointment.php";
	static String TERMS_ACTIVITY = SERVER_NAME + "android-cms/offer-terms";
	static String WISHLIST_ADDED = SERVER_NAME
			+ "web-app/ws-wish-list/ws_school_wish_list_by_distance.php";
	static String FIND_CITY = SERVER_NAME
			+ "web-app/ws-school-list/ws_check_for_city_app_service_available_or_not.php";

	/**
	 * Posts a form body to link and returns the first line of the reply, or "Exception: ..." when
	 * the call fails, as the screens' own tasks do.
	 */
	static String post(String link, String data) {
		try {
			URLConnection conn = new URL(link).openConnection();
			// Enabling output makes an HTTP connection send the body as a POST.
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(data);
			wr.flush();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			// Only the first line is read, so a multi-line reply is cut short, and a reply with no
			// lines gives an empty string.
			String line = reader.readLine();
			return line != null ? line : "";
		} catch (Exception e) {
			// getMessage can be null, giving "Exception: null". Callers can tell a failure from a
			// reply by this prefix.
			return "Exception: " + e.getMessage();
		}
	}
}
