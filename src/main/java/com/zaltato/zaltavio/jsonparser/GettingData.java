/*
 * Fetches one URL with an HTTP GET off the UI thread and hands the reply body to a
 * GettingDataResult. onPreExecute optionally shows a non-cancelable progress dialog.
 * doInBackground checks connectivity, sends the request, reads the body and posts a "server down"
 * toast on a 404. onPostExecute dismisses the dialog, calls getData with the request code, the
 * done flag and the body, then shows an optional success or failure toast. The done and data
 * fields carry the result from the worker thread to the UI thread.
 */
package com.zaltato.zaltavio.jsonparser;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.zaltato.zaltavio.InternetConnectivity;
import com.zaltato.zaltavio.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class GettingData extends AsyncTask<Void, Void, Void> {
    public static String TAG = "com.zaltato.zaltavio";

    private ProgressDialog progressDialog;
    /**
     * Set only in doInBackground: done becomes true and data gets the body for a 2xx reply.
     * Offline or after an exception they stay false and null, and getData receives exactly those
     * values.
     */
    private boolean done = false;
    private String LOG_TAG = "GettingData";
    private String data = null;
    /**
     * Stays true unless the nine-argument constructor turns it off. When false, no dialog is built
     * in onPreExecute and none is dismissed in onPostExecute.
     */
    private boolean showDialog = true;

    private Context context;
    private String url,successMsg, failureMsg;
    private GettingDataResult gettingDataResult;
    private InternetConnectivity internetConnectivity;

    boolean showSuccessMsg,showFailurMsg;

    /**
     * Echoed to getData so a single GettingDataResult can route replies from several requests.
     */
    private int requestCode;

    /**
     * Keeps the progress dialog on; use the nine-argument constructor to run without it.
     */
    public GettingData(Context con, String url,
                       GettingDataResult gettingDataResult, int requestCode,
                       String successMsg, boolean showSuccessMsg, String failureMsg,
                       boolean showFailurMsg) {

        this.context = con;
        this.url = url;
        this.gettingDataResult = gettingDataResult;
        this.requestCode = requestCode;
        this.successMsg = successMsg;
        this.failureMsg = failureMsg;
        this.showSuccessMsg = showSuccessMsg;
        this.showFailurMsg = showFailurMsg;

        internetConnectivity = new InternetConnectivity(context);
    }
    public GettingData(Context con, String url,
                       GettingDataResult gettingDataResult, int requestCode,
                       String successMsg, boolean showSuccessMsg, String failureMsg,
                       boolean showFailurMsg, boolean showDialog) {

        this.context = con;
        this.url = url;
        this.gettingDataResult = gettingDataResult;
        this.requestCode = requestCode;
        this.successMsg = successMsg;
        this.failureMsg = failureMsg;
        this.showSuccessMsg = showSuccessMsg;
        this.showFailurMsg = showFailurMsg;

        this.internetConnectivity = new InternetConnectivity(context);
        this.showDialog = showDialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Errors while building or showing the dialog are ignored. progressDialog then stays null,
        // and the later dismiss throws and is only logged.
        try {
            if (showDialog) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle(context
                        .getString(R.string.loading_title));
                progressDialog.setMessage(context.getResources()
                        .getString(R.string.loading));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        } catch (Exception e) {
        }
    }

    @SuppressWarnings("resource")
    @Override
    protected Void doInBackground(Void... params) {

        StringBuilder builder = new StringBuilder();
        HttpGet httpGet = new HttpGet(url);
        Log.d(LOG_TAG, url);

        DefaultHttpClient httpClient = null;
        // Without a connection the request is skipped, so getData gets done false and null data,
        // and the failure toast may show.
        if (internetConnectivity.checkInternetConnection()) {
            try {

                HttpParams httpParameters = new BasicHttpParams();
                // Milliseconds: up to 30 s to connect and 50 s of socket inactivity while reading.
                int timeoutConnection = 30000;

                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        timeoutConnection);

                int timeoutSocket = 50000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                httpClient = new DefaultHttpClient(httpParameters);
                // A non-2xx status does not throw here; it only leaves done false below, after the
                // body has been read.
                HttpResponse httpResponse = httpClient.execute(httpGet);

                StatusLine statusLine = httpResponse.getStatusLine();
                int statusCode = statusLine.getStatusCode();


                Log.e("statusCode", statusCode+"");

                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream content = httpEntity.getContent();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(content));
                String line;
                // readLine strips line terminators, so a two-line body "{" and "}" arrives as
                // "{}".
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();

                // A 404 also shows "server down". The toast is posted to the UI thread, since one
                // made on this worker thread throws.
                if (statusCode==404) {

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "server down", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // A fully read body with a 2xx status sets done true and stores the text. Any
                // other status leaves done false and data null, as a failed request does.
                if (builder.toString() != null && statusCode >= 200 && statusCode < 300) {
                    data = builder.toString();
                    done = true;

                }

            } catch (Exception e) {
                // A timeout, unknown host or read error ends up here. If it happens before the
                // status check, the 404 toast is not posted either.
                e.printStackTrace();
            } finally {
                // The client belongs to this task only, so its connections are released here
                // whatever happened. The null check covers a failure before the client was built.
                if (httpClient != null)
                    httpClient.getConnectionManager().shutdown();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        try {
            // Dismissed in its own try block, so a missing dialog cannot stop the callback below.
            if (showDialog)
                progressDialog.dismiss();
        } catch (Exception e) {
            Log.e(TAG + " exc ", "" + e.getMessage());
            e.printStackTrace();
        }

        try {
            // The callback runs first, and an exception thrown from it also suppresses the toast;
            // the exception is logged under TAG.
            gettingDataResult.getData(requestCode, done, data);
            if (done) {
                // With both message flags off, nothing is shown and the caller learns the outcome
                // only through getData.
                if (showSuccessMsg)
                    Toast.makeText(context, successMsg, Toast.LENGTH_LONG)
                            .show();
            } else {
                if (showFailurMsg)
                    Toast.makeText(context, failureMsg, Toast.LENGTH_LONG)
                            .show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG +"  exc ", ""+e.getMessage());
        }

    }
}
