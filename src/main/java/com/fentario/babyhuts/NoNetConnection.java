/*
 * Shows the no-connection layout. Its retry button only calls finish, so this screen never checks
 * the network again itself.
 */
package com.fentario.babyhuts;

import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

/**
 * Says that the network is down; its button closes it.
 */
public class NoNetConnection extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_net_connection);
        Button retry = (Button) findViewById(R.id.retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex during attachBaseContext makes classes in secondary dex files
        // loadable before onCreate runs.
        MultiDex.install(this);
    }
}
