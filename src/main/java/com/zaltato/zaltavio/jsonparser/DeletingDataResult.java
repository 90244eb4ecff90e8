/*
 * Callback receiving a DELETE's request code, success flag and reply body.
 */
package com.zaltato.zaltavio.jsonparser;

public interface DeletingDataResult {
    public void deleteData(int requestCode, boolean done, String data);

}
