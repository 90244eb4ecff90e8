/*
 * Pages through a list of drawable ids. Each page is a fresh ImageView built in instantiateItem,
 * added to the pager's container and returned as the page's key; isViewFromObject matches that key
 * by identity and destroyItem removes it again.
 */
package com.zaltato.zaltavio.adaptor;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Pager adapter for the intro slides: one ImageView per drawable id.
 */
public class IntroAdaptor extends PagerAdapter {

	Context context;
	ArrayList<Integer> data;

	public IntroAdaptor(Context context, ArrayList<Integer> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// No page view is reused: a page dropped in destroyItem is rebuilt from its drawable id
		// when it comes back.
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setImageResource(data.get(position));
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
