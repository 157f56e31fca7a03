/*
 * Lets the user search schools by a typed word and shows the matches in a paged list. The Go
 * button and the scroll listener both start a SearchWeb task. Each task posts the word, a
 * latitude/longitude pair read from the shared preferences, the current offset and the stored
 * service id to the listing service, then parses the JSON reply into HomeBean rows for
 * HomeListAdapter. The fields search_key, offset and arrayList are shared by these paths: a new
 * search resets offset and the list, and each reply replaces offset so the next scroll request
 * continues from it. Tapping a row saves its id in the preferences and opens the detail screen.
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
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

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

public class SearchActivity extends ActionBarActivity {
    /**
     * offset is sent with every request and overwritten from every parsed reply; limit stays "0"
     * here and is sent as is.
     */
    String search_key = "", lat, lng, msg, distance, imgUrl, school_address, upper_case, upperString, offset = "0", limit = "0", school_name, list_item_id, rating;
    HomeBean homeBean;
    ArrayList<HomeBean> arrayList;
    HomeListAdapter homeListAdapter;
    ListView listView;
    JSONArray jarray;
    /**
     * latitude_new and longitude_new hold the values saved under the autocomplete preference keys
     * and take precedence over lat/lng when latitude_new is not empty.
     */
    String distance_flag, distance_filter, autocompleteText, latitude_new, longitude_new, service_id, toy_available, school_image, pick_drop_facility, eagle_eye_facility, school_image_path;
    EditText edt_search;
    private Toolbar toolbar;
    TextView school_text, for_hiding;
    Button search;
    SharedPreferences settings;
    public static final String PREFS_NAME = "LoginPrefs";
    ProgressDialog progressDialog;
    SharedPreferences.Editor editor;
    CircularProgressBar circularProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_click);
        // Window.setStatusBarColor exists only from API 21, hence the version check before tinting
        // the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // attaching to activity
            Window window = getWindow();
            // clearing transluscent flag
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.new_babyhut_dark_color));

        }
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // These preference values are read once, so changes written elsewhere while this screen is
        // open are not seen until it is created again.
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        editor = settings.edit();
        lat = settings.getString("lat", "");
        lng = settings.getString("long", "");
        distance_flag = settings.getString("distance_flag", "");
        distance_filter = settings.getString("distance_filter", "");
        autocompleteText = settings.getString("autocompleteget", "");
        latitude_new = settings.getString("latitude_autocomplete", "");
        longitude_new = settings.getString("longitude_autocomplete", "");
        service_id = settings.getString("service_id", "");
        // Views and listeners are bound only when a connection is reported; otherwise just a toast
        // shows and the button, list and progress bar get no handlers.
        if (CheckNetwork.isInternetAvailable(this)) { //returns true if internet available
            edt_search = (EditText) findViewById(R.id.edit);
            search = (Button) findViewById(R.id.go);
            school_text = (TextView) findViewById(R.id.school_text);
            for_hiding = (TextView) findViewById(R.id.for_hiding);
            listView = (ListView) findViewById(R.id.home_listview);
            circularProgressBar = (CircularProgressBar) findViewById(R.id.yourCircularProgressbar);
            school_text.setVisibility(View.VISIBLE);
            arrayList = new ArrayList<HomeBean>();
            // The font is loaded from assets once and applied to the search box and the Go button.
            Typeface tf = Typeface.createFromAsset(getAssets(),
                    "Cantarell-Regular.ttf");
            setGroupFont(tf, edt_search, search);

            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The trimmed text is kept in search_key, which the scroll listener reuses for
                    // later pages, so edits to the box do not change paging until Go is pressed
                    // again.
                    search_key = edt_search.getText().toString().trim();
                    if (search_key.equals("")) {
                        Toast.makeText(SearchActivity.this, "Please enter school name or location.", Toast.LENGTH_SHORT).show();
                    } else {
                        // A new word starts its own list from the first page.
                        offset = "0";
                        arrayList.clear();
                        // Detaching the adapter removes the old rows from the screen at once,
                        // before the new reply arrives.
                        listView.setAdapter(null);
                        // When latitude_new is empty the device lat/long from the preferences are
                        // sent; otherwise the autocomplete coordinates are used.
                        if (latitude_new.equals(null) || latitude_new.equals("") || latitude_new.equals(0)) {
                            if (distance_flag.equals("1")) {
                                new SearchWeb().execute(lat, lng, search_key);
                            } else {
                                new SearchWeb().execute(lat, lng, search_key);
                            }
                        } else {
                            if (distance_flag.equals("1")) {
                                new SearchWeb().execute(latitude_new, longitude_new, search_key);
                            } else {
                                new SearchWeb().execute(latitude_new, longitude_new, search_key);
                            }
                        }
                    }
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The chosen row's id is handed on through the shared preferences under "id"
                    // rather than as an intent extra, and finish() removes this screen so back
                    // does not return to the search.
                    homeBean = (HomeBean) parent.getItemAtPosition(position);
                    list_item_id = homeBean.getList_item();
                    editor.putString("id", list_item_id);
                    editor.commit();
                    Intent intent = new Intent(getApplicationContext(), SchoolItemDetailFinal.class);
                    startActivity(intent);
                    finish();
                }
            });
            // Requests the next page when the user stops scrolling with the last row on screen.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                private int currentVisibleItemCount;
                private int currentScrollState;
                private int currentFirstVisibleItem;
                private int totalItem;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // The end check runs only on a scroll state change, using the position most
                    // recently reported by onScroll.
                    this.currentScrollState = scrollState;
                    this.isScrollCompleted();
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    this.currentFirstVisibleItem = firstVisibleItem;
                    this.currentVisibleItemCount = visibleItemCount;
                    this.totalItem = totalItemCount;
                }

                private void isScrollCompleted() {
                    // True when the visible window reaches the last row: with 20 rows, first
                    // visible 15 and 5 visible, 20 - 15 = 5. With no rows all three counts are 0,
                    // so an idle state change on an empty list also passes.
                    if (((totalItem - currentFirstVisibleItem) == currentVisibleItemCount)
                            && (this.currentScrollState == SCROLL_STATE_IDLE)) {
                        if (search_key.equals("")) {
                            Toast.makeText(SearchActivity.this, "Please enter school name or location.", Toast.LENGTH_SHORT).show();
                        } else {
                            // Paging repeats the button's coordinate choice but keeps offset and
                            // the rows already shown, so the reply is appended after them.
                            if (latitude_new.equals(null) || latitude_new.equals("") || latitude_new.equals(0)) {
                                if (distance_flag.equals("1")) {
                                    new SearchWeb().execute(lat, lng, search_key);
                                } else {
                                    new SearchWeb().execute(lat, lng, search_key);
                                }
                            } else {
                                if (distance_flag.equals("1")) {
                                    new SearchWeb().execute(latitude_new, longitude_new, search_key);
                                } else {
                                    new SearchWeb().execute(latitude_new, longitude_new, search_key);
                                }
                            }
                        }
                    }
                }
            });
        } else {
            //No Internet
            Toast toast = Toast.makeText(this, "Network error:Please try again later.",
                    Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Runs one search request off the UI thread. The args are latitude, longitude and search word,
     * in that order; offset, limit and service_id are read from the activity fields when
     * doInBackground runs.
     */
    public class SearchWeb extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            circularProgressBar.setColor(ContextCompat.getColor(getApplicationContext(), R.color.baby_brown));
            circularProgressBar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            circularProgressBar.setProgressBarWidth(getResources().getDimension(R.dimen.toolbar_elevation));
            circularProgressBar.setBackgroundProgressBarWidth(getResources().getDimension(R.dimen.progress_dim));
            int animationDuration = 2500; // 2500ms = 2,5s
            // The bar animates toward a fixed value over 2.5 s and nothing later updates it, so it
            // only signals that a request is running; onPostExecute hides it.
            circularProgressBar.setProgressWithAnimation(45, animationDuration);
            circularProgressBar.setVisibility(View.VISIBLE);
            school_text.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... args) {
            String result = null;

            try {
                String lat = args[0];
                String lng = args[1];
                String search_word = args[2];
                String link = WebService.SCHOOL_LISTING_BY_SEARCH_WORD;
                // Each key and value is URL-encoded in UTF-8 and the pairs are joined with &, so a
                // word like "green park" is sent as search_word=green+park.
                String data = URLEncoder.encode("lat", "UTF-8") + "=" + URLEncoder.encode(lat, "UTF-8");
                data += "&" + URLEncoder.encode("long", "UTF-8") + "=" + URLEncoder.encode(lng, "UTF-8");
                data += "&" + URLEncoder.encode("search_word", "UTF-8") + "=" + URLEncoder.encode(search_word, "UTF-8");
                data += "&" + URLEncoder.encode("offset", "UTF-8") + "=" + URLEncoder.encode(offset, "UTF-8");
                data += "&" + URLEncoder.encode("limit", "UTF-8") + "=" + URLEncoder.encode(limit, "UTF-8");
                data += "&" + URLEncoder.encode("service_id", "UTF-8") + "=" + URLEncoder.encode(service_id, "UTF-8");
                URL url = new URL(link);
                URLConnection conn = url.openConnection();
                // setDoOutput lets the connection send a body, which for an HTTP URL makes the
                // request a POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                // The body is flushed before the input stream is opened, so the whole request is
                // sent before the reply is read.
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                // Only the first line of the response is read
                String line = reader.readLine();
                if (line != null) {
                    sb.append(line);
                }
                reader.close();
                wr.close();
                result = sb.toString();
            } catch (Exception e) {
                // Any network or encoding failure becomes a plain "Exception: ..." string.
                // onPostExecute then fails to parse it, catches the JSONException, adds no rows
                // and says the network failed.
                result = "Exception: " + e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            JSONObject jsonObject;
            // result always holds a string here: either the text that was read, possibly empty, or
            // the "Exception: ..." message.
            Log.d("result", result);
            circularProgressBar.setVisibility(View.GONE);
            try {
                JSONObject jobject = new JSONObject(result);
                // The reply must contain a result object with msg and offset; a missing key throws
                // JSONException and shows the network error toast. offset is stored before msg is
                // checked, so a "0" or "2" reply also moves the paging position.
                jsonObject = jobject.getJSONObject("result");
                msg = jsonObject.getString("msg");
                offset = jsonObject.getString("offset");

                // Only msg "1" carries rows; "0" and "2" just show a toast, and any other value
                // shows nothing.
                if (msg.equals("0")) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Record not found.", Toast.LENGTH_SHORT);
                    toast.show();
                } else if (msg.equals("2")) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Searched school name does not match.", Toast.LENGTH_SHORT);
                    toast.show();
                } else if (msg.equals("1")) {
                    school_text.setVisibility(View.GONE);
                    jarray = jsonObject.getJSONArray("school_list");
                    // school_image_path is a prefix joined to each row's school_image to build the
                    // image URL.
                    school_image_path = jsonObject.getString("school_image_path");
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject c = jarray.getJSONObject(i);
                        list_item_id = c.getString("id");
                        school_name = c.getString("school_name");
                        // capitalizeFully upper-cases the first letter of each word and
                        // lower-cases the rest, e.g. "GREEN valley" becomes "Green Valley"; the
                        // city gets the same treatment.
                        upperString = WordUtils.capitalizeFully(school_name);
                        school_address = c.getString("city");
                        upper_case = WordUtils.capitalizeFully(school_address);
                        distance = c.getString("distance");
                        school_image = c.getString("school_image");
                        toy_available = c.getString("toys");
                        pick_drop_facility = c.getString("picky_up_mode");
                        eagle_eye_facility = c.getString("video_rec");
                        rating = c.getString("rating");

                        imgUrl = school_image_path + school_image;
                        homeBean = new HomeBean(list_item_id, upperString, upper_case, distance, imgUrl, toy_available, pick_drop_facility, eagle_eye_facility, rating);
                        // Rows are appended, so the next page adds to the rows already shown; the
                        // search button clears them for a new word.
                        arrayList.add(homeBean);
                        homeListAdapter = new HomeListAdapter(getApplicationContext(), arrayList, R.layout.school_item_new);
                        listView.setAdapter(homeListAdapter);
                        homeListAdapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "Network error:Please try again later.", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies one typeface to each given view; called with no views it does nothing.
     */
    public static void setGroupFont(Typeface tf, TextView... els) {
        for (TextView tv : els) {
            tv.setTypeface(tf);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // MultiDex.install runs right after the base context is attached and before other app
        // code, so classes in secondary dex files can load on platforms without built-in multidex
        // support.
        super.attachBaseContext(newBase);
        MultiDex.install(this);
    }


}
