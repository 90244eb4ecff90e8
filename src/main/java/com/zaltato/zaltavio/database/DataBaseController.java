/*
 * Keeps the app's local SQLite state in one database: a library of saved books, a download
 * counter, notifications per user, and a queue of book downloads. Each public method gets the
 * database from the SQLiteOpenHelper and runs one query or write built from the column constants
 * below. It maps cursor rows to and from BookMylibraryModel, BookDetailModel or NotificationModel,
 * so callers get plain lists or models rather than live cursors. Most methods close the database
 * handle before returning. The download queue is read in insertion order through its integer
 * primary key, and its rows are updated and deleted by book id or by download manager id. Queue
 * flags are stored as the strings "true" and "false" and are parsed back ignoring case.
 */
package com.zaltato.zaltavio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zaltato.zaltavio.models.BookDetailModel;
import com.zaltato.zaltavio.models.BookMylibraryModel;
import com.zaltato.zaltavio.models.NotificationModel;

import java.io.File;
import java.util.ArrayList;

/**
 * One SQLiteOpenHelper owns all four tables of "zaltavioDB": the library books, the download count,
 * notifications and the download queue.
 */
public class DataBaseController extends SQLiteOpenHelper {

    // versions
    public static final int DATABASE_VERSION = 2;

    // Logcat tag
    private static final String TAG = "DataBaseController";

    // Database Name
    public static final String DATABASE_NAME = "zaltavioDB";

    // Table Names
    public static final String BOOKS_TABLE = "books";
    public static final String DOWNLOAD_TABLE = "download";
    /**
     * The notification and download queue table names are used by the methods that work on those
     * tables; each name is a separate table created in onCreate.
     */
    public static final String NOTification_TABLE = "notification";
    public static final String DOWNLOAD_QUEUE_TABLE = "download_queue_table";

    // userID.NotificationID.Messages.Link
      public static final String USER_ID = "user_id";
    /**
     * MESSAGE, LINK, PUSH_ID and PUSH_DATE are not part of any create statement here; PUSH_ID
     * holds the same column name as NOTES_PUSHID, and USER_ID the same as NOTES_USERID.
     */
    public static final String MESSAGE = "message";
    public static final String LINK = "link";
    public static final String PUSH_ID = "push_id";
    public static final String PUSH_DATE = "push_date";

    // Notification table - column names
    public static final String NOTES_USERID = "user_id";
    /**
     * The notification table uses these names; user_id and push_id match the two constants above,
     * so either pair resolves to the same columns.
     */
    public static final String NOTES_BOOKMESSAGE = "notif_message";
    public static final String NOTES_LINK = "notif_link";
    public static final String NOTES_PUSHID = "push_id";
    public static final String NOTES_PUSH_DATE = "notif_push_date";


    // Download table - column names
    public static final String DOWNLOAD_ID = "download_id";
    /**
     * The count is declared TEXT, so it is written and read back as a string, not a number.
     */
    public static final String DOWNLOAD_COUNT = "download_count";

    // Books Table - column nmaes
    public static final String BOOK_ID = "book_id";
    /**
     * The book id, title, writer, user id, image and path names are shared by the books table and
     * the download queue table, so renaming one changes both schemas and every cursor read in
     * both.
     */
    public static final String Book_TITLE = "book_title";
    public static final String Book_WriterName = "book_writername";
    public static final String BOOK_USERID = "book_userid";
    public static final String Book_PATH = "book_bookpath";
    public static final String Book_BOOKIMG = "book_bookimg";


    //Download queue table
    public static final String QUEUE_DOWN_AUTO_ID = "down_auto_id";
    /**
     * Declared NUMERIC and read back with getLong, this holds the long id of the download job;
     * deleteDownloadedBook and getDownloadBookModel look rows up by it.
     */
    public static final String QUEUE_DOWN_MANGER_ID = "down_mangeer_id";
    public static final String QUEUE_DOWN_BOOK_ID = "down_book_id";
    public static final String QUEUE_DOWN_ISWAITING = "down_is_waiting";
    public static final String QUEUE_DOWN_ISDOWNLOADNOW = "down_is_download_now";
    public static final String QUEUE_DOWN_FILE = "down_file";
    public static final String QUEUE_DOWN_LINK_URL = "down_link_url";
    /**
     * Stores the model's grid position as an integer, and every queue read copies it back to the
     * model unchanged.
     */
    public static final String QUEUE_DOWN_GRID_POSITION = "down_grid_positionf";

