/*
 * Shows the signed-in user's wishlist of schools, fetched from a web service for a location, and
 * lets the user open or remove entries. The location comes from coordinates saved in the
 * "LoginPrefs" preferences under "latitude_autocomplete"/"longitude_autocomplete"; when the saved
 * latitude is empty, a GPSTracker fix is used and written back as "lat"/"long". WishListWeb posts
 * the location, uid, offset and limit, parses the JSON reply into WishlistBean rows in the shared
 * arrayList and binds a WishlistAdapter to the ListView. The same fetch starts from onCreateView,
 * from onResume and whenever the list is scrolled to its end and stops. Each row's delete icon
 * runs DeleteFromWishlist, which reloads the list on success, and tapping a row saves its id in
 * preferences before opening SchoolItemDetailFinal.
 */
package com.fentario.babyhuts;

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
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

/**
 * Fragment state is shared by the inner adapter and both tasks, so fields such as lat, lng,
 * latitude_new, longitude_new, uid, arrayList and listView must be set before any task finishes.
 */
public class WishlistFragment extends Fragment {
    ListView listView;
    String list_item_id;
    ArrayList<WishlistBean> arrayList;
    WishlistBean wishlistBean;
    WishlistAdapter wishlistAdapter;
    String uid;
    String distance_flag, distance_filter;
    String lat, lng;
    Context context;
    GPSTracker gps;
    public AlertDialog myAlertDialog;
    /**
     * Private preferences file read for uid, distance_flag, distance_filter and the saved place,
     * and written with the GPS fix and the tapped item id.
     */
    public static final String PREFS_NAME = "LoginPrefs";
    SharedPreferences.Editor editor;
    SharedPreferences settings;
    String msg, toy_available, pick_drop_facility, eagle_eye_facility;
    String dlt_wishlist_item_id, dlt_wishlist_item_id_frombean;
    TextView tool_bar_text;
    JSONArray jarray;
    String school_name;
    String upperString, upper_case;
    TextView empty_text;

    String latitude_new, longitude_new;
    String autocompleteText;
    ProgressDialog progressDialog;

    boolean refreshToggle = true;
    CircularProgressBar circularProgressBar;
    String school_image, school_address, school_image_path, imgUrl;
    /**
     * Sent as the offset and limit form fields of every list request; nothing here changes them,
     * so both stay "0".
     */
    String offset = "0", limit = "0";

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();

        View rootView = inflater.inflate(R.layout.wishlist_listview, container, false);
        setHasOptionsMenu(false);

        // The editor is created once here and reused by every later write in the fragment and its
        // listeners.
        settings = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
        editor = settings.edit();

        circularProgressBar = (CircularProgressBar) rootView.findViewById(R.id.yourCircularProgressbar);

        if (CheckNetwork.isInternetAvailable(context)) {
            empty_text = (TextView) rootView.findViewById(R.id.empty_text);
            listView = (ListView) rootView.findViewById(R.id.wish_listview);
            arrayList = new ArrayList<>();
            settings = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
            uid = settings.getString("uid", "");
            distance_flag = settings.getString("distance_flag", "");
            distance_filter = settings.getString("distance_filter", "");

            // An empty saved latitude means no place has been picked, so the current GPS fix is
            // used instead.
            latitude_new = settings.getString("latitude_autocomplete", "");
            if (latitude_new.equals(null) || latitude_new.equals("") || latitude_new.equals(0)) {
                gps = new GPSTracker(context);
                if (gps.canGetLocation()) {
                    double latitude = gps.getLatitude();
                    double longitude = gps.getLongitude();
                    lat = String.valueOf(latitude);
                    lng = String.valueOf(longitude);
                    // Stores the fix as strings under "lat" and "long"; commit writes
                    // synchronously before the request is started.
                    editor.putString("lat", lat);
                    editor.putString("long", lng);
                    editor.commit();

                    if (distance_flag.equals("1")) {
                        new WishListWeb().execute(lat, lng, uid);
                    } else {
                        new WishListWeb().execute(lat, lng, uid);
                    }
                } else {
                    // Without a fix no request is sent; the dialog only offers a route to the
                    // location settings.
                    showSettingsAlert();
                }
            } else {
                // The saved coordinates are read again so the request uses the values currently in
                // preferences.
                autocompleteText = settings.getString("autocompleteget", "");
                latitude_new = settings.getString("latitude_autocomplete", "");
                longitude_new = settings.getString("longitude_autocomplete", "");
                if (distance_flag.equals("1")) {
                    new WishListWeb().execute(latitude_new, longitude_new, uid);
                } else {
                    new WishListWeb().execute(latitude_new, longitude_new, uid);
                }
            }

            // onScroll records the latest positions and counts; the completion check runs only on
            // a scroll-state change, so it uses the values from the last onScroll call.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                private int currentVisibleItemCount;
                private int currentScrollState;
                private int currentFirstVisibleItem;
                private int totalItem;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    this.currentScrollState = scrollState;
                    this.isScrollCompleted();
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    this.currentFirstVisibleItem = firstVisibleItem;
                    this.currentVisibleItemCount = visibleItemCount;
                    this.totalItem = totalItemCount;
                }

