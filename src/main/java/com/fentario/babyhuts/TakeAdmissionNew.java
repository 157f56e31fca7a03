/*
 * Collects an admission form for one child at the school whose details sit in the "LoginPrefs"
 * preferences, and shows only the plan and extra-service rows that those preferences turn on.
 * onCreate reads the stored user and school values, prefills the parent name, and hides or shows
 * rows. It also wires the gender and age pickers, the five plan radio buttons and the submit
 * button. On submit the text fields are trimmed, capitalised and checked in a fixed order, and the
 * pick-up and food flags are written back to preferences. TakeAdmissionStepOne then posts ten form
 * fields to the server off the main thread. A reply whose "msg" is "1" stores the returned
 * admission id and plan letter and opens TakeAdmissionDetail.
 */
package com.fentario.babyhuts;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views and stored values are kept as fields because the anonymous click listeners and the inner
 * AsyncTask read them after onCreate has returned.
 */
public class TakeAdmissionNew extends ActionBarActivity {
    EditText name_parent, child_name;
    CheckBox food_check, pick_check;
    Button next_activity, select;
    TextView gender, age, tool_bar_text;
    TextView next, pick_drop_text, food_snack_text, payment_detail, daily_text, hourly_text, monthly_text, yearly_text,
            other_detail, school_name_text, parent_detail, admission_detail;

    ProgressDialog progressDialog;

    JSONArray jarray;
    JSONArray profileinfo = null;
    SharedPreferences settings;
    /**
     * Name of the preferences file read in onCreate; the submit handler and the task open the same
     * file through the literal "LoginPrefs", so both spellings must stay equal.
     */
    public static final String PREFS_NAME = "LoginPrefs";

    String f, l, text, cap_name, cap_surname;

    /**
     * Filled on every submit from the capitalised inputs and passed as the first four task
     * arguments; check_value and check_value_food only ever hold "1" or "0".
     */
    String s_name, s_c_name, s_gender, s_age, check_value, check_value_food;

    String uid, parent_name, last_name;
    String pick_status, food_status;

    /**
     * Read once in onCreate; each *_charges value is compared with "yes" or "no", and the matching
     * *_amount decides whether a "yes" plan row is actually shown.
     */
    String school_id, service_id, school_name, hourly_charges, daily_charges, weekly_charges, monthly_charges, yearly_charges, hourly_amount, daily_amount, weekly_amount, monthly_amount, yearly_amount;

    //actionsheet
    Dialog dialog;
    /**
     * A single dialog field is shared by both pickers; each tap on gender or age replaces it with
     * a new Dialog, and the option listeners dismiss whichever dialog the field holds when they
     * run.
     */
    RelativeLayout relative_one, relative_five, relative_one_ag, relative_two_ag, relative_three_ag, relative_four_ag, relative_five_ag;
    String msg;
    String admission_id;
    /**
     * Stays null until a plan has been chosen on some submit; the submit handler relies on that
     * null to refuse a form with no plan. The value survives later submits and is saved to
     * preferences on success.
     */
    String payment_mode_type;

    /**
     * These buttons are not grouped by code here; the listeners set up in onCreate uncheck the
     * others by hand.
     */
    RadioButton daily_check, hourly_check, weekly_check, monthly_check, yearly_check, radio_check_one;


    //header text

