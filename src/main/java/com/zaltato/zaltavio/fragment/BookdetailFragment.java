/*
 * Shows the details of one book and runs the download and reading of that book. The book, writer
 * and like data arrive through a chain of server requests. Request code 1 loads the book and then
 * asks for the writer, and code 2 loads the writer and then asks for the like state. Code 3 sets
 * the like button and restores any queued or running download. The static bookdetail and
 * writermodel fields cache the last result so a later instance can redraw without the network, and
 * onDestroy clears them. A download is added to DownloadQueue, given to DownloadManager and
 * tracked by a polling thread, while reading copies the stored PDF into a second folder and opens
 * it in MuPDFActivity.
 */
package com.zaltato.zaltavio.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdf.MuPDFActivity;
import com.zaltato.zaltavio.InternetConnectivity;
import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.database.DataBaseController;
import com.zaltato.zaltavio.jsonparser.DeletingData;
import com.zaltato.zaltavio.jsonparser.DeletingDataResult;
import com.zaltato.zaltavio.jsonparser.GettingData;
import com.zaltato.zaltavio.jsonparser.GettingDataResult;
import com.zaltato.zaltavio.jsonparser.PostingData;
import com.zaltato.zaltavio.jsonparser.PostingDataResult;
import com.zaltato.zaltavio.jsonparser.Updatingprogress;
import com.zaltato.zaltavio.models.BookDetailModel;
import com.zaltato.zaltavio.models.BookMylibraryModel;
import com.zaltato.zaltavio.models.WriterInfoModel;
import com.zaltato.zaltavio.utils.DownProgressBar;
import com.zaltato.zaltavio.utils.DownloadQueue;
import com.zaltato.zaltavio.utils.ImageLoader;
import com.zaltato.zaltavio.utils.RateTextCircularProgressBar;
import com.zaltato.zaltavio.view.BookDetailActivity;
import com.zaltato.zaltavio.view.ShowbookActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements several callback interfaces. GettingDataResult receives the three chained detail
 * requests, PostingDataResult receives the wishlist-add and like posts, and DeletingDataResult
 * receives the wishlist removal. The DownProgressBar interfaces report queue state changes and
 * loss of network during a download, and the shared View.OnClickListener routes every button on
 * the screen.
 */
