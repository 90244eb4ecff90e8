/*
 * Receives PostingData's outcome; data is the text "null" on failure.
 */
package com.zaltato.zaltavio.jsonparser;

public interface PostingDataResult {
    public void postData(int requestCode, boolean done, String data);
}
