package com.zaltato.zaltavio.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.zaltato.zaltavio.R;

/**
 * Shows a book's review (preview) PDF from the URL given in the extra "Urlshowbook".
 */
public class ShowbookActivity extends Activity {

	WebView webview_showbook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showbook);

		webview_showbook = (WebView) findViewById(R.id.webview_showbook);
		webview_showbook.loadUrl(getIntent().getStringExtra("Urlshowbook"));
	}
}
