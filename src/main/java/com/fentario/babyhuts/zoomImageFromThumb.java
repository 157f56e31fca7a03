/*
 * A screen that shows one school image at full size in a toolbar layout. It reads the image path
 * from the private "LoginPrefs" shared preferences under the key "slider_school_image_with_path".
 * That value must be written there before this screen starts. It then passes the path and the
 * image view to ImageLoader for display.
 */
package com.fentario.babyhuts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class zoomImageFromThumb extends ActionBarActivity {

    /**
     * This name must match the preferences file where the image path was saved. Otherwise the
     * lookup falls back to the default.
     */
    public static final String PREFS_NAME = "LoginPrefs";

    SharedPreferences settings;
    SharedPreferences.Editor editor;

    ImageView expanded_image;

    String sliderSchoolImageWithPath;
    Toolbar toolbar;
    ImageLoader imageLoader;
    int position;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zoom_in_layout);

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
// draw the status bar background and clear FLAG_TRANSLUCENT_STATUS flag:
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
// finally change the color
            w.setStatusBarColor(getResources().getColor(R.color.new_babyhut_dark_color));
        }

        // The toolbar must be installed as the support action bar before getSupportActionBar() is
        // called. Otherwise the next line would get null.
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        editor = settings.edit();

        // If the key is missing, the empty default is passed straight to the loader.
        sliderSchoolImageWithPath = settings.getString("slider_school_image_with_path", "");

        // The loader is built from the application context, not from this activity.
        imageLoader = new ImageLoader(getApplicationContext());

        expanded_image = (ImageView) findViewById(R.id.expanded_image);
        imageLoader.DisplayImage(sliderSchoolImageWithPath, expanded_image);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        MultiDex.install(this);
    }
}
