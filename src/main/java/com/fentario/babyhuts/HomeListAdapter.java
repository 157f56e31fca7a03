/*
 * Turns a list of HomeBean entries into rows of the school_item_new layout for a ListView. getView
 * inflates a row, fills its texts and sets a shared font. It then picks which rating button to
 * show, hides facility sections by their "no" values and hands the image URL to an ImageLoaderOne.
 * On each call it also reads "service_id" from the LoginPrefs store and hides the whole facility
 * strip for two of its values.
 */
package com.fentario.babyhuts;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;

public class HomeListAdapter extends BaseAdapter {
    Context context;
    ArrayList<HomeBean> arrayList;
    LayoutInflater inflater;
    HomeBean homeBean;
    JSONArray jarray;
    SharedPreferences.Editor editor;
    SharedPreferences settings;
    public static final String PREFS_NAME = "LoginPrefs";
    HomeListAdapter homeListAdapter;
    double round_distance;
    String msg;
    ImageLoaderOne imageLoader;
    String twoDigitNum;
    String service_id;

    /**
     * Keeps the caller's list itself rather than a copy, so changes the caller makes appear after
     * notifyDataSetChanged. The image loader is built once per adapter from the application
     * context.
     */
    public HomeListAdapter(Context homeFragment, ArrayList<HomeBean> arrayList, int home_list_item) {

        this.context = homeFragment;
        this.arrayList = arrayList;
       imageLoader = new ImageLoaderOne(context.getApplicationContext());
    }

    @Override
    public int getCount() {
        return arrayList.size();

    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids change when the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false, so the row is returned without being added to parent; the
        // ListView adds it.
        View rootView = inflater.inflate(R.layout.school_item_new, parent, false);
        getItemViewType(position);

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        // service_id defaults to "" when absent, which matches neither "3" nor "6", so the strip
        // stays as the flag checks leave it.
        service_id = settings.getString("service_id", "");
        settings.getInt("position", position);


        TextView  list_item=(TextView)rootView.findViewById(R.id.list_item);
        TextView  eagle_text=(TextView)rootView.findViewById(R.id.eagle_text);
        TextView  pick_text=(TextView)rootView.findViewById(R.id.pick_text);
        TextView  toy_text=(TextView)rootView.findViewById(R.id.toy_text);
        TextView  km=(TextView)rootView.findViewById(R.id.km);
        final TextView  school_name=(TextView)rootView.findViewById(R.id.school_name);
        final TextView  school_address=(TextView)rootView.findViewById(R.id.school_address);
        Button  Distancefar=(Button)rootView.findViewById(R.id.Distancefar);
        Button no_Distancefar=(Button)rootView.findViewById(R.id.no_Distancefar);
        final TextView  distance=(TextView)rootView.findViewById(R.id.distance);
        ImageView  sImage=(ImageView)rootView.findViewById(R.id.img_school);
        LinearLayout toy_rental=(LinearLayout)rootView.findViewById(R.id.toy_rental);
        LinearLayout Pick_drop=(LinearLayout)rootView.findViewById(R.id.Pick_drop);
        LinearLayout eagle_eye=(LinearLayout)rootView.findViewById(R.id.eagle_eye);
        LinearLayout linear_one=(LinearLayout)rootView.findViewById(R.id.linear_one);

        // position must lie within the list; get throws IndexOutOfBoundsException otherwise.
        homeBean = arrayList.get(position);

        list_item.setText(homeBean.getList_item());
        school_name.setText(homeBean.getSchool_name());
        school_address.setText(homeBean.getSchool_address());

        String string_distance=homeBean.getSchool_distance();
        distance.setText(string_distance);

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "Cantarell-Regular.ttf");
        // Buttons are TextViews, so they can be passed to setGroupFont along with the labels.
        setGroupFont(tf, school_name, school_address,Distancefar,no_Distancefar,eagle_text,pick_text,toy_text,distance,km);

        // These four strings must be non-null, since every check below calls equals on them.
        String rating=homeBean.getRating();
        String toy_status=homeBean.getToy_available();
        String pick_status=homeBean.getPick_drop_facility();
        String eagle_status=homeBean.getEagle_eye_facility();

        // org.json returns a JSON null as the text "null", so both that and an empty string count
        // as no rating. In that case the placeholder button shows instead.
        if(rating.equals("null") || rating.equals("")){
            Distancefar.setVisibility(View.INVISIBLE);
            no_Distancefar.setVisibility(View.VISIBLE);
           }
        else {
            Distancefar.setText(rating);
            Distancefar.setVisibility(View.VISIBLE);

        }

        // Pick-up is hidden on "no" or on empty text, but toy and eagle eye are hidden only on
        // exactly "no". Any other text, such as "yes", keeps a section visible.
        if(pick_status.equals("no") || pick_status.equals("")){
              Pick_drop.setVisibility(View.GONE);


        }

        if(toy_status.equals("no")){
            toy_rental.setVisibility(View.GONE);

        }

        if(eagle_status.equals("no")){
               eagle_eye.setVisibility(View.GONE);

        }

        // The strip hides only when all three values are exactly "no". With pick "" and the other
        // two "no", each section is gone but linear_one stays visible.
        if(pick_status.equals("no")  && toy_status.equals("no")  && eagle_status.equals("no")){
            linear_one.setVisibility(View.GONE);


        }

        String imageUrl = homeBean.getImgUrl();
        imageLoader.DisplayImage(imageUrl, sImage);

        // This runs last, so for service ids "3" and "6" the strip is hidden whatever the flags
        // say.
        if(service_id.equals("3") || service_id.equals("6")){
            linear_one.setVisibility(View.GONE);
        }
        return rootView;
    }


    /**
     * Shared font helper: applies tf to each view given, in order.
     */
    public static void setGroupFont(Typeface tf, TextView... params) {

        for (TextView tv : params) {
            tv.setTypeface(tf);
        }
    }
}
