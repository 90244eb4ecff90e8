/*
 * Callback that hands over a Bitmap together with a URL string.
 */
package com.zaltato.zaltavio.jsonparser;

import android.graphics.Bitmap;

public interface  GettingImageHomeResult {
    public void getData(Bitmap bm, String url);

}
