/*
 * Hosts the fragment screens under a custom toolbar title. On first creation it adds HomeFragment;
 * after a recreation the fragment manager restores the container, so nothing is added a second
 * time. A menu choice does one of three things: it starts another activity, opens the distance
 * dialog, or swaps the container's fragment onto the back stack and copies the item's title into
 * the toolbar. The distance choice is kept in LoginPrefs, and its selection_position preselects
 * the dialog the next time it opens.
 */
package com.fentario.babyhuts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The main screen: its toolbar over the school list (HomeFragment). Its options menu opens the
 * search, the distance filter, the wishlist, notifications, my admissions and the profile.
 */
public class MainActivity extends ActionBarActivity {
    /**
     * Parallel to DISTANCES: one row index picks both the label shown and the kilometre value
     * stored. For example, row 3 shows "Within 10 km" and stores "10".
     */
    static final String[] DISTANCE_NAMES = {"Any distance", "Within 2 km", "Within 5 km", "Within 10 km", "Within 20 km"};
    /**
     * Index 0 holds an empty string, which stands for no distance limit.
     */
    static final String[] DISTANCES = {"", "2", "5", "10", "20"};
    public static final String PREFS_NAME = "LoginPrefs";
    TextView tool_bar_text;
    SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.new_babyhut_dark_color));
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden; tool_bar_text carries the title instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tool_bar_text = (TextView) findViewById(R.id.tool_bar_text);
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Skipped when restoring, because the fragment manager brings back the earlier fragment
        // and adding another would put two in the container.
        if (savedInstanceState == null) {
            tool_bar_text.setText(R.string.app_name);
            getSupportFragmentManager().beginTransaction().add(R.id.container, new HomeFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.search) {
            startActivity(new Intent(this, SearchActivity.class));
        } else if (id == R.id.distance) {
            showDistanceFilter();
        } else if (id == R.id.wishlist) {
            show(new WishlistFragment(), item);
        } else if (id == R.id.notifications) {
            show(new NotificationFragment(), item);
        } else if (id == R.id.my_admissions) {
            show(new MyAdmissionFragment(), item);
        } else if (id == R.id.profile) {
            show(new ProfileFragment(), item);
        } else {
            // Items not handled above fall through to the default handling and its result.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    void show(Fragment fragment, MenuItem item) {
        tool_bar_text.setText(item.getTitle());
        // Back pops to the previous fragment. The toolbar text is set only here and is not changed
        // by that pop.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    /**
     * A choice of distances. A distance sets distance_flag "1" with the distance and its position
     * and opens FilterResultActivity; "Any distance" sets distance_flag "" and reloads the list.
     */
    void showDistanceFilter() {
        new AlertDialog.Builder(this)
                .setTitle("Distance")
                .setSingleChoiceItems(DISTANCE_NAMES, settings.getInt("selection_position", 0), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissed first so that the dialog is gone whichever branch follows.
                        dialog.dismiss();
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("selection_position", which);
                        // The position is stored both as an int, for the dialog's preselection,
                        // and as a string. For example, tapping "Within 5 km" (which = 2) stores
                        // 2, "2", distance "5" and flag "1".
                        editor.putString("distance_filter_position", String.valueOf(which));
                        editor.putString("distance_filter", DISTANCES[which]);
                        editor.putString("distance_flag", which == 0 ? "" : "1");
                        editor.commit();
                        if (which == 0) {
                            tool_bar_text.setText(R.string.app_name);
                            // Replaced without adding to the back stack, so the unfiltered list
                            // takes the container's place outright.
                            getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commit();
                        } else {
                            startActivity(new Intent(MainActivity.this, FilterResultActivity.class));
                        }
                    }
                }).show();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
