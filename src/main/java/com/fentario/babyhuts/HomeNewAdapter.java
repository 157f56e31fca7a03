/*
 * Builds school rows for a ListView from HomeBean entries with the same row logic as
 * HomeListAdapter. Each getView call inflates school_item_new, fills in the name, city and
 * distance, picks the rating button and hides facility sections whose values are "no". The
 * "service_id" preference in LoginPrefs, read on every call, can hide the whole facility strip.
 * Image URLs go to an ImageLoaderOne created once in the constructor.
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

public class HomeNewAdapter extends BaseAdapter {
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
     * The list is kept as passed, so later changes to it show once notifyDataSetChanged is called.
     */
    public HomeNewAdapter(Context homeFragment, ArrayList<HomeBean> arrayList, int home_list_item) {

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
        // The position doubles as the row id, so ids are not stable across reordering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the ListView itself attaches the returned row.
        View rootView = inflater.inflate(R.layout.school_item_new, parent, false);
        int itemViewType = getItemViewType(position);

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        // An absent service_id reads as "", which leaves the facility strip to the flag checks.
        service_id = settings.getString("service_id", "");
        settings.getInt("position", itemViewType);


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

        // The caller's position indexes the list directly, and an out-of-range value throws.
        homeBean = arrayList.get(position);

        list_item.setText(homeBean.getList_item());
        school_name.setText(homeBean.getSchool_name());
        school_address.setText(homeBean.getSchool_address());

        String string_distance=homeBean.getSchool_distance();
        distance.setText(string_distance);

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "Cantarell-Regular.ttf");
        // Buttons extend TextView, which lets them share the typeface with the labels.
        setGroupFont(tf, school_name, school_address,Distancefar,no_Distancefar,eagle_text,pick_text,toy_text,distance,km);

        // These four strings must be non-null, because every check below calls equals on them.
        String rating=homeBean.getRating();
        String toy_status=homeBean.getToy_available();
        String pick_status=homeBean.getPick_drop_facility();
        String eagle_status=homeBean.getEagle_eye_facility();

        // org.json turns a JSON null into the text "null" in the bean. Both that and "" hide the
        // rating button and show the no-rating one.
        if(rating.equals("null") || rating.equals("")){
            Distancefar.setVisibility(View.INVISIBLE);
            no_Distancefar.setVisibility(View.VISIBLE);
        }
        else {
            Distancefar.setText(rating);
            Distancefar.setVisibility(View.VISIBLE);

        }

        // Empty text hides pick-up only. Toy and eagle eye hide only on "no", so a toy value of ""
        // stays visible.
        if(pick_status.equals("no") || pick_status.equals("")){
            Pick_drop.setVisibility(View.GONE);


        }

        if(toy_status.equals("no")){
            toy_rental.setVisibility(View.GONE);

        }

        if(eagle_status.equals("no")){
            eagle_eye.setVisibility(View.GONE);

        }

        // All three values must be "no" to hide the strip. With pick "" and toy and eagle "no",
        // the three sections vanish but the strip remains.
        if(pick_status.equals("no")  && toy_status.equals("no")  && eagle_status.equals("no")){
            linear_one.setVisibility(View.GONE);


        }

        String imageUrl = homeBean.getImgUrl();
        imageLoader.DisplayImage(imageUrl, sImage);

        // This is checked after the flags, so service ids "3" and "6" hide the strip regardless of
        // them.
        if(service_id.equals("3") || service_id.equals("6")){
            linear_one.setVisibility(View.GONE);
        }
        return rootView;
    }


    /**
     * Applies tf to each given view, in order.
     */
    public static void setGroupFont(Typeface tf, TextView... params) {

        for (TextView tv : params) {
            tv.setTypeface(tf);
        }
    }
}
