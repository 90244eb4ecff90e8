/*
 * Binds the user's library books to grid cells and lets the user delete a downloaded book or
 * cancel a queued or running download. getView builds a fresh cell on every call and sets the
 * download and delete icons from the model's downloaded and offline flags. The download queue read
 * from DataBaseController then overrides these icons: a waiting book shows a waiting layer and a
 * dismiss button, and a downloading book shows a circular progress bar fed by a background thread
 * that polls DownloadManager. The dismiss and delete buttons open confirmation dialogs that update
 * the queue, files on external storage, the database and the cell's icons. The adapter registers
 * itself with the DownProgressBar singleton, so stateChanged can replace models in its list.
 */
package com.zaltato.zaltavio.adaptor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltato.zaltavio.InternetConnectivity;
import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.database.DataBaseController;
import com.zaltato.zaltavio.models.BookMylibraryModel;
import com.zaltato.zaltavio.utils.DownProgressBar;
import com.zaltato.zaltavio.utils.DownloadQueue;
import com.zaltato.zaltavio.utils.ImageLoader;
import com.zaltato.zaltavio.utils.RateTextCircularProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class CustomMylibraryAdapter extends ArrayAdapter<BookMylibraryModel> implements
		DownProgressBar.updateDownModelAdaptorInterface {
	/**
	 * Shared with ArrayAdapter; stateChanged and the delete dialog change its entries in place.
	 */
	ArrayList<BookMylibraryModel> data = new ArrayList<BookMylibraryModel>();
	Context context;
	int layoutResourceId;
	public ImageLoader imageLoader;
	/**
	 * Holds the last file the delete dialog tried to remove.
	 */
	File file;
	/**
	 * Snapshot of the download queue, reloaded from the database on each bind and again on each
	 * dismiss click.
	 */
	ArrayList<BookMylibraryModel> booksDownQueu;
	SharedPreferences settings;
	/**
	 * The grid showing this adapter. The polling thread compares root views with it to tell
	 * whether a cell is still attached, and the offline delete path installs a new adapter on it.
	 */
	private GridView mGridView;
	protected static final String TAG = "CustomMylibraryAdapter";
	/**
	 * Set to true when the user cancels a running download; nothing in this class resets it.
	 */
	public static boolean cancel = false;
	boolean found = false, isoffline = false;
	/**
	 * Set to true before progressRuninnig is called; the polling thread loops only while it is
	 * true.
	 */
	boolean isThreadRunning;
	public CustomMylibraryAdapter(Context context, int layoutResourceId,
			ArrayList<BookMylibraryModel> data, GridView gridView) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.mGridView = gridView;
		// Registers this instance as the DownProgressBar listener so that model updates reach
		// stateChanged.
		DownProgressBar.getInstance().setListenerUpdateModel(this);
		imageLoader = new ImageLoader(context);
		// Opens the preferences file named by a string resource; the delete dialog reads the
		// current user id from it.
		settings = context.getSharedPreferences(context.getResources().getString(R.string.SharedPreferancesFileName),
				Context.MODE_PRIVATE);
		isThreadRunning = false;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call instead of reusing convertView. Each bind therefore
		// gets fresh views and listeners, and a cell replaced by a later bind leaves the grid's
		// window, which the polling thread checks.
		final RecordHolder holder = new RecordHolder();
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View view = inflater.inflate(layoutResourceId, parent, false);
		holder.txtTitle = (TextView) view.findViewById(R.id.item_namelibrary);
		holder.imageItem = (ImageView) view
				.findViewById(R.id.item_imagelibrary);
		holder.item_author = (TextView) view
				.findViewById(R.id.item_authorlibrary);
		holder.bt_Downloadbook = (ImageView) view
				.findViewById(R.id.bt_Downloadbook);
		// Both tags carry the position; for example, position 3 gives "bt_Downloadbook : 3" here
		// and "mm3" on layer_down.
		holder.bt_Downloadbook.setTag("bt_Downloadbook : " + position);
		holder.img_deletebook = (ImageView) view
				.findViewById(R.id.img_deletebook);
		holder.btnDismiss = (Button) view.findViewById(R.id.bt_downdismiss);
		holder.layer_down = (LinearLayout) view.findViewById(R.id.layer_down);
		holder.layer_down.setTag("mm" + position);
		holder.layer_waitinglibrary = (LinearLayout) view
				.findViewById(R.id.layer_waitinglibrary);
		holder.mRateTextCircularProgressBar = (RateTextCircularProgressBar) view
				.findViewById(R.id.progress_barlibrary);
		// A maximum of 100 matches the whole-percent values that the polling thread posts.
		holder.mRateTextCircularProgressBar.setMax(100);
		holder.mRateTextCircularProgressBar.clearAnimation();
		holder.mRateTextCircularProgressBar.getCircularProgressBar()
				.setCircleWidth(20);
		view.setTag(holder);
		final BookMylibraryModel bookitem = data.get(position);
		final String FilePathBold = "fonts/GE_SS_Two_Bold.ttf";
		final Typeface typeFacebold = Typeface.createFromAsset(getContext().getAssets(),
				FilePathBold);
		final String FilePathLight = "fonts/GE_SS_Two_Light.ttf";
		final Typeface typeFacelight = Typeface.createFromAsset(getContext().getAssets(),
				FilePathLight);
		imageLoader.DisplayImage(data.get(position).getCoverImage(),
				holder.imageItem);
		Log.d("title", bookitem.getTitle());
		holder.txtTitle.setTypeface(typeFacelight);
		holder.item_author.setTypeface(typeFacebold);

		// Any exception thrown while setting the title is caught and shown as a toast instead of
		// propagating.
		try {
			holder.txtTitle.setText(bookitem.getTitle());
		} catch (Exception r) {
			Toast.makeText(getContext(), "alex", Toast.LENGTH_LONG).show();
		}

		holder.item_author.setText(bookitem.getWriterName());

		// Base icon state: a book that is downloaded, or one marked offline, shows the delete
		// icon; any other book shows the download icon. The queue check below can override this.
		if (bookitem.isIsDownloaded()) {
			holder.bt_Downloadbook.setVisibility(View.INVISIBLE);
			holder.img_deletebook.setVisibility(View.VISIBLE);
		} else {
			if (bookitem.isIsoffline())
			{
				holder.bt_Downloadbook.setVisibility(View.INVISIBLE);
				holder.img_deletebook.setVisibility(View.VISIBLE);
			} else {
				holder.bt_Downloadbook.setVisibility(View.VISIBLE);
				holder.img_deletebook.setVisibility(View.INVISIBLE);
				holder.bt_Downloadbook.setBackgroundDrawable(view
						.getResources().getDrawable(R.drawable.download));
			}
		}

		// Queue rows are matched to this book by ID, and each match decides which controls show.
		DataBaseController db = new DataBaseController(context);
		booksDownQueu = db.selectAllDownQueue();
		if (booksDownQueu != null && booksDownQueu.size() != 0) {
			for (int k = 0; k < booksDownQueu.size(); k++)
			{
				if (data.get(position).getID() == booksDownQueu.get(k).getID())
				{
					BookMylibraryModel bookDBModel = booksDownQueu.get(k);
					// A waiting book hides both the download and delete icons and shows the
					// waiting layer with the dismiss button.
					if (booksDownQueu.get(k).isWaiting()) {
						holder.btnDismiss.setVisibility(View.VISIBLE);
						holder.img_deletebook.setVisibility(View.INVISIBLE);
						holder.bt_Downloadbook.setVisibility(View.INVISIBLE);
						holder.layer_waitinglibrary.setVisibility(View.VISIBLE);
					}
					else if (booksDownQueu.get(k).isDownloadNow()) {
						// A downloading book shows the progress layer and starts a polling thread
						// for this cell; each bind of such a book starts another thread.
						isThreadRunning = true;
						holder.btnDismiss.setVisibility(View.VISIBLE);
						holder.img_deletebook.setVisibility(View.INVISIBLE);
						holder.bt_Downloadbook.setVisibility(View.INVISIBLE);
						holder.layer_down.setVisibility(View.VISIBLE);
						holder.mRateTextCircularProgressBar
								.setVisibility(View.VISIBLE);
						isThreadRunning = true;
						progressRuninnig(
								bookDBModel,
								holder.mRateTextCircularProgressBar,
								holder.layer_down,
								holder.btnDismiss,
								holder.img_deletebook);
					}
					else 
					{
						// A queued book that is neither waiting nor downloading only hides the
						// dismiss button.
						holder.btnDismiss.setVisibility(View.INVISIBLE);
					}
				}
			}
		}


		/**
		 * Cancel Onclick button of Book on Mylibrary Screen
		 */
		holder.btnDismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The queue is read again at click time, so the dialog sees the book's current
				// waiting or downloading state rather than the state at bind time.
				DataBaseController db = new DataBaseController(context);
				booksDownQueu = db.selectAllDownQueue();
				for (int k = 0; k < booksDownQueu.size(); k++) {
					if (data.get(position).getID() == booksDownQueu.get(k)
							.getID()) {
						BookMylibraryModel bookDBModel = booksDownQueu
								.get(k);
						Log.d(TAG, "position " + position);
						cancelDialog(bookDBModel, holder.layer_down,
								holder.layer_waitinglibrary, holder.btnDismiss,
								holder.bt_Downloadbook, holder.img_deletebook);
					}
				}
			}
		});

		/**
		 * Delete Book from Mylibrary Screen
		 */
		holder.img_deletebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.d(TAG, "position " + position);
				// Both branches open the same dialog; with no network, isoffline is also set.
				if (!InternetConnectivity.isNetworkOnline(context)) {
					isoffline = true;
					deletDialog(bookitem, holder.img_deletebook,
							holder.bt_Downloadbook);
				} else {
					deletDialog(bookitem, holder.img_deletebook,
							holder.bt_Downloadbook);
				}

			}
		});
		return view;
	}

	/**
	 * Takes Date.toString() of the current moment, removes every space from it and prefixes
	 * "TimeStamp=".
	 */
	public static String getTimeNow() {
		String datStr = new Date().toString();
		datStr = datStr.replace(" ", "");
		return "TimeStamp=" + datStr;
	}

	/**
	 * Check if book is available in external storage or not
	 * 
	 * @param FileName (String)
	 * @return boolean
	 */
	public boolean isBookAvailable(String FileName)
	{
		// The stored path is appended to the external storage root as plain text with no separator
		// added, so it must start with one; for example, "/books/x" gives the root followed by
		// "/books/x".
		File myFile = new File(Environment.getExternalStorageDirectory()
				+ FileName);
		return myFile.exists();
	}

	/**
	 * Delete book dialog alert from library and external storage
	 * 
	 * @param bookitem BookMylibraryModel
	 * @param img_deletebook ImageView
	 * @param bt_Downloadbook ImageView
	 */
	private void deletDialog(final BookMylibraryModel bookitem,
			final ImageView img_deletebook, final ImageView bt_Downloadbook) 
	{

		// The dialog cannot be dismissed by back or outside touch, and only the Yes button changes
		// anything.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);

		alertDialogBuilder.setTitle(context.getResources().getString(R.string.deletebook));

		alertDialogBuilder
				.setMessage(context.getResources().getString(R.string.txt_yes))
				.setCancelable(false)
				.setPositiveButton(context.getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) 
							{
								// Every library row for this book ID is checked, and only a row
								// whose user ID equals the current user id in preferences (0 when
								// unset) is handled.
								DataBaseController db = new DataBaseController(getContext());
								ArrayList<BookMylibraryModel> libraryModel = db
										.getBookByBookID(bookitem.getID());
								int i = 0;

								for (i = 0; i < libraryModel.size(); i++)
								{
									if (libraryModel.get(i).getID() == bookitem.getID() &&
											libraryModel.get(i).getUser_ID() == 
											settings.getInt(getContext().getResources().getString(R.string.currentUserId),0))
									{
										found = true;
										// The file is deleted and the database row removed only
										// when the row has a non-empty path and that file exists;
										// otherwise the dialog closes with no change.
										if (!libraryModel.get(i).getPathFolder()
												.equalsIgnoreCase("")
												&& isBookAvailable(libraryModel
														.get(i).getPathFolder())
												&& found)
										{

											file = new File(
													Environment.getExternalStorageDirectory()
															+ libraryModel.get(
																	i)
																	.getPathFolder());
											Log.d("file in folder",
													file.toString() + "");
											if (file.exists())
											{
												// The result of delete is only printed; the icons
												// and the database are updated whatever the result
												// is.
												boolean result = file.delete();
												System.out
														.println("Application able to delete the file and result is: "
																+ result);
											}
											else
											{
												System.out
														.println("Application doesn't able to delete the file");
											}
											img_deletebook
													.setVisibility(View.GONE);
											bt_Downloadbook
													.setBackgroundDrawable(context
															.getResources()
															.getDrawable(
																	R.drawable.download));
											bt_Downloadbook
													.setVisibility(View.VISIBLE);

											// Removes the library row for this book and user.
											db.deleteLibs(libraryModel.get(i)
													.getID(), libraryModel.get(i).getUser_ID());

											// Marks every matching entry in the adapter's list as
											// not downloaded, so later binds show the download
											// icon.
											for (int u = 0; u < data.size(); u++) 
											{
												if (data.get(u).getID() == bookitem
														.getID())
													data.get(u).setIsDownloaded(
															false);
											}

											// With no network, the book is removed from the list
											// altogether and a new adapter over the same list is
											// set on the grid; that adapter's constructor also
											// registers it with DownProgressBar.
											if (!InternetConnectivity
													.isNetworkOnline(context)) 
											{
												for (int u = 0; u < data.size(); u++) 
												{
													if (data.get(u).getID() == bookitem
															.getID())
														data.remove(u);
												}
												CustomMylibraryAdapter adapt = new CustomMylibraryAdapter(
														context, layoutResourceId,
														data, mGridView);
												adapt.notifyDataSetChanged();
												mGridView.setAdapter(adapt);
											}
										}
									}
								}
							}
						})
				.setNegativeButton(getContext().getResources().getString(R.string.no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) 
							{
								dialog.cancel();
							}
						});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}


	/**
	 * Cancel download dialog: removes a waiting book from the queue
	 * or cancels the running download
	 * 
	 * @param model
	 * @param layer_down
	 * @param layer_waitinglibrary
	 * @param btnDismiss
	 * @param bt_Downloadbook
	 * @param img_deletebook
	 */
	private void cancelDialog(final BookMylibraryModel model,
			final LinearLayout layer_down,
			final LinearLayout layer_waitinglibrary,
			final Button btnDismiss, final ImageView bt_Downloadbook,
			final ImageView img_deletebook) {

		// The dialog cannot be dismissed by back or outside touch, and Yes acts on the model's
		// state as read at click time.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		alertDialogBuilder.setTitle(context.getResources().getString(R.string.txt_cancledownload));
		alertDialogBuilder
				.setMessage(context.getResources().getString(R.string.txt_cancltext))
				.setCancelable(false)
				.setPositiveButton(context.getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) 
							{

								// A waiting book is dropped from the waiting list through
								// DownloadQueue, and its cell returns to the download icon. A book
								// in neither state is left unchanged.
								if (model.isWaiting()) 
								{
									DownloadQueue.deleteBookFromWaitingList(context,
											model.getID());
									btnDismiss.setVisibility(View.INVISIBLE);
									layer_waitinglibrary
											.setVisibility(View.INVISIBLE);
									bt_Downloadbook.setVisibility(View.VISIBLE);
									bt_Downloadbook.setBackgroundDrawable(context
											.getResources().getDrawable(
													R.drawable.download));
								}
								else if (model.isDownloadNow()) 
								{
									// A running download is cancelled through DownloadQueue, the
									// cell returns to the download icon, and the static cancel
									// flag records the cancellation.
									DownloadQueue.cancelDownload(context,
											model.getID());
									btnDismiss.setVisibility(View.INVISIBLE);
									bt_Downloadbook.setVisibility(View.VISIBLE);
									bt_Downloadbook.setBackgroundDrawable(context
											.getResources().getDrawable(
													R.drawable.download));
									layer_down.setVisibility(View.INVISIBLE);
									cancel = true;
								}
							}
						})
				.setNegativeButton(context.getResources().getString(R.string.no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) 
							{
								dialog.cancel();
							}
						});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Handle RateTextCircularProgressBar
	 * 
	 * @param model
	 * @param progressBar
	 * @param layer_down
	 * @param btnDismiss
	 * @param img_deletebook
	 */
	private void progressRuninnig(final BookMylibraryModel model,
			final RateTextCircularProgressBar progressBar,
			final LinearLayout layer_down, final Button btnDismiss,
			final ImageView img_deletebook) {
		// DownloadManager is looked up once, then queried on each pass by the model's
		// DownloadManager id.
		final DownloadManager mgr = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		Thread progressThread = new Thread(new Runnable() {
			@Override
			public void run() 
			{

				// The thread queries the DownloadManager row with no pause between queries until
				// isDownloadNow() becomes false: once progress reaches 100, once the download
				// failed or is gone, or once the grid no longer shows this row.
				if (isThreadRunning)
				{
					while (model.isDownloadNow()) 
					{
						DownloadManager.Query q = new DownloadManager.Query();
						q.setFilterById(model.getDownloadMangerID());
						Cursor mCursor = null;
						try 
						{
							mCursor = mgr.query(q);
							// When a row is found, a failed status clears isDownloadNow, but this
							// pass still computes and posts its progress before the loop ends.
							if (mCursor.getCount() > 0)
							{
								mCursor.moveToFirst();
								if (mCursor.getInt(mCursor
										.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
									model.setDownloadNow(false);
								}
								int bytes_downloaded = mCursor.getInt(mCursor
										.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
								// The percentage is bytes so far times 100 divided by the total;
								// for example, 512000 of 2048000 gives 25. A total of 0 throws
								// ArithmeticException, which the catch below logs before the loop
								// queries again.
								int bytes_total = mCursor.getInt(mCursor
										.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
								// long arithmetic so large files don't overflow the percentage
								final int dl_progress = (int) ((bytes_downloaded * 100L)
										/ bytes_total);
								((Activity) context)
										.runOnUiThread(new Runnable() {
											// Posted to the UI thread because views may be changed
											// only there; the loop can post several of these
											// before one runs.
											@Override
											public void run() {
												progressBar
														.setProgress(dl_progress);
												// At exactly 100, the cell swaps the progress layer
												// and dismiss button for the delete icon, and
												// clearing isDownloadNow ends the loop.
												if (dl_progress == 100) {
													layer_down
															.setVisibility(View.INVISIBLE);
													btnDismiss
															.setVisibility(View.INVISIBLE);
													img_deletebook
															.setVisibility(View.VISIBLE);
													model.setDownloadNow(false);

												}
												// A row bound again, scrolled off or reloaded is no
												// longer in the grid's window; its replacement polls.
												if (layer_down.getRootView() != mGridView.getRootView()) {
													model.setDownloadNow(false);
												}
											}
										});

							}
							else
							{
								// cancelled or removed: no longer running
								model.setDownloadNow(false);
							}
						} catch (Exception e) {
							// Any exception in a pass is logged, and the loop continues with the
							// next query.
							Log.d(TAG, e.getMessage() + "");
							e.printStackTrace();
						} finally {
							// The cursor is closed on every pass, whether or not a row was found.
							if (mCursor != null) {
								mCursor.close();
							}
						}
					}
				}
			}
		});
		progressThread.start();
		isThreadRunning = true;
	}

	@Override
	public void stateChanged(BookMylibraryModel bookModel){
		for (int k = 0; k < data.size(); k++) {
			if (data.get(k).getID() == bookModel.getID()) {
				data.set(k, bookModel);
			}
		}

	}

	/**
	 * Holds the views of one cell; the click listeners and the polling thread for that cell
	 * capture these views.
	 */
	static public class RecordHolder {
		TextView txtTitle, item_author, text_price, text_like, text_download;
		ImageView imageItem, bt_Downloadbook, img_deletebook;
		LinearLayout pricelayout, layer_down, layer_waitinglibrary;
		Button btnDismiss;
		RateTextCircularProgressBar mRateTextCircularProgressBar;

	}
}
