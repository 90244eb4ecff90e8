/*
 * Sends an HTTP DELETE to one URL off the UI thread and reports the outcome to a
 * DeletingDataResult. onPreExecute shows a non-cancelable progress dialog on the UI thread.
 * doInBackground checks connectivity, sends the request and reads the reply body on a worker
 * thread. onPostExecute then dismisses the dialog, calls deleteData with the request code, the
 * done flag and the body, and shows an optional toast. The done and data fields carry the result
 * from the worker thread to the UI thread, and as an AsyncTask each instance can be executed only
 * once.
 */
package com.zaltato.zaltavio.jsonparser;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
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
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DeletingData extends AsyncTask<Void, Void, Void> {
    public static String TAG = "com.zaltato.zaltavio";

    private ProgressDialog progressDialog;
    /**
     * Outcome shared by doInBackground and onPostExecute: done turns true only for a 2xx reply and
     * data then holds its body. Offline or after any exception, both keep these defaults.
     */
    private boolean done = false;
    private String LOG_TAG = "GettingData";
    private String data = null;
    /**
     * No constructor here changes this, so the dialog is always built in onPreExecute and
     * dismissed in onPostExecute.
     */
    private boolean showDialog = true;

    private Context context;
    private String url,successMsg, failureMsg;
    private DeletingDataResult deletingDataResult;
    private InternetConnectivity internetConnectivity;

    boolean showSuccessMsg,showFailurMsg;

    /**
     * Passed back unchanged to deleteData so one DeletingDataResult can tell several requests
     * apart.
     */
    private int requestCode;

    public DeletingData(Context con, String url,
                        DeletingDataResult deletingDataResult, int requestCode,
                        String successMsg, boolean showSuccessMsg, String failureMsg,
                        boolean showFailurMsg) {

        this.context = con;
        this.url = url;
        this.deletingDataResult = deletingDataResult;
        this.requestCode = requestCode;
        this.successMsg = successMsg;
        this.failureMsg = failureMsg;
        this.showSuccessMsg = showSuccessMsg;
        this.showFailurMsg = showFailurMsg;

        internetConnectivity = new InternetConnectivity(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // A failure to build or show the dialog is swallowed; progressDialog then stays null, and
        // the dismiss in onPostExecute throws, which is caught and logged.
        try {
            if (showDialog) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle(context
                        .getString(R.string.loading_title));
                progressDialog.setMessage(context.getResources()
                        .getString(R.string.posting));
                // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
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
        HttpDelete httpDelete = new HttpDelete(url);
        Log.d(LOG_TAG, url);

        DefaultHttpClient httpClient = null;
        // Offline, nothing is sent, and the task reports done false with null data.
        if (internetConnectivity.checkInternetConnection()) {
            try {


                HttpParams httpParameters = new BasicHttpParams();
                // Milliseconds: up to 3 s to open the connection, then up to 50 s of socket
                // inactivity while waiting for data.
                int timeoutConnection = 3000;

                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        timeoutConnection);

                int timeoutSocket = 50000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                httpClient = new DefaultHttpClient(httpParameters);
                HttpResponse httpResponse = httpClient.execute(httpDelete);

                StatusLine statusLine = httpResponse.getStatusLine();
                int statusCode = statusLine.getStatusCode();


                Log.e("statusCode", statusCode+"");

                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream content = httpEntity.getContent();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(content));
                String line;
                // readLine drops line breaks, so a body of the two lines "a" and "b" reaches the
                // callback as "ab".
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();

                // A body read without an exception sets done true only with a 2xx status. Any
                // other status leaves done false and data null, as a failed request does.
                if (builder.toString() != null && statusCode >= 200 && statusCode < 300) {
                    data = builder.toString();
                    done = true;

                }

            } catch (Exception e) {
                // Any exception from the request or the read, such as a timeout, ends up here and
                // leaves done false and data null.
                e.printStackTrace();
            } finally {
                // Each task builds its own client, so its connection manager is shut down here.
                // httpClient is still null if setting up the parameters or building the client
                // threw.
                if (httpClient != null)
                    httpClient.getConnectionManager().shutdown();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Dismissed in its own try block before the callback, so the dialog is gone even if
        // deleteData throws.
        try {
            if (showDialog)
                progressDialog.dismiss();
        } catch (Exception e) {
            Log.e(TAG + " exc ", "" + e.getMessage());
            e.printStackTrace();
        }

        try {
            // The callback runs before the toast and shares its try block, so an exception in the
            // callback also skips the toast; the exception is logged under TAG.
            deletingDataResult.deleteData(requestCode, done, data);
            if (done) {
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
