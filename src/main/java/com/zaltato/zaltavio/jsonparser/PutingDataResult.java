/*
 * Receives PutingData's outcome; data is the text "null" on failure.
 */
package com.zaltato.zaltavio.jsonparser;

public interface PutingDataResult {
    public void putData(int requestCode, boolean done, String data);
}
