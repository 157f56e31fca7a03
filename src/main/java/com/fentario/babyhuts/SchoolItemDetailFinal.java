/*
 * Shows the details of one school. On creation it reads the user id, school id and service id from
 * the "LoginPrefs" preferences, binds the views, wires the collapsible section headers and action
 * buttons, and then posts the ids to the school-details service on a background task. When the
 * reply reaches the UI thread, its JSON fills the text views and hides rows and sections whose
 * value is empty, zero or "no". It also builds the image slider and writes fee flags, amounts and
 * other values back into the same preferences through a shared editor. A second task toggles the
 * school in the user's wishlist and swaps the heart icon. When the network check fails, the
 * activity opens NoNetConnection and finishes before any view is bound.
 */
package com.fentario.babyhuts;

import android.animation.Animator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements the slider-click, page-change and general click interfaces, but those
 * overrides have empty bodies. Each slide gets its own anonymous click listener instead.
 */
public class SchoolItemDetailFinal  extends ActionBarActivity implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener,View.OnClickListener {
    /**
     * Name of the preferences file read in onCreate and written by both tasks. Keys used here
     * include "uid", "id", "service_id" and "logged", and only the exact value "logged" counts as
     * signed in.
     */
    public static final String PREFS_NAME = "LoginPrefs";
    /**
     * Containers hidden as whole blocks. linear_one, Pick_drop, toy_rental and eagle_eye depend on
     * the service id and on the flags in the reply, and the whole_* layouts are the bodies that
     * section headers open and close.
     */
    LinearLayout toy_rental, Pick_drop, eagle_eye, linear_one, whole_pick_drop_linear, whole_staff_details, whole_central, whole_pick_drop, whole_kid,linear_scroll,school_link_linear;
    private Toolbar toolbar;
    /**
     * One editor lasts for the activity's lifetime and is shared by both tasks and the slide click
     * listener. Each batch of writes ends with commit(), which writes synchronously on the calling
     * thread.
     */
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    Context context;
    /**
     * uid and school_id are read from preferences in onCreate, and school_id is later replaced by
     * the "id" field of the details reply. wishlist_item_added_id holds the last wish_school_id in
     * that reply and stays null when there is none.
     */
    String uid;
    String school_id,wishlist_item_added_id, wishlist_item_id;
    TextView school_name, school_detail, school_address, contact_number, timing, school_message,
            summary, phone_number_text, timing_text, pick_drop_facility_text, directors_msg_text, director_link,
            yearly_fees_amount, monthly_fees_amount, weekly_fees_amount, daily_fees_amount,
            hourly_fees_amount,parent_communication_text,age_group,group_amount,no_kid_star,age_star;
    /**
     * Values copied from the details reply. When school_details has several entries, each pass of
     * the loop overwrites them, so the last entry's values are the ones kept.
     */
    String school_image_path, school_image_item, image_item_id, imgUrl, slide_name,pick_status,admission_mode,stringschool_link,
            food_status,toy_status,eagle_status,cap_name;
    TextView hourly_fees_star, daily_fees_star, weekly_fees_star, monthly_fees_star, yearly_fees_star;
    TextView hourly_fees, rupee, monthly_fees, rupee_monthly, rupee_yearly, yearly_fees, weekly_fees,
            rupee_weekly, daily_fees, rupee_daily,refundable_fees_amount,rupee_refundable,refundable_fees_star,refundable_amount_fees;
    TextView special_feature_text;
    TextView sq_feet_amount, Resdential_amount, ac_amount, capacity_amount, timing_amount;
    TextView sq_feet, area, ac_non_ac, capacity, timing_central;
    TextView sq_feet_star, residential_star, ac_star, max_capacity_star, timing_star;
    TextView mode,pick_charges,safety_measure,km_radius_text;
    TextView mode_star, charges_star, safety_star, km_star;
    TextView mode_amount, charges_amount, safety_amount, km_amount;
    TextView kid_amount,no_kid;
    TextView event_information;
    TextView teachers,aayas,doctors,any_other_staff,Student_Teacher_Ratio;
    TextView teacher_star, aayas_star, doctor_star, other_staf_star, Student_Teacher_Ratio_star;
    TextView teacher_amount, aayas_amount, doctor_amount, other_staff_amount, teache_stu_ratio_amount;
    String msg;
    private ProgressDialog pDialog;
    /**
     * Set from the tapped slide's bundle just before it is saved for the zoom screen.
     */
    String service_id,slider_image_url;
    //**** Slider starts here***************************
    private SliderLayout mDemoSlider;
    /**
     * Recreated with a single entry for each image in the slider loop, so it never holds more than
     * one image URL at a time.
     */
    HashMap<String, String> file_maps ;

    private  int mShortAnimationDuration;
    Button reviews_offline,gtdirection,pay_fees,take_admin,take_appointment;

    /**
     * jarray is reused, first for school_details and then for school_images_list. jsonArray holds
     * school_wish_details.
     */
    JSONArray jarray,jsonArray;
    ImageLoader imageLoader;
    GPSTracker gps;
    /**
     * Written only by the details task and read only by the directions button.
     */
    double lati, longi;
    ImageView expandedImageView,add_in_wishlish;
    /**
     * Kept so showSettingsAlert can tell whether a dialog is already on screen and not stack a
     * second one.
     */
    public AlertDialog myAlertDialog;

    /**
     * Each image gets a new slide view, so this only references the most recently built slide.
     */
    DefaultSliderView textSliderView;
    CircularProgressBar circularProgressBar;
    RelativeLayout relative_address,relative_number,relative_timing,relative_director_msg,relative_pick_drop,
            relative_Fees_Structure,relative_special_feature,relative_staff,relative_parent_communication,
            relative_central,relative_about_kid,relative_event_info;
    ImageButton hide,show,hide_one,show_one,hide_two,show_two,hide_three,show_three,hide_pick,show_pick,
            hide_pickFees_Structure,show_pickFees_Structure,feature_hide,feature_show,staff_hide,staff_show,
            comunication_hide,communication_show,central_show,central_hide,kid_show,kid_hide,show_event,hide_event;
    /**
     * Divider hidden together with the pick-and-drop section when the reply's pick-up mode is
     * "no".
     */
    View pick_view;

    String url;
    /**
     * Serves as the counter of the slider-building loop in the details task.
     */
    int i;
    private Animator mCurrentAnimator;
    ScrollView scroll_view;

