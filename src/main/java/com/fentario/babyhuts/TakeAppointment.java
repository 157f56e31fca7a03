/*
 * Lets a signed-in parent request a school appointment. The screen pre-fills the contact fields
 * from the shared login preferences. A date picker and two time-picker dialogs write the chosen
 * date and times as text into their views. When the book button is pressed, those texts are read
 * back and checked in a fixed order, then a background task posts the date and times with the
 * stored school and user ids. The task parses the JSON reply on the UI thread and closes the
 * screen on success. All of this setup happens only when a network connection is found at
 * start-up.
 */
package com.fentario.babyhuts;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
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
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class TakeAppointment extends android.support.v7.app.ActionBarActivity {

    private Toolbar toolbar;
    TextView apointment_school_name;
    TextView set_text_date;
    TextView from_time;
    TextView appointment_time;
    TextView from_time_select;
    TextView from_time_text_am;
    TextView to_time_text;
    TextView to_time_text_am;
    TextView to_time_select;
    TextView parent_detail;
    TextView payment_detail;
    TextView appointment_date_text;
    EditText name_parent;
    EditText contact_number;
    EditText address_take_appointment;
    Button book_appointment;
    /**
     * ToysForRent uses the same preference file name, so both screens read the same stored values.
     */
    public static final String PREFS_NAME = "LoginPrefs";
    SharedPreferences settings;
    /**
     * Filled from preferences in onCreate; school_id and uid are later sent as the first two
     * request parameters.
     */
    String uid, email_address, last_name, parent_name, mobile_number, School_name_string, school_id;
    String msg;
    /**
     * Trimmed copies of the form texts, taken again on every book press before validation.
     */
    String name_string, contact_string, email_string, date_string, from_time_string, to_time_string;
    Dialog dialog;
    DatePickerDialog mDatePicker;
    /**
     * Today's date, used only as the initial selection when the date dialog opens.
     */
    int mYear;
    int mMonth;
    int mDay;
    Calendar calendar;

    /**
     * Hour (0–23) and minute last picked by either time dialog, starting from the time at
     * start-up. Both dialogs open with these, so the two pickers share them rather than each
     * keeping its own.
     */
    private int hour;
    private int minute;

    // This integer will uniquely define the dialog to be used for displaying time picker.
    static final int TIME_DIALOG_ID_FROM = 1111;
    /**
     * Each id goes to showDialog, and onCreateDialog routes it to a picker bound to the matching
     * listener.
     */
    static final int TIME_DIALOG_ID_TO = 1112;

    /**
     * The listeners here do not use this id; onCreateDialog hands it to the base class.
     */
    static final int TIME_DIALOG_ID = 999;

    private int checkHour;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.take_appointment);

        // setStatusBarColor exists only from Lollipop on. The bar-background flag must be set and
        // the translucent flag cleared for the colour to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.new_babyhut_dark_color));
        }

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView textView = (TextView) findViewById(R.id.tool_bar_text);
        textView.setText("Appointment Details");


        // Without a connection none of the form views are bound and no listener is set, so the
        // screen shows only the toolbar, the layout and a toast.
        if (CheckNetwork.isInternetAvailable(TakeAppointment.this)) {
            apointment_school_name=(TextView)findViewById(R.id.apointment_school_name);
            set_text_date=(TextView)findViewById(R.id.set_text_date);
            from_time=(TextView)findViewById(R.id.from_time);
            appointment_time=(TextView)findViewById(R.id.appointment_time);
            from_time_select=(TextView)findViewById(R.id.from_time_select);
            from_time_text_am=(TextView)findViewById(R.id.from_time_text_am);
            to_time_text=(TextView)findViewById(R.id.to_time_text);
            to_time_text_am=(TextView)findViewById(R.id.to_time_text_am);
            to_time_select=(TextView)findViewById(R.id.to_time_select);
           parent_detail=(TextView)findViewById(R.id.parent_detail);
            payment_detail=(TextView)findViewById(R.id.payment_detail);
            appointment_date_text=(TextView)findViewById(R.id.appointment_date_text);
            appointment_time=(TextView)findViewById(R.id.appointment_time);
            name_parent=(EditText)findViewById(R.id.name_parent);
            contact_number=(EditText)findViewById(R.id.contact_number);
            address_take_appointment=(EditText)findViewById(R.id.address_take_appointment);
            book_appointment=(Button)findViewById(R.id.book_appointment);

            settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            // Missing keys yield empty strings. The submit checks catch these for the editable
            // fields, but not for the two ids.
            uid = settings.getString("uid", "");
            school_id = settings.getString("id", "");
            School_name_string=settings.getString("school_name","");
            parent_name =settings.getString("user_name", "");
            email_address =settings.getString("email_id","");
            mobile_number =settings.getString("mobile_no","");
            last_name=settings.getString("last_name","");

            // If both names are absent this is a single space. It is trimmed on submit, so the
            // empty-name check still fires.
            String parent_name_append=parent_name+" "+last_name;

            name_parent.setText(parent_name_append);
            contact_number.setText(mobile_number);
            // The field takes the stored email address, and the submit check validates it as an
            // email.
            address_take_appointment.setText(email_address);
            apointment_school_name.setText(School_name_string);



            set_text_date.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Read again on every click, so the dialog opens on today's date even if the
                    // screen stayed open past midnight.
                    final Calendar mcurrentDate = Calendar.getInstance();
                    mYear = mcurrentDate.get(Calendar.YEAR);
                    mMonth = mcurrentDate.get(Calendar.MONTH);
                    mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                    mDatePicker = new DatePickerDialog(TakeAppointment.this, new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker datepicker, int year, int monthOfYear, int dayOfMonth) {
                            // monthOfYear is zero-based, so the shown month is monthOfYear+1, and
                            // day and month are each padded to two digits. Indexes 0–8 need a
                            // leading zero after adding one; index 9 (month 10) and indexes 10 and
                            // 11 do not. Days 1–9 get a zero. Example: day 5 with index 2 takes
                            // the first branch and gives "05-03-" plus the year. Day 5 with index
                            // 9 takes the fifth branch and gives "05-10-".
                            final String month_index=String.valueOf(monthOfYear);
                            if (String.valueOf(dayOfMonth).length()==1 && String.valueOf(monthOfYear).length()==1  && !month_index.equals("9")){
                                showDate(year,"0"+(monthOfYear+1),"0"+dayOfMonth);
                            }else if (String.valueOf(dayOfMonth).length()==1 && String.valueOf(monthOfYear).length()!=1  ){
                                showDate(year,monthOfYear+1,"0"+dayOfMonth);
                            }else if(String.valueOf(dayOfMonth).length()!=1 && String.valueOf(monthOfYear).length()==1  && !month_index.equals("9")){
                                showDate(year,"0"+(monthOfYear+1),dayOfMonth);
                            }else if (String.valueOf(dayOfMonth).length()!=1 && String.valueOf(monthOfYear).length()==1   && month_index.equals("9")) {
                                showDate(year,monthOfYear+1,dayOfMonth);
                            }else if (String.valueOf(dayOfMonth).length()==1 && String.valueOf(monthOfYear).length()==1   && month_index.equals("9")) {
                                showDate(year, monthOfYear + 1, "0" + dayOfMonth);
                            }
                            else{
                                // Reached only for two-digit days with month index 10 or 11, where
                                // neither part needs padding.
                                showDate(year,monthOfYear+1,dayOfMonth);
                            }
                        }
                    }, mYear, mMonth, mDay);

                    // The earliest selectable moment is one second before now, so past days are
                    // blocked while today stays selectable.
                    mDatePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                    mDatePicker.show();
                }});


            // Get current time by getting the instance of Calendar
            calendar = Calendar.getInstance();
            // From Calendar get the hours and minutes
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            // Seeds both time dialogs with the current time before anything is picked.
            minute = calendar.get(Calendar.MINUTE);

            // Each picker opens from the same view that later shows its formatted time, and the
            // submit check reads those texts.
            from_time_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On first use for this id, showDialog builds the dialog through
                    // onCreateDialog. The activity keeps that dialog and shows it again on later
                    // calls.
                    showDialog(TIME_DIALOG_ID_FROM);
                }
            });

            to_time_text_am.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(TIME_DIALOG_ID_TO);
                }
            });

            Typeface tf = Typeface.createFromAsset(this.getAssets(), "Cantarell-Regular.ttf");
            // The regular face goes to the body texts and the bold face to the four section
            // headings. Both asset files must exist, or createFromAsset fails.
            setGroupFont(tf,name_parent,contact_number,address_take_appointment,apointment_school_name,set_text_date,from_time,to_time_text,from_time_select,to_time_text_am);

            Typeface tf_second = Typeface.createFromAsset(this.getAssets(), "Cantarell-Bold.ttf");
            setGroupFont_one(tf_second,parent_detail,payment_detail,appointment_time,appointment_date_text);


            book_appointment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    name_string=name_parent.getText().toString().trim();
                    contact_string=contact_number.getText().toString().trim();
                    email_string=address_take_appointment.getText().toString().trim();
                    // The date and times are read back from the views, so they are sent in the
                    // display formats written by showDate and the update methods: day-month-year
                    // with hyphens, and times such as "9:05 AM".
                    date_string=set_text_date.getText().toString().trim();
                    from_time_string=from_time_select.getText().toString().trim();
                    to_time_string=to_time_text_am.getText().toString().trim();

                    // Checks run in this order and only the first failure is reported. The request
                    // starts only when all of them pass.
                    if (name_string.equals("")){
                        Toast toast1 = Toast.makeText(getApplicationContext(), "Please enter parent name.", Toast.LENGTH_SHORT);
                        toast1.show();
                    }else if (contact_string.equals("")){
                        Toast toast1 = Toast.makeText(getApplicationContext(), "Please enter phone number.", Toast.LENGTH_SHORT);
                        toast1.show();
                    }else if (contact_string.length() < 10) {
                        Toast.makeText(getApplicationContext(), "Mobile number must be of ten digit.", Toast.LENGTH_SHORT).show();
                    }else if (email_string.equals("")){
                        Toast toast1 = Toast.makeText(getApplicationContext(), "Please enter email address.", Toast.LENGTH_SHORT);
                        toast1.show();
                    }else if (!isValidEmail(email_string)){
                        Toast.makeText(getApplicationContext(), "Please enter valid email address.", Toast.LENGTH_SHORT).show();
                    }else if (date_string.equals("")){
                        Toast toast1 = Toast.makeText(getApplicationContext(), "Please select appointment date.", Toast.LENGTH_SHORT);
                        toast1.show();
                    }else if(from_time_string.equals("")){
                        Toast toast1 = Toast.makeText(getApplicationContext(), "Please select appointment time.", Toast.LENGTH_SHORT);
                        toast1.show();
                    }else if(to_time_string.equals("")){
                        Toast toast1 = Toast.makeText(getApplicationContext(), "Please select appointment time.", Toast.LENGTH_SHORT);
                        toast1.show();
                    }else {
                        // The argument order must match the indexes read in doInBackground: school
                        // id, user id, date, from time, to time. Name, phone and email are checked
                        // but not included in the request.
                        new TakeAppointmentWeb().execute(school_id,uid, date_string,from_time_string,to_time_string);
                    }
                }
            });

        }else {
            Toast toast2 = Toast.makeText(TakeAppointment.this, "Network error:Please try again later.", Toast.LENGTH_LONG);
            toast2.show();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Lets the app load classes from secondary dex files on platforms without built-in
        // multidex support.
        MultiDex.install(this);
    }

    private boolean isValidEmail(String email) {
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        // The pattern is compiled on every call, and matches() requires the whole string to fit.
        java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(EMAIL_PATTERN);
        java.util.regex.Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Varargs lets any number of views share one typeface. setGroupFont_one does the same and is
     * used for the bold headings.
     */
    public static void setGroupFont(Typeface tf, TextView... params) {
        for (TextView tv : params) {
            tv.setTypeface(tf);
        }
    }

    public static void setGroupFont_one(Typeface tf_second, TextView... params) {
        for (TextView tv : params) {
            tv.setTypeface(tf_second);
        }
    }

    /**
     * Four overloads let each of month and day be passed either pre-padded as a String or as a
     * plain int. Every overload writes day-month-year, joined by hyphens, into the date view.
     */
    private void showDate(int year, String month,String day) {
        set_text_date.setText(new StringBuilder().append(day).append("-").append(month).append("-").append(year));
    }
    private void showDate(int year, int month,int day) {
        set_text_date.setText(new StringBuilder().append(day).append("-").append(month).append("-").append(year));
    }
    private void showDate(int year, int month,String day) {
        set_text_date.setText(new StringBuilder().append(day).append("-").append(month).append("-").append(year));
    }
    private void showDate(int year, String month,int day) {
        set_text_date.setText(new StringBuilder().append(day).append("-").append(month).append("-").append(year));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog calls this the first time each id is shown.
        switch (id) {
            case TIME_DIALOG_ID:
                // The base Activity returns null here, so no dialog appears for this id.
                return super.onCreateDialog(id);
            // false selects the 12-hour picker. Each picker starts at the shared hour and minute
            // as they stand when it is first created.
            case TIME_DIALOG_ID_FROM:
                // set time picker as last chosen time
                return new TimePickerDialog(this, fromTimeListener, hour, minute, false);
            case TIME_DIALOG_ID_TO:
                // set time picker as last chosen time
                return new TimePickerDialog(this, toTimeListener, hour, minute, false);
        }
        // An unknown id gives no dialog.
        return null;
    }

    /**
     * Stores the pick in the shared fields before formatting, so if the other picker is opened for
     * the first time afterwards, it starts at this time.
     */
    private TimePickerDialog.OnTimeSetListener fromTimeListener =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int selectedHour,
                                      int selectedMinute) {
                    hour = selectedHour;
                    minute = selectedMinute;
                    updateFromTime(hour, minute);
                }
            };

    private TimePickerDialog.OnTimeSetListener toTimeListener =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int selectedHour,
                                      int selectedMinute) {
                    hour = selectedHour;
                    minute = selectedMinute;
                    updateToTime(hour, minute);
                }
            };

    // Used to convert 24hr format to 12hr format with AM/PM values
    private void updateFromTime(int hours, int mins) {
        String timeSet = "";
        // Hours 13–23 drop by 12 and become PM, 0 becomes 12 AM, 12 stays 12 PM, and 1–11 stay AM.
        // For 21:07 this gives "9:07 PM".
        if (hours > 12) {
            hours -= 12;
            timeSet = "PM";
        } else if (hours == 0) {
            hours += 12;
            timeSet = "AM";
        } else if (hours == 12) {
            timeSet = "PM";
        } else {
            timeSet = "AM";
        }

        String minutes = "";
        // Only minutes are padded, never the hour, so 9:05 is written as "9:05 AM".
        if (mins < 10) {
            minutes = "0" + mins;
        } else {
            minutes = String.valueOf(mins);
        }
        // Append in a StringBuilder
        String aTime = new StringBuilder().append(hours).append(':')
                .append(minutes).append(" ").append(timeSet).toString();

        // This text is what the submit check reads and what is posted as ap_from_time.
        from_time_select.setText(aTime);
    }

    /**
     * Same conversion as updateFromTime, written to the view whose text is posted as ap_to_time.
     */
    private void updateToTime(int hours, int mins) {
        String timeSet = "";
        if (hours > 12) {
            hours -= 12;
            timeSet = "PM";
        } else if (hours == 0) {
            hours += 12;
            timeSet = "AM";
        } else if (hours == 12) {
            timeSet = "PM";
        } else {
            timeSet = "AM";
        }

        String minutes = "";
        if (mins < 10) {
            minutes = "0" + mins;
        } else {
            minutes = String.valueOf(mins);
        }
        // Append in a StringBuilder
        String aTime = new StringBuilder().append(hours).append(':')
                .append(minutes).append(" ").append(timeSet).toString();

        to_time_text_am.setText(aTime);
    }

    /**
     * Runs the booking request off the UI thread. An AsyncTask instance can run only once, which
     * is why each book press creates a new one.
     */
    private class TakeAppointmentWeb extends AsyncTask<String, String, String> {

        // Input: accepts inputs to be used with doinBackground()
        // Progress: used for publishig currents progress on UI thread
        // Result:Takes return value of background thread

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Posts the appointment request and returns the first line of the server response.
         * */
        protected String doInBackground(String... args) {
            // The returned value is never null: it is the first reply line, an empty string when
            // the reply has no lines, or the exception text.
            String result = null;
            try {
                String schoolId = args[0];
                String userId = args[1];
                String date = args[2];
                String fromTime = args[3];
                String toTime = args[4];
                String link = WebService.TAKE_APPOINTMENT;
                // Builds a form-encoded body. URLEncoder turns spaces into + and escapes colons,
                // so "9:05 AM" is sent as "9%3A05+AM".
                String data = URLEncoder.encode("school_id", "UTF-8")
                        + "=" + URLEncoder.encode(schoolId, "UTF-8");

                data += "&" + URLEncoder.encode("user_id", "UTF-8") + "="
                        + URLEncoder.encode(userId, "UTF-8");

                data += "&" + URLEncoder.encode("ap_date", "UTF-8") + "="
                        + URLEncoder.encode(date, "UTF-8");

                data += "&" + URLEncoder.encode("ap_from_time", "UTF-8") + "="
                        + URLEncoder.encode(fromTime, "UTF-8");

                data += "&" + URLEncoder.encode("ap_to_time", "UTF-8") + "="
                        + URLEncoder.encode(toTime, "UTF-8");

                URL url = new URL(link);
                URLConnection conn = url.openConnection();

                // Enabling output makes an HTTP connection send the body as a POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(
                        conn.getOutputStream());

                wr.write(data);
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                line = reader.readLine();
                // Only the first line is kept, so the reply's JSON must fit on one line.
                if (line != null) {
                    // Append server response in string
                    sb.append(line);
                }
                reader.close();
                wr.close();

                result = sb.toString();
            } catch (Exception ex) {
                // Any failure, such as a bad URL or no connection, becomes text that is not JSON,
                // and onPostExecute reports it as a network error.
                result = "Exception: " + ex.getMessage();
            }
            return result;
        }

        protected void onPostExecute(String result) {

            Log.d("result", result);
            try {
                // Expects an object with a "result" object holding a string "msg". A missing key
                // or non-JSON text throws JSONException, which shows the network toast.
                JSONObject json_Obj = new JSONObject(result);
                JSONObject resultObject = json_Obj.getJSONObject("result");

                msg = resultObject.getString("msg");

                // Any msg other than "1" or "0" leaves the screen open with no message.
                if (msg.equals("1")) {

                    Toast toast1 = Toast.makeText(getApplicationContext(), "Your appointment has booked.", Toast.LENGTH_LONG);
                    toast1.setGravity(Gravity.CENTER, 0, 0);
                    toast1.show();

                    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();

                    // The screen closes only after a successful booking, returning to the previous
                    // activity.
                    finish();
                } else if (msg.equals("0")) {

                    Toast toast1 = Toast.makeText(getApplicationContext(), "Sorry,unable to proceed.", Toast.LENGTH_LONG);
                    toast1.setGravity(Gravity.CENTER, 0, 0);
                    toast1.show();

                }


            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "Network error:Please try again later.", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

}
