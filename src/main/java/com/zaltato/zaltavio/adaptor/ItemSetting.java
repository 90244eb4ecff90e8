/*
 * Contract for a settings row: it reports its view type and builds its own view.
 */
package com.zaltato.zaltavio.adaptor;

import android.view.LayoutInflater;
import android.view.View;

public interface ItemSetting {
    int getViewType();
    View getView(LayoutInflater inflater, View convertView);
}
