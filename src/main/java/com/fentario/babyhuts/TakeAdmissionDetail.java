/*
 * Shows a payment summary for a child's admission and hands the payment details on to the Payment
 * screen. onCreate reads the parent's name, contact details, the pickup and food flags, the ids
 * and the payment mode from the "LoginPrefs" preferences, and fills or hides views to match. It
 * then starts AdmissionDetails, which posts the school and admission ids to the admission detail
 * service and, on a reply whose msg is "1", writes the pickup fee and total into the views. The
 * click handler on make_payment reads the amount from month_multiply, which only that reply fills,
 * then validates the fields, stores them back in the same preferences and starts Payment.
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
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TakeAdmissionDetail extends ActionBarActivity {

    /**
     * Opened once in onCreate; the same file is read for the stored profile and later written by
     * the click handler through editor.
     */
    SharedPreferences settings;
    public static final String PREFS_NAME = "LoginPrefs";
    SharedPreferences.Editor editor;

    private Toolbar toolbar;
    TextView tool_bar_text;

    TextView payment_detail, parent_detail, pick_drop, food, pick_drop_fee, foodfee, temp, amt_pay, get_rs,
            name_parent, pick_rs, food_rs, month_multiply;
    EditText contact_number, address;

    /**
     * Most of these are loaded from preferences in onCreate; msg, pick_fee and
     * total_calculated_amt are set only in AdmissionDetails.onPostExecute.
     */
    String uid, school_id, admission_id, payment_mode_type, msg, total_calculated_amt, food_status, parent_name,
            email_address, mobile_number, pick_fee, pick_charges_string, last_name, pick_status;

    RelativeLayout pick_relative, food_relative, total_per_month_relative;

    LinearLayout linear_scroll;

    CircularProgressBar circularProgressBar;

    Button make_payment;

    Dialog dialog;

    ProgressDialog progressDialog;

    JSONArray profileinfo = null;

    /**
     * Captured from the views at click time, after any edits the user made to the contact fields.
     */
    String nameText, contactText, emailText, amountText, spinner_month;

    String temporary = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.take_admission_detail);

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.new_babyhut_dark_color));
        }


            /* *****************************Custom toolbar********************* */

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // setSupportActionBar above is what makes getSupportActionBar return this toolbar, so the
        // two calls must stay in this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tool_bar_text = (TextView) findViewById(R.id.tool_bar_text);

        tool_bar_text.setText("Payment");

            /* *****************************Custom toolbar********************* */

        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        editor = settings.edit();

        circularProgressBar = (CircularProgressBar) findViewById(R.id.yourCircularProgressbar);


        // With no network, no request is sent and make_payment gets no listener, so the screen
        // shows only the layout.
        if (CheckNetwork.isInternetAvailable(TakeAdmissionDetail.this)) {

            linear_scroll = (LinearLayout) findViewById(R.id.linear_scroll);

            payment_detail = (TextView) findViewById(R.id.payment_detail);
            parent_detail = (TextView) findViewById(R.id.parent_detail);
            pick_drop_fee = (TextView) findViewById(R.id.pick_drop_fee);
            temp = (TextView) findViewById(R.id.temp);
            name_parent = (TextView) findViewById(R.id.name_parent);
            pick_drop = (TextView) findViewById(R.id.pick_drop);
            food = (TextView) findViewById(R.id.food);
            amt_pay = (TextView) findViewById(R.id.amt_pay);
            get_rs = (TextView) findViewById(R.id.get_rs);

            foodfee = (TextView) findViewById(R.id.foodfee);
            pick_rs = (TextView) findViewById(R.id.pick_rs);
            food_rs = (TextView) findViewById(R.id.food_rs);

            food_relative = (RelativeLayout) findViewById(R.id.food_relative);
            pick_relative = (RelativeLayout) findViewById(R.id.pick_relative);

            total_per_month_relative = (RelativeLayout) findViewById(R.id.total_per_month_relative);

            contact_number = (EditText) findViewById(R.id.contact_number);
            address = (EditText) findViewById(R.id.address);
            month_multiply = (TextView) findViewById(R.id.month_multiply);

            // Shown by default; onPostExecute hides it again when the fee is not plain digits.
            pick_rs.setVisibility(View.VISIBLE);

            // Expected to be "1" or "0"; any other value, including the empty default, leaves the
            // pickup row as the layout declares it.
            pick_status = settings.getString("yes_pick", "");

            parent_name = settings.getString("user_name", "");
            email_address = settings.getString("email_id", "");
            mobile_number = settings.getString("mobile_no", "");
            pick_charges_string = settings.getString("pick_charges_string", "");
            last_name = settings.getString("last_name", "");

            // With both names empty this yields " ", which the click handler trims to "" and
            // rejects as a missing parent name.
            String parent_name_append = String.valueOf(new StringBuilder().append(parent_name).append(" ").append(last_name));

            name_parent.setText(parent_name_append);
            contact_number.setText(mobile_number);
            address.setText(email_address);


            if (pick_status.equals("1")) {
                pick_relative.setVisibility(View.VISIBLE);
                Typeface tf = Typeface.createFromAsset(getAssets(), "Cantarell-Regular.ttf");
                TakeAdmissionDetail.setGroupFont_forPick(tf, pick_drop, pick_rs, pick_drop_fee);
            } else if (pick_status.equals("0")) {
                pick_relative.setVisibility(View.GONE);
            }

            food_status = settings.getString("yes_food", "");

            // Same rule as the pickup flag: only "1" shows and styles the food row, only "0" hides
            // it.
            if (food_status.equals("1")) {
                food_relative.setVisibility(View.VISIBLE);
                Typeface tf = Typeface.createFromAsset(getAssets(), "Cantarell-Regular.ttf");
                TakeAdmissionDetail.setGroupFont_forfood(tf, food, food_rs, foodfee);
            } else if (food_status.equals("0")) {
                food_relative.setVisibility(View.GONE);
            }

            uid = settings.getString("uid", "");
            school_id = settings.getString("id", "");
            admission_id = settings.getString("admission_id", "");
            payment_mode_type = settings.getString("payment_mode_type", "");

            // Only the five letters H, D, W, M and Y set a label; any other mode leaves amt_pay
            // with its layout text.
            if (payment_mode_type.equals("H")) {
                amt_pay.setText("Amount to pay per Hour");
            } else if (payment_mode_type.equals("D")) {
                amt_pay.setText("Amount to pay per Day");
            } else if (payment_mode_type.equals("W")) {
                amt_pay.setText("Amount to pay per Week");
            } else if (payment_mode_type.equals("M")) {
                amt_pay.setText("Amount to pay per Month");
            } else if (payment_mode_type.equals("Y")) {
                amt_pay.setText("Amount to pay per Year");
            }

            // Runs off the UI thread; its onPostExecute touches views found above, so this call
            // must come after those findViewById lookups.
            new AdmissionDetails().execute(school_id, admission_id);

            Typeface tf = Typeface.createFromAsset(getAssets(), "Cantarell-Regular.ttf");
            TakeAdmissionDetail.setGroupFont(tf, name_parent, contact_number, address, amt_pay, get_rs, month_multiply);

            Typeface tf_second = Typeface.createFromAsset(getAssets(), "Cantarell-Bold.ttf");
            TakeAdmissionDetail.setGroupFont_one(tf_second, parent_detail, payment_detail);

            make_payment = (Button) findViewById(R.id.make_payment);


            // Checks run in order and stop at the first failure, each showing one toast; only when
            // all pass is anything stored or Payment started.
            make_payment.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    nameText = name_parent.getText().toString().trim();
                    contactText = contact_number.getText().toString().trim();
                    emailText = address.getText().toString().trim();
                    amountText = month_multiply.getText().toString().trim();

                    temporary = temp.getText().toString().trim();

                    if (nameText.equals("")) {
                        Toast toast = Toast.makeText(getApplicationContext(),
                                "Please enter parent name.", Toast.LENGTH_LONG);
                        toast.show();
                    } else if (contactText.equals("")) {
                        Toast toast = Toast.makeText(getApplicationContext(),
                                "Please enter mobile number.", Toast.LENGTH_LONG);
                        toast.show();
                    } else if (contactText.length() < 10) {
                        Toast toast = Toast.makeText(getApplicationContext(),
                                "Mobile number must be of ten digit.", Toast.LENGTH_LONG);
                        toast.show();
                    } else if (emailText.equals("")) {
                        Toast toast = Toast.makeText(getApplicationContext(),
                                "Please enter email address.", Toast.LENGTH_LONG);
                        toast.show();
                    } else if(isValidEmail(emailText) == false) {

                        Toast.makeText(getApplicationContext(),
                                "Please enter valid email address.", Toast.LENGTH_SHORT).show();

                    } else if (amountText.equals("")) {
                        Toast toast = Toast.makeText(getApplicationContext(),
                                "Sorry, no amount to pay.", Toast.LENGTH_LONG);
                        toast.show();
                    } else {

                        // commit writes synchronously, so these keys are saved before Payment is
                        // started below.
                        editor.putString("firstname", nameText);
                        editor.putString("phone", contactText);
                        editor.putString("email", emailText);
                        editor.putString("amount", amountText);
                        editor.putString("productinfo", "Babyhut");
                        editor.putString("mode", "0");
                        editor.commit();

                        Intent intent = new Intent(getApplicationContext(),
                                Payment.class);
                        startActivity(intent);

                    }

                }
            });

        } else {
            Toast.makeText(getApplicationContext(),
                    "Network error:Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * MultiDex.install must run here, before other app code loads classes from secondary dex
     * files.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        MultiDex.install(this);
    }


    /**
     * Applies one typeface to every view passed; the three helpers below do exactly the same and
     * differ only in name.
     */
    public static void setGroupFont(Typeface tf, TextView... params) {
        for (TextView tv : params) {
            tv.setTypeface(tf);
        }
    }

    public static void setGroupFont_one(Typeface tf_second, TextView... params) {
        for (TextView tv : params) {
            tv.setTypeface(tf_second);
        }
    }

    public static void setGroupFont_forPick(Typeface tf_second, TextView... params) {
        for (TextView tv : params) {
            tv.setTypeface(tf_second);
        }
    }

    public static void setGroupFont_forfood(Typeface tf_second, TextView... params) {
        for (TextView tv : params) {
            tv.setTypeface(tf_second);
        }
    }


    private boolean isValidEmail(String email) {
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        java.util.regex.Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }


    /**
     * Takes school_id and admission_id as its two arguments and returns the raw reply text for
     * onPostExecute to parse.
     */
    private class AdmissionDetails extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            String school_id = args[0];
            String admission_id = args[1];

            // The body is form-encoded, e.g. ids 5 and 12 give "school_id=5&admission_id=12";
            // setDoOutput(true) makes the HTTP connection send it as a POST.
            String link = WebService.ADMISSION_DETAIL;
            String data, response = "";
            try {
                data = URLEncoder.encode("school_id", "UTF-8") + "="
                        + URLEncoder.encode(school_id, "UTF-8");
                data += "&" + URLEncoder.encode("admission_id", "UTF-8") + "="
                        + URLEncoder.encode(admission_id, "UTF-8");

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
                // only the first line of the response is used
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                    break;
                }
                reader.close();
                wr.close();
                response = sb.toString();
            } catch (Exception e) {
                response = "Exception: " + e.getMessage();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {

            // result is never null here, since every path through doInBackground returns a built
            // string.
            Log.d("result", result);

            try {
                // Expected shape:
                // {"result":{"msg":"1","arr_fees_amount":{"picky_up_charges":"…","toatal_calculated_amt":"…"}}}.
                // The key spellings must match the service exactly.
                JSONObject jsonObject = new JSONObject(result);
                jsonObject = jsonObject.getJSONObject("result");

                msg = jsonObject.getString("msg");

                // Any other msg leaves the fee and total views untouched, so the amount stays
                // empty and payment is refused.
                if (msg.equals("1")) {

                    jsonObject = jsonObject.getJSONObject("arr_fees_amount");
                    pick_fee = jsonObject.getString("picky_up_charges");
                    total_calculated_amt = jsonObject.getString("toatal_calculated_amt");

                    // A plain string comparison: "0.00" hides the total row, but "0" or "0.0"
                    // would not.
                    if (total_calculated_amt.equals("0.00")) {
                        total_per_month_relative.setVisibility(View.GONE);
                        findViewById(R.id.total_per_month_view).setVisibility(View.GONE);
                    }

                    // This hides the pickup row even when yes_pick was "1", so the service fee
                    // takes precedence over the stored flag.
                    if (pick_fee.equals("0.00") || pick_fee.equals("")) {
                        pick_relative.setVisibility(View.GONE);
                        findViewById(R.id.pick_view).setVisibility(View.GONE);
                    }

                    // Only whole-digit fees such as "150" keep the currency label; "150.00" fails
                    // [0-9]+ and hides pick_rs, though the fee text is set either way.
                    if (pick_fee.matches("[0-9]+")) {

                        pick_drop_fee.setText(pick_fee);
                        pick_rs.setVisibility(View.VISIBLE);

                    } else {

                        pick_drop_fee.setText(pick_fee);
                        pick_rs.setVisibility(View.GONE);
                    }

                    // This is the value the click handler later reads as the amount to pay.
                    month_multiply.setText(total_calculated_amt);
                    pick_drop_fee.setText(pick_fee);

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
