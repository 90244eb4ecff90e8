/*
 * Shows a full-screen hint picture chosen by the "hint_image" extra, and closes when the picture
 * is tapped. onCreate binds the image view, registers this activity as its click listener, then
 * compares the extra with 1 through 7 and sets the matching drawable as the background.
 */
package com.zaltato.zaltavio.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zaltato.zaltavio.R;

public class HintActivity extends Activity implements View.OnClickListener {
	public ImageView img_main_hint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_hint);
		// Must come before setOnClickListener, which needs img_main_hint bound.
		setId();
		img_main_hint.setOnClickListener(this);
		// equals compares with a boxed Integer, so the extra must be stored as an int. A value
		// outside 1–7, or one stored as another type, matches no branch, and the image gets no
		// background.
		if (getIntent().getExtras().get("hint_image").equals(1)) {

				img_main_hint.setBackgroundDrawable(getResources().getDrawable(R.drawable.hintmain));
				
		} else if (getIntent().getExtras().get("hint_image").equals(2)) {
			img_main_hint.setBackgroundDrawable(getResources().getDrawable(R.drawable.allbookhint));
			
		} else if (getIntent().getExtras().get("hint_image").equals(3)) {
			
			img_main_hint.setBackgroundDrawable(getResources().getDrawable(R.drawable.freebookhint));
		} else if (getIntent().getExtras().get("hint_image").equals(4)) {
			
			img_main_hint.setBackgroundDrawable(getResources().getDrawable(R.drawable.mylibraryhint));
		} else if (getIntent().getExtras().get("hint_image").equals(5)) {
			img_main_hint.setBackgroundDrawable(getResources().getDrawable(R.drawable.settinghint));
			
		} else if (getIntent().getExtras().get("hint_image").equals(6)) {
			
			img_main_hint.setBackgroundDrawable(getResources().getDrawable(R.drawable.menuhint));
		} else if (getIntent().getExtras().get("hint_image").equals(7)) {
				
				img_main_hint.setBackgroundDrawable(getResources().getDrawable(R.drawable.bookdetailhint));
		}
	}

	private void setId() {
		img_main_hint = (ImageView) findViewById(R.id.img_main_hint);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping anywhere on the hint image ends the activity.
		case R.id.img_main_hint:
			finish();
			break;

		default:
			break;
		}

	}

}