                // Reloads the wishlist once the list has been scrolled to its end and stopped
                private void isScrollCompleted() {
                    // The end is reached when the visible rows run to the last item, e.g.
                    // totalItem 10, first visible 6 and 4 visible gives 10 - 6 == 4; with state
                    // IDLE a reload starts. Because offset stays "0" and a successful reply clears
                    // arrayList, this fetches the same list again rather than appending more rows.
                    if (totalItem - currentFirstVisibleItem == currentVisibleItemCount && this.currentScrollState == SCROLL_STATE_IDLE) {
                        if (latitude_new.equals(null) || latitude_new.equals("") || latitude_new.equals(0)) {
                            gps = new GPSTracker(context);
                            if (gps.canGetLocation()) {
                                double latitude = gps.getLatitude();
                                double longitude = gps.getLongitude();
                                lat = String.valueOf(latitude);
                                lng = String.valueOf(longitude);
                                editor.putString("lat", lat);
                                editor.putString("long", lng);
                                editor.commit();

                                if (distance_flag.equals("1")) {
                                    new WishListWeb().execute(lat, lng, uid);
                                } else {
                                    new WishListWeb().execute(lat, lng, uid);
                                }
                            } else {
                                showSettingsAlert();
                            }
                        } else {
                            autocompleteText = settings.getString("autocompleteget", "");
                            // Reloads the place from preferences on every scroll reload, so a
                            // newly saved place is picked up.
                            latitude_new = settings.getString("latitude_autocomplete", "");
                            longitude_new = settings.getString("longitude_autocomplete", "");
                            if (distance_flag.equals("1")) {
                                new WishListWeb().execute(latitude_new, longitude_new, uid);
                            } else {
                                new WishListWeb().execute(latitude_new, longitude_new, uid);
                            }
                        }
                    }
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getItemAtPosition returns the adapter's getItem value, which is the
                    // WishlistBean at that index of arrayList.
                    wishlistBean = (WishlistBean) parent.getItemAtPosition(position);
                    list_item_id = wishlistBean.getWishlist_item();
                    // The chosen item's id is passed to the detail screen only through preferences
                    // under "id"; the intent carries no extras, so the commit must happen before
                    // startActivity.
                    editor.putString("id", list_item_id);
                    editor.commit();
                    Intent intent = new Intent(context, SchoolItemDetailFinal.class);
                    startActivity(intent);
                }
            });
        } else {
            Toast.makeText(context, "Network error:Please try again later.", Toast.LENGTH_SHORT).show();
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Installs multidex support with the context the fragment is attached to, before any view
        // is created.
        MultiDex.install(context);
    }

    /**
     * Builds a new dialog only when none is showing, so the several callers (first load, resume,
     * scroll reload) cannot stack copies. It cannot be cancelled and has only the Settings button;
     * after returning from the settings screen, onResume runs and tries the location again.
     */
    public void showSettingsAlert() {
        if (myAlertDialog == null || !myAlertDialog.isShowing()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setMessage("Please enable location to proceed further.");
            // On pressing Settings button
            alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            alertDialog.setCancelable(false);
            myAlertDialog = alertDialog.create();
            // Showing Alert Message
            myAlertDialog.show();
        }
    }

    /**
     * Holds the same list object as the fragment, so the clear and add calls in WishListWeb change
     * what this adapter shows.
     */
    public class WishlistAdapter extends BaseAdapter {
        public static final String PREFS_NAME = "LoginPrefs";
        Context context = getActivity();
        ArrayList<WishlistBean> arrayList;
        WishlistBean wishlistBean;
        /**
         * These view fields are overwritten by every getView call, so after binding they point at
         * the views of the row built last.
         */
        TextView school_name, wishlist_item, location, dlt_wishlist_item, school_id;
        LayoutInflater inflater;
        ImageLoader imageLoader;
        SharedPreferences settings;
        ImageView delete;
        private ProgressDialog pDialog;

        String dlt_wishlist_item_id;
        ImageView sImage;
        String msg;
        JSONArray jarray;
        String uid;

        public WishlistAdapter(Context context,
                               ArrayList<WishlistBean> arrayList, int wishlist_item) {
            super();

            this.context = context;
            this.arrayList = arrayList;
            // Images are loaded through one ImageLoader per adapter, built on the application
            // context.
            imageLoader = new ImageLoader(context.getApplicationContext());
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            context = getActivity();
            inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rootView = inflater.inflate(R.layout.wishlish_item, parent,
                    false);

            settings = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);

            school_name = (TextView) rootView.findViewById(R.id.school_name);
            wishlist_item = (TextView) rootView
                    .findViewById(R.id.wishlist_item);
            location = (TextView) rootView.findViewById(R.id.location);
            sImage = (ImageView) rootView.findViewById(R.id.img_school);
            dlt_wishlist_item = (TextView) rootView
                    .findViewById(R.id.dlt_wishlist_item);
            school_id = (TextView) rootView.findViewById(R.id.school_id);

            // The bean is read by position, so position must be within arrayList; getCount returns
            // its size, which keeps the list view within range.
            wishlistBean = arrayList.get(position);
            school_name.setText(wishlistBean.getSchool_name());
            wishlist_item.setText(wishlistBean.getWishlist_item());

            location.setText(wishlistBean.getLocation());
            String imageUrl = wishlistBean.getImgUrl();
            dlt_wishlist_item.setText(wishlistBean.getDtl_id());
            imageLoader.DisplayImage(imageUrl, sImage);
            // The font is created from the asset file on every row and applied only to the name
            // and location texts.
            Typeface tf = Typeface.createFromAsset(this.context.getAssets(),
                    "Cantarell-Regular.ttf");
            setGroupFont(tf, school_name, location);

            delete = (ImageView) rootView.findViewById(R.id.delete);

            settings = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
            // uid is re-read here for each row from the same preferences file the fragment uses.
            uid = settings.getString("uid", "");

            delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // position is captured as final when the row is built, so the id comes from
                    // whatever bean sits at that index at click time. The clicked icon is stored
                    // in delete so the task's success handler changes that icon and not the last
                    // bound row's.
                    dlt_wishlist_item_id = arrayList.get(position).getDtl_id();
                    delete = (ImageView) v;
                    new DeleteFromWishlist().execute(dlt_wishlist_item_id);
                }
            });

            return rootView;
        }

        public void setGroupFont(Typeface tf, TextView... params) {
            for (TextView textView : params) {
                textView.setTypeface(tf);
            }
        }

        /**
         * Sends one wish_id to the removal endpoint and, on a "1" reply, reloads the whole list
         * through the fragment's WishListWeb.
         */
        public class DeleteFromWishlist extends AsyncTask<String, String, String> {

            @Override
            protected String doInBackground(String... args) {
                String result;

                try {
                    String wishlist_item_id = args[0];

                    String link = "https://www.shop.example/web-app/ws-wish-list/ws-remove-froam-wish-list.php";
                    // Form body is a single URL-encoded pair, e.g. id 42 gives "wish_id=42";
                    // setDoOutput makes the HTTP connection send it as a POST body.
                    String data = URLEncoder.encode("wish_id", "UTF-8") + "="
                            + URLEncoder.encode(wishlist_item_id, "UTF-8");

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
                    // Only the first line of the reply is kept, so the JSON must arrive on one
                    // line.
                    String line = reader.readLine();
                    if (line != null) {
                        sb.append(line);
                    }
                    reader.close();
                    wr.close();
                    result = sb.toString();

                } catch (Exception e) {
                    // Any failure becomes a plain "Exception: ..." string; it is not JSON, so
                    // onPostExecute logs the parse error and shows nothing.
                    result = "Exception: " + e.getMessage();
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                Log.d("result", result);
                try {
                    // Expects {"result":{"msg":...}}; msg "0" means not removed, "1" removed, and
                    // any other value does nothing.
                    JSONObject jObject = new JSONObject(result);
                    JSONObject resultObject = jObject.getJSONObject("result");

                    msg = resultObject.getString("msg");
                    if (msg.equals("0")) {
                        Toast.makeText(context,
                                "Not deleted from wishlist.",
                                Toast.LENGTH_SHORT).show();

                    } else {
                        // On success the clicked icon changes, then a reload starts with the same
                        // coordinate choice as the first load. doInBackground reads only the first
                        // three arguments; offset and limit are taken from the fragment fields.
                        if (msg.equals("1")) {
                            Toast.makeText(context,
                                    "Deleted from wishlist.",
                                    Toast.LENGTH_SHORT).show();
                            delete.setImageResource(R.drawable.heart_brown);

                            // Reload around the chosen place, as the list was loaded, else around the GPS fix.
                            new WishListWeb().execute(latitude_new.equals("") ? lat : latitude_new,
                                    latitude_new.equals("") ? lng : longitude_new, uid, offset, limit);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on first display after onCreateView and on every return to the fragment, so both start
     * a request at first display. It returns early when onCreateView skipped binding for lack of
     * network.
     */
    @Override
    public void onResume() {
        // views are only bound when the network was available in onCreateView
        if (listView == null) {
            super.onResume();
            return;
        }
        // Same coordinate choice as in onCreateView: an empty saved latitude falls back to GPS,
        // otherwise the saved place is re-read.
        if (latitude_new.equals(null) || latitude_new.equals("") || latitude_new.equals(0)) {
            gps = new GPSTracker(context);

            if (gps.canGetLocation()) {

                double latitude = gps.getLatitude();
                double longitude = gps.getLongitude();
                lat = String.valueOf(latitude);
                lng = String.valueOf(longitude);
                editor.putString("lat", lat);
                editor.putString("long", lng);
                editor.commit();

                if (distance_flag.equals("1")) {
                    new WishListWeb().execute(lat, lng, uid);
                } else {
                    new WishListWeb().execute(lat, lng, uid);
                }
            } else {
                showSettingsAlert();
            }
        } else {
            autocompleteText = settings.getString("autocompleteget", "");
            latitude_new = settings.getString("latitude_autocomplete", "");
            longitude_new = settings.getString("longitude_autocomplete", "");
            if (distance_flag.equals("1")) {
                new WishListWeb().execute(latitude_new, longitude_new, uid);
            } else {
                new WishListWeb().execute(latitude_new, longitude_new, uid);
            }
        }

        // Replaces the listener set in onCreateView with a new one, so the tracked scroll
        // positions start from zero after each resume.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int currentVisibleItemCount;
            private int currentScrollState;
            private int currentFirstVisibleItem;
            private int totalItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.currentScrollState = scrollState;
                this.isScrollCompleted();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.currentFirstVisibleItem = firstVisibleItem;
                this.currentVisibleItemCount = visibleItemCount;
                this.totalItem = totalItemCount;
            }

            // Reloads the wishlist once the list has been scrolled to its end and stopped
            private void isScrollCompleted() {
                if (totalItem - currentFirstVisibleItem == currentVisibleItemCount && this.currentScrollState == SCROLL_STATE_IDLE) {
                    if (latitude_new.equals(null) || latitude_new.equals("") || latitude_new.equals(0)) {
                        gps = new GPSTracker(context);
                        if (gps.canGetLocation()) {
                            double latitude = gps.getLatitude();
                            double longitude = gps.getLongitude();
                            lat = String.valueOf(latitude);
                            lng = String.valueOf(longitude);
                            editor.putString("lat", lat);
                            editor.putString("long", lng);
                            editor.commit();

                            if (distance_flag.equals("1")) {
                                new WishListWeb().execute(lat, lng, uid);
                            } else {
                                new WishListWeb().execute(lat, lng, uid);
                            }
                        } else {
                            showSettingsAlert();
                        }
                    } else {
                        autocompleteText = settings.getString("autocompleteget", "");
                        latitude_new = settings.getString("latitude_autocomplete", "");
                        longitude_new = settings.getString("longitude_autocomplete", "");
                        if (distance_flag.equals("1")) {
                            new WishListWeb().execute(latitude_new, longitude_new, uid);
                        } else {
                            new WishListWeb().execute(latitude_new, longitude_new, uid);
                        }
                    }
                }
            }
        });

        super.onResume();

    }

    /**
     * Fetches the wishlist for the given latitude, longitude and uid and rebuilds arrayList and
     * the list adapter on the main thread.
     */
    public class WishListWeb extends AsyncTask<String, String, String> {

        /**
         * Captured when the task is created; used for colors, toasts and the adapter.
         */
        Context context = getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The progress bar is styled and shown at 45 percent before the request and hidden
            // again when the result arrives.
            circularProgressBar.setColor(ContextCompat.getColor(context, R.color.baby_brown));
            circularProgressBar.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            circularProgressBar.setProgressBarWidth(getResources().getDimension(R.dimen.toolbar_elevation));
            circularProgressBar.setBackgroundProgressBarWidth(getResources().getDimension(R.dimen.progress_dim));
            int animationDuration = 2500; // 2500ms = 2,5s
            circularProgressBar.setProgressWithAnimation(45, animationDuration);
            circularProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... args) {
            String result;

            try {
                String lat = args[0];
                String lng = args[1];
                String uid = args[2];

                // Endpoint URL held in WebService.
                String link = WebService.WISHLIST_ADDED;

                // Form body, URL-encoded as UTF-8, e.g.
                // "lat=12.5&long=77.6&uid=7&offset=0&limit=0"; a null argument would make
                // URLEncoder throw, which ends up as an "Exception: ..." result.
                String data = URLEncoder.encode("lat", "UTF-8") + "="
                        + URLEncoder.encode(lat, "UTF-8");
                data += "&" + URLEncoder.encode("long", "UTF-8") + "="
                        + URLEncoder.encode(lng, "UTF-8");
                data += "&" + URLEncoder.encode("uid", "UTF-8") + "="
                        + URLEncoder.encode(uid, "UTF-8");
                data += "&" + URLEncoder.encode("offset", "UTF-8") + "="
                        + URLEncoder.encode(offset, "UTF-8");
                data += "&" + URLEncoder.encode("limit", "UTF-8") + "="
                        + URLEncoder.encode(limit, "UTF-8");

                URL url = new URL(link);
                URLConnection conn = url.openConnection();
                // setDoOutput lets the request body be written, which makes the HTTP connection
                // send a POST.
                conn.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(
                        conn.getOutputStream());
                wr.write(data);
                wr.flush();

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                // Only the first line of the reply is read, so a reply split over several lines
                // would fail to parse.
                String line = reader.readLine();
                if (line != null) {
                    sb.append(line);
                }
                reader.close();
                wr.close();

                result = sb.toString();

            } catch (Exception e) {
                result = "Exception: " + e.getMessage();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("result", result);

            // Hidden before parsing so the bar disappears on failed replies as well.
            circularProgressBar.setVisibility(View.GONE);

            try {
                // Expects {"result":{"msg":...}}; "0" means an empty wishlist and "1" comes with
                // school_list and school_image_path.
                JSONObject jObject = new JSONObject(result);
                JSONObject resultObject = jObject.getJSONObject("result");

                msg = resultObject.getString("msg");
                if (msg.equals("0")) {
                    // Removing the adapter clears the rows and the empty-state text is shown
                    // instead.
                    listView.setAdapter(null);
                    empty_text.setVisibility(View.VISIBLE);
                } else if (msg.equals("1")) {
                    // Cleared before refilling so repeated loads from resume, scrolling or
                    // deletion do not duplicate rows.
                    arrayList.clear();
                    jarray = resultObject.getJSONArray("school_list");

                    school_image_path = resultObject.getString("school_image_path");

                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject c = jarray.getJSONObject(i);
                        list_item_id = c.getString("id");
                        school_name = c.getString("school_name");
                        // capitalizeFully lowercases each word and capitalises its first letter,
                        // e.g. "GREEN valley" becomes "Green Valley"; the city gets the same
                        // treatment.
                        upperString = WordUtils.capitalizeFully(school_name);

                        school_address = c.getString("city");
                        upper_case = WordUtils.capitalizeFully(school_address);

                        school_image = c.getString("school_image");
                        dlt_wishlist_item_id = c.getString("w_id");

                        toy_available = c.getString("toys");
                        pick_drop_facility = c.getString("picky_up_mode");
                        eagle_eye_facility = c.getString("video_rec");

                        // Plain concatenation, e.g. path "img/" and file "a.jpg" give "img/a.jpg",
                        // so the path must end with its own separator.
                        imgUrl = school_image_path + school_image;

                        // Argument order is id, name, city, image URL, wishlist id (w_id), toys,
                        // pick-up mode and video flag; the adapter reads the wishlist id back
                        // through getDtl_id for deletion.
                        wishlistBean = new WishlistBean(list_item_id,
                                upperString, upper_case, imgUrl,
                                dlt_wishlist_item_id, toy_available, pick_drop_facility, eagle_eye_facility);
                        arrayList.add(wishlistBean);


                        // A new adapter is set after each added row; the one set last holds every
                        // row because all share the same arrayList.
                        wishlistAdapter = new WishlistAdapter(context, arrayList,
                                R.layout.wishlish_item);
                        listView.setAdapter(wishlistAdapter);
                        wishlistAdapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                // Any parse failure, including the "Exception: ..." strings from doInBackground,
                // is reported as a network error.
                Toast.makeText(context, "Network error:Please try again later.", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
}
