/*
 * Backs a list of searchBean items, drawing each as a school_search row whose id, name and address
 * text views use the Cantarell font. The list is kept by reference, so items the caller adds
 * appear once the ListView is refreshed. getView inflates a new row on each call.
 */
package com.fentario.babyhuts;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;

public class SearchListAdapter extends BaseAdapter {
    Context context;
    ArrayList<searchBean> arrayList;
    searchBean searchBean;
    LayoutInflater inflater;
    JSONArray jarray;
    SharedPreferences settings;
    SearchListAdapter searchListAdapter;
    public static final String PREFS_NAME = "LoginPrefs";

    public SearchListAdapter(Context seachFragment, ArrayList<searchBean> arrayList, int home_list_item) {
        context = seachFragment;
        this.arrayList = arrayList;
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
        // The position doubles as the id, so an id follows the slot, not the item, if the list is
        // reordered.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView list_item, location_name, location_address;
        View view_lineara;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot false applies the parent's layout params without adding the
        // view; the ListView adds the returned row itself.
        View rootView = inflater.inflate(R.layout.school_search, parent, false);
        list_item = (TextView) rootView.findViewById(R.id.item_id);
        location_name = (TextView) rootView.findViewById(R.id.location_name);
        location_address = (TextView) rootView.findViewById(R.id.location_address);
        view_lineara = rootView.findViewById(R.id.view_lineara);
        LinearLayout search_linear = (LinearLayout) rootView.findViewById(R.id.search_linear);
        searchBean = arrayList.get(position);
        // An item whose name and address are both empty hides its content block and divider, but
        // its row is still returned and keeps its place in the list.
        if (searchBean.getSchool_address().equals("") && searchBean.getSchool_name().equals("")) {
            search_linear.setVisibility(View.GONE);
            view_lineara.setVisibility(View.GONE);
        }
        list_item.setText(searchBean.getList_item());
        location_name.setText(searchBean.getSchool_name());
        location_address.setText(searchBean.getSchool_address());

        //Assign font
        Typeface tf = Typeface.createFromAsset(context.getAssets(),
                "Cantarell-Regular.ttf");
        SearchListAdapter.setGroupFont(tf, list_item, location_name, location_address);
        return rootView;
    }

    public static void setGroupFont(Typeface tf, TextView... els) {
        for (TextView tv : els) {
            tv.setTypeface(tf);
        }
    }
}
