/*
 * Receives GettingData's outcome: request code, 2xx flag, and body or null.
 */
package com.zaltato.zaltavio.jsonparser;

public interface GettingDataResult {
    public void getData(int requestCode, boolean done, String data);
}
