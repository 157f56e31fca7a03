/*
 * Shows the first-run layout and closes when its start button is tapped, which returns to whatever
 * screen launched it.
 */
package com.fentario.babyhuts;

import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

/**
 * Welcome screen shown on the first launch; its button closes it back to HomeScreen.
 */
public class FirstRun extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_run);
        Button start = (Button) findViewById(R.id.start);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs right after the base context is attached and before onCreate, so
        // classes kept in secondary dex files can load on older platforms.
        MultiDex.install(this);
    }
}
