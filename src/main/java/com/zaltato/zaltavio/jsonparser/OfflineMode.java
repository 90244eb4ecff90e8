/*
 * Callback handed a support-library Fragment through its offlinmode method.
 */
package com.zaltato.zaltavio.jsonparser;

import android.support.v4.app.Fragment;

public interface OfflineMode  {
    public void offlinmode(Fragment fragment);
}
