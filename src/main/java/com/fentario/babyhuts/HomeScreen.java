/*
 * Runs the home screen: it checks the network, opens the first-run screen once and asks for
 * location permissions. It then turns the device position into a city name through a web lookup
 * and sends each service tile to the matching next screen. Coordinates from GPSTracker are saved
 * in the LoginPrefs store and posted by CityFind, whose reply fills msg, msg_string and cityName.
 * The tile listeners read those fields, so a tap is only routed once a reply has been parsed.
 * Lookups run from the permission callback and again on every onResume, and with no network the
 * activity opens NoNetConnection instead.
 */
package com.fentario.babyhuts;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;
import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

/**
 * Extends the permission helper activity so that askCompactPermissions and its PermissionResult
 * callback are available in onCreate.
 */
public class HomeScreen extends ActivityManagePermission {
    ImageView pre_school_day_care;

    /**
     * Service tiles; each listener stores its own preference keys and then routes by msg_string.
     */
    LinearLayout tool_bar_linear, pre_school_day_care_linear, toy_rental_linear, kid_hobby_linear, baby_day_care;
    LinearLayout toy_sale_linear,baby_product,coaching,kids_interior_care;

    /**
     * Opens the system application settings screen when clicked.
     */
    View.OnClickListener mOnClickListener;
    GPSTracker gps;

    /**
     * Set by HomeScreen$$ViewBinder to the activity's content root when binding runs.
     */
    @Bind(android.R.id.content) ViewGroup rootView;

