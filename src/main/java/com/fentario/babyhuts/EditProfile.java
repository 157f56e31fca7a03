/*
 * Lets the signed-in user view and edit their profile. On creation the form is first filled from
 * values cached in LoginPrefs; ProfileDetails then fetches the profile for the stored uid and
 * overwrites the fields with the server's reply. Tapping save checks the five editable fields in
 * order, and if all pass, EditProfileWeb posts them with the uid to the edit-profile service and
 * closes the screen on a "1" reply. Both background tasks share the circular progress bar and the
 * scrolling form: each hides the form and shows the bar before its request, then swaps them back
 * when the reply arrives. When the network check fails at creation, none of this is set up and
 * only a toast is shown.
 */
package com.fentario.babyhuts;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class EditProfile extends ActionBarActivity {
    /**
     * Editable inputs; the email is shown in a separate field and is not part of what save sends.
     */
    EditText fname,lastname,address_edit,mobilenumber,city;
    /**
     * Trimmed raw input captured in the save handler; only mobileInput is sent as it is, while the
     * other four go out in their capitalised form.
     */
    String firstNameInput,lastNameInput,mobileInput,addressInput,cityInput;
    String address,city_string;
    ProgressDialog progressDialog;
    /**
     * Cached copies from LoginPrefs, each empty when its key is missing, used only to pre-fill the
     * form before the server reply.
     */
    String first_name,last_name,mobile_number,email_address,uid;
    String msg;
    /**
     * Capitalised values from the profile reply; they are written inside the reply loop and read
     * after it, so they hold the last array entry's values.
     */
    String cap_f,cap_l,cap_a,cap_c_name;
    String c_name;
    public static final String PREFS_NAME = "LoginPrefs";
    SharedPreferences settings;
    TextView name_text,lastname_text,mobile_text,address_text,city_text;
    TextView tool_bar_text;
    Button save;
    CircularProgressBar circularProgressBar;
    JSONArray profileinfo = null;
    TextView email_address_text;
    EditText edittext_email_address;
    /**
     * Raw strings from the last entry of the profile reply.
     */
    String fetchedFirstName;
    String fetchedLastName;
    String fetchedMobile;
    String fetchedAddress;
    LinearLayout linear_scroll;
    /**
     * Capitalised save-handler values that are the ones actually posted.
     */
    String capFirstName;
    String capLastName;
    String capAddress;
    String capCity;
    private Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_edit);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.new_babyhut_dark_color));

        }
        // uid is the key for both server calls; its default of the empty string is sent as it is
        // when nothing was stored.
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        uid=settings.getString("uid","");
        first_name=settings.getString("user_name","");
        last_name=settings.getString("last_name","");
        mobile_number=settings.getString("mobile_no","");
        email_address=settings.getString("email_id","");
        address=settings.getString("address","");
        city_string=settings.getString("city","");

        toolbar=(Toolbar)findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tool_bar_text=(TextView) findViewById(R.id.tool_bar_text);
        tool_bar_text.setText("Edit Profile");

        // Views are looked up and listeners set only when online, so an offline launch leaves the
        // fields unfilled and the save button without a listener.
        if (CheckNetwork.isInternetAvailable(EditProfile.this)) {
            //---findviewbyid----
            linear_scroll = (LinearLayout) findViewById(R.id.linear_scroll);
            name_text = (TextView) findViewById(R.id.name_text);
            lastname_text = (TextView) findViewById(R.id.lastname_text);
            mobile_text = (TextView) findViewById(R.id.mobile_text);
            address_text = (TextView) findViewById(R.id.address_text);
            city_text = (TextView) findViewById(R.id.city_text);
            email_address_text = (TextView) findViewById(R.id.email_address);
            edittext_email_address = (EditText) findViewById(R.id.edittext_email_address);

            fname = (EditText) findViewById(R.id.name);
            lastname = (EditText) findViewById(R.id.last_name);
            address_edit = (EditText) findViewById(R.id.address);
            mobilenumber = (EditText) findViewById(R.id.mobile_number);
            city = (EditText) findViewById(R.id.city);
            save = (Button) findViewById(R.id.save);

            circularProgressBar = (CircularProgressBar) findViewById(R.id.yourCircularProgressbar);
            //----settextvalues-----

            fname.setText(first_name);
            lastname.setText(last_name);
            mobilenumber.setText(mobile_number);
            edittext_email_address.setText(email_address);
            address_edit.setText(address);
            city.setText(city_string);
            // The cached values just shown are a first view. ProfileDetails hides the form now
            // and, once the server replies, replaces the name, mobile, address and city fields,
            // while the email stays as cached.
            new ProfileDetails().execute(uid);

            // setting font
            Typeface tf_pick = Typeface.createFromAsset(getAssets(), "Cantarell-Regular.ttf");
            // Regular face for the five input fields, bold face for the six labels.
            setGroupFont(tf_pick, fname, lastname, address_edit, mobilenumber, city);
            Typeface tf_second = Typeface.createFromAsset(getAssets(), "Cantarell-Bold.ttf");
            setGroupFont_one(tf_second, name_text, lastname_text,
                    mobile_text, address_text, city_text,email_address_text);

            //---onclick----
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each value is trimmed and, except the mobile number, word-capitalised before
                    // the checks, so "  jOHN " becomes "John" and a field holding only spaces
                    // counts as empty.
                    firstNameInput = fname.getText().toString().trim();
                    capFirstName = WordUtils.capitalizeFully(firstNameInput);
                    lastNameInput = lastname.getText().toString().trim();
                    capLastName = WordUtils.capitalizeFully(lastNameInput);
                    mobileInput = mobilenumber.getText().toString().trim();
                    addressInput = address_edit.getText().toString().trim();
                    capAddress= WordUtils.capitalizeFully(addressInput);
                    cityInput = city.getText().toString().trim();
                    capCity= WordUtils.capitalizeFully(cityInput);

                    // Checks stop at the first failure and show one toast, in this order: first
                    // name, last name, empty mobile, mobile length, address, city.
                    if (capFirstName.equals("")) {
                        Toast toast = Toast.makeText(getApplicationContext(), "Enter first name.", Toast.LENGTH_SHORT);
                        toast.show();

                    } else {
                        if (capLastName.equals("")) {
                            Toast toast = Toast.makeText(getApplicationContext(), "Enter last name.", Toast.LENGTH_SHORT);
                            toast.show();

                        }

                        else {
                            if (mobileInput.equals("")) {
                                Toast toast = Toast.makeText(getApplicationContext(), "Enter ten digit mobile number.", Toast.LENGTH_SHORT);
                                toast.show();
                            }

                            else {
                                // Only the character count is checked, not that the characters are
                                // digits: "98765 43210" has eleven characters and is rejected,
                                // while any ten characters pass.
                                if (mobileInput.length()!=10) {
                                    Toast toast = Toast.makeText(getApplicationContext(), "Mobile number must be of ten digit.", Toast.LENGTH_SHORT);
                                    toast.show();
                                }else {
                                    if (capAddress.equals("")) {
                                        Toast toast = Toast.makeText(getApplicationContext(), "Enter current address.", Toast.LENGTH_SHORT);
                                        toast.show();
                                    }

                                    else {
                                        if (capCity.equals("")) {
                                            Toast toast = Toast.makeText(getApplicationContext(), "Enter city name.", Toast.LENGTH_SHORT);
                                            toast.show();
                                        }

                                        else
                                        {
                                            // This order fixes params[0] to params[4] in
                                            // EditProfileWeb.doInBackground: first name, last
                                            // name, mobile, address, city.
                                            new EditProfileWeb().execute(capFirstName, capLastName,mobileInput,capAddress,capCity);
                                        }
                                    }
                                }}}}}});


        } else {
            Toast toast = Toast.makeText(EditProfile.this, "Network error:Please try again later.", Toast.LENGTH_LONG);
            toast.show();
        }

    }

    /**
     * Posts the edited profile and reports the outcome; while it runs, the form is hidden behind
     * the progress bar.
     */
    private class EditProfileWeb extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            // Same bar setup as in ProfileDetails. The bar animates to 75 percent over 2.5 seconds
            // as a fixed visual, not tied to the request's real progress.
            circularProgressBar.setColor(ContextCompat.getColor(getApplicationContext(), R.color.baby_brown));
            circularProgressBar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            circularProgressBar.setProgressBarWidth(getResources().getDimension(R.dimen.toolbar_elevation));
            circularProgressBar.setBackgroundProgressBarWidth(getResources().getDimension(R.dimen.progress_dim));
            int animationDuration = 2500; // 2500ms = 2,5s
            circularProgressBar.setProgressWithAnimation(75, animationDuration);
            circularProgressBar.setVisibility(View.VISIBLE);
            // Hides the form; onPostExecute shows it again whatever the outcome.
            linear_scroll.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
             String response;
            try {


                String fname = params[0];
                String lname = params[1];
                String mobile = params[2];
                String address = params[3];
                String city = params[4];


                String link = WebService.EDIT_PROFILE;
                // The uid comes from the activity field read in onCreate, not from params. The
                // body becomes, for example,
                // uid=7&fname=John&lname=Smith&mobile=9876543210&address=12+Main+Road&city=Pune.
                String data = URLEncoder.encode("uid", "UTF-8") + "="
                        + URLEncoder.encode(uid, "UTF-8");
                data += "&" + URLEncoder.encode("fname", "UTF-8") + "="
                        + URLEncoder.encode(fname, "UTF-8");
                data += "&" + URLEncoder.encode("lname", "UTF-8") + "="
                        + URLEncoder.encode(lname, "UTF-8");
                data += "&" + URLEncoder.encode("mobile", "UTF-8") + "="
                        + URLEncoder.encode(mobile, "UTF-8");
                data += "&" + URLEncoder.encode("address", "UTF-8") + "="
                        + URLEncoder.encode(address, "UTF-8");
                data += "&" + URLEncoder.encode("city", "UTF-8") + "="
                        + URLEncoder.encode(city, "UTF-8");

                URL url = new URL(link);
                URLConnection conn = url.openConnection();
                // Enabling output turns the request into a POST carrying the form body.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(
                        conn.getOutputStream());
                wr.write(data);
                wr.flush();
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                // Only the first line of the reply is kept, so the JSON must arrive on a single
                // line.
                if ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                wr.close();
                response = sb.toString();
            } catch (Exception e) {
                // Failures become a non-JSON message, which makes onPostExecute show the network
                // error toast.
                response = "Exception: " + e.getMessage();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("result", result);

            // The bar is hidden and the form shown before parsing, so the form comes back even
            // when the reply cannot be parsed.
            circularProgressBar.setVisibility(View.GONE);
            linear_scroll.setVisibility(View.VISIBLE);
            try {
                JSONObject jsonObj = new JSONObject(result);
                JSONObject result_obj = jsonObj.getJSONObject("result");
                msg = result_obj.getString("msg");
                // Success is signalled only by result.msg equal to "1", and the screen then
                // closes. The saved values are not written back to LoginPrefs here.
                if (msg.equals("1")) {

                    Toast toast = Toast.makeText(getApplicationContext(), "Your profile updated successfully.", Toast.LENGTH_LONG);
                    toast.show();
                    finish();


                }
                else {

                    Toast toast = Toast.makeText(getApplicationContext(), "Sorry, profile not updated.", Toast.LENGTH_LONG);
                    toast.show();

                }
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "Network error:Please try again later.", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
    /**
     * Applies one typeface to any number of text views; Button and EditText qualify because they
     * are TextView subclasses.
     */
    public static void setGroupFont(Typeface tf, TextView... params) {
        for (TextView tv : params) {
            tv.setTypeface(tf);
        }}

    /**
     * Same loop as setGroupFont, used here for the bold label face.
     */
    public static void setGroupFont_one(Typeface tf_second, TextView... params) {
        for (TextView ts : params) {
            ts.setTypeface(tf_second);
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Installs multidex support while the base context is attached, ahead of onCreate.
        MultiDex.install(this);
    }


    /**
     * Fetches the stored profile for the uid passed as params[0] and fills the form fields from
     * the reply.
     */
    private class ProfileDetails extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            circularProgressBar.setColor(ContextCompat.getColor(getApplicationContext(), R.color.baby_brown));
            circularProgressBar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            circularProgressBar.setProgressBarWidth(getResources().getDimension(R.dimen.toolbar_elevation));
            circularProgressBar.setBackgroundProgressBarWidth(getResources().getDimension(R.dimen.progress_dim));
            int animationDuration = 2500; // 2500ms = 2,5s
            circularProgressBar.setProgressWithAnimation(75, animationDuration);
            circularProgressBar.setVisibility(View.VISIBLE);
            linear_scroll.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            String response;
            try {
                String id = params[0];

                String link = WebService.PROFILE_DETAILS;
                // The key here is user_id, unlike the uid key that EditProfileWeb sends.
                String data = URLEncoder.encode("user_id", "UTF-8") + "="
                        + URLEncoder.encode(id, "UTF-8");

                URL url = new URL(link);
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(
                        conn.getOutputStream());
                wr.write(data);
                wr.flush();
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                if ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                response = sb.toString();
            } catch (Exception e) {
                response = "Exception: " + e.getMessage();
            }
            return response;
        }
        @Override
        protected void onPostExecute(String result) {
            Log.d("result", result);
            circularProgressBar.setVisibility(View.GONE);
            linear_scroll.setVisibility(View.VISIBLE);

            try {
                // Expected shape:
                // {"result":{"msg":"1","arr_item_list":[{"ufname":..,"ulname":..,"umobile":..,"uaddress":..,"city":..}]}}.
                // A missing key throws and is only logged, which leaves the cached values in the
                // form.
                JSONObject jsonObj = new JSONObject(result);
                JSONObject result_obj = jsonObj.getJSONObject("result");
                msg = result_obj.getString("msg");
                if (msg.equals("1"))
                {

                    //---- profile info-------
                    JSONArray profileinfo = result_obj.getJSONArray("arr_item_list");

                    if (profileinfo != null) {
                        // Every entry overwrites the same fields, so with several entries the last
                        // one wins. With an empty array the loop does nothing, and the setText
                        // calls below use whatever those fields already held, null on the first
                        // fetch.
                        for (int i = 0; i < profileinfo.length(); i++) {
                            JSONObject jsonObject = profileinfo.getJSONObject(i);
                            fetchedFirstName = jsonObject.getString("ufname");
                            // For example "rAVI" becomes "Ravi"; the mobile number is kept exactly
                            // as received.
                            cap_f = WordUtils.capitalizeFully(fetchedFirstName);

                            fetchedLastName = jsonObject.getString("ulname");
                            cap_l = WordUtils.capitalizeFully(fetchedLastName);

                            fetchedMobile = jsonObject.getString("umobile");

                            fetchedAddress = jsonObject.getString("uaddress");
                            cap_a = WordUtils.capitalizeFully(fetchedAddress);

                            c_name = jsonObject.getString("city");
                            cap_c_name=WordUtils.capitalizeFully(c_name);



                        }
                        //---------settext------------
                        fname.setText(cap_f);
                        lastname.setText(cap_l);
                        mobilenumber.setText(fetchedMobile);
                        address_edit.setText(cap_a);
                        city.setText(cap_c_name);

                    }


                } else {

                    // Any msg other than "1" shows only a generic toast and leaves the cached
                    // values in place.
                    Toast toast = Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG);
                    toast.show();
                }

            } catch (JSONException e) {
                // Parse failures, including the "Exception: " text from a failed request, are only
                // logged, so no toast appears and the form keeps the cached values.
                e.printStackTrace();
            }

        }

    }
}
