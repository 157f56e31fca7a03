/*
 * Shows a placeholder for a section that is not yet available. The number stored under
 * "home_screen" in the shared login preferences picks one of seven coming-soon texts for the view.
 */
package com.fentario.babyhuts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ToysForRent extends ActionBarActivity {
    LinearLayout tool_bar_linear;
    public static final String PREFS_NAME = "LoginPrefs";
    SharedPreferences.Editor editor;
    SharedPreferences settings;
    String home_tile;
    TextView coming_soon;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toys_for_rent);


        tool_bar_linear=(LinearLayout)findViewById(R.id.tool_bar_linear);
        // Makes the toolbar row visible whatever its layout default is.
        tool_bar_linear.setVisibility(View.VISIBLE);

        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        editor = settings.edit();


        home_tile=settings.getString("home_screen","");
        coming_soon=(TextView)findViewById(R.id.coming_soon);

        // Any value other than "1" to "7", including the empty default when the key is absent,
        // leaves the view with its layout text.
        if (home_tile.equals("1")) {
            coming_soon.setText("Coming soon Toys for Rent");
        }else if(home_tile.equals("2")){
            coming_soon.setText("Coming soon Kid's Hobby Classes");
        }else if (home_tile.equals("3")) {
            coming_soon.setText("Coming soon Toys for Sale");
        }else if(home_tile.equals("4")){
            coming_soon.setText("Coming soon Baby Products");
        }else if (home_tile.equals("5")) {
            coming_soon.setText("Coming soon Coaching");
        }else if(home_tile.equals("6")){
            coming_soon.setText("Coming soon Baby Day Care");
        }else if (home_tile.equals("7")) {
            coming_soon.setText("Coming soon Kid's Interior");
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Same multidex setup as the other screens, needed before the app's secondary dex classes
        // can load on older platforms.
        MultiDex.install(this);
    }
}