    /**
     * Last position read from GPSTracker; lat and lng hold the same values as text for the
     * preferences and the lookup request.
     */
    double latitude;
    double longitude;
    String lat;
    String lng;
    /**
     * Filled from the lookup reply: msg_string "true" sends a tile to its direct screen, anything
     * else sends it to City_class. These fields stay null until the first reply is parsed.
     */
    String msg;
    String msg_string;
    String formated_address;
    String long_name;
    String cityName;
    TextView choose_service;
    /**
     * Shared by showSettingsAlert and NotAbletoFindLocation, so a new alert is only built while
     * none is on screen.
     */
    public AlertDialog myAlertDialog;
    SharedPreferences settings;
    /**
     * Preference file that holds the coordinates, service_id and home_screen for the screens
     * opened from here.
     */
    public static final String PREFS_NAME = "LoginPrefs";
    CircularProgressBar circularProgressBar;
    String Type;
    /**
     * One editor reused by every tile listener; each commit writes whatever keys were put since
     * the last commit.
     */
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen);
        if (CheckNetwork.isInternetAvailable(HomeScreen.this)) {
            // Defaults to true when the key was never written, so a fresh install opens FirstRun
            // over this screen.
            Boolean isFirstRun = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getBoolean("isFirstRun", true);
            if (isFirstRun) {
                //show start activity
                Intent intent = new Intent(HomeScreen.this, FirstRun.class);
                startActivity(intent);
            }
            // Written false on every create, and commit() stores it before returning, so the
            // onResume check that follows sees false and FirstRun is not started twice.
            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
            settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            editor = settings.edit();

            pre_school_day_care = (ImageView) findViewById(R.id.pre_school_day_care);
            tool_bar_linear = (LinearLayout) findViewById(R.id.tool_bar_linear);
            pre_school_day_care_linear = (LinearLayout) findViewById(R.id.pre_school_day_care_linear);
            toy_rental_linear = (LinearLayout) findViewById(R.id.toy_rental_linear);
            kid_hobby_linear = (LinearLayout) findViewById(R.id.kid_hobby_linear);
            toy_sale_linear = (LinearLayout) findViewById(R.id.toy_sale_linear);
            baby_product = (LinearLayout) findViewById(R.id.baby_product);
            coaching = (LinearLayout) findViewById(R.id.coaching);
            baby_day_care = (LinearLayout) findViewById(R.id.baby_day_care);
            kids_interior_care = (LinearLayout) findViewById(R.id.kids_interior_care);

            choose_service = (TextView) findViewById(R.id.choose_service);

            tool_bar_linear.setVisibility(View.VISIBLE);

            circularProgressBar = (CircularProgressBar) findViewById(R.id.yourCircularProgressbar);

            // runtime permissions for location, phone state and accounts
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.GET_ACCOUNTS};
            // The location lookup starts from the granted callback and from onResume. If permission
            // is denied, nothing is fetched and the tiles fall into their NullPointerException path.
            askCompactPermissions(permissions, new PermissionResult() {
                @Override
                public void permissionGranted() {
                    // A new tracker is made on each grant, and its canGetLocation result decides
                    // between a lookup and the settings alert.
                    gps = new GPSTracker(HomeScreen.this);
                    // check if GPS enabled
                    if (gps.canGetLocation()) {
                        // The position is read once here; a later move is only picked up on the
                        // next resume.
                        latitude = gps.getLatitude();
                        longitude = gps.getLongitude();
                        lat = String.valueOf(latitude);
                        lng = String.valueOf(longitude);

                        // Coordinates are stored before the lookup, so later screens can read them
                        // from LoginPrefs even if the lookup fails.
                        editor.putString("lat", lat);
                        editor.putString("long", lng);
                        editor.commit();
                        if (lat.equals("") && lng.equals("")) {
                            NotAbletoFindLocation();
                        } else {
                            // The lookup runs off the UI thread, so a tile tapped before it
                            // finishes still sees the previous or null fields.
                            new CityFind().execute(lat, lng);
                        }
                    } else {
                        // can't get location
                        // GPS or Network is not enabled
                        // Ask user to enable GPS/network in settings
                        showSettingsAlert();
                    }
                }

                @Override
                public void permissionNotGranted() {

                }
            });

            mOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                    startActivity(myIntent);
                }
            };

            pre_school_day_care_linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Writes only service_id "1", so home_screen keeps whatever the last tile
                        // stored; after a coaching tap, for example, it stays "5".
                        editor.putString("service_id", "1");
                        editor.commit();
                        // Only this tile also checks for an empty cityName. With an empty city it
                        // shows the location dialog instead of MainActivity or City_class.
                        if (msg_string.equals("true") && !cityName.equals("")) {
                            Intent intent = new Intent(HomeScreen.this, MainActivity.class);
                            startActivity(intent);
                        } else if (!cityName.equals("")) {
                            Bundle ServiceType = new Bundle();
                            ServiceType.putString("cityname", cityName);
                            Intent intent = new Intent(HomeScreen.this, City_class.class);
                            intent.putExtras(ServiceType);
                            startActivity(intent);
                        } else {
                            NotAbletoFindLocation();
                        }
                    } catch (NullPointerException e) {
                        Toast.makeText(getApplicationContext(), "Network error please try again later", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                }
            });

            toy_rental_linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Writes only home_screen "1", so service_id keeps its last value. The
                    // MainActivity tiles set service_id (1, 3, 6), the ToysForRent tiles set
                    // home_screen (1, 3, 4, 6, 7), and hobby and coaching set both.
                    editor.putString("home_screen", "1");
                    editor.commit();
                    try {
                        // Unlike the pre-school tile, an empty cityName still goes to City_class
                        // here.
                        if (msg_string.equals("true")) {
                            Intent intent = new Intent(HomeScreen.this, ToysForRent.class);
                            startActivity(intent);
                        } else {

                            Bundle ServiceType = new Bundle();
                            ServiceType.putString("cityname", cityName);
                            Intent intent = new Intent(HomeScreen.this, City_class.class);
                            intent.putExtras(ServiceType);
                            startActivity(intent);
                        }
                    } catch (NullPointerException e) {
                        // Reached when a tap comes before any reply has been parsed: msg_string is
                        // still null, so equals throws and this toast is shown instead of
                        // navigating.
                        Toast.makeText(getApplicationContext(), "Network error please try again later", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                }
            });

            kid_hobby_linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes service_id "3" and home_screen "2" in one commit before routing to
                    // MainActivity.
                    editor.putString("service_id", "3");
                    editor.putString("home_screen", "2");
                    editor.commit();
                    try {
                        if (msg_string.equals("true")) {
                            Intent intent = new Intent(HomeScreen.this, MainActivity.class);
                            startActivity(intent);
                        } else {
                            Bundle ServiceType = new Bundle();
                            ServiceType.putString("cityname", cityName);
                            Intent intent = new Intent(HomeScreen.this, City_class.class);
                            intent.putExtras(ServiceType);
                            startActivity(intent);
                        }
                    } catch (NullPointerException e) {
                        Toast.makeText(getApplicationContext(), "Network error please try again later", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                }
            });

            toy_sale_linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Writes home_screen "3" and leaves service_id at whatever an earlier tile
                    // stored.
                    editor.putString("home_screen", "3");
                    editor.commit();
                    try {
                        if (msg_string.equals("true")) {
                            Intent intent = new Intent(HomeScreen.this, ToysForRent.class);
                            startActivity(intent);
                        } else {
                            Bundle ServiceType = new Bundle();
                            ServiceType.putString("cityname", cityName);
                            Intent intent = new Intent(HomeScreen.this, City_class.class);
                            intent.putExtras(ServiceType);
                            startActivity(intent);
                        }
                    } catch (NullPointerException e) {
                        Toast.makeText(getApplicationContext(), "Network error please try again later", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            });

            baby_product.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Here the puts sit inside the try, unlike the toy rental and toy sale
                        // tiles; in both layouts the commit lands before routing.
                        editor.putString("home_screen", "4");
                        editor.commit();
                        if (msg_string.equals("true")) {
                            Intent intent = new Intent(HomeScreen.this, ToysForRent.class);
                            startActivity(intent);
                        } else {
                            Bundle ServiceType = new Bundle();
                            ServiceType.putString("cityname", cityName);
                            Intent intent = new Intent(HomeScreen.this, City_class.class);
                            intent.putExtras(ServiceType);
                            startActivity(intent);
                        }
                    } catch (NullPointerException e) {
                        Toast.makeText(getApplicationContext(), "Network error please try again later", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            });

            coaching.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Writes service_id "6" and home_screen "5", the second tile besides hobby
                        // that sets both keys.
                        editor.putString("service_id", "6");
                        editor.putString("home_screen", "5");
                        editor.commit();
                        if (msg_string.equals("true")) {
                            Intent intent = new Intent(HomeScreen.this, MainActivity.class);
                            startActivity(intent);
                        } else {
                            Bundle ServiceType = new Bundle();
                            ServiceType.putString("cityname", cityName);
                            Intent intent = new Intent(HomeScreen.this, City_class.class);
                            intent.putExtras(ServiceType);
                            startActivity(intent);
                        }
                    } catch (NullPointerException e) {
                        Toast.makeText(getApplicationContext(), "Network error please try again later", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            });

            baby_day_care.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Writes home_screen "6"; like the other ToysForRent tiles it does not
                        // touch service_id.
                        editor.putString("home_screen", "6");
                        editor.commit();
                        if (msg_string.equals("true")) {
                            Intent intent = new Intent(HomeScreen.this, ToysForRent.class);
                            startActivity(intent);
                        } else {
                            Bundle ServiceType = new Bundle();
                            ServiceType.putString("cityname", cityName);
                            Intent intent = new Intent(HomeScreen.this, City_class.class);
                            intent.putExtras(ServiceType);
                            startActivity(intent);
                        }
                    } catch (NullPointerException e) {
                        Toast.makeText(getApplicationContext(), "Network error please try again later", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            });

            kids_interior_care.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Writes home_screen "7" before routing.
                        editor.putString("home_screen", "7");
                        editor.commit();
                        if (msg_string.equals("true")) {
                            Intent intent = new Intent(HomeScreen.this, ToysForRent.class);
                            // Only this tile also passes cityname to ToysForRent, under the same
                            // key that City_class receives.
                            intent.putExtra("cityname",cityName);
                            startActivity(intent);
                        } else {
                            Bundle ServiceType = new Bundle();
                            ServiceType.putString("cityname", cityName);
                            Intent intent = new Intent(HomeScreen.this, City_class.class);
                            intent.putExtras(ServiceType);
                            startActivity(intent);
                        }
                    } catch (NullPointerException e) {
                        Toast.makeText(getApplicationContext(), "Network error please try again later", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // With no network at create, no views or listeners are set up and editor stays unset;
            // onResume runs the network check again.
            Intent intent = new Intent(HomeScreen.this, NoNetConnection.class);
            startActivity(intent);
        }
    }

    /**
     * Posts the coordinates to WebService.FIND_CITY and parses the reply into msg, msg_string and
     * cityName. It takes exactly two arguments, latitude then longitude, as text; an AsyncTask
     * instance runs only once, so every caller makes a new one per lookup.
     */
    private class CityFind extends AsyncTask<String, String, String> {

        /**
         * Created when the task is constructed, shown before the request starts and dismissed once
         * the reply arrives.
         */
        ProgressDialog dialog = new ProgressDialog(HomeScreen.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Please wait...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            try {
                String lat = args[0];
                String lng = args[1];

                String link = WebService.FIND_CITY;
                // Builds a URL-encoded form body; lat "12.97" and lng "77.59" give
                // lat=12.97&long=77.59.
                String data = URLEncoder.encode("lat", "UTF-8") + "=" + URLEncoder.encode(lat, "UTF-8");
                data += "&" + URLEncoder.encode("long", "UTF-8") + "=" + URLEncoder.encode(lng, "UTF-8");

                URL url = new URL(link);
                URLConnection conn = url.openConnection();
                // On an HTTP connection, setDoOutput(true) makes the request a POST that carries
                // the body written below.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                // Flushing before the input is opened makes sure the whole body has been sent
                // before the reply is awaited.
                wr.flush();
                // only the first line of the response is read
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = reader.readLine();
                if (line != null) {
                    sb.append(line);
                }
                reader.close();
                wr.close();
                // An empty reply returns an empty string, which is not valid JSON, so
                // onPostExecute shows the network-error toast.
                return sb.toString();
            } catch (Exception e) {
                // A failure comes back as plain text starting with "Exception:". It is not JSON,
                // so onPostExecute fails to parse it, leaves the fields as they were and says the
                // network failed.
                return "Exception: " + e.getMessage();

            }
        }

        @Override
        protected void onPostExecute(String result) {

            // result is never null here, because doInBackground returns either the first response
            // line or the exception text. The dialog goes whatever the reply holds.
            Log.d("result", result);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            try {

                // Expects an object like
                // {"result":{"msg":"1","msg_string":"true","city_name":"..."}}. Each getString
                // throws JSONException on a missing key and the fields are set in order, so a
                // reply without city_name still updates msg and msg_string but keeps the old
                // cityName.
                JSONObject jsonObject = new JSONObject(result);
                JSONObject resultObject = jsonObject.getJSONObject("result");
                msg = resultObject.getString("msg");
                msg_string = resultObject.getString("msg_string");
                cityName = resultObject.getString("city_name");
                // Both branches read the same key that was already stored above, so cityName ends
                // the same whether msg is "1", "0" or anything else.
                if (msg.equals("1") && msg_string.equals("true")) {
                    cityName = resultObject.getString("city_name");
                } else if (msg.equals("0")) {
                    cityName = resultObject.getString("city_name");
                }


            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "Network error please try again later", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }


        }
    }


    /**
     * Applies one typeface to every view passed; with no views the loop does nothing.
     */
    public static void setGroupFont(Typeface tf_food, TextView... params) {
        for (TextView tv : params) {
            tv.setTypeface(tf_food);
        }

    }

    /**
     * Function to show settings alert dialog
     */


    public void showSettingsAlert() {

        // Builds a new alert only when none is showing, so the permission callback and onResume
        // cannot stack two on top of each other.
        if (myAlertDialog == null || !myAlertDialog.isShowing()) {


            AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeScreen.this);

            alertDialog.setMessage("Please enable location to proceed further.");

            alertDialog.setPositiveButton("Settings",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.dismiss();
                            Intent mIntent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(mIntent);
                        }
                    });


            // Not cancelable, so the Settings button is the only way out; when the user comes
            // back, onResume runs and tries the location again.
            alertDialog.setCancelable(false);
            myAlertDialog = alertDialog.create();
            myAlertDialog.show();
        }

    }


    public void NotAbletoFindLocation() {

        // Uses the same guard and field as showSettingsAlert, so whichever alert appears first
        // blocks the other while it is showing.
        if (myAlertDialog == null || !myAlertDialog.isShowing()) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    HomeScreen.this);

            alertDialog
                    .setMessage("Not able to find location. Please off and again on your location.");

            // On pressing Settings button
            alertDialog.setPositiveButton("Settings",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.dismiss();
                            Intent mIntent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(mIntent);
                        }
                    });


            // Not cancelable, so the user has to go through location settings, and the return
            // triggers a fresh lookup in onResume.
            alertDialog.setCancelable(false);
            // Showing Alert Message
            myAlertDialog = alertDialog.create();
            myAlertDialog.show();

        }
    }

    @Override
    protected void onResume() {
        // Repeats the first-run check for the case where onCreate took the no-network branch: on a
        // fresh install without network this opens FirstRun and then stores false.
        Boolean isFirstRun = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getBoolean("isFirstRun", true);
        if (isFirstRun) {
            //show start activity
            Intent intent = new Intent(HomeScreen.this, FirstRun.class);
            startActivity(intent);
        }
        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
        // Every resume, including the one after returning from a settings screen or a child
        // activity, reads a fresh position and starts a new lookup.
        if (CheckNetwork.isInternetAvailable(getApplicationContext())) {
            gps = new GPSTracker(HomeScreen.this);
            // check if GPS enabled
            if (gps.canGetLocation()) {
                latitude = gps.getLatitude();
                longitude = gps.getLongitude();
                lat = String.valueOf(latitude);
                lng = String.valueOf(longitude);

                // onCreate assigns editor only when the network was available there.
                editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
                editor.putString("lat", lat);
                editor.putString("long", lng);
                editor.commit();
                // This condition adds a non-empty cityName check that the permission callback does
                // not have.
                if (lat.equals("") && lng.equals("") && !cityName.equals("")) {
                    NotAbletoFindLocation();
                } else {
                    new CityFind().execute(lat, lng);
                }
            } else {
                // can't get location
                // GPS or Network is not enabled
                // Ask user to enable GPS/network in settings
                showSettingsAlert();
            }
        } else {
            // Without network, each resume opens NoNetConnection again.
            Intent intent = new Intent(HomeScreen.this, NoNetConnection.class);
            startActivity(intent);
        }
        super.onResume();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files as soon as the context is attached, before onCreate
        // loads classes that may live in them.
        MultiDex.install(this);
    }
}