    /**
     * Views are bound and listeners attached here before the details task can deliver its result.
     * AsyncTask posts onPostExecute to the main thread, and that only runs after onCreate has
     * returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_item_detail_final);
        // setStatusBarColor exists from API 21. The window must draw system bar backgrounds and
        // must not be translucent for the colour to appear.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = SchoolItemDetailFinal.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(SchoolItemDetailFinal.this.getResources().getColor(R.color.new_babyhut_dark_color));
        }
        // Application context, used by the details task for ContextCompat colour lookups.
        context = getApplicationContext();
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() returns the toolbar only after setSupportActionBar, so these calls
        // must come after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        editor = settings.edit();
        // A missing key reads as an empty string. An empty school id or service id is still sent
        // to the server unchanged.
        uid = settings.getString("uid", "");
        school_id = settings.getString("id", "");
        service_id = settings.getString("service_id", "");
        imageLoader = new ImageLoader(getApplicationContext());
        // All view binding and listener setup sits inside this branch. When the check fails, every
        // view field stays null.
        if (CheckNetwork.isInternetAvailable(SchoolItemDetailFinal.this)) {
            scroll_view=(ScrollView)findViewById(R.id.scroll_view);
            linear_scroll=(LinearLayout) findViewById(R.id.linear_scroll);
            school_link_linear=(LinearLayout) findViewById(R.id.school_link_linear);
            toy_rental = (LinearLayout) findViewById(R.id.toy_rental);
            Pick_drop = (LinearLayout) findViewById(R.id.Pick_drop);
            eagle_eye = (LinearLayout) findViewById(R.id.eagle_eye);
            linear_one = (LinearLayout) findViewById(R.id.linear_one);
            whole_pick_drop_linear = (LinearLayout) findViewById(R.id.whole_pick_drop_linear);
            whole_staff_details = (LinearLayout) findViewById(R.id.whole_staff_details);
            whole_central = (LinearLayout) findViewById(R.id.whole_central);
            whole_pick_drop = (LinearLayout) findViewById(R.id.whole_pick_drop);
            whole_kid = (LinearLayout) findViewById(R.id.whole_kid);
            circularProgressBar=(CircularProgressBar)findViewById(R.id.yourCircularProgressbar);
            hide = (ImageButton) findViewById(R.id.hide);
            show = (ImageButton) findViewById(R.id.show);
            hide_one = (ImageButton) findViewById(R.id.hide_one);
            show_one = (ImageButton) findViewById(R.id.show_one);
            hide_two = (ImageButton) findViewById(R.id.hide_two);
            show_two = (ImageButton) findViewById(R.id.show_two);
            hide_three = (ImageButton) findViewById(R.id.hide_three);
            show_three = (ImageButton) findViewById(R.id.show_three);
            hide_pick = (ImageButton) findViewById(R.id.hide_pick);
            show_pick = (ImageButton) findViewById(R.id.show_pick);
            hide_pickFees_Structure = (ImageButton) findViewById(R.id.hide_pickFees_Structure);
            show_pickFees_Structure = (ImageButton) findViewById(R.id.show_pickFees_Structure);
            feature_show = (ImageButton) findViewById(R.id.feature_show);
            feature_hide = (ImageButton) findViewById(R.id.feature_hide);
            staff_show = (ImageButton) findViewById(R.id.staff_show);
            staff_hide = (ImageButton) findViewById(R.id.staff_hide);
            comunication_hide = (ImageButton) findViewById(R.id.comunication_hide);
            communication_show = (ImageButton) findViewById(R.id.communication_show);
            central_show = (ImageButton) findViewById(R.id.central_show);
            central_hide = (ImageButton) findViewById(R.id.central_hide);
            kid_show = (ImageButton) findViewById(R.id.kid_show);
            kid_hide = (ImageButton) findViewById(R.id.kid_hide);
            show_event=(ImageButton)findViewById(R.id.show_event);
            hide_event=(ImageButton)findViewById(R.id.hide_event);

            school_name = (TextView) findViewById(R.id.school_name);
            school_detail = (TextView) findViewById(R.id.school_detail);
            school_address = (TextView) findViewById(R.id.school_address);
            contact_number = (TextView) findViewById(R.id.contact_number);
            timing = (TextView) findViewById(R.id.timing);
            school_message = (TextView) findViewById(R.id.school_message);
            summary = (TextView) findViewById(R.id.summary);
            phone_number_text = (TextView) findViewById(R.id.phone_number_text);
            timing_text = (TextView) findViewById(R.id.timing_text);
            pick_drop_facility_text = (TextView) findViewById(R.id.pick_drop_facility_text);
            directors_msg_text = (TextView) findViewById(R.id.directors_msg_text);
            director_link = (TextView) findViewById(R.id.director_link);
            yearly_fees_amount = (TextView) findViewById(R.id.yearly_fees_amount);
            monthly_fees_amount = (TextView) findViewById(R.id.monthly_fees_amount);
            weekly_fees_amount = (TextView) findViewById(R.id.weekly_fees_amount);
            daily_fees_amount = (TextView) findViewById(R.id.daily_fees_amount);
            hourly_fees_amount = (TextView) findViewById(R.id.hourly_fees_amount);
            hourly_fees_star = (TextView) findViewById(R.id.hourly_fees_star);
            daily_fees_star = (TextView) findViewById(R.id.daily_fees_star);
            weekly_fees_star = (TextView) findViewById(R.id.weekly_fees_star);
            monthly_fees_star = (TextView) findViewById(R.id.monthly_fees_star);
            yearly_fees_star = (TextView) findViewById(R.id.yearly_fees_star);
            hourly_fees = (TextView) findViewById(R.id.hourly_fees);
            rupee = (TextView) findViewById(R.id.rupee);
            monthly_fees = (TextView) findViewById(R.id.monthly_fees);
            rupee_monthly = (TextView) findViewById(R.id.rupee_monthly);
            rupee_yearly = (TextView) findViewById(R.id.rupee_yearly);
            yearly_fees = (TextView) findViewById(R.id.yearly_fees);
            weekly_fees = (TextView) findViewById(R.id.weekly_fees);
            rupee_weekly = (TextView) findViewById(R.id.rupee_weekly);
            daily_fees = (TextView) findViewById(R.id.daily_fees);
            rupee_daily = (TextView) findViewById(R.id.rupee_daily);
            refundable_fees_amount=(TextView)findViewById(R.id.refundable_fees_amount);
            rupee_refundable=(TextView)findViewById(R.id.rupee_refundable);
            refundable_fees_star=(TextView)findViewById(R.id.refundable_fees_star);
            refundable_amount_fees=(TextView)findViewById(R.id.refundable_amount_fees);
            special_feature_text = (TextView) findViewById(R.id.special_feature_text);
            parent_communication_text = (TextView) findViewById(R.id.parent_communication_text);
            sq_feet_amount = (TextView) findViewById(R.id.sq_feet_amount);
            Resdential_amount = (TextView) findViewById(R.id.Resdential_amount);
            ac_amount = (TextView) findViewById(R.id.ac_amount);
            capacity_amount = (TextView) findViewById(R.id.capacity_amount);
            timing_amount = (TextView) findViewById(R.id.timing_amount);
            sq_feet = (TextView) findViewById(R.id.sq_feet);
            area = (TextView) findViewById(R.id.area);
            ac_non_ac = (TextView) findViewById(R.id.ac_non_ac);
            capacity = (TextView) findViewById(R.id.capacity);
            timing_central = (TextView) findViewById(R.id.timing_central);
            sq_feet_star = (TextView) findViewById(R.id.sq_feet_star);
            residential_star = (TextView) findViewById(R.id.residential_star);
            ac_star = (TextView) findViewById(R.id.ac_star);
            max_capacity_star = (TextView) findViewById(R.id.max_capacity_star);
            timing_star = (TextView) findViewById(R.id.timing_star);
            mode = (TextView) findViewById(R.id.mode);
            pick_charges = (TextView) findViewById(R.id.pick_charges);
            safety_measure = (TextView) findViewById(R.id.safety_measure);
            km_radius_text = (TextView) findViewById(R.id.km_radius_text);
            mode_star = (TextView) findViewById(R.id.mode_star);
            charges_star = (TextView) findViewById(R.id.charges_star);
            safety_star = (TextView) findViewById(R.id.safety_star);
            km_star = (TextView) findViewById(R.id.km_star);
            mode_amount = (TextView) findViewById(R.id.mode_amount);
            charges_amount = (TextView) findViewById(R.id.charges_amount);
            safety_amount= (TextView) findViewById(R.id.safety_amount);
            km_amount = (TextView) findViewById(R.id.km_amount);
            kid_amount= (TextView) findViewById(R.id.kid_amount);
            group_amount= (TextView) findViewById(R.id.group_amount);
            no_kid_star= (TextView) findViewById(R.id.no_kid_star);
            age_star= (TextView) findViewById(R.id.age_star);
            no_kid= (TextView) findViewById(R.id.no_kid);
            age_group= (TextView) findViewById(R.id.age_group);
            event_information=(TextView)findViewById(R.id.event_information);
            teachers = (TextView) findViewById(R.id.teachers);
            aayas = (TextView) findViewById(R.id.aayas);
            doctors = (TextView) findViewById(R.id.doctors);
            any_other_staff = (TextView) findViewById(R.id.any_other_staff);
            Student_Teacher_Ratio= (TextView) findViewById(R.id.Student_Teacher_Ratio);
            teacher_star= (TextView) findViewById(R.id.teacher_star);
            aayas_star= (TextView) findViewById(R.id.aayas_star);
            doctor_star= (TextView) findViewById(R.id.doctor_star);
            other_staf_star= (TextView) findViewById(R.id.other_staf_star);
            Student_Teacher_Ratio_star= (TextView) findViewById(R.id.Student_Teacher_Ratio_star);
            teacher_amount= (TextView) findViewById(R.id.teacher_amount);
            aayas_amount= (TextView) findViewById(R.id.aayas_amount);
            doctor_amount= (TextView) findViewById(R.id.doctor_amount);
            other_staff_amount= (TextView) findViewById(R.id.other_staff_amount);
            teache_stu_ratio_amount= (TextView) findViewById(R.id.teache_stu_ratio_amount);
            relative_address = (RelativeLayout) findViewById(R.id.relative_address);
            relative_number = (RelativeLayout) findViewById(R.id.relative_number);
            relative_timing = (RelativeLayout) findViewById(R.id.relative_timing);
            relative_director_msg = (RelativeLayout) findViewById(R.id.relative_director_msg);
            relative_pick_drop = (RelativeLayout) findViewById(R.id.relative_pick_drop);
            relative_Fees_Structure = (RelativeLayout) findViewById(R.id.relative_Fees_Structure);
            relative_special_feature = (RelativeLayout) findViewById(R.id.relative_special_feature);
            relative_staff = (RelativeLayout) findViewById(R.id.relative_staff);
            relative_parent_communication = (RelativeLayout) findViewById(R.id.relative_parent_communication);
            relative_central = (RelativeLayout) findViewById(R.id.relative_central);
            relative_about_kid = (RelativeLayout) findViewById(R.id.relative_about_kid);
            relative_event_info=(RelativeLayout)findViewById(R.id.relative_event_info);
            reviews_offline = (Button) findViewById(R.id.reviews_offline);
            take_appointment=(Button)findViewById(R.id.take_appointment);
            gtdirection=(Button)findViewById(R.id.get_direction);
            take_admin=(Button) findViewById(R.id.take_admin);
            pay_fees=(Button)findViewById(R.id.pay_fees);

            //***************** Slider-starts here********************
            mDemoSlider = (SliderLayout) findViewById(R.id.slider);
            add_in_wishlish=(ImageView)findViewById(R.id.add_in_wishlish);
            pick_view=findViewById(R.id.pick_view);
            // Loaded from the app's assets. createFromAsset throws at startup if the file is
            // absent.
            Typeface mFont = Typeface.createFromAsset(getAssets(), "Cantarell-Regular.ttf");

            // getRootView climbs from the content frame to the window's top view, so the toolbar's
            // text gets the font as well.
            ViewGroup root = (ViewGroup) findViewById(android.R.id.content).getRootView();
            // Applied once, before any text is loaded. Later setText calls keep the typeface
            // already set on each view.
            setEntireFont(root,mFont);
           // The argument order must match doInBackground: school id first, then user id. The
           // service id is read from the field instead.
           new SchoolDetailWeb().execute(school_id,uid);
            add_in_wishlish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A signed-in user toggles the wishlist. Otherwise the sign-in screen opens
                    // and this activity finishes, while the other signed-in buttons leave it on
                    // the back stack.
                    if (settings.getString("logged", "").equals("logged")){
                        // The uid is read again from preferences at tap time instead of from the
                        // uid field. school_id may by now hold the id from the reply.
                        new WishListWeb().execute(school_id,settings.getString("uid", ""));

                    }else {
                        Intent intent = new Intent(getApplicationContext(), NoSignInActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });

            relative_event_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each header and show/hide icon opens its section while the section is
                    // hidden, and closes it while it is shown.
                    if (event_information.getVisibility() != View.VISIBLE){
                        show_event.setVisibility(View.INVISIBLE);
                        hide_event.setVisibility(View.VISIBLE);
                        event_information.setVisibility(View.VISIBLE);
                    }else{
                        show_event.setVisibility(View.VISIBLE);
                        hide_event.setVisibility(View.INVISIBLE);
                        event_information.setVisibility(View.GONE);
                    }
                }
            });


            /**
             * Center Details
             */
            relative_central.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The test is against VISIBLE, so a body the layout leaves INVISIBLE or GONE
                    // both count as closed, and the first tap opens it.
                    if (whole_central.getVisibility() != View.VISIBLE){
                        central_show.setVisibility(View.INVISIBLE);
                        central_hide.setVisibility(View.VISIBLE);
                        whole_central.setVisibility(View.VISIBLE);
                    }else{
                        central_show.setVisibility(View.VISIBLE);
                        central_hide.setVisibility(View.INVISIBLE);
                        whole_central.setVisibility(View.GONE);
                    }
                }
            });
            /**
             * Communication
             */
            relative_parent_communication.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the body text is toggled here. The details task hides this header and
                    // its divider when the mode of communication is empty.
                    if (parent_communication_text.getVisibility() != View.VISIBLE){
                        communication_show.setVisibility(View.INVISIBLE);
                        comunication_hide.setVisibility(View.VISIBLE);
                        parent_communication_text.setVisibility(View.VISIBLE);
                    }else{
                        communication_show.setVisibility(View.VISIBLE);
                        comunication_hide.setVisibility(View.INVISIBLE);
                        parent_communication_text.setVisibility(View.GONE);
                    }
                }
            });
            /**
             * Staff Details
             */
            relative_staff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The details task forces whole_staff_details GONE only when all five staff
                    // values are empty. Because this header is never hidden, a tap here can open
                    // the block again.
                    if (whole_staff_details.getVisibility() != View.VISIBLE){
                        staff_show.setVisibility(View.INVISIBLE);
                        staff_hide.setVisibility(View.VISIBLE);
                        whole_staff_details.setVisibility(View.VISIBLE);
                    }else{
                        staff_show.setVisibility(View.VISIBLE);
                        staff_hide.setVisibility(View.INVISIBLE);
                        whole_staff_details.setVisibility(View.GONE);
                    }
                }
            });
            /**
             * Special Feature
             */
            relative_special_feature.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tied to the curriculum text. When curriculum is empty, the task hides this
                    // body and its header, so this toggle can no longer be reached.
                    if (special_feature_text.getVisibility() != View.VISIBLE){
                        feature_show.setVisibility(View.INVISIBLE);
                        feature_hide.setVisibility(View.VISIBLE);
                        special_feature_text.setVisibility(View.VISIBLE);
                    }else{
                        feature_show.setVisibility(View.VISIBLE);
                        feature_hide.setVisibility(View.INVISIBLE);
                        special_feature_text.setVisibility(View.GONE);
                    }
                }
            });
            /**
             * Address
             */
            relative_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The address section has three triggers: the header and both icons. Each runs
                    // this same toggle, so whichever one is tapped flips the state and the two
                    // icons swap.
                    if (school_address.getVisibility() != View.VISIBLE){
                        show.setVisibility(View.INVISIBLE);
                        hide.setVisibility(View.VISIBLE);
                        school_address.setVisibility(View.VISIBLE);
                    }else{
                        show.setVisibility(View.VISIBLE);
                        hide.setVisibility(View.INVISIBLE);
                        school_address.setVisibility(View.GONE);
                    }
                }
            });
            /**
             * Address hide or show
             */
            hide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Identical to the header's toggle, so the icons and the address body stay in
                    // step whichever control is used.
                    if (school_address.getVisibility() != View.VISIBLE){
                        show.setVisibility(View.INVISIBLE);
                        hide.setVisibility(View.VISIBLE);
                        school_address.setVisibility(View.VISIBLE);
                    }else{
                        show.setVisibility(View.VISIBLE);
                        hide.setVisibility(View.INVISIBLE);
                        school_address.setVisibility(View.GONE);
                    }
                }
            });
            show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (school_address.getVisibility() != View.VISIBLE){
                        show.setVisibility(View.INVISIBLE);
                        hide.setVisibility(View.VISIBLE);
                        school_address.setVisibility(View.VISIBLE);
                    }else{
                        show.setVisibility(View.VISIBLE);
                        hide.setVisibility(View.INVISIBLE);
                        school_address.setVisibility(View.GONE);
                    }
                }
            });
            /**
             *Contact number
             */
            relative_number.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Works like the address section. The task hides this header and its divider
                    // when the contact number is empty.
                    if (contact_number.getVisibility() != View.VISIBLE){
                        show_one.setVisibility(View.INVISIBLE);
                        hide_one.setVisibility(View.VISIBLE);
                        contact_number.setVisibility(View.VISIBLE);
                    }else{
                        show_one.setVisibility(View.VISIBLE);
                        hide_one.setVisibility(View.INVISIBLE);
                        contact_number.setVisibility(View.GONE);
                    }
                }
            });
            /**
             *Contact hide one
             */
            hide_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contact_number.getVisibility() != View.VISIBLE){
                        show_one.setVisibility(View.INVISIBLE);
                        hide_one.setVisibility(View.VISIBLE);
                        contact_number.setVisibility(View.VISIBLE);
                    }else{
                        show_one.setVisibility(View.VISIBLE);
                        hide_one.setVisibility(View.INVISIBLE);
                        contact_number.setVisibility(View.GONE);
                    }
                }
            });
            /**
             * contact show one
             */
            show_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contact_number.getVisibility() != View.VISIBLE){
                        show_one.setVisibility(View.INVISIBLE);
                        hide_one.setVisibility(View.VISIBLE);
                        contact_number.setVisibility(View.VISIBLE);
                    }else{
                        show_one.setVisibility(View.VISIBLE);
                        hide_one.setVisibility(View.INVISIBLE);
                        contact_number.setVisibility(View.GONE);
                    }
                }
            });
            /**
             * timing write here
             */
            relative_timing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drives the timing text view. The task hides the header and the view_timing
                    // divider when School_timing is empty.
                    if (timing.getVisibility() != View.VISIBLE){
                        show_two.setVisibility(View.INVISIBLE);
                        hide_two.setVisibility(View.VISIBLE);
                        timing.setVisibility(View.VISIBLE);
                    }else{
                        show_two.setVisibility(View.VISIBLE);
                        hide_two.setVisibility(View.INVISIBLE);
                        timing.setVisibility(View.GONE);
                    }
                }
            });
            /**
             * timing hide two
             */
            hide_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (timing.getVisibility() != View.VISIBLE){
                        show_two.setVisibility(View.INVISIBLE);
                        hide_two.setVisibility(View.VISIBLE);
                        timing.setVisibility(View.VISIBLE);
                    }else{
                        show_two.setVisibility(View.VISIBLE);
                        hide_two.setVisibility(View.INVISIBLE);
                        timing.setVisibility(View.GONE);
                    }
                }
            });
            /**
             * timing show two
             */
            show_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (timing.getVisibility() != View.VISIBLE){
                        show_two.setVisibility(View.INVISIBLE);
                        hide_two.setVisibility(View.VISIBLE);
                        timing.setVisibility(View.VISIBLE);
                    }else{
                        show_two.setVisibility(View.VISIBLE);
                        hide_two.setVisibility(View.INVISIBLE);
                        timing.setVisibility(View.GONE);
                    }
                }
            });
            /**
             * director msg relative layout
             */
            relative_director_msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The director header opens school_link_linear, not school_message directly.
                    // The details task decides whether school_message or director_link is made
                    // visible.
                    if (school_link_linear.getVisibility() != View.VISIBLE){
                        show_three.setVisibility(View.INVISIBLE);
                        hide_three.setVisibility(View.VISIBLE);
                        school_link_linear.setVisibility(View.VISIBLE);
                    }else{
                        show_three.setVisibility(View.VISIBLE);
                        hide_three.setVisibility(View.INVISIBLE);
                        school_link_linear.setVisibility(View.GONE);
                    }
                }
            });
            /**
             * Director hide three
             */
            hide_three.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (school_link_linear.getVisibility() != View.VISIBLE){
                        show_three.setVisibility(View.INVISIBLE);
                        hide_three.setVisibility(View.VISIBLE);
                        school_link_linear.setVisibility(View.VISIBLE);
                    }else{
                        show_three.setVisibility(View.VISIBLE);
                        hide_three.setVisibility(View.INVISIBLE);
                        school_link_linear.setVisibility(View.GONE);
                    }
                }
            });
            /**
             * Director msg three show
             */
            show_three.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (school_link_linear.getVisibility() != View.VISIBLE){
                        show_three.setVisibility(View.INVISIBLE);
                        hide_three.setVisibility(View.VISIBLE);
                        school_link_linear.setVisibility(View.VISIBLE);
                    }else{
                        show_three.setVisibility(View.VISIBLE);
                        hide_three.setVisibility(View.INVISIBLE);
                        school_link_linear.setVisibility(View.GONE);
                    }
                }
            });
            /**
             *pick drop
             */
            relative_pick_drop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pick-and-drop body. It is also forced GONE at creation for services 3 and 6,
                    // and by the task when the pick-up mode is "no".
                    if (whole_pick_drop.getVisibility() != View.VISIBLE){
                        show_pick.setVisibility(View.INVISIBLE);
                        hide_pick.setVisibility(View.VISIBLE);
                        whole_pick_drop.setVisibility(View.VISIBLE);
                    }else{
                        show_pick.setVisibility(View.VISIBLE);
                        hide_pick.setVisibility(View.INVISIBLE);
                        whole_pick_drop.setVisibility(View.GONE);
                    }
                }
            });

            /**
             * pick drop
             * hide pick
             */
            hide_pick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (whole_pick_drop.getVisibility() != View.VISIBLE){
                        show_pick.setVisibility(View.INVISIBLE);
                        hide_pick.setVisibility(View.VISIBLE);
                        whole_pick_drop.setVisibility(View.VISIBLE);
                    }else{
                        show_pick.setVisibility(View.VISIBLE);
                        hide_pick.setVisibility(View.INVISIBLE);
                        whole_pick_drop.setVisibility(View.GONE);
                    }
                }
            });
            /**
             * show pick
             */
            show_pick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (whole_pick_drop.getVisibility() != View.VISIBLE){
                        show_pick.setVisibility(View.INVISIBLE);
                        hide_pick.setVisibility(View.VISIBLE);
                        whole_pick_drop.setVisibility(View.VISIBLE);
                    }else{
                        show_pick.setVisibility(View.VISIBLE);
                        hide_pick.setVisibility(View.INVISIBLE);
                        whole_pick_drop.setVisibility(View.GONE);
                    }
                }
            });

            /**
             * Fees Structure of Pick_drop
             */
            relative_Fees_Structure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fees header toggles whole_pick_drop_linear. The header and its divider
                    // disappear when all six fee flags in the reply are "no".
                    if (whole_pick_drop_linear.getVisibility() != View.VISIBLE){
                        show_pickFees_Structure.setVisibility(View.INVISIBLE);
                        hide_pickFees_Structure.setVisibility(View.VISIBLE);
                        whole_pick_drop_linear.setVisibility(View.VISIBLE);
                    }else{
                        show_pickFees_Structure.setVisibility(View.VISIBLE);
                        hide_pickFees_Structure.setVisibility(View.INVISIBLE);
                        whole_pick_drop_linear.setVisibility(View.GONE);
                    }
                }
            });
            /**
             * Kid_details
             */
            relative_about_kid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The task removes this header, the body and the kid_view divider when both
                    // the kid count and the age group are empty.
                    if (whole_kid.getVisibility() != View.VISIBLE){
                        kid_show.setVisibility(View.INVISIBLE);
                        kid_hide.setVisibility(View.VISIBLE);
                        whole_kid.setVisibility(View.VISIBLE);
                    }else{
                        kid_show.setVisibility(View.VISIBLE);
                        kid_hide.setVisibility(View.INVISIBLE);
                        whole_kid.setVisibility(View.GONE);
                    }
                }
            });
            /**
             * Fees Structure of Pick_drop
             * hide pick page
             */
            hide_pickFees_Structure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (whole_pick_drop_linear.getVisibility() != View.VISIBLE){
                        show_pickFees_Structure.setVisibility(View.INVISIBLE);
                        hide_pickFees_Structure.setVisibility(View.VISIBLE);
                        whole_pick_drop_linear.setVisibility(View.VISIBLE);
                    }else{
                        show_pickFees_Structure.setVisibility(View.VISIBLE);
                        hide_pickFees_Structure.setVisibility(View.INVISIBLE);
                        whole_pick_drop_linear.setVisibility(View.GONE);
                    }
                }
            });
            /**
             * Fees Structure of Pick_drop
             * show pick page
             */
            show_pickFees_Structure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (whole_pick_drop_linear.getVisibility() != View.VISIBLE){
                        show_pickFees_Structure.setVisibility(View.INVISIBLE);
                        hide_pickFees_Structure.setVisibility(View.VISIBLE);
                        whole_pick_drop_linear.setVisibility(View.VISIBLE);
                    }else{
                        show_pickFees_Structure.setVisibility(View.VISIBLE);
                        hide_pickFees_Structure.setVisibility(View.INVISIBLE);
                        whole_pick_drop_linear.setVisibility(View.GONE);
                    }
                }
            });
            /**
             * Director Link
             */
            director_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the video screen with no extras. The details task saves the video id
                    // under "video_url", and this link is made visible only when the message type
                    // is "video".
                    Intent intent=new Intent(getApplicationContext(),YoutubeActivity.class);
                    startActivity(intent);
                }
            });

            /**
             * getting the direction for organization
             */
            gtdirection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new tracker is made on each tap and is only asked whether location can be
                    // read. The route's destination is the school's coordinates, not the device's
                    // position.
                    gps = new GPSTracker(SchoolItemDetailFinal.this);

                    // check if GPS enabled
                    if (gps.canGetLocation()) {

                        // Worked example: with lati 12.5 and longi 77.25 the daddr value becomes
                        // "12.5,77.25". Before any reply it is "0.0,0.0".
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?&daddr=" + lati + "," + longi));
                        startActivity(intent);

                    } else {


                        // can't get location
                        // GPS or Network is not enabled
                        // Ask user to enable GPS/network in settings
                        showSettingsAlert();
                    }
                }
            });
            /**
             * button for taking the admission
             */
            take_admin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only the exact string "logged" counts as signed in. Any other stored value,
                    // including an empty one, sends the user to NoSignInActivity without finishing
                    // this screen.
                    if (settings.getString("logged", "").equals("logged")){
                        Intent intent = new Intent(getApplicationContext(), TakeAdmissionNew.class);
                        startActivity(intent);

                    }else {
                        Intent intent = new Intent(SchoolItemDetailFinal.this, NoSignInActivity.class);
                        startActivity(intent);
                    }


                }
            });
            // Hidden when the admission mode is "offline". The sign-in check here is the same
            // as for the other signed-in buttons.
            pay_fees.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (settings.getString("logged", "").equals("logged")){
                        Intent intent = new Intent(getApplicationContext(), PayFeesActivity.class);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(SchoolItemDetailFinal.this, NoSignInActivity.class);
                        startActivity(intent);
                    }


                }
            });

            /**
             * button found for taking the appointment for the school
             */
            take_appointment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The local Intent named i shadows the int field i only inside this method.
                    if (settings.getString("logged", "").equals("logged")){
                        Intent i = new Intent(getApplicationContext(), TakeAppointment.class);
                        startActivity(i);

                    }else {
                        Intent intent = new Intent(SchoolItemDetailFinal.this, NoSignInActivity.class);
                        startActivity(intent);
                    }


                }
            });
            /**
             * button found here for writing the reviews for the reviews
             */
            reviews_offline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (settings.getString("logged", "").equals("logged")){
                        Intent i = new Intent(getApplicationContext(), ReviewsActivity.class);
                        startActivity(i);

                    }else {
                        Intent intent = new Intent(SchoolItemDetailFinal.this, NoSignInActivity.class);
                        startActivity(intent);
                    }


                }
            });
            /**
             * hiding the linear layout one and the pick drop section
             * for the services 3 and 6
             */
            if(service_id.equals("3") || service_id.equals("6")){

                    // Services 3 and 6 lose linear_one and the pick-and-drop header and body
                    // before any data arrives. The task never makes linear_one visible again, so
                    // for these services it stays hidden.
                    linear_one.setVisibility(View.GONE);
                    whole_pick_drop.setVisibility(View.GONE);
                    relative_pick_drop.setVisibility(View.GONE);
                    pick_view = findViewById(R.id.pick_view);


            }

        } else {
            // The no-connection screen opens and this one finishes, so none of the views above are
            // bound or used.
            Intent intent = new Intent(this, NoNetConnection.class);
            startActivity(intent);
            finish();
        }
    }


    //****************** Setting the entire font for the activity in one go ********************************
    public void setEntireFont(ViewGroup group, Typeface font) {
        // Walks the view tree depth first: text views get the font and other groups are recursed
        // into. Button extends TextView, so buttons also pass the first test and the cast holds
        // for them.
        int count = group.getChildCount();
        View v;
        for (int i = 0; i < count; i++) {
            v = group.getChildAt(i);
            if (v instanceof TextView || v instanceof Button)
                ((TextView) v).setTypeface(font);
            else if (v instanceof ViewGroup)
                setEntireFont((ViewGroup) v, font);
        }
    }
    /**
     * No view in this activity registers the activity itself as its click listener, so this
     * override is not reached by the buttons, which use their own listeners.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * The activity is added as a page-change listener on the slider, so these three callbacks are
     * called while slides move. They do nothing.
     */
    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Each slide gets its own click listener in the details task, so that listener handles taps
     * rather than this one.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {

    }


    /**
     * Function to show settings alert dialog
     */
    public void showSettingsAlert(){
        // At most one settings dialog is shown at a time. A dialog that was dismissed fails
        // isShowing, and a new one replaces it.
        if(myAlertDialog == null || !myAlertDialog.isShowing()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(SchoolItemDetailFinal.this);

            // Setting Dialog Message
            alertDialog.setMessage("Please enable location to proceed further.");

            // On pressing Settings button
            alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                // Dismisses first, then opens the system location settings. Returning here does
                // not repeat the check, so the user must tap the directions button again.
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });

            // The dialog can't be cancelled and has only a positive button, so it closes only
            // through the Settings button.
            alertDialog.setCancelable(false);
            myAlertDialog = alertDialog.create();
            myAlertDialog.show();
        }
    }

    /**
     * Applies one typeface to any number of text views. With no arguments it does nothing, and a
     * null element throws NullPointerException when the loop reaches it.
     */
    public static void setGroupFont(Typeface tf, TextView...params)
    {
        for(TextView tv : params)
            tv.setTypeface(tf);
    }



    //**************** working on the getting the detail of the school_details************************
    private class SchoolDetailWeb extends AsyncTask<String, String, String> {

        /**
         * Runs on the UI thread before the request. The spinner is styled and shown and the
         * content hidden, and onPostExecute reverses both before parsing.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            circularProgressBar.setColor(ContextCompat.getColor(context, R.color.baby_brown));
            circularProgressBar.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            circularProgressBar.setProgressBarWidth(getResources().getDimension(R.dimen.toolbar_elevation));
            circularProgressBar.setBackgroundProgressBarWidth(getResources().getDimension(R.dimen.progress_dim));
            int animationDuration = 2500; // 2500ms = 2,5s
            // The bar animates to 75 and stays there. It reflects no real progress and is simply
            // hidden when the reply arrives.
            circularProgressBar.setProgressWithAnimation(75, animationDuration);
            circularProgressBar.setVisibility(View.VISIBLE);
            linear_scroll.setVisibility(View.GONE);
        }

        /**
         * Runs off the UI thread and touches no views. It returns either the first line of the
         * reply or an "Exception: ..." string, never null, since a null message still concatenates
         * to "Exception: null".
         */
        @Override
        protected String doInBackground(String... params) {
            String s;
            try {

                // A call with fewer than two arguments throws here, inside the try, and ends as an
                // error string.
                String school_id = params[0];
                String u_id = params[1];

                String link = WebService.SCHOOL_DETAILS;

                // Builds a form body. Worked example: school id "12", user id "5" and service "3"
                // give school_id=12&u_id=5&service_id=3, with characters such as spaces or &
                // percent-encoded.
                String data = URLEncoder.encode("school_id", "UTF-8") + "="
                        + URLEncoder.encode(school_id, "UTF-8");
                data += "&" + URLEncoder.encode("u_id", "UTF-8") + "="
                        + URLEncoder.encode(u_id, "UTF-8");
                data += "&" + URLEncoder.encode("service_id", "UTF-8") + "="
                        + URLEncoder.encode(service_id, "UTF-8");
                URL url = new URL(link);
                URLConnection conn = url.openConnection();
                // setDoOutput(true) makes an HTTP connection send the written body as a POST
                // request.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(
                        conn.getOutputStream());
                wr.write(data);
                wr.flush();

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                line = reader.readLine();
                if (line != null) {
                    sb.append(line);
                }
                reader.close();
                wr.close();
                s = sb.toString();
            } catch (Exception e) {
                // Any network or encoding failure becomes a plain "Exception: ..." string rather
                // than JSON. onPostExecute then throws JSONException while parsing it, and that is
                // caught there, so nothing gets filled in and the screen says the network failed.
                s = "Exception: " + e.getMessage();
            }
            return s;
        }

        /**
         * Runs on the UI thread. The spinner is swapped for the content before parsing, so after a
         * parse failure the user sees the layout's defaults and a toast.
         */
        @Override
        protected void onPostExecute(String result) {


            Log.d("result", result);
            //******************** Stopping the progress bar when loading of data is complete**************
            //****************** Populating all the result to the activity **********************
            circularProgressBar.setVisibility(View.GONE);
            linear_scroll.setVisibility(View.VISIBLE);
            try {
                JSONObject jobj = new JSONObject(result);
                JSONObject resultObject = jobj.getJSONObject("result");
                // msg "0" leaves the screen as the layout set it, and "1" fills it. Any other
                // value also skips all filling, the wishlist check, the slider and the id update.
                msg = resultObject.getString("msg");
               // Read and committed before msg is checked, so the key must be present even in a
               // "0" reply. Without it, JSONException skips everything after this line and shows
               // the toast.
               String internet_handling_charges=resultObject.getString("internet_handling_fees");
                editor.putString("internet_handling_fees",internet_handling_charges);
                editor.commit();
                if (msg.equals("0")) {

                } else if (msg.equals("1")) {
                    jarray = resultObject.getJSONArray("school_details");
                    // Each entry of school_details sets the views and fields again. With several
                    // entries the last one's text remains, and rows hidden for an earlier entry
                    // stay hidden.
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject c = jarray.getJSONObject(i);
                        String s_name = c.getString("school_name");
                        // capitalizeFully lower-cases each word and then capitalizes its first
                        // letter, so "ABC play SCHOOL" becomes "Abc Play School". Numeric amounts
                        // passed through it, such as "250.00", come out unchanged.
                        cap_name = WordUtils.capitalizeFully(s_name);
                        String cap_s_detail = WordUtils.capitalizeFully(c.getString("other_info"));
                        String cap_address = WordUtils.capitalizeFully(c.getString("address"));
                        String contact = c.getString("contact_number");
                        String string_timing = c.getString("School_timing");
                         // getString throws JSONException when a key is absent, so every key read
                         // here must be present in each entry. A single missing key abandons the
                         // rest of the reply. Only the coordinates below tolerate absence.
                         admission_mode = c.getString("admision_mode");
                      stringschool_link=c.getString("video_url");
                        // These coordinates are the school's location, not the device's. They
                        // remain 0.0 until this response is parsed, and stay 0.0 when it gives no
                        // number; the direction button uses whatever values are present when it is
                        // tapped.
                        lati = c.optDouble("latitude", 0.0);
                        longi = c.optDouble("longitude", 0.0);
                        // Decides below whether the director text or the video link is made
                        // visible. A value other than "message" or "video" changes neither view.
                        String director_msg_type = c.getString("director_msg_type");
                       // Holds the message text, or for the "video" type the video id that is
                       // appended to the watch-page address and saved under "video_url".
                       String string_director_link = c.getString("direcotr_message");
                      String cap_director_message= WordUtils.capitalizeFully(string_director_link);
                        // pick_by drives the mode row. The same key is read again into
                        // pick_status, which decides whether the whole pick-and-drop area is
                        // removed further down.
                        String pick_by = c.getString("picky_up_mode");
                        String hourly = c.getString("hourly_charges");
                        String daily = c.getString("daily_charges");
                        String weekly = c.getString("weekly_charges");
                        String monthly = c.getString("monthly_charges");
                        String yearly = c.getString("yearly_charges");
                        String refundable_other_charges=c.getString("refundable_other_charges");
                        String pick_charges_string=c.getString("picky_up_charges");
                        String safty_masure_string=c.getString("safty_masure");
                        String travel_rdius=c.getString("travel_rdius");
                        String event_info=c.getString("event_info");
                        // Fee amounts go through the same capitalization as text. The "0.00" tests
                        // below compare these processed strings.
                        String hourly_amount = WordUtils.capitalizeFully(c.getString("hourly_amount"));
                        String daily_amount = WordUtils.capitalizeFully(c.getString("daily_amount"));
                        String weekly_amount = WordUtils.capitalizeFully(c.getString("weekly_amount"));
                        String monthly_amount = WordUtils.capitalizeFully(c.getString("monthly_amount"));
                        String yearly_amount = WordUtils.capitalizeFully(c.getString("yearly_amount"));
                        String refundable_amount = WordUtils.capitalizeFully(c.getString("other_amount"));
                        String teacher_amount_string=c.getString("no_techers");
                        String aayas_amount_string=c.getString("no_ayas");
                        String doctor_amount_string=c.getString("doctors");
                        String other_staff_amount_string=c.getString("other_staff");
                        String student_tracher_ratio_string=c.getString("s_t_ratio");
                        String sq_feet_amount_string=c.getString("sq_ft_area");
                        String Resdential_amount_string=WordUtils.capitalizeFully(c.getString("residental"));
                         String ac_amount_string=WordUtils.capitalizeFully(c.getString("ac_non_ac"));
                        String capacity_amount_string=c.getString("max_capicity");
                        String timing_amount_string=c.getString("timing");
                        String mode_communication=WordUtils.capitalizeFully(c.getString("mode_communication"));
                        String no_kides_string=c.getString("no_kides");
                        String kides_group_string=c.getString("kides_group");
                        String curriculum=c.getString("curriculum");
                        pick_status=c.getString("picky_up_mode");
                       // The toy and video-recording flags only hide their single entries and feed
                       // the linear_one rule. The food flag is only saved to preferences.
                       toy_status=c.getString("toys");
                        eagle_status=c.getString("video_rec");
                        food_status=c.getString("food_and_snakes");

                         // Texts are set before the visibility checks, so a row hidden below still
                         // holds its value.
                         kid_amount.setText(no_kides_string);
                        group_amount.setText(kides_group_string);
                        sq_feet_amount.setText(sq_feet_amount_string);
                        parent_communication_text.setText(mode_communication);
                        Resdential_amount.setText(Resdential_amount_string);
                        ac_amount.setText(ac_amount_string);
                        capacity_amount.setText(capacity_amount_string);
                        timing_amount.setText(timing_amount_string);
                        km_amount.setText(travel_rdius);
                        safety_amount.setText(safty_masure_string);
                        charges_amount.setText(pick_charges_string);
                        mode_amount.setText(pick_by);
                        event_information.setText(event_info);

                        /**
                         * about whole kid
                         */
                        if(no_kides_string.equals("")){
                            // Each row hides its label, star and value together. The kid section
                            // goes as a whole only when both the count and the age group are
                            // empty.
                            kid_amount.setVisibility(View.GONE);
                            no_kid_star.setVisibility(View.GONE);
                            no_kid.setVisibility(View.GONE);
                        }
                        if(kides_group_string.equals("")){
                            age_group.setVisibility(View.GONE);
                                    age_star.setVisibility(View.GONE);
                                    group_amount.setVisibility(View.GONE);
                        }
                        // Worked example: count "" with group "2-4" hides only the count row. Both
                        // empty hides the header, the body and the kid_view divider.
                        if(kides_group_string.equals("") && no_kides_string.equals("")){
                            whole_kid.setVisibility(View.GONE);
                            relative_about_kid.setVisibility(View.GONE);
                            View kid_view=findViewById(R.id.kid_view);
                            kid_view.setVisibility(View.GONE);
                        }
                        // An empty event text also removes the event header and divider, so that
                        // section's toggle listener can no longer be reached.
                        if (event_info.equals("")){
                            event_information.setVisibility(View.GONE);
                            View event_view=findViewById(R.id.event_view);
                            event_view.setVisibility(View.GONE);
                            relative_event_info.setVisibility(View.GONE);
                        }

                        /**
                         * about pick and drop
                         */
                        if(pick_by.equals("") || pick_by.equals("no")){
                            // Both "" and "no" hide the mode row. Any other value, including "No"
                            // with a capital, is shown.
                            mode_amount.setVisibility(View.GONE);
                            mode.setVisibility(View.GONE);
                            mode_star.setVisibility(View.GONE);
                         }
                        /**
                         * about kilometerts
                         */
                        if(travel_rdius.equals("") || travel_rdius.equals("0.00")){
                            // Only the exact strings "" and "0.00" count as no radius, so "0" or
                            // "0.0" would still be shown.
                            km_amount.setVisibility(View.GONE);

                           km_star.setVisibility(View.GONE);
                            km_radius_text.setVisibility(View.GONE);
                       }

                        /**
                         *
                         * about safety measure
                         */
                        if(safty_masure_string.equals("")){
                            // Any non-empty safety text is shown. This free-text field has no zero
                            // check.
                            safety_amount.setVisibility(View.GONE);
                            safety_star.setVisibility(View.GONE);
                            safety_measure.setVisibility(View.GONE);
                       }
                        /**
                         * about pick charges
                         */
                        if(pick_charges_string.equals("") || pick_charges_string.equals("0.00")){

                            // As with the radius, charges are hidden only for "" or exactly
                            // "0.00".
                            charges_amount.setVisibility(View.GONE);
                            charges_star.setVisibility(View.GONE);
                            pick_charges.setVisibility(View.GONE);
                        }
                        /**
                         *
                         * mode of communication
                         */
                        if(mode_communication.equals("")){

                            // capitalizeFully keeps an empty string empty, so this test still
                            // matches. Only the header and divider are hidden here; the body text
                            // keeps its current visibility.
                            relative_parent_communication.setVisibility(View.GONE);
                           View mode_view=findViewById(R.id.mode_view);
                            mode_view.setVisibility(View.GONE);
                        }
                        /**
                         * about doctors
                         */
                        if(doctor_amount_string.equals("") || doctor_amount_string.equals("0")){
                           // Staff counts use "" or "0" as their empty markers, not the "0.00"
                           // used for money amounts.
                           doctor_star.setVisibility(View.GONE);
                          doctor_amount.setVisibility(View.GONE);
                           doctors.setVisibility(View.GONE);

                        }
                        /**
                         * about aayas
                         */
                        if(aayas_amount_string.equals("") || aayas_amount_string.equals("0")){

                          aayas.setVisibility(View.GONE);
                          aayas_star.setVisibility(View.GONE);
                          aayas_amount.setVisibility(View.GONE);

                        }
                        /**
                         *
                         * about the techeres
                         */
                        if(teacher_amount_string.equals("") || teacher_amount_string.equals("0")){

                            teacher_amount.setVisibility(View.GONE);
                            teacher_star.setVisibility(View.GONE);
                            teachers.setVisibility(View.GONE);

                        }
                        /**
                         * about student teacher ratio
                         */
                        if(student_tracher_ratio_string.equals("") || student_tracher_ratio_string.equals("0")){
                            // The ratio follows the same "" or "0" rule as the staff counts.
                            Student_Teacher_Ratio.setVisibility(View.GONE);
                            Student_Teacher_Ratio_star.setVisibility(View.GONE);
                            teache_stu_ratio_amount.setVisibility(View.GONE);


                        }

                        /**
                         * about central details
                         */
                        if(Resdential_amount_string.equals("")){
                            // The residential and AC values were capitalized above. An empty reply
                            // value is still empty afterwards, so these tests match.
                            area.setVisibility(View.GONE);
                            residential_star.setVisibility(View.GONE);
                            Resdential_amount.setVisibility(View.GONE);

                        }
                        /**
                         * about ac or non ac
                         */
                        if(ac_amount_string.equals("")){
                            ac_non_ac.setVisibility(View.GONE);
                            ac_star.setVisibility(View.GONE);
                            ac_amount.setVisibility(View.GONE);

                        }
                        /**
                         * about capacity
                         */
                        if(capacity_amount_string.equals("")){

                            // Capacity and the centre timing below are raw strings, hidden only
                            // when empty.
                            capacity.setVisibility(View.GONE);
                            max_capacity_star.setVisibility(View.GONE);
                            capacity_amount.setVisibility(View.GONE);

                        }
                        /**
                         * timing for central
                         */
                        if (timing_amount_string.equals("")){

                            timing_central.setVisibility(View.GONE);
                            timing_star.setVisibility(View.GONE);
                            timing_amount.setVisibility(View.GONE);

                        }
                        /**
                         * curricullum
                         */
                        if(curriculum.equals("")){
                            // An empty curriculum hides the special-feature body, its header and
                            // the special_view divider.
                            special_feature_text.setVisibility(View.GONE);
                            relative_special_feature.setVisibility(View.GONE);
                            View special_view=findViewById(R.id.special_view);
                            special_view.setVisibility(View.GONE);
                        }
                        /**
                         * about other staff
                         */
                        if(other_staff_amount_string.equals("") || other_staff_amount_string.equals("0")){
                         // Other staff hides for "" or "0", like the counts above.
                         other_staf_star.setVisibility(View.GONE);
                           other_staff_amount.setVisibility(View.GONE);
                            any_other_staff.setVisibility(View.GONE);
                        }
                        /**
                         * about staff
                         */
                        if( teacher_amount_string.equals("") && aayas_amount_string.equals("") && doctor_amount_string.equals("")  && other_staff_amount_string.equals("") && student_tracher_ratio_string.equals(""))
                        {
                            // The block goes only when all five staff values are exactly "".
                            // Worked example: teachers "0" with the others "" hides all five rows
                            // but keeps the block, because "0" fails this test.
                            whole_staff_details.setVisibility(View.GONE);
                        }
                        /**
                         * about contact number
                         */
                        if (contact.equals("")) {

                            // An empty contact number removes the contact header and its divider.
                            relative_number.setVisibility(View.GONE);
                            View contact_view=findViewById(R.id.contact_view);
                            contact_view.setVisibility(View.GONE);
                        }


                        /**
                         * about Fees Structure
                         */

                        if (hourly.equals("no") && daily.equals("no") &&
                                weekly.equals("no") && monthly.equals("no") &&
                                yearly.equals("no") && refundable_other_charges.equals("no")) {

                            // The fees header and divider disappear only when all six flags are
                            // exactly "no". A single "yes", or any other value, keeps them.
                            relative_Fees_Structure.setVisibility(View.GONE);
                            View fee_view=findViewById(R.id.fee_view);
                            fee_view.setVisibility(View.GONE);
                    }


                        /**
                         * about hourly fees
                         */
                        if (hourly.equals("no")) {
                            // Each fee row hides for flag "no", or for flag "yes" with an amount
                            // of "" or "0.00". Any other flag value leaves the row shown whatever
                            // the amount. Worked example: "yes" with "250" shows the row, and
                            // "yes" with "0.00" hides it.
                            hourly_fees.setVisibility(View.GONE);
                            hourly_fees_star.setVisibility(View.GONE);
                            rupee.setVisibility(View.GONE);
                            hourly_fees_amount.setVisibility(View.GONE);

                        } else if (hourly.equals("yes") &&(hourly_amount.equals("") || hourly_amount.equals("0.00")))  {
                            hourly_fees.setVisibility(View.GONE);
                            hourly_fees_star.setVisibility(View.GONE);
                            rupee.setVisibility(View.GONE);
                            hourly_fees_amount.setVisibility(View.GONE);
                        }
                        /**
                         * about daily fees
                         */
                        if (daily.equals("no")) {

                            // The daily row follows the same flag-and-amount rule as the hourly
                            // one.
                            daily_fees.setVisibility(View.GONE);
                            daily_fees_star.setVisibility(View.GONE);
                            rupee_daily.setVisibility(View.GONE);
                            daily_fees_amount.setVisibility(View.GONE);

                        } else if (daily.equals("yes") &&(daily_amount.equals("") || daily_amount.equals("0.00")))  {

                            daily_fees.setVisibility(View.GONE);
                            daily_fees_star.setVisibility(View.GONE);
                            rupee_daily.setVisibility(View.GONE);
                            daily_fees_amount.setVisibility(View.GONE);
                        }
                        /**
                         * about weekly fees
                         */
                        if (weekly.equals("no")) {
                            weekly_fees.setVisibility(View.GONE);
                            weekly_fees_star.setVisibility(View.GONE);
                            rupee_weekly.setVisibility(View.GONE);
                            weekly_fees_amount.setVisibility(View.GONE);

                        } else if (weekly.equals("yes") && (weekly_amount.equals("") || weekly_amount.equals("0.00")))  {

                            weekly_fees.setVisibility(View.GONE);
                            weekly_fees_star.setVisibility(View.GONE);
                            rupee_weekly.setVisibility(View.GONE);
                            weekly_fees_amount.setVisibility(View.GONE);
                        }
                        /**
                         * about montly fees
                         */
                        if (monthly.equals("no")) {
                            monthly_fees.setVisibility(View.GONE);
                            monthly_fees_star.setVisibility(View.GONE);
                            rupee_monthly.setVisibility(View.GONE);
                            monthly_fees_amount.setVisibility(View.GONE);

                        } else if (monthly.equals("yes") &&(monthly_amount.equals("") || monthly_amount.equals("0.00"))) {
                            monthly_fees.setVisibility(View.GONE);
                            monthly_fees_star.setVisibility(View.GONE);
                            rupee_monthly.setVisibility(View.GONE);
                            monthly_fees_amount.setVisibility(View.GONE);

                        }
                        /**
                         * about yearly fees
                         */
                        if (yearly.equals("no")) {
                            yearly_fees.setVisibility(View.GONE);
                            yearly_fees_star.setVisibility(View.GONE);
                            rupee_yearly.setVisibility(View.GONE);
                            yearly_fees_amount.setVisibility(View.GONE);

                        }else if (yearly.equals("yes") &&(yearly_amount.equals("") || yearly_amount.equals("0.00"))){

                            yearly_fees.setVisibility(View.GONE);
                            yearly_fees_star.setVisibility(View.GONE);
                            rupee_yearly.setVisibility(View.GONE);
                            yearly_fees_amount.setVisibility(View.GONE);

                        }
                        /**
                         * refundable amount
                         */
                        if (refundable_other_charges.equals("no")) {
                            // The refundable row pairs refundable_other_charges with other_amount
                            // under the same rule as the fee rows.
                            refundable_fees_amount.setVisibility(View.GONE);
                            rupee_refundable.setVisibility(View.GONE);
                            refundable_fees_star.setVisibility(View.GONE);
                            refundable_amount_fees.setVisibility(View.GONE);

                        }else if (refundable_other_charges.equals("yes") && (refundable_amount.equals("") || refundable_amount.equals("0.00"))) {

                            refundable_fees_amount.setVisibility(View.GONE);
                            rupee_refundable.setVisibility(View.GONE);
                            refundable_fees_star.setVisibility(View.GONE);
                            refundable_amount_fees.setVisibility(View.GONE);
                        }


                        /**
                         * get all the data
                         */

                         yearly_fees_amount.setText(yearly_amount);
                         // Amounts are set after the hide rules. A hidden view keeps the text it
                         // is given, so the order does not matter.
                         monthly_fees_amount.setText(monthly_amount);
                         weekly_fees_amount.setText(weekly_amount);
                         daily_fees_amount.setText(daily_amount);
                         hourly_fees_amount.setText(hourly_amount);
                         refundable_fees_amount.setText(refundable_amount);
                        teacher_amount.setText(teacher_amount_string);
                          aayas_amount.setText(aayas_amount_string);
                         doctor_amount.setText(doctor_amount_string);
                          other_staff_amount.setText(other_staff_amount_string);
                          teache_stu_ratio_amount.setText(student_tracher_ratio_string);
                          special_feature_text.setText(curriculum);
                                // The school name, detail and address shown here are the
                                // capitalized forms. The raw contact number and timing follow.
                                school_name.setText(cap_name);
                               school_detail.setText(cap_s_detail);
                           school_address.setText(cap_address);
                        contact_number.setText(contact);
                                timing.setText(string_timing);

                        /**
                         * about timing
                         */
                        if (string_timing.equals("")) {

                              // An empty School_timing hides the timing header and the view_timing
                              // divider.
                              relative_timing.setVisibility(View.GONE);
                              View view_timing=findViewById(R.id.view_timing);
                             view_timing.setVisibility(View.GONE);
                        }

                        /**
                         * about director link
                         */
                       if (director_msg_type.equals("message")) {
                           // Visibility is only ever turned on here, for the type that matches.
                           // Neither view is hidden for the other type.
                           school_message.setVisibility(View.VISIBLE);
                            school_message.setText(cap_director_message);
                        }else if(director_msg_type.equals("video")){

                           director_link.setVisibility(View.VISIBLE);
                           // Shows the full watch-page address built from the id. Tapping it opens
                           // YoutubeActivity rather than this address.
                           director_link.setText("https://www.youtube.com/watch?v="+string_director_link);
                       }

                        /**
                         * about sq_feet
                         */
                        if (sq_feet_amount_string.equals("")) {
                            // An empty square-footage value hides its label, star and value.
                            sq_feet.setVisibility(View.GONE);
                            sq_feet_star.setVisibility(View.GONE);
                            sq_feet_amount.setVisibility(View.GONE);

                        }
                        // A pick-up mode of "no" removes the whole pick-and-drop area: the entry,
                        // header, body and divider. An empty mode only hides the mode row above.
                        if (pick_status.equals("no")) {
                            Pick_drop.setVisibility(View.GONE);
                            relative_pick_drop.setVisibility(View.GONE);
                            whole_pick_drop.setVisibility(View.GONE);
                            pick_view.setVisibility(View.GONE);
                        }
                        // Toys "no" hides only the toy entry, and video recording "no" hides only
                        // the eagle entry.
                        if (toy_status.equals("no")) {
                            toy_rental.setVisibility(View.GONE);
                        }
                        if (eagle_status.equals("no")){
                            eagle_eye.setVisibility(View.GONE);
                        }
                        /**
                         * base on Masters data check
                         */
                        if (service_id.equals("3") && pick_status.equals("no") && toy_status.equals("no") && eagle_status.equals("no")
                                ||(service_id.equals("6") && pick_status.equals("no") && toy_status.equals("no") && eagle_status.equals("no"))){
                            // Both branches hide linear_one, so the outcome does not depend on
                            // service_id. It goes whenever pick-up, toys and video recording are
                            // all "no".
                            linear_one.setVisibility(View.GONE);
                        }else if(pick_status.equals("no") && toy_status.equals("no") && eagle_status.equals("no")){
                            linear_one.setVisibility(View.GONE);
                        }
                        /**
                         * pay fees and appointment
                         */
                        if(admission_mode.equals("online")){
                            // Only "online" and "offline" change these two buttons. Any other mode
                            // leaves them as the layout set them.
                            pay_fees.setVisibility(View.VISIBLE);
                            take_admin.setVisibility(View.VISIBLE);
                        }else if(admission_mode.equals("offline")) {
                            pay_fees.setVisibility(View.GONE);
                            take_admin.setVisibility(View.GONE);
                        }

                        /**
                         * storing data to the proference
                         */
                        editor.putString("video_url",string_director_link);
                        editor.putString("school_name",cap_name);
                        editor.putString("picky_up_mode",pick_status);
                        editor.putString("food_and_snakes",food_status);
                        editor.putString("hourly_charges",hourly);
                        editor.putString("daily_charges",daily);
                        editor.putString("weekly_charges",weekly);
                        editor.putString("monthly_charges",monthly);
                         editor.putString("yearly_charges",yearly);
                        editor.putString("refundable_charges",refundable_other_charges);
                        editor.putString("hourly_amount",hourly_amount);
                        editor.putString("daily_amount",daily_amount);
                        editor.putString("weekly_amount",weekly_amount);
                        editor.putString("monthly_amount",monthly_amount);
                        editor.putString("yearly_amount",yearly_amount);
                        editor.putString("refundable_amount",refundable_amount);
                        editor.putString("pick_charges_string",pick_charges_string);
                        editor.commit();
                    }
                    // Read after the detail loop, still inside the "1" branch. A missing key
                    // throws here and skips the slider and the id update, though the details are
                    // already on screen.
                    jsonArray = resultObject.getJSONArray("school_wish_details");
                    if(!jsonArray.equals("")){
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject c = jsonArray.getJSONObject(i);
                            // Each entry overwrites the field, so only the last wish_school_id is
                            // compared below.
                            wishlist_item_added_id = c.getString("wish_school_id");
                        }
                    }

                    // Compared with the school id from preferences, because the reply's "id"
                    // replaces it only at the end. A null id from an empty list makes equals
                    // false, leaving the icon as the layout set it.
                    if (school_id.equals(wishlist_item_added_id)) {
                        // The filled heart appears only when signed in. A match for a signed-out
                        // user shows heart_brown.
                        if(settings.getString("logged", "").equals("logged")){
                            add_in_wishlish.setImageResource(R.drawable.heart_fill_brown);
                        }else {
                            add_in_wishlish.setImageResource(R.drawable.heart_brown);
                        }
                    }
                    //**************************** Storing school_slider images here********************************
                    school_image_path = resultObject.getString("school_slider_image");
                    // Put in the editor here and written by the commit after the slider loop.
                    editor.putString("slider_school_image_path", school_image_path);
                    jarray = resultObject.getJSONArray("school_images_list");
                    // Uses the int field i as the counter. Worked example: base path "p/" and
                    // school_sec_image "a.jpg" give imgUrl "p/a.jpg" under slide name "0". An
                    // empty image list leaves the slider with no slides.
                    for (i=0; i < jarray.length(); i++) {
                        JSONObject c = jarray.getJSONObject(i);
                        image_item_id = c.getString("image_id");
                        school_image_item = c.getString("school_sec_image");
                        imgUrl = school_image_path + school_image_item;
                       // A new one-entry map for each image, so the inner loop runs once per image
                       // and adds exactly one slide.
                       file_maps = new HashMap<String, String>();
                        slide_name = String.valueOf(i);
                        file_maps.put(slide_name, imgUrl);
                        for (String name : file_maps.keySet()) {
                            textSliderView = new DefaultSliderView(SchoolItemDetailFinal.this);
                            textSliderView.image(file_maps.get(name))
                                    .setScaleType(BaseSliderView.ScaleType.Fit)
                                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                        @Override
                                        public void onSliderClick(BaseSliderView sliderView) {

                                            // Each slide carries its own bundle, filled below with
                                            // the URL current when the slide was built. The tap
                                            // therefore reads that slide's image even though
                                            // imgUrl has since moved on.
                                            slider_image_url = (String) sliderView.getBundle()
                                                    .get("extra");
                                            // Committed synchronously before the zoom screen
                                            // starts. The URL is passed through preferences, not
                                            // through the intent.
                                            editor.putString("slider_school_image_with_path",slider_image_url );
                                            editor.commit();
                                            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                                            Intent intent=new Intent(getApplicationContext(), zoomImageFromThumb.class);
                                            startActivity(intent);
                                            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                                        }
                                    });
                            mShortAnimationDuration=getResources().getInteger(
                                    android.R.integer.config_shortAnimTime);
                            // The bundle is attached after the listener is set but before the
                            // slide is added. The listener reads it only on a tap, so this order
                            // is enough.
                            textSliderView.bundle(new Bundle());
                            textSliderView.getBundle()
                                    .putString("extra", imgUrl);
                            mDemoSlider.addSlider(textSliderView);
                        }
                        // These settings are applied again after every image. 4000 is passed as
                        // the slide duration in milliseconds, and the activity is added as a
                        // page-change listener once per image.
                        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
                        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
                        mDemoSlider.setDuration(4000);
                        mDemoSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Visible);
                        mDemoSlider.addOnPageChangeListener(SchoolItemDetailFinal.this);
                    }
                    // The reply's id replaces the school id in the field and in preferences, and
                    // later wishlist taps send this value.
                    school_id = resultObject.getString("id");
                    editor.putString("id",school_id);
                    editor.commit();

                }

            } catch (JSONException e1) {
                // A missing key or a non-JSON reply, including the "Exception: ..." string from
                // doInBackground, lands here. Views already filled stay as they are.
                Toast.makeText(getApplicationContext(), "Network error:Please try again later.", Toast.LENGTH_SHORT).show();
                e1.printStackTrace();
            }

        }

    }


    //************************** Webservice for the wishlist **********************
    private class WishListWeb extends AsyncTask<String, String, String> {

        /**
         * Posts the school and user ids to the wishlist service. The same request is sent whether
         * or not the school is already listed, and the reply says which change was made.
         */
        @Override
        protected String doInBackground(String... params) {
            String s;
            try {

                String school_id = params[0];
                String u_id = params[1];

                String link = WebService.WISHLIST_WEB;

                String data = URLEncoder.encode("school_id", "UTF-8") + "="
                        + URLEncoder.encode(school_id, "UTF-8");
                data += "&" + URLEncoder.encode("u_id", "UTF-8") + "="
                        + URLEncoder.encode(u_id, "UTF-8");

                URL url = new URL(link);
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(
                        conn.getOutputStream());
                wr.write(data);
                wr.flush();

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                line = reader.readLine();
                if (line != null) {
                    sb.append(line);
                }
                reader.close();
                wr.close();
                s = sb.toString();
            } catch (Exception e) {
                // A failure becomes an "Exception: ..." string that onPostExecute cannot parse.
                // Its catch only prints the trace, so a failed tap gives the user no message.
                s = "Exception: " + e.getMessage();
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("result", result);
            super.onPostExecute(result);

            try {
                JSONObject jj = new JSONObject(result);
                JSONObject resultObject = jj.getJSONObject("result");
                msg = resultObject.getString("msg");
                // msg "0" changes nothing, "1" means added and "2" means removed. Only the toast
                // and the heart icon reflect the change on screen.
                if (msg.equals("0")) {

                } else if (msg.equals("1")) {

                    Toast toast = Toast.makeText(getApplicationContext(), "Added to Wishlist.", Toast.LENGTH_SHORT);
                    toast.show();
                    add_in_wishlish.setImageResource(R.drawable.heart_fill_brown);
                    // The new wish-list id is saved to preferences. getString throws if
                    // "wish_list_id" is missing, and by then the toast and icon have already
                    // changed.
                    wishlist_item_id=resultObject.getString("wish_list_id");
                    editor.putString("wish_list_id",wishlist_item_id);
                    editor.commit();


                }else if (msg.equals("2")) {

                    // Removal changes only the heart icon.
                    Toast toast = Toast.makeText(getApplicationContext(), "Deleted from Wishlist.", Toast.LENGTH_SHORT);
                    toast.show();
                    add_in_wishlish.setImageResource(R.drawable.heart_brown);


                }


            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }

    }


    /**
     * MultiDex.install runs here, before onCreate, so classes in secondary dex files can load on
     * platforms without built-in multidex support.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
