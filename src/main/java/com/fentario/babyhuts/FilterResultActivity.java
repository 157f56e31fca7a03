/*
 * Shows schools found near a location within a chosen distance, using values saved in the
 * LoginPrefs preferences. onCreate reads the coordinates and distance, then starts FilterWeb,
 * which posts them as a form body on a worker thread and returns the raw reply text.
 * onPostExecute, back on the UI thread, parses that reply into HomeBean rows held in arrayList and
 * shows them through a HomeListAdapter on listView. A tap on a row saves that school's id to the
 * same preferences and opens SchoolItemDetailFinal. With no connection only a toast is shown and
 * no request is made.
 */
package com.fentario.babyhuts;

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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterResultActivity extends ActionBarActivity {

    /**
     * These fields are shared between onCreate, the click listener and FilterWeb. The per-school
     * strings are overwritten for each row parsed, so after a load they hold the last row's
     * values.
     */
    HomeBean homeBean;
    ArrayList<HomeBean> arrayList;
    HomeListAdapter homeListAdapter;
    JSONArray jarray;
    String msg, lat, lng;
    private Toolbar toolbar;
    TextView tool_bar_text;
    ProgressDialog progressDialog;
    /**
     * Both adapters use the same preferences file name, so all three classes read and write one
     * store.
     */
    public static final String PREFS_NAME = "LoginPrefs";
    SharedPreferences settings;
    ListView listView;
    String distance;
    String distance_filter;
    String list_item_id, school_name, upperString, school_address, upper_case, imgUrl, school_image_path, school_image, toy_available, eagle_eye_facility, pick_drop_facility, rating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_result);
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // clear FLAG_TRANSLUCENT_STATUS flag and change the status bar color
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.new_babyhut_dark_color));
        }

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar ran on the line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tool_bar_text = (TextView) findViewById(R.id.tool_bar_text);
        tool_bar_text.setText("Filter Result");

        // Everything below, including the list setup, runs only when online. Otherwise listView
        // stays null and no request is sent.
        if (CheckNetwork.isInternetAvailable(FilterResultActivity.this)) //returns true if internet available
        {
            listView = (ListView) findViewById(R.id.home_listview);
            arrayList = new ArrayList<HomeBean>();
            settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            lat = settings.getString("lat", "");
            lng = settings.getString("long", "");
            // Missing keys come back as empty strings, and empty values are still sent as empty
            // form fields.
            distance_filter = settings.getString("distance_filter", "");
            // A chosen place's autocomplete keys replace the "lat" and "long" fix read above; while
            // no place is chosen, the fix is kept.
            lat = settings.getString("latitude_autocomplete", lat);
            lng = settings.getString("longitude_autocomplete", lng);

            Typeface tf_one = Typeface.createFromAsset(getApplicationContext().getAssets(), "Cantarell-Regular.ttf");
            setGroupFont_one(tf_one, tool_bar_text);

            // The three parameters go in the order lat, long, distance, matching args[0], args[1]
            // and args[2] in doInBackground.
            FilterWeb filterWeb = new FilterWeb();
            filterWeb.execute(lat, lng, distance_filter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                    homeBean = (HomeBean) arg0.getItemAtPosition(position);
                    // The id reaches the next screen through preferences under the key "id", not
                    // as an intent extra.
                    list_item_id = homeBean.getList_item();

                    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                    //  SharedPreferences save preference
                    SharedPreferences.Editor editor = settings.edit();

                    editor.putString("id", list_item_id);
                    // commit writes synchronously, so the value is stored before the next activity
                    // starts.
                    editor.commit();

                    Intent intent = new Intent(getApplicationContext(), SchoolItemDetailFinal.class);
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so going back from the
                    // detail screen does not return here.
                    FilterResultActivity.this.finish();
                }
            });
        } else {
            Toast toast = Toast.makeText(FilterResultActivity.this, "Network error:Please try again later.", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Takes any number of TextViews and gives each the same typeface.
     */
    public static void setGroupFont_one(Typeface tf_one, TextView... params) {
        for (TextView tv : params) {
            tv.setTypeface(tf_one);
        }
    }

    /**
     * doInBackground runs the request off the UI thread, and onPostExecute handles the reply on
     * it. The activity's fields are touched only from onPostExecute.
     */
    public class FilterWeb extends AsyncTask<String, String, String> {
        protected String doInBackground(String... args) {

            String str = null;
            try {

                String lat = args[0];
                String lng = args[1];
                String distance = args[2];
                // Offset and limit are fixed, so this screen only asks for the first page of five.
                String offset = "0";
                String limit = "5";

                String link = WebService.FILTER_RESULT;
                // Builds a form-encoded body: with lat "12.9", long "77.5" and distance "5" it
                // becomes lat=12.9&long=77.5&distance=5&offset=0&limit=5.
                String data = URLEncoder.encode("lat", "UTF-8") + "=" + URLEncoder.encode(lat, "UTF-8");
                data += "&" + URLEncoder.encode("long", "UTF-8") + "=" + URLEncoder.encode(lng, "UTF-8");
                data += "&" + URLEncoder.encode("distance", "UTF-8") + "=" + URLEncoder.encode(distance, "UTF-8");
                data += "&" + URLEncoder.encode("offset", "UTF-8") + "=" + URLEncoder.encode(offset, "UTF-8");
                data += "&" + URLEncoder.encode("limit", "UTF-8") + "=" + URLEncoder.encode(limit, "UTF-8");


                URL url = new URL(link);
                URLConnection conn = url.openConnection();
                // setDoOutput makes the connection send a body, which for an HTTP URL turns the
                // request into a POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter
                        (conn.getOutputStream());
                wr.write(data);
                wr.flush();

                // Opening the input stream waits for the server's reply.
                BufferedReader reader = new BufferedReader
                        (new InputStreamReader(conn.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while ((line = reader.readLine()) != null) {

                    sb.append(line);


                    break;
                }

                reader.close();
                wr.close();
                str = sb.toString();
            } catch (Exception e) {
                // This text is not JSON. onPostExecute then shows the network error, and the list
                // is left unchanged.
                str = "Exception: " + e.getMessage();

            }
            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            // result is never null here: doInBackground returns either the text it read or the
            // "Exception: " message, even when that message is null.
            Log.d("result", result);
            try {
                JSONObject jobj = new JSONObject(result);
                JSONObject resultObject = jobj.getJSONObject("result");
                msg = resultObject.getString("msg");
                // msg "0" shows the not-found toast and "1" rebuilds the list. Any other value
                // leaves the list and screen as they were.
                if (msg.equals("0")) {

                    Toast toast = Toast.makeText(FilterResultActivity.this.getApplicationContext(), "School not found near by your selected distance.", Toast.LENGTH_LONG);
                    toast.show();
                } else if (msg.equals("1")) {
                    // Clearing first makes each successful load replace the rows instead of
                    // appending to them.
                    arrayList.clear();

                    jarray = resultObject.getJSONArray("school_list");
                    school_image_path = resultObject.getString("school_image_path");

                    for (int i = 0; i < jarray.length(); i++) {

                        JSONObject c = jarray.getJSONObject(i);
                        list_item_id = c.getString("id");
                        school_name = c.getString("school_name");
                        // capitalizeFully lowercases each word and then uppercases its first
                        // letter, e.g. "GREEN valley SCHOOL" becomes "Green Valley School".
                        upperString = WordUtils.capitalizeFully(school_name);

                        school_address = c.getString("city");
                        upper_case = WordUtils.capitalizeFully(school_address);
                        distance = c.getString("distance");
                        school_image = c.getString("school_image");
                        toy_available = c.getString("toys");
                        // getString throws JSONException when a key is missing, which ends the
                        // loop and shows the error toast. Rows added before that stay in arrayList
                        // and remain on screen.
                        pick_drop_facility = c.getString("picky_up_mode");
                        eagle_eye_facility = c.getString("video_rec");
                        rating = c.getString("rating");

                        // The image URL is the shared path followed by the file name with no
                        // separator added, e.g. "img/" and "a.jpg" give "img/a.jpg".
                        imgUrl = school_image_path + school_image;

                        // pick_drop_facility is passed before eagle_eye_facility, which matches
                        // the parameter order of the HomeBean constructor.
                        homeBean = new HomeBean(list_item_id, upperString, upper_case, distance, imgUrl, toy_available, pick_drop_facility, eagle_eye_facility,rating);
                        arrayList.add(homeBean);
                        homeListAdapter = new HomeListAdapter(getApplicationContext(), arrayList, R.layout.school_item_new);
                        homeListAdapter.notifyDataSetChanged();
                        listView.setAdapter(homeListAdapter);


                    }

                }
            } catch (JSONException e) {
                // Also reached when the reply is JSON but lacks "result", "msg", "school_list" or
                // "school_image_path".
                Toast.makeText(getApplicationContext(), "Network error:Please try again later.", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before other app classes load, so that classes outside the
        // primary dex file can be found on older devices.
        MultiDex.install(this);
    }
}
