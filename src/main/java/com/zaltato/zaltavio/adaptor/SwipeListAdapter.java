/*
 * Backs the wishlist's swipeable list: each row shows a book's cover, title, author, price,
 * downloads and likes. Each row also has like, share, delete and close-swipe buttons, and tapping
 * the cover opens the book detail screen. A like tap stores the tapped book in the
 * bookiteminwishlist field and its ID in bookId. It then posts {BookID, UserID, IsLike} to the
 * like URL with request code 1. postData receives the answer and flips the like state on every
 * cached holder whose like button carries that ID. When there is no network, or the post fails,
 * showConnectionAlertDialog offers a retry, closing the activity, or an offline screen.
 */
package com.zaltato.zaltavio.adaptor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltato.zaltavio.InternetConnectivity;
import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.fragment.InWishlistFragment;
import com.zaltato.zaltavio.fragment.MyLibraryFragment;
import com.zaltato.zaltavio.jsonparser.DeletingInterface;
import com.zaltato.zaltavio.jsonparser.Like_postinterface;
import com.zaltato.zaltavio.jsonparser.OfflineMode;
import com.zaltato.zaltavio.jsonparser.PostingData;
import com.zaltato.zaltavio.jsonparser.PostingDataResult;
import com.zaltato.zaltavio.models.BookINwishlistModel;
import com.zaltato.zaltavio.utils.ImageLoader;
import com.zaltato.zaltavio.view.BookDetailActivity;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SwipeListAdapter extends ArrayAdapter<BookINwishlistModel> implements
		PostingDataResult {
	/**
	 * Must be an Activity that also implements OfflineMode, because the constructor casts it to
	 * both.
	 */
	private Activity context;
	ArrayList<BookINwishlistModel> data = new ArrayList<BookINwishlistModel>();
	int id;
	boolean like;
	DeletingInterface deletingInterface;
	Like_postinterface like_postinterface;
	public ImageLoader imageLoader;
	BookINwishlistModel bookiteminwishlist;
	/**
	 * Static and reassigned on every getView. likeBook, dislikeBook and the connection dialog read
	 * it, so they rely on getView having run at least once.
	 */
	private static SharedPreferences settings;
	JSONObject postbooklike;
	/**
	 * Gets one entry per getView call and is never cleared. It can hold several holders for the
	 * same book, and postData updates all of them.
	 */
	ArrayList<Holder> holderList;
	Holder holder;
	/**
	 * The ID of the book whose like request is pending; postData matches it against each like
	 * button's tag.
	 */
	private int bookId = -1;
	OfflineMode offlineinterface ; 

	public SwipeListAdapter(DeletingInterface deletingListener,
			Like_postinterface like_postinterface, Context context,
			int resource, InWishlistFragment inWishlistFragment,
			ArrayList<BookINwishlistModel> data) {
		super(context, resource, data);
		this.context = (Activity) context;
		this.data = data;
		this.deletingInterface = deletingListener;
		this.like_postinterface = like_postinterface;
		holderList = new ArrayList<Holder>();
		imageLoader = new ImageLoader(context);
		// A context that does not implement OfflineMode throws ClassCastException here.
		this.offlineinterface = (OfflineMode)context;

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View row = context.getLayoutInflater().inflate(
				R.layout.item_wishlist_view, parent, false);

		settings = context.getSharedPreferences(context.getResources()
				.getString(R.string.SharedPreferancesFileName),
				Context.MODE_PRIVATE);

		// holder is a field, not a local. Each call overwrites it, so listeners that read it when
		// clicked see the most recently bound row.
		holder = new Holder();
		holder.txtTitle = (TextView) row.findViewById(R.id.item_namewish);
		holder.imageItem = (ImageView) row.findViewById(R.id.img_bookcoverwish);
		holder.item_author = (TextView) row.findViewById(R.id.item_authorwish);

		holder.text_price = (TextView) row.findViewById(R.id.text_pricewish);
		holder.text_download = (TextView) row
				.findViewById(R.id.text_downloadwish);
		holder.text_like = (TextView) row.findViewById(R.id.text_likewish);
		holder.like = (Button) row.findViewById(R.id.bt_likewish);
		imageLoader.DisplayImage(data.get(position).getCoverImage(),
				holder.imageItem);

		row.setTag(holder);
		holder.share = (Button) row.findViewById(R.id.bt_sharewish);
		final BookINwishlistModel bookiteminwishlist = data.get(position);
		holder.text_price.setText(String.valueOf(bookiteminwishlist
				.getCurrentPrice()));
		holder.text_download.setText(String.valueOf(bookiteminwishlist
				.getDownloadNumber()));
		holder.text_like.setText(String.valueOf(bookiteminwishlist
				.getLikeNumber()));

		String fontPathBold = "fonts/GE_SS_Two_Bold.ttf";
		Typeface typeFacebold = Typeface.createFromAsset(getContext()
				.getAssets(), fontPathBold);

		String fontPathLight = "fonts/GE_SS_Two_Light.ttf";
		Typeface typeFacelight = Typeface.createFromAsset(getContext()
				.getAssets(), fontPathLight);

		// The book ID in the like button's tag lets postData find this row's holder later.
		holder.like.setTag(bookiteminwishlist.getID());
		holder.imageItem.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// The chosen book's ID is saved under the currentBookId preference before
				// BookDetailActivity starts. commit() writes it synchronously first.
				settings.edit()
						.putInt(context.getString(R.string.currentBookId),
								data.get(position).getID()).commit();
				Intent bookdetail = new Intent(context, BookDetailActivity.class);
				context.startActivity(bookdetail);
			}
		});

		Log.d("title", bookiteminwishlist.getTitle());
		holder.txtTitle.setTypeface(typeFacelight);
		holder.item_author.setTypeface(typeFacebold);

		holder.txtTitle.setText(bookiteminwishlist.getTitle());
		holder.item_author.setText(bookiteminwishlist
				.getWriterName());

		if (bookiteminwishlist.isIsLike()) {
			holder.like.setBackgroundDrawable(row.getResources().getDrawable(
					R.drawable.bt_like2));
		} else {
			holder.like.setBackgroundDrawable(row.getResources().getDrawable(
					R.drawable.bt_like));
		}

		holder.like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The tapped row's book decides like or unlike; postData() updates it.
				SwipeListAdapter.this.bookiteminwishlist = bookiteminwishlist;
				if (bookiteminwishlist.isIsLike()) {
					// bookId is assigned after the request is started. The response reaches
					// postData and is matched against bookId.
					dislikeBook(context,
							data.get(position).getID(), holder.like);
					bookId = data.get(position).getID();
				} else {
					likeBook(context, data.get(position).getID());
					bookId = data.get(position).getID();
				}

			}
		});

		holder.share.setOnClickListener(new View.OnClickListener() { 
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(android.content.Intent.ACTION_SEND);
						intent.setType("text/plain");
						// Shares a plain-text link to the book's details page that ends in the
						// book's ID.
						intent.putExtra(android.content.Intent.EXTRA_TEXT,"http://bookstore.example/Book/Details?bookID="+ data.get(position).getID());
						context.startActivity(Intent.createChooser(intent, "Share with"));

					}
				});

		Button delete = (Button) row.findViewById(R.id.swipe_button1);
		Button back = (Button) row.findViewById(R.id.swipe_button2);

		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing the item is left to the listener. This only reports the row's position.
				deletingInterface.onDeleteItem(position);
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes whichever swiped row is open in the fragment's static list.
				InWishlistFragment.swipelistWishlist.closeOpenedItems();
			}
		});

		holderList.add(holder);

		return row;
	}

	private static class Holder {
		public TextView txtTitle;
		public Button like;
		public Button share;
		public TextView item_author;

		public TextView textView;
		public ImageView imageItem;

		public TextView text_price;
		public TextView text_download;
		public TextView text_like;
	}

	public static String getTimeNow() {
		String datStr = new Date().toString().replace(" ", "");
		return "TimeStamp=" + datStr;
	}

	@Override
	public void postData(int requestCode, boolean resultFlag, String response) {

		if (resultFlag) {

			// A response of "-5" means a server error, which only shows a toast. Any other
			// successful response is taken as the new like count for the book.
			if (response.equals("-5")) {

				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.Toast_ServerError), Toast.LENGTH_LONG)
						.show();

			} else {

				// The branch is chosen once from the book's state before the request. All matching
				// holders are then updated in the same direction. For example, a liked book with
				// two cached holders carrying tag 7 gets both buttons set to bt_like and both
				// counts set to the response, and the book becomes unliked.
				if (bookiteminwishlist.isIsLike()) {

					for (int k = 0; k < holderList.size(); k++) {
						// The tag holds the boxed book ID. Unboxing it makes this a numeric
						// comparison with bookId.
						if ((Integer) holderList.get(k).like.getTag() == bookId) {
							holderList.get(k).like.setBackgroundDrawable(context
									.getResources().getDrawable(
											R.drawable.bt_like));
							( holderList.get(k).text_like).setText(String
									.valueOf(response));
							bookiteminwishlist.setIsLike(false);
						}
					}
				} else {
					if (!bookiteminwishlist.isIsLike()) {

						for (int k = 0; k < holderList.size(); k++) {
							if ((Integer) holderList.get(k).like.getTag() == bookId) {
								holderList.get(k).like.setBackgroundDrawable(context
										.getResources().getDrawable(
												R.drawable.bt_like2));
								holderList.get(k).text_like.setText(String
										.valueOf(response));
								bookiteminwishlist.setIsLike(true);
							}
						}

					}

				}

			}
		} else {
			
			// Passes the last built request, so "Try again" resends the same like or unlike.
			showConnectionAlertDialog(postbooklike,1,this);
		}

	}

	private void dislikeBook(Context context, int bookid, Button like) {
		// Builds {BookID, UserID, IsLike:false}. UserID falls back to 0 when no current user ID is
		// stored.
		postbooklike = new JSONObject();
		try {
			postbooklike.put("BookID", bookid);
			postbooklike
					.put("UserID",
							settings.getInt(context.getResources().getString(
									R.string.currentUserId), 0));
			postbooklike.put("IsLike", false);
			Log.e("post", postbooklike.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Without a network, the request is handed to the dialog for a retry instead of being
		// posted.
		if (!InternetConnectivity.isNetworkOnline(context)) {
			
			showConnectionAlertDialog(postbooklike,1,this);

		} else {
			new PostingData(context, context.getResources().getString(
					R.string.PostBookLikeUrl), postbooklike.toString(), this,
					1, "Success", false, "Failure", false).execute();
		}

	}

	private void likeBook(Context context, int bookid) {

		// Same request as dislikeBook, but with IsLike:true.
		postbooklike = new JSONObject();
		try {
			postbooklike.put("BookID", bookid);
			postbooklike
					.put("UserID",
							settings.getInt(context.getResources().getString(
									R.string.currentUserId), 0));
			postbooklike.put("IsLike", true);
			Log.e("post", postbooklike.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!InternetConnectivity.isNetworkOnline(context)) {
			showConnectionAlertDialog(postbooklike, 1, this);

		} else {
			new PostingData(context, context.getResources().getString(
					R.string.PostBookLikeUrl), postbooklike.toString(), this,
					1, "Success", false, "Failure", false).execute();
		}
	}

	/**
	 * Shows a non-cancelable dialog for a failed or impossible post. The offline-mode button is
	 * only made visible when the stored userLogged flag is true.
	 */
	private void showConnectionAlertDialog(final JSONObject Jsonobject, 
			final int serviceID, final PostingDataResult  postRes ) {

		final Dialog dialog = new Dialog(context);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.dialog_offlinemod);
		dialog.setCancelable(false);

		Button bt_tryagain = (Button) dialog.findViewById(R.id.bt_tryagain);
		Button bt_dismiss = (Button) dialog.findViewById(R.id.bt_dialogcancel);
		Button bt_offline = (Button) dialog.findViewById(R.id.bt_offlinemode);
		
		if (settings.getBoolean(context
				.getString(R.string.userLogged), false)) 	{
			
			bt_offline.setVisibility(View.VISIBLE);
		}
		
		bt_tryagain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// A non-null request is resent to the like URL with the same request code and
				// callback. With no request, the app switches to offline mode on a new
				// InWishlistFragment.
				if (Jsonobject != null) {
					new PostingData(context, context.getResources().getString(R.string.PostBookLikeUrl),
							Jsonobject.toString(), postRes, serviceID, "Success", false, "Failure", false).execute();

				} else {

					offlineinterface.offlinmode(new InWishlistFragment());

				}
			}

		});
		bt_dismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing closes the whole hosting activity, not just the dialog.
				context.finish();
			}
		});

		bt_offline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				dialog.dismiss();
				// Offline mode switches to a new MyLibraryFragment through the hosting activity.
				offlineinterface.offlinmode(new MyLibraryFragment());
				
			}
		});
		dialog.show();
	}
}
