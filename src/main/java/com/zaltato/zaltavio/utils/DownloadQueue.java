/*
 * Static helpers that keep queued book downloads in step across a database table, in-memory lists
 * and the system DownloadManager. Adding a book appends it to a list and inserts a row, while
 * isQueueEmpty reloads the list from the database. Cancelling finds a book's DownloadManager ID
 * through its database row and removes that download. The logout and lost-connection paths read
 * the current download ID from shared preferences, cancel it and prune the queue, then either wipe
 * the library or report to DownProgressBar.
 */
package com.zaltato.zaltavio.utils;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.database.DataBaseController;
import com.zaltato.zaltavio.models.BookDetailModel;
import com.zaltato.zaltavio.models.BookMylibraryModel;

import java.io.File;
import java.util.ArrayList;

public class DownloadQueue {
    public static final String TAG = "DownloadQueue";
    /**
     * In-memory mirror of the download queue; isQueueEmpty overwrites it with the database rows,
     * while addInDownloQueue appends to it.
     */
    private static ArrayList<BookMylibraryModel> downloadQueueInsta = new ArrayList<BookMylibraryModel>();
    /**
     * Detail-model list filled only by addInDownloQueuedetail; isQueueEmpty does not reload it.
     */
    private static ArrayList<BookDetailModel> downloadQueueInstadetail = new ArrayList<BookDetailModel>();
    private static SharedPreferences settings;

    // Empty private constructor
    private DownloadQueue() {
    }

