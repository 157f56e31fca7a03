/*
 * Collects an email and a password and checks each in turn, then LoginWeb posts them and handles
 * the JSON reply on the UI thread. On msg "1" it copies the user_details fields into LoginPrefs,
 * marks the user as logged, shows a toast and finishes. Any other msg leaves the form open for
 * another try, and a reply that can't be parsed is reported as a network error. The progress
 * indicator is visible from the start of the request until its reply arrives.
 */
package com.fentario.babyhuts;

import android.content.Context;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in with email and password. On success it stores the user in LoginPrefs, with "logged"
 * set to "logged", and closes back to the screen that opened it.
 */
public class NoSignInActivity extends ActionBarActivity {
    EditText email, password;
    Button login;
    TextView tool_bar_text;
    CircularProgressBar circularProgressBar;
    /**
     * The same preferences file that LocationActivity reads the uid from.
     */
    public static final String PREFS_NAME = "LoginPrefs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_sign_in);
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
        tool_bar_text.setText("Sign In");

        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        login = (Button) findViewById(R.id.login);
        circularProgressBar = (CircularProgressBar) findViewById(R.id.yourCircularProgressbar);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailText = email.getText().toString().trim();
                // The password is not trimmed, so spaces are sent as typed; only a completely
                // empty field is refused.
                String passwordText = password.getText().toString();
                // The checks run in order (email, then password, then network) and stop at the
                // first failure, so each tap shows at most one toast.
                if (emailText.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter email.", Toast.LENGTH_SHORT).show();
                } else if (passwordText.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter password.", Toast.LENGTH_SHORT).show();
                } else if (!CheckNetwork.isInternetAvailable(NoSignInActivity.this)) {
                    Toast.makeText(getApplicationContext(), "Network error:Please try again later.", Toast.LENGTH_LONG).show();
                } else {
                    new LoginWeb().execute(emailText, passwordText);
                }
            }
        });
    }

    private class LoginWeb extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            circularProgressBar.setColor(ContextCompat.getColor(getApplicationContext(), R.color.baby_brown));
            circularProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                String data = URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(args[0], "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(args[1], "UTF-8");
                return WebService.post(WebService.LOGIN, data);
            } catch (Exception e) {
                // A failure comes back as text, which onPostExecute cannot parse as JSON and so
                // reports as a network error.
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("result", result);
            // Hidden before parsing so that it goes away on every outcome.
            circularProgressBar.setVisibility(View.GONE);
            try {
                JSONObject resultObject = new JSONObject(result).getJSONObject("result");
                if (resultObject.getString("msg").equals("1")) {
                    // If user_details lacks any key, a JSONException is thrown before commit.
                    // Nothing from a partial user is then saved, and the network-error toast
                    // shows.
                    JSONObject user = resultObject.getJSONObject("user_details");
                    SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
                    editor.putString("logged", "logged");
                    // Server names map to app keys: ufname becomes user_name, ulname last_name,
                    // uemail email_id, umobile mobile_no and uaddress address.
                    editor.putString("uid", user.getString("uid"));
                    editor.putString("user_name", user.getString("ufname"));
                    editor.putString("last_name", user.getString("ulname"));
                    editor.putString("email_id", user.getString("uemail"));
                    editor.putString("mobile_no", user.getString("umobile"));
                    editor.putString("address", user.getString("uaddress"));
                    editor.putString("city", user.getString("city"));
                    editor.commit();
                    Toast.makeText(getApplicationContext(), "Signed in successfully.", Toast.LENGTH_SHORT).show();
                    // Finishing returns to whatever screen started the sign-in.
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Invalid email or password.", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "Network error:Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