    private Toolbar toolbar;
    //progressbar
    CircularProgressBar circularProgressBar;
    RelativeLayout pick_relative, food_relative, Hourly_relative, daily_relative, weekly_relative, monthly_relative, yearly_relative;
    View view_other, daily_view, hourly_view, weekly_view, monthly_view, yearly_view, refundable_view;
    LinearLayout linear_scroll, linear_payment_detals, other_detail_linear;
    TextView refundable_text;
    RelativeLayout refundable_relative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.take_addmission_new);

        // Window.setStatusBarColor exists only from API 21, hence the version guard; older devices
        // keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.new_babyhut_dark_color));
        }


        // All values below default to "" when absent, so the equals() checks never see null.
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        uid = settings.getString("uid", "");
        school_id = settings.getString("id", "");
        school_name = settings.getString("school_name", "");
        service_id = settings.getString("service_id", "");
        pick_status = settings.getString("picky_up_mode", "");
        hourly_charges = settings.getString("hourly_charges", "");
        daily_charges = settings.getString("daily_charges", "");
        weekly_charges = settings.getString("weekly_charges", "");
        monthly_charges = settings.getString("monthly_charges", "");
        yearly_charges = settings.getString("yearly_charges", "");
        hourly_amount = settings.getString("hourly_amount", "");
        daily_amount = settings.getString("daily_amount", "");
        weekly_amount = settings.getString("weekly_amount", "");
        monthly_amount = settings.getString("monthly_amount", "");
        yearly_amount = settings.getString("yearly_amount", "");
        parent_name = settings.getString("user_name", "");
        last_name = settings.getString("last_name", "");


        // With no stored names this gives " ", which trim() in the submit handler turns into "",
        // so the parent-name check still refuses the form.
        String parent_name_append = parent_name + " " + last_name;


        //toolbar
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here and the up arrow is shown.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tool_bar_text = (TextView) findViewById(R.id.tool_bar_text);
        tool_bar_text.setText("Admission Form");


        //progressbar

        circularProgressBar = (CircularProgressBar) findViewById(R.id.yourCircularProgressbar);


        // When this check fails, no views are looked up and no listeners are set, so the form
        // cannot be submitted at all; the user only sees the toast at the end.
        if (CheckNetwork.isInternetAvailable(TakeAdmissionNew.this)) {

            //relative layout
            pick_relative = (RelativeLayout) findViewById(R.id.pick_relative);
            food_relative = (RelativeLayout) findViewById(R.id.food_relative);
            Hourly_relative = (RelativeLayout) findViewById(R.id.Hourly_relative);
            daily_relative = (RelativeLayout) findViewById(R.id.daily_relative);
            weekly_relative = (RelativeLayout) findViewById(R.id.weekly_relative);
            monthly_relative = (RelativeLayout) findViewById(R.id.monthly_relative);
            yearly_relative = (RelativeLayout) findViewById(R.id.yearly_relative);


            //viwes
            view_other = findViewById(R.id.view_other);
            linear_scroll = (LinearLayout) findViewById(R.id.linear_scroll);
            linear_payment_detals = (LinearLayout) findViewById(R.id.linear_payment_detals);
            other_detail_linear = (LinearLayout) findViewById(R.id.other_detail_linear);

            //textview
            next = (TextView) findViewById(R.id.next);
            pick_drop_text = (TextView) findViewById(R.id.pick_drop_text);
            food_snack_text = (TextView) findViewById(R.id.food_snack_text);
            payment_detail = (TextView) findViewById(R.id.payment_detail);
            hourly_text = (TextView) findViewById(R.id.hourly_text);
            daily_text = (TextView) findViewById(R.id.daily_text);
            monthly_text = (TextView) findViewById(R.id.monthly_text);
            yearly_text = (TextView) findViewById(R.id.yearly_text);
            gender = (TextView) findViewById(R.id.gender);
            age = (TextView) findViewById(R.id.age);
            other_detail = (TextView) findViewById(R.id.other_detail);
            school_name_text = (TextView) findViewById(R.id.school_name_text);


            parent_detail = (TextView) findViewById(R.id.parent_detail);
            admission_detail = (TextView) findViewById(R.id.admission_detail);


            // edittext
            name_parent = (EditText) findViewById(R.id.name_parent);
            child_name = (EditText) findViewById(R.id.child_name);
            food_check = (CheckBox) findViewById(R.id.food_check);
            pick_check = (CheckBox) findViewById(R.id.pick_check);


            //button
            next_activity = (Button) findViewById(R.id.next_activity);


            hourly_view = findViewById(R.id.hourly_view);
            daily_view = findViewById(R.id.daily_view);
            weekly_view = findViewById(R.id.weekly_view);
            monthly_view = findViewById(R.id.monthly_view);
            yearly_view = findViewById(R.id.yearly_view);


            hourly_check = (RadioButton) findViewById(R.id.hourly_check);
            daily_check = (RadioButton) findViewById(R.id.daily_check);
            weekly_check = (RadioButton) findViewById(R.id.weekly_check);
            monthly_check = (RadioButton) findViewById(R.id.monthly_check);
            yearly_check = (RadioButton) findViewById(R.id.yearly_check);


            // The parent name is only a prefill; the user may edit it before submitting.
            name_parent.setText(parent_name_append);


            // Rule used for all five plans: "no" hides the row and its divider; "yes" with an
            // amount of "" or "0.00" hides them; "yes" with another amount, such as "12.50",
            // reaches the last branch and shows the row. Any other value, including "" for a
            // missing key, leaves the row as the layout defines it.
            if (hourly_charges.equals("no")) {
                Hourly_relative.setVisibility(View.GONE);
                hourly_view.setVisibility(View.GONE);

            } else if (hourly_charges.equals("yes") && (hourly_amount.equals("") || hourly_amount.equals("0.00"))) {
                Hourly_relative.setVisibility(View.GONE);
                hourly_view.setVisibility(View.GONE);
            } else if (hourly_charges.equals("yes") && (!hourly_amount.equals("") || !hourly_amount.equals("0.00"))) {
                Hourly_relative.setVisibility(View.VISIBLE);
                hourly_view.setVisibility(View.VISIBLE);


            }


            // Same rule for the daily plan, driven by daily_charges and daily_amount.
            if (daily_charges.equals("no")) {
                daily_relative.setVisibility(View.GONE);
                daily_view.setVisibility(View.GONE);
            } else if (daily_charges.equals("yes") && (daily_amount.equals("") || daily_amount.equals("0.00"))) {
                daily_relative.setVisibility(View.GONE);
                daily_view.setVisibility(View.GONE);
            } else if (daily_charges.equals("yes") && (!daily_amount.equals("") || !daily_amount.equals("0.00"))) {
                daily_relative.setVisibility(View.VISIBLE);
            }


            // Same rule for the weekly plan.
            if (weekly_charges.equals("no")) {
                weekly_relative.setVisibility(View.GONE);
                weekly_view.setVisibility(View.GONE);
            } else if (weekly_charges.equals("yes") && (weekly_amount.equals("") || weekly_amount.equals("0.00"))) {
                weekly_relative.setVisibility(View.GONE);
                weekly_view.setVisibility(View.GONE);
            } else if (weekly_charges.equals("yes") && (!weekly_amount.equals("") || !weekly_amount.equals("0.00"))) {
                weekly_relative.setVisibility(View.VISIBLE);
            }


            // Same rule for the monthly plan.
            if (monthly_charges.equals("no")) {
                monthly_relative.setVisibility(View.GONE);
                monthly_view.setVisibility(View.GONE);
            } else if (monthly_charges.equals("yes") && (monthly_amount.equals("") || monthly_amount.equals("0.00"))) {
                monthly_relative.setVisibility(View.GONE);
                monthly_view.setVisibility(View.GONE);

            } else if (monthly_charges.equals("yes") && (!monthly_amount.equals("") || !monthly_amount.equals("0.00"))) {
                monthly_relative.setVisibility(View.VISIBLE);
            }


            // Same rule for the yearly plan.
            if (yearly_charges.equals("no")) {
                yearly_relative.setVisibility(View.GONE);
                yearly_view.setVisibility(View.GONE);
            } else if (yearly_charges.equals("yes") && (yearly_amount.equals("") || yearly_amount.equals("0.00"))) {
                yearly_relative.setVisibility(View.GONE);
                yearly_view.setVisibility(View.GONE);
            } else if (yearly_charges.equals("yes") && (!yearly_amount.equals("") || !yearly_amount.equals("0.00"))) {
                yearly_relative.setVisibility(View.VISIBLE);
            }


            // The TextView named next shows the school name here.
            next.setText(school_name);

            // Unlike the plan rows, the pick-up row is shown for any value other than "no",
            // including "" when the key is missing.
            if (pick_status.equals("no")) {
                pick_relative.setVisibility(View.GONE);


            } else {
                pick_relative.setVisibility(View.VISIBLE);

            }


            // The key is read with this exact spelling, so it must match the name the value was
            // saved under.
            food_status = settings.getString("food_and_snakes", "");
            if (food_status.equals("no")) {
                food_relative.setVisibility(View.GONE);


            } else {
                food_relative.setVisibility(View.VISIBLE);

            }


            // When neither extra service is offered, the whole "other details" section and its
            // divider are hidden.
            if (pick_status.equals("no") && food_status.equals("no")) {
                other_detail.setVisibility(View.GONE);
                other_detail_linear.setVisibility(View.GONE);
                view_other.setVisibility(View.GONE);

            }

            // Service ids "3" and "6" hide the same section no matter what the pick-up and food
            // flags say.
            if (service_id.equals("3") || service_id.equals("6")) {
                other_detail.setVisibility(View.GONE);
                other_detail_linear.setVisibility(View.GONE);
                view_other.setVisibility(View.GONE);
            }


            // Opens a picker dialog on each tap; only relative_one ("Male") and relative_five
            // ("Female") get listeners, so those are the only values this picker can write.
            gender.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A fresh Dialog is built per tap and stored in the shared field before its
                    // options are wired.
                    dialog = new Dialog(TakeAdmissionNew.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.select_layout);

                    dialog.show();
                    relative_one = (RelativeLayout) dialog.findViewById(R.id.relative_one);
                    relative_five = (RelativeLayout) dialog.findViewById(R.id.relative_five);

                    relative_one.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            gender.setText("Male");
                            dialog.dismiss();
                        }
                    });

                    relative_five.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            gender.setText("Female");
                            dialog.dismiss();
                        }
                    });

                }
            });

            // Age picker: rows one to five write "1" to "5" as text. capitalizeFully later leaves
            // these digits unchanged, so the server receives the bare number.
            age.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog = new Dialog(TakeAdmissionNew.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.age_layout);

                    dialog.show();
                    relative_one_ag = (RelativeLayout) dialog.findViewById(R.id.relative_one_ag);
                    relative_two_ag = (RelativeLayout) dialog.findViewById(R.id.relative_two_ag);
                    relative_three_ag = (RelativeLayout) dialog.findViewById(R.id.relative_three_ag);
                    relative_four_ag = (RelativeLayout) dialog.findViewById(R.id.relative_four_ag);
                    relative_five_ag = (RelativeLayout) dialog.findViewById(R.id.relative_five_ag);

                    relative_one_ag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            age.setText("1");
                            dialog.dismiss();
                        }
                    });

                    relative_two_ag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            age.setText("2");
                            dialog.dismiss();
                        }
                    });

                    relative_three_ag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            age.setText("3");
                            dialog.dismiss();
                        }
                    });

                    relative_four_ag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            age.setText("4");
                            dialog.dismiss();
                        }
                    });


                    relative_five_ag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            age.setText("5");
                            dialog.dismiss();
                        }
                    });

                }
            });


            // Each plan listener unchecks every other plan button whose own visibility is VISIBLE.
            // getVisibility reports the button's own flag, not whether its parent row is shown, so
            // a button in a hidden row is still unchecked.
            hourly_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (daily_check.getVisibility() == View.VISIBLE) {
                        daily_check.setChecked(false);
                    }


                    if (weekly_check.getVisibility() == View.VISIBLE) {
                        weekly_check.setChecked(false);
                    }

                    if (monthly_check.getVisibility() == View.VISIBLE) {
                        monthly_check.setChecked(false);
                    }

                    if (yearly_check.getVisibility() == View.VISIBLE) {
                        yearly_check.setChecked(false);
                    }
                }
            });


            // Daily: unchecks the hourly, weekly, monthly and yearly buttons.
            daily_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hourly_check.getVisibility() == View.VISIBLE) {
                        hourly_check.setChecked(false);
                    }
                    if (weekly_check.getVisibility() == View.VISIBLE) {
                        weekly_check.setChecked(false);
                    }

                    if (monthly_check.getVisibility() == View.VISIBLE) {
                        monthly_check.setChecked(false);
                    }

                    if (yearly_check.getVisibility() == View.VISIBLE) {
                        yearly_check.setChecked(false);
                    }
                }
            });


            // Weekly: unchecks the hourly, daily, monthly and yearly buttons.
            weekly_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if (hourly_check.getVisibility() == View.VISIBLE) {
                        hourly_check.setChecked(false);
                    }
                    if (daily_check.getVisibility() == View.VISIBLE) {
                        daily_check.setChecked(false);
                    }


                    if (monthly_check.getVisibility() == View.VISIBLE) {
                        monthly_check.setChecked(false);
                    }
                    if (yearly_check.getVisibility() == View.VISIBLE) {
                        yearly_check.setChecked(false);
                    }
                }
            });


            // Monthly: unchecks the hourly, daily, weekly and yearly buttons.
            monthly_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hourly_check.getVisibility() == View.VISIBLE) {
                        hourly_check.setChecked(false);
                    }

                    if (daily_check.getVisibility() == View.VISIBLE) {
                        daily_check.setChecked(false);
                    }


                    if (weekly_check.getVisibility() == View.VISIBLE) {
                        weekly_check.setChecked(false);
                    }
                    if (yearly_check.getVisibility() == View.VISIBLE) {
                        yearly_check.setChecked(false);
                    }
                }
            });


            // Yearly: unchecks the hourly, daily, monthly and weekly buttons.
            yearly_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (hourly_check.getVisibility() == View.VISIBLE) {
                        hourly_check.setChecked(false);
                    }

                    if (daily_check.getVisibility() == View.VISIBLE) {
                        daily_check.setChecked(false);
                    }


                    if (monthly_check.getVisibility() == View.VISIBLE) {
                        monthly_check.setChecked(false);
                    }

                    if (weekly_check.getVisibility() == View.VISIBLE) {
                        weekly_check.setChecked(false);
                    }
                }
            });


            next_activity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Each input is trimmed, then capitalizeFully lowercases it and capitalises
                    // each word, so "  aNNa maRIE " becomes "Anna Marie". An empty field stays "",
                    // which the checks below catch.
                    s_c_name = WordUtils.capitalizeFully(child_name.getText().toString().trim());
                    s_gender = WordUtils.capitalizeFully(gender.getText().toString().trim());
                    s_age = WordUtils.capitalizeFully(age.getText().toString().trim());
                    s_name = WordUtils.capitalizeFully(name_parent.getText().toString().trim());


                    // The pick-up flag is saved as "yes_pick" before validation runs, so it is
                    // stored even when the form is then refused.
                    if (pick_check.isChecked()) {


                        check_value = "1";
                        // This local settings hides the field of the same name but opens the same
                        // preferences file.
                        SharedPreferences settings = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("yes_pick", check_value);
                        editor.commit();


                    } else {
                        check_value = "0";

                        SharedPreferences settings = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("yes_pick", check_value);
                        editor.commit();
                    }


                    // The food flag is saved as "yes_food" the same way, also before validation.
                    if (food_check.isChecked()) {
                        check_value_food = "1";
                        SharedPreferences settings = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("yes_food", check_value_food);
                        editor.commit();
                    } else {
                        check_value_food = "0";
                        SharedPreferences settings = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("yes_food", check_value_food);
                        editor.commit();
                    }

                    // Each plan letter matches one radio button: H, D, W, M, Y. If none is
                    // checked, payment_mode_type keeps whatever it held before; with none yet, the
                    // form is refused.
                    if (hourly_check.isChecked()) {
                        payment_mode_type = "H";
                    } else if (daily_check.isChecked()) {
                        payment_mode_type = "D";
                    } else if (weekly_check.isChecked()) {
                        payment_mode_type = "W";
                    } else if (monthly_check.isChecked()) {

                        payment_mode_type = "M";
                    } else if (yearly_check.isChecked()) {
                        payment_mode_type = "Y";
                    }

                    // Checks run in order (parent name, child name, gender, age, plan); the first
                    // failure shows its toast and nothing is sent.
                    if (s_name.equals("")) {
                        Toast mToast = Toast.makeText(getApplicationContext(), "Enter parent name.", Toast.LENGTH_LONG);
                        mToast.show();
                    } else if (s_c_name.equals("")) {
                        Toast mToast = Toast.makeText(getApplicationContext(), "Enter child name", Toast.LENGTH_LONG);
                        mToast.show();
                    } else if (s_gender.equals("")) {
                        Toast mToast = Toast.makeText(getApplicationContext(), "Select child gender.", Toast.LENGTH_LONG);
                        mToast.show();

                    } else if (s_age.equals("")) {
                        Toast mToast = Toast.makeText(getApplicationContext(), "Select child age.", Toast.LENGTH_LONG);
                        mToast.show();

                    } else if (payment_mode_type == null) {
                        Toast mToast = Toast.makeText(getApplicationContext(), "Select payment plan.", Toast.LENGTH_LONG);
                        mToast.show();

                    } else {

                        // The argument order must match the indexes read in doInBackground:
                        // args[0] is the parent name and args[9] the plan letter.
                        new TakeAdmissionStepOne().execute(s_name, s_c_name, s_gender, s_age, check_value, check_value_food, school_id, uid, service_id, payment_mode_type);
                    }


                }


            });

            // Regular weight goes to the inputs and labels; the bold face set below goes to the
            // section headings.
            Typeface tf = Typeface.createFromAsset(getAssets(), "Cantarell-Regular.ttf");
            setGroupFont(tf, name_parent, child_name, gender, age,
                    next, pick_drop_text, food_snack_text);

            Typeface tf_second = Typeface.createFromAsset(getAssets(), "Cantarell-Bold.ttf");
            setGroupFont_one(tf_second, other_detail, school_name_text,
                    parent_detail, admission_detail);
        } else {
            Toast mToast = Toast.makeText(TakeAdmissionNew.this, "Network error:Please try again later.", Toast.LENGTH_LONG);
            mToast.show();
        }
    }


    /**
     * Applies one typeface to each view passed in; with no views given the loop does nothing.
     */
    public static void setGroupFont(Typeface tf, TextView... textViews) {
        for (TextView textView : textViews) {
            textView.setTypeface(tf);
        }
    }

    /**
     * Same loop as setGroupFont; onCreate calls it with the bold typeface.
     */
    public static void setGroupFont_one(Typeface tf_second, TextView... textViews) {
        for (TextView textView : textViews) {
            textView.setTypeface(tf_second);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Takes the ten form strings, posts them to the admission endpoint off the main thread, and
     * returns the first line of the reply. onPreExecute and onPostExecute run on the main thread
     * and swap the form for the progress bar and back.
     */
    private class TakeAdmissionStepOne extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The bar is restyled on every run; it animates to the fixed value 45 over 2.5 seconds
            // and does not track the request's real progress.
            circularProgressBar.setColor(ContextCompat.getColor(getApplicationContext(), R.color.baby_brown));
            circularProgressBar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

            circularProgressBar.setProgressBarWidth(getResources().getDimension(R.dimen.toolbar_elevation));
            circularProgressBar
                    .setBackgroundProgressBarWidth(getResources().getDimension(R.dimen.progress_dim));
            int animationDuration = 2500; // 2500ms = 2,5s
            circularProgressBar.setProgressWithAnimation(45, animationDuration);

            circularProgressBar.setVisibility(View.VISIBLE);
            // The form is hidden while the request runs so it can't be submitted again. It is
            // shown again in onPostExecute, whatever the reply.
            linear_scroll.setVisibility(View.GONE);

        }

        @Override
        protected String doInBackground(String... args) {


            String result;
            try {

                // These locals hide the outer fields with the same names, so each value here comes
                // from the arguments, not from the activity.
                String parent_name = args[0];
                String kid_one_name = args[1];
                String kid_one_gender = args[2];
                String kid_one_age = args[3];
                String pick_up_drop = args[4];
                String food_snaks = args[5];
                String school_id = args[6];
                String u_id = args[7];
                String service_id = args[8];
                String payment_mode_type = args[9];


                String link = WebService.ADMISSION_DETAIL_STEP_ONE;
                // Builds a form-encoded body: each name and value is URL-encoded as UTF-8 and
                // pairs are joined by "&". A parent named "Anna Marie" goes out as
                // parent_name=Anna+Marie.
                String data = URLEncoder.encode("parent_name", "UTF-8") + "=" + URLEncoder.encode(parent_name, "UTF-8");
                data += "&" + URLEncoder.encode("kid_one_name", "UTF-8") + "=" + URLEncoder.encode(kid_one_name, "UTF-8");
                data += "&" + URLEncoder.encode("kid_one_age", "UTF-8") + "=" + URLEncoder.encode(kid_one_age, "UTF-8");
                data += "&" + URLEncoder.encode("kid_one_gender", "UTF-8") + "=" + URLEncoder.encode(kid_one_gender, "UTF-8");
                data += "&" + URLEncoder.encode("pick_up_drop", "UTF-8") + "=" + URLEncoder.encode(pick_up_drop, "UTF-8");
                data += "&" + URLEncoder.encode("food_snaks", "UTF-8") + "=" + URLEncoder.encode(food_snaks, "UTF-8");
                data += "&" + URLEncoder.encode("school_id", "UTF-8") + "=" + URLEncoder.encode(school_id, "UTF-8");
                data += "&" + URLEncoder.encode("u_id", "UTF-8") + "=" + URLEncoder.encode(u_id, "UTF-8");
                data += "&" + URLEncoder.encode("service_id", "UTF-8") + "=" + URLEncoder.encode(service_id, "UTF-8");
                data += "&" + URLEncoder.encode("payment_mode_type", "UTF-8") + "=" + URLEncoder.encode(payment_mode_type, "UTF-8");


                URL url = new URL(link);


                URLConnection conn = url.openConnection();
                // Enabling output on an HTTP connection makes it send a POST carrying the body
                // written below.
                conn.setDoOutput(true);
                // After URL-encoding the body is plain ASCII, so the writer's default charset does
                // not change the bytes sent.
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();


                // Reading the input stream sends the request and waits for the reply; an HTTP
                // error status raises an IOException, which the catch below turns into the result.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = reader.readLine();


                // Read Server Response (first line only)
                if (line != null) {
                    sb.append(line);
                }
                reader.close();
                wr.close();
                result = sb.toString();
            } catch (Exception e) {
                // Any failure is returned as text beginning "Exception: "; onPostExecute then
                // fails to parse it as JSON, and the user sees no message.
                result = "Exception: " + e.getMessage();
            }
            return result;
        }


        @Override
        protected void onPostExecute(String result) {

            // The raw reply is logged before parsing.
            Log.d("result", result);
            circularProgressBar.setVisibility(View.GONE);
            // The form is made visible again, also so that it is there when the user comes back
            // from TakeAdmissionDetail.
            linear_scroll.setVisibility(View.VISIBLE);
            try {
                // The expected reply looks like {"result":{"msg":"1","admission_id":"42"}}; any
                // other shape throws JSONException and skips the rest of this block.
                JSONObject resultObject = new JSONObject(result).getJSONObject("result");
                msg = resultObject.getString("msg");


                // Only "1" moves on; "0" and any other msg leave the user on the form with no
                // message.
                if (msg.equals("1")) {

                    admission_id = resultObject.getString("admission_id");
                    SharedPreferences settings = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("admission_id", admission_id);
                    // This is the activity's field, the plan letter chosen at submit, not the
                    // task's argument.
                    editor.putString("payment_mode_type", payment_mode_type);
                    editor.commit();

                    // This activity is not finished, so pressing back from TakeAdmissionDetail
                    // returns to the filled-in form.
                    Intent intent = new Intent(TakeAdmissionNew.this, TakeAdmissionDetail.class);
                    startActivity(intent);


                } else if (msg.equals("0")) {
                }

            } catch (JSONException e) {

                // Parse errors are only printed to the log; the form is already visible again for
                // another try.
                e.printStackTrace();
            }


        }

    }


}
