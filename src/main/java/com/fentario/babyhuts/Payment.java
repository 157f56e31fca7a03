/*
 * Loads the buyer's name, phone, email, amount, product info, admission id and mode from
 * "LoginPrefs" and posts them as a form to the payment address inside a WebView. Each finished
 * page's address is checked against two failure addresses and one success address, and a dialog is
 * shown for the match. On failure the dialog's button opens MainActivity. On success it starts
 * MakePayment, which posts the admission and payment details to a second web service on a
 * background thread and, if the reply's msg is "1", opens MainActivity and finishes. The fields
 * loaded in onCreate are shared by the WebView client and MakePayment.
 */
package com.fentario.babyhuts;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Payment extends ActionBarActivity {
    SharedPreferences settings;
    WebView webView;
    /**
     * Filled from preferences in onCreate and later handed to MakePayment in the order
     * admission_id, f_n, p_n, a_n, month, payment.
     */
    String f_n, p_n, a_n, payment, month, admission_id,Common_id;
    public static final String PREFS_NAME = "LoginPrefs";
    /**
     * postData is built once in onCreate and reused whenever the payment address is loaded again.
     * msg keeps the last "msg" value read from the server reply.
     */
    String postData, msg;
  CircularProgressBar circularProgressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= 21){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.new_babyhut_dark_color));
        }
        // Mode 0 is Context.MODE_PRIVATE.
        settings = getSharedPreferences(PREFS_NAME, 0);

        // A missing key yields "", so the form is still posted with that field empty.
        f_n = settings.getString("firstname", "");
        p_n = settings.getString("phone", "");
        a_n = settings.getString("email", "");
        payment = settings.getString("amount", "");
        month = settings.getString("productinfo", "");
        admission_id = settings.getString("admission_id", "");
        Common_id = settings.getString("mode", "");
        // When offline, no WebView or progress bar is set up and only a toast appears, so the
        // activity shows its bare layout.
        if (CheckNetwork.isInternetAvailable(Payment.this)) //returns true if internet available
        {
            webView = (WebView) findViewById(R.id.web);
            webView.getSettings().setJavaScriptEnabled(true);
            circularProgressBar = (CircularProgressBar) findViewById(R.id.yourCircularProgressbar);
            circularProgressBar.setColor(ContextCompat.getColor(getApplicationContext(), R.color.baby_brown));
            circularProgressBar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            circularProgressBar.setProgressBarWidth(getResources().getDimension(R.dimen.toolbar_elevation));
            circularProgressBar.setBackgroundProgressBarWidth(getResources().getDimension(R.dimen.progress_dim));
            int animationDuration = 2500;// 2500ms = 2,5s
            // Animates to 75% over 2500 ms as a busy cue; the value is not tied to real load
            // progress.
            circularProgressBar.setProgressWithAnimation(75f, animationDuration);
            circularProgressBar.setVisibility(View.VISIBLE);
            String url = WebService.PAYMENT;
            // The keys go in a fixed order and each value is passed through Uri.encode, so a first
            // name "Ann Lee" becomes "firstname=Ann%20Lee".
            postData = "firstname" + "=" + Uri.encode(f_n) + "&" + "phone" + "=" + Uri.encode(p_n) + "&" + "email" + "=" + Uri.encode(a_n) + "&" + "amount" + "=" + Uri.encode(payment) + "&" + "productinfo" + "=" + Uri.encode(month) + "&" + "admissionid" + "=" + Uri.encode(admission_id) + "&" + "mode" + "=" + Uri.encode(Common_id);

            // The bar is hidden on any progress callback, so it disappears as soon as the page
            // reports progress.
            webView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {

                    circularProgressBar.setVisibility(View.GONE);
                }
            });
            // Sends postData as the body of a POST to the payment address.
            webView.postUrl(url, postData.getBytes());
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.i("main", "Processing webview url click...");
                    // The form data goes only to the payment form's own address; any other page
                    // loads as it is.
                    if (!url.equals(WebService.PAYMENT)) {
                        return false;
                    }
                    webView.postUrl(url, postData.getBytes());
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, final String url) {
                    String ReturnUrl = webView.getUrl();
                    Log.i("RETURN URL", "RETURN URL IS " + ReturnUrl);
                    // A contains test is used, so any query string after the fixed postback path
                    // still counts as a failure.
                    if (ReturnUrl.contains("https://www.payumoney.com/payment/postBackParam.do?")) {
                        Toast.makeText(getApplicationContext(), "sorry", Toast.LENGTH_SHORT).show();

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(Payment.this, R.style.popup_theme));
                        alertDialog.setMessage("Sorry,payment not succeed");
                        alertDialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog's context builds the intent. This activity is not
                                // finished, so it stays below MainActivity.
                                Intent myIntent = new Intent(((Dialog) dialog).getContext(), MainActivity.class);
                                startActivity(myIntent);
                            }
                        });
                        alertDialog.show();
                    }
                    // This is an exact match, so the same page with a query string or a different
                    // scheme is not treated as success.
                    if (ReturnUrl.equals("http://www.shop-host.example/web-app/ws-paymet/success.php")) {
                        Toast.makeText(getApplicationContext(), "sucess", Toast.LENGTH_SHORT).show();
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(Payment.this, R.style.popup_theme));
                        alertDialog.setMessage("Payment succeed");
                        alertDialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The argument order must match the indexes doInBackground reads:
                                // 0 admission id, 1 name, 2 phone, 3 email, 4 product info, 5
                                // amount.
                                new MakePayment().execute(admission_id, f_n, p_n, a_n, month, payment);

                            }
                        });
                        alertDialog.show();
                    }
                    if (ReturnUrl.equals("http://settlement/WEB-INF/jsp/postBackParam.jsp")) {
                        Toast.makeText(getApplicationContext(), "sorry", Toast.LENGTH_SHORT).show();
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(Payment.this, R.style.popup_theme));
                        alertDialog.setMessage("Sorry,payment not succeed");
                        alertDialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent myIntent = new Intent(((Dialog) dialog).getContext(), MainActivity.class);
                                startActivity(myIntent);
                            }
                        });
                        alertDialog.show();
                    }
                }
            });
        } else // Internet is not accessible
        {
            Toast toast = Toast.makeText(Payment.this, "Network error:Please try again later.", Toast.LENGTH_LONG);
            toast.show();
        }
    }
    /**
     * Runs the post-payment server update off the UI thread. onPreExecute and onPostExecute toggle
     * the shared progress bar on the UI thread.
     */
    private class MakePayment extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Repeats the progress bar setup from onCreate so the bar is visible while the server
            // update runs.
            circularProgressBar.setColor(ContextCompat.getColor(getApplicationContext(), R.color.baby_brown));
            circularProgressBar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            circularProgressBar.setProgressBarWidth(getResources().getDimension(R.dimen.toolbar_elevation));
            circularProgressBar.setBackgroundProgressBarWidth(getResources().getDimension(R.dimen.progress_dim));
            int animationDuration = 2500;// 2500ms = 2,5s
            circularProgressBar.setProgressWithAnimation(75f, animationDuration);
            circularProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... args) {

            String finalResult;
            try {
                String admissionId = args[0];
                String fullName = args[1];
                String mobile = args[2];
                String email = args[3];
                String months = args[4];
                String amount = args[5];

                String link = WebService.ADMISSION_DETAIL_STEP_TWO;
                // Names and values are URL-encoded as UTF-8, with URLEncoder turning spaces into
                // "+". For example, a name "Ann Lee" yields "full_name=Ann+Lee".
                String data = URLEncoder.encode("aid", "UTF-8") + "=" + URLEncoder.encode(admissionId, "UTF-8");
                data += "&" + URLEncoder.encode("full_name", "UTF-8") + "=" + URLEncoder.encode(fullName, "UTF-8");
                data += "&" + URLEncoder.encode("mobile1", "UTF-8") + "=" + URLEncoder.encode(mobile, "UTF-8");
                data += "&" + URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(email, "UTF-8");
                data += "&" + URLEncoder.encode("no_monts", "UTF-8") + "=" + URLEncoder.encode(months, "UTF-8");
                data += "&" + URLEncoder.encode("total_pay_amount", "UTF-8") + "=" + URLEncoder.encode(amount, "UTF-8");

                URL url = new URL(link);
                URLConnection conn = url.openConnection();

                // Enabling output makes the HTTP connection send a POST with the written body.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                wr.write(data);
                wr.flush();

                // Opening the input stream completes the request and blocks until the response
                // arrives.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                // Only the first line of the response is kept, so the JSON reply has to arrive on
                // a single line.
                String line = reader.readLine();
                // Read Server Response
                if (line != null) {
                    //Append server response in string
                    sb.append(line);
                }
                reader.close();
                wr.close();
                finalResult = sb.toString();
            } catch (Exception e) {
                // Any failure becomes plain "Exception: ..." text. This then fails JSON parsing in
                // onPostExecute and ends in the network error toast.
                finalResult = new String("Exception: " + e.getMessage());
            }
            return finalResult;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("result", result);
            // hide the progress bar
            circularProgressBar.setVisibility(View.GONE);
            try {
                // The reply is expected as {"result":{"msg":...}}.
                JSONObject gg = new JSONObject(result).getJSONObject("result");
                msg = gg.getString("msg");
                // "1" means success, "0" shows a toast, and any other msg value only hides the
                // progress bar.
                if (msg.equals("1")) {
                    Toast.makeText(getApplicationContext(), "Payment Successfully done.", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    finish();
                } else if (msg.equals("0")) {

                    Toast toast = Toast.makeText(getApplicationContext(), "Sorry,unable to proceed.", Toast.LENGTH_LONG);
                    toast.show();
                }
            } catch (JSONException e) {
                // This also catches the "Exception: ..." text produced when doInBackground fails.
                Toast.makeText(getApplicationContext(), "Network error:Please try again later.", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        }
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here makes classes in secondary dex files loadable before onCreate
        // runs.
        MultiDex.install(this);
    }



}
