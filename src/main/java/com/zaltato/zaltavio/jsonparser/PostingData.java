/*
 * Sends a JSON string in an HTTP POST to one URL off the UI thread and reports the reply to a
 * PostingDataResult. onPreExecute optionally shows a non-cancelable progress dialog.
 * doInBackground builds a client, checks connectivity, posts the body as UTF-8 and reads the
 * reply. onPostExecute dismisses the dialog, calls postData and shows an optional toast. The done
 * and data fields carry the result from the worker thread to the UI thread, and data is handed
 * over as the text "null" when no reply was stored.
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class PostingData extends AsyncTask<Void, Void, Void> {
    public static String TAG = "com.zaltato.zaltavio";

    private ProgressDialog progressDialog;
    private boolean done = false;
    private String LOG_TAG = "PostingData";
    /**
     * Stays null unless a 2xx reply was read. onPostExecute then turns it into the four-character
     * string "null" before calling postData.
     */
    private String data = null;
    /**
     * Only the ten-argument constructor can set this false, which skips both showing and
     * dismissing the dialog.
     */
    private boolean showDialog = true;

    private Context context;
    private String url,successMsg, failureMsg;
    private PostingDataResult postingDataResult;
    private InternetConnectivity internetConnectivity;

    boolean showSuccessMsg,showFailurMsg;

    private int requestCode;

    /**
     * Sent verbatim as the request body. A null value makes the toString call throw, and the catch
     * turns that into done false.
     */
    private String postParameters;

    public PostingData(Context con, String url, String postParameters,
                       PostingDataResult postingDataResult, int requestCode,
                       String successMsg, boolean showSuccessMsg, String failureMsg,
                       boolean showFailurMsg) {

        this.context = con;
        this.url = url;
        this.postParameters = postParameters;
        this.postingDataResult = postingDataResult;
        this.requestCode = requestCode;
        this.successMsg = successMsg;
        this.failureMsg = failureMsg;
        this.showSuccessMsg = showSuccessMsg;
        this.showFailurMsg = showFailurMsg;

        internetConnectivity = new InternetConnectivity(context);
    }
    public PostingData(Context con, String url, String postParameters,
                       PostingDataResult postingDataResult, int requestCode,
                       String successMsg, boolean showSuccessMsg, String failureMsg,
                       boolean showFailurMsg, boolean showDialog) {

        this.context = con;
        this.url = url;
        this.postParameters = postParameters;
        this.postingDataResult = postingDataResult;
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

        try {
            if (showDialog) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle(context
                        .getString(R.string.loading_title));
                progressDialog.setMessage(context.getResources()
                        .getString(R.string.posting));
                progressDialog.setCancelable(false);
                progressDialog.show();

            }
        } catch (Exception e) {
        }
    }

    @SuppressWarnings("resource")
    @Override
    protected Void doInBackground(Void... params) {

        HttpParams httpParameters = new BasicHttpParams();
        // Milliseconds: up to 30 s to connect and 50 s of socket inactivity.
        int timeoutConnection = 30000;

        HttpConnectionParams.setConnectionTimeout(httpParameters,
                timeoutConnection);

        int timeoutSocket = 50000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
        StringBuilder builder = new StringBuilder();
        HttpPost httpPost = new HttpPost(url);
        Log.d(LOG_TAG, url);
        httpPost.setHeader("Content-type", "application/json");
        // Offline, nothing is sent; done is set false explicitly, which matches its initial value.
        if (internetConnectivity.checkInternetConnection()) {
            try {

                // UTF-8 encoding sends non-ASCII characters in the JSON as multi-byte sequences,
                // for example "é" as two bytes.
                httpPost.setEntity(new StringEntity(postParameters.toString(),
                        HTTP.UTF_8));
                HttpResponse httpResponse = httpClient.execute(httpPost);

                StatusLine statusLine = httpResponse.getStatusLine();
                int statusCode = statusLine.getStatusCode();


                Log.e("statusCode", statusCode+"");

                HttpEntity httpEntity = httpResponse.getEntity();

                InputStream content = httpEntity.getContent();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(content));
                String line;
                // readLine removes line breaks, so a reply spread over several lines is joined
                // into one string.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();

                // A body read without an exception sets done true only with a 2xx status. Any
                // other status leaves done false, as a failed request does.
                if (builder.toString() != null && statusCode >= 200 && statusCode < 300) {
                    data = builder.toString();
                    done = true;

                }

            } catch (Exception e) {
                // Any exception from encoding, sending or reading lands here and leaves done false
                // with data null.
                e.printStackTrace();
            } finally {
                // The client was built before the try, so it is never null here and is shut down
                // without a check.
                httpClient.getConnectionManager().shutdown();
            }
        }else {
            done=false;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        try {
            if (showDialog)
                progressDialog.dismiss();
        } catch (Exception e) {
        }

        try {
            Log.e("ddddddddddddddd", ""+data);
            // String concatenation turns a null body into the text "null", so postData never
            // receives a null reference. Failure shows in done, not in a null data.
            if (data==null){
                postingDataResult.postData(requestCode, done, ""+data);
            }else {
                postingDataResult.postData(requestCode, done, data);
            }

            // The toast follows the callback in the same try block, so an exception thrown by
            // postData suppresses it.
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
