/*
 * Shows the current user's books in a grid and opens or downloads a book when its cell is tapped.
 * With no network, onCreateView fills the grid from the local database, dropping books whose
 * stored folder is missing; online, it requests the list and getData builds the grid from the JSON
 * reply. A tap opens a stored book through encryptFile, a copy to a reader folder and
 * MuPDFActivity, or else queues it with DownloadQueue, starting DownloadManager when the queue is
 * empty. A polling thread shows progress, and DownProgressBar callbacks move that display between
 * cells.
 */
package com.zaltato.zaltavio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdf.MuPDFActivity;
import com.zaltato.zaltavio.InternetConnectivity;
import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.adaptor.CustomMylibraryAdapter;
import com.zaltato.zaltavio.database.DataBaseController;
import com.zaltato.zaltavio.jsonparser.GettingData;
import com.zaltato.zaltavio.jsonparser.GettingDataResult;
import com.zaltato.zaltavio.jsonparser.OfflineMode;
import com.zaltato.zaltavio.models.BookMylibraryModel;
import com.zaltato.zaltavio.utils.DownProgressBar;
import com.zaltato.zaltavio.utils.DownloadQueue;
import com.zaltato.zaltavio.utils.RateTextCircularProgressBar;
import com.zaltato.zaltavio.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives server replies through GettingDataResult.getData and download events through the
 * DownProgressBar singleton, which onCreateView registers this instance with.
 */
