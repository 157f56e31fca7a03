/*
 * Shows a form for paying a child's fees, prefilled from the "LoginPrefs" shared preferences, and
 * sends the checked form to a web service. onCreate reads the saved login and school values and
 * binds the form only when CheckNetwork reports a connection. It also wires the gender and age
 * picker dialogs, a watcher that keeps the total equal to the typed amount plus the handling fee,
 * and the Pay button. The button checks the fields in a fixed order and starts PayFees. PayFees
 * posts the form in the background, parses the JSON reply and, on success, stores payment fields
 * in the same preferences and opens Payment. Listener code writes the activity fields
 * (gender_send, parent_name_text, phone_text, email_text) that PayFees.onPostExecute later reads,
 * so they must be set before the task runs.
 */
package com.fentario.babyhuts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds every form view and captured string as a field, because anonymous listeners and the inner
 * PayFees task share them across calls.
 */
public class PayFeesActivity extends ActionBarActivity {
    private Toolbar toolbar;
    /**
     * Hidden until PayFees.onPreExecute shows it, then hidden again in onPostExecute whatever the
     * outcome.
     */
    CircularProgressBar circularProgressBar;
    Button payfess;
    EditText parent_name;
    EditText child_name;
    EditText amount_to_pay;
    EditText child_id;
    EditText email_id;
    EditText phone_number;
    TextView gender;
    TextView age;
    TextView total_amount;
    TextView school_name;
    TextView temp;

    TextView school_name_text;
    TextView parent_detail;
    TextView admission_detail;
    TextView other_detail;

    TextView internetcharge_text;
    TextView internetcharge_amount;
    TextView internetcharge_extra;


    /**
     * Both strings come from preferences in onCreate and default to "" when the key is absent.
     */
    String School_name_string;
    /**
     * Shown as-is next to the total and parsed as an int on every amount change, so a non-numeric
     * value keeps the total empty.
     */
    String internet_handling_charges;
    /**
     * One field serves both the gender and the age dialog, and each tap replaces it; the row
     * listeners dismiss whichever dialog is current.
     */
    Dialog dialog;
    //Layout SELECT GENDER


    RelativeLayout relative_one;
    RelativeLayout relative_five;

    /**
     * Lowercase value actually sent to the server, while the gender TextView shows the capitalised
     * label; only the gender dialog rows set it.
     */
    String gender_send;
    //Age layout

    RelativeLayout relative_one_ag;
    RelativeLayout relative_two_ag;
    RelativeLayout relative_three_ag;
    RelativeLayout relative_four_ag;
    RelativeLayout relative_five_ag;
    String temporary;

    //Login preferences
    public static final String PREFS_NAME = "LoginPrefs";
    /**
     * The editor is created once in onCreate and committed later by PayFees after a successful
     * reply.
     */
    SharedPreferences settings;
    SharedPreferences.Editor editor;

    //login preference
    String name_parent;
    String last_name;
    String email_address;
    String mobile_number;
    String uid;
    String school_id;
    String msg;
    //Text gets from user
    String parent_name_text;
    String child_id_text;
    String child_name_text;
    String gender_text;
    String age_text;
    String email_text;
    String phone_text;
    String total_amount_text;
    String enter_amt;
    String pay_fees_id;