    // Table Create Statements
    private static final String TABLE_LIBRARY_CREATE = "create table " + BOOKS_TABLE
            + "(" + BOOK_ID + " integer primary key , " +
            BOOK_USERID + " integer , " +
            Book_TITLE + " TEXT , " +
            Book_WriterName + " TEXT  ," +
            Book_BOOKIMG + " TEXT , " +
            Book_PATH + " TEXT );";


    /**
     * download_id comes first, so download_count is column index 1, which is the fixed index
     * getDownloads_count reads.
     */
    private static final String TABLE_DOWNLOAD_CREATE = "create table " + DOWNLOAD_TABLE
            + "(" + DOWNLOAD_ID + " integer primary key autoincrement, " +
            DOWNLOAD_COUNT + " TEXT );";


    /**
     * push_id is the primary key, so a second insert with the same push id fails for that row.
     * user_id is TEXT, but getAllNotification compares it with a bare number; SQLite applies the
     * column's text affinity to the literal, so user 7 matches a stored '7'.
     */
    private static final String TABLE_NOTES_CREATE = "create table " + NOTification_TABLE
            + "(" + NOTES_PUSHID + " integer primary key , " +
            NOTES_USERID + " TEXT , " +
            NOTES_BOOKMESSAGE + " TEXT  ," +
            NOTES_PUSH_DATE + " TEXT  ," +
            NOTES_LINK + " TEXT );";

    /**
     * down_auto_id is an INTEGER PRIMARY KEY that the insert methods never set, so SQLite assigns
     * it and ORDER BY it returns rows in the order they were queued. down_book_id is not unique,
     * so a book can appear more than once, and updates or deletes by book id hit every matching
     * row. The path column exists but neither insert method fills it.
     */
    private static final String TABLE_DOWNLOAD_QUEUE_CREATE = "create table " + DOWNLOAD_QUEUE_TABLE
            + "(" + QUEUE_DOWN_BOOK_ID + " integer , " +
            QUEUE_DOWN_AUTO_ID + " INTEGER primary key, " +
            QUEUE_DOWN_MANGER_ID + " NUMERIC , " +
            QUEUE_DOWN_ISWAITING + " TEXT ," +
            QUEUE_DOWN_ISDOWNLOADNOW + " TEXT ," +
            QUEUE_DOWN_FILE + " TEXT , " +
            BOOK_USERID + " integer , " +
            Book_TITLE + " TEXT , " +
            Book_WriterName + " TEXT  ," +
            Book_BOOKIMG + " TEXT , " +
            Book_PATH + " TEXT," +
            QUEUE_DOWN_LINK_URL + " TEXT ," +
            QUEUE_DOWN_GRID_POSITION + " integer  );";


    /**
     * getDownloads_count writes the last value it reads into this field and returns it. An empty
     * table therefore yields whatever this instance last read, or "0" for a fresh instance.
     */
    private String count = "0";
    Context context;