public class MyLibraryFragment extends Fragment implements GettingDataResult,
		View.OnClickListener, DownProgressBar.DownProgressBarInterface, DownProgressBar.NetworkDownInterface {

	protected static final String TAG = "MyLibraryFragment";
	/**
	 * Book list from the last server reply, in grid order; the click handler and
	 * handelViewDownload index it by grid position, so it matches the grid only in online mode.
	 * Being static, it is shared by every instance of the fragment.
	 */
	public static ArrayList<BookMylibraryModel> bookmylibrarylist = new ArrayList<BookMylibraryModel>();
	public static BookMylibraryModel bookmylibrarymodel;

	private String path;
	private GridView mGridView;
	/**
	 * Set by the offline scan and offlineBook when any stored book belongs to the current user,
	 * and by the click handler when a stored copy with a folder path was found; the click handler
	 * resets it before its database scan.
	 */
	private boolean found = false;


	private View LibraryView;
	/**
	 * Database rows left after the offline filter in onCreateView; it is the same list the offline
	 * adapter shows, so offlineBook can index it by grid position.
	 */
	private ArrayList<BookMylibraryModel> offlineLibrary;
	/**
	 * Chooses the click route: true sends taps to offlineBook, false to the server download flow.
	 */
	public static boolean isoffline;
	public static boolean downloading = false;
	OfflineMode offlineinterface;
	CustomMylibraryAdapter customlibraryadapter;
	private long downloadReference = 0;
	DownloadManager mgr;
	private Cursor mCursor = null;
	private RateTextCircularProgressBar mRateTextCircularProgressBar;
	LinearLayout layer_down;
	LinearLayout layer_waitinglibrary;


	Button bt_downdismiss;
	ImageView img_Downloadbook;
	ImageView img_deletebook;
	TextView txt_no_book;
	private SharedPreferences settings;
	/**
	 * Static bar that the polling thread's UI updates write to; each progressRuninnig call
	 * replaces it, so only the most recently passed cell's bar is updated.
	 */
	static RateTextCircularProgressBar mRateProgressBar;
	private String fileName;
	private String Link;
	private int bookid;
	private String user_id;
	private String Author;
	private String title;
	private String imgLink;
	JSONObject jObj;
	File file;
	Thread progressThread;

	/**
	 * Gate for the polling loop: the thread leaves its loop on the next pass once this is false,
	 * which onPause, updateView, networkDownDownload and updatePositionNetworkDown do.
	 */
	boolean isThradRunning = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OfflineMode, otherwise this cast throws
		// ClassCastException; the reference is used to hand the activity a new library fragment.
		offlineinterface = (OfflineMode) getActivity();

	}


	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container,
			Bundle savedInstanceState) {
		// Registers this instance with the DownProgressBar singleton so stateChanged and
		// networkDownDownload reach the fragment being created now.
		DownProgressBar.getInstance().setListener(this);
		DownProgressBar.getInstance().setListenerNetworkDownInterface(this);

		LibraryView = inflater.inflate(R.layout.fragment_library, container,
				false);
		
		settings = getActivity().getSharedPreferences(
				getResources()
						.getString(R.string.SharedPreferancesFileName), Context.MODE_PRIVATE);

		// setUpViews reads LibraryView, so it must run after the inflate above.
		setUpViews();
		txt_no_book = (TextView) LibraryView
				.findViewById(R.id.txt_nobookinblibrary);

		if (!InternetConnectivity.isNetworkOnline(getActivity())) {
			// offline mode
			DataBaseController db = new DataBaseController(getActivity());

			// select from database
			ArrayList<BookMylibraryModel> libraryModel = db.getLibrary_all();
			offlineLibrary = libraryModel;

			// Marks the current user's rows; found becomes true if any row matches, and in the
			// next loop it then gates every book, not only that user's.
			for (int j = 0; j < libraryModel.size(); j++) {
				if (libraryModel.get(j).getUser_ID() == settings
						.getInt(getActivity().getString(
								R.string.currentUserId), 0)) {

					libraryModel.get(j).setIsoffline(true);
					found = true;

				}

			}
			// Each row with a folder path is checked on disk: present ones are marked offline,
			// missing ones are removed. Rows whose path is empty stay in the list unmarked. The
			// adapter is rebuilt at each step, so the grid ends up showing the list as it stands
			// after the last row.
			if (libraryModel.size() != 0) {
				for (int k = 0; k < libraryModel.size(); k++) {
					if (!(libraryModel.get(k).getPathFolder().equalsIgnoreCase(""))) {
						if (isBookAvailable(libraryModel.get(k).getPathFolder()) && found) {

							libraryModel.get(k).setIsoffline(true);

							isoffline = true;

							customlibraryadapter = new CustomMylibraryAdapter(
									getActivity(), R.layout.library_row,
									libraryModel, mGridView);

							mGridView.setAdapter(customlibraryadapter);
						} else {
							// Only this book is unreadable: drop it and keep the others; the toast
							// tells when none is left.
							if (libraryModel.size() == 1) {
								Toast.makeText(
										getActivity(),
										getResources().getString(
												R.string.nobook),
										Toast.LENGTH_LONG).show();
							}
							// The post-decrement steps k back so the row that slides into this
							// index is checked next; e.g. removing index 2 of 5 leaves k at 1, and
							// the loop's k++ revisits index 2.
							libraryModel.remove(k--);

							customlibraryadapter = new CustomMylibraryAdapter(
									getActivity(), R.layout.library_row,
									libraryModel, mGridView);

							mGridView.setAdapter(customlibraryadapter);
						}
					}
				}
			} else {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.nobook),
						Toast.LENGTH_LONG).show();
			}
		} else
		{
			// Online: ask the server for the library of the stored user ID with type=1; the reply
			// comes back to getData under request code 1.
			isoffline = false;
			new GettingData(getActivity(), getResources().getString(
					R.string.GetWishlistbookUrl)
					+ "userID="
					+ settings.getInt(getResources().getString(
							R.string.currentUserId), 0) + "&type=1", this, 1,
					"Success", false, "Failure", false).execute();
		}




		return LibraryView;
	}

	/**
	 * setting up view 
	 */
	private void setUpViews() {
		// Find the grid view in the library layout
		mGridView = (GridView) LibraryView.findViewById(R.id.gridView1);

		// Each tap first caches that cell's child views in fields; handelViewDownload and the
		// download branch below change their visibility, so those fields refer to the last cell
		// tapped.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				/* check if internet if off then >> offline mode */

				bt_downdismiss = (Button) view
						.findViewById(R.id.bt_downdismiss);
				img_Downloadbook = (ImageView) view
						.findViewById(R.id.bt_Downloadbook);
				img_deletebook = (ImageView) view
						.findViewById(R.id.img_deletebook);

				layer_down = (LinearLayout) view.findViewById(R.id.layer_down);
				layer_waitinglibrary = (LinearLayout) view.findViewById(R.id.layer_waitinglibrary);
				
				mRateTextCircularProgressBar = (RateTextCircularProgressBar) view
						.findViewById(R.id.progress_barlibrary);
				// Percent scale, matching the 0 to 100 values the polling thread passes.
				mRateTextCircularProgressBar.setMax(100);
				mRateTextCircularProgressBar.clearAnimation();
				mRateTextCircularProgressBar.getCircularProgressBar().setCircleWidth(20);

				if (isoffline) {

					offlineBook(position);

				} else if (!InternetConnectivity
						.isNetworkOnline(getActivity())) {
					showConnectionAlertDialog();

				} else  {

						// Link is stored on the model because downloadBookNow reads it from there;
						// it is rebuilt below from the preferences, which by then hold the same
						// user and book IDs.
						Link = getResources().getString(R.string.DownloadUrl)
							+ "userID="
							+ Utils.getUserID(getActivity())
							+ "&bookID=" + bookmylibrarylist.get(position).getID();
						Log.e("url", Link);
						Log.e("name",
								bookmylibrarylist.get(position).getTitle());

						bookmylibrarylist.get(position).setUser_ID(Utils.getUserID(getActivity()));
						bookmylibrarylist.get(position).setLinkDownload(Link);

						// bookid and fileName are fields that handelViewDownload reads to name the
						// target file, so they must be set before it is called.
						bookid = bookmylibrarylist.get(position).getID();
						fileName = bookmylibrarylist.get(position).getTitle()
								+ ".pdf";
						Author = bookmylibrarylist.get(position).getWriterName();
						imgLink = bookmylibrarylist.get(position).getCoverImage();
						
						// Saves the tapped book's ID as the current book; the rebuilt Link below
						// reads it back.
						settings.edit().putInt(
								getResources().getString(
										R.string.currentBookId),
								bookmylibrarylist.get(position).getID())
								.commit();
						
						
						Link = getResources().getString(R.string.DownloadUrl)
							+ "userID="
							+ settings.getInt(getResources().getString(R.string.currentUserId), 0)
							+ "&bookID=" + settings.getInt(getResources().getString(R.string.currentBookId), 0);
						Log.e("url", Link);
						
						//select db to download book
						
						DataBaseController db = new DataBaseController(getActivity());
						// select from database
						ArrayList<BookMylibraryModel> libraryModel = db.getBookByBookID(bookid);
						// With no rows, or no row for this user whose folder path is set, the book
						// goes to handelViewDownload.
						if(libraryModel.size() != 0){
							found = false;
							for(int i = 0 ; i<libraryModel.size() ; i++){
								if(libraryModel.get(i).getID() == bookid && libraryModel.get(i).getUser_ID()==settings.getInt(getResources().getString(R.string.currentUserId), 0)){
									
									libraryModel.get(i).setIsDownloaded(true);
										
									// Only the first matching row is examined because of the break
									// below; found becomes true only when its folder path is
									// non-empty, whether the book is then opened or downloaded
									// again.
									if(!(libraryModel.get(i).getPathFolder().equalsIgnoreCase(""))){
										Log.e("path_folder *found", found+"");
										if(isBookAvailable(libraryModel.get(i).getPathFolder())){
											file = new File(
												Environment
														.getExternalStorageDirectory()
														+ "/Zaltavio/"
														+ bookid
														+ "/" + fileName);
											Log.e("path_folder *file", file.getAbsolutePath() + "");
											// file.length() is 0 when the file is missing as well
											// as when it is empty, so both cases take the
											// delete-and-retry branch.
											if (file.length()>0){
												
												try {
													File src = new File(
													Environment
													.getExternalStorageDirectory()
													+ "/Zaltavio/"
													+ bookid
													+ "/" + fileName);
													Log.e("path_folder *e", src.getAbsolutePath() + "");
													// encryptFile reorders bytes in place at offsets
													// derived from the file length; it runs once before
													// the copy and once after, so the copy in
													// /Android/System/Here is taken between the two
													// passes while the stored file gets both.
													encryptFile(src);
													File dir = new File(Environment.getExternalStorageDirectory()
															+ "/Android/System/Here");
													dir.mkdirs();
													File dst = new File(Environment.getExternalStorageDirectory()
															+ "/Android/System/Here/" + fileName);
													InputStream in = new FileInputStream(src);
													OutputStream out = new FileOutputStream(dst);
													// Copies in 1 KB chunks until read returns -1 at end
													// of file.
													byte[] buf = new byte[1024];
													int len;
													while ((len = in.read(buf)) > 0) {
													    out.write(buf, 0, len);
													}
													encryptFile(src);
													in.close();
													out.close();
												} catch (Exception e1) {
													e1.printStackTrace();
													// The copy failed: scramble the book again and open no reader.
													encryptFile(file);
													Toast.makeText(getActivity(), "Could not open the book",Toast.LENGTH_LONG).show();
													return;
												}
												
												// The reader is given the copy's path, not the
												// stored file under /Zaltavio.
												Uri uri = Uri.parse(Environment.getExternalStorageDirectory()
														+ "/Android/System/Here/" + fileName);
												try {
													Intent intent = new Intent(
															getActivity(),
															MuPDFActivity.class);
													intent.setAction(Intent.ACTION_VIEW);
													intent.setData(uri);

													startActivity(intent);

												} catch (Exception e) {
													Log.d(TAG, e.getMessage());
													e.printStackTrace();

												}

											}else{
												// An empty or missing file is removed so a fresh
												// download can replace it; the database row is not
												// touched here.
												file.delete();
												Toast.makeText(getActivity(), "Try to download the book again",Toast.LENGTH_LONG).show();
											}
											
										}else{
											// Folder path is recorded but the folder is missing on
											// disk: download again into /Zaltavio/<ID>/ with the
											// same steps as handelViewDownload.
											File direct = new File(
													Environment
															.getExternalStorageDirectory()
															+ "/Zaltavio/"
															+ bookmylibrarylist
																	.get(position)
																	.getID()
															+ "/");

												if (!direct.exists()) {
													direct.mkdirs();
												}
												img_Downloadbook
														.setVisibility(View.INVISIBLE);
												bt_downdismiss.setVisibility(View.VISIBLE);
												
												img_deletebook.setVisibility(View.INVISIBLE);
												// With an empty queue this book downloads at once:
												// it joins the queue, the progress layer shows,
												// polling starts, and a DownloadManager job is
												// enqueued. isThradRunning is set before
												// progressRuninnig so the new thread's first check
												// passes.
												if (DownloadQueue
														.isQueueEmpty(getActivity())) {


													bookmylibrarylist.get(position).setBookGridPositionItem(position);
													bookmylibrarylist.get(position).setWaiting(false);
													bookmylibrarylist.get(position).setDownloadNow(true);
													

													File bookFile = new File(
															Environment
																	.getExternalStorageDirectory()
																	+ "/Zaltavio/"
																	+ bookid
																	+ "/"
																	+ fileName);
													
													bookmylibrarylist.get(position).setFile(bookFile);

													DownloadQueue
															.addInDownloQueue(
																	bookmylibrarylist
																			.get(position),
																	getActivity());

													layer_down
															.setVisibility(View.VISIBLE);

													isThradRunning = true;
													progressRuninnig(
															bookmylibrarylist
																	.get(position),
															mRateTextCircularProgressBar,
															layer_down,
															bt_downdismiss,
															img_deletebook);
													downloadBookNow(bookmylibrarylist
															.get(position));

												} else {

													// Another download is active: the book is only
													// marked waiting and queued; no DownloadManager job
													// is started here.
													bookmylibrarylist
															.get(position)
															.setBookGridPositionItem(
																	position);

													File bookFile = new File(
															Environment
																	.getExternalStorageDirectory()
																	+ "/Zaltavio/"
																	+ bookid
																	+ "/"
																	+ fileName);

													/**
													 * next download for books
													 * in queue
													 */
													
													
													bookmylibrarylist.get(position).setWaiting(true);
													bookmylibrarylist.get(position).setDownloadNow(false);
													bookmylibrarylist.get(position).setFile(bookFile);
													
													bt_downdismiss
															.setVisibility(View.VISIBLE);

													layer_waitinglibrary
															.setVisibility(View.VISIBLE);

													// This check only logs; the book is queued whatever
													// it returns.
													if (!DownloadQueue
															.isDownloadMangerRunning(getActivity())) {
														Log.d("com.zaltato.zaltavio",
																"Download noooooooow");
													}
													DownloadQueue
															.addInDownloQueue(
																	bookmylibrarylist
																			.get(position),
																	getActivity());

												}
										}
										found = true;
									}
									break;
								
								}
							}
							// Reached when no matching row had a folder path.
							if(!found){
								handelViewDownload(position);
							}
						}else{
							handelViewDownload(position);
						}
					}
					
			}

		});


	}

	/**
	 * pathname is appended straight after the external storage root, so stored paths need a
	 * leading slash; e.g. "/Zaltavio/12" gives <root>/Zaltavio/12. Returns true for a folder as
	 * well as a file.
	 */
	public boolean isBookAvailable(String pathname) {
		File myFile = new File(Environment.getExternalStorageDirectory()
				+ pathname);
		return myFile.exists();
	}

	@Override
	public void getData(int requestCode, boolean resultFlag, String data) {
		// resultFlag false means the request did not complete and shows the connection dialog;
		// true means data holds the server's reply or a status string.
		if (resultFlag) {
			switch (requestCode) {
			
			case 1:
				// failure

				if (data.equals("0")) {
					// "0" means the user has no books: the empty-library text is shown and the
					// grid is left as it was.
					txt_no_book.setVisibility(View.VISIBLE);
				} else if (data.equals("-5")) {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.Toast_ServerError),
							Toast.LENGTH_LONG).show();
				} else if (data.equals("-6")) {

					Toast.makeText(getActivity(),
							getResources().getString(R.string.Toast_failinrequest),
							Toast.LENGTH_LONG).show();
				} else if (data != null) {
					try {

						// Cleared first so a new reply replaces the list instead of appending; if
						// parsing fails part-way, the list keeps the books read so far but the
						// adapter is not rebuilt.
						bookmylibrarylist.clear();

						JSONArray jsonArr = new JSONArray(data);

						for (int i = 0; i < jsonArr.length(); i++) {

							jObj = jsonArr.getJSONObject(i);
							bookmylibrarymodel = new BookMylibraryModel();
							bookmylibrarymodel.setID(jObj.getInt("ID"));

							bookmylibrarymodel.setTitle(jObj.getString("Title"));

							bookmylibrarymodel.setCoverImage(jObj
									.getString("CoverImage"));

							bookmylibrarymodel.setWriterName(jObj
									.getString("WriterName"));

							bookmylibrarymodel.setCurrentPrice(jObj
									.getInt("CurrentPrice"));

							bookmylibrarymodel.setLikeNumber(jObj
									.getInt("LikeNumber"));

							bookmylibrarymodel.setDownloadNumber(jObj
									.getInt("DownloadNumber"));

							bookmylibrarymodel.setUserBookType(jObj
									.getInt("UserBookType"));

							bookmylibrarymodel
									.setWriterID(jObj.getInt("WriterID"));

							bookmylibrarymodel
									.setBooksCount(jObj.getInt("BooksCount"));
							
							Log.e("_ID", jObj.getInt("ID") + "");
							Log.e("_Title", jObj.getString("Title"));
							Log.e("_Cover image", jObj.getString("CoverImage"));

							// These fields and the preference writes below run for every book, so
							// after the loop they hold the last book of the array; e.g. with IDs
							// 4, 9, 15 the stored currentBookId is 15.
							fileName = jObj.getString("Title") + ".pdf";
							title = jObj.getString("Title");
							Author = jObj.getString("WriterName");
							bookid = jObj.getInt("ID");
							imgLink = jObj.getString("CoverImage");
							
							
							settings.edit()
									.putInt(getResources().getString(
											R.string.currentBookId), bookid)
									.commit();
							
							settings.edit()
							.putString(getResources().getString(
									R.string.currentFillname), fileName)
							.commit();
					
							settings.edit()
							.putInt(getResources().getString(
									R.string.currentWriterId), jObj.getInt("WriterID"))
							.commit();
							
							
							
							// A book counts as downloaded only when the database has a row for the
							// same book and current user whose folder path is set and exists on
							// disk.
							DataBaseController db = new DataBaseController(getActivity());
							// select from database
							ArrayList<BookMylibraryModel> libraryModel = db.getBookByBookID(bookid);
					
							for(int j = 0 ; j<libraryModel.size() ; j++){
								if(libraryModel.get(j).getID() == bookid && libraryModel.get(j).getUser_ID()==settings.getInt(getActivity().getString(R.string.currentUserId), 0)){
									if(!(libraryModel.get(j).getPathFolder().equalsIgnoreCase("")) && isBookAvailable(libraryModel.get(j).getPathFolder())){
										bookmylibrarymodel.setIsDownloaded(true);
									}
								}
							}
							bookmylibrarylist.add(bookmylibrarymodel);
							
							
						}

						// The grid gets a new adapter over the static list once all items are
						// read.
						customlibraryadapter = new CustomMylibraryAdapter(
								getActivity(), R.layout.library_row,
								bookmylibrarylist, mGridView);

						mGridView.setAdapter(customlibraryadapter);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				

				break;

			default:
				break;
			}
		} else {
			// connection faild

			showConnectionAlertDialog();

		}
	}

	/**
	 * Swaps byte pairs in place at offsets computed from the file length. Worked example, length
	 * 123456: six digits so rest is 3, pow 1000, sPow 100, arg 7000, loopCount 123456/7000 = 17.
	 * The first loop swaps (0, 10), (70, 117) up to (420, 652); the second swaps (6900, 7000),
	 * (13900, 14000) up to (118900, 119000). Any exception, such as a length under 100 with no
	 * third digit, is printed and leaves the remaining swaps undone.
	 */
	public void encryptFile(File file) {
		try {

			RandomAccessFile rf = new RandomAccessFile(file, "rw");

			Long fileSize = rf.length();

			String fileSizeString = fileSize.toString();

			Integer fileSizeLen = fileSizeString.length();

			Integer digit1 = Integer
					.parseInt(fileSizeString.substring(0, 1));

			Integer digit3 = Integer
					.parseInt(fileSizeString.substring(2, 3));

			Integer rest = 0;

			// Lengths of up to four digits keep rest at 0, so arg exceeds the length and the
			// second loop does nothing; e.g. length 5000 gives pow 10000, arg 70000, loopCount 0.
			if (fileSizeLen > 4)
				rest = 3;

			Double pow = Math.pow(10, fileSizeLen - rest);

			Integer sPow = pow.intValue() / 10;

			Integer arg = pow.intValue() * 7;

			Integer loopCount = ((fileSize.intValue() / arg));

			Integer curFirstByte = digit1 - 1;

			Integer curLastByte = digit3 + 7;
		
			// Always seven swaps: the second offset starts between 7 and 16 and grows by 107, so
			// it reaches 700 after seven steps. A file shorter than an offset makes readByte throw
			// EOFException, which the catch prints.
			for (; curLastByte < 700; curFirstByte += 70, curLastByte += 107) {

				swapBytes(rf, curFirstByte, curLastByte);	

			}

			// Each pass swaps the byte at a multiple of arg with the one sPow bytes before it;
			// loopCount counts whole arg-sized blocks, so every offset stays inside the file.
			for (int i = 1; i <= loopCount; i++) {
				Integer byte2 = arg * i;
				swapBytes(rf, (byte2 - sPow), byte2);
			}

			rf.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads both bytes before writing so neither value is lost; the caller owns raf and closes it.
	 */
	public void swapBytes(RandomAccessFile raf, int pos1, int pos2)
			throws IOException {
		raf.seek(pos1);
		Byte temp1 = raf.readByte();
		raf.seek(pos2);
		Byte temp2 = raf.readByte();
		raf.seek(pos2);
		raf.write(temp1);
		raf.seek(pos1);
		raf.write(temp2);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Thread.interrupted() only tests and clears the interrupt flag of the calling thread; the
		// polling thread stops through isThradRunning or the book's downloadNow flag.
		Thread.interrupted();
	}

	/**
	 * Opens a stored book in offline mode. It indexes offlineLibrary by grid position, which lines
	 * up because the offline adapter was built on that same list after filtering.
	 */
	private void offlineBook(int position) {

		
		// the books the grid shows, in its order
		ArrayList<BookMylibraryModel> libraryModel = offlineLibrary;

		// Sets found if any row belongs to the current user; found is not cleared here, so a true
		// value from an earlier scan carries over.
		for (int i = 0; i < libraryModel.size(); i++) {
			if (libraryModel.get(i).getUser_ID() == settings
					.getInt(getResources().getString(
							R.string.currentUserId), 0)) {
				found = true;
				break;
			}
		}

		if (libraryModel != null
				&& !(libraryModel.get(position).getPathFolder()
						.equalsIgnoreCase("")) && isBookAvailable(libraryModel.get(position)
						.getPathFolder()) && found) {

			// The path uses the stored ID and title as they are, e.g. ID 12 and title T give
			// <root>/Zaltavio/12/T; the copy below uses the same title as its file name.
			file = new File(
					Environment.getExternalStorageDirectory()
							+ "/Zaltavio/"
							+ libraryModel.get(position).getID()
							+ "/"
							+ libraryModel.get(position)
									.getTitle());

			Log.d("file file file", file.toString() + "");
			if (file.length()>0){
				
				try {
	    			File src = new File(Environment.getExternalStorageDirectory()
							+ "/Zaltavio/"
							+ libraryModel.get(position).getID()
							+ "/"
							+ libraryModel.get(position)
									.getTitle());
	
					// Same two-pass reordering around the copy as in the online click path.
					encryptFile(src);		
					File dir = new File(Environment.getExternalStorageDirectory()
							+ "/Android/System/Here");
					dir.mkdirs();
					File dst = new File(Environment.getExternalStorageDirectory()
							+ "/Android/System/Here/" + libraryModel.get(position)
							.getTitle());
					InputStream in = new FileInputStream(src);
					OutputStream out = new FileOutputStream(dst);
					byte[] buf = new byte[1024];
					int len;
					while ((len = (in.read(buf))) > 0) {
					    out.write(buf, 0, len);
					}
					encryptFile(src);
					in.close();
					out.close();
	   			} catch (Exception e1) {
	   				e1.printStackTrace();
	   				// The copy failed: scramble the book again and open no reader.
	   				encryptFile(file);
	   				Toast.makeText(getActivity(), "Could not open the book",Toast.LENGTH_LONG).show();
	   				return;
	   			}
			
				Uri uri = Uri.parse(Environment.getExternalStorageDirectory()
						+ "/Android/System/Here/" + libraryModel.get(position).getTitle());
				Intent intent = new Intent(getActivity(),
						MuPDFActivity.class);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(uri);

				startActivity(intent);
				
			}else{
				file.delete();
				Toast.makeText(getActivity(), "Try to download the book again",Toast.LENGTH_LONG).show();
			}
		}
		
	}

	/**
	 * Starts or queues the download of the tapped book. It relies on state the click handler sets
	 * just before: the cached cell views, the model's Link and user ID, and the bookid and
	 * fileName fields that name the target file.
	 */
	private void handelViewDownload(int position) {
		File direct = new File(
				Environment
						.getExternalStorageDirectory()
						+ "/Zaltavio/"
						+ bookmylibrarylist
								.get(position)
								.getID()
						+ "/");

		if (!direct.exists()) {
			direct.mkdirs();
		}
		img_Downloadbook
				.setVisibility(View.INVISIBLE);
		bt_downdismiss
				.setVisibility(View.VISIBLE);
		img_deletebook
				.setVisibility(View.INVISIBLE);

		// Empty queue: download now; otherwise mark the book waiting and queue it.
		if (DownloadQueue
				.isQueueEmpty(getActivity())) {


			bookmylibrarylist.get(position)
					.setBookGridPositionItem(
							position);
			
			bookmylibrarylist.get(position).setWaiting(false);
			bookmylibrarylist.get(position).setDownloadNow(true);
			

			File bookFile = new File(
					Environment
							.getExternalStorageDirectory()
							+ "/Zaltavio/"
							+ bookid
							+ "/"
							+ fileName);

			bookmylibrarylist.get(position).setFile(bookFile);

			DownloadQueue
					.addInDownloQueue(
							bookmylibrarylist
									.get(position),
							getActivity());

			layer_down
					.setVisibility(View.VISIBLE);


			/**
			 * Handel Progress Bar
			 **/

			progressRuninnig(
					bookmylibrarylist
							.get(position),
					mRateTextCircularProgressBar,
					layer_down,
					bt_downdismiss,
					img_deletebook);

			// The polling thread starts before downloadBookNow stores the job ID on the model, so
			// its earliest queries filter on the ID the model held before; a query with no row is
			// skipped.
			downloadBookNow(bookmylibrarylist
					.get(position));

		} else {

			bookmylibrarylist
					.get(position)
					.setBookGridPositionItem(
							position);

			
			File bookFile = new File(
					Environment
							.getExternalStorageDirectory()
							+ "/Zaltavio/"
							+ bookid
							+ "/"
							+ fileName);

			/**
			 * next download 
			 */
			
			
			bookmylibrarylist.get(position).setWaiting(true);
			bookmylibrarylist.get(position).setDownloadNow(false);
			bookmylibrarylist.get(position).setFile(bookFile);
			
			bt_downdismiss
					.setVisibility(View.VISIBLE);


			layer_waitinglibrary
					.setVisibility(View.VISIBLE);

			// This check only logs; the book is queued whatever it returns.
			if (!DownloadQueue
					.isDownloadMangerRunning(getActivity())) {
				Log.d("com.zaltato.zaltavio",
						"Download noooooooow");
			}

			DownloadQueue
					.addInDownloQueue(
							bookmylibrarylist
									.get(position),
							getActivity());

		}

	}

	/**
	 * Enqueues a DownloadManager job for the model's Link, saving to
	 * <root>/Zaltavio/<ID>/<title>.pdf, and records the returned job ID on the model and in the
	 * database, and the book ID as currentBookDownId in preferences.
	 */
	private void downloadBookNow(BookMylibraryModel bookModel) {
		
			mgr = (DownloadManager) getActivity().getSystemService(
					Context.DOWNLOAD_SERVICE);

			Uri downloadUri = Uri.parse(bookModel.getLinkDownload());

			DownloadManager.Request request = new DownloadManager.Request(
					downloadUri);

			// Wi-Fi or mobile data, but not while roaming.
			request.setAllowedNetworkTypes(
					DownloadManager.Request.NETWORK_WIFI
							| DownloadManager.Request.NETWORK_MOBILE)
					.setAllowedOverRoaming(false).setTitle(bookModel.getTitle())
					.setDescription("Download from Zaltavio ...")
					.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory()
							+ "/Zaltavio/"
									+ bookModel.getID()
									+ "/",
							bookModel.getTitle() + ".pdf")));
			
			// enqueue returns at once with the job ID; the transfer itself runs in the system
			// service.
			downloadReference = mgr.enqueue(request);
			
			bookModel.setDownloadMangerID(downloadReference);
			
			// to update db to put downloaded manger id
			DataBaseController db = new DataBaseController(getActivity());
			db.updatDownloadMangerID(bookModel);
			
			settings = getActivity().getSharedPreferences(
					getResources().getString(R.string.SharedPreferancesFileName), Context.MODE_PRIVATE);
			
			settings.edit().putInt(getResources().getString(R.string.currentBookDownId), bookModel.getID()).commit();

	}

	/**
	 * Starts a thread that polls DownloadManager for the model's job and pushes the percentage to
	 * the static mRateProgressBar on the UI thread. The loop runs while the model's downloadNow
	 * flag and isThradRunning are both true, and ends on the first exception, when the activity is
	 * gone, or when 100 percent clears downloadNow.
	 */
	private void progressRuninnig(final BookMylibraryModel model,
			RateTextCircularProgressBar progressBar,
			final LinearLayout layer_down, final Button btnDismiss,
			final ImageView img_deletebook) {
		
		mRateProgressBar = progressBar;
		if (this.getActivity() != null) {
			mgr = (DownloadManager) getActivity().getSystemService(
					Context.DOWNLOAD_SERVICE);
		}
		
		progressThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				while (model.isDownloadNow()) {
					if(isThradRunning){
						DownloadManager.Query q = new DownloadManager.Query();
						Log.d("model.getDownloadMangerID()", model.getDownloadMangerID() +"");
						q.setFilterById(model
								.getDownloadMangerID());
						try {
							// Each pass opens and closes its own cursor filtered to the one job
							// ID.
							Cursor mCursor = mgr.query(q);
							
							if (mCursor.getCount() > 0) {
								mCursor.moveToFirst();
								// Status
								int bytes_downloaded = mCursor
										.getInt(mCursor
												.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
		
								int bytes_total = mCursor
										.getInt(mCursor
												.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
		
								// Multiplying by 100L keeps the product in long range; e.g. 512000
								// of 2048000 bytes gives 25. DownloadManager reports -1 while the
								// size is unknown, giving a negative value, and a total of 0
								// throws ArithmeticException, which ends the loop through the
								// catch.
								dl_progress = bytes_downloaded * 100L
										/ bytes_total;
	
								final int progressPercent = (int) dl_progress;
								Log.e("MyLibraryFragmentdl_progress1111",
										progressPercent + "");
								Log.e("MyLibraryFragmentdl_progress1111",
										model.getTitle() + "");
								
								if (MyLibraryFragment.this.getActivity() == null){
									return;
								}
								MyLibraryFragment.this
								.getActivity()
								.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// Writes to the static bar, so a later progressRuninnig
										// call redirects this thread's updates to the newer cell's
										// bar.
										mRateProgressBar
												.setProgress(progressPercent);
										Log.e("MyLibraryFragmentdl_progress222",
												progressPercent + "");

										// Only an exact 100 ends the display: the progress layer
										// and dismiss button hide, delete shows, and clearing
										// downloadNow ends the polling loop on its next check.
										if (progressPercent == 100) {

											layer_down
													.setVisibility(View.INVISIBLE);
											btnDismiss
													.setVisibility(View.INVISIBLE);
											img_deletebook
													.setVisibility(View.VISIBLE);

											model.setDownloadNow(false);
										}

									}
								});
							}
							mCursor.close();
						} catch (Exception e) {
							Log.d(TAG, ""+e.getMessage());
							e.printStackTrace();
							break;
						}
					}else{
						break;
					}
				}
			}
		});
		
		progressThread.start();
		isThradRunning = true;
		
		
	}

	/**
	 * Last computed percentage, written by the polling thread.
	 */
	long dl_progress;

	/**
	 * Called through DownProgressBar: getState gives the book to show as downloading and
	 * getDownloadedModel the earlier one; nothing changes unless the former is non-null.
	 */
	@Override
	public void stateChanged() {
		BookMylibraryModel downLoadReciverBook = DownProgressBar.getInstance()
				.getState();
		BookMylibraryModel bookPrevDonDownloadModel = DownProgressBar.getInstance().getDownloadedModel();
		if (downLoadReciverBook != null) {
			updateView(bookPrevDonDownloadModel, downLoadReciverBook);
		}

	}

	/**
	 * Finds the grid cells of both books by ID and restyles them: the earlier book's cell loses
	 * its progress display, and the new one gets a progress display and a fresh polling thread.
	 */
	private void updateView(BookMylibraryModel bookPrevDonDownloadModel,
			BookMylibraryModel bookDBModel) {
		View vPreviousDoeDownloaded = null;
		View vDownNow = null;
		for (int m = 0; m < mGridView.getCount(); m++) {
			BookMylibraryModel bookinGridDownNowModel = (BookMylibraryModel) mGridView
					.getItemAtPosition(m);
			if (bookDBModel != null
					&& bookinGridDownNowModel != null
					&& bookinGridDownNowModel.getID() == bookDBModel.getID()) {
				// getChildAt takes an index among visible cells, so the position is offset by the
				// first visible one; e.g. position 6 with first visible 4 gives child 2.
				// Off-screen books give null and their cell is left untouched.
				vDownNow = mGridView.getChildAt(m
						- mGridView.getFirstVisiblePosition());
				break;
			}
		}
		for (int u = 0; u < mGridView.getCount(); u++) {
			BookMylibraryModel bookinGridDoneDownModel = (BookMylibraryModel) mGridView
					.getItemAtPosition(u);
			if (bookPrevDonDownloadModel != null
					&& bookinGridDoneDownModel != null
					&& bookinGridDoneDownModel.getID() == bookPrevDonDownloadModel
							.getID()) {
				vPreviousDoeDownloaded = mGridView.getChildAt(u
						- mGridView.getFirstVisiblePosition());
				break;
			}
		}
		
		if (MyLibraryFragment.this.getActivity() != null) {
			
			if (vPreviousDoeDownloaded != null) {
				
				// Stops the polling thread for the earlier book before the new one is started
				// below.
				isThradRunning = false;
				ImageView bt_DownloadbookPrev = (ImageView) vPreviousDoeDownloaded
						.findViewById(R.id.bt_Downloadbook);
	
				// CustomMylibraryAdapter.cancel is a static flag; when set, the download button
				// comes back and the flag is reset so the next change takes the other branch.
				if (CustomMylibraryAdapter.cancel) {
					// cancel btn else it will be download btn
					bt_DownloadbookPrev.setVisibility(View.VISIBLE);
					CustomMylibraryAdapter.cancel = false;
				} else {
					LinearLayout layer_waitinglibrary = (LinearLayout) vPreviousDoeDownloaded
							.findViewById(R.id.layer_waitinglibrary);
					ImageView img_deletebookdy = (ImageView) vPreviousDoeDownloaded
							.findViewById(R.id.img_deletebook);
	
					img_deletebookdy.setVisibility(View.VISIBLE);
					bt_DownloadbookPrev.setVisibility(View.INVISIBLE);
					layer_waitinglibrary.setVisibility(View.INVISIBLE);
				}
			}
	
			if (vDownNow != null) {
				
				final Button btnDismiss = (Button) vDownNow
						.findViewById(R.id.bt_downdismiss);
				LinearLayout layer_down = (LinearLayout) vDownNow
						.findViewById(R.id.layer_down);
				LinearLayout layer_waitinglibrary = (LinearLayout) vDownNow
						.findViewById(R.id.layer_waitinglibrary);
	
				ImageView bt_Downloadbook = (ImageView) vDownNow
						.findViewById(R.id.bt_Downloadbook);
				ImageView img_deletebook = (ImageView) vDownNow
						.findViewById(R.id.img_deletebook);
				layer_down.setVisibility(View.VISIBLE);
	
				RateTextCircularProgressBar mRateTextCircularProgressBar = (RateTextCircularProgressBar) vDownNow
						.findViewById(R.id.progress_barlibrary);
	
				mRateTextCircularProgressBar.setVisibility(View.VISIBLE);
	
				progressRuninnig(bookDBModel, mRateTextCircularProgressBar,
						layer_down, btnDismiss, img_deletebook);
				isThradRunning = true;
				btnDismiss.setVisibility(View.VISIBLE);
	
				img_deletebook.setVisibility(View.INVISIBLE);
				bt_Downloadbook.setVisibility(View.INVISIBLE);
				layer_waitinglibrary.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Stops polling and asks the host activity to show a new MyLibraryFragment, which builds its
	 * grid from the database if the network is still down when it is created.
	 */
	@Override
	public void networkDownDownload() {
		if(getActivity() != null){
		isThradRunning = false;
		offlineinterface.offlinmode(new MyLibraryFragment());
		}
	}

	/**
	 * Restores a cell to its not-downloaded look: dismiss and progress hidden, download button
	 * shown with the download drawable. The cell is found as in updateView, so an off-screen
	 * position changes nothing.
	 */
	private void updatePositionNetworkDown(int positionNetworkDown) {
		isThradRunning = false;
		View vPositionNetwork = mGridView.getChildAt(positionNetworkDown
				- mGridView.getFirstVisiblePosition());

		if (vPositionNetwork != null && this.getActivity() != null) {
			Button btnDismiss = (Button) vPositionNetwork
					.findViewById(R.id.bt_downdismiss);
			ImageView bt_Downloadbook = (ImageView) vPositionNetwork
					.findViewById(R.id.bt_Downloadbook);
			LinearLayout layer_down = (LinearLayout) vPositionNetwork
					.findViewById(R.id.layer_down);
			
			btnDismiss.setVisibility(View.INVISIBLE);
			bt_Downloadbook.setVisibility(View.VISIBLE);
			bt_Downloadbook.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.download)); 
			layer_down.setVisibility(View.INVISIBLE);
			
			
			
		}
	}

	/**
	 * Modal dialog shown when the library cannot be loaded or a tap needs the network. It cannot
	 * be closed by back or an outside touch; each button dismisses it first.
	 */
	private void showConnectionAlertDialog() {

		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_offlinemod);
		dialog.setCancelable(false);
		Button bt_tryagain = (Button) dialog.findViewById(R.id.bt_tryagain);

		Button bt_dismiss = (Button) dialog.findViewById(R.id.bt_dialogcancel);

		Button bt_offline = (Button) dialog.findViewById(R.id.bt_offlinemode);

		// The offline button is made visible only when the stored logged-in flag is true;
		// otherwise it keeps the layout's visibility.
		if (settings.getBoolean(
				getResources().getString(R.string.userLogged), false))
			/* visible offline mode button */
			bt_offline.setVisibility(View.VISIBLE);

		bt_tryagain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// Try again and offline mode both hand the activity a new fragment, whose
				// onCreateView picks the online or offline branch from the connection at that
				// time.
				offlineinterface.offlinmode(new MyLibraryFragment());

			}

		});

		bt_dismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();


				// Cancel closes the whole host activity.
				getActivity().finish();

			}

		});

		bt_offline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				offlineinterface.offlinmode(new MyLibraryFragment());

			}

		});

		dialog.show();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the polling thread on its next check; onResume does not restart it.
		isThradRunning = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-setting the adapter redraws the visible cells from the current model flags after
		// returning to the screen.
		if(customlibraryadapter != null){
			customlibraryadapter.notifyDataSetChanged();
			mGridView.setAdapter(customlibraryadapter);
		}
	}
}
