/*
 * Lets the user search places by typed text and pick one as the location for the school list.
 * Tapping go checks the text and the network, then SearchLocationWeb posts the uid and the word to
 * the search endpoint and fills the list from the JSON reply. Tapping a row first saves its
 * coordinates and name in LoginPrefs, then InsertLocationWeb posts that row to the insert
 * endpoint. Whatever that reply is, MainActivity is brought up with CLEAR_TOP and this screen
 * finishes. Both tasks send the uid read from the same preferences file.
 */
package com.fentario.babyhuts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user types a place and picks one of the known places that match. The choice is recorded
 * with the backend and stored as latitude_autocomplete, longitude_autocomplete and
 * autocompleteget, and a fresh MainActivity then lists the schools around it.
 */
public class LocationActivity extends ActionBarActivity {
    EditText edit;
    Button go;
    TextView empty_text, tool_bar_text;
    ListView listView;
    CircularProgressBar circularProgressBar;
    /**
     * Backs the adapter; it is cleared and refilled on each search reply.
     */
    ArrayList<searchBean> arrayList;
    SharedPreferences settings;
    /**
     * The same file name NoSignInActivity writes the uid to, so the uid sent here and the
     * coordinates saved here are shared across screens.
     */
    public static final String PREFS_NAME = "LoginPrefs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_activity);
        // setStatusBarColor exists only from Lollipop. The translucent flag is cleared and the
        // draws-bars flag added so that the colour takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.new_babyhut_dark_color));
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tool_bar_text = (TextView) findViewById(R.id.tool_bar_text);
        tool_bar_text.setText("Choose Location");

        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        edit = (EditText) findViewById(R.id.edit);
        go = (Button) findViewById(R.id.go);
        empty_text = (TextView) findViewById(R.id.empty_text);
        listView = (ListView) findViewById(R.id.location_listview);
        circularProgressBar = (CircularProgressBar) findViewById(R.id.yourCircularProgressbar);
        arrayList = new ArrayList<searchBean>();

        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that a blank or space-only entry hits the empty check and is never
                // sent.
                String word = edit.getText().toString().trim();
                if (word.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter location.", Toast.LENGTH_SHORT).show();
                } else if (!CheckNetwork.isInternetAvailable(LocationActivity.this)) {
                    Toast.makeText(getApplicationContext(), "Network error:Please try again later.", Toast.LENGTH_LONG).show();
                } else {
                    // When nobody has signed in, the empty-string default is sent as the uid.
                    new SearchLocationWeb().execute(settings.getString("uid", ""), word);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchBean place = (searchBean) parent.getItemAtPosition(position);
                SharedPreferences.Editor editor = settings.edit();
                // Coordinates are stored as the strings the server sent, not parsed into numbers.
                editor.putString("latitude_autocomplete", place.getSearch_lat());
                editor.putString("longitude_autocomplete", place.getSearch_long());
                editor.putString("autocompleteget", place.getSchool_name());
                // commit writes synchronously, so the new location is in the file before the
                // insert request starts and MainActivity is opened.
                editor.commit();
                // Five positional arguments that InsertLocationWeb reads as args[0] to args[4], in
                // this order: uid, name, address, lat, long.
                new InsertLocationWeb().execute(settings.getString("uid", ""), place.getSchool_name(),
                        place.getSchool_address(), place.getSearch_lat(), place.getSearch_long());
            }
        });
    }

    private class SearchLocationWeb extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            circularProgressBar.setColor(ContextCompat.getColor(getApplicationContext(), R.color.baby_brown));
            circularProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // Builds a form-encoded body. Each key and value is URL-encoded as UTF-8 and
                // joined with = and &, so uid 7 and the word park road become
                // uid=7&search_word=park+road.
                String data = URLEncoder.encode("uid", "UTF-8") + "=" + URLEncoder.encode(args[0], "UTF-8");
                data += "&" + URLEncoder.encode("search_word", "UTF-8") + "=" + URLEncoder.encode(args[1], "UTF-8");
                return WebService.post(WebService.SEARCH_BY_LOCATION, data);
            } catch (Exception e) {
                // Errors come back as text instead of being thrown. onPostExecute then fails to
                // parse that text as JSON and ends up with an empty list and no empty-message.
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("result", result);
            circularProgressBar.setVisibility(View.GONE);
            // Cleared before parsing so that a failed or empty reply leaves no rows from the
            // previous search.
            arrayList.clear();
            try {
                JSONObject resultObject = new JSONObject(result).getJSONObject("result");
                // A msg of "1" means matches were found. Any other value shows the empty message
                // instead of rows.
                if (resultObject.getString("msg").equals("1")) {
                    empty_text.setVisibility(View.GONE);
                    JSONArray places = resultObject.getJSONArray("location_list");
                    for (int i = 0; i < places.length(); i++) {
                        JSONObject c = places.getJSONObject(i);
                        // The keys id, location_name, location_address, lat and long fill
                        // searchBean's five constructor arguments in that order. A row missing any
                        // key throws and stops the loop, but rows already added stay in the list.
                        arrayList.add(new searchBean(c.getString("id"), c.getString("location_name"),
                                c.getString("location_address"), c.getString("lat"), c.getString("long")));
                    }
                } else {
                    empty_text.setText("No place matches your search.");
                    empty_text.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The adapter is rebuilt after every reply, including failures, so the list always
            // shows whatever arrayList holds at this point.
            listView.setAdapter(new SearchListAdapter(LocationActivity.this, arrayList, R.layout.school_search));
        }
    }

    private class InsertLocationWeb extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            try {
                String data = URLEncoder.encode("uid", "UTF-8") + "=" + URLEncoder.encode(args[0], "UTF-8");
                data += "&" + URLEncoder.encode("location_name", "UTF-8") + "=" + URLEncoder.encode(args[1], "UTF-8");
                data += "&" + URLEncoder.encode("location_address", "UTF-8") + "=" + URLEncoder.encode(args[2], "UTF-8");
                data += "&" + URLEncoder.encode("lat", "UTF-8") + "=" + URLEncoder.encode(args[3], "UTF-8");
                data += "&" + URLEncoder.encode("long", "UTF-8") + "=" + URLEncoder.encode(args[4], "UTF-8");
                return WebService.post(WebService.SEARCH_BY_LOCATION_INSERT, data);
            } catch (Exception e) {
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The reply is only logged. Whether or not the insert succeeded, the app moves on with
            // the location already saved in preferences.
            Log.d("result", result);
            Intent intent = new Intent(LocationActivity.this, MainActivity.class);
            // CLEAR_TOP removes the screens above an existing MainActivity. In the standard launch
            // mode that instance is also recreated, so the list reloads for the new location.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Also closes this screen for the case where there was no MainActivity below it to
            // clear up to.
            finish();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
