/*
 * Callback that hands over a Bitmap for a given int position.
 */
package com.zaltato.zaltavio.jsonparser;

import android.graphics.Bitmap;

public interface GettingImageUsersResult {
    public void getData( int position, Bitmap bm);
}
