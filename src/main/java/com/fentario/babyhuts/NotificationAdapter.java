/*
 * Feeds NotificationBean records from a caller-owned list into a ListView, one row per record,
 * with the position serving as item id. Each row is inflated fresh, filled with the bean's text,
 * date and notification item, and all three labels get a regular asset font.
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

public class NotificationAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    ArrayList<NotificationBean> arrayList;
    @SuppressWarnings("unused")
    String msg;
    JSONArray jarray ;
    NotificationAdapter notificationAdapter;
    NotificationBean notificationBean;
    /**
     * Row views are held in fields, so after each getView they point at the most recently built
     * row.
     */
    TextView text,notification_item,date;
    public static final String PREFS_NAME = "LoginPrefs";
    SharedPreferences settings;
    String userId;

    /**
     * Only the context and the list reference are stored; the int argument is ignored and the
     * caller's list is shared.
     */
    public NotificationAdapter(Context notificationFragment, ArrayList<NotificationBean> arrayList,int my_admin) {
        this.context = notificationFragment;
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

        // convertView is not reused; each call inflates a new row sized by the parent's layout
        // params but not attached to it.
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.notification_item, parent, false);

        text = (TextView) rootView.findViewById(R.id.text);
        notification_item = (TextView) rootView.findViewById(R.id.notification_item);
        date = (TextView) rootView.findViewById(R.id.date);
        notificationBean = arrayList.get(position);
        text.setText(notificationBean.getText());
        date.setText(notificationBean.getDate());
        notification_item.setText(notificationBean.getNotification_item());
        // The font is read from assets on every call and applied after the text is set, to all
        // three labels.
        Typeface tf = Typeface.createFromAsset(context.getAssets(),"Cantarell-Regular.ttf");
        setGroupFont(tf, text,notification_item,date);

        return rootView;
    }
    /**
     * Same helper as in MyAdmissionAdapter: one typeface for any number of views, and nothing
     * happens when none are passed.
     */
    public static void setGroupFont(Typeface tf, TextView... params) {
        for (TextView tv : params) {
            tv.setTypeface(tf);
        }
    }
}
