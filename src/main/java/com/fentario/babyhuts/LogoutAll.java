/*
 * Confirms and performs sign-out for a user whose stored login flag is set. On create it colours
 * the status bar, opens the shared "LoginPrefs" store and, only when the network check passes and
 * the "logged" key equals "logged", shows a non-cancelable confirmation dialog and builds an
 * auto-managed Google API client. Confirming clears the local flag, signs out of Facebook and
 * Google and returns to MainActivity. Cancelling stores a logout flag and closes. With no network
 * only a toast appears, and the activity stays on its bare layout.
 */
package com.fentario.babyhuts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class LogoutAll extends ActionBarActivity implements GoogleApiClient.OnConnectionFailedListener{
    Dialog dialog;
    Button logout_button,logout_cancle;
    Fragment fragment;
    FragmentTransaction fragmentTransaction;
    SharedPreferences.Editor editor;
    private GoogleApiClient mGoogleApiClient;
    SharedPreferences settings;
    /**
     * Preference file name; the fragment and both adapters declare the same string, so they all
     * share one store.
     */
    public static final String PREFS_NAME = "LoginPrefs";
    /**
     * Stays "0" until the cancel handler sets it to "1" just before writing it under
     * "logout_flag"; nothing in this class reads it back.
     */
    String logout_flag="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized before anything else so the LoginManager call in the confirm
        // handler runs against an initialized SDK.
        FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.logoutall);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // draw the status bar background and clear FLAG_TRANSLUCENT_STATUS:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.setStatusBarColor(this.getResources().getColor(R.color.new_babyhut_dark_color));
        }
        settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A single editor serves both dialog buttons; each handler commits synchronously before
        // finishing, so the change is stored before the activity closes.
        editor = this.settings.edit();
        if (CheckNetwork.isInternetAvailable(LogoutAll.this)) {
            // An absent key yields the empty default, so a user who never logged in gets no dialog
            // and no Google client.
            if (settings.getString("logged", "").equals("logged")) {

                    dialog = new Dialog(LogoutAll.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setTitle(Html.fromHtml("<font color='#45260b'>RESET PASSWORD</font>"));
                    dialog.setContentView(R.layout.logoutpopup);
                    dialog.show();
                    // With both cancel paths disabled, the dialog closes only through one of its
                    // two buttons.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build();
                // enableAutoManage ties connect and disconnect to this activity's lifecycle and
                // reports unresolved failures to onConnectionFailed; the client must exist before
                // the confirm handler calls signOut.
                mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .enableAutoManage(this, this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
                    // The buttons belong to the popup layout, so they are looked up in the dialog,
                    // not in the activity's own view.
                    logout_button = (Button) dialog.findViewById(R.id.logout_button);
                    logout_cancle = (Button) dialog.findViewById(R.id.logout_cancle);
                    logout_button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();

                            // Order: the local flag is removed and committed first, then both
                            // providers are signed out, then MainActivity starts; the Google
                            // sign-out completes asynchronously and may still be pending when
                            // finish runs.
                            editor.remove("logged");
                            editor.commit();
                            LoginManager.getInstance().logOut();
                            signOut();
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    logout_cancle.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            dialog.dismiss();

                            logout_flag = "1";
                            editor.putString("logout_flag",logout_flag);
                            editor.commit();
                            finish();

                        }
                    });
            }
        }else {
            Toast toast = Toast.makeText(this, "Network error:Please try again later.", Toast.LENGTH_LONG);
            toast.show();
        }
    }
    /**
     * Clears the Google Sign-In account through the client built in onCreate; the callback body is
     * empty, so the returned Status is not inspected.
     */
    private void signOut() {
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {

                    }
                });
    }
    /**
     * Required by the listener interface that enableAutoManage reports to; the failure result is
     * not acted on.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
