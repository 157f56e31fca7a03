/*
 * Shows schools near a place as a scrolling list under a header that holds an image slider and
 * three filter blocks for toys, pick-up and video, and fetches every list from a web service.
 * onCreateView binds the views and starts the first load around the place stored in the LoginPrefs
 * preferences, or else around a GPS position; onResume adds a scroll listener that asks for the
 * next page when the list comes to rest at its end. Each load is an AsyncTask that posts form
 * fields, reads a one-line JSON reply, then clears or extends the shared arrayList of HomeBean
 * rows and sets a new HomeListAdapter over it. The video and pick-up taps choose their request
 * from the string flags eagle_eye_flag and pick_drop_flag and their _new companions, and only the
 * tasks' onPostExecute methods change these flags, so what a tap does depends on which replies
 * have already arrived. A row tap stores the school id in the preferences and opens
 * SchoolItemDetailFinal.
 */
package com.fentario.babyhuts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the slider click and page-change interfaces so it can register itself on the slider
 * in onCreateView; it also implements View.OnClickListener, but the taps that do work are handled
 * by anonymous listeners created in onCreateView.
 */
public class HomeFragment extends Fragment implements
        BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener, View.OnClickListener {
    ImageView location,eagle_image;
    TextView text,eagle_text,pick_text,toy_text;
    TextView edit;
    /**
     * Replaced by a new GPSTracker on each lookup; only canGetLocation, getLatitude and
     * getLongitude are called on it here.
     */
    GPSTracker gps;
    String flag, autocompleteText;
    /**
     * lat and longitude hold the latest GPS position as text, also committed under "lat" and
     * "long"; latitude_new and longitude_new hold the chosen place as read from
     * latitude_autocomplete and longitude_autocomplete.
     */
    String lat, longitude,latitude_new,longitude_new;
    LinearLayout toy_rental,pick_drop,eagle_eye;
    RelativeLayout relative_click;
    Context context;
    private SliderLayout mDemoSlider;
    /**
     * Scratch fields overwritten for each school row before it is packed into a HomeBean, so after
     * a load they hold the values of the last row parsed.
     */
    String imgUrl,toy_available,rating,pick_drop_facility,eagle_eye_facility;
    /**
     * circularProgressBar sits in the root layout and spins for the three list tasks and the edit
     * tap; the header bars spin for the toy task, the pick-up task and the two video tasks, in
     * that order of declaration.
     */
    CircularProgressBar circularProgressBar,headerCircularProgressbar,headerCircularProgressbar_two
            ,headerCircularProgressbar_three;
    ListView listView;
    /**
     * The single row list behind the list view: first-page, filter and toy replies clear it,
     * paging replies append to it, and every new adapter is built over it.
     */
    ArrayList<HomeBean> arrayList;
    HomeBean homeBean;
    HomeListAdapter homeListAdapter;
    /**
     * Name of the preferences file in which this fragment reads and writes the chosen place, the
     * distance filter, the last GPS position, the current address and the selected school id.
     */
    public static final String PREFS_NAME = "LoginPrefs";
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    /**
     * The school_list array of the most recent reply that reported msg "1".
     */
    JSONArray jarray;
    String[] image_array;
    /**
     * distance_flag is "1" while a distance filter is on, and the branches also test it against
     * the empty string; distance_filter is the distance value sent to the server, and
     * distance_filter_position is only copied to distance_position_for_create.
     */
    String distance_flag, distance_filter,distance_filter_position;
    int selection_position;
    /**
     * Status of the latest reply: "0" means no schools and "1" a list. The three list tasks show
     * the empty text for any other value, while the filter and toy tasks do nothing for it.
     */
    String msg;
    /**
     * Paging position shared by the list tasks. It starts at "0", takes the "offset" value of
     * every list reply, and is set back to "0" before a video or pick-up tap rebuilds the distance
     * list. Because the instance is retained, it survives a configuration change.
     */
    String offset = "0";
    /**
     * Sent as the limit parameter by the three list tasks and the toy task; nothing in this class
     * reassigns it, while the video and pick-up tasks send a local "100" instead.
     */
    String limit = "0";
    /**
     * Request URL and body written by the list tasks on their worker threads; the filter and toy
     * tasks build locals of the same names instead.
     */
    String link, data,service_id;
    /**
     * Row to select after a distance load: LocationWeb and LocationWebOnResume set it to their
     * offset argument minus 10, so "20" gives 10, and LocationDistanceWeb passes it to
     * setSelection. It is 0 until one of them runs.
     */
    int oldoffset;
    Dialog dialog;
    JSONArray profileinfo = null;
    TextView empty_text;
    /**
     * Id of the school row last parsed or tapped; a row tap commits it under "id".
     */
    String list_item_id = "0";
    ProgressDialog progressDialog;
    String current_location, school_image_path;
    String school_address, school_image, school_name,distance,upperString,upper_case;
    /**
     * Selection state of the video (eagle) and pick-up filters, kept as strings. eagle_eye_flag
     * and pick_drop_flag take "0", "1" or "2" and choose what the next tap requests; the _new pair
     * takes "0" or "1", is set by successful filter replies, and is what the list replies use to
     * clear the filter marks.
     */
    String pick_drop_flag = "0";
    String eagle_eye_flag="0" ;
    String pick_drop_flag_new = "0";
    String eagle_eye_flag_new="0" ;
    /**
     * Held so showSettingsAlert can see whether its alert is already showing.
     */
    public AlertDialog myAlertDialog;
    String new_lat,new_long;

    /**
     * In the support Fragment the super call invokes onAttach(Activity) below when the host is an
     * Activity, so the instance is marked retained first; MultiDex.install then runs with the host
     * context before any view is built.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MultiDex.install(context);
    }

    /**
     * Builds the list with its header, wires every tap and starts the first load, all only when
     * the network check passes; otherwise the views stay unbound and null, which onResume and
     * onStop allow for.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Taken once per view creation and used by the listeners below; each task takes its own
        // getActivity() when it is built.
        context = getActivity();
        View rootView = inflater.inflate(R.layout.home_page, container, false);
        setHasOptionsMenu(false);
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        // The filter settings are read once here; onResume re-reads distance_filter, and the
        // paging check re-reads distance_flag before each page request.
        distance_flag = settings.getString("distance_flag", "");
        distance_filter = settings.getString("distance_filter", "");
        distance_filter_position = settings.getString("distance_filter_position", "");
        service_id = settings.getString("service_id", "");
        selection_position = settings.getInt("selection_position", 0);

        // With a distance filter on, its position is copied to the _for_create keys and committed
        // before any request is started.
        if(distance_flag.equals("1")){
            editor.putString("distance_flag_for_create", "1");
            editor.putString("distance_position_for_create", distance_filter_position);
            editor.commit();
        }

        // The network check gates everything below: without a connection only a toast appears and
        // the bare layout is returned with no listeners and no loads.
        if (CheckNetwork.isInternetAvailable(context)){
            arrayList = new ArrayList<>();
            listView = (ListView) rootView.findViewById(R.id.home_listview);
            LayoutInflater inflater2 = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Typeface mFont = Typeface.createFromAsset(context.getAssets(),
                    "Cantarell-Regular.ttf");
            // Inflated against the list view without attaching, so it gets list-row layout
            // parameters and can then be passed to addHeaderView.
            ViewGroup header = (ViewGroup)inflater2.inflate(R.layout.header_two, listView,false);
            header.setEnabled(false);
            // The Cantarell typeface from the assets is applied to every text view in the header.
            setEntireFont(header,mFont);
            ViewGroup footer = (ViewGroup)inflater2.inflate(R.layout.home_page, listView,false);
            setEntireFont_one(footer, mFont);
            text = (TextView)rootView.findViewById(R.id.text);
            // Added before any adapter is set, which older ListView versions require; from here on
            // list positions count the header as position 0, so school rows start at 1.
            listView.addHeaderView(header);

            // The root spinner belongs to the page layout and the three header spinners to the
            // header inflated above, so each is looked up in its own view tree.
            circularProgressBar = (CircularProgressBar)rootView.findViewById(R.id.yourCircularProgressbar);
            headerCircularProgressbar=(CircularProgressBar)header.findViewById(R.id.headerCircularProgressbar);
            headerCircularProgressbar_two=(CircularProgressBar)header.findViewById(R.id.headerCircularProgressbar_two);
            headerCircularProgressbar_three=(CircularProgressBar)header.findViewById(R.id.headerCircularProgressbar_three);

            // The three filter blocks and their labels live in the header view, so they are found
            // there rather than in the root layout.
            toy_rental = (LinearLayout)header.findViewById(R.id.toy_rental);
            pick_drop = (LinearLayout)header.findViewById(R.id.pick_drop);
            eagle_eye = (LinearLayout)header.findViewById(R.id.eagle_eye);

            eagle_text=(TextView)header.findViewById(R.id.eagle_text);
            pick_text=(TextView)header.findViewById(R.id.pick_text);
            eagle_image=(ImageView)header.findViewById(R.id.eagle_image);

            mDemoSlider = (SliderLayout)header.findViewById(R.id.slider);

            empty_text = (TextView)rootView.findViewById(R.id.empty_text);

            // Four slides from bundled drawables keyed "1" to "4"; the HashMap's iteration order,
            // not the key values, decides the order in which they are added.
            HashMap<String,Integer> file_maps = new HashMap<>();
            file_maps.put("1",R.drawable.school_book);
            file_maps.put("2", R.drawable.bus);
            file_maps.put("3", R.drawable.school_pick);
            file_maps.put("4", R.drawable.children);
            for(String name : file_maps.keySet()){
                DefaultSliderView textSliderView = new DefaultSliderView(context);

                // Each slide scales its image to fit its frame and reports taps to this fragment.
                textSliderView
                        .image(file_maps.get(name))
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);

                // The slide needs a bundle before getBundle can be filled; the key goes in as
                // "extra", and onSliderClick here does not read it.
                textSliderView.bundle(new Bundle());
                textSliderView.getBundle()
                        .putString("extra",name);

                mDemoSlider.addSlider(textSliderView);
            }
            // Slides change with the accordion transition every 4000 ms in auto cycle; the
            // indicator is placed at bottom centre and kept invisible, and page changes go to this
            // fragment's page listener methods, whose bodies are empty.
            mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
            mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            mDemoSlider.setCustomAnimation(new DescriptionAnimation());
            mDemoSlider.setDuration(4000);
            mDemoSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
            mDemoSlider.addOnPageChangeListener(this);

            relative_click = (RelativeLayout)rootView.findViewById(R.id.relative_click);
            location = (ImageView)rootView.findViewById(R.id.location);
            edit = (TextView)rootView.findViewById(R.id.edit);

            flag = settings.getString("flag_search", "");
            // A stored place latitude takes precedence over GPS: when it is non-empty the first
            // load centres on the place picked last and the location bar shows its saved label.
            latitude_new = settings.getString("latitude_autocomplete", "");
            if(!latitude_new.equals(null) && !latitude_new.equals("") && !latitude_new.equals(0)){
                autocompleteText = settings.getString("autocompleteget", "");
                text.setText(autocompleteText);
                latitude_new = settings.getString("latitude_autocomplete", "");
                longitude_new = settings.getString("longitude_autocomplete", "");
                // The task follows distance_flag: "1" asks the filter endpoint with
                // distance_filter, anything else the plain listing, whose task always requests the
                // first page.
                if (distance_flag.equals("1")) {
                    new LocationDistanceWeb().execute(latitude_new,longitude_new,distance_filter);
                }
                else {
                    new LocationWeb().execute(latitude_new,longitude_new, offset);
                }
            }else{
                // No stored place: a GPS position is taken and used for the same choice of task.
                gps = new GPSTracker(context);
                if(gps.canGetLocation()){

                    double latitude = gps.getLatitude();
                    double longitude = gps.getLongitude();

                    lat = String.valueOf(latitude);
                    this.longitude= String.valueOf(longitude);

                    // The GPS position is committed under "lat" and "long" before the request goes
                    // out.
                    editor.putString("lat", lat);
                    editor.putString("long", this.longitude);
                    editor.commit();

                    if (distance_flag.equals("1")) {
                        new LocationDistanceWeb().execute(lat,this.longitude,distance_filter);
                    }
                    else {
                        new LocationWeb().execute(lat,this.longitude, offset);
                    }
                }
                else
                {
                    // With neither a stored place nor a GPS position, only the settings alert
                    // appears and no list is loaded.
                    showSettingsAlert();
                }
            }
            // The location bar, its pin icon, its text and the edit link each open
            // LocationActivity to pick another place; the filter taps and onResume read the place
            // from the preferences again afterwards.
            relative_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(settings.getString("logged", "").equals("logged")){
                        Intent intent = new Intent(context, LocationActivity.class);
                        context.startActivity(intent);
                    }
                    else{
                        Intent intent = new Intent(context, LocationActivity.class);
                        context.startActivity(intent);
                    }

                }
            });

            location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(settings.getString("logged", "").equals("logged")){
                        Intent intent = new Intent(context, LocationActivity.class);
                        context.startActivity(intent);
                    }
                    else{
                        Intent intent = new Intent(context, LocationActivity.class);
                        context.startActivity(intent);
                    }

                }
            });

            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(settings.getString("logged", "").equals("logged")){
                        Intent intent = new Intent(context, LocationActivity.class);
                        context.startActivity(intent);
                    }
                    else{
                        Intent intent = new Intent(context, LocationActivity.class);
                        context.startActivity(intent);
                    }

                }
            });


            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before leaving, the edit tap starts the root spinner's 2500 ms animation to
                    // progress 45; in this class only a list task's onPostExecute sets it back to
                    // GONE.
                    circularProgressBar.setColor(ContextCompat.getColor(context, R.color.baby_brown));
                    circularProgressBar.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                    circularProgressBar.setProgressBarWidth(getResources().getDimension(R.dimen.toolbar_elevation));
                    circularProgressBar.setBackgroundProgressBarWidth(getResources().getDimension(R.dimen.progress_dim));
                    int animationDuration = 2500; // 2500ms = 2,5s
                    circularProgressBar.setProgressWithAnimation(45, animationDuration);
                    circularProgressBar.setVisibility(View.VISIBLE);
                    if(settings.getString("logged", "").equals("logged")){
                        Intent intent = new Intent(context, LocationActivity.class);
                        context.startActivity(intent);
                    }
                    else{
                        Intent intent = new Intent(context, LocationActivity.class);
                        context.startActivity(intent);
                    }

                }
            });

            // Returning true consumes every touch event, so no click handling follows; the body
            // acts on the finger's lift, once per tap.
            eagle_eye.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() != MotionEvent.ACTION_UP) {
                        return true;
                    }

                 // The place is re-read on every tap, so one picked after the view was built is
                 // used; when none is stored, a new GPS position is taken and committed.
                 latitude_new = settings.getString("latitude_autocomplete", "");
                    if(latitude_new.equals(null) || latitude_new.equals("") || latitude_new.equals(0)){
                        gps = new GPSTracker(context);
                        // Without a GPS position this tap starts nothing and shows no alert.
                        if (gps.canGetLocation()) {
                            double latitude = gps.getLatitude();
                            double longitude = gps.getLongitude();
                            lat = String.valueOf(gps.getLatitude());
                            HomeFragment.this.longitude = String.valueOf(gps.getLongitude());

                            editor.putString("lat", lat);
                            editor.putString("long", HomeFragment.this.longitude);
                            editor.commit();

                            // Dispatch on the selection flags as they stand, written (eagle,
                            // pick). (0, 0) asks for video_rec schools, (0, 1) adds it to the
                            // pick-up filter, (1, 1) asks for pick-up only, and (2, 0) reloads the plain
                            // list. The flags change only in a task's onPostExecute.
                            if (eagle_eye_flag.equals("0") && pick_drop_flag.equals("0")) {
                                // The pressed look of the two header blocks is set as the request
                                // starts, showing the filters this request asks for before its
                                // reply arrives.
                                eagle_eye.setPressed(true);
                                pick_drop.setPressed(false);
                                new EagleEyeWeb().execute(lat, HomeFragment.this.longitude,distance_filter);
                            }

                            if (eagle_eye_flag.equals("0") && pick_drop_flag.equals("1")) {
                                eagle_eye.setPressed(true);
                                pick_drop.setPressed(true);
                                new EagleEyeWithPickWeb().execute(lat, HomeFragment.this.longitude, distance_filter);
                            }

                            if (eagle_eye_flag.equals("1") && pick_drop_flag.equals("1")) {
                                eagle_eye.setPressed(false);
                                pick_drop.setPressed(true);
                                new PickDropWeb().execute(lat, HomeFragment.this.longitude, distance_filter);
                            }

                            if (eagle_eye_flag.equals("2") && pick_drop_flag.equals("0") && distance_flag.equals("1")) {
                                eagle_eye.setPressed(false);
                                pick_drop.setPressed(false);
                                // offset must be "0" before the task is built: LocationDistanceWeb
                                // copies the field into fromOffset at construction, and "0" makes
                                // it request the first page and clear the old rows.
                                offset = "0";
                                new LocationDistanceWeb().execute(lat, HomeFragment.this.longitude, distance_filter);
                            } else if (eagle_eye_flag.equals("2") && pick_drop_flag.equals("0") && distance_flag.equals("")) {
                                eagle_eye.setPressed(false);
                                pick_drop.setPressed(false);
                                // Four arguments go to LocationWeb here; with distance_flag empty
                                // it takes its plain branch, reads the offset from the third and
                                // ignores the fourth.
                                new LocationWeb().execute(lat, HomeFragment.this.longitude, offset, limit);
                            }

                            // A second video tap after a video-only load from (0, 0), marked by
                            // eagle_eye_flag_new "1" with pick_drop_flag_new "0", reloads the
                            // unfiltered list; that list reply then sets both eagle flags back to
                            // "0".
                            if (eagle_eye_flag_new.equals("1") && distance_flag.equals("1") && pick_drop_flag_new.equals("0")) {
                                eagle_eye.setPressed(false);
                                pick_drop.setPressed(false);
                                offset = "0";
                                new LocationDistanceWeb().execute(lat, HomeFragment.this.longitude, distance_filter);
                            } else if (eagle_eye_flag_new.equals("1") && distance_flag.equals("") && pick_drop_flag_new.equals("0")) {
                                eagle_eye.setPressed(false);
                                pick_drop.setPressed(false);
                                new LocationWeb().execute(lat, HomeFragment.this.longitude, offset, limit);
                            }
                        }
                        else {
                            // With a stored place, its saved label is shown again and the same
                            // dispatch runs around the place's coordinates instead of a GPS
                            // position.
                            autocompleteText = settings.getString("autocompleteget", "");
                            text.setText(autocompleteText);
                            latitude_new = settings.getString("latitude_autocomplete", "");
                            longitude_new = settings.getString("longitude_autocomplete", "");

                            if (eagle_eye_flag.equals("0") && pick_drop_flag.equals("0")) {
                                eagle_eye.setPressed(true);
                                pick_drop.setPressed(false);
                                new EagleEyeWeb().execute(latitude_new, longitude_new,distance_filter);
                            }

                            if (eagle_eye_flag.equals("0") && pick_drop_flag.equals("1")) {
                                eagle_eye.setPressed(true);
                                pick_drop.setPressed(true);
                                new EagleEyeWithPickWeb().execute(latitude_new, longitude_new,distance_filter);
                            }

                            if (eagle_eye_flag.equals("1") && pick_drop_flag.equals("1")) {
                                eagle_eye.setPressed(false);
                                pick_drop.setPressed(true);
                                new PickDropWeb().execute(latitude_new, longitude_new,distance_filter);
                            }

                            if (eagle_eye_flag.equals("2") && pick_drop_flag.equals("0") && distance_flag.equals("1")) {
                                eagle_eye.setPressed(false);
                                pick_drop.setPressed(false);
                                offset = "0";
                                new LocationDistanceWeb().execute(latitude_new, longitude_new,distance_filter);
                            } else if (eagle_eye_flag.equals("2") && pick_drop_flag.equals("0") && distance_flag.equals("")) {
                                eagle_eye.setPressed(false);
                                pick_drop.setPressed(false);
                                new LocationWeb().execute(latitude_new, longitude_new, offset);
                            }

                            if (eagle_eye_flag_new.equals("1") && distance_flag.equals("1") && pick_drop_flag_new.equals("0")) {
                                eagle_eye.setPressed(false);
                                pick_drop.setPressed(false);
                                offset = "0";
                                new LocationDistanceWeb().execute(latitude_new, longitude_new,distance_filter);
                            } else if (eagle_eye_flag_new.equals("1") && distance_flag.equals("") && pick_drop_flag_new.equals("0")) {
                                eagle_eye.setPressed(false);
                                pick_drop.setPressed(false);
                                new LocationWeb().execute(latitude_new, longitude_new, offset);
                            }
                        }
                    }

                    return true;
                }
            });

            // The pick-up block mirrors the eagle block with the flags' roles swapped: (0, 0) asks
            // for pick-up schools, (1, 0) adds the pick-up filter to the video one, (1, 1) asks for
            // video only, and (0, 2) or a pick-up-only list reloads the plain list. It works
            // around the chosen place, or else around the GPS fix, once per tap.
            pick_drop.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() != MotionEvent.ACTION_UP) {
                        return true;
                    }
                    // Here the place's latitude and longitude go into locals, and a GPS position
                    // taken instead is not committed to the preferences; without one the settings
                    // alert appears and the tap ends.
                    String pickLat = settings.getString("latitude_autocomplete", "");
                    String pickLong = settings.getString("longitude_autocomplete", "");
                    if (pickLat.equals("")) {
                        gps = new GPSTracker(context);
                        if (!gps.canGetLocation()) {
                            showSettingsAlert();
                            return true;
                        }
                        pickLat = String.valueOf(gps.getLatitude());
                        pickLong = String.valueOf(gps.getLongitude());
                    }
                    // The branches form one else-if chain, so a tap starts at most one request,
                    // and a flag state that matches none of them starts nothing.
                    if (eagle_eye_flag.equals("0") && pick_drop_flag.equals("0")) {
                        eagle_eye.setPressed(false);
                        pick_drop.setPressed(true);
                        new PickDropWeb().execute(pickLat, pickLong, distance_filter);
                    } else if (eagle_eye_flag.equals("1") && pick_drop_flag.equals("0")) {
                        eagle_eye.setPressed(true);
                        pick_drop.setPressed(true);
                        new EagleEyeWithPickWeb().execute(pickLat, pickLong, distance_filter);
                    } else if (eagle_eye_flag.equals("1") && pick_drop_flag.equals("1")) {
                        eagle_eye.setPressed(true);
                        pick_drop.setPressed(false);
                        new EagleEyeWeb().execute(pickLat, pickLong, distance_filter);
                    } else if ((eagle_eye_flag.equals("0") && pick_drop_flag.equals("2"))
                            || (pick_drop_flag_new.equals("1") && eagle_eye_flag_new.equals("0"))) {
                        eagle_eye.setPressed(false);
                        pick_drop.setPressed(false);
                        // As in the video block, offset is reset first because LocationDistanceWeb
                        // captures it when built; the plain LocationWeb request asks for the first
                        // page in any case.
                        if (distance_flag.equals("1")) {
                            offset = "0";
                            new LocationDistanceWeb().execute(pickLat, pickLong, distance_filter);
                        } else {
                            new LocationWeb().execute(pickLat, pickLong, offset);
                        }
                    }
                    return true;
                }
            });

            // The toy block loads the schools with toys around the chosen place, or else around
            // the GPS fix.
            toy_rental.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    latitude_new = settings.getString("latitude_autocomplete", "");
                    if (!latitude_new.equals("")) {
                        // The place's longitude is read straight from the preferences, and a GPS
                        // position used instead is not committed.
                        new ToysForRentWeb().execute(latitude_new, settings.getString("longitude_autocomplete", ""));
                    } else {
                        gps = new GPSTracker(context);
                        if (gps.canGetLocation()) {
                            new ToysForRentWeb().execute(String.valueOf(gps.getLatitude()), String.valueOf(gps.getLongitude()));
                        } else {
                            showSettingsAlert();
                        }
                    }
                }
            });

            listView.setClickable(true);
            // Positions include the header row; getItemAtPosition maps through the header wrapper,
            // so the bean matches the tapped school row, and the header row itself has none.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    homeBean = (HomeBean) parent.getItemAtPosition(position);
                    if (homeBean == null) {
                        return;
                    }
                    // The id is committed under "id" before SchoolItemDetailFinal starts; commit
                    // writes synchronously, so the value is stored by then.
                    list_item_id = homeBean.getList_item();
                    editor.putString("id", list_item_id);
                    editor.commit();

                    Intent intent = new Intent(context,SchoolItemDetailFinal.class);
                    startActivity(intent);

                }
            });
        }
        else {
            // No connection: only this toast is shown, and none of the views above is bound.
            Toast toast = Toast.makeText(context, "Network error:Please try again later.", Toast.LENGTH_LONG);
            toast.show();
        }

        return rootView;
    }

    /**
     * Retaining the instance keeps fields such as offset and the selection flags across a
     * configuration change, while onCreateView still rebuilds the views and a fresh arrayList.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setRetainInstance(true);
    }

    /**
     * Each resume sets a new scroll listener that replaces the one before; with no connection it
     * opens NoNetConnection instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (CheckNetwork.isInternetAvailable(context)){
            // views are only bound when the network was available in onCreateView
            if (listView == null) {
                return;
            }
            // Place and distance are re-read so paging follows a place or distance chosen since
            // the last resume.
            latitude_new = settings.getString("latitude_autocomplete", "");
            distance_filter = settings.getString("distance_filter", "");

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                // Numbers from the latest onScroll call, kept so the idle check can tell whether
                // the last item is in view.
                private int currentFirstVisibleItem;
                private int currentVisibleItemCount;
                private int currentScrollState;
                private LinearLayout lBelow;
                private int totalItem;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // The end-of-list check runs only when the scroll state changes, not on every
                    // scroll step, so a fling that stops at the end triggers it once, as the list
                    // goes idle.
                    this.currentScrollState = scrollState;
                    this.isScrollCompleted();
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    this.currentFirstVisibleItem = firstVisibleItem;
                    this.currentVisibleItemCount = visibleItemCount;
                    this.totalItem=totalItemCount;
                }

                // Loads the next page once the list has come to rest at its end
                private void isScrollCompleted() {
                    // totalItem includes the header: with the header and 10 rows (11 items), first
                    // visible 5 and 6 visible, 11 - 5 = 6, so the last row is showing and a page
                    // is requested. While the list still moves, the state is not SCROLL_STATE_IDLE
                    // and nothing loads.
                    if (this.totalItem - this.currentFirstVisibleItem == this.currentVisibleItemCount && this.currentScrollState == SCROLL_STATE_IDLE) {
                        // latitude_new holds the chosen place as last read from the preferences;
                        // it is not re-read before this check.
                        if(!latitude_new.equals(null) && !latitude_new.equals("") && !latitude_new.equals(0)){
                            autocompleteText = settings.getString("autocompleteget", "");
                            text.setText(autocompleteText);
                            latitude_new = settings.getString("latitude_autocomplete", "");
                            longitude_new = settings.getString("longitude_autocomplete", "");
                            // distance_flag is re-read so the setting now stored decides which
                            // endpoint pages.
                            distance_flag = settings.getString("distance_flag", "");
                            if (distance_flag.equals("1")) {
                                new LocationDistanceWeb().execute(latitude_new,longitude_new,distance_filter);
                            }
                            else {
                                // The next page starts at the offset the last list reply returned,
                                // and LocationWebOnResume appends it to the rows already shown.
                                new LocationWebOnResume().execute(latitude_new,longitude_new, offset);
                            }
                        }else{
                            // No stored place: paging works around a fresh GPS position, committed
                            // under "lat" and "long", as at startup.
                            gps = new GPSTracker(context);
                            if(gps.canGetLocation()){

                                double latitude = gps.getLatitude();
                                double longitude = gps.getLongitude();

                                lat = String.valueOf(latitude);
                                HomeFragment.this.longitude= String.valueOf(longitude);

                                editor.putString("lat", lat);
                                editor.putString("long", HomeFragment.this.longitude);
                                editor.commit();

                                distance_flag = settings.getString("distance_flag", "");
                                if (distance_flag.equals("1")) {
                                    new LocationDistanceWeb().execute(lat,HomeFragment.this.longitude,distance_filter);
                                }
                                else {
                                    new LocationWebOnResume().execute(lat,HomeFragment.this.longitude, offset);
                                }
                            }
                            else
                            {
                                // With no GPS position, paging stops at the settings alert and no
                                // page is requested.
                                showSettingsAlert();
                            }
                        }
                    }
                }
            });

        }
        else {
            // With no connection on resume, NoNetConnection is started and no scroll listener is
            // set.
            Intent intent = new Intent(context, NoNetConnection.class);
            startActivity(intent);
        }


    }

    /**
     * Walks the view tree depth-first and gives every TextView the typeface, Buttons included
     * since Button extends TextView; views that are neither text views nor groups are left
     * unchanged.
     */
    private void setEntireFont_one(ViewGroup v, Typeface font) {
        int count = v.getChildCount();
        View view;
        for (int i = 0; i < count; i++) {
            view = v.getChildAt(i);
            if (view instanceof TextView || view instanceof Button) {
                ((TextView) view).setTypeface(font);
            } else if (view instanceof ViewGroup)
                setEntireFont_one((ViewGroup) view, font);
        }
    }

    /**
     * Same recursive walk as setEntireFont_one, used on the list header; a tree nested n levels
     * deep takes n nested calls.
     */
    public void setEntireFont(ViewGroup v, Typeface font) {
        int count = v.getChildCount();
        View view;
        for (int i = 0; i < count; i++) {
            view = v.getChildAt(i);
            if (view instanceof TextView || view instanceof Button) {
                ((TextView) view).setTypeface(font);
            } else if (view instanceof ViewGroup)
                setEntireFont((ViewGroup) view, font);
        }
    }

    /**
     * Stops the slider's auto-cycle timer before the fragment stops. The slider is only bound when
     * the network was available in onCreateView.
     */
    @Override
    public void onStop() {
        if (mDemoSlider != null) {
            mDemoSlider.stopAutoCycle();
        }
        super.onStop();
    }

    /**
     * Slides report taps here, but the body is empty, so a tap on a slide does nothing.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
    }

    /**
     * This and the two methods below satisfy ViewPagerEx.OnPageChangeListener for the slider; page
     * moves cause no action.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Shows at most one location alert at a time: a new dialog is built only when none exists or
     * the last one is no longer on screen, so repeated failed lookups do not stack alerts.
     */
    public void showSettingsAlert(){
        if(myAlertDialog == null || !myAlertDialog.isShowing()){
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setMessage("Please enable location to proceed further.");
            // The button opens the device settings to enable location services
            alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            // Not cancelable, so back or a tap outside cannot close it; only the Settings button
            // dismisses it.
            alertDialog.setCancelable(false);
            myAlertDialog = alertDialog.create();
            myAlertDialog.show();
        }
    }


    /**
     * Loads the first page of the plain or distance-filtered list into the main list, replacing
     * earlier rows, with the root spinner shown meanwhile; on success its reply also clears the
     * filter marks left by finished video or pick-up loads.
     */
    public class LocationWeb extends AsyncTask<String, String, String> {
        /**
         * Taken when the task is built on the UI thread; getActivity() gives null if the fragment
         * is no longer attached by then.
         */
        Context context = getActivity();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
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
            String response;
            String lat;
            String longitude;
            String distance;
            String offset;

            try {
                // The distance branch needs a fourth argument holding the offset; with only three,
                // args[3] throws and the catch below turns that into an "Exception: " reply.
                if (distance_flag.equals("1")) {
                    lat = args[0];
                    longitude = args[1];
                    distance=args[2];
                    // Only the first page is requested: offset is fixed at "0", and the offset
                    // argument only sets oldoffset, so "0" gives -10 and "20" gives 10.
                    offset = "0";
                    oldoffset = Integer.parseInt(args[3]) - 10;
                    link = WebService.SCHOOL_LISTING_FILTER;
                    // Builds a form body of name=value pairs joined by &, each part passed through
                    // URLEncoder, e.g.
                    // lat=12.97&long=77.59&distance=5&offset=0&limit=0&service_id=3 on this
                    // branch.
                    data = URLEncoder.encode("lat", "UTF-8") + "=" + URLEncoder.encode(lat, "UTF-8");
                    data += "&" + URLEncoder.encode("long", "UTF-8") + "=" + URLEncoder.encode(longitude, "UTF-8");
                    data += "&" + URLEncoder.encode("distance", "UTF-8") + "=" + URLEncoder.encode(distance, "UTF-8");
                    data += "&" + URLEncoder.encode("offset", "UTF-8") + "=" + URLEncoder.encode(offset, "UTF-8");
                    data += "&" + URLEncoder.encode("limit", "UTF-8") + "=" + URLEncoder.encode(limit, "UTF-8");
                    data += "&" + URLEncoder.encode("service_id", "UTF-8") + "=" + URLEncoder.encode(service_id, "UTF-8");
                }
                else {
                    lat = args[0];
                    longitude = args[1];
                    offset = "0";
                    oldoffset = Integer.parseInt(args[2]) - 10;
                    // The plain branch sends no distance and uses the SCHOOL_LISTING endpoint.
                    link = WebService.SCHOOL_LISTING;
                    data = URLEncoder.encode("lat", "UTF-8") + "=" + URLEncoder.encode(lat, "UTF-8");
                    data += "&" + URLEncoder.encode("long", "UTF-8") + "=" + URLEncoder.encode(longitude, "UTF-8");
                    data += "&" + URLEncoder.encode("offset", "UTF-8") + "=" + URLEncoder.encode(offset, "UTF-8");
                    data += "&" + URLEncoder.encode("limit", "UTF-8") + "=" + URLEncoder.encode(limit, "UTF-8");
                    data += "&" + URLEncoder.encode("service_id", "UTF-8") + "=" + URLEncoder.encode(service_id, "UTF-8");
                }
                // setDoOutput makes the HTTP request a POST with data as its body; the reply is
                // read only after the body has been flushed.
                URL url = new URL(link);
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                // Only the first line of the reply is kept, so the JSON must arrive on a single
                // line.
                String line = reader.readLine();

                if (line != null) {
                    sb.append(line);
                }
                reader.close();
                wr.close();

                response = sb.toString();
            } catch (Exception e) {
                // Any failure, from an unparsable offset to a lost connection, ends here, so
                // doInBackground itself never throws.
                response = "Exception: " + e.getMessage();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // result is never null: doInBackground returns the reply line (possibly empty) or
            // "Exception: " plus the message. Neither an empty string nor that text parses as
            // JSON, so the catch below takes it, says the network failed, and the list stays as it
            // was, with the spinner already hidden.
            Log.d("result", result);
            circularProgressBar.setVisibility(View.GONE);

            try {
                // Expected shape: {"result": {"msg", "offset", "current_address", and with msg "1"
                // also "school_list" and "school_image_path"}}; a missing key throws
                // JSONException, which the catch turns into the toast.
                JSONObject json = new JSONObject(result);
                JSONObject jsonResult = json.getJSONObject("result");
                msg = jsonResult.getString("msg");
                // Stored for paging: the scroll listener sends this offset with the next page
                // request.
                offset = jsonResult.getString("offset");
                // On "0" the address is still shown, but the earlier rows stay listed beneath the
                // empty text.
                if (msg.equals("0")) {
                    empty_text.setVisibility(View.VISIBLE);
                    current_location = jsonResult.getString("current_address");
                    text.setText(current_location);
                } else if (msg.equals("1")) {
                    // A list reply clears filter marks. If pick_drop_flag is "2" with
                    // eagle_eye_flag "0", or pick_drop_flag_new is "1" with eagle_eye_flag_new
                    // "0", both pick-up flags become "0" when distance_flag is "" or "1";
                    // eagle_eye_flag "2" with pick_drop_flag "0" clears both eagle flags only when
                    // distance_flag is "1"; eagle_eye_flag_new "1" clears both eagle flags in
                    // either case. Later tests see the values earlier ones wrote.
                    if(eagle_eye_flag.equals("0")&&pick_drop_flag.equals("2")&& distance_flag.equals("")){
                        pick_drop_flag="0";
                        pick_drop_flag_new="0";
                    }
                        else
                    if(eagle_eye_flag.equals("0")&&pick_drop_flag.equals("2")&& distance_flag.equals("1")){
                        pick_drop_flag="0";
                        pick_drop_flag_new="0";
                    }
                    if(pick_drop_flag_new.equals("1")&& distance_flag.equals("")&&eagle_eye_flag_new.equals("0")) {
                        pick_drop_flag = "0";
                        pick_drop_flag_new = "0";
                    }
                    else
                    if(pick_drop_flag_new.equals("1")&& distance_flag.equals("1")&&eagle_eye_flag_new.equals("0")){
                        pick_drop_flag="0";
                        pick_drop_flag_new="0";
                    }
                    if(eagle_eye_flag.equals("2")&& pick_drop_flag.equals("0") && distance_flag.equals("1")) {
                        eagle_eye_flag = "0";
                        eagle_eye_flag_new = "0";
                    }
                    else if(eagle_eye_flag.equals("2")&& pick_drop_flag.equals("0") && distance_flag.equals("1")){
                        eagle_eye_flag="0";
                        eagle_eye_flag_new="0";
                    }

                    if(eagle_eye_flag_new.equals("1")&& distance_flag.equals("1")) {
                        eagle_eye_flag = "0";
                        eagle_eye_flag_new = "0";
                    }
                    else if(eagle_eye_flag_new.equals("1")&& distance_flag.equals("")){
                        eagle_eye_flag="0";
                        eagle_eye_flag_new="0";
                    }

                    // school_list and school_image_path are read only when msg is "1".
                    jarray = json.getJSONObject("result").getJSONArray("school_list");

                    int rs_array_count = jarray.length();
                    school_image_path = json.getJSONObject("result").getString("school_image_path");
                    current_location = json.getJSONObject("result").getString("current_address");
                    text.setText(current_location);
                    // The reply's address is shown in the location bar and committed as
                    // current_address.
                    editor.putString("current_address",current_location);
                    editor.commit();
                    image_array = new String[jarray.length()];
                    // This reply is a first page, so it replaces the rows listed so far; the
                    // paging tasks append their pages below them.
                    arrayList.clear();
                    for (int li = 0; li < rs_array_count; li++) {
                        JSONObject c = jarray.getJSONObject(li);

                        list_item_id = c.getString("id");
                        school_name = c.getString("school_name");
                        // capitalizeFully lowercases each word and then capitalizes its first
                        // letter, so "GREEN valley SCHOOL" shows as "Green Valley School"; the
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

                        // Every row overwrites place_address, so after the loop it holds the last
                        // school's address; each commit is a separate synchronous write.
                        String school_address_new= c.getString("address");
                        editor.putString("place_address",school_address_new);
                        editor.commit();

                        // The image URL is the reply's shared path followed by the row's file
                        // name, e.g. "img/" and "12.jpg" give "img/12.jpg".
                        imgUrl = school_image_path+school_image;

                        image_array[li] = imgUrl;
                        homeBean = new HomeBean(list_item_id,upperString, upper_case,distance, imgUrl, toy_available,
                                pick_drop_facility, eagle_eye_facility, rating);
                        arrayList.add(homeBean);

                        // A fresh adapter is set after each row, so the full list shows once the
                        // loop ends; with an empty school_list this reply sets no adapter.
                        homeListAdapter = new HomeListAdapter(context, arrayList, R.layout.school_item_new);
                        listView.setAdapter(homeListAdapter);
                    }
                } else {
                    empty_text.setVisibility(View.VISIBLE);
                    // Any other status shows the empty text and blanks the location bar; the rows
                    // and flags stay as they were.
                    text.setText("");
                }
            } catch (JSONException e) {
                Toast.makeText(context, "Network error:Please try again later.", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches a later page of the plain list for the scroll listener and appends it to the rows
     * already shown, then moves the selection to the reply's offset minus 10.
     */
    public class LocationWebOnResume extends AsyncTask<String, String, String> {
        Context context = getActivity();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            circularProgressBar.setColor(ContextCompat.getColor(context, R.color.baby_brown));
            circularProgressBar.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            circularProgressBar.setProgressBarWidth(getResources().getDimension(R.dimen.toolbar_elevation));
            circularProgressBar.setBackgroundProgressBarWidth(getResources().getDimension(R.dimen.progress_dim));
            int animationDuration = 2500; // 2500ms = 2,5s
            circularProgressBar.setProgressWithAnimation(45, animationDuration);
            circularProgressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Reads distance_flag, limit and service_id at run time and writes link, data and
         * oldoffset, in the same way as LocationWeb.
         */
        @Override
        protected String doInBackground(String... args) {
            String response;
            String lat;
            String longitude;
            String distance;
            String offset;

            try {
                // The distance branch reads a fourth argument for the offset; the scroll listener
                // passes three and starts this task only when distance_flag is not "1" at that
                // moment.
                if (distance_flag.equals("1")) {
                    lat = args[0];
                    longitude = args[1];
                    distance=args[2];
                    offset = args[3];
                    oldoffset = Integer.parseInt(args[3]) - 10;
                    link = WebService.SCHOOL_LISTING_FILTER;
                    data = URLEncoder.encode("lat", "UTF-8") + "=" + URLEncoder.encode(lat, "UTF-8");
                    data += "&" + URLEncoder.encode("long", "UTF-8") + "=" + URLEncoder.encode(longitude, "UTF-8");
                    data += "&" + URLEncoder.encode("distance", "UTF-8") + "=" + URLEncoder.encode(distance, "UTF-8");
                    data += "&" + URLEncoder.encode("offset", "UTF-8") + "=" + URLEncoder.encode(offset, "UTF-8");
                    data += "&" + URLEncoder.encode("limit", "UTF-8") + "=" + URLEncoder.encode(limit, "UTF-8");
                    data += "&" + URLEncoder.encode("service_id", "UTF-8") + "=" + URLEncoder.encode(service_id, "UTF-8");
                }
                else {
                    lat = args[0];
                    longitude = args[1];
                    // Unlike LocationWeb, the offset argument is sent, so the server returns the
                    // page that starts there; oldoffset becomes that offset minus 10.
                    offset = args[2];
                    oldoffset = Integer.parseInt(args[2]) - 10;
                    link = WebService.SCHOOL_LISTING;
                    data = URLEncoder.encode("lat", "UTF-8") + "=" + URLEncoder.encode(lat, "UTF-8");
                    data += "&" + URLEncoder.encode("long", "UTF-8") + "=" + URLEncoder.encode(longitude, "UTF-8");
                    data += "&" + URLEncoder.encode("offset", "UTF-8") + "=" + URLEncoder.encode(offset, "UTF-8");
                    data += "&" + URLEncoder.encode("limit", "UTF-8") + "=" + URLEncoder.encode(limit, "UTF-8");
                    data += "&" + URLEncoder.encode("service_id", "UTF-8") + "=" + URLEncoder.encode(service_id, "UTF-8");
                }
                URL url = new URL(link);
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = reader.readLine();

                if (line != null) {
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
            try {
                JSONObject json = new JSONObject(result);
                JSONObject jsonResult = json.getJSONObject("result");
                msg = jsonResult.getString("msg");
                offset = jsonResult.getString("offset");

                if (msg.equals("0")) {
                    // On "0" the address is shown and the rows already listed stay.
                    empty_text.setVisibility(View.VISIBLE);
                    current_location = jsonResult.getString("current_address");
                    text.setText(current_location);
                } else if (msg.equals("1")) {
                    // The flag-clearing rules match those in LocationWeb's reply handler.
                    if(eagle_eye_flag.equals("0")&&pick_drop_flag.equals("2")&& distance_flag.equals("")){
                        pick_drop_flag="0";
                        pick_drop_flag_new="0";
                    }
                    else
                    if(eagle_eye_flag.equals("0")&&pick_drop_flag.equals("2")&& distance_flag.equals("1")){
                        pick_drop_flag="0";
                        pick_drop_flag_new="0";
                    }
                    if(pick_drop_flag_new.equals("1")&& distance_flag.equals("")&&eagle_eye_flag_new.equals("0")) {
                        pick_drop_flag = "0";
                        pick_drop_flag_new = "0";
                    }
                    else
                    if(pick_drop_flag_new.equals("1")&& distance_flag.equals("1")&&eagle_eye_flag_new.equals("0")){
                        pick_drop_flag="0";
                        pick_drop_flag_new="0";
                    }
                    if(eagle_eye_flag.equals("2")&& pick_drop_flag.equals("0") && distance_flag.equals("1")) {
                        eagle_eye_flag = "0";
                        eagle_eye_flag_new = "0";
                    }
                    else if(eagle_eye_flag.equals("2")&& pick_drop_flag.equals("0") && distance_flag.equals("1")){
                        eagle_eye_flag="0";
                        eagle_eye_flag_new="0";
                    }

                    if(eagle_eye_flag_new.equals("1")&& distance_flag.equals("1")) {
                        eagle_eye_flag = "0";
                        eagle_eye_flag_new = "0";
                    }
                    else if(eagle_eye_flag_new.equals("1")&& distance_flag.equals("")){
                        eagle_eye_flag="0";
                        eagle_eye_flag_new="0";
                    }

                    jarray = json.getJSONObject("result").getJSONArray("school_list");

                    int rs_array_count = jarray.length();

                    school_image_path = json.getJSONObject("result").getString("school_image_path");
                    current_location = json.getJSONObject("result").getString("current_address");
                    text.setText(current_location);
                    editor.putString("current_address",current_location);
                    editor.commit();
                    image_array = new String[jarray.length()];
                    // There is no clear before this loop, so the page's rows follow the ones
                    // already listed.
                    for (int li = 0; li < rs_array_count; li++) {
                        JSONObject c = jarray.getJSONObject(li);

                        list_item_id = c.getString("id");
                        school_name = c.getString("school_name");
                        upperString = WordUtils.capitalizeFully(school_name);
                        school_address = c.getString("city");
                        upper_case = WordUtils.capitalizeFully(school_address);
                        distance = c.getString("distance");
                        school_image = c.getString("school_image");
                        toy_available = c.getString("toys");
                        pick_drop_facility = c.getString("picky_up_mode");
                        eagle_eye_facility = c.getString("video_rec");
                        rating = c.getString("rating");

                        String school_address_new= c.getString("address");
                        editor.putString("place_address",school_address_new);
                        editor.commit();

                        imgUrl = school_image_path+school_image;

                        image_array[li] = imgUrl;
                        homeBean = new HomeBean(list_item_id,upperString, upper_case,distance, imgUrl, toy_available,
                                pick_drop_facility, eagle_eye_facility, rating);
                        arrayList.add(homeBean);

                        // Setting a new adapter returns the list to its top, which is why the
                        // selection is moved after the loop.
                        homeListAdapter = new HomeListAdapter(context, arrayList, R.layout.school_item_new);
                        listView.setAdapter(homeListAdapter);
                    }
                    // offset here is the one this reply returned, e.g. "20" selects position 10,
                    // where the header is position 0. A non-numeric offset throws
                    // NumberFormatException, which the JSONException catch does not take.
                    listView.setSelection(Integer.parseInt(offset)-10);
                } else {
                    empty_text.setVisibility(View.VISIBLE);
                    text.setText("");
                }
            } catch (JSONException e) {
                // Rows appended before a failing key stay in the list, and the offset field keeps
                // whatever this reply had already set.
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests up to 100 schools offering video_rec around a point and replaces the rows with
     * them, with the third header spinner shown meanwhile; its reply moves the flags to mark the
     * video filter as on.
     */
    public class EagleEyeWeb extends AsyncTask<String, String, String> {
        Context context = getActivity();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            headerCircularProgressbar_three.setColor(ContextCompat.getColor(context, R.color.baby_brown));
            headerCircularProgressbar_three.setBackgroundColor(ContextCompat.getColor(context, R.color.default_circle_indicator_stroke_color));
            headerCircularProgressbar_three.setProgressBarWidth(getResources().getDimension(R.dimen.toolbar_elevation));
            headerCircularProgressbar_three.setBackgroundProgressBarWidth(getResources().getDimension(R.dimen.progress_dim));
            int animationDuration = 2500; // 2500ms = 2,5s
            headerCircularProgressbar_three.setProgressWithAnimation(45, animationDuration);
            headerCircularProgressbar_three.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... args) {
            String response;
            String lat;
            String longitude;
            String distance;
            String video_rec = "yes";

            try {
                lat = args[0];
                longitude = args[1];
                distance=args[2];
                // These locals shadow the offset and limit fields, so this request leaves the
                // paging position untouched.
                String offset = "0";
                String limit = "100";

                String link = WebService.SCHOOL_LISTING;
                String data = URLEncoder.encode("lat", "UTF-8") + "=" + URLEncoder.encode(lat, "UTF-8");
                data += "&" + URLEncoder.encode("long", "UTF-8") + "=" + URLEncoder.encode(longitude, "UTF-8");
                data += "&" + URLEncoder.encode("distance", "UTF-8") + "=" + URLEncoder.encode(distance, "UTF-8");
                data += "&" + URLEncoder.encode("offset", "UTF-8") + "=" + URLEncoder.encode(offset, "UTF-8");
                data += "&" + URLEncoder.encode("limit", "UTF-8") + "=" + URLEncoder.encode(limit, "UTF-8");
                // video_rec=yes is the only filter parameter sent, together with distance_filter,
                // and no service_id goes with it.
                data += "&" + URLEncoder.encode("video_rec", "UTF-8") + "=" + URLEncoder.encode(video_rec, "UTF-8");

                URL url = new URL(link);
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = reader.readLine();

                if (line != null) {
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
            // The third header spinner is hidden before parsing, so it stops even when the reply
            // fails.
            headerCircularProgressbar_three.setVisibility(View.GONE);
            try {
                JSONObject json = new JSONObject(result);
                JSONObject jsonResult = json.getJSONObject("result");
                msg = jsonResult.getString("msg");

                // On "0" only the empty text shows; rows and flags are untouched.
                if (msg.equals("0")) {
                    empty_text.setVisibility(View.VISIBLE);

                } else if (msg.equals("1")) {
                    // Written (eagle, pick), (0, 0) becomes (1, 0): video alone is on. (1, 1),
                    // reached when pick-up is tapped off from the combined filter, becomes (2, 0),
                    // so the next video tap reloads the plain list. The last test leaves
                    // eagle_eye_flag_new at "1" after every successful reply.
                    if(eagle_eye_flag.equals("0")&&pick_drop_flag.equals("0")){
                        eagle_eye_flag="1";
                        eagle_eye_flag_new="1";
                    }
                    if(eagle_eye_flag.equals("1")&&pick_drop_flag.equals("1")){
                        pick_drop_flag="0";
                        eagle_eye_flag="2";
                    }
                    if(eagle_eye_flag_new.equals("0")){
                        eagle_eye_flag_new="1";
                    }

                    jarray = json.getJSONObject("result").getJSONArray("school_list");

                    int rs_array_count = jarray.length();

                    current_location = json.getJSONObject("result").getString("current_address");
                    text.setText(current_location);
                    editor.putString("current_address",current_location);
                    editor.commit();

                    school_image_path = json.getJSONObject("result").getString("school_image_path");
                    image_array = new String[jarray.length()];
                    // Filter results replace the list rather than adding to it.
                    arrayList.clear();
                    for (int li = 0; li < rs_array_count; li++) {
                        JSONObject c = jarray.getJSONObject(li);

                        list_item_id = c.getString("id");
                        school_name = c.getString("school_name");
                        upperString = WordUtils.capitalizeFully(school_name);
                        school_address = c.getString("city");
                        upper_case = WordUtils.capitalizeFully(school_address);
                        distance = c.getString("distance");
                        school_image = c.getString("school_image");
                        toy_available = c.getString("toys");
                        pick_drop_facility = c.getString("picky_up_mode");
                        eagle_eye_facility = c.getString("video_rec");
                        rating = c.getString("rating");

                        String school_address_new= c.getString("address");
                        editor.putString("place_address",school_address_new);
                        editor.commit();

                        imgUrl = school_image_path+school_image;

                        image_array[li] = imgUrl;
                        homeBean = new HomeBean(list_item_id,upperString, upper_case,distance, imgUrl, toy_available,
                                pick_drop_facility, eagle_eye_facility, rating);
                        arrayList.add(homeBean);

                        homeListAdapter = new HomeListAdapter(context, arrayList, R.layout.school_item_new);
                        listView.setAdapter(homeListAdapter);
                        homeListAdapter.notifyDataSetChanged();

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests up to 100 schools offering both video_rec and picky_up_mode, replacing the rows; a
     * successful reply from (0, 1) or (1, 0) lands the flags on (1, 1).
     */
    public class EagleEyeWithPickWeb extends AsyncTask<String, String, String> {
        Context context = getActivity();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            headerCircularProgressbar_three.setColor(ContextCompat.getColor(context, R.color.baby_brown));
            headerCircularProgressbar_three.setBackgroundColor(ContextCompat.getColor(context, R.color.default_circle_indicator_stroke_color));
            headerCircularProgressbar_three.setProgressBarWidth(getResources().getDimension(R.dimen.toolbar_elevation));
            headerCircularProgressbar_three.setBackgroundProgressBarWidth(getResources().getDimension(R.dimen.progress_dim));
            int animationDuration = 2500; // 2500ms = 2,5s
            headerCircularProgressbar_three.setProgressWithAnimation(45, animationDuration);
            headerCircularProgressbar_three.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... args) {
            String response;
            String lat;
            String longitude;
            String distance;
            String video_rec = "yes";
            String pickUpMode = "yes";

            try {
                lat = args[0];
                longitude = args[1];
                distance=args[2];
                String offset = "0";
                String limit = "100";

                String link = WebService.SCHOOL_LISTING;
                String data = URLEncoder.encode("lat", "UTF-8") + "=" + URLEncoder.encode(lat, "UTF-8");
                data += "&" + URLEncoder.encode("long", "UTF-8") + "=" + URLEncoder.encode(longitude, "UTF-8");
                data += "&" + URLEncoder.encode("distance", "UTF-8") + "=" + URLEncoder.encode(distance, "UTF-8");
                data += "&" + URLEncoder.encode("offset", "UTF-8") + "=" + URLEncoder.encode(offset, "UTF-8");
                data += "&" + URLEncoder.encode("limit", "UTF-8") + "=" + URLEncoder.encode(limit, "UTF-8");
                data += "&" + URLEncoder.encode("video_rec", "UTF-8") + "=" + URLEncoder.encode(video_rec, "UTF-8");
                // Both video_rec=yes and picky_up_mode=yes go in one request, again from offset 0
                // with the local limit of 100.
                data += "&" + URLEncoder.encode("picky_up_mode", "UTF-8") + "=" + URLEncoder.encode(pickUpMode, "UTF-8");

                URL url = new URL(link);
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = reader.readLine();

                if (line != null) {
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
            headerCircularProgressbar_three.setVisibility(View.GONE);
            try {
                JSONObject json = new JSONObject(result);
                JSONObject jsonResult = json.getJSONObject("result");
                msg = jsonResult.getString("msg");

                if (msg.equals("0")) {
                    empty_text.setVisibility(View.VISIBLE);

                } else if (msg.equals("1")) {
                    // (0, 1), pick-up on and video tapped, and (1, 0), video on and pick-up
                    // tapped, both become (1, 1), with the matching _new flag set to "1". The
                    // second test cannot fire after the first, since pick_drop_flag is then "1".
                    if(eagle_eye_flag.equals("0")&&pick_drop_flag.equals("1")){
                        eagle_eye_flag="1";
                        eagle_eye_flag_new="1";
                    }
                    if(pick_drop_flag.equals("0")&&eagle_eye_flag.equals("1")){
                        pick_drop_flag="1";
                        pick_drop_flag_new="1";
                    }

                    jarray = json.getJSONObject("result").getJSONArray("school_list");

                    int rs_array_count = jarray.length();

                    current_location = json.getJSONObject("result").getString("current_address");
                    text.setText(current_location);
                    editor.putString("current_address",current_location);
                    editor.commit();

                    school_image_path = json.getJSONObject("result").getString("school_image_path");
                    image_array = new String[jarray.length()];
                    arrayList.clear();
                    for (int li = 0; li < rs_array_count; li++) {
                        JSONObject c = jarray.getJSONObject(li);

                        list_item_id = c.getString("id");
                        school_name = c.getString("school_name");
                        upperString = WordUtils.capitalizeFully(school_name);
                        school_address = c.getString("city");
                        upper_case = WordUtils.capitalizeFully(school_address);
                        distance = c.getString("distance");
                        school_image = c.getString("school_image");
                        toy_available = c.getString("toys");
                        pick_drop_facility = c.getString("picky_up_mode");
                        eagle_eye_facility = c.getString("video_rec");
                        rating = c.getString("rating");

                        String school_address_new= c.getString("address");
                        editor.putString("place_address",school_address_new);
                        editor.commit();

                        imgUrl = school_image_path+school_image;

                        image_array[li] = imgUrl;
                        homeBean = new HomeBean(list_item_id,upperString, upper_case,distance, imgUrl, toy_available,
                                pick_drop_facility, eagle_eye_facility, rating);
                        arrayList.add(homeBean);

                        homeListAdapter = new HomeListAdapter(context, arrayList, R.layout.school_item_new);
                        listView.setAdapter(homeListAdapter);
                        homeListAdapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests up to 100 schools offering picky_up_mode, replacing the rows, with the second
     * header spinner shown meanwhile.
     */
    public class PickDropWeb extends AsyncTask<String, String, String> {
        Context context = getActivity();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            headerCircularProgressbar_two.setColor(ContextCompat.getColor(context, R.color.baby_brown));
            headerCircularProgressbar_two.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            headerCircularProgressbar_two.setProgressBarWidth(getResources().getDimension(R.dimen.toolbar_elevation));
            headerCircularProgressbar_two.setBackgroundProgressBarWidth(getResources().getDimension(R.dimen.progress_dim));
            int animationDuration = 2500; // 2500ms = 2,5s
            headerCircularProgressbar_two.setProgressWithAnimation(45, animationDuration);
            headerCircularProgressbar_two.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... args) {
            String response;
            String lat;
            String longitude;
            String distance;
            String pickUpMode = "yes";

            try {
                lat = args[0];
                longitude = args[1];
                distance=args[2];
                String offset = "0";
                String limit = "100";

                String link = WebService.SCHOOL_LISTING;
                String data = URLEncoder.encode("lat", "UTF-8") + "=" + URLEncoder.encode(lat, "UTF-8");
                data += "&" + URLEncoder.encode("long", "UTF-8") + "=" + URLEncoder.encode(longitude, "UTF-8");
                data += "&" + URLEncoder.encode("distance", "UTF-8") + "=" + URLEncoder.encode(distance, "UTF-8");
                data += "&" + URLEncoder.encode("offset", "UTF-8") + "=" + URLEncoder.encode(offset, "UTF-8");
                data += "&" + URLEncoder.encode("limit", "UTF-8") + "=" + URLEncoder.encode(limit, "UTF-8");
                // Only picky_up_mode=yes is sent as a filter parameter here.
                data += "&" + URLEncoder.encode("picky_up_mode", "UTF-8") + "=" + URLEncoder.encode(pickUpMode, "UTF-8");

                URL url = new URL(link);
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = reader.readLine();

                if (line != null) {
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
            // The second header spinner is hidden before parsing, whatever the reply.
            headerCircularProgressbar_two.setVisibility(View.GONE);
            try {
                JSONObject json = new JSONObject(result);
                JSONObject jsonResult = json.getJSONObject("result");
                msg = jsonResult.getString("msg");

                if (msg.equals("0")) {
                    empty_text.setVisibility(View.VISIBLE);

                } else if (msg.equals("1")) {
                    // (1, 1), reached when video is tapped off from the combined filter, becomes
                    // (0, 2), so the next pick-up tap reloads the plain list; (0, 0) becomes (0,
                    // 1) with pick_drop_flag_new "1". The (1, 1) test runs first, and its result
                    // cannot match the second.
                    if(eagle_eye_flag.equals("1")&&pick_drop_flag.equals("1")){
                        eagle_eye_flag="0";
                        pick_drop_flag="2";
                    }
                    if(pick_drop_flag.equals("0")&&eagle_eye_flag.equals("0")){
                        pick_drop_flag="1";
                        pick_drop_flag_new="1";
                    }
                    jarray = json.getJSONObject("result").getJSONArray("school_list");

                    int rs_array_count = jarray.length();

                    current_location = json.getJSONObject("result").getString("current_address");
                    text.setText(current_location);
                    editor.putString("current_address",current_location);
                    editor.commit();

                    school_image_path = json.getJSONObject("result").getString("school_image_path");
                    image_array = new String[jarray.length()];
                    // Pick-up results replace the list rather than adding to it.
                    arrayList.clear();
                    for (int li = 0; li < rs_array_count; li++) {
                        JSONObject c = jarray.getJSONObject(li);

                        list_item_id = c.getString("id");
                        school_name = c.getString("school_name");
                        upperString = WordUtils.capitalizeFully(school_name);
                        school_address = c.getString("city");
                        upper_case = WordUtils.capitalizeFully(school_address);
                        distance = c.getString("distance");
                        school_image = c.getString("school_image");
                        toy_available = c.getString("toys");
                        pick_drop_facility = c.getString("picky_up_mode");
                        eagle_eye_facility = c.getString("video_rec");
                        rating = c.getString("rating");

                        String school_address_new= c.getString("address");
                        editor.putString("place_address",school_address_new);
                        editor.commit();

                        imgUrl = school_image_path+school_image;

                        image_array[li] = imgUrl;
                        homeBean = new HomeBean(list_item_id,upperString, upper_case,distance, imgUrl, toy_available,
                                pick_drop_facility, eagle_eye_facility, rating);
                        arrayList.add(homeBean);

                        homeListAdapter = new HomeListAdapter(context, arrayList, R.layout.school_item_new);
                        listView.setAdapter(homeListAdapter);
                        homeListAdapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the distance-filtered list from SCHOOL_LISTING_FILTER for the first load, the filter
     * reloads and paging; the offset captured when it is built decides whether its rows replace or
     * follow those shown.
     */
    public class LocationDistanceWeb extends AsyncTask<String, String, String> {
        Context context = getActivity();
        // The offset field as the request is made: "0" asks for the first page, which replaces the
        // rows; a later offset pages on and adds to them.
        String fromOffset = offset;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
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
            String response;
            String lat;
            String longitude;
            String distance;
            try {
                lat = args[0];
                longitude = args[1];
                distance=args[2];
                link = WebService.SCHOOL_LISTING_FILTER;
                data = URLEncoder.encode("lat", "UTF-8") + "=" + URLEncoder.encode(lat, "UTF-8");
                data += "&" + URLEncoder.encode("long", "UTF-8") + "=" + URLEncoder.encode(longitude, "UTF-8");
                data += "&" + URLEncoder.encode("distance", "UTF-8") + "=" + URLEncoder.encode(distance, "UTF-8");
                // offset and limit come from the fragment fields: "0" when the list is reloaded,
                // else the offset the last list reply returned; only lat, long and distance come
                // from the arguments.
                data += "&" + URLEncoder.encode("offset", "UTF-8") + "=" + URLEncoder.encode(fromOffset, "UTF-8");
                data += "&" + URLEncoder.encode("limit", "UTF-8") + "=" + URLEncoder.encode(limit, "UTF-8");
                data += "&" + URLEncoder.encode("service_id", "UTF-8") + "=" + URLEncoder.encode(service_id, "UTF-8");

                URL url = new URL(link);
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = reader.readLine();

                if (line != null) {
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
            try {
                JSONObject json = new JSONObject(result);
                JSONObject jsonResult = json.getJSONObject("result");
                msg = jsonResult.getString("msg");
                // The reply's offset is stored so the next distance request pages on from it.
                offset = jsonResult.getString("offset");
                // On "0" the rows stay, even for a first-page request, since the clear happens
                // only on "1".
                if (msg.equals("0")) {
                    empty_text.setVisibility(View.VISIBLE);
                    current_location = jsonResult.getString("current_address");
                    text.setText(current_location);
                } else if (msg.equals("1")) {

                    // Clears filter marks like LocationWeb's reply, with two differences:
                    // eagle_eye_flag "2" with pick_drop_flag "0" is cleared whether distance_flag
                    // is "1" or "", and eagle_eye_flag_new "1" with an empty distance_flag is
                    // cleared only while pick_drop_flag_new is "0".
                    if(eagle_eye_flag.equals("2")&&pick_drop_flag.equals("0")&&distance_flag.equals("1")){
                        eagle_eye_flag="0";
                        eagle_eye_flag_new="0";
                    }
                    else
                    if(eagle_eye_flag.equals("2")&&pick_drop_flag.equals("0")&&distance_flag.equals("")){
                        eagle_eye_flag="0";
                        eagle_eye_flag_new="0";
                    }
                    if(eagle_eye_flag_new.equals("1")&&distance_flag.equals("1")) {
                        eagle_eye_flag = "0";
                        eagle_eye_flag_new = "0";
                    }
                    else
                    if(eagle_eye_flag_new.equals("1")&&distance_flag.equals("")&&pick_drop_flag_new.equals("0")){
                        eagle_eye_flag="0";
                        eagle_eye_flag_new="0";
                    }

                    if(eagle_eye_flag.equals("0")&&pick_drop_flag.equals("2")&&distance_flag.equals("1")) {
                        pick_drop_flag = "0";
                        pick_drop_flag_new = "0";
                    }
                    else
                    if(eagle_eye_flag.equals("0")&&pick_drop_flag.equals("2")&&distance_flag.equals("")){
                        pick_drop_flag="0";
                        pick_drop_flag_new="0";
                    }
                    if(pick_drop_flag_new.equals("1")&&distance_flag.equals("1")&&eagle_eye_flag_new.equals("0")) {
                        pick_drop_flag = "0";
                        pick_drop_flag_new = "0";
                    }
                    else
                    if(pick_drop_flag_new.equals("1")&&distance_flag.equals("")&&eagle_eye_flag_new.equals("0")){
                        pick_drop_flag="0";
                        pick_drop_flag_new="0";
                    }

                    jarray = json.getJSONObject("result").getJSONArray("school_list");
                    if (fromOffset.equals("0")) {
                        arrayList.clear();
                    }

                    int rs_array_count = jarray.length();

                    school_image_path = json.getJSONObject("result").getString("school_image_path");
                    current_location = json.getJSONObject("result").getString("current_address");
                    text.setText(current_location);
                    editor.putString("current_address",current_location);
                    editor.commit();
                    image_array = new String[jarray.length()];
                    for (int li = 0; li < rs_array_count; li++) {
                        JSONObject c = jarray.getJSONObject(li);

                        list_item_id = c.getString("id");
                        school_name = c.getString("school_name");
                        upperString = WordUtils.capitalizeFully(school_name);
                        school_address = c.getString("city");
                        upper_case = WordUtils.capitalizeFully(school_address);
                        distance = c.getString("distance");
                        school_image = c.getString("school_image");
                        rating = c.getString("rating");
                        String school_address_new= c.getString("address");

                        toy_available = c.getString("toys");
                        pick_drop_facility = c.getString("picky_up_mode");
                        eagle_eye_facility = c.getString("video_rec");

                        editor.putString("place_address",school_address_new);
                        editor.commit();
                        imgUrl = school_image_path+school_image;

                        image_array[li] = imgUrl;
                        homeBean = new HomeBean(list_item_id,upperString, upper_case,distance,
                                imgUrl,toy_available,pick_drop_facility,eagle_eye_facility,rating);
                        arrayList.add(homeBean);

                        homeListAdapter = new HomeListAdapter(context, arrayList, R.layout.school_item_new);
                        listView.setAdapter(homeListAdapter);
                        homeListAdapter.notifyDataSetChanged();
                        // Each row also sets both main flags to "0", so a reply with rows leaves
                        // eagle_eye_flag and pick_drop_flag at "0" whatever the tests above did;
                        // an empty school_list leaves them as those tests set them.
                        pick_drop_flag="0";
                        eagle_eye_flag="0";
                    }
                    // oldoffset is not written by this task; it keeps the value from the latest
                    // LocationWeb or LocationWebOnResume request, e.g. -10 after a LocationWeb
                    // call with offset "0", or 0 if neither has run.
                    listView.setSelection(oldoffset);
                } else {
                    // Any other status shows the empty text and blanks the location bar, leaving
                    // rows and flags as they were.
                    empty_text.setVisibility(View.VISIBLE);
                    text.setText("");
                }
            } catch (JSONException e) {
                // A parse failure only prints the stack trace; rows added before the failing key
                // stay listed.
                e.printStackTrace();
            }
        }
    }

    /**
     * Listing filtered by feature_name "toys" on the header's first spinner. It sends offset 0
     * and the limit field and changes no selection flags.
     */
    public class ToysForRentWeb extends AsyncTask<String, String, String> {
        Context context = getActivity();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            headerCircularProgressbar.setColor(ContextCompat.getColor(context, R.color.baby_brown));
            headerCircularProgressbar.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            headerCircularProgressbar.setProgressBarWidth(getResources().getDimension(R.dimen.toolbar_elevation));
            headerCircularProgressbar.setBackgroundProgressBarWidth(getResources().getDimension(R.dimen.progress_dim));
            int animationDuration = 2500; // 2500ms = 2,5s
            headerCircularProgressbar.setProgressWithAnimation(45, animationDuration);
            headerCircularProgressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... args) {
            String response;
            String lat;
            String longitude;
            // The toys filter is sent as feature_name with no distance or service_id, so the
            // request carries no distance even while a distance filter is on.
            String toy_field = "toys";

            try {
                lat = args[0];
                longitude = args[1];

                String link = WebService.SCHOOL_LISTING;
                String data = URLEncoder.encode("lat", "UTF-8") + "=" + URLEncoder.encode(lat, "UTF-8");
                data += "&" + URLEncoder.encode("long", "UTF-8") + "=" + URLEncoder.encode(longitude, "UTF-8");
                // The offset is the literal "0" and the limit is the shared field, so the offset
                // field is neither read nor changed here.
                data += "&" + URLEncoder.encode("offset", "UTF-8") + "=" + URLEncoder.encode("0", "UTF-8");
                data += "&" + URLEncoder.encode("limit", "UTF-8") + "=" + URLEncoder.encode(limit, "UTF-8");
                data += "&" + URLEncoder.encode("feature_name", "UTF-8") + "=" + URLEncoder.encode(toy_field, "UTF-8");

                URL url = new URL(link);
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = reader.readLine();

                if (line != null) {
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
            // Since the flags are left alone, a video or pick-up filter marked on before still
            // decides the next tap while the toy list is shown.
            Log.d("result", result);
            headerCircularProgressbar.setVisibility(View.GONE);
            try {
                JSONObject json = new JSONObject(result);
                JSONObject jsonResult = json.getJSONObject("result");
                msg = jsonResult.getString("msg");

                // On "0" only the empty text shows, and the list keeps its earlier rows.
                if (msg.equals("0")) {
                    empty_text.setVisibility(View.VISIBLE);

                } else if (msg.equals("1")) {
                    jarray = json.getJSONObject("result").getJSONArray("school_list");
                    image_array = new String[jarray.length()];
                    // The toy list replaces the rows before the address and image path are read.
                    arrayList.clear();

                    current_location = json.getJSONObject("result").getString("current_address");
                    text.setText(current_location);
                    editor.putString("current_address",current_location);
                    editor.commit();

                    school_image_path = json.getJSONObject("result").getString("school_image_path");
                    // The loop bound calls jarray.length() on each pass, and each row is built and
                    // added as in the other tasks.
                    for (int li = 0; li < jarray.length(); li++) {
                        JSONObject c = jarray.getJSONObject(li);

                        list_item_id = c.getString("id");
                        school_name = c.getString("school_name");
                        upperString = WordUtils.capitalizeFully(school_name);
                        school_address = c.getString("city");
                        upper_case = WordUtils.capitalizeFully(school_address);
                        distance = c.getString("distance");
                        school_image = c.getString("school_image");
                        toy_available = c.getString("toys");
                        pick_drop_facility = c.getString("picky_up_mode");
                        eagle_eye_facility = c.getString("video_rec");
                        rating = c.getString("rating");

                        String school_address_new= c.getString("address");
                        editor.putString("place_address",school_address_new);
                        editor.commit();

                        imgUrl = school_image_path+school_image;

                        image_array[li] = imgUrl;
                        homeBean = new HomeBean(list_item_id,upperString, upper_case,distance, imgUrl, toy_available,
                                pick_drop_facility, eagle_eye_facility, rating);
                        arrayList.add(homeBean);

                        homeListAdapter = new HomeListAdapter(context, arrayList, R.layout.school_item_new);
                        listView.setAdapter(homeListAdapter);
                        homeListAdapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