    public DataBaseController(Context applicationcontext) {
        // SQLiteOpenHelper opens lazily: the file is created and onCreate or onUpgrade runs on the
        // first getReadableDatabase or getWritableDatabase call, not here.
        super(applicationcontext, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = applicationcontext;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Runs only when the database file does not yet exist, creating all four tables directly
        // at version 2.
        database.execSQL(TABLE_LIBRARY_CREATE);
        database.execSQL(TABLE_DOWNLOAD_CREATE);
        database.execSQL(TABLE_NOTES_CREATE);
        database.execSQL(TABLE_DOWNLOAD_QUEUE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Only a move to version 2 is handled. It drops and recreates the download queue table,
        // which loses every queued row, while the books, download and notification tables keep
        // their data; any other newVersion changes nothing.
        switch (newVersion) {
            case 2:
                database.execSQL("DROP TABLE IF EXISTS " + DOWNLOAD_QUEUE_TABLE);
                database.execSQL(TABLE_DOWNLOAD_QUEUE_CREATE);
                break;
        }
    }

    public ArrayList<BookMylibraryModel> getLibrary_all() {
        // Returns every saved book of every user, since no WHERE clause filters by user.
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + BOOKS_TABLE, null);
        ArrayList<BookMylibraryModel> arrayList = new ArrayList<>();

        // moveToFirst is false on an empty result, so the do-while body never runs and an empty
        // list is returned.
        if (c.moveToFirst()) {
            do {
                BookMylibraryModel itemModel = new BookMylibraryModel();
                itemModel.setTitle(c.getString(c.getColumnIndex(Book_TITLE)));
                itemModel.setWriterName(c.getString(c.getColumnIndex(Book_WriterName)));
                itemModel.setCoverImage(c.getString(c.getColumnIndex(Book_BOOKIMG)));
                itemModel.setPathFolder(c.getString(c.getColumnIndex(Book_PATH)));
                // The model's ID is the book_id primary key, which is the same key deleteLibs and
                // getBookByBookID match on.
                itemModel.setID(c.getInt(c.getColumnIndex(BOOK_ID)));
                itemModel.setUser_ID(c.getInt(c.getColumnIndex(BOOK_USERID)));
                arrayList.add(itemModel);

            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return arrayList;

    }


    public void deleteAllBook() {
        // A null where clause deletes every row in the books table.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(BOOKS_TABLE, null, null);

    }

    /**
     * The book id comes from the model and is the table's primary key. A second insert with the
     * same id makes SQLiteDatabase.insert return -1 rather than throw, and the result is ignored,
     * so the existing row stays as it was.
     */
    public void insertLibrary(BookMylibraryModel item) {
        SQLiteDatabase dbs = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Book_TITLE, item.getTitle());
        values.put(Book_BOOKIMG, item.getCoverImage());
        values.put(Book_WriterName, item.getWriterName());
        values.put(Book_PATH, item.getPathFolder());
        values.put(BOOK_ID, item.getID());
        values.put(BOOK_USERID, item.getUser_ID());
        dbs.insert(BOOKS_TABLE, null, values);
        dbs.close();
    }

    public String getDownloads_count() {
        // Walks every row and keeps the count of the row the scan reaches last. Example: rows
        // holding "3" and then "5" return "5"; with no rows the loop never runs and the field's
        // earlier value is returned.
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + DOWNLOAD_TABLE, null);

        while (c.moveToNext()) {
            // Index 1 is download_count, because download_id is the first column in the create
            // statement.
            count = c.getString(1);
        }

        c.close();
        db.close();
        return count;
    }

    /**
     * Each call appends a new row with its own autoincrement id instead of replacing a value.
     * Calling deleteDownloads first keeps the table at one row.
     */
    public void insertDownload(String count) {
        SQLiteDatabase dbs = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DOWNLOAD_COUNT, count);


        dbs.insert(DOWNLOAD_TABLE, null, values);
        dbs.close();
    }

    /**
     * Removes only the row whose book id and user id both match. The ids are quoted in the SQL,
     * but the integer columns' affinity converts a quoted '12' to 12 before comparing, so a
     * matching row is still found.
     */
    public void deleteLibs(int bookId, int userID) {

        SQLiteDatabase db = getWritableDatabase();


        Log.e("value db", "DELETE   FROM " + BOOKS_TABLE + " where " + BOOK_ID + "='" + bookId + "' and " + BOOK_USERID + "='" + userID + "'");
        db.execSQL("DELETE   FROM " + BOOKS_TABLE + " where " + DataBaseController.BOOK_ID + "='" + bookId + "' and " + DataBaseController.BOOK_USERID + "='" + userID + "'");
        db.close();
    }

    public void deleteDownloads() {
        // After this empties the table, getDownloads_count returns the field's previous value,
        // which is "0" on a new instance.
        SQLiteDatabase db = getWritableDatabase();


        db.execSQL("DELETE   FROM " + DOWNLOAD_TABLE + " ;");
        db.close();
    }

