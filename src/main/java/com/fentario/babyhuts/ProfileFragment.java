/*
 * Shows the signed-in user's profile. It reads "uid" from "LoginPrefs", fetches the details with
 * ProfileViewWeb when the view is created and again on each resume, and fills the TextViews from
 * the JSON reply. The options menu opens edit-profile, change-password and logout screens. When
 * the stored "logged" flag is not "logged", it also builds an auto-managed Google sign-in client,
 * which onDestroyView releases. The views, uid and the client are only set up when the network is
 * available at creation, and later methods check for that.
 */
package com.fentario.babyhuts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener {
    SharedPreferences settings;
public static final String PREFS_NAME = "LoginPrefs";
    Context context;
    /**
     * Scratch fields written by onPostExecute. The cap_ values hold the capitalised forms shown on
     * screen.
     */
    String append,cap_f,cap_l,cap_a,cap_c_name,first_name,last_name,string_address,string_mobile_number,string_city,msg,uid;
    TextView initial_name, final_name, address, city, mobile_number;
    private GoogleApiClient mGoogleApiClient;
    ProgressDialog progressDialog;
    CircularProgressBar circularProgressBar;
    LinearLayout linear_scroll;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The hosting activity is used as the context and is later cast to FragmentActivity for
        // enableAutoManage.
        context = getActivity();// context defined
        View rootView = inflater.inflate(R.layout.profilemy_detail, container, false);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

        circularProgressBar = (CircularProgressBar)rootView.findViewById(R.id.yourCircularProgressbar);

        // When offline, linear_scroll stays null, which is what onResume checks before fetching.
        if (CheckNetwork.isInternetAvailable(context)) //returns true if internet available
        {
            linear_scroll = (LinearLayout)rootView.findViewById(R.id.linear_scroll);

            initial_name = (TextView) rootView.findViewById(R.id.first_name);
            final_name = (TextView) rootView.findViewById(R.id.final_name);
            address = (TextView) rootView.findViewById(R.id.address);
            city = (TextView) rootView.findViewById(R.id.city);
            mobile_number = (TextView) rootView.findViewById(R.id.mobile_number);
            settings = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
            uid = settings.getString("uid", "");
            new ProfileViewWeb().execute(uid);

            // The asset font is applied to the first-name, city and mobile views only; final_name
            // and address keep their layout font.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "Cantarell-Regular.ttf");
            setGroupFont(tf, initial_name,city, mobile_number);


            // Sessions flagged "logged" skip the Google client, which leaves mGoogleApiClient
            // null.
            if(settings.getString("logged", "").equals("logged")){

            }else{
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build();

                // Build a GoogleApiClient with access to Auth.GOOGLE_SIGN_IN_API and the options above.
                mGoogleApiClient = new GoogleApiClient.Builder(context)
                        .enableAutoManage((FragmentActivity)context, this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
            }
        } else {
            Toast.makeText(context,
                    "Network error:Please try again later.", Toast.LENGTH_SHORT).show();
        }
        return rootView;

    }
    /**
     * Applies one typeface to any number of TextViews passed as varargs.
     */
    public static void setGroupFont(Typeface tf, TextView... params) {
        for (TextView tv: params) {
            tv.setTypeface(tf);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /** An activity holds one auto-managed client at a time, so the next view can build its own. */
    @Override
    public void onDestroyView() {
        // The client is null for "logged" sessions or when offline at creation, so there is
        // nothing to release then.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.stopAutoManage((FragmentActivity) context);
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Installs MultiDex against the attaching context so classes in secondary dex files can be
        // loaded.
        MultiDex.install(context);
    }
    public void onResume() {
        super.onResume();
        // views are only bound when the network was available in onCreateView
        if (linear_scroll != null) {
            new ProfileViewWeb().execute(uid);
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(com.fentario.babyhuts.R.menu.profile_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each matching id starts its own activity, and the call always falls through to the
        // superclass result.
        int id = item.getItemId();

        if (id == R.id.edit_profile) {
            Intent intent = new Intent(context, EditProfile.class);
            startActivity(intent);
        }
        if (id == R.id.change_pass) {
            Intent intent = new Intent(context, ChangePassword.class);
            startActivity(intent);
        }
        if (id == R.id.logout) {
            Intent intent = new Intent(context, LogoutAll.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);

    }
    public void clearCookies()
    {

        // CookieSyncManager must exist before CookieManager is used on older API levels.
        // removeAllCookie then clears every WebView cookie.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }
    private void signOut() {
        // Needs the Google client built in onCreateView; the sign-out status passed to the
        // callback is ignored.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {

                    }
                });
    }
    private class ProfileViewWeb extends AsyncTask<String, String, String> {
        /**
         * Captures the fragment's activity when the task object is constructed.
         */
        Context context = getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            circularProgressBar.setColor(ContextCompat.getColor(context, R.color.baby_brown));
            circularProgressBar.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            circularProgressBar.setProgressBarWidth(getResources().getDimension(R.dimen.toolbar_elevation));
            circularProgressBar.setBackgroundProgressBarWidth(getResources().getDimension(R.dimen.progress_dim));
            int animationDuration = 2500;// 2500ms = 2,5s
            // Animates to 45% over 2500 ms as a busy cue, not real progress.
            circularProgressBar.setProgressWithAnimation(45f, animationDuration);
            circularProgressBar.setVisibility(View.VISIBLE);
            // The profile content is hidden while loading and shown again in onPostExecute.
            linear_scroll.setVisibility(View.GONE);

        }

        @Override
        protected String doInBackground(String... args) {


            String finalResult;
            try {
                String uid = args[0];

                String link = WebService.PROFILE_DETAILS;
                // The request body is just "user_id=<uid>", URL-encoded as UTF-8.
                String data = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(uid, "UTF-8");

                URL url = new URL(link);
                URLConnection conn = url.openConnection();

                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                wr.write(data);
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                // Only the first response line is read, so the JSON reply must fit on one line.
                String line = reader.readLine();
                // Read Server Response
                if (line != null) {
                    //Append server response in string
                    sb.append(line);
                }
                reader.close();
                wr.close();
                finalResult = sb.toString();
            } catch (Exception e) {
                // Failures turn into plain text that later fails JSON parsing and shows the
                // network error toast.
                finalResult = "Exception: " + e.getMessage();
            }
            return finalResult;
        }

        @Override
        protected void onPostExecute(String result) {

            Log.d("result", result);
            // hide the progress bar
            circularProgressBar.setVisibility(View.GONE);
            linear_scroll.setVisibility(View.VISIBLE);

            try {
                // The reply is expected as {"result":{"msg":...,"arr_item_list":[...]}}.
                JSONObject resultObject = new JSONObject(result).getJSONObject("result");
                msg = resultObject.getString("msg");

                if (msg.equals("1")) {
                    // Only read when msg is "1". Any other msg leaves the views unchanged.
                    JSONArray profileinfo = resultObject.getJSONArray("arr_item_list");

                    if (profileinfo != null) {
                        // Each element overwrites the same fields, so with two entries in the
                        // array only the second one is displayed.
                        for (int i = 0; i < profileinfo.length(); i++) {
                            JSONObject c = profileinfo.getJSONObject(i);
                            first_name = c.getString("ufname");
                            // capitalizeFully lowercases the rest of each word, so "jOHN smith"
                            // becomes "John Smith".
                            cap_f= WordUtils.capitalizeFully(first_name);
                            last_name = c.getString("ulname");
                            string_address = c.getString("uaddress");
                            cap_a= WordUtils.capitalizeFully(string_address);
                            string_city = c.getString("city");
                            cap_c_name= WordUtils.capitalizeFully(string_city);
                            string_mobile_number = c.getString("umobile");


                        }
                        // capitalize the first letter of the words in a string.
                        try {
                            cap_l= WordUtils.capitalizeFully(last_name);
                            append = cap_f+" "+cap_l;
                        }
                        catch (NullPointerException e) {
                            cap_l="";
                            append = cap_f+" "+cap_l;
                        }

                        // Both empty gives "Edit to enter address". Otherwise the two parts are
                        // joined with a space, so "12 Main St" with an empty city becomes "12 Main
                        // St ".
                        if (cap_a.equals("") && cap_c_name.equals("")){
                            city.setText("Edit to enter address");
                        }
                        else {
                            String append_address_city = cap_a+" "+cap_c_name;
                            city.setText(append_address_city);
                        }

                        // An empty mobile number is replaced by a prompt to edit the profile.
                        if (string_mobile_number.equals("")) {
                            mobile_number.setText("Edit to enter mobile number");
                        } else {
                            mobile_number.setText(string_mobile_number);
                        }
                        // The address view is filled with the capitalised city, while the city
                        // view holds address and city together.
                        initial_name.setText(append);
                        address.setText(cap_c_name);

                    }
                }
            } catch (JSONException e) {
                // Also reached when the reply is the "Exception: ..." text or lacks the expected
                // keys.
                Toast.makeText(context, "Network error:Please try again later.", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        }
    }
}
