/*
 * Shows a list of notifications fetched from a web service, with pull-to-refresh. onCreateView
 * checks connectivity, binds the swipe layout, list and empty text, then starts a NotificationWeb
 * task; onRefresh starts another after a one-second delay. Each task shows the circular progress
 * bar and hides the swipe layout, reads the response body on a background thread, then parses it
 * on the main thread. The parsed rows refill the shared arrayList and list adapter, or the empty
 * text is shown. The swipe layout, list, empty text and arrayList are only bound when the network
 * check passes.
 */
package com.fentario.babyhuts;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    ListView listView;
    public static final String PREFS_NAME = "LoginPrefs";
    /**
     * Backing list reused across fetches; it is cleared before each rebuild so repeated refreshes
     * do not duplicate rows.
     */
    ArrayList<NotificationBean> arrayList;
    NotificationBean notificationBean;
    NotificationAdapter notificationAdapter;
    TextView empty_text;
    JSONArray jarray;
    String uid;
    String msg;
    Context context;
    private ProgressDialog pDialog;
    CircularProgressBar circularProgressBar;
    private SwipeRefreshLayout swipeView;
    boolean refreshToggle = true;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        context = getActivity();


        View rootView = inflater.inflate(R.layout.notification_listview, container, false);

        setHasOptionsMenu(false);
        circularProgressBar = (CircularProgressBar) rootView.findViewById(R.id.yourCircularProgressbar);
        // Without network, no fetch starts and only the progress bar is bound, so the swipe
        // listener is never registered and onRefresh cannot run.
        if (CheckNetwork.isInternetAvailable(context)) {
            swipeView = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_view);

            swipeView.setOnRefreshListener(this);

            swipeView.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.GRAY, Color.CYAN, Color.MAGENTA);
            swipeView.setDistanceToTriggerSync(20);// in dips
            swipeView.setSize(SwipeRefreshLayout.DEFAULT);

            empty_text = (TextView) rootView.findViewById(R.id.empty_text);

            listView = (ListView) rootView.findViewById(R.id.notification_listview);
            arrayList = new ArrayList<NotificationBean>();
            new NotificationWeb().execute();

        } else
            Toast.makeText(context, "Network error:Please try again later.", Toast.LENGTH_SHORT).show();


        return rootView;

    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
         // Runs when the fragment attaches, which happens before onCreateView.
         MultiDex.install(context);
    }
    @Override
    public void onRefresh() {
        // Waits 1000 ms before fetching. The handler then hides the spinner another 1000 ms later,
        // whether or not the task has finished by then.
        swipeView.postDelayed(new Runnable() {
            @Override
            public void run() {

                new NotificationWeb().execute();
                swipeView.setRefreshing(true);
                handler.sendEmptyMessage(0);
            }
        }, 1000);

    }

    /**
     * Created with the looper of the thread that constructs the fragment, so handleMessage and its
     * posted runnable run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (refreshToggle) {

                refreshToggle = false;
            } else {

                refreshToggle = true;
            }

            swipeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeView.setRefreshing(false);

                }
            }, 1000);

        }
    };

    private class NotificationWeb extends AsyncTask<String, String, String> {
        /**
         * Captured when the task object is built, before execute, and used for colors, adapters
         * and toasts.
         */
        Context context = getActivity();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            circularProgressBar.setColor(ContextCompat.getColor(context, R.color.baby_brown));
            circularProgressBar.setBackgroundColor(ContextCompat.getColor(context,R.color.white));
            circularProgressBar.setProgressBarWidth(getResources().getDimension(R.dimen.toolbar_elevation));
            circularProgressBar.setBackgroundProgressBarWidth(getResources().getDimension(R.dimen.progress_dim));
            int animationDuration = 2500; // 2500ms = 2,5s
            // Animates to 45 over 2500 ms as a busy indicator only; it is not tied to how much of
            // the download has arrived.
            circularProgressBar.setProgressWithAnimation(45, animationDuration);
            circularProgressBar.setVisibility(View.VISIBLE);
            // Hides the list area while loading; onPostExecute restores both visibilities before
            // parsing.
            swipeView.setVisibility(View.GONE);

        }

        @Override
        protected String doInBackground(String... args) {
            String text = "";
            BufferedReader reader = null;

            try {

                // Defined URL  where to send data
                String link = WebService.NOTIFICATION_LISTING;

                URL url = new URL(link);
                URLConnection conn = url.openConnection();
                // For an HTTP URL this makes the request a POST. Nothing is written, only flushed,
                // so the body is empty.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                wr.flush();


                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                wr.close();
                text = sb.toString();


            } catch (Exception ex) {
                // The returned text starts with "Exception: " and is not JSON, so the JSONObject
                // constructor in onPostExecute throws and the network-error toast appears.
                text = "Exception: " + ex.getMessage();
            }
            return text;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("result", result);
            circularProgressBar.setVisibility(View.GONE);
            swipeView.setVisibility(View.VISIBLE);
            super.onPostExecute(result);
            try {
                // Expects {"result":{"msg":...,
                // "notification_list":[{"notification_news","on_date","id"},...]}}. Any missing
                // key throws JSONException and lands in the toast branch.
                JSONObject jObject = new JSONObject(result);
                JSONObject resultObject = jObject.getJSONObject("result");
                msg = resultObject.getString("msg");

                // "0" empties the list and shows the empty text, and "1" hides it and rebuilds the
                // list. Any other value changes nothing.
                if (msg.equals("0")) {
                    listView.setAdapter(null);
                    empty_text.setVisibility(View.VISIBLE);
                } else if (msg.equals("1")) {
                    empty_text.setVisibility(View.GONE);
                    arrayList.clear();
                    jarray = resultObject.getJSONArray("notification_list");
                    // A new adapter is built and set on every pass over the whole list so far.
                    // With three items, three adapters are created and the last one shows all
                    // three rows.
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject c = jarray.getJSONObject(i);

                        String text = c.getString("notification_news");
                        String date = c.getString("on_date");
                        String notification_item = c.getString("id");


                        // Comes from the root view returned by onCreateView. It is registered as
                        // the list's empty view, so the list shows it whenever the adapter has no
                        // rows.
                        View empty = getView().findViewById(R.id.empty);
                        empty.setVisibility(View.VISIBLE);
                        notificationBean = new NotificationBean(text, date, notification_item);
                        arrayList.add(notificationBean);

                        notificationAdapter = new NotificationAdapter(context, arrayList, R.layout.notification_item);

                        listView.setEmptyView(empty);
                        listView.setAdapter(notificationAdapter);
                        notificationAdapter.notifyDataSetChanged();

                    }
                }


            } catch (JSONException e) {
                // Shown for malformed JSON, missing keys and failed requests alike.
                Toast.makeText(context, "Network error:Please try again later.", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

}
