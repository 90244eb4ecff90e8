/*
 * Callback that reports an int progress value to its implementer.
 */
package com.zaltato.zaltavio.jsonparser;

public interface Updatingprogress {
    public void progressupdate(int progress);
}
