/*
 * Sends a JSON string in an HTTP PUT to one URL off the UI thread and reports the reply to a
 * PutingDataResult. onPreExecute optionally shows a non-cancelable progress dialog. doInBackground
 * builds a client with a short connect timeout, checks connectivity, sends the body as UTF-8 with
 * JSON Accept and Content-type headers, and reads the reply. onPostExecute dismisses the dialog,
 * calls putData and shows an optional toast. The done and data fields pass the result from the
 * worker thread to the UI thread, and a missing reply is handed over as the text "null".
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
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class PutingData extends AsyncTask<Void, Void, Void> {
    public static String TAG = "com.zaltato.zaltavio";

    private ProgressDialog progressDialog;
    private boolean done = false;
    private String LOG_TAG = "PostingData";
    /**
     * Stays null unless a 2xx reply was read. onPostExecute then passes it on as the string "null"
     * rather than a null reference.
     */
    private String data = null;
    /**
     * Only the ten-argument constructor can turn this off. It then skips both creating and
     * dismissing the dialog.
     */
    private boolean showDialog = true;

    private Context context;
    private String url,successMsg, failureMsg;
    private PutingDataResult putingDataResult;
    private InternetConnectivity internetConnectivity;

    boolean showSuccessMsg,showFailurMsg;

    /**
     * Echoed to putData so one PutingDataResult can tell several requests apart.
     */
    private int requestCode;

    /**
     * Sent verbatim as the PUT body. A null value makes toString throw, which is caught below and
     * reported as done false.
     */
    private String postParameters;

    public PutingData(Context con, String url, String postParameters,
                      PutingDataResult putingDataResult, int requestCode,
                      String successMsg, boolean showSuccessMsg, String failureMsg,
                      boolean showFailurMsg) {

        this.context = con;
        this.url = url;
        this.postParameters = postParameters;
        this.putingDataResult = putingDataResult;
        this.requestCode = requestCode;
        this.successMsg = successMsg;
        this.failureMsg = failureMsg;
        this.showSuccessMsg = showSuccessMsg;
        this.showFailurMsg = showFailurMsg;

        internetConnectivity = new InternetConnectivity(context);
    }
    public PutingData(Context con, String url, String postParameters,
                      PutingDataResult putingDataResult, int requestCode,
                      String successMsg, boolean showSuccessMsg, String failureMsg,
                      boolean showFailurMsg, boolean showDialog) {

        this.context = con;
        this.url = url;
        this.postParameters = postParameters;
        this.putingDataResult = putingDataResult;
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
                // If anything here throws, the exception is swallowed and progressDialog stays
                // null, so the later dismiss throws and is ignored.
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
        // Milliseconds: only 3 s to establish the connection, then up to 50 s of socket inactivity
        // while reading.
        int timeoutConnection = 3000;

        HttpConnectionParams.setConnectionTimeout(httpParameters,
                timeoutConnection);

        int timeoutSocket = 50000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
        StringBuilder builder = new StringBuilder();
        HttpPut httpPut = new HttpPut(url);
        Log.d(LOG_TAG, url);
        // Asks the server for a JSON reply and labels the body as JSON.
        httpPut.setHeader("Accept", "application/json");
        httpPut.setHeader("Content-type", "application/json");
        // Offline, nothing is sent and putData receives done false with the text "null".
        if (internetConnectivity.checkInternetConnection()) {
            try {

                // The body is encoded as UTF-8, so a character such as "é" goes out as two bytes.
                httpPut.setEntity(new StringEntity(postParameters.toString(),
                        HTTP.UTF_8));
                // A non-2xx status does not throw; it only keeps done false once the body has been
                // read.
                HttpResponse httpResponse = httpClient.execute(httpPut);

                StatusLine statusLine = httpResponse.getStatusLine();
                int statusCode = statusLine.getStatusCode();


                Log.e("statusCode", statusCode+"");

                HttpEntity httpEntity = httpResponse.getEntity();

                InputStream content = httpEntity.getContent();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(content));
                String line;
                // readLine drops line breaks, so a reply on the lines "[" and "]" becomes "[]".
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
                // Timeouts, unreachable hosts and read errors end here, leaving done false and
                // data null.
                e.printStackTrace();
            } finally {
                // The client was created before the try, so it is always shut down, releasing this
                // task's connections.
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
            // Dismissed in its own try block so a missing dialog cannot block the callback.
            if (showDialog)
                progressDialog.dismiss();
        } catch (Exception e) {
        }

        try {
            Log.e("ddddddddddddddd", ""+data);
            // Concatenating with null yields "null", so putData never gets a null reference and
            // must rely on done.
            if (data==null){
                putingDataResult.putData(requestCode, done, ""+data);
            }else {
                putingDataResult.putData(requestCode, done, data);
            }

            // Shown after putData in the same try block, so an exception from the callback skips
            // the toast.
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
