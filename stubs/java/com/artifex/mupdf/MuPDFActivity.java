// Stand-in for the bundled PDF reader's com.artifex.mupdf.MuPDFActivity (the native renderer is not
// rebuilt here): it opens the file its intent's data path names and shows that file's name, or says
// that the file was not found.
package com.artifex.mupdf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MuPDFActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getData().getPath();
		TextView text = new TextView(this);
		try {
			FileInputStream in = new FileInputStream(path);
			in.close();
			text.setText(new File(path).getName());
		} catch (IOException e) {
			text.setText("not found: " + path);
		}
		setContentView(text);
	}
}
