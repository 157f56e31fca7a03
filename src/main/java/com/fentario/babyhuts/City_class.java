/*
 * Shows a "coming soon" message for a city passed in the launching intent. It reuses the
 * toys-for-rent layout and makes that layout's toolbar row visible.
 */
package com.fentario.babyhuts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.commons.lang3.text.WordUtils;

public class City_class extends ActionBarActivity {
    LinearLayout tool_bar_linear;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toys_for_rent);
        tool_bar_linear = (LinearLayout) findViewById(R.id.tool_bar_linear);
        tool_bar_linear.setVisibility(View.VISIBLE);


        Intent intent=getIntent();

        // The intent must carry extras with a "cityname" string; with no extras at all, getExtras
        // returns null and the next line throws.
        Bundle bundle=intent.getExtras();
        String  city_name=bundle.getString("cityname");
        // capitalizeFully lowercases each word and then capitalises it, so "nEW delhi" becomes
        // "New Delhi" and the text reads "Coming soon in New Delhi".
        String cap_city_name=WordUtils.capitalizeFully(city_name);



        TextView coming_soon=(TextView)findViewById(R.id.coming_soon);


        String dynamictext = "Coming soon in" + " " +cap_city_name ;
        coming_soon.setText(dynamictext);
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        MultiDex.install(this);
    }
    }
