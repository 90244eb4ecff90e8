/*
 * Downloads one file from a URL into the Zaltavio folder on external storage, shows its progress
 * on a circular bar, and for a PDF keeps a copy elsewhere, scrambles the downloaded file by
 * swapping bytes, and makes the read button open the copy. The constructor binds the activity's
 * views, then onPreExecute swaps the download button for the cancel button. doInBackground runs
 * downloadFile, which opens the connection and streams the body through createMyFile, publishing a
 * percent that onProgressUpdate passes to the bar through a Handler. onPostExecute checks the
 * saved length against the reported content length before acting on the file. Separate helpers
 * unzip archives, including nested ones, and walk a folder to hand each HTML page to
 * Utilities.addJSToHtml.
 */
package com.zaltato.zaltavio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdf.MuPDFActivity;
import com.zaltato.zaltavio.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Post_download extends AsyncTask<String, String, String> {

    /**
     * Static, so the last constructed task's activity is shared by all instances; getS reads it
     * and works only after a constructor has run.
     */
    static Activity context;
    String id;
    /**
     * Lets the anonymous cancel listener reach this task, since this inside the listener is the
     * listener itself.
     */
    AsyncTask<String, String, String> task = this;
    static String path = "";
    static int i = 1;
    /**
     * Content length from the last successful openHttpConnect, shared by all instances and used as
     * the divisor for the percent; a length of 0 makes that division throw, and createMyFile's
     * catch then deletes the file.
     */
    public static int size = 0;
    String str = "";
    boolean did = true;
    private boolean found = false;
    private String folder = Environment.getExternalStorageDirectory() + "/Zaltavio/";
    private int progress = 0;
    private String bookname;
    private LinearLayout prgressbackground;

    /**
     * Receives the percent as the message's what value and moves the bar to it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            mRateTextCircularProgressBar.setProgress(msg.what);
            super.handleMessage(msg);

        }
    };

    private RateTextCircularProgressBar mRateTextCircularProgressBar;
    private TextView txt_Download, txt_Readbook, cancle_Download;

    /**
     * The activity's layout must contain all four view ids; setting the maximum to 100 lets the
     * published percent go to the bar unchanged.
     */
    public Post_download(Activity context, String Subject) {
        this.context = context;
        this.name = Subject;
        txt_Download = (TextView) context.findViewById(R.id.txt_Download);
        txt_Readbook = (TextView) context.findViewById(R.id.txt_Readbook);
        cancle_Download = (TextView) context.findViewById(R.id.cancle_Download);
        mRateTextCircularProgressBar = (RateTextCircularProgressBar) context
                .findViewById(R.id.rate_progress_bar);
        mRateTextCircularProgressBar.setMax(100);
        mRateTextCircularProgressBar.clearAnimation();
        mRateTextCircularProgressBar.getCircularProgressBar().setCircleWidth(20);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        txt_Download.setVisibility(View.GONE);
        cancle_Download.setVisibility(View.VISIBLE);
    }

    String name;
    int user_id;

    @Override
    protected String doInBackground(String... params) {
        // Pressing cancel cancels this task through task, hides the bar and brings the download
        // button back.
        cancle_Download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(Post_download.context, "You cancelled the process", Toast.LENGTH_LONG).show();
                task.cancel(true);
                mRateTextCircularProgressBar.setVisibility(View.INVISIBLE);
                txt_Download.setVisibility(View.VISIBLE);
                cancle_Download.setVisibility(View.GONE);
            }
        });
        // params[0] is the URL to download.
        return downloadFile(params[0]);
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Kept after the download so onPostExecute can read the content length again.
     */
    private HttpURLConnection httpConn;

    /**
     * Returns the body stream only for a 200 response; any other code, a non-HTTP URL or an
     * IOException gives null. Redirects are followed, and size is updated only on success.
     */
    public InputStream openHttpConnect(String url) throws IOException {
        InputStream is = null;
        try {
            URL Url = new URL(url);
            URLConnection urlConn = Url.openConnection();
            if (!(urlConn instanceof HttpURLConnection)) {
                throw new IOException("Not Http Connection");
            }
            httpConn = (HttpURLConnection) urlConn;
            httpConn.setAllowUserInteraction(false);
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = httpConn.getInputStream();
                size = httpConn.getContentLength();
            }
        } catch (IOException e) {
            e.printStackTrace();
            is = null;
        }

        return is;
    }

    private String Book_id;
    private String bookauthor;
    private String bookimg;

    private String fileName;

    public String downloadFile(String URL) {
        String result = null;

        //find name of downloaded book
        String[] arr = URL.split("/");
        fileName = arr[arr.length - 1];
        try {
            if (isNetworkAvailable()) {
                InputStream is = openHttpConnect(URL);

                File f = new File(Environment.getExternalStorageDirectory() + "/Zaltavio/");

                // Both branches write the file; the folder is created only when it is missing.
                if (!f.exists()) {
                    f.mkdirs();
                    result = createMyFile(f, fileName, is);
                } else {
                    result = createMyFile(f, fileName, is);
                }
            } else {
                result = context.getResources().getString(R.string.message);

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Form-encodes, as UTF-8, the part after the first "uploadedFiles/" and joins it back:
     * "h/uploadedFiles/a b.jpg" gives "h/uploadedFiles/a+b.jpg". A URL without that marker makes
     * separated[1] throw, since only the encoding exception is caught.
     */
    public static String encodeImgUrl(String nonASCIIUrl) {
        String encodedURL = "";
        try {
            String[] separated = nonASCIIUrl.split("uploadedFiles/");
            encodedURL = URLEncoder.encode(separated[1], "UTF-8");
            encodedURL = separated[0] + "uploadedFiles/" + encodedURL.replace(" ", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodedURL;
    }

    /**
     * Writes to the Zaltavio folder under fileName in 1 MB reads and publishes the running percent
     * after each read.
     */
    private String createMyFile(File filePath, String fileName, InputStream is) {

        String result = null;
        OutputStream out = null;
        try {
            out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/Zaltavio/" + fileName);
            byte buf[] = new byte[1024 * 1024];
            int len;
            long total = 0;
            File myFile = new File(Environment.getExternalStorageDirectory() + "/Zaltavio/" + fileName);
            while ((len = is.read(buf)) != -1) {

                // A cancelled task stops here too and leaves no partial file.
                if (context.getApplicationContext() == null || isCancelled()) {
                    myFile.delete();
                    break;
                }
                total += len;
                // Example: 524288 bytes read of a 2097152-byte size gives 524288 * 100 / 2097152 =
                // 25.
                publishProgress("" + (int) ((total * 100) / size));
                out.write(buf, 0, len);
            }
            out.close();
            is.close();
            // Set even when the loop ended by cancellation, so the caller tells failure only by a
            // null result.
            result = context.getResources().getString(R.string.Complete);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed download (no stream, or a read or write error) leaves no partial file.
            try {
                if (out != null)
                    out.close();
                if (is != null)
                    is.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            new File(Environment.getExternalStorageDirectory() + "/Zaltavio/" + fileName).delete();
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        // The 100 ms delay means each bar update lands slightly after the chunk it reports.
        mHandler.sendEmptyMessageDelayed(Integer.parseInt(progress[0]), 100);
        mRateTextCircularProgressBar.setVisibility(View.VISIBLE);

    }

    /**
     * Runs only if the task was not cancelled. When the content length is unknown it reads as -1,
     * which both triggers the not-found toast and keeps the file from being deleted as short.
     */
    @Override
    protected void onPostExecute(String result) {
        mRateTextCircularProgressBar.setVisibility(View.INVISIBLE);
        File f = new File(Environment.getExternalStorageDirectory() + "/Zaltavio/" + fileName);
        if (httpConn != null && f != null) {
            size = httpConn.getContentLength();
            if (size < 2000) {
                LayoutInflater inflater = context.getLayoutInflater();
                View view = inflater.inflate(R.layout.toast_view,
                        null);
                TextView tv_toast = (TextView) view.findViewById(R.id.toast);
                Toast toast = new Toast(context);
                tv_toast.setText(context.getResources().getString(R.string.not_fount));
                toast.setView(view);
                toast.show();
            }
            // A file shorter than the reported length is treated as an interrupted download and
            // removed.
            if (f.length() < httpConn.getContentLength()) {

                f.delete();
            } else {
                Toast.makeText(context, result, Toast.LENGTH_LONG).show();

                File file = new File(Environment.getExternalStorageDirectory() + "/Zaltavio/" + fileName);
                // A zero-length file is removed and the user is asked to retry.
                if (!(file.length() > 0)) {
                    file.delete();
                    Toast.makeText(context, "Try to download again", Toast.LENGTH_LONG).show();

                } else {

                    if (fileName.endsWith(".pdf")) {
                        utils = new Utilities();
                        try {
                            // The copy is finished before encryptFile runs on the downloaded file,
                            // so the copy keeps the original byte order. Any exception here is
                            // swallowed, and the read button is still shown.
                            File e = new File(Environment.getExternalStorageDirectory() + "/Zaltavio/" + fileName);
                            File dir = new File(
                                    Environment.getExternalStorageDirectory() + "/Android/System/Here");
                            dir.mkdirs();
                            File to = new File(
                                    Environment.getExternalStorageDirectory() + "/Android/System/Here/" + fileName);
                            InputStream in = new FileInputStream(e);
                            OutputStream out = new FileOutputStream(to);
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                            }
                            encryptFile(e);

                            in.close();
                            out.close();
                            Log.e("copy done", "Copy file successful.");
                        } catch (Exception e1) {
                        }

                        cancle_Download.setVisibility(View.GONE);
                        txt_Readbook.setVisibility(View.VISIBLE);
                        txt_Readbook.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Opens the copy, not the byte-swapped file, in MuPDFActivity.
                                Uri uri = Uri.parse(Environment.getExternalStorageDirectory()
                                        + "/Android/System/Here/" + fileName);
                                Intent readbook = new Intent(context, MuPDFActivity.class);
                                readbook.setAction(Intent.ACTION_VIEW);
                                readbook.setData(uri);
                                context.startActivity(readbook);

                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Extracts every entry into destinationDirectory, rejecting any entry whose canonical path
     * leaves it. Entries ending with the R.string.zip suffix are collected and, after this archive
     * is closed, each is extracted recursively. The target for a nested archive is
     * destinationDirectory, a separator, then the nested file's absolute path minus the suffix:
     * "/d" and "/d/in/x" plus the suffix give "/d//d/in/x".
     */
    public void unzip(String inputZip, String destinationDirectory) throws IOException {
        int BUFFER = 2048;
        List<String> zipFiles = new ArrayList<String>();
        File sourceZipFile = new File(inputZip);
        File unzipDestinationDirectory = new File(destinationDirectory);
        // mkdir creates only the last level, so the destination's parent must already exist.
        unzipDestinationDirectory.mkdir();
        ZipFile zipFile;
        // Open Zip file for reading
        zipFile = new ZipFile(sourceZipFile, ZipFile.OPEN_READ);
        String canonicalDestination = unzipDestinationDirectory.getCanonicalPath();

        // Create an enumeration of the entries in the zip file
        Enumeration<? extends ZipEntry> zipFileEntries = zipFile.entries();

        // Process each entry
        while (zipFileEntries.hasMoreElements()) {
            // grab a zip file entry
            ZipEntry entry = zipFileEntries.nextElement();
            String currentEntry = entry.getName();
            File destFile = new File(unzipDestinationDirectory, currentEntry);
            String canonicalDestFile = destFile.getCanonicalPath();
            // The exact destination or anything under it plus a separator passes; "../x" resolves
            // outside and aborts the whole extraction.
            if (!canonicalDestFile.equals(canonicalDestination)
                    && !canonicalDestFile.startsWith(canonicalDestination + File.separator)) {
                zipFile.close();
                throw new IOException("Entry is outside of the target directory: " + currentEntry);
            }
            // getS needs the static context set by a constructor.
            if (currentEntry.endsWith(getS(R.string.zip))) {
                zipFiles.add(destFile.getAbsolutePath());
            }

            // grab file's parent directory structure
            File destinationParent = destFile.getParentFile();
            // create the parent directory structure if needed
            destinationParent.mkdirs();

            // Directory entries get only their parent created here.
            if (!entry.isDirectory()) {
                BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
                byte data[] = new byte[BUFFER];

                FileOutputStream fos = new FileOutputStream(destFile);
                BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
                int currentByte;
                // read and write until last byte is encountered
                while ((currentByte = is.read(data, 0, BUFFER)) != -1) {
                    dest.write(data, 0, currentByte);
                }
                dest.flush();
                dest.close();
                is.close();
            }

        }

        zipFile.close();

        for (Iterator<String> iter = zipFiles.iterator(); iter.hasNext(); ) {
            String zipName = iter.next();
            unzip(zipName, destinationDirectory + File.separatorChar
                    + zipName.substring(0, zipName.lastIndexOf(getS(R.string.zip))));
        }
    }

    /**
     * Resolves a string resource through the static activity.
     */
    public static String getS(int id) {
        return context.getResources().getString(id);
    }

    private ArrayList<File> filesAll;
    private Utilities utils;

    /**
     * Collects every file under dir recursively. Each name ending in "html", which includes
     * "xhtml", is read as text and passed to utils.addJSToHtml, which writes the page back into
     * its own folder. utils must already be set, which only onPostExecute's PDF branch does.
     */
    public void modifyHtml(String dir, String bookName) {
        filesAll = new ArrayList<File>();

        listf(dir, filesAll);

        for (int i = 0; i < filesAll.size(); i++) {
            Log.v("FILES", filesAll.get(i).getAbsolutePath());
            if (filesAll.get(i).getName().endsWith("html") || filesAll.get(i).getName().endsWith("xhtml")) {
                InputStream is = null;
                /**
                 * Open file from local storage
                 */
                try {
                    is = new BufferedInputStream(new FileInputStream(filesAll.get(i)));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line = null;
                try {
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.v("FILE", filesAll.get(i).getParent() + " * " + filesAll.get(i).getName());
                /**
                 *
                 * Add Highlight , UnHighlight , Share Buttons scripts to the html file
                 */
                String filePath = filesAll.get(i).getParent();
                String fileName = filesAll.get(i).getName();
                utils.addJSToHtml(sb.toString(), filePath, fileName, bookName);

                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Depth first, adding files in listing order to the caller's list and returning it.
     * directoryName and each subfolder must be listable, since the loop walks listFiles' result
     * directly.
     */
    public ArrayList<File> listf(String directoryName, ArrayList<File> files) {
        File directory = new File(directoryName);

        File[] fList = directory.listFiles();
        for (File file : fList) {
            if (file.isFile()) {
                files.add(file);
            } else if (file.isDirectory()) {
                listf(file.getAbsolutePath(), files);
            }
        }
        return files;
    }

    /**
     * Interface to parse the progress of download to activity
     */
    public interface onParseDownload {
        public void setononParseDownload(int progress);
    }

    /**
     * Swaps byte pairs whose positions come only from the file size's decimal digits. For 1234567
     * bytes: digit1 1, digit3 3, 7 digits so rest 3, pow 10000, sPow 1000, loop 70000, loopCount
     * 17. The first pass swaps (0,10), (70,117), … (420,652), seven pairs. The second swaps
     * (70000i − 1000, 70000i) for i from 1 to 17. A size under 100 bytes, or a position past the
     * end, throws; the catch ends the run and keeps swaps already made. Swapping leaves the size
     * unchanged, so a second run on the same file swaps the same pairs.
     */
    public void encryptFile(File file) {
        try {
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            // Read long bytes
            Long fileSize = raf.length();

            // Convert to string
            String fileSizeString = fileSize.toString();

            // Get length of string
            Integer fileSizeLen = fileSizeString.length();

            // Get digits to positions
            Integer digit1 = Integer.parseInt(fileSizeString.substring(0, 1));
            Integer digit3 = Integer.parseInt(fileSizeString.substring(2, 3));

            // Set specify digit count
            Integer rest = fileSizeLen > 4 ? 3 : 0;

            // Calculate divisor
            Double pow = Math.pow(10.0, fileSizeLen - rest);

            // Get 1/10 of calculated divisor
            Integer sPow = pow.intValue() / 10;

            // Get size of each 7 bytes in long
            Integer loop = pow.intValue() * 7;

            // Estimate how many times loop is repeated
            Integer loopCount = fileSize.intValue() / loop;

            // Index of first byte from first pack is digit1 -1;
            Integer curFirstByte = digit1 - 1;
            // The first pass stops once this reaches 700; the start of 7 to 16 plus steps of 107
            // gives seven iterations.
            Integer curLastByte = digit3 + 7;

            // Swap positions of first 700 bytes
            while (curLastByte < 700) {
                swapBytes(raf, curFirstByte, curLastByte);
                curFirstByte += 70;
                curLastByte += 107;
            }

            Integer byte2, byte1;
            for (int i = 1; i <= loopCount; i++) {
                // Byte 2
                byte2 = loop * i;
                byte1 = byte2 - sPow;

                swapBytes(raf, byte1, byte2);
            }
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both bytes are read before either is written, so equal positions leave the file unchanged.
     */
    public void swapBytes(RandomAccessFile raf, int pos1, int pos2) throws IOException {
        raf.seek(pos1);
        Byte temp1 = raf.readByte();

        raf.seek(pos2);
        Byte temp2 = raf.readByte();

        raf.seek(pos2);
        raf.write(temp1);

        raf.seek(pos1);
        raf.write(temp2);
    }
}
