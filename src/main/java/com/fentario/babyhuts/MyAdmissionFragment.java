/*
 * Shows the signed-in user's admissions in a ListView, fetched from a web service. When the
 * network check passes, view creation reads the stored "uid", starts MyAdmissionWeb with it and
 * wires click and scroll listeners; otherwise only a toast appears. MyAdmissionWeb posts the uid
 * in the background and, on the UI thread, parses the reply into MyAdmissionBean objects in the
 * shared arrayList that backs the adapter. Tapping a row stores its record id under "id", and
 * stopping a scroll at the bottom repeats the whole request.
 */
package com.fentario.babyhuts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

public class MyAdmissionFragment extends Fragment{
    Context context;
    ListView listView;
    ArrayList<MyAdmissionBean> arrayList;
    JSONArray jarray ;
    String msg;
    /**
     * Scratch values reused for each parsed record in onPostExecute; afterwards they hold the last
     * record's values.
     */
    String fee_paid ,date,school_name,kid_name,admin_item,list_item_id;
    MyAdmissionAdapter myAdmissionAdapter;
    MyAdmissionBean myAdmissionBean;
    private ProgressDialog pDialog;
    public static final String PREFS_NAME = "LoginPrefs";
    TextView empty_text;
    String uid;
    String school_name_cap,kid_name_cap;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        View rootView = inflater.inflate(R.layout.my_admission_listview, container, false);
        this.setHasOptionsMenu(false);
        if (CheckNetwork.isInternetAvailable(context)) {
            listView = (ListView) rootView.findViewById(R.id.admission_listview);
            // Created before the first request so onPostExecute can clear and refill it; each
            // adapter built later wraps this same list instance.
            arrayList = new ArrayList<MyAdmissionBean>();
            empty_text = (TextView) rootView.findViewById(R.id.empty_text);
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // A missing uid gives the empty string, which is still sent, as "u_id=".
            uid = settings.getString("uid", "");
            new MyAdmissionWeb().execute(uid);
            listView.setClickable(true);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked bean's admin_item holds the server's "id" for that record, and
                    // it is committed to the shared preferences under the key "id".
                    myAdmissionBean = (MyAdmissionBean) parent.getItemAtPosition(position);
                    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                    admin_item = myAdmissionBean.getAdmin_item();
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("id", admin_item);
                    editor.commit();
                }
            });
            // Tracks the latest scroll position so that, once scrolling stops, isScrollCompleted
            // can tell whether the last row is on screen.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                private int currentVisibleItemCount;
                private int currentScrollState;
                private int currentFirstVisibleItem;
                private int totalItem;

                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    this.currentScrollState = scrollState;
                    this.isScrollCompleted();
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                    this.currentFirstVisibleItem = firstVisibleItem;
                    this.currentVisibleItemCount = visibleItemCount;
                    this.totalItem = totalItemCount;
                }

                // Example: 10 rows, first visible 6, 4 visible gives 10 - 6 == 4, so going idle
                // there sends the request again; since msg "1" clears and rebuilds the list, this
                // reloads the same data rather than appending a page.
                private void isScrollCompleted() {
                    if ((this.totalItem - this.currentFirstVisibleItem == this.currentVisibleItemCount)
                            && this.currentScrollState == SCROLL_STATE_IDLE) {
                        new MyAdmissionWeb().execute(uid);
                    }
                }
            });
        } else {
            Toast.makeText(context, "Network error:Please try again later.", Toast.LENGTH_SHORT).show();
        }
        return rootView;
    }
    private class MyAdmissionWeb extends AsyncTask<String, String, String> {

        /**
         * Taken from the fragment when the task object is created, so it refers to the activity
         * attached at that moment.
         */
        Context context =  getActivity();
        @Override
        protected String doInBackground(String... params) {
            String s;
            try {
                String userid = params[0];
                String link = WebService.MY_ADMISSION_FRAGMENT;
                // Form-encoded body with a single field; for uid 42 it is "u_id=42".
                String data = URLEncoder.encode("u_id", "UTF-8") + "=" + URLEncoder.encode(userid, "UTF-8");
                URL url = new URL(link);
                URLConnection conn = url.openConnection();
                // Enabling output makes the connection send the body, which for an HTTP URL turns
                // the request into a POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                wr.write(data);
                // Flushing pushes the body out before the response stream is opened.
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String line;

                // Read the first line of the server response
                while ((line = reader.readLine()) != null) {

                    // Append server response in string
                    sb.append(line);
                    break;
                }

                reader.close();
                wr.close();
                s = sb.toString();
            } catch (Exception e) {
                // On any failure this text is returned; it is not JSON, so onPostExecute shows
                // the network error.
                s = "Exception: " + e.getMessage();
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            // Logs the raw reply, including the "Exception: ..." text from a failed request.
            Log.d("result",result);
            super.onPostExecute(result);
            try {
                // Expected shape: {"result":{"msg":..., "admission_details":[...]}}. "0" empties the
                // list and shows the empty text, "1" hides it and rebuilds the list, and any other
                // value leaves it unchanged.
                JSONObject ob = new JSONObject(result);
               JSONObject resultObject = ob.getJSONObject("result");
                msg = resultObject.getString("msg");
                if(msg.equals("0")){
                    listView.setAdapter(null);
                    empty_text.setVisibility(View.VISIBLE);
                } else if(msg.equals("1")){
                    empty_text.setVisibility(View.GONE);
                    // Clearing first keeps a scroll-triggered reload from duplicating rows already
                    // shown.
                    arrayList.clear();
                    jarray = resultObject.getJSONArray("admission_details");
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject c = jarray.getJSONObject(i);

                        list_item_id= c.getString("id");
                        // The value under "school_id" is what the row shows as the school name.
                        school_name = c.getString("school_id");
                        // capitalizeFully lowercases and then capitalizes each word, e.g. "GREEN
                        // valley" becomes "Green Valley".
                        school_name_cap = WordUtils.capitalizeFully(school_name);
                        kid_name = c.getString("kid_one_name");
                        kid_name_cap = WordUtils.capitalizeFully(kid_name);
                        date = c.getString("admission_date");
                        fee_paid = c.getString("total_pay_amount");
                        myAdmissionBean = new MyAdmissionBean(list_item_id,school_name_cap,kid_name_cap,date,fee_paid);
                        arrayList.add(myAdmissionBean);
                        // A new adapter is set inside the loop on each record; the last one wraps
                        // the full list, so the final state shows every parsed record.
                        myAdmissionAdapter = new MyAdmissionAdapter(context ,arrayList, R.layout.my_admissin_item);
                        listView.setAdapter(myAdmissionAdapter);
                        myAdmissionAdapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                // A missing "result", "msg" or record key also lands here; records added before
                // the failing one stay in arrayList.
                Toast.makeText(context, "Network error:Please try again later.", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MultiDex.install(context);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setRetainInstance(true);
    }
}
