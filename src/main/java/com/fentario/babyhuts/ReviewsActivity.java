/*
 * Shows a school's reviews and lets the signed-in user post one. The school and user come from the
 * "LoginPrefs" preferences. When a network is available, onCreate wires the views and starts
 * ReviewsToSchoolWeb, which posts the school and user ids and reads a JSON reply. That reply
 * decides whether the input form or the review list is visible, and fills the shared arrayList
 * that ReviewsAdapter draws. The submit button starts AddReviewWeb, which posts the form and
 * closes the activity when the server replies with msg "1". Both tasks write the shared msg field
 * and touch views only in their UI-thread callbacks.
 */
package com.fentario.babyhuts;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewsActivity extends ActionBarActivity {
    /**
     * Views and values bound in onCreate only when the network check passes; while offline they
     * all stay null.
     */
    TextView review_text,see_reviews;
    TextView name_text,rating_text;
    TextView rating_text_optional, rating_text_input;
    ImageView review_school_image;
    TextView school_name;
    String reviews_id;
    EditText edt_username;
    EditText edt_reviewTitle;
    EditText edt_reviewDesc;
    String ratingValue;
    Button btn_rSubmit;
    SharedPreferences settings;
    RatingBar ratingBar;
    RatingBar ratingBar_fromserver;
    ReviewsAdapter reviewsAdapter;
    ReviewBean reviewBean;
    String school_id;
    /**
     * Container of the review form; its visibility is switched against reviews_listview so that
     * only one of the two shows at a time.
     */
    LinearLayout input_linear;
    String review_from_user;
    public static final String PREFS_NAME = "LoginPrefs";
    String user_id;
    /**
     * Last "msg" read from a server reply; both tasks overwrite it.
     */
    String  msg;
 ListView reviews_listview;

    /**
     * Backing list shared by reference with every ReviewsAdapter built here, so rows appended to
     * it show up once the adapter is set or notified.
     */
    ArrayList<ReviewBean> arrayList;
    ImageLoaderOne imageLoader;
    String School_name_string;
    String rating_title;
    String rating_description;
    TextView rating_id;
    String stringrating_id;
    String School_image_string;
    CircularProgressBar circularProgressBar;
    Toolbar toolbar;
String stringedt_reviewTitle,stringedt_reviewDesc,stringratingBar_fromserver,cap_first_name,cap_last_name;
    /**
     * "0" means the form is showing and the toggle offers the list; "1" means the list is showing.
     * Only the see_reviews click handler flips it.
     */
    String see_reviews_flag="0";
    /**
     * Server's answer to whether this user may still submit; the value "No" hides the form and the
     * toggle.
     */
    String flag_submit_rating_review;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reviews_layout);
        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor( R.color.new_babyhut_dark_color));
        }
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tool_bar_text=(TextView)findViewById(R.id.tool_bar_text);
        tool_bar_text.setText("Reviews");
        // Everything below, including view lookup and the fetch, runs only when online; otherwise
        // the user sees only a toast and the screen stays unbound.
        if (CheckNetwork.isInternetAvailable(ReviewsActivity.this))
        {
            imageLoader = new ImageLoaderOne(ReviewsActivity.this);
        review_school_image=(ImageView)findViewById(R.id.review_school_image);
         school_name=(TextView)findViewById(R.id.school_name);
        name_text=(TextView)findViewById(R.id.name_text);
        rating_text=(TextView)findViewById(R.id.rating_text);

        rating_text_optional=(TextView)findViewById(R.id.rating_text_optional);
        rating_text_input=(TextView)findViewById(R.id.rating_text_input);

        review_text=(TextView)findViewById(R.id.review_text);
        see_reviews=(TextView) findViewById(R.id.see_reviews);

        input_linear=(LinearLayout)findViewById(R.id.input_linear);

        circularProgressBar=(CircularProgressBar)findViewById(R.id.yourCircularProgressbar);

        rating_id=(TextView)findViewById(R.id.reviews_id);
        edt_username=(EditText)findViewById(R.id.edt_username);
        edt_reviewTitle=(EditText)findViewById(R.id.edt_reviewTitle);
        edt_reviewDesc=(EditText)findViewById(R.id.edt_reviewDesc);
        btn_rSubmit=(Button)findViewById(R.id.btn_rSubmit);
        ratingBar=(RatingBar)findViewById(R.id.ratingBar);
        reviews_listview=(ListView)findViewById(R.id.reviews_listview);
        // The ids, names and image address all come from this preferences file, and each missing
        // key falls back to an empty string.
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        school_id = settings.getString("id", "");
        user_id= settings.getString("uid", "");
        School_name_string=settings.getString("school_name", "");

        School_image_string=settings.getString("school_image_new", "");
        String user_name=settings.getString("user_name", "");

        edt_username.setText(user_name);
        school_name.setText(School_name_string);
            imageLoader.DisplayImage(School_image_string, review_school_image);

        arrayList=new ArrayList<ReviewBean>();
        // The form starts at three stars, so a user who never touches the bar submits "3.0".
        ratingBar.setRating(Float.parseFloat("3.0"));
        // Arguments are positional: args[0] is the school id and args[1] the user id, matching
        // doInBackground.
        new ReviewsToSchoolWeb().execute(school_id, user_id);

                see_reviews.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each click swaps the list and the form and relabels the button with the
                        // action the next click performs.
                        if (see_reviews_flag.equals("0"))
                        {
                            reviews_listview.setVisibility(View.VISIBLE);
                            input_linear.setVisibility(View.GONE);
                            btn_rSubmit.setVisibility(View.GONE);
                            see_reviews.setText("Add Reviews");
                        see_reviews_flag="1";
                        }
                        else
                        {
                            reviews_listview.setVisibility(View.GONE);
                            input_linear.setVisibility(View.VISIBLE);
                            btn_rSubmit.setVisibility(View.VISIBLE);
                            see_reviews.setText("See Reviews");
                            see_reviews_flag="0";

                        }


                    }
                });
                // Submitting sends the stored user id, not the edited username field, along with
                // the trimmed title, description and rating.
                btn_rSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String username= edt_username.getText().toString().trim();
                        // The float rating becomes text, so 4.5 stars is sent as "4.5".
                        ratingValue=String.valueOf(ratingBar.getRating());
                        rating_title=edt_reviewTitle.getText().toString().trim();
                        rating_description=edt_reviewDesc.getText().toString().trim();
                        new AddReviewWeb().execute(user_id,school_id,rating_title,rating_description,ratingValue);
                    }
                });

            // Both fonts are loaded from the app's assets and applied in one pass per group:
            // regular for the inputs, bold for the labels and the toggle.
            Typeface tf = Typeface.createFromAsset(getAssets(), "Cantarell-Regular.ttf");
        setGroupFont(tf,edt_username, edt_reviewTitle, edt_reviewDesc);
        Typeface tf_second = Typeface.createFromAsset(getAssets(), "Cantarell-Bold.ttf");
        setGroupFont_one(tf_second, school_name, name_text, rating_text, rating_text_optional, rating_text_input, review_text,see_reviews);
    }
    else
    {
        Toast toast= Toast.makeText(ReviewsActivity.this, "Network error:Please try again later.",Toast.LENGTH_LONG);
        toast.show();
    }
    }
    /**
     * Applies one typeface to any number of text views and edit texts; passing no views does
     * nothing.
     */
    public static void setGroupFont(Typeface tf,TextView... params)
    {
        for (TextView tv : params) {
            tv.setTypeface(tf);
        }
    }
    public static void setGroupFont_one(Typeface tf_second,TextView... params)
    {
        for (TextView tv : params) {
            tv.setTypeface(tf_second);
        }
    }
    /**
     * Loads the school's reviews. The progress bar is shown in onPreExecute and hidden again at
     * the start of onPostExecute, so it never stays visible after the call ends.
     */
    private class ReviewsToSchoolWeb extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            circularProgressBar.setColor(ContextCompat.getColor(getApplicationContext(), R.color.baby_brown));
            circularProgressBar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

            circularProgressBar.setProgressBarWidth(getResources().getDimension(R.dimen.toolbar_elevation));
            circularProgressBar.setBackgroundProgressBarWidth(getResources().getDimension(R.dimen.progress_dim));
            // The bar animates to 75% over 2.5 seconds as a busy cue; it does not track real
            // progress.
            int animationDuration = 2500; // 2500ms = 2,5s
            circularProgressBar.setProgressWithAnimation(75f, animationDuration);
            circularProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                String school_id = args[0];
                String uid = args[1];

                String link=WebService.REVIEWS;

                // Builds a form-encoded body, for example ids 12 and 5 give
                // "school_id=12&user_id=5". Encoding each part keeps characters such as '&' or
                // spaces from breaking the pairs.
                String data  = URLEncoder.encode("school_id", "UTF-8") + "=" +URLEncoder.encode(school_id, "UTF-8");
                data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(uid, "UTF-8");


                URL url = new URL(link);
                URLConnection conn = url.openConnection();

                // Enabling output makes the connection send this body as a POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                wr.write( data );
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read only the first line of the server response
                while((line = reader.readLine()) != null)
                {
                    // Append server response in string
                    sb.append(line);
                    break;
                }
                reader.close();
                wr.close();
                return sb.toString();
            }
            catch(Exception e)
            {
                // A failure is returned as plain text, which is not JSON, so onPostExecute falls
                // into its JSONException catch and the screen is left as it was.
                return "Exception: " + e.getMessage();
            }
        }
        @Override
        protected void onPostExecute(String result)
        {
            Log.d("result",result);
            circularProgressBar.setVisibility(View.GONE);
            try {
                JSONObject jobj = new JSONObject(result);
                JSONObject resultObject = jobj.getJSONObject("result");
                msg = resultObject.getString("msg");
                // msg "0" means no reviews to list, so the form and the toggle are shown and the
                // list is hidden.
                if (msg.equals("0")) {

                    see_reviews.setVisibility(View.VISIBLE);
                    input_linear.setVisibility(View.VISIBLE);
                    reviews_listview.setVisibility(View.GONE);
                    btn_rSubmit.setVisibility(View.VISIBLE);
                }
                if (msg.equals("1")) {
                    flag_submit_rating_review=resultObject.getString("flag_submit_rating_review");
                   // A "No" flag leaves only the list on screen, so the user can read reviews but
                   // cannot open the form. Any other value shows the form first.
                   if (flag_submit_rating_review.equals("No"))
                   {
                       see_reviews.setVisibility(View.GONE);
                       input_linear.setVisibility(View.GONE);
                       reviews_listview.setVisibility(View.VISIBLE);
                       btn_rSubmit.setVisibility(View.GONE);
                   }
                    else
                   {

                       see_reviews.setVisibility(View.VISIBLE);
                       input_linear.setVisibility(View.VISIBLE);
                       reviews_listview.setVisibility(View.GONE);
                       btn_rSubmit.setVisibility(View.VISIBLE);
                   }
                    // getJSONArray throws JSONException when "school_rating_list" is absent, and
                    // the catch below only logs it; rows already added stay in the list.
                    JSONArray profileinfo = resultObject.getJSONArray("school_rating_list");
                    if (profileinfo != null) {
                        for (int i = 0; i < profileinfo.length(); i++) {

                            JSONObject c = profileinfo.getJSONObject(i);
                             stringrating_id = c.getString("rating_id");
                             String first_name = c.getString("ufname");
                             // capitalizeFully lowercases and then title-cases each word, so "aNU"
                             // becomes "Anu".
                             cap_first_name= WordUtils.capitalizeFully(first_name);
                             String last_name = c.getString("ulname");
                            cap_last_name= WordUtils.capitalizeFully(last_name);

                            review_from_user = c.getString("ulname");
                            // A missing name sent as the text "null" or "NULL" capitalizes to
                            // "Null" and is blanked, so "anu"/"null" shows "Anu " with a trailing
                            // space.
                            if (cap_last_name.equals("Null")) {
                                cap_last_name = "";
                            }
                            // The names are joined with a space; "anu" and "rao" become
                            // "Anu Rao".
                            String append = cap_first_name + " " + cap_last_name;
                            stringedt_reviewTitle = c.getString("review_title");
                             stringedt_reviewDesc = c.getString("review_text");
                             stringratingBar_fromserver = c.getString("rating_value");

                            // ReviewBean takes, in order, the rating id, the display name, the
                            // title, the text and the rating string; getView reads them back with
                            // the matching getters.
                            reviewBean = new ReviewBean(stringrating_id,append,stringedt_reviewTitle,stringedt_reviewDesc,stringratingBar_fromserver);
                            arrayList.add(reviewBean);
                            // A new adapter over the same arrayList is set for each entry, so
                            // after the loop the list shows every entry parsed so far.
                            reviewsAdapter = new ReviewsAdapter(getApplicationContext(), arrayList,R.layout.reviews_item_layout);
                            reviews_listview.setAdapter(reviewsAdapter);
                            reviewsAdapter.notifyDataSetChanged();

                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adapts the shared list of ReviewBean entries to the ListView; item ids are simply the row
     * positions.
     */
    public class ReviewsAdapter extends BaseAdapter {

        Context context;
        ImageLoader imageLoader;
        LayoutInflater inflater;
        JSONArray jarray;
        ArrayList<ReviewBean> arrayList;
        TextView list_item;
        TextView reviewers_name;
        TextView review_text;
        TextView review_title;
        RatingBar ratingBar_fromserver;
        SharedPreferences settings;
        public static final String PREFS_NAME = "LoginPrefs";
        String uid;
        ReviewsAdapter reviewsAdapter;
        ReviewBean reviewBean;

        /**
         * Keeps a reference to the caller's list rather than a copy, so later additions change
         * getCount immediately.
         */
        public ReviewsAdapter(Context context, ArrayList<ReviewBean> arrayList, int wishlist) {
            this.context = context;
            this.arrayList = arrayList;

            imageLoader = new ImageLoader(context.getApplicationContext());
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return arrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            // A new row view is inflated on every call, so the row widget fields always point at
            // the row built last.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view_reviews = inflater.inflate(R.layout.reviews_item_layout, viewGroup, false);
            list_item = (TextView) view_reviews.findViewById(R.id.list_item);
            reviewers_name = (TextView) view_reviews.findViewById(R.id.reviewers_name);
            review_text = (TextView) view_reviews.findViewById(R.id.review_text);
            review_title = (TextView) view_reviews.findViewById(R.id.review_title);
            ratingBar_fromserver = (RatingBar) view_reviews.findViewById(R.id.ratingBar_fromserver);
            reviewBean = arrayList.get(i);

            // The rating id is written into the list_item view of each row.
            list_item.setText(reviewBean.getRating_id());
            reviewers_name.setText(reviewBean.getReviewers_name());
            // The bean's title fills the review_text view and its description fills review_title;
            // an empty string hides that view instead of showing a blank line.
            if (reviewBean.getreview_title().equals("")) {
                review_text.setVisibility(View.GONE);
            } else {
                review_text.setText(reviewBean.getreview_title());
            }

            if (reviewBean.getreview_description().equals("")) {
                review_title.setVisibility(View.GONE);
            } else {
                review_title.setText(reviewBean.getreview_description());
            }

            // The server's rating text must parse as a number, for example "4.5" gives four and a
            // half stars. A non-numeric value throws NumberFormatException while the row is drawn.
            Float f = Float.parseFloat(reviewBean.getRating());
            ratingBar_fromserver.setRating(f);
            // The font is loaded from assets again for each row drawn and applied to the name,
            // text and title views.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "Cantarell-Regular.ttf");
           setGroupFont(tf, reviewers_name, review_text, review_title);
            return view_reviews;
        }


        public void setGroupFont(Typeface tf,TextView... params)
        {
            for (TextView tv : params) {
                tv.setTypeface(tf);
            }
        }
    }
    /**
     * Posts a new review. Its five arguments are positional: user id, school id, title,
     * description and rating, as passed by the submit handler.
     */
    private class AddReviewWeb extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {

            String result1;
            try {

                String u_id = args[0];
                String s_id = args[1];
                String r_title = args[2];
                String r_desc = args[3];
                String r_rating= args[4];

                String link = WebService.ADD_REVIEWS;

                // Example body:
                // "user_id=5&school_id=12&review_title=Great+staff&review_text=...&rating_value=4.0".
                // URLEncoder turns spaces into '+'.
                String data = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(u_id, "UTF-8");
                data += "&" + URLEncoder.encode("school_id", "UTF-8") + "=" + URLEncoder.encode(s_id, "UTF-8");
                data += "&" + URLEncoder.encode("review_title", "UTF-8") + "=" + URLEncoder.encode(r_title, "UTF-8");
                data += "&" + URLEncoder.encode("review_text", "UTF-8") + "=" + URLEncoder.encode(r_desc, "UTF-8");
                data += "&" + URLEncoder.encode("rating_value", "UTF-8") + "=" + URLEncoder.encode(r_rating, "UTF-8");

                URL url = new URL(link);
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read only the first line of the server response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                    break;
                }
                reader.close();
                wr.close();
                result1 = sb.toString();
            } catch (Exception ex) {
                // Failures are folded into a non-JSON string, which onPostExecute turns into the
                // network-error toast.
                result1 = "Exception: " + ex.getMessage();
            }

            return result1;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("result", result);
            try {
                JSONObject jobj = new JSONObject(result);
                JSONObject resultObject = jobj.getJSONObject("result");

                msg = resultObject.getString("msg");
                // On success the activity closes. Any other msg shows "Failed..." and keeps the
                // entered text. An unparsable reply says the network failed.
                if (msg.equals("1")) {
                    // Keeps the id the server gave the new review before the activity closes.
                    reviews_id = resultObject.getString("review_id");
                    Toast.makeText(ReviewsActivity.this, "Review Successfully Submitted", Toast.LENGTH_SHORT).show();
                    finish();

                } else {
                    Toast.makeText(ReviewsActivity.this, "Failed...", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(ReviewsActivity.this, "Network error:Please try again later.", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        }
    }
    /**
     * Installs multidex support as the base context is attached, so classes in secondary dex files
     * can load on platforms without native multidex.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        MultiDex.install(this);
    }
}