    /**
     * Hold the last parsed amount and fee; they only matter inside the text watcher that computes
     * the total.
     */
    int amt_entered;
    int amt_internet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_fees);
        // setStatusBarColor exists only from API 21, so the window colouring is skipped on older
        // devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // draw system bar backgrounds and clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.new_babyhut_dark_color));
        }
        toolbar=(Toolbar)findViewById(R.id.tool_bar);
        // setSupportActionBar must come first, otherwise getSupportActionBar on the next line has
        // no action bar to return.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tool_bar_text=(TextView)findViewById(R.id.tool_bar_text);
        tool_bar_text.setText("Pay Fees");

        settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        // Each read falls back to "" when the key is missing, so the request can go out with empty
        // ids if login never saved them.
        uid=settings.getString("uid","");
        school_id=settings.getString("id","");
        School_name_string=settings.getString("school_name","");
        internet_handling_charges=settings.getString("internet_handling_fees","");

        circularProgressBar = (CircularProgressBar)findViewById(R.id.yourCircularProgressbar);

        // With no connection none of the form views are bound and no listener is attached; the
        // user sees only the toast and the Pay button does nothing.
        if (CheckNetwork.isInternetAvailable(this)) {
            payfess=(Button)findViewById(R.id.payfess);
            parent_name=(EditText)findViewById(R.id.parent_name);
            child_name=(EditText)findViewById(R.id.child_name);
            amount_to_pay=(EditText)findViewById(R.id.amount_to_pay);
            child_id=(EditText)findViewById(R.id.child_id);
            email_id=(EditText)findViewById(R.id.email_id);
            phone_number=(EditText)findViewById(R.id.phone_number);
            gender=(TextView)findViewById(R.id.gender);
            age=(TextView)findViewById(R.id.age);
            total_amount=(TextView)findViewById(R.id.total_amount);
            school_name=(TextView)findViewById(R.id.school_name);
            temp=(TextView)findViewById(R.id.temp);



            //Section headings
            school_name_text=(TextView)findViewById(R.id.school_name_text);
            parent_detail=(TextView)findViewById(R.id.parent_detail);
            admission_detail=(TextView)findViewById(R.id.admission_detail);
            other_detail=(TextView)findViewById(R.id.other_detail);

            internetcharge_text=(TextView)findViewById(R.id.internetcharge_text);
            internetcharge_amount=(TextView)findViewById(R.id.internetcharge_amount);
            internetcharge_extra=(TextView)findViewById(R.id.internetcharge_extra);

            //User data get from login

            name_parent=settings.getString("user_name","");
            email_address=settings.getString("email_id","");
            mobile_number=settings.getString("mobile_no","");
            last_name=settings.getString("last_name","");

            // First and last name joined with a space; when both are empty the field holds " ",
            // which trims to "" and fails the parent-name check.
            String parent_name_append=name_parent+" "+last_name;


            parent_name.setText(parent_name_append);
            phone_number.setText(mobile_number);
            email_id.setText(email_address);

            //setValue in textView come from prefrence

            internetcharge_amount.setText(internet_handling_charges);
            school_name.setText(School_name_string);

            //SELECT GENDER
            gender.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog = new Dialog(PayFeesActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setTitle(Html.fromHtml("<font color='#45260b'>SELECT GENDER</font>"));
                    dialog.setContentView(R.layout.select_layout);
                    dialog.show();
                    //Layout One Inialize
                    relative_one=(RelativeLayout)dialog.findViewById(R.id.relative_one);
                    relative_five=(RelativeLayout)dialog.findViewById(R.id.relative_five);

                    relative_one.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gender_send="male";
                            gender.setText("Male");
                            dialog.dismiss();
                        }
                    });

                    relative_five.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gender_send="female";
                            gender.setText("Female");
                            dialog.dismiss();
                        }
                    });
                }
            });

            //SELECT AGE SET IN Age Textview
            age.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog = new Dialog(PayFeesActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setTitle(Html.fromHtml("<font color='#45260b'>SELECT GENDER</font>"));
                    dialog.setContentView(R.layout.age_layout);
                    dialog.show();
                    //Layout One Inialize

                    relative_one_ag=(RelativeLayout)dialog.findViewById(R.id.relative_one_ag);
                    relative_two_ag=(RelativeLayout)dialog.findViewById(R.id.relative_two_ag);
                    relative_three_ag=(RelativeLayout)dialog.findViewById(R.id.relative_three_ag);
                    relative_four_ag=(RelativeLayout)dialog.findViewById(R.id.relative_four_ag);
                    relative_five_ag=(RelativeLayout)dialog.findViewById(R.id.relative_five_ag);




                    relative_one_ag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            age.setText("1");
                            dialog.dismiss();
                        }
                    });

                    relative_two_ag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            age.setText("2");
                            dialog.dismiss();
                        }
                    });

                    relative_three_ag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            age.setText("3");
                            dialog.dismiss();
                        }
                    });

                    relative_four_ag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            age.setText("4");
                            dialog.dismiss();
                        }
                    });

                    relative_five_ag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            age.setText("5");
                            dialog.dismiss();
                        }
                    });
                }
            });

            //Font change
            Typeface tf = Typeface.createFromAsset(getAssets(), "Cantarell-Regular.ttf");
            setGroupFont(tf,school_name, parent_name,email_id,phone_number,child_id,child_name,gender ,age ,amount_to_pay,internetcharge_text,internetcharge_amount,internetcharge_extra);

            Typeface tf_second = Typeface.createFromAsset(getAssets(), "Cantarell-Bold.ttf");
            setGroupFont_one(tf_second,other_detail,school_name_text,parent_detail,admission_detail,payfess);




            // Only afterTextChanged does work; it runs on every edit, including deletions, so the
            // total always follows the amount field.
            amount_to_pay.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {


                    try {
                        // Example: amount "500" and fee "20" give 520, shown in the total. An
                        // empty or non-numeric amount, a value beyond int range, or a non-numeric
                        // fee throws NumberFormatException, and the catch clears the total.
                        amt_entered=Integer.parseInt(amount_to_pay.getText().toString().trim());
                        amt_internet=Integer.parseInt(internet_handling_charges);

                        int thh=amt_entered + amt_internet;

                        total_amount.setText(String.valueOf(thh));

                        total_amount_text=total_amount.getText().toString().trim();
                    }catch(NumberFormatException e){
                        // Clearing the total here is what later stops Pay, through the empty-total
                        // check.
                        total_amount.setText("");
                        total_amount_text=total_amount.getText().toString().trim();
                        e.printStackTrace();
                    }

                }
            });



            // Reads every field, then checks them in order; the first failing check shows its
            // toast and stops, and the request is sent only if all pass.
            payfess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parent_name_text=parent_name.getText().toString().trim();
                    child_id_text=child_id.getText().toString().trim();
                    child_name_text=child_name.getText().toString().trim();
                    gender_text=gender.getText().toString().trim();
                    age_text=age.getText().toString().trim();
                    email_text=email_id.getText().toString().trim();
                    phone_text=phone_number.getText().toString().trim();
                    enter_amt=amount_to_pay.getText().toString().trim();
                    total_amount_text=total_amount.getText().toString().trim();

                    // Read here but not used by the checks or the request.
                    temporary=temp.getText().toString().trim();


                    //Check set validation on textView of parent_name_text
                    if (parent_name_text.equals("")){
                        Toast toast = Toast.makeText(getApplicationContext(), "Please enter parent name.", Toast.LENGTH_LONG );
                        toast.show();
                    }
                    else if(email_text.equals("")){
                        Toast toast = Toast.makeText(getApplicationContext(), "Please enter email address.", Toast.LENGTH_LONG );
                        toast.show();
                    }
                    //EMAIL ID VALIDATION START
                    else if(!isValidEmail(email_text)){
                        Toast.makeText(getApplicationContext(), "Please enter valid email address.", Toast.LENGTH_SHORT).show();

                    }
                    else if(phone_text.equals("")){
                        Toast toast = Toast.makeText(getApplicationContext(), "Please enter phone number.", Toast.LENGTH_LONG );
                        toast.show();
                    }
                    else if(phone_text.length() <10){
                        Toast.makeText(getApplicationContext(), "Mobile number must be of ten digit.", Toast.LENGTH_SHORT).show();
                    }

                    //CHECK VALIDATION OF CHILD ID
                    else if (child_id_text.equals("")){
                        Toast toast = Toast.makeText(getApplicationContext(), "Please enter child identification number.", Toast.LENGTH_LONG );
                        toast.show();
                    }

                    //CHECK VALIDATION OF CHILD NAME
                    else if (child_name_text.equals("")){
                        Toast toast = Toast.makeText(getApplicationContext(), "Please enter child name.", Toast.LENGTH_LONG );
                        toast.show();
                    }

                    //CHECK VALIDATION OF CHILD GENDER
                    else if (gender_text.equals("")){
                        Toast toast = Toast.makeText(getApplicationContext(), "Please select child gender.", Toast.LENGTH_LONG );
                        toast.show();
                    }

                    //CHECK VALIDATION OF CHILD AG
                    else if (age_text.equals("")){
                        Toast toast = Toast.makeText(getApplicationContext(), "Please select child age.", Toast.LENGTH_LONG );
                        toast.show();
                    }

                    else if (enter_amt.equals("")){
                        Toast toast = Toast.makeText(getApplicationContext(), "Please enter amount to pay.", Toast.LENGTH_LONG );
                        toast.show();
                    }


                    else if (total_amount_text.equals("")){
                        Toast toast = Toast.makeText(getApplicationContext(), "Please enter amount to pay.", Toast.LENGTH_LONG );
                        toast.show();
                    }
                    else{
                        // The argument order must match the indices doInBackground reads (0 to 7).
                        // gender_send is sent rather than the visible label, and the total already
                        // includes the handling fee.
                        new PayFees().execute(school_id,uid,parent_name_text,child_id_text,child_name_text,gender_send,age_text,total_amount_text);
                    }



                }
            });

        }
        else{
            Toast toast = Toast.makeText(this, "Network error:Please try again later.", Toast.LENGTH_SHORT );
            toast.show();
        }

    }

    //EMAIL ID VALIDATION start
    private boolean isValidEmail(String email) {
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }



    //SET FONT OF HEADINGS AND BUTTON
    public static void setGroupFont_one(Typeface tf_second, TextView... params)
    {
        for(TextView tv:params)
        {
            tv.setTypeface(tf_second);
        }
    }

    //SET FONT OF ALL TEXTVIEW
    public static void setGroupFont(Typeface tf, TextView... params)
    {
        for(TextView tv:params)
        {
            tv.setTypeface(tf);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    //Send fee details to server, then open payment
    private class PayFees extends AsyncTask<String,String,String> {
        // The total that was sent, which is what the server registered.
        String totalAmount;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            circularProgressBar.setColor(ContextCompat.getColor(getApplicationContext(), R.color.baby_brown));
            circularProgressBar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            circularProgressBar.setProgressBarWidth(getResources().getDimension(R.dimen.toolbar_elevation));
            circularProgressBar.setBackgroundProgressBarWidth(getResources().getDimension(R.dimen.progress_dim));
            int animationDuration = 2500; // 2500ms = 2,5s
            circularProgressBar.setProgressWithAnimation(45, animationDuration);
            circularProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... args) {
            String result;
            try{
                String schoolId = args[0];
                String uid = args[1];
                String parentName = args[2];
                String kidId = args[3];
                String kidName = args[4];
                String kidGender = args[5];
                String kidAge = args[6];
                // Kept in a field so onPostExecute can store the exact total that was sent.
                totalAmount = args[7];

                String link = WebService.PAYFEES;


                String data= URLEncoder.encode("school_id", "UTF-8") + "=" + URLEncoder.encode(schoolId, "UTF-8");
                data+="&" + URLEncoder.encode("u_id", "UTF-8") + "=" + URLEncoder.encode(uid, "UTF-8");
                data+="&" + URLEncoder.encode("parent_name", "UTF-8") + "=" + URLEncoder.encode(parentName, "UTF-8");
                data+="&" + URLEncoder.encode("kid_id", "UTF-8") + "=" + URLEncoder.encode(kidId, "UTF-8");
                data+="&" + URLEncoder.encode("kid_name", "UTF-8") + "=" + URLEncoder.encode(kidName, "UTF-8");
                data+="&" + URLEncoder.encode("kid_gender", "UTF-8") + "=" + URLEncoder.encode(kidGender, "UTF-8");
                data+="&" + URLEncoder.encode("kid_age", "UTF-8") + "=" + URLEncoder.encode(kidAge, "UTF-8");
                data+="&" + URLEncoder.encode("Total_amt_pay", "UTF-8") + "=" + URLEncoder.encode(totalAmount, "UTF-8");

                URL url = new URL(link);
                URLConnection conn = url.openConnection();

                // Must be set before getOutputStream; for an HTTP URL it also makes the request a
                // POST carrying the encoded body.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                wr.write( data );
                // Flushing before getInputStream makes sure the whole body is sent before the
                // reply is read.
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read the first line of the server response
                while((line = reader.readLine()) != null)
                {
                    // Append server response in string
                    sb.append(line);
                    // Because of this break, the JSON reply has to fit on its first line; any
                    // later lines are ignored.
                    break;
                }
                reader.close();
                wr.close();
                result = sb.toString();
            }
            catch(Exception e){

                // Any failure (no connection, HTTP error, bad URL) comes back as plain text
                // starting with "Exception:". onPostExecute then cannot parse it as JSON, so it
                // says the network failed.
                result = "Exception: " + e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("result",result);
            circularProgressBar.setVisibility(View.GONE);
            try
            {

                // The reply is expected as {"result":{"msg":...}}. A missing "result" or "msg" key
                // throws JSONException and the network error is shown. A msg other than "1" or
                // "0" does nothing at all.
                JSONObject json_data=new JSONObject(result);
                JSONObject resultObject = json_data.getJSONObject("result");
                msg=resultObject.getString("msg");
                if (msg.equals("1"))
                {
                    // A success reply without "pay_fees_id" throws JSONException, so the user sees
                    // the network error and nothing is stored.
                    pay_fees_id=resultObject.getString("pay_fees_id");

                    // Email and phone are stored as they were checked when Pay was tapped, and
                    // the total as it was sent; edits made while the request ran don't count.
                    total_amount_text=totalAmount;

                    // These keys are written to the login preferences for the Payment screen.
                    // Existing values under the same keys are overwritten on each success.
                    editor.putString("admission_id",pay_fees_id);
                    editor.putString("firstname",parent_name_text);
                    editor.putString("phone",phone_text);
                    editor.putString("email",email_text);
                    editor.putString("amount",total_amount_text);
                    editor.putString("productinfo","Babyhut");
                    editor.putString("mode","1");
                    // commit writes synchronously, so the values are saved before Payment starts
                    // on the next line.
                    editor.commit();



                    // This activity is not finished, so Back from Payment returns to the filled
                    // form.
                    Intent intent=new Intent(getApplicationContext(),Payment.class);
                    startActivity(intent);
                }
                else if (msg.equals("0")){
                    // A "0" reply shows a refusal but keeps the form as it was, so the user can
                    // tap Pay again.
                    Toast toast = Toast.makeText(getApplicationContext(), "Sorry,unable to proceed.", Toast.LENGTH_LONG );
                    toast.show();
                }

            }
            catch (JSONException e)
            {
                Toast.makeText(getApplicationContext(), "Network error:Please try again later.", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }

        }


    }
}
