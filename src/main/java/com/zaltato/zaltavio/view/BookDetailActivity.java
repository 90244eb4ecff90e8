/*
 * Shows a book as a three-page swipe pager: comments on page 0, related books on page 1 and the
 * details on page 2, where it opens. A circle indicator and the title view's background follow the
 * selected page through the page-change listener. The details page may first launch a one-time
 * hint screen for logged-in users. The back key asks before leaving that page while
 * BookdetailFragment reports a download in progress. onCreate must call setActionBar before it
 * uses actionBar, because that method is where the field is set.
 */
package com.zaltato.zaltavio.view;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.fragment.BookCommentsFragment;
import com.zaltato.zaltavio.fragment.BookbelongFragment;
import com.zaltato.zaltavio.fragment.BookdetailFragment;
import com.viewpagerindicator.CirclePageIndicator;

public class BookDetailActivity extends FragmentActivity {

	ViewPager pager;
	private BookDetailActivity mContext;
	private TextView viewTitle;
	private BookdetailFragment boodetail;
	private ViewGroup actionBarLayout;
	private ActionBar actionBar;
	private CirclePageIndicator mCircleIndicator;
	private SharedPreferences settings;
	int position;
	/**
	 * Public and static, so it holds the dialog of the most recently created instance and other
	 * classes can reach it.
	 */
	public static ProgressDialog pDialog;
	ImageButton search_title;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		settings = getSharedPreferences(getResources().getString(R.string.SharedPreferancesFileName), MODE_PRIVATE);

		mContext=this;
		
		setActionBar();
		
		// The back key can cancel it, but a touch outside the dialog cannot.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loooding));
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(true);
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.show();

		pager = (ViewPager) findViewById(R.id.bookdetail_pager);
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		mCircleIndicator = (CirclePageIndicator) findViewById(R.id.circledetail_indicator);
		// Starts on the details page; the indicator is set to the same index below so that its dot
		// matches.
		pager.setCurrentItem(2);
		actionBar.setCustomView(actionBarLayout);
		mCircleIndicator.setViewPager(pager);
		mCircleIndicator.setCurrentItem(2);
		viewTitle = (TextView) findViewById(R.id.viewTitlebookdetails);
		viewTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_details));
		
		
		// Converts the dot radius from dp to pixels; at density 2.0 the radius is 6 px.
		float density = getResources().getDisplayMetrics().density;
		mCircleIndicator.setRadius(3 * density);
		// White fill marks the current page's dot and the orange color marks the other dots.
		mCircleIndicator.setFillColor(Color.rgb(255, 255, 255));
		mCircleIndicator.setPageColor(Color.rgb(247, 183, 54));

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			
			public void onPageScrollStateChanged(int arg0) {
			}

			
			// Each case re-binds the indicator to the pager, moves its dot and swaps the title
			// background for that page's drawable; a position outside 0 to 2 changes nothing.
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					mCircleIndicator.setViewPager(pager);
					mCircleIndicator.setCurrentItem(0);					
					viewTitle = (TextView) findViewById(R.id.viewTitlebookdetails);
					viewTitle.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.comment));
					break;

				case 1:
					mCircleIndicator.setViewPager(pager);
					mCircleIndicator.setCurrentItem(1);
					viewTitle = (TextView) findViewById(R.id.viewTitlebookdetails);
					viewTitle.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.related_books));
					
					break;

				case 2:
					mCircleIndicator.setViewPager(pager);
					mCircleIndicator.setCurrentItem(2);
					viewTitle = (TextView) findViewById(R.id.viewTitlebookdetails);
					viewTitle.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.book_details));
					break;
				}
			}
		});
	}

	/**
	 * Replaces the default bar content with the inflated custom layout and hides the home icon and
	 * the title.
	 */
	private void setActionBar() {
		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.actionbar_bookdetails_screen, null);
		actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
	}

	/**
	 * Pages 0 and 1 close at once. On page 2 an active download opens a non-cancelable dialog
	 * where yes finishes the activity and no only closes the dialog.
	 */
	public void onBackPressed() {
		 int page =  pager.getCurrentItem();
		 if (page == 0) {
			 finish();
		 }else if(page == 1){
		finish(); 
		 }else if(page == 2){
			 if(BookdetailFragment.downloading==true){
				 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						 this);

					// set title
					alertDialogBuilder.setTitle(getResources().getString(R.string.cancel_down));

					// set dialog message
					alertDialogBuilder
						.setMessage(getResources().getString(R.string.txt_cancltext))
						.setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
							finish();
							}
						  })
						.setNegativeButton(getResources().getString(R.string.no),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							}
						});
					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();
			 }else{
				 finish();
			 }
		
		 }
	}

	/**
	 * FragmentPagerAdapter calls getItem only when no fragment exists yet for a position, so the
	 * hint check runs when the details page is first built, not on every visit.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			Fragment fragment = null;
			switch (pos) {
			case 0:
				fragment = new BookCommentsFragment();
				break;
			case 1:
				fragment = new BookbelongFragment();
				break;
			case 2:
				
				// The hint needs a logged-in user and the FirstOpenbookdetails flag, which
				// defaults to true. Storing false right after launching HintActivity means it is
				// shown only once.
				if (settings.getBoolean(getResources().getString(R.string.userLogged), false)) {
					if(settings.getBoolean(getResources().getString(R.string.FirstOpenbookdetails), true)){
						Intent hint=new Intent(mContext, HintActivity.class);
						hint.putExtra("hint_image", 7);
						startActivity(hint);
						settings.edit().putBoolean(getResources().getString(R.string.FirstOpenbookdetails), false).commit();
					}
				
				}

				fragment = new BookdetailFragment();
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {


			// Fixed at three to match the cases in getItem; any other position would get null from
			// it.
			return 3;
		}
	}
			

	/**
	 * Swaps whatever sits in the main_fragment container for targetFragment, tagged "fragment",
	 * with a fade; commit schedules the transaction instead of running it at once.
	 */
	public void changeFragment(Fragment targetFragment) {
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.main_fragment, targetFragment, "fragment")
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();
	}

}
