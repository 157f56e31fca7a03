/*
 * Shows a change-password form for the user whose uid is stored in the LoginPrefs preferences.
 * When the button is tapped it checks the two new-password fields, then posts the uid and new
 * password to the change-password web service on a background task. The first line of the reply is
 * parsed as JSON: a result.msg of "1" closes the screen, and any other value or an unparseable
 * reply shows a toast. The form is wired up only when the network check passes at creation;
 * otherwise only an error toast is shown and the button gets no listener.
 */
package com.fentario.babyhuts;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends ActionBarActivity{
    /**
     * Read once in onCreate from LoginPrefs; it is the empty string when no uid was saved, and
     * that value is still sent to the server.
     */
    String uid;
    EditText old_pass, new_pass, new_pass_new;
    /**
     * Set from the server reply in ChangePasswordWeb.onPostExecute; only the value "1" counts as
     * success.
     */
    String msg;
    Button changePass;
    SharedPreferences settings;
    public static final String PREFS_NAME = "LoginPrefs";
    TextView tool_bar_text;
    private Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        //------status bar color-------------

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the window draws its own system bar background, so
            // translucency is cleared before the status bar colour is set.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.new_babyhut_dark_color));

        }
        //-------Actionbar------------------
        toolbar=(Toolbar)findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tool_bar_text=(TextView) findViewById(R.id.tool_bar_text);
        tool_bar_text.setText("Change Password");
        if (CheckNetwork.isInternetAvailable(ChangePassword.this))
        {
            Typeface tf=Typeface.createFromAsset(getAssets(),"Cantarell-Regular.ttf");
            // getRootView climbs from the content frame to the window's top view, so the recursive
            // walk below reaches every TextView in the window, the toolbar title included.
            ViewGroup vg = (ViewGroup)(findViewById(android.R.id.content)).getRootView();
            setEntireFont(vg, tf);
            new_pass=(EditText)findViewById(R.id.new_pass);
            new_pass_new=(EditText)findViewById(R.id.new_pass_new);
            changePass=(Button)findViewById(R.id.change_pass);
            settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            uid=settings.getString("uid","");
            //------onclick-----------------------------

            changePass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in a fixed order and stop at the first failure, showing one
                    // toast: empty password, under eight characters, empty retype, retype under
                    // eight characters, then retype not equal. For example "abc12345" with retype
                    // "abc1234" stops at the retype length check and shows the mismatch message.
                    String  nPass=new_pass.getText().toString();
                    String confPass=new_pass_new.getText().toString();

                    if (nPass.equals("")) {
                        Toast toast=Toast.makeText(getApplicationContext(), "Please enter the Password.", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        if (nPass.length()<8) {
                            Toast toast=Toast.makeText(getApplicationContext(), "Password should be at least eight character. ", Toast.LENGTH_SHORT);
                            toast.show();
                        }else if (confPass.equals(""))
                        {
                            Toast toast=Toast.makeText(getApplicationContext(), "Please enter retype password.", Toast.LENGTH_SHORT);
                            toast.show();
                        }else if (confPass.length()<8) {
                            Toast toast=Toast.makeText(getApplicationContext(), "Entered retype password doesn't match with password.", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                        else if(!confPass.equals(nPass)) {
                            Toast toast=Toast.makeText(getApplicationContext(), "Entered retype password doesn't match with password.", Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                        // Only the uid and the new password are sent, in that order, matching
                        // params[0] and params[1] in doInBackground.
                        new ChangePasswordWeb().execute(uid,nPass);
                    }

                }}
            });

        }
        else
        {
            Toast toast=Toast.makeText(ChangePassword.this, "Network error:Please try again later.", Toast.LENGTH_LONG);
            toast.show();
        }
    }
    //---- for setting entire font------------
    public void setEntireFont(ViewGroup viewTree, Typeface face){
        // Get the number of views in a layout and loop through them
        int elementCount = viewTree .getChildCount();
        // Depth-first walk: text-bearing children get the typeface, nested groups are recursed
        // into, and other views such as images are skipped.
        for (int elementIndex=0; elementIndex<elementCount; elementIndex++){
            // Get the actual view
            View element = viewTree.getChildAt(elementIndex);
            // Text views and buttons get the font directly
            if ((element instanceof TextView) || (element instanceof Button)){
                // Button and EditText both extend TextView, so this cast holds for every view that
                // passes the check above.
                TextView textElement = (TextView)element;
                textElement.setTypeface(face);
            }
            // If the view is another viewgroup, loop through and set font face
            else if (element instanceof ViewGroup){
                setEntireFont((ViewGroup)element, face);
            }
        }
    }
    private class ChangePasswordWeb extends AsyncTask<String, String, String>
    {

        @Override
        protected String doInBackground(String... params) {
            String response;
            try {
                String u_id=params[0];
                String newpass=params[1];


                String link = WebService.CHANGE_PASSWORD;
                // Builds a form-encoded body such as u_id=42&newpass=a+b%26c for the password "a
                // b&c". URLEncoder turns spaces into plus signs and escapes the ampersand so it
                // cannot split the fields.
                String data = URLEncoder.encode("u_id", "UTF-8") + "="
                        + URLEncoder.encode(u_id, "UTF-8");
                data +="&" + URLEncoder.encode("newpass", "UTF-8") + "="
                        + URLEncoder.encode(newpass, "UTF-8");
                URL url = new URL(link);
                URLConnection conn = url.openConnection();
                // Enabling output makes the connection send the written body as an HTTP POST
                // rather than a GET.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(
                        conn.getOutputStream());
                wr.write(data);
                wr.flush();
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line ;
                // Only the first line of the response is read
                if((line = reader.readLine()) != null)
                {
                    sb.append(line);
                }
                reader.close();
                wr.close();
                response = sb.toString();
            } catch (Exception e) {
                // Any failure, such as a network error, becomes a plain text message that is not
                // JSON, so onPostExecute takes its JSONException branch and shows the network
                // error toast.
                response = "Exception: " + e.getMessage();
            }
            return response;
        }
        @Override
        protected void onPostExecute(String result)
        {
            Log.d("result",result);
            try
            {
                // Expects an object like {"result":{"msg":"1"}}; a missing result object or msg
                // key also throws JSONException and lands in the catch below.
                JSONObject jsonObj = new JSONObject(result);
                JSONObject result_obj = jsonObj.getJSONObject("result");
                msg = result_obj.getString("msg");
                if(msg.equals("1"))
                {
                    Toast.makeText(ChangePassword.this,"Your password has been changed",Toast.LENGTH_SHORT).show();

                    // Closes this screen and returns to the previous one after a successful
                    // change.
                    finish();
                }
                else
                {
                    Toast.makeText(ChangePassword.this,"Change of password is failed.",Toast.LENGTH_SHORT).show();
                }
            }



            catch (JSONException e)
            {
                Toast.makeText(ChangePassword.this, "Network error:Please try again later.", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Installs multidex support as the base context is attached, before onCreate, so classes
        // kept in secondary dex files can load.
        MultiDex.install(this);
    }
}