    public static boolean isQueueEmpty(Context context) {
        DataBaseController db = new DataBaseController(context);
        // Each call replaces the static list with the database rows, so getDownloadQueue reflects
        // the last check plus any adds made since.
        downloadQueueInsta = db.selectAllDownQueue();
        if (downloadQueueInsta.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public static ArrayList<BookMylibraryModel> getDownloadQueue() {
        return downloadQueueInsta;
    }

    public static void addInDownloQueue(BookMylibraryModel model, Context context) {

        // Appends to the in-memory list and inserts a database row, so the book counts as queued
        // both now and after the next isQueueEmpty reload.
        downloadQueueInsta.add(model);
        DataBaseController db = new DataBaseController(context);
        db.insertBookToDownload(model);


    }

    public static void addInDownloQueuedetail(BookDetailModel model, Context context) {

        downloadQueueInstadetail.add(model);
        DataBaseController db = new DataBaseController(context);
        db.insertBookToDownloaddetail(model);


    }

    public static void cancelDownload(Context context, int bookID) {

        //Search for the book first
        DataBaseController db = new DataBaseController(context);
        // Looks the book up by bookID to get the DownloadManager ID stored with it; when no row
        // matches, the method does nothing.
        BookMylibraryModel bookModel =  db.getDownloadBookModel(-1L, bookID ,true);
        //Do stuff only if book is found
        if (bookModel != null) {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // DownloadManager.remove cancels the download and drops it from the system list; the
            // app's own queue row is left for the caller to remove.
            downloadManager.remove(bookModel.getDownloadMangerID());
        }

    }



    public static void deleteBookFromWaitingList(Context context, int bookID) {

        DataBaseController db = new DataBaseController(context);

        db.deleteBookID(bookID);

    }



    public static boolean isDownloadMangerRunning(Context context) {

        boolean result = false;

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query q = new DownloadManager.Query();
        Cursor c = downloadManager.query(q);

        // Only the first row returned is examined, and its status is only written to the log.
        if (c.moveToNext()) {
            switch (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                case DownloadManager.STATUS_FAILED:
                    Log.i("46dl", "Download failed!");
                    break;
                case DownloadManager.STATUS_PAUSED:
                    Log.i("46dl", "Download paused!");
                    break;
                case DownloadManager.STATUS_PENDING:
                    Log.i("46dl", "Download pending!");
                    break;
                case DownloadManager.STATUS_RUNNING:
                    Log.i("46dl", "Download in progress!");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    Log.i("46dl", "Download complete!");
                    break;
                default:
                    Log.i("46dl", "Download is nowhere in sight");
                    break;
            }
        }
        c.close();
        return result;
    }


    public static void cancelDialog(final Context context, final BookMylibraryModel model) {

        // The dialog cannot be dismissed by back or an outside touch, so the user must pick Yes or
        // No.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);

        // set title
        alertDialogBuilder.setTitle(context.getResources().getString(R.string.txt_cancledownload));


        // set dialog message
        alertDialogBuilder
                .setMessage(context.getResources().getString(R.string.txt_cancltext))
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // a waiting book leaves the queue, a running one is cancelled in the download manager
                                if (model.isWaiting()) {
                                    deleteBookFromWaitingList(context, model.getID());
                                } else if (model.isDownloadNow()) {
                                    cancelDownload(context, model.getID());

                                }


                                // Shown after either branch, and also when the book is neither
                                // waiting nor downloading now.
                                Toast.makeText(context, context.getResources().getString(R.string.exit_download), Toast.LENGTH_LONG).show();

                            }
                        })
                .setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();


    }



    public static void logOutDownload(Context context){


        settings = context.getSharedPreferences(context.getResources().getString(R.string.SharedPreferancesFileName), Context.MODE_PRIVATE);
        // getInt returns -1 when no current download ID has been saved.
        int bookIDSaved = settings.getInt(context.getResources().getString(R.string.currentBookDownId), -1);


        if(bookIDSaved != -1){
            // Runs before the queue is pruned, because cancelDownload needs the book's database
            // row to find its DownloadManager ID.
            DownloadQueue.cancelDownload(context, bookIDSaved);
            DataBaseController db = new DataBaseController(context);
            db.deleteAllDownQueeExceptONE(bookIDSaved);

        }
        // Runs whether or not a current download was saved, so logging out clears the library in
        // both cases.
        deleteAllBooksDataBase(context);



    }



    public static void ConnectionDownStopDownload(Context context){


        settings = context.getSharedPreferences(context.getResources().getString(R.string.SharedPreferancesFileName), Context.MODE_PRIVATE);
        int bookIDSaved = settings.getInt(context.getResources().getString(R.string.currentBookDownId), -1);


        // isQueueEmpty also reloads the in-memory queue; only the toast depends on its answer, and
        // the steps below run either way.
        if(!isQueueEmpty(context)){
       Toast.makeText(context, context.getResources().getString(R.string.down_stop_try_again), Toast.LENGTH_LONG).show();
        }
            // bookIDSaved may be -1 here; cancelDownload acts only if the database returns a model
            // for that ID.
            DownloadQueue.cancelDownload(context, bookIDSaved);
            DataBaseController db = new DataBaseController(context);
            db.deleteAllDownQueeExceptONE(-1);
            // Last step, after cancelling and pruning, so a listener that reacts to the report
            // sees the database already updated.
            DownProgressBar.getInstance().reportNetworkDown();



    }


    public static void deleteAllBooksDataBase(Context context){

        Log.d(TAG, "deleteAllBooksDataBase");

        DataBaseController db = new DataBaseController(context);
        ArrayList<BookMylibraryModel> booksList = db.getLibrary_all();


        // When the library lookup returns null, neither files nor rows are deleted.
        if (booksList != null) {

            for (int i = 0; i < booksList.size(); i++) {

                // getPathFolder is appended directly to the storage root, so it must begin with a
                // separator: root /sdcard and folder /books/7 give /sdcard/books/7.
                File file = new File(Environment.getExternalStorageDirectory() + booksList.get(i).getPathFolder());
                // File.delete removes a file or an empty directory and returns false otherwise;
                // the loop goes on regardless.
                file.delete();
            }
            // Rows are deleted once, after every file has been tried.
            db.deleteAllBook();
        }

    }
}