    /**
     * Filters by book id only, not by user. Because book_id is the primary key, the list holds at
     * most one book and is empty when the id is absent.
     */
    public ArrayList<BookMylibraryModel> getBookByBookID(int bookID) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + BOOKS_TABLE + " WHERE " + BOOK_ID + " = " + bookID, null);

        ArrayList<BookMylibraryModel> arrayList = new ArrayList<>();

        if (c.moveToFirst()) {
            do {
                BookMylibraryModel itemModel = new BookMylibraryModel();
                itemModel.setTitle(c.getString(c.getColumnIndex(Book_TITLE)));
                itemModel.setWriterName(c.getString(c.getColumnIndex(Book_WriterName)));
                itemModel.setCoverImage(c.getString(c.getColumnIndex(Book_BOOKIMG)));
                itemModel.setPathFolder(c.getString(c.getColumnIndex(Book_PATH)));
                itemModel.setID(c.getInt(c.getColumnIndex(BOOK_ID)));
                itemModel.setUser_ID(c.getInt(c.getColumnIndex(BOOK_USERID)));
                arrayList.add(itemModel);
            } while (c.moveToNext());
        }


        c.close();
        db.close();
        return arrayList;

    }

    /**
     * The database is opened and closed again for every element. A row whose push id already
     * exists fails on its own while the loop goes on to the next one, and an empty list writes
     * nothing.
     */
    public void insertNotificationList(ArrayList<NotificationModel> notificationlist) {

        for (int j = 0; j < notificationlist.size(); j++) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(NOTES_PUSHID, notificationlist.get(j).getPushNotificationID());
            values.put(NOTES_USERID, notificationlist.get(j).getUserID());
            values.put(NOTES_BOOKMESSAGE, notificationlist.get(j).getMessage());
            values.put(NOTES_LINK, (String) notificationlist.get(j).getLink());
            values.put(NOTES_PUSH_DATE, notificationlist.get(j).getPushDate());

            db.insert(NOTification_TABLE, null, values);
            db.close();
        }
    }

    /**
     * Returns only the notifications stored for this user id, in no set order since the query has
     * no ORDER BY.
     */
    public ArrayList<NotificationModel> getAllNotification(int UserID) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + NOTification_TABLE + " WHERE " + NOTES_USERID + " = " + UserID, null);

        ArrayList<NotificationModel> arrayList = new ArrayList<NotificationModel>();

        if (c.moveToFirst()) {
            do {
                NotificationModel itemModel = new NotificationModel();

                itemModel.setPushNotificationID(c.getInt(c.getColumnIndex(NOTES_PUSHID)));
                // user_id is stored as TEXT, and getInt converts the stored digits back to an int
                // for the model.
                itemModel.setUserID(c.getInt(c.getColumnIndex(NOTES_USERID)));
                itemModel.setMessage(c.getString(c.getColumnIndex(NOTES_BOOKMESSAGE)));
                itemModel.setPushDate(c.getString(c.getColumnIndex(NOTES_PUSH_DATE)));
                itemModel.setLink(c.getString(c.getColumnIndex(NOTES_LINK)));


                arrayList.add(itemModel);
            } while (c.moveToNext());
        }


        c.close();
        db.close();
        return arrayList;
    }

    /**
     * The result is true when at least one row was deleted. Since push_id is the primary key, a
     * delete removes zero or one row.
     */
    public boolean deleteNotificationByID(int pushID) {
        SQLiteDatabase db = getReadableDatabase();

        return db.delete(NOTification_TABLE, NOTES_PUSHID + "=" + pushID, null) > 0;
    }

    /**
     * Adds one queue row built from the model. The auto id is left out so SQLite assigns the next
     * one, and the path column stays null. getFile must be non-null because its toString is stored
     * as the file path.
     */
    public void insertBookToDownload(BookMylibraryModel item) {
        SQLiteDatabase dbs = getWritableDatabase();
        ContentValues values = new ContentValues();

        //DownloadQueueTable....
        values.put(QUEUE_DOWN_BOOK_ID, item.getID());
        values.put(QUEUE_DOWN_GRID_POSITION, item.getBookGridPositionItem());
        values.put(QUEUE_DOWN_MANGER_ID, item.getDownloadMangerID());
        values.put(QUEUE_DOWN_FILE, item.getFile().toString());

        // Store true and false in string not Boolean for SQL Lite help
        if (item.isWaiting()) {
            values.put(QUEUE_DOWN_ISWAITING, "true");
        } else {
            values.put(QUEUE_DOWN_ISWAITING, "false");
        }

        // Store true and false in string not Boolean for SQL Lite help
        if (item.isDownloadNow()) {
            values.put(QUEUE_DOWN_ISDOWNLOADNOW, "true");
        } else {
            values.put(QUEUE_DOWN_ISDOWNLOADNOW, "false");
        }
        values.put(QUEUE_DOWN_LINK_URL, item.getLinkDownload());

        //Book Info ...
        values.put(BOOK_USERID, item.getUser_ID());
        values.put(Book_TITLE, item.getTitle());
        values.put(Book_WriterName, item.getWriterName());
        values.put(Book_BOOKIMG, item.getCoverImage());


        dbs.insert(DOWNLOAD_QUEUE_TABLE, null, values);
        dbs.close();
    }

    /**
     * Writes exactly the same columns as insertBookToDownload, but from a BookDetailModel. Rows
     * from either model end up in the same table, so both select methods read every row whatever
     * model queued it.
     */
    public void insertBookToDownloaddetail(BookDetailModel item) {
        SQLiteDatabase dbs = getWritableDatabase();
        ContentValues values = new ContentValues();

        //DownloadQueueTable....
        values.put(QUEUE_DOWN_BOOK_ID, item.getID());
        values.put(QUEUE_DOWN_GRID_POSITION, item.getBookGridPositionItem());
        values.put(QUEUE_DOWN_MANGER_ID, item.getDownloadMangerID());
        values.put(QUEUE_DOWN_FILE, item.getFile().toString());

        // Store true and false in string not Boolean for SQL Lite help
        if (item.isWaiting()) {
            values.put(QUEUE_DOWN_ISWAITING, "true");
        } else {
            values.put(QUEUE_DOWN_ISWAITING, "false");
        }

        // Store true and false in string not Boolean for SQL Lite help
        if (item.isDownloadNow()) {
            values.put(QUEUE_DOWN_ISDOWNLOADNOW, "true");
        } else {
            values.put(QUEUE_DOWN_ISDOWNLOADNOW, "false");
        }
        values.put(QUEUE_DOWN_LINK_URL, item.getLinkDownload());

        //Book Info ...
        values.put(BOOK_USERID, item.getUser_ID());
        values.put(Book_TITLE, item.getTitle());
        values.put(Book_WriterName, item.getWriterName());
        values.put(Book_BOOKIMG, item.getCoverImage());


        dbs.insert(DOWNLOAD_QUEUE_TABLE, null, values);
        dbs.close();
    }


    /**
     * Updates only the manager id and the two flags, leaving title, writer, image, file and link
     * as first inserted. Every queue row with the model's book id changes. Any exception is
     * printed and swallowed, so the caller cannot tell whether the update happened.
     */
    public void updatDownloadMangerID(BookMylibraryModel model) {
        try {
            SQLiteDatabase dbs = getWritableDatabase();
            ContentValues cv = new ContentValues();

            cv.put(QUEUE_DOWN_MANGER_ID, model.getDownloadMangerID());
            // Store true and false in string not Boolean for SQL Lite help
            if (model.isWaiting() == true) {
                cv.put(QUEUE_DOWN_ISWAITING, "true");
            } else {
                cv.put(QUEUE_DOWN_ISWAITING, "false");
            }
            // Store true and false in string not Boolean for SQL Lite help
            if (model.isDownloadNow() == true) {
                cv.put(QUEUE_DOWN_ISDOWNLOADNOW, "true");
            } else {
                cv.put(QUEUE_DOWN_ISDOWNLOADNOW, "false");
            }

            // A book id with no queue row matches nothing, and update simply changes zero rows.
            dbs.update(DOWNLOAD_QUEUE_TABLE, cv, QUEUE_DOWN_BOOK_ID + "=" + model.getID(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works the same as updatDownloadMangerID but takes a BookDetailModel. Both update by book id,
     * so either one can change a row queued through the other model type.
     */
    public void updatDownloadMangerIDdetail(BookDetailModel model) {
        try {
            SQLiteDatabase dbs = getWritableDatabase();
            ContentValues cv = new ContentValues();

            cv.put(QUEUE_DOWN_MANGER_ID, model.getDownloadMangerID());
            // Store true and false in string not Boolean for SQL Lite help
            if (model.isWaiting() == true) {
                cv.put(QUEUE_DOWN_ISWAITING, "true");
            } else {
                cv.put(QUEUE_DOWN_ISWAITING, "false");
            }
            // Store true and false in string not Boolean for SQL Lite help
            if (model.isDownloadNow() == true) {
                cv.put(QUEUE_DOWN_ISDOWNLOADNOW, "true");
            } else {
                cv.put(QUEUE_DOWN_ISDOWNLOADNOW, "false");
            }

            dbs.update(DOWNLOAD_QUEUE_TABLE, cv, QUEUE_DOWN_BOOK_ID + "=" + model.getID(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes queue rows by download manager id. The id is quoted, but the NUMERIC column's
     * affinity converts a quoted '42' to 42, so it matches a stored 42.
     */
    public void deleteDownloadedBook(long DownloadID) {
        SQLiteDatabase db = getReadableDatabase();
        db.execSQL("delete from " + DOWNLOAD_QUEUE_TABLE + " where " + QUEUE_DOWN_MANGER_ID + "='" + DownloadID + "'");
        db.close();
    }

    /**
     * Removes every queue row for this book id, including duplicates.
     */
    public void deleteBookID(int bookID) {
        SQLiteDatabase db = getReadableDatabase();
        db.execSQL("delete from " + DOWNLOAD_QUEUE_TABLE + " where " + QUEUE_DOWN_BOOK_ID + "='" + bookID + "'");
        db.close();
    }

    /**
     * Returns the whole queue, oldest entry first by auto id, each row mapped to a
     * BookMylibraryModel.
     */
    public ArrayList<BookMylibraryModel> selectAllDownQueue() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + DOWNLOAD_QUEUE_TABLE + " ORDER BY " + QUEUE_DOWN_AUTO_ID + " ASC", null);
        ArrayList<BookMylibraryModel> arrayList = new ArrayList<BookMylibraryModel>();

        if (c.moveToFirst()) {
            do {
                BookMylibraryModel itemModel = new BookMylibraryModel();

                itemModel.setID(c.getInt(c.getColumnIndex(QUEUE_DOWN_BOOK_ID)));
                itemModel.setDownloadMangerID(c.getLong(c.getColumnIndex(QUEUE_DOWN_MANGER_ID)));

                String storedFlag = c.getString(c.getColumnIndex(DataBaseController.QUEUE_DOWN_ISWAITING));
                // Retrieve true and false in string not Boolean for SQL Lite help
                if (storedFlag.equalsIgnoreCase("true")) {
                    itemModel.setWaiting(true);
                } else {
                    itemModel.setWaiting(false);
                }
                storedFlag = c.getString(c.getColumnIndex(DataBaseController.QUEUE_DOWN_ISDOWNLOADNOW));
                // Retrieve true and false in string not Boolean for SQL Lite help
                if (storedFlag.equalsIgnoreCase("true")) {
                    itemModel.setDownloadNow(true);
                } else {
                    itemModel.setDownloadNow(false);
                }


                // The file is rebuilt from the path string that the insert methods stored with
                // File.toString.
                itemModel.setFile(new File(c.getString(c.getColumnIndex(DataBaseController.QUEUE_DOWN_FILE))));

                itemModel.setUser_ID(c.getInt(c.getColumnIndex(DataBaseController.BOOK_USERID)));
                itemModel.setTitle(c.getString(c.getColumnIndex(DataBaseController.Book_TITLE)));
                itemModel.setWriterName(c.getString(c.getColumnIndex(DataBaseController.Book_WriterName)));
                itemModel.setCoverImage(c.getString(c.getColumnIndex(DataBaseController.Book_BOOKIMG)));
                itemModel.setLinkDownload(c.getString(c.getColumnIndex(DataBaseController.QUEUE_DOWN_LINK_URL)));
                itemModel.setBookGridPositionItem(c.getInt(c.getColumnIndex(DataBaseController.QUEUE_DOWN_GRID_POSITION)));

                arrayList.add(itemModel);

            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return arrayList;

    }


    /**
     * Same query and column mapping as selectAllDownQueue, but each row fills a BookDetailModel.
     */
    public ArrayList<BookDetailModel> selectAllDownQueuedetail() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + DOWNLOAD_QUEUE_TABLE + " ORDER BY " + QUEUE_DOWN_AUTO_ID + " ASC", null);
        ArrayList<BookDetailModel> arrayList = new ArrayList<BookDetailModel>();

        if (c.moveToFirst()) {
            do {
                BookDetailModel itemModel = new BookDetailModel();

                itemModel.setID(c.getInt(c.getColumnIndex(QUEUE_DOWN_BOOK_ID)));
                itemModel.setDownloadMangerID(c.getLong(c.getColumnIndex(QUEUE_DOWN_MANGER_ID)));

                String storedFlag = c.getString(c.getColumnIndex(DataBaseController.QUEUE_DOWN_ISWAITING));
                // Retrieve true and false in string not Boolean for SQL Lite help
                if (storedFlag.equalsIgnoreCase("true")) {
                    itemModel.setWaiting(true);
                } else {
                    itemModel.setWaiting(false);
                }
                storedFlag = c.getString(c.getColumnIndex(DataBaseController.QUEUE_DOWN_ISDOWNLOADNOW));
                // Retrieve true and false in string not Boolean for SQL Lite help
                if (storedFlag.equalsIgnoreCase("true")) {
                    itemModel.setDownloadNow(true);
                } else {
                    itemModel.setDownloadNow(false);
                }


                itemModel.setFile(new File(c.getString(c.getColumnIndex(DataBaseController.QUEUE_DOWN_FILE))));

                itemModel.setUser_ID(c.getInt(c.getColumnIndex(DataBaseController.BOOK_USERID)));
                itemModel.setTitle(c.getString(c.getColumnIndex(DataBaseController.Book_TITLE)));
                itemModel.setWriterName(c.getString(c.getColumnIndex(DataBaseController.Book_WriterName)));
                itemModel.setCoverImage(c.getString(c.getColumnIndex(DataBaseController.Book_BOOKIMG)));
                itemModel.setLinkDownload(c.getString(c.getColumnIndex(DataBaseController.QUEUE_DOWN_LINK_URL)));
                itemModel.setBookGridPositionItem(c.getInt(c.getColumnIndex(DataBaseController.QUEUE_DOWN_GRID_POSITION)));


                arrayList.add(itemModel);

            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return arrayList;

    }

    // Looks the queue entry up by book id when isBookID is set, otherwise by download manager id
    public BookMylibraryModel getDownloadBookModel(long downloadID, int bookID, boolean isBookID) {
        // isBookID picks which of the two id arguments is used, and the other is ignored. When
        // several rows match, the loop writes them all into the same model, so the last row read
        // wins. Example: two rows for book 5 give the values of the second one.
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = null;

        if (isBookID) {
            c = db.rawQuery("SELECT * FROM " + DOWNLOAD_QUEUE_TABLE + " WHERE " + DataBaseController.QUEUE_DOWN_BOOK_ID + " = " + bookID, null);
        } else {
            c = db.rawQuery("SELECT * FROM " + DOWNLOAD_QUEUE_TABLE + " WHERE " + DataBaseController.QUEUE_DOWN_MANGER_ID + " = " + downloadID, null);

        }


        BookMylibraryModel itemModel = new BookMylibraryModel();
        if (c.moveToFirst()) {
            do {


                itemModel.setID(c.getInt(c.getColumnIndex(QUEUE_DOWN_BOOK_ID)));
                itemModel.setBookGridPositionItem(c.getInt(c.getColumnIndex(DataBaseController.QUEUE_DOWN_GRID_POSITION)));
                itemModel.setDownloadMangerID(c.getLong(c.getColumnIndex(QUEUE_DOWN_MANGER_ID)));
                String storedFlag = c.getString(c.getColumnIndex(DataBaseController.QUEUE_DOWN_ISWAITING));
                // Retrieve true and false in string not Boolean for SQL Lite help
                if (storedFlag.equalsIgnoreCase("true")) {
                    itemModel.setWaiting(true);
                } else {
                    itemModel.setWaiting(false);
                }
                storedFlag = c.getString(c.getColumnIndex(DataBaseController.QUEUE_DOWN_ISDOWNLOADNOW));
                // Retrieve true and false in string not Boolean for SQL Lite help
                if (storedFlag.equalsIgnoreCase("true")) {
                    itemModel.setDownloadNow(true);
                } else {
                    itemModel.setDownloadNow(false);
                }
                itemModel.setFile(new File(c.getString(c.getColumnIndex(DataBaseController.QUEUE_DOWN_FILE))));

                itemModel.setUser_ID(c.getInt(c.getColumnIndex(DataBaseController.BOOK_USERID)));
                itemModel.setTitle(c.getString(c.getColumnIndex(DataBaseController.Book_TITLE)));
                itemModel.setWriterName(c.getString(c.getColumnIndex(DataBaseController.Book_WriterName)));
                itemModel.setCoverImage(c.getString(c.getColumnIndex(DataBaseController.Book_BOOKIMG)));
                itemModel.setLinkDownload(c.getString(c.getColumnIndex(DataBaseController.QUEUE_DOWN_LINK_URL)));


            } while (c.moveToNext());
        } else {
            // No matching row makes the result null, so callers must check for null before using
            // it.
            itemModel = null;
        }


        c.close();
        db.close();
        return itemModel;
    }


    public BookMylibraryModel getFirestBookModelDownload() {
        SQLiteDatabase db = getReadableDatabase();

        ArrayList<String> bookIDs = new ArrayList<String>();


        Cursor c = null;
        try {
            c = db.rawQuery("select * from " + DataBaseController.DOWNLOAD_QUEUE_TABLE + " ORDER BY " + DataBaseController.QUEUE_DOWN_AUTO_ID + " ASC", null);


        } catch (Exception e) {
            android.util.Log.d(TAG, e.getMessage());
            e.printStackTrace();
        }


        if (c.moveToFirst()) {
            do {
                String bookID = c.getString(c.getColumnIndex(DataBaseController.QUEUE_DOWN_BOOK_ID));
                bookIDs.add(bookID);
                c.moveToNext();
            } while (c.moveToNext());
        }


        c.close();
        // The returned model is built from the first row of this second query, which is the row
        // with the smallest auto id, meaning the oldest queued entry. An empty queue returns null.
        c = db.rawQuery("SELECT  * FROM " + DataBaseController.DOWNLOAD_QUEUE_TABLE + " ORDER BY " + QUEUE_DOWN_AUTO_ID + " ASC", null);
        BookMylibraryModel itemModel = new BookMylibraryModel();
        if (c.moveToFirst()) {


            itemModel.setID(c.getInt(c.getColumnIndex(QUEUE_DOWN_BOOK_ID)));
            itemModel.setBookGridPositionItem(c.getInt(c.getColumnIndex(DataBaseController.QUEUE_DOWN_GRID_POSITION)));
            itemModel.setDownloadMangerID(c.getLong(c.getColumnIndex(QUEUE_DOWN_MANGER_ID)));
            String storedFlag = c.getString(c.getColumnIndex(DataBaseController.QUEUE_DOWN_ISWAITING));
            // Retrieve true and false in string not Boolean for SQL Lite help
            if (storedFlag.equalsIgnoreCase("true")) {
                itemModel.setWaiting(true);
            } else {
                itemModel.setWaiting(false);
            }
            storedFlag = c.getString(c.getColumnIndex(DataBaseController.QUEUE_DOWN_ISDOWNLOADNOW));
            // Retrieve true and false in string not Boolean for SQL Lite help
            if (storedFlag.equalsIgnoreCase("true")) {
                itemModel.setDownloadNow(true);
            } else {
                itemModel.setDownloadNow(false);
            }
            // The file and the other fields are copied the same way as in selectAllDownQueue, but
            // only for this single oldest row.
            itemModel.setFile(new File(c.getString(c.getColumnIndex(DataBaseController.QUEUE_DOWN_FILE))));

            itemModel.setUser_ID(c.getInt(c.getColumnIndex(DataBaseController.BOOK_USERID)));
            itemModel.setTitle(c.getString(c.getColumnIndex(DataBaseController.Book_TITLE)));
            itemModel.setWriterName(c.getString(c.getColumnIndex(DataBaseController.Book_WriterName)));
            itemModel.setCoverImage(c.getString(c.getColumnIndex(DataBaseController.Book_BOOKIMG)));
            itemModel.setLinkDownload(c.getString(c.getColumnIndex(DataBaseController.QUEUE_DOWN_LINK_URL)));


        } else {
            itemModel = null;
        }

        c.close();
        db.close();
        return itemModel;
    }

    /**
     * Deletes every queue row whose book id differs from BookID. Example: a queue of books 4, 7
     * and 9 with BookID 7 keeps only the rows for 7, and an id not in the queue empties it.
     */
    public void deleteAllDownQueeExceptONE(int BookID) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(DataBaseController.DOWNLOAD_QUEUE_TABLE, DataBaseController.QUEUE_DOWN_BOOK_ID + "!=" + BookID, null);
    }

}
