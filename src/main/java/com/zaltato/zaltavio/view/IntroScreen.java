/*
 * Intro screen: three slide drawables in a ViewPager with a circle page indicator, plus buttons
 * that open MenuActivity, LoginActivity or RegisterActivity. onResume reads two flags from shared
 * preferences and finishes the screen when both are true. Because onResume also runs after
 * onCreate, the screen closes right away when the flags are already set.
 */
package com.zaltato.zaltavio.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.adaptor.IntroAdaptor;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class IntroScreen extends Activity implements View.OnClickListener{
	
	Button bt_skip,bt_register,bt_login ;
	private View view;
	private ViewPager mAdvicesPager;
	private CirclePageIndicator mCircleIndicator;
	ArrayList<Integer> slides;
	private SharedPreferences settings;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_intro);
		// Opened once here and read in onResume; the file name comes from a string resource.
		settings=getSharedPreferences(getResources().getString(R.string.SharedPreferancesFileName), MODE_PRIVATE);
		bt_skip=(Button)findViewById(R.id.bt_skip);
		bt_login=(Button)findViewById(R.id.btn_login);
		bt_register=(Button)findViewById(R.id.bt_registe);	
		// The order of additions fixes the page order: slider1 is page 0, and slider3 is page 2.
		slides = new ArrayList<Integer>();
		slides.add(R.drawable.slider1);
		slides.add(R.drawable.slider2);
		slides.add(R.drawable.slider3);
		mAdvicesPager = (ViewPager)findViewById(R.id.intro_pager);
		IntroAdaptor adapter = new IntroAdaptor(this,slides);
		mAdvicesPager.setAdapter(adapter);
		mCircleIndicator = (CirclePageIndicator) findViewById(R.id.circle_indicator);
		mCircleIndicator.setViewPager(mAdvicesPager);
		mAdvicesPager.setCurrentItem(0);
		final float density = getResources().getDisplayMetrics().density;
		// 3dp radius converted to pixels; on a screen with density 2.0 the dots get a 6 px radius.
		mCircleIndicator.setRadius(3f * density);
		mCircleIndicator.setPageColor(Color.rgb(255, 255, 255));
		// White marks the other pages; this fill colour marks the current page.
		mCircleIndicator.setFillColor (Color.rgb(247, 183, 54));
		bt_skip.setOnClickListener(this);
		bt_login.setOnClickListener(this);
		bt_register.setOnClickListener(this);
		mCircleIndicator.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Intent clickintent;
		switch (v.getId()) {
		case R.id.bt_skip:
			// Finishing before opening the menu removes this screen from the back stack, so Back
			// from the menu does not come back here.
			finish();
			clickintent=new Intent(this,MenuActivity.class);
			startActivity(clickintent);
			break;
		case R.id.btn_login:
			 // Login and register leave this screen open underneath; onResume closes it on return
			 // if both flags have been set.
			 clickintent=new Intent(this,LoginActivity.class);
			startActivity(clickintent);
			  
			break;
		case R.id.bt_registe:
			 clickintent=new Intent(this,RegisterActivity.class);
			startActivity(clickintent);
			break;
		case R.id.circle_indicator:
			// advance to the next slide, wrapping around at the end
			int currentIndex = mAdvicesPager.getCurrentItem();
			int total = mAdvicesPager.getAdapter().getCount();
			// With three slides, tapping on index 2 gives (2 + 1) % 3 = 0.
			int nextIndex = (currentIndex + 1) % total;
			mAdvicesPager.setCurrentItem(nextIndex);  
			
			break;

		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Both flags default to false when missing, so a fresh install keeps the intro open.
		if(settings.getBoolean(getResources().getString(R.string.userLogged), false)&&settings.getBoolean(getResources().getString(R.string.userActive), false))
			finish();

	}

	
}