public class BookdetailFragment extends Fragment implements
		GettingDataResult, PostingDataResult, View.OnClickListener,Updatingprogress,DeletingDataResult,DownProgressBar.updateDownModeldetailsInterface,DownProgressBar.NetworkDownInterface{
	
	protected static final String TAG = "BookdetailFragment";
	private String LOG_TAG="bookdetailview";
	ImageView bt_closed;
	Button bt_sharedetail, bt_likedetail;
	private DataBaseController db;
	private SharedPreferences settings;
	private int id;
	View bookdetailview;
	public ImageLoader imageLoader;
	/**
	 * Static, so it outlives the fragment: onCreateView redraws from it when writermodel is also
	 * set, and onDestroy nulls it unless a download is running. The cancel button replaces it with
	 * the matching download-queue row.
	 */
	public static BookDetailModel bookdetail = null;
	ImageView img_bookcoverdetail, img_Author,img_Downloadbook;
	TextView text_pricedetail, text_downloaddetail, text_likedetail,
			item_namedetail, item_authordetail, txt_Download, txt_Readbook,
			 txt_Inwithlist,txt_removefromwithlist, txt_Showbook,  txt_Aboutdetailbookview,txt_Informationaboutbook,
			txt_Date_Publication,txt_Numberpage,txt_Specification,txt_Aboutauthor,txt_Aboutdetailbook,
			text_Authordata,txt_FollowAuthor,txt_hint,text_face,text_twiter,text_website,
			cancle_Download;
	/**
	 * Whether the current user likes this book; set from the reply to request 3 and flipped by
	 * each successful like post in postData.
	 */
	boolean isLIke;
	/**
	 * Static flag read by onDestroy; while true, leaving the screen cancels the DownloadManager
	 * job instead of clearing the cached statics. The download-complete receiver sets it back to
	 * false.
	 */
	public static boolean downloading = false;
	/**
	 * fileName is the PDF name built by bookFileName. It is reused for the download destination,
	 * the library path, the reader copy and the delete-on-empty checks, so all of these must agree
	 * on it.
	 */
	private String Link,fileName,userr="9789774902208.pdf",Author,Name,imgLink,twiteacount,webseaccount,fbacount,reviewlink,user_id;
	/**
	 * When true, tapping Download only shows the hint panel and starts no download; set for price
	 * > 0 with UserBookType 0 or 2.
	 */
	boolean purchased=false;
	JSONObject postbooklike,jObjdetail,jObjwriterinfo, jobinwishlist;
	/**
	 * Static cache of the writer reply; its being non-null is what onCreateView uses to decide
	 * that both statics can be redrawn without a request.
	 */
	public static WriterInfoModel writermodel = null;
	LinearLayout hint,layer_waiting;
	private int progress = 0;
	private DownloadContentObserver mDownloadObserver = null;
	private Cursor mCursor = null;
	/**
	 * Shared flag meaning a library row for this book and the current user exists. The detail
	 * drawing, the download-complete receiver and readBookNow all set it, and only readBookNow
	 * resets it to false before searching.
	 */
	private boolean found = false;
	File file;
	ArrayList<BookDetailModel> booksDownQueu;
	/**
	 * One 1024-byte buffer reused by both file-copy loops, which both run on the UI thread.
	 */
	byte[] buf = new byte[1024];
	/**
	 * Static reference to the progress view the polling thread writes to; each progressRuninnig
	 * call replaces it.
	 */
	static RateTextCircularProgressBar mRateProgressBar;
	/**
	 * Loop guard for the polling thread; onPause and networkDownDownload set it false so the loop
	 * ends at its next check.
	 */
	boolean isThradRunning=false;
	Thread progressThread;
	// for download Manger
	 private long downloadReference;
	 /**
	  * Set by downloadBookNow and the library-model progressRuninnig. The completion receiver
	  * queries through it, so it must be assigned before a completion broadcast is handled.
	  */
	 DownloadManager mgr;
	 private RateTextCircularProgressBar mRateTextCircularProgressBar;

	/**
	 * Inflates the layout, binds the views and registers this fragment with the DownProgressBar
	 * singleton. It then either redraws from the cached statics or starts request 1. Logged-in
	 * users get the per-user detail URL and anonymous users the URL that takes only the book id.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		bookdetailview = inflater.inflate(R.layout.fragment_bookdetails,
				container, false);
		
		db = new DataBaseController(getActivity());
		settings = getActivity().getSharedPreferences(
				getResources().getString(R.string.SharedPreferancesFileName),
				Context.MODE_PRIVATE);
		imageLoader = new ImageLoader(getActivity());
		DownProgressBar.getInstance().setListenerUpdateModelgetail(this);
		DownProgressBar.getInstance().setListenerNetworkDownInterface(this);
		setIds();
		// The logged-in branch also dismisses the activity's progress dialog when offline, since
		// no request will run to end it.
		if (settings.getBoolean(getResources().getString(R.string.userLogged), false)) {
			if (writermodel == null ) {
				if (!InternetConnectivity.isNetworkOnline(getActivity())) {
					showConnectionAlertDialog();
					BookDetailActivity.pDialog.dismiss();
				} else {
					// The URL is the resource prefix plus query parameters, e.g. book 12 and user
					// 5 give prefix + "bookID=12&userID=5". A missing preference falls back to 0.
					new GettingData(getActivity(), getResources().getString(R.string.GetBookDetailsUserID)+"bookID="+ 
							settings.getInt(getResources().getString(R.string.currentBookId), 0)+"&userID="+ 
							settings.getInt(getResources().getString(R.string.currentUserId), 0), this, 1, "Success", false, "Failure", false, false).execute();
				}

			} else {
				// Cached path: no request is made, so drawViewDetails must redraw the book and the
				// writer and restore the download state from the database.
				drawViewDetails(bookdetail);

			}

		} else {

			if (writermodel == null ) {
				if (!InternetConnectivity.isNetworkOnline(getActivity())) {
					showConnectionAlertDialog();
				} else {
					new GettingData(getActivity(), getResources().getString(R.string.GetBookDetailsAnonymousUrl)+"bookID="+ 
							settings.getInt(getResources().getString(R.string.currentBookId), 0), this, 1, "Success", false, "Failure", false, false).execute();
				}

			} else {
				drawViewDetails(bookdetail);
			}

		}
		return bookdetailview;
	}
	
	/**
	 * The path is appended directly to the external storage root, so it must begin with a slash,
	 * e.g. "/Zaltavio/12/Title.pdf".
	 */
	public boolean isBookAvailable(String pathname)
	{
	    File myFile = new File(Environment.getExternalStorageDirectory()+pathname);
	    return myFile.exists();
	}

	/**
	 * Adds ".pdf" and keeps only the last path segment, so a title containing a slash cannot add
	 * folders: "Part/One" gives "One.pdf".
	 */
	private static String bookFileName(String title) {
		return new File(title + ".pdf").getName();
	}

	/**
	 * Looks up every view, prefixes the action labels with a tab, applies the light font to the
	 * hint, and sends all clicks to onClick. It also sets up the circular progress bar with a
	 * range of 0 to 100 to match the percentages the polling thread computes.
	 */
	private void setIds() {
		bt_sharedetail = (Button) bookdetailview.findViewById(R.id.bt_sharedetail);
		bt_likedetail = (Button) bookdetailview.findViewById(R.id.bt_likedetail);
		bt_closed = (ImageView)bookdetailview.findViewById(R.id.bt_closed);
		text_pricedetail = (TextView) bookdetailview
				.findViewById(R.id.text_pricedetail);
		text_downloaddetail = (TextView) bookdetailview
				.findViewById(R.id.text_downloaddetail);
		text_likedetail = (TextView) bookdetailview
				.findViewById(R.id.text_likedetail);
		item_namedetail = (TextView) bookdetailview
				.findViewById(R.id.item_namedetail);
		item_authordetail = (TextView) bookdetailview
				.findViewById(R.id.item_authordetail);
		txt_Download = (TextView) bookdetailview.findViewById(R.id.txt_Download);
		cancle_Download = (TextView) bookdetailview.findViewById(R.id.cancle_Download);
		txt_Readbook = (TextView) bookdetailview.findViewById(R.id.txt_Readbook);
		txt_Inwithlist = (TextView) bookdetailview.findViewById(R.id.txt_Inwithlist);
		txt_removefromwithlist = (TextView) bookdetailview.findViewById(R.id.txt_removefromwithlist);
		txt_Showbook = (TextView) bookdetailview.findViewById(R.id.txt_Showbook);
		txt_Aboutdetailbook = (TextView) bookdetailview.findViewById(R.id.txt_Aboutdetailbook);
		txt_Aboutdetailbookview  = (TextView) bookdetailview.findViewById(R.id.txt_Aboutdetailbookview);
		 txt_Informationaboutbook = (TextView) bookdetailview.findViewById(R.id.txt_Informationaboutbook);
		txt_Date_Publication = (TextView) bookdetailview.findViewById(R.id.txt_Date_Publication);
		 txt_Numberpage = (TextView) bookdetailview.findViewById(R.id.txt_Numberpage);
		txt_Specification = (TextView)bookdetailview.findViewById(R.id.txt_Specification);
		txt_Aboutauthor = (TextView) bookdetailview.findViewById(R.id.txt_Aboutauthor);
		text_Authordata = (TextView) bookdetailview.findViewById(R.id.text_Authordata);
		txt_FollowAuthor = (TextView) bookdetailview.findViewById(R.id.txt_FollowAuthor);
		txt_hint = (TextView) bookdetailview.findViewById(R.id.txt_hint);
		img_Downloadbook = (ImageView)bookdetailview.findViewById(R.id.img_Downloadbook);
		text_face = (TextView) bookdetailview.findViewById(R.id.text_face);
		text_twiter = (TextView) bookdetailview.findViewById(R.id.text_twiter);
		text_website = (TextView) bookdetailview.findViewById(R.id.text_website);
		img_bookcoverdetail = (ImageView) bookdetailview .findViewById(R.id.img_bookcoverdetail);
		img_Author= (ImageView) bookdetailview.findViewById(R.id.img_Author);
		
		// The leading tab separates each label from its drawable in the layout.
		txt_Download.setText("\t"+getResources().getString(R.string.down_book));
		cancle_Download.setText("\t"+getResources().getString(R.string.cancle_down_book));
		txt_Readbook.setText("\t"+ getResources().getString(R.string.read_book));
		txt_Inwithlist.setText("\t"+getResources().getString(R.string.inwishlist_book));
		txt_removefromwithlist.setText("\t"+getResources().getString(R.string.removefrom_wishlist));
		txt_Showbook.setText("\t"+getResources().getString(R.string.show_book));
		
		
		hint = (LinearLayout) bookdetailview.findViewById(R.id.hint);
		layer_waiting = (LinearLayout) bookdetailview.findViewById(R.id.layer_waiting);
		String fontPath ="fonts/GE_SS_Two_Light.ttf";
		Typeface typeFacelight=Typeface.createFromAsset(getActivity().getAssets(), fontPath);
		txt_hint.setTypeface(typeFacelight);
	
		bt_sharedetail.setOnClickListener(this);
		text_face.setOnClickListener(this);
		text_twiter.setOnClickListener(this);
		text_website.setOnClickListener(this);
		txt_Inwithlist.setOnClickListener(this);
		txt_removefromwithlist.setOnClickListener(this);
		bt_likedetail.setOnClickListener(this);
		txt_Download.setOnClickListener(this);
		txt_Readbook.setOnClickListener(this);
		cancle_Download.setOnClickListener(this);
		txt_Showbook.setOnClickListener(this);
		bt_closed.setOnClickListener(this);
		
		// Max 100 matches the dl_progress percentage set by the polling thread.
		mRateTextCircularProgressBar =(RateTextCircularProgressBar) bookdetailview.findViewById(R.id.rate_progress_bar);
		mRateTextCircularProgressBar.setMax(100);
		mRateTextCircularProgressBar.clearAnimation();
		mRateTextCircularProgressBar.getCircularProgressBar().setCircleWidth(20);
		
	}

	/**
	 * Handles the three chained GET replies by request code; each successful step starts the next,
	 * so a failure at any step stops the chain there.
	 */
	@Override
	public void getData(int requestCode, boolean resultFlag, String data) {
		// The screen has closed: a late reply must not refill the statics the next screen reads.
		if (getActivity() == null) {
			return;
		}
		if (resultFlag) {
			switch (requestCode) {
			case 1:
				// The server replies with "0", "-5" or "-6" as status strings instead of JSON;
				// each gets its own toast and ends this step.
				if (data.equals("0")) {
					Toast.makeText(getActivity(), getResources().getString(R.string.Toast_nodata), Toast.LENGTH_LONG).show();
				} else if (data.equals("-5")) {
					Toast.makeText(getActivity(), getResources().getString(R.string.Toast_ServerError),Toast.LENGTH_LONG).show();
				} else if (data.equals("-6")) {
					Toast.makeText(getActivity(), getResources().getString(R.string.Toast_failinrequest),Toast.LENGTH_LONG).show();
				} else {
					try {
						// Each getInt or getString throws JSONException on a missing or mistyped
						// key, and the catch only logs it. The fields after the failing one stay
						// unset and the writer request below is never sent.
						bookdetail = new BookDetailModel();
						jObjdetail = new JSONObject(data);
						bookdetail.setID(jObjdetail.getInt("ID"));
						bookdetail.setTitle(jObjdetail.getString("Title"));
						bookdetail.setDetails(jObjdetail.getString("Details"));
						bookdetail.setPDFURL(jObjdetail.getString("PDFURL"));
						bookdetail.setReviewPDFURL(jObjdetail.getString("ReviewPDFURL"));
						bookdetail.setCoverImage(jObjdetail.getString("CoverImage"));
						bookdetail.setCurrentPrice(jObjdetail.getInt("CurrentPrice"));
						bookdetail.setDownloadNumber(jObjdetail.getInt("DownloadNumber"));
						bookdetail.setLikeNumber(jObjdetail.getInt("LikeNumber"));
						bookdetail.setWriterID(jObjdetail.getInt("WriterID"));
						bookdetail.setWriterName(jObjdetail.getString("WriterName"));
						bookdetail.setUserBookType(jObjdetail.getInt("UserBookType"));
						bookdetail.setUploadDate(jObjdetail.getString("UploadDate"));
						bookdetail.setPagesNumber(jObjdetail.getInt("PagesNumber"));
						bookdetail.setCategoryID(jObjdetail.getInt("CategoryID"));
						bookdetail.setCategoryName(jObjdetail.getString("CategoryName"));
						JSONObject subObj = jObjdetail .getJSONObject("DateObject");
						subObj.getString("DayString");
						String DayNumber = subObj.getString("DayNumber");
						String MonthString = subObj.getString("MonthString");
						String Year = subObj.getString("Year");
						bookdetail.setDayNumber(DayNumber);
						bookdetail.setMonthString(MonthString);
						bookdetail.setYear(Year);
						Log.e("_Coverimage", jObjdetail.getString("CoverImage"));
						Log.e("_booktype", jObjdetail.getInt("UserBookType")
								+ "");
						Log.e("_PDFURL", jObjdetail.getString("PDFURL"));
						Log.e("_CurrentPrice", jObjdetail.getInt("CurrentPrice")+ "");
						imageLoader.DisplayImage(jObjdetail.getString("CoverImage"), img_bookcoverdetail);
						item_namedetail.setText(bookdetail.getTitle());
						item_authordetail.setText(bookdetail.getWriterName());
						text_pricedetail.setText(String.valueOf(bookdetail.getCurrentPrice()));
						text_downloaddetail.setText(String.valueOf(bookdetail.getDownloadNumber()));
						text_likedetail.setText(String.valueOf(bookdetail.getLikeNumber()));
						txt_Date_Publication.setText(getResources().getString(R.string.date_puplish)+"\t"+bookdetail.getDayNumber()+"\t"+bookdetail.getMonthString()+"\t"+bookdetail.getYear());
						// Stores the category id in preferences with commit, so it is written
						// before this method continues.
						settings.edit().putInt(getResources().getString(R.string.bookCategoryId), bookdetail.getCategoryID()).commit();
						txt_Numberpage.setText(getResources().getString(R.string.Numberpage)+"\t"+bookdetail.getPagesNumber());
						txt_Specification.setText(getResources().getString(R.string.Specification)+"\t"+bookdetail.getCategoryName());
						txt_Aboutdetailbookview.setText(bookdetail.getDetails());
						txt_FollowAuthor.setText(getResources().getString(R.string.follow_author)+"\t"+bookdetail.getWriterName());
						// The Title field decides the local file name, so two books with the same
						// title and id folder would share one path.
						fileName=bookFileName(bookdetail.getTitle());
						Name=bookdetail.getTitle();
						Author=bookdetail.getWriterName();
						id=jObjdetail.getInt("ID");
						imgLink=jObjdetail.getString("CoverImage");
						// The download URL takes the user and book ids from preferences rather
						// than from the parsed reply, then is stored on the model for
						// downloadBookNow.
						Link=getResources().getString(R.string.DownloadUrl)+"userID="+
						settings.getInt(getResources().getString(R.string.currentUserId), 0)+"&bookID="+
						settings.getInt(getResources().getString(R.string.currentBookId), 0); 
						
						Log.e(LOG_TAG, Link);
						
						bookdetail.setLinkDownload(Link);
						reviewlink=jObjdetail.getString("ReviewPDFURL");
						// Only logged-in users get library, wishlist and download decisions;
						// anonymous users just see the preview button.
						if (settings.getBoolean(getResources().getString(R.string.userLogged), false)) {
							DataBaseController db = new DataBaseController(getActivity());
							ArrayList<BookMylibraryModel> libraryModel=db.getBookByBookID(id);
						
							// Marks found when a library row has this book id and the current user
							// id; the search stops at the first match.
							for (int i=0;i<libraryModel.size();i++) {
				                if ((libraryModel.get(i).getID()==id)&&
				                		(libraryModel.get(i).getUser_ID()==settings.getInt(getResources().getString(R.string.currentUserId), 0))){
				                    found = true;
				                    break;
				                }
				            }
							// Three outcomes: no list, an empty list where a leftover file for
							// this book is deleted from disk, or a per-row check of the stored
							// path.
							if (libraryModel==null)
							{
								txt_Readbook.setVisibility(View.GONE);
								txt_Download.setVisibility(View.VISIBLE);
							}
							else if (libraryModel.size()==0)
							{
								// With no library row, a file at /Zaltavio/<id>/<fileName> is
								// treated as stale and removed so the user downloads again.
								if (isBookAvailable("/Zaltavio/"+id+"/"+fileName)) {
									
									file = new File(Environment
											.getExternalStorageDirectory()
											+ "/Zaltavio/"+id+"/"+
											fileName);

									if (file.exists()) {
										boolean result = file.delete();
										System.out
												.println("Application able to delete the file and result is: "
														+ result);
									} else {
										System.out
												.println("Application doesn't able to delete the file");
									}

								}
							}
							else
							{
								// Each row is checked in turn. An empty path shows Download, and a
								// path that exists on disk together with found shows Read and
								// stops. Any other row clears found and shows Download, so a later
								// row can still switch to Read.
								for (int i=0; i< libraryModel.size(); i++) {
									 if (libraryModel.get(i).getPathFolder().equalsIgnoreCase("")) {
										 txt_Readbook.setVisibility(View.GONE);
											txt_Download.setVisibility(View.VISIBLE);
									 }else if(isBookAvailable(libraryModel.get(i).getPathFolder())&&found){
											txt_Readbook.setVisibility(View.VISIBLE);
											txt_Download.setVisibility(View.GONE);
											break;
											
										}else{
									
											found = false;
											txt_Readbook.setVisibility(View.GONE);
											txt_Download.setVisibility(View.VISIBLE);
										}
									}
							}
							
							// Price and UserBookType override the library result. For example,
							// price 30 with type 0 marks purchased and shows remove-from-wishlist,
							// Download and the preview. Price 0 with type 1 and found hides
							// Download and leaves the other labels as they were.
							if (jObjdetail.getInt("CurrentPrice") > 0) {
								if (jObjdetail.getInt("UserBookType") == 0) {
									purchased=true;
									txt_Inwithlist.setVisibility(View.GONE);
									txt_removefromwithlist.setVisibility(View.VISIBLE);
									txt_Download.setVisibility(View.VISIBLE);
									txt_Showbook.setVisibility(View.VISIBLE);

								} else if (jObjdetail.getInt("UserBookType") == 1) {
									
									if (found) {
										txt_Readbook.setVisibility(View.VISIBLE);
										txt_Download.setVisibility(View.GONE);
									} else {
										txt_Readbook.setVisibility(View.GONE);
										txt_Download.setVisibility(View.VISIBLE);
										txt_Showbook.setVisibility(View.VISIBLE);
									}
								} else if (jObjdetail.getInt("UserBookType") == 2) {
									purchased=true;
									txt_Download.setVisibility(View.VISIBLE);
									txt_Inwithlist.setVisibility(View.VISIBLE);
									txt_Showbook.setVisibility(View.VISIBLE);

								}
							} else if (jObjdetail.getInt("CurrentPrice") == 0) {
								if (jObjdetail.getInt("UserBookType") == 0) {
									if (found) {
										
										txt_Inwithlist.setVisibility(View.GONE);
										txt_removefromwithlist.setVisibility(View.VISIBLE);
										txt_Download.setVisibility(View.GONE);
										txt_Showbook.setVisibility(View.VISIBLE);
									} else {
										txt_removefromwithlist.setVisibility(View.VISIBLE);
										txt_Inwithlist.setVisibility(View.GONE);
										txt_Download.setVisibility(View.VISIBLE);
										txt_Showbook.setVisibility(View.VISIBLE);
									}
								} else {
									if (found) {
										
										txt_Download.setVisibility(View.GONE);

									} else {
										
										txt_Inwithlist.setVisibility(View.VISIBLE);
										txt_Download.setVisibility(View.VISIBLE);
										txt_Showbook.setVisibility(View.VISIBLE);
										
									}	
								}
							}
						
						} else {
							txt_Showbook.setVisibility(View.VISIBLE);

						}

						// Second link of the chain: the writer's info is requested by the WriterID
						// from this reply and arrives as request code 2.
						new GettingData(getActivity(), getResources().getString(R.string.GetWriterInfoUrl)
								+"userID="+ bookdetail.getWriterID(),
								 this, 2, "Success", false, "Failure", false, false).execute();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
                break;
                
			// Parses the writer reply into the static writermodel and keeps the three account
			// links for the social buttons.
			case 2:
				if (data.equals("0")) {
					Toast.makeText(getActivity(), getResources().getString(R.string.Toast_nodata), Toast.LENGTH_LONG).show();
				} else if (data.equals("-5")) {
					Toast.makeText(getActivity(), getResources().getString(R.string.Toast_ServerError),Toast.LENGTH_LONG).show();
				} else if (data.equals("-6")) {
					Toast.makeText(getActivity(), getResources().getString(R.string.Toast_failinrequest),Toast.LENGTH_LONG).show();
				} else {
					try {
						writermodel = new WriterInfoModel();
						jObjwriterinfo = new JSONObject(data);
						writermodel.setID(jObjwriterinfo.getInt("ID"));
						writermodel.setBrief(jObjwriterinfo.getString("Brief"));
						writermodel.setImage(jObjwriterinfo.getString("Image"));
						writermodel.setFBAccount(jObjwriterinfo.getString("FBAccount"));
						writermodel.setTAccount(jObjwriterinfo.getString("TAccount"));
						writermodel.setWebsiteURL(jObjwriterinfo.getString("WebsiteURL"));
						
						text_Authordata.setText(writermodel.getBrief());
						// These strings can be the literal text "null"; the click handlers test
						// for that as well as for empty.
						fbacount=jObjwriterinfo.getString("FBAccount");
						twiteacount=jObjwriterinfo.getString("TAccount");
						webseaccount=jObjwriterinfo.getString("WebsiteURL");
						imageLoader.DisplayImage(jObjwriterinfo.getString("Image"), img_Author);
						// Third link, logged-in users only: asks whether the current user likes
						// this book; the reply comes back as request code 3.
						if (settings.getBoolean(getResources().getString(R.string.userLogged), false)) {

							new GettingData(
									getActivity(),getResources().getString(R.string.Get_booklikeUrl)+"userID="+ 
											settings.getInt(getResources().getString(R.string.currentUserId), 0)+"&bookID="+ 
									settings.getInt(getResources().getString(R.string.currentBookId), 0),this, 3,
									"Success", false, "Failure", false, false)
									.execute();

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
                break;
			// A "1" reply means liked and shows the filled like drawable; any other non-error
			// reply shows the empty one. This case has no "0" branch, so "0" falls through as not
			// liked.
			case 3:
				if (data.equals("-5")) {
					Toast.makeText(getActivity(), getResources().getString(R.string.Toast_ServerError), Toast.LENGTH_LONG).show();

				} else if (data.equals("-6")) {
					Toast.makeText(getActivity(), getResources().getString(R.string.Toast_failinrequest), Toast.LENGTH_LONG).show();

				} else {
					if (data.equals("1")) {

						isLIke = true;
						bt_likedetail.setVisibility(View.VISIBLE);
						bt_likedetail.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_like2));

					} else {
						bt_likedetail.setVisibility(View.VISIBLE);
						isLIke = false;
						bt_likedetail.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_like));
					}
				}
				// After the like state, the download queue table is read to restore the buttons
				// when this book is already waiting or downloading.
				booksDownQueu =new DataBaseController(getActivity()).selectAllDownQueuedetail();
				if (booksDownQueu != null && booksDownQueu.size() != 0) {
					for (int k = 0; k < booksDownQueu.size(); k++) {
						if (bookdetail.getID() == booksDownQueu.get(k)
								.getID()) {
							BookDetailModel bookDBModel = booksDownQueu.get(k);
							// A waiting row shows cancel and the waiting layer; a row marked
							// downloadNow also shows the progress ring and starts polling it
							// again.
							if (booksDownQueu.get(k).isWaiting()) {
								txt_Download.setVisibility(View.GONE);
								cancle_Download	.setVisibility(View.VISIBLE);
								layer_waiting.setVisibility(View.VISIBLE);
								
								
							} else if (booksDownQueu.get(k).isDownloadNow()){
								txt_Download.setVisibility(View.GONE);
								cancle_Download	.setVisibility(View.VISIBLE);
								mRateTextCircularProgressBar.setVisibility(View.VISIBLE);
								isThradRunning=true;
								// Polling must restart here because the earlier thread stops once
								// onPause clears isThradRunning.
								progressRuninnig(bookDBModel,mRateTextCircularProgressBar);
								
							}else{
								cancle_Download.setVisibility(View.GONE);
							}
							
						}
					}
				}

                break;

			default:
				break;
			}
		} else {
			// A transport failure opens the offline dialog, whose choices finish or restart the
			// activity.
			showConnectionAlertDialog();
		}
	}

	/**
	 * Removes every space from Date.toString, so the value has no spaces.
	 */
	public static String getTimeNow() {
		String datStr = new Date().toString().replace(" ", "");
		return "TimeStamp=" + datStr;
	}

	/**
	 * Routes every tappable view by id; network-dependent actions check connectivity first and
	 * show either the offline dialog or a toast.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_closed:
			hint.setVisibility(View.GONE);
			break;
		case R.id.bt_sharedetail:
			// Shares plain text of title, writer and a details page address built from the book
			// id.
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					"Wonderful search engine");
			intent.putExtra(android.content.Intent.EXTRA_TEXT, Name+"\n"+Author+"\n"+ 
					"http://books.example/Book/Details?bookID="+
					id);
			
			startActivity(Intent.createChooser(intent, "Share with"));

			break;

		case R.id.bt_likedetail:

			// Sends IsLike true when not liked and false when liked. Both go as post request 2,
			// and postData flips isLIke only after a non-error reply, so the button does not
			// change while offline.
			if (isLIke == false) {

				postbooklike = new JSONObject();
				try {
					postbooklike.put("BookID", settings.getInt(getResources().getString(R.string.currentBookId), 0));
					postbooklike.put("UserID", settings.getInt(getResources().getString(R.string.currentUserId), 0));
					postbooklike.put("IsLike", true);
					Log.e(LOG_TAG, postbooklike.toString());

				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (!InternetConnectivity.isNetworkOnline(getActivity())) {
					showConnectionAlertDialog();
				} else {
					new PostingData(getActivity(), getResources().getString(R.string.PostBookLikeUrl), postbooklike.toString(),
							this, 2, "Success", false, "Failure", false)
							.execute();
				}

			} else {

				if (isLIke) {
					postbooklike = new JSONObject();
					try {

						postbooklike.put("BookID", settings.getInt(getResources().getString(R.string.currentBookId), 0));
						postbooklike.put("UserID", settings.getInt(getResources().getString(R.string.currentUserId), 0));
						postbooklike.put("IsLike", false);
						Log.e(LOG_TAG, postbooklike.toString());

					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (!InternetConnectivity.isNetworkOnline(getActivity())) {
						showConnectionAlertDialog();
					} else {
						new PostingData(getActivity(),
								getResources().getString(R.string.PostBookLikeUrl), postbooklike.toString(),
								this, 2, "Success", false, "Failure", false)
								.execute();
					}

				}

			}
			break;
		case R.id.txt_Download:

			// Download needs a connection before any folder or queue entry is created.
			if (!InternetConnectivity.isNetworkOnline(getActivity())) {
				showConnectionAlertDialog();}
			else{
				// For purchased books, tapping Download only reveals the hint panel that bt_closed
				// hides again.
				if (purchased) {
					hint.setVisibility(View.VISIBLE);
				}
				else {
					
					// Creates /Zaltavio/<id>/ first, because DownloadManager writes into that
					// folder.
					File direct = new File(Environment.getExternalStorageDirectory()+"/Zaltavio/"+bookdetail.getID()+"/");
					if(!direct.exists())
					 {
					         direct.mkdirs() ;
					 }
					//check if any book in process
					if (DownloadQueue.isQueueEmpty(getActivity())) {
						// With an empty queue the book starts now. The flags are set before the
						// queue insert so the stored row is marked as downloading, then polling
						// starts and downloadBookNow hands the URL to DownloadManager.
						bookdetail.setWaiting(false);
						bookdetail.setDownloadNow(true);
						File bookFile=new File(Environment.getExternalStorageDirectory()+
								"/Zaltavio/"+bookdetail.getID()+"/"+fileName);
						bookdetail.setFile(bookFile);
						DownloadQueue.addInDownloQueuedetail(bookdetail, getActivity());
						txt_Download.setVisibility(View.GONE);
						cancle_Download	.setVisibility(View.VISIBLE);
						
						mRateTextCircularProgressBar.setVisibility(View.VISIBLE);
						isThradRunning=true;
						progressRuninnig(bookdetail,mRateTextCircularProgressBar);
						downloadBookNow(bookdetail);
					}else{
					 // Otherwise the book is stored as waiting with the same destination file, and
					 // nothing is enqueued here; only the waiting layer and cancel button change.
					 File	bookFile=new File(Environment.getExternalStorageDirectory()+
								"/Zaltavio/"+bookdetail.getID()+"/"+fileName);
						bookdetail.setWaiting(true);
						bookdetail.setDownloadNow(false);
						bookdetail.setFile(bookFile);
						txt_Download.setVisibility(View.GONE);
						cancle_Download	.setVisibility(View.VISIBLE);
						layer_waiting.setVisibility(View.VISIBLE);
						if (!DownloadQueue.isDownloadMangerRunning(getActivity())) {
							Log.d("com.zaltato.zaltavio", "Download noooooooow");
						}
						DownloadQueue.addInDownloQueuedetail(bookdetail, getActivity());
					}

					
				}
				
			}
			break;
			case R.id.cancle_Download:
				// Reads the queue fresh so the dialog gets the stored waiting and downloading
				// flags rather than those on the in-memory model.
				booksDownQueu=new DataBaseController(getActivity()).selectAllDownQueuedetail();
			for (int k = 0; k < booksDownQueu.size(); k++) {
				if (bookdetail.getID() == booksDownQueu.get(k).getID()) {
					// The static bookdetail is replaced by the queue row, so later code on this
					// screen reads the row's values.
					bookdetail= booksDownQueu.get(k);
					cancelDialog(bookdetail);
				}
			
			}
			
			break;
			

		
		case R.id.txt_Readbook:
			
			readBookNow();
			
			break;
		// Posts user and book ids as post request 1; only a "1" reply switches the buttons to
		// remove-from-wishlist.
		case R.id.txt_Inwithlist:
		
			jobinwishlist = new JSONObject();
			try {

				jobinwishlist.put("UserID", settings.getInt(getResources().getString(R.string.currentUserId), 0));
				jobinwishlist.put("BookID", settings.getInt(getResources().getString(R.string.currentBookId), 0));
				Log.e(LOG_TAG, jobinwishlist.toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (!InternetConnectivity.isNetworkOnline(getActivity())) {
				Toast.makeText(getActivity(), getResources().getString(R.string.Toast_NetworkIssue),Toast.LENGTH_LONG).show();
			} else {
				new PostingData(getActivity(), getResources().getString(R.string.Add_towishlistUrl), jobinwishlist.toString(),
						this, 1, "Success", false, "Failure", false)
						.execute();
			}

			break;
		case R.id.txt_removefromwithlist:
			if (!InternetConnectivity.isNetworkOnline(getActivity())) {
	          Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.Toast_NetworkIssue),Toast.LENGTH_LONG).show();
				
			} else {
				// Deletes by the id parsed from the detail reply, while the add request above uses
				// the book id in preferences.
				new DeletingData(getActivity(), getResources().getString(R.string.DeleteitemUrl)+"userID="+settings.getInt(getResources().getString(R.string.currentUserId), 0)+"&bookID="+id, 
						this, 1, "Success", false, "Failure", false).execute();

			}

			break;
		case R.id.txt_Showbook:
			Intent showbook = new Intent(getActivity(), ShowbookActivity.class);
			// The preview address is a fixed site prefix joined with the ReviewPDFURL value.
			showbook.putExtra("Urlshowbook", "http://books.example/"+reviewlink);
			startActivity(showbook);
			break;
		case R.id.text_twiter:
			if (!InternetConnectivity.isNetworkOnline(getActivity())) {
		          Toast.makeText(getActivity(), getResources().getString(R.string.Toast_NetworkIssue),Toast.LENGTH_LONG).show();
					
			} else {
				// Accepts only a non-null string that is neither the text "null" nor empty. If no
				// activity handles the parsed URI, startActivity throws and the catch shows the
				// no-link toast.
				if (twiteacount != null && !twiteacount.equals("null") &&!twiteacount.equalsIgnoreCase("")) {
					try {
					    Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(twiteacount));
					    	startActivity(twitterIntent);
						
					} catch (Exception e) {
						Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_link),Toast.LENGTH_LONG).show();
					}
				} else {
					
					Toast.makeText(getActivity(), getResources().getString(R.string.no_website),Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.text_face:
			if (!InternetConnectivity.isNetworkOnline(getActivity())) {
		          Toast.makeText(getActivity(), getResources().getString(R.string.Toast_NetworkIssue),Toast.LENGTH_LONG).show();
					
			} else {
				// Same checks and fallbacks as the Twitter button, for the Facebook account.
				if (fbacount != null && !fbacount.equals("null") &&!fbacount.equalsIgnoreCase("")) {
				    try {
				        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fbacount));
				        startActivity(browserIntent);
				    } catch (Exception e) {
				    	Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_link),Toast.LENGTH_LONG).show();
				    }
				} else {
					
					Toast.makeText(getActivity(), getResources().getString(R.string.no_website),Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.text_website:
			if (!InternetConnectivity.isNetworkOnline(getActivity())) {
		          Toast.makeText(getActivity(), getResources().getString(R.string.Toast_NetworkIssue),Toast.LENGTH_LONG).show();
				
			} else {
				// Same checks and fallbacks as the Twitter button, for the website URL.
				if(webseaccount != null && !webseaccount .equals("null")&&!webseaccount.equalsIgnoreCase("")) {

					try {
					    Intent websiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webseaccount));
					    startActivity(websiteIntent);
					} catch (Exception e) {
				    	Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_link),Toast.LENGTH_LONG).show();
				    }
				} else {
					Toast.makeText(getActivity(), getResources().getString(R.string.no_website),Toast.LENGTH_LONG).show();
				}
			}
			break;
		default:
			break;
		}
		

	}
	
	
	/**
	 * Handles replies to the wishlist-add post (1) and the like post (2); a transport failure
	 * opens the offline dialog.
	 */
	@Override
	public void postData(int requestCode, boolean resultFlag, String response) {
		if (resultFlag) {
			switch (requestCode) {
			case 1:
			
				if (response.equals("-5")) {
					Toast.makeText(getActivity(), getResources().getString(R.string.Toast_ServerError),Toast.LENGTH_LONG).show();

				} else {
				
					// Only "1" counts as success; any other non "-5" reply leaves the buttons
					// unchanged and shows nothing.
					if (response.equals("1")) {
						
						txt_Inwithlist.setVisibility(View.GONE);
						txt_removefromwithlist.setVisibility(View.VISIBLE);
						Toast.makeText(getActivity(), getResources().getString(R.string.Toast_success), Toast.LENGTH_LONG).show();	
						}

				}
				break;
			case 2:
				if (response.equals("-5")) {
					Toast.makeText(getActivity(), getResources().getString(R.string.Toast_ServerError),
							Toast.LENGTH_LONG).show();

				} else {
					// Flips the like state and drawable. The reply body is shown as the like
					// count, so the server is expected to return the new count here.
					if (isLIke) {
						bt_likedetail.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_like));
						isLIke = false;

					} else if (isLIke == false) {
						bt_likedetail.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_like2));
						isLIke = true;

					}
					text_likedetail.setText(String.valueOf(response));	

				}
				break;
			default:
				break;
			}	
		} else {
			showConnectionAlertDialog();
		}
	}

	
	@Override
	public void onStop() {
		super.onStop();
		
	}
	/**
	 * While a download is running, leaving the screen cancels it and keeps the statics. Otherwise
	 * both statics are cleared so the next detail screen fetches fresh data.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (downloading) {
			cancelDownload();
			downloading=false;
			Toast.makeText(getActivity(), "You cancelled the process",
					Toast.LENGTH_LONG).show();
		} else {
			writermodel = null;
			bookdetail = null;
			Thread.interrupted();
		}
	}
	
	// Swaps byte pairs at positions derived from the file size.
	public void encryptFile(File file) {
	      
	        // Every position comes only from the file length, so the same length always gives the
	        // same pairs. For 1234567 bytes: digit1 = 1, digit3 = 3, pow = 10^4, sPow = 1000, arg
	        // = 70000, loopCount = 17. A length under 100 bytes has no third digit, so substring
	        // throws before any swap and the catch leaves the file untouched.
	        try {
	            RandomAccessFile raf = new RandomAccessFile(file, "rw");             
	            Long fileSize = raf.length();
	            String fileSizeString = fileSize.toString();
	            Integer fileSizeLen = fileSizeString.length();
	            Integer digit1 = Integer.parseInt(fileSizeString.substring(0,1));
	            Integer digit3 = Integer.parseInt(fileSizeString.substring(2,3));              
	            // Lengths over four digits drop three digits from the power, which keeps arg below
	            // the file size; a 5000-byte file gets pow = 10^4 and loopCount 0.
	            Integer rest = (fileSizeLen > 4) ? 3 : 0;           
	            Double pow = Math.pow(10,(fileSizeLen-rest)); 
	            Integer sPow = pow.intValue()/10;
	            Integer arg = 7*pow.intValue();
	            Integer loopCount = fileSize.intValue() / arg;
	           
	            Integer curFirstByte = digit1-1;
	            Integer curLastByte = digit3+7;      
	            // First pass near the start: for the example it swaps (0,10), (70,117), (140,224)
	            // and so on while the second index is under 700, which gives seven pairs.
	            while (curLastByte < 700)
	            {
	                swapBytes(raf,curFirstByte,curLastByte);
	                curFirstByte += 70;
	                curLastByte += 107;
	            }

	            // Second pass, one swap per arg-sized block: for the example it swaps
	            // (69000,70000), (139000,140000) and so on up to (1189000,1190000).
	            for (int i=1; i<=loopCount; i++){
	                curFirstByte = i * arg;
	                curLastByte = curFirstByte-sPow;
	                swapBytes(raf,curLastByte,curFirstByte);
	            }
	            raf.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	}

	/**
	 * Reads both bytes before writing either, so the two positions exchange values; swapping the
	 * same pair again restores them.
	 */
	public void swapBytes(RandomAccessFile raf,int pos1, int pos2) throws IOException{
	        raf.seek(pos1);
	        Byte temp1 = raf.readByte();
	        raf.seek(pos2);
	        Byte temp2 = raf.readByte();  
	        raf.seek(pos2);
	        raf.write(temp1);
	        raf.seek(pos1);
	        raf.write(temp2);   
	} 
	
	    
	
    /**
     * Unregisters the completion receiver, hides the ring and removes the current DownloadManager
     * job by downloadReference, which downloadBookNow must have set.
     */
    private void cancelDownload() {
       Thread.interrupted();
        getActivity().unregisterReceiver(onComplete);
      mRateTextCircularProgressBar.setVisibility(View.INVISIBLE);
               DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
               downloadManager.remove(downloadReference);
       
    }

    /**
     * Unregisters the observer before closing the cursor; does nothing when no cursor was opened.
     */
    private void shutdownCursor() {
        Log.i("shou cursor", "shutdownCursor");
        if (mCursor != null) {
            mCursor.unregisterContentObserver(mDownloadObserver);
            mCursor.close();
        }
    }
   

    /**
     * mCursor must already be open, because registration happens on that cursor.
     */
    private void startObserver() {
        Log.i("sws", "setupObserver");
        mDownloadObserver = new DownloadContentObserver();
        mCursor.registerContentObserver(mDownloadObserver);
    }

    /**
     * Content observer bound to a Handler on the creating thread; its onChange is empty, so
     * registering it only attaches the callback.
     */
    private class DownloadContentObserver extends ContentObserver {

        public DownloadContentObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
        }
    }
	
	
	/**
	 * Runs when a DownloadManager completion arrives. It looks up downloadReference through mgr,
	 * so downloadBookNow must have run first. On success it records the book in the library,
	 * copies the PDF to the reader folder, scrambles the stored file and switches the screen to
	 * Read.
	 */
	BroadcastReceiver onComplete = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
		DownloadManager.Query q = new DownloadManager.Query();
		q.setFilterById(downloadReference);

		Cursor cursor = mgr.query(q);
		// No row means the job no longer exists, for example after removal, so the file is deleted
		// and the user is asked to retry.
		if (cursor.moveToFirst()) {
		int status = cursor.getInt(cursor
		.getColumnIndex(DownloadManager.COLUMN_STATUS));
		if (status == DownloadManager.STATUS_SUCCESSFUL) {
		String message = "Download successful";
		
		DataBaseController db = new DataBaseController(getActivity());
		ArrayList<BookMylibraryModel> libs=db.getBookByBookID(id);
		
	     // When rows exist for the book but none for this user, a row is added with writer, cover,
	     // title and id only. With no rows at all, a full row with path and user id is inserted.
	     if (libs.size()!=0) {
	     

					for (int i=0;i<libs.size();i++) {
		                if ((libs.get(i).getID()==id)&&(libs.get(i).getUser_ID()==settings.getInt(getResources().getString(R.string.currentUserId), 0))){
		                    found = true;
		                    break;
		                }
		            }
			

					if (!found) {
						BookMylibraryModel item = new BookMylibraryModel();
						item.setWriterName(Author);
						item.setCoverImage(imgLink);
						item.setTitle(Name);
						item.setID(id);
						db.insertLibrary(item);
					}
			    
		} else {
			BookMylibraryModel item = new BookMylibraryModel();
			item.setWriterName(Author);
			item.setCoverImage(imgLink);
			item.setTitle(Name);
			item.setID(id);
			item.setPathFolder("/Zaltavio/"+bookdetail.getID()+"/"+fileName);
			item.setUser_ID(settings.getInt(getResources().getString(R.string.currentUserId), 0));
			db.insertLibrary(item);
			 
		   }
			
			// The ring is hidden before the file checks, so it is hidden even when the file turns
			// out empty.
			mRateTextCircularProgressBar.setVisibility(View.INVISIBLE);

			
			file = new File(Environment.getExternalStorageDirectory()+ 
				"/Zaltavio/"+bookdetail.getID()+"/"+fileName);
				// A zero-length file skips the copy and the screen switch; the toast below still
				// shows.
				if (file.length()>0)
				{
				   if (fileName.endsWith(".pdf")) {
					
					
				    try {
				        File src = new File(Environment.getExternalStorageDirectory()+
				       			"/Zaltavio/"+bookdetail.getID()+"/"+fileName);
				        // The reader copy goes to a separate folder under external storage; mkdirs
				        // does nothing when it already exists.
				        File dirt= new File(Environment.getExternalStorageDirectory()+"/Android/System/Here");
				        dirt.mkdirs();
				        File dst = new File(Environment.getExternalStorageDirectory()+"/Android/System/Here/"+fileName);
				        
				        InputStream in = new FileInputStream(src);
				        OutputStream out = new FileOutputStream(dst);

				        // Transfer bytes from in to out
				        int len;
				        // read returns -1 at end of file, which ends the loop; each pass writes
				        // only the bytes just read.
				        while ((len = in.read(buf)) > 0) {
				            out.write(buf, 0, len);
				        }
				        
				        // The copy keeps the bytes as downloaded, while the file under /Zaltavio
				        // is scrambled. Any exception here is ignored, and the UI still switches
				        // to Read below.
				        encryptFile(src);
				                out.close();
				                in.close();
				        Log.e("copy done", "Copy file successful.");

				    } catch (Exception e) {
				    }
				   cancle_Download.setVisibility(View.GONE);
				   txt_Readbook.setVisibility(View.VISIBLE);
				   found= true;
				   downloading=false;
				   // The receiver unregisters itself after a successful copy, so a later broadcast
				   // is not handled here.
				   getActivity().unregisterReceiver(this);
					
					}
					
				} else if (status == DownloadManager.STATUS_FAILED) {
				message = "Download failed";
				}
		
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
		}
		} else {
		file.delete();
		Toast.makeText(getActivity(), "Try to download again", Toast.LENGTH_LONG).show();
		}
		}
		};

	@Override
	public void progressupdate(int progress) {
		
	}

	
	/**
	 * Handles the wishlist removal reply; only "1" restores the add button, and the status strings
	 * match those in getData.
	 */
	@Override
	public void deleteData(int requestCode, boolean resultFlag, String data) {
		 if (resultFlag) {
		      if (data.equals("0")) {
		       
		       Toast.makeText(getActivity(), getResources().getString(R.string.Toast_nodata), Toast.LENGTH_LONG).show();
		      } else if (data.equals("-5")) {
		       Toast.makeText(getActivity(), getResources().getString(R.string.Toast_ServerError), Toast.LENGTH_LONG).show();
		      } else if (data.equals("-6")) {
		       Toast.makeText(getActivity(), getResources().getString(R.string.Toast_failinrequest), Toast.LENGTH_LONG).show();
		      } else {
		       if (data.equals("1")) {
		        Toast.makeText(
		          getActivity(),
		          getResources().getString(R.string.Toast_delete),
		          Toast.LENGTH_LONG).show();
		        txt_Inwithlist.setVisibility(View.VISIBLE);
				txt_removefromwithlist.setVisibility(View.GONE);	
		       }
		      } 
		      
		     }else {
			      showConnectionAlertDialog();
			     }
	}
	
	/**
	 * Builds the offline dialog without a title. It cannot be dismissed by back or outside touch,
	 * so the user must pick a button.
	 */
	private void showConnectionAlertDialog() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_offlinemod);
		dialog.setCancelable(false);
		Button bt_tryagain = (Button) dialog.findViewById(R.id.bt_tryagain);
		Button bt_dismiss= (Button) dialog.findViewById(R.id.bt_dialogcancel);
		Button bt_offline= (Button) dialog.findViewById(R.id.bt_offlinemode);
		
		// The offline-mode button is hidden in the layout and shown only for logged-in users.
		if (settings.getBoolean(getResources().getString(R.string.userLogged), false)) {
			bt_offline.setVisibility(View.VISIBLE);
		}
		bt_tryagain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Try again finishes this activity and starts a new BookDetailActivity, which
				// makes a fresh onCreateView run the requests again.
				getActivity().finish();
				Intent intent = new Intent(getActivity(), BookDetailActivity.class);
				startActivity(intent);
				

			}
		});
		bt_dismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismiss closes the activity's progress dialog too, since no request will finish
				// to close it.
				BookDetailActivity.pDialog.dismiss();
				dialog.dismiss();
				getActivity().finish();
				

			}
		});  
		bt_offline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BookDetailActivity.pDialog.dismiss();
				dialog.dismiss();
				getActivity().finish();
				// Offline mode is stored in preferences after finishing; commit writes it at once.
				settings.edit().putBoolean(getResources().getString(R.string.Offlinemode), true).commit();

			}
		});
		dialog.show();

	}
	
	/**
	 * Redraws from the cached model with the same field mapping and button rules as request 1,
	 * without any network request. It needs the static writermodel to be set as well, since
	 * drawWriterView reads it at the end.
	 */
	private void drawViewDetails(BookDetailModel bookdetail) {
		imageLoader.DisplayImage(bookdetail.getCoverImage(), img_bookcoverdetail);
		item_namedetail.setText(bookdetail.getTitle());
		item_authordetail.setText(bookdetail.getWriterName());
		text_pricedetail.setText(String.valueOf(bookdetail.getCurrentPrice()));
		text_downloaddetail.setText(String.valueOf(bookdetail.getDownloadNumber()));
		text_likedetail.setText(String.valueOf(bookdetail.getLikeNumber()));
		txt_Date_Publication.setText(getResources().getString(R.string.date_puplish)+"\t"+bookdetail.getDayNumber()+"\t"+bookdetail.getMonthString()+"\t"+bookdetail.getYear());
		settings.edit().putInt(getResources().getString(R.string.bookCategoryId), bookdetail.getCategoryID()).commit();
		txt_Numberpage.setText(getResources().getString(R.string.Numberpage)+"\t"+bookdetail.getPagesNumber());
		txt_Specification.setText(getResources().getString(R.string.Specification)+"\t"+bookdetail.getCategoryName());
		txt_Aboutdetailbookview.setText(bookdetail.getDetails());
		txt_FollowAuthor.setText(getResources().getString(R.string.follow_author)+"\t"+bookdetail.getWriterName());
		fileName=bookFileName(bookdetail.getTitle());
		Name=bookdetail.getTitle();
		Author=bookdetail.getWriterName();
		id=bookdetail.getID();
		imgLink=bookdetail.getCoverImage();
		Link=getResources().getString(R.string.DownloadUrl)+"userID="+
				settings.getInt(getResources().getString(R.string.currentUserId), 0)+"&bookID="+
				settings.getInt(getResources().getString(R.string.currentBookId), 0); 
				
				Log.e(LOG_TAG, Link);
		reviewlink=bookdetail.getReviewPDFURL();
		if (settings.getBoolean(getResources().getString(R.string.userLogged), false)) {
			DataBaseController db = new DataBaseController(getActivity());
			// Same library search as request 1. Unlike that path, an empty list makes no change
			// here and leaves any file on disk.
			ArrayList<BookMylibraryModel> libraryModel=db.getBookByBookID(id);
		
			for (int i=0;i<libraryModel.size();i++) {
                if ((libraryModel.get(i).getID()==id)&&
                		(libraryModel.get(i).getUser_ID()==settings.getInt(getResources().getString(R.string.currentUserId), 0))){
                    found = true;
                    break;
                }
            }
			if (libraryModel==null)
			{
				txt_Readbook.setVisibility(View.GONE);
				txt_Download.setVisibility(View.VISIBLE);
			}
			else
			{
				
				// Same per-row rule as request 1; a row with an empty path shows Download.
				for (int i=0; i< libraryModel.size(); i++) {
				 if (libraryModel.get(i).getPathFolder().equalsIgnoreCase("")) {
					 txt_Readbook.setVisibility(View.GONE);
						txt_Download.setVisibility(View.VISIBLE);
				 }else if(isBookAvailable(libraryModel.get(i).getPathFolder())&&found){
						txt_Readbook.setVisibility(View.VISIBLE);
						txt_Download.setVisibility(View.GONE);
						break;
						
					}else{
				
						txt_Readbook.setVisibility(View.GONE);
						txt_Download.setVisibility(View.VISIBLE);
					}
				}
			
			}
			
		
			// The like button is shown without a request; its drawable comes from the current
			// isLIke value in drawLikeView.
			bt_likedetail.setVisibility(View.VISIBLE);
			// Same price and UserBookType table as request 1, except that price 0 with another
			// type and found also shows the add-to-wishlist button.
			if (bookdetail.getCurrentPrice()> 0) {
				if (bookdetail.getUserBookType() == 0) {

					purchased=true;
					txt_Inwithlist.setVisibility(View.GONE);
					txt_removefromwithlist.setVisibility(View.VISIBLE);
					txt_Download.setVisibility(View.VISIBLE);
					txt_Showbook.setVisibility(View.VISIBLE);

				} else if (bookdetail.getUserBookType() == 1) {
					
					if (found) {
						txt_Readbook.setVisibility(View.VISIBLE);
						txt_Download.setVisibility(View.GONE);
					} else {
						txt_Readbook.setVisibility(View.GONE);
						txt_Download.setVisibility(View.VISIBLE);
						txt_Showbook.setVisibility(View.VISIBLE);
					}
				} else if (bookdetail.getUserBookType() == 2) {
					purchased=true;
					txt_Download.setVisibility(View.VISIBLE);
					txt_Inwithlist.setVisibility(View.VISIBLE);
					txt_Showbook.setVisibility(View.VISIBLE);

				}
			} else if (bookdetail.getCurrentPrice() == 0) {
				if (bookdetail.getUserBookType() == 0) {
					if (found) {
						
						txt_Inwithlist.setVisibility(View.GONE);
						txt_removefromwithlist.setVisibility(View.VISIBLE);
						txt_Download.setVisibility(View.GONE);
						txt_Showbook.setVisibility(View.VISIBLE);
					} else {
						txt_removefromwithlist.setVisibility(View.VISIBLE);
						txt_Inwithlist.setVisibility(View.GONE);
						txt_Download.setVisibility(View.VISIBLE);
						txt_Showbook.setVisibility(View.VISIBLE);
					}
				} else {
					if (found) {
						
						txt_Inwithlist.setVisibility(View.VISIBLE);
						txt_Download.setVisibility(View.GONE);

					} else {
						
						txt_Inwithlist.setVisibility(View.VISIBLE);
						txt_Download.setVisibility(View.VISIBLE);
						txt_Showbook.setVisibility(View.VISIBLE);
						
					}	
				}
			}
		
			// Restores waiting or downloading state from the queue table, as at the end of request
			// 3.
			booksDownQueu =db.selectAllDownQueuedetail();
			if (booksDownQueu != null && booksDownQueu.size() != 0) {
				for (int k = 0; k < booksDownQueu.size(); k++) {
					if (bookdetail.getID() == booksDownQueu.get(k)
							.getID()) {
						BookDetailModel bookDBModel = booksDownQueu.get(k);
						if (booksDownQueu.get(k).isWaiting()) {
							txt_Download.setVisibility(View.GONE);
							cancle_Download	.setVisibility(View.VISIBLE);
							layer_waiting.setVisibility(View.VISIBLE);
							
							
							
						} else if (booksDownQueu.get(k).isDownloadNow()){
							txt_Download.setVisibility(View.GONE);
							cancle_Download	.setVisibility(View.VISIBLE);
							mRateTextCircularProgressBar.setVisibility(View.VISIBLE);
							isThradRunning=true;
							progressRuninnig(bookDBModel,mRateTextCircularProgressBar);
							
						}else{
							cancle_Download.setVisibility(View.GONE);
						}
						
					}
				}
			}
			
		}
		drawWriterView(writermodel);
		
	}
	
	/**
	 * Fills the writer section from the cached model and keeps its three links for the social
	 * buttons.
	 */
	private void drawWriterView(WriterInfoModel writermodel) {
		text_Authordata.setText(writermodel.getBrief());
		fbacount=writermodel.getFBAccount();
		twiteacount=writermodel.getTAccount();
		webseaccount=writermodel.getWebsiteURL();
		imageLoader.DisplayImage(writermodel.getImage(), img_Author);
		if (settings.getBoolean(getResources().getString(R.string.userLogged), false)) {
			drawLikeView();
		}
		
		
	}
	
	/**
	 * Picks the filled or empty like drawable from isLIke alone.
	 */
	private void drawLikeView() {
		if (isLIke) {
			bt_likedetail.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_like2));

		} else{
			bt_likedetail.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_like));
		}
		
	}
	
	
	/**
	 * Hands the book to DownloadManager and saves the returned id on the model and in the queue
	 * table so the polling thread and the cancel path can find the job. The book id is also stored
	 * in preferences as the current download.
	 */
	private void downloadBookNow(BookDetailModel bookModel) {
		 settings.edit().putInt(getResources().getString(R.string.currentBookDownId), bookModel.getID()).commit();
		 mgr=(DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
		Uri downloadUri = Uri.parse(bookModel.getLinkDownload());

		DownloadManager.Request request = new DownloadManager.Request(downloadUri);
		// Wi-Fi or mobile data, no roaming; the title is shown in the system notification.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
		
		.setAllowedOverRoaming(false).setTitle(bookModel.getTitle())
		.setDescription("Download from Zaltavio ...")
		.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/Zaltavio/"+bookModel.getID()+"/",bookFileName(bookModel.getTitle()))));
		// enqueue returns at once; the job runs in the system service and survives this fragment.
		downloadReference = mgr.enqueue(request);
		bookModel.setDownloadMangerID(downloadReference);	
		DataBaseController db = new DataBaseController(getActivity());
		db.updatDownloadMangerIDdetail(bookModel);
	}
	
	/**
	 * Polls DownloadManager on a background thread for the book's job and posts the percentage to
	 * the UI thread. The loop runs while the model is marked downloading and isThradRunning is
	 * true, and it ends when either is cleared.
	 */
	private  void progressRuninnig(final BookDetailModel model,RateTextCircularProgressBar progressBar) {
		mRateProgressBar = progressBar;
	
		// A local manager is used here, so this overload does not depend on the mgr field being
		// set.
		final DownloadManager	mgr=(DownloadManager)getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
		
		progressThread = new Thread(new Runnable() {
		    @Override
		    public void run() {

		    	while (model.isDownloadNow()&&isThradRunning) {
		    	 DownloadManager.Query q = new DownloadManager.Query();
		    	 Log.d("model.getDownloadMangerID()",  model.getDownloadMangerID() +"");
				
				q.setFilterById(model.getDownloadMangerID());
				try {
					Cursor mCursor = mgr.query(q);
					if (mCursor.getCount() > 0) {

						mCursor.moveToFirst();
					

						int bytes_downloaded = mCursor.getInt(mCursor
								.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

						int bytes_total = mCursor.getInt(mCursor
								.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

						// The product is taken as long before dividing: 512000 of 2048000 bytes
						// gives 25. A total of 0 makes the division throw; the catch logs it and
						// the loop polls again.
						final int dl_progress = (int) ((bytes_downloaded * 100L) / bytes_total);

							// Stops the thread once the fragment is detached, so no UI call is
							// made without an activity.
							if (getActivity()==null) {
								return;
							}
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								 mRateProgressBar.setProgress(dl_progress);
							
								// Reaching 100 clears downloadNow on the model, which ends the
								// while loop on its next check.
								if (dl_progress == 100)
										model.setDownloadNow(false);
								}
								});

			

					}
					// The cursor is closed on each pass, since a new query runs every pass.
					mCursor.close();
				} catch (Exception e) {
					Log.d("BookdetailFragment", e.getMessage()+"");
					e.printStackTrace();
				}
			
		    }
				
		    }

		});
		progressThread.start();
		// Set again after start, so the flag is true even if something cleared it between the
		// caller setting it and start.
		isThradRunning=true;
		
		
		
	}

	/**
	 * Same polling as the overload above, for library models passed by stateChanged. It uses the
	 * mgr field, which is assigned only while the fragment has an activity.
	 */
	private  void progressRuninnig(final BookMylibraryModel model,RateTextCircularProgressBar progressBar) {
		mRateProgressBar = progressBar;
		if (getActivity() != null) {
			mgr = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
		}
		
				progressThread = new Thread(new Runnable() {
				    @Override
				    public void run() {

				    	while (model.isDownloadNow()&&isThradRunning) {
				    	 DownloadManager.Query q = new DownloadManager.Query();
				    	 Log.d("model.getDownloadMangerID()",  model.getDownloadMangerID() +"");
						
						q.setFilterById(model.getDownloadMangerID());
						try {
							Cursor mCursor = mgr.query(q);
							if (mCursor.getCount() > 0) {

								mCursor.moveToFirst();
							

								int bytes_downloaded = mCursor.getInt(mCursor
										.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

								int bytes_total = mCursor.getInt(mCursor
										.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

								final int dl_progress = (int) ((bytes_downloaded * 100L) / bytes_total);

									if (getActivity()==null) {
										return;
									}
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										 mRateProgressBar.setProgress(dl_progress);
									
										if (dl_progress == 100)
												model.setDownloadNow(false);
										}
										});

					

							}
							mCursor.close();
						} catch (Exception e) {
							Log.d("BookdetailFragment", e.getMessage()+"");
							e.printStackTrace();
						}
					
				    }
						
				    }
	
				});
				progressThread.start();
				isThradRunning=true;
				
			
	}

	
	/**
	 * Asks for confirmation, then either removes a waiting book from the queue or cancels the
	 * running one. In both cases the buttons return to Download; No just closes the dialog.
	 */
	private void cancelDialog(final BookDetailModel model) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());
		alertDialogBuilder.setTitle(getActivity().getResources().getString(R.string.txt_cancledownload));
		alertDialogBuilder
				.setMessage(getActivity().getResources().getString(R.string.txt_cancltext))
				.setCancelable(false)
				.setPositiveButton(getActivity().getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// A waiting book is only removed from the waiting list; nothing
								// was given to DownloadManager for it.
								if (model.isWaiting()) {
									DownloadQueue.deleteBookFromWaitingList(getActivity(), model.getID());
									layer_waiting.setVisibility(View.GONE);
									txt_Download.setVisibility(View.VISIBLE);
									cancle_Download	.setVisibility(View.GONE);
								} else if (model.isDownloadNow()){
									// Cancels by the model id and then by the static bookdetail
									// id; after the cancel button handler these are the same queue
									// row.
									DownloadQueue.cancelDownload(getActivity(), model.getID());
									Thread .interrupted();
									DownloadQueue.cancelDownload(getActivity(), bookdetail.getID());
									
									
									txt_Download.setVisibility(View.VISIBLE);
									cancle_Download	.setVisibility(View.GONE);
									mRateTextCircularProgressBar.setVisibility(View.INVISIBLE);
									
								}
								

							}
						})
				.setNegativeButton(getActivity().getResources().getString(R.string.no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Called by DownProgressBar when the queue moves on. A finished book that is this screen's
	 * book switches to Read. If instead the newly started book is this one, its progress ring,
	 * polling and cancel button are shown.
	 */
	@Override
	public void stateChanged(BookMylibraryModel bookModel,BookMylibraryModel currentBookModel) {
		if (bookModel!=null) {
			if (id==bookModel.getID()) {
				mRateTextCircularProgressBar.setVisibility(View.INVISIBLE);
				cancle_Download	.setVisibility(View.GONE);
				txt_Readbook.setVisibility(View.VISIBLE);
				txt_Showbook.setVisibility(View.GONE);
				txt_Inwithlist.setVisibility(View.GONE);
			}
		}else if(currentBookModel!=null){
			if (id==currentBookModel.getID()) {
				mRateTextCircularProgressBar.setVisibility(View.VISIBLE);
				progressRuninnig(currentBookModel,mRateTextCircularProgressBar);
				cancle_Download	.setVisibility(View.VISIBLE);
				layer_waiting.setVisibility(View.INVISIBLE);
				
			}
		}
		
	}
	
	private void readBookNow() {
		// Reset so the final check shows Download when no library row matches.
		found=false;
		DataBaseController db = new DataBaseController(getActivity());
		ArrayList<BookMylibraryModel> libraryModel=db.getBookByBookID(id);
		for (int i=0; i< libraryModel.size(); i++) {
			// Reading needs a row with this book id and the current user, a non-empty path, and a
			// file at that path.
			if (libraryModel.get(i).getID()==id &&
					libraryModel.get(i).getUser_ID()==settings
					.getInt(getResources()
							.getString(R.string.currentUserId),
							0)&& !libraryModel.get(i).getPathFolder()
							.equalsIgnoreCase("")&&
				isBookAvailable(libraryModel
						.get(i)
						.getPathFolder())) {
				// The file actually read is rebuilt from the book id and fileName, not taken from
				// the row's stored path.
				file = new File(
						Environment
								.getExternalStorageDirectory()
								+ "/Zaltavio/"
								+ bookdetail
										.getID()
								+ "/"
								
								+ fileName);
				
				found = true;
				// An empty file is deleted and the user is asked to download again.
				if (file.length()>0) {
					try {

					
						File src = new File(
								Environment
										.getExternalStorageDirectory()
										+ "/Zaltavio/"
										+ bookdetail
												.getID()
										+ "/"
										+fileName);
					
						// Scrambles the stored file again before the copy and once more after it,
						// so the reader copy takes the bytes in between. If copying fails, a third
						// pass runs in the catch and no reader opens.
						encryptFile(src);
				        File dirt= new File(Environment.getExternalStorageDirectory()+"/Android/System/Here");
				        dirt.mkdirs();
				        File dst = new File(Environment.getExternalStorageDirectory()+"/Android/System/Here/"
				   			+fileName);
				        
				        InputStream in = new FileInputStream(src);
				        OutputStream out = new FileOutputStream(dst);

				        // Transfer bytes from in to out
				        int len;
				        while ((len = in.read(buf)) > 0) {
				            out.write(buf, 0, len);
				        }
				        encryptFile(src);
				        in.close();
						out.close();
			
					} catch (Exception e) {
						// The copy failed: scramble the book again and open no reader.
						e.printStackTrace();
						encryptFile(file);
						Toast.makeText(getActivity(),"Could not open the book", Toast.LENGTH_LONG).show();
						return;
					}
					
					// The reader opens the copy in the second folder, not the stored file.
					Uri uri = Uri
							.parse(Environment
									.getExternalStorageDirectory()
									+ "/Android/System/Here/"
									+fileName);
					// The path is sent as the intent data with ACTION_VIEW to MuPDFActivity.
					Intent intent = new Intent(getActivity(), MuPDFActivity.class);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(uri);
					startActivity(intent);
					
				} else {
					file.delete();
					Toast.makeText(getActivity(),"Try to download the book again", Toast.LENGTH_LONG).show();
				}
			}
			
		}
		// With no usable library entry, Read is replaced by Download.
		if (!found) {
			txt_Readbook.setVisibility(View.GONE);
			txt_Download.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Stops the polling loop when the screen pauses; the download itself continues in
	 * DownloadManager.
	 */
	@Override
	public void onPause() {
		super.onPause();
		isThradRunning=false;
		
	}


	/**
	 * Called by DownProgressBar when the network drops during a download. It stops polling and
	 * shows Download again, but only while the fragment is still attached.
	 */
	@Override
	public void networkDownDownload() {
		if (getActivity()!=null) {
			isThradRunning=false;
			Thread .interrupted();
			txt_Download.setVisibility(View.VISIBLE);
			cancle_Download	.setVisibility(View.GONE);
			mRateTextCircularProgressBar.setVisibility(View.INVISIBLE);
		}
		
	}

}
