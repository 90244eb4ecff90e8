/*
 * Callback taking an int position and a boolean like flag.
 */
package com.zaltato.zaltavio.jsonparser;

public interface Like_postinterface {
    public void onLikeeItem(int position, boolean like);
}
