/*
 * Single-method callback taking one int position, for implementers to handle.
 */
package com.zaltato.zaltavio.jsonparser;

public interface DeletingInterface {
    public void onDeleteItem(int position);
}
