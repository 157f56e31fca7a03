/*
 * Feeds admission records from a caller-owned list of MyAdmissionBean into a ListView, one row per
 * record. Count, items and ids come straight from that list, with the position serving as id, so
 * changes the caller makes show after notifyDataSetChanged. Each row is freshly inflated, filled
 * with the record's id, child name, school name, date and amount, and the school name gets a bold
 * asset font.
 */
package com.fentario.babyhuts;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;

public class MyAdmissionAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    ArrayList<MyAdmissionBean> arrayList;
    @SuppressWarnings("unused")
    String msg;
    JSONArray jarray ;
    MyAdmissionAdapter myAdmissionAdapter;
    MyAdmissionBean myAdmissionBean;
    public static final String PREFS_NAME = "LoginPrefs";
    SharedPreferences settings;
    String userId;

    /**
     * Only the context and the list reference are stored; the int argument is ignored, and the
     * caller's list is shared, not copied.
     */
    public MyAdmissionAdapter(Context myadminFragment, ArrayList<MyAdmissionBean> arrayList,int my_admin) {
       this.context = myadminFragment;
       this.arrayList = arrayList;
    }
    @Override
    public int getCount() {
        return arrayList.size() ;
    }
    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored, so every call inflates a new row; passing parent with false
        // sizes it from the parent's layout params without attaching it.
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.my_admissin_item, parent, false);
        TextView admin_item = (TextView) rootView.findViewById(R.id.admin_item);
        TextView  child_name = (TextView) rootView.findViewById(R.id.child_name);
        TextView  school_name_text = (TextView) rootView.findViewById(R.id.school_name_text);
        TextView  school_name = (TextView) rootView.findViewById(R.id.school_name);
        TextView  date=(TextView) rootView.findViewById(R.id.date);
        TextView  fee_text=(TextView) rootView.findViewById(R.id.fee_text);
        TextView  rs_text=(TextView) rootView.findViewById(R.id.rs_text);
        TextView  rupee = (TextView) rootView.findViewById(R.id.rupee);
        // The font is loaded from assets on each call, and only school_name receives it; other
        // labels keep the layout's typeface.
        Typeface tf_one = Typeface.createFromAsset(context.getAssets(),"Cantarell-Bold.ttf");
        setGroupFont(tf_one, school_name);

        // Overwritten on every call, so this field holds only the most recently drawn record.
        myAdmissionBean = arrayList.get(position);

        admin_item.setText(myAdmissionBean.getAdmin_item());
        child_name.setText(myAdmissionBean.getKid_name());
        school_name.setText(myAdmissionBean.getSchool_name());
        date.setText(myAdmissionBean.getDate());
        // rupee shows the amount string as received; fee_text and rs_text keep whatever text the
        // layout gives them.
        rupee.setText(myAdmissionBean.getRupee());


        return rootView;
    }
    /**
     * Applies one typeface to any number of views; an empty argument list does nothing.
     */
    public static void setGroupFont(Typeface tf, TextView... params) {
        for (TextView tv : params) {
            tv.setTypeface(tf);
        }
    }
}
