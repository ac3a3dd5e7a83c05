/*
 * Checked exception for download failures; the message goes in its own field, and print() writes
 * it to the warning log.
 */
package com.evtatra.wifi.common;

import android.util.Log;

public class DownloadFailException extends Exception {
    private static final long serialVersionUID = 7584881910405461313L;
    private String message;
    public DownloadFailException(String message) {
     this.message = message;
    }
     public void print(){
      Log.w("DownloadFailException", message);
     }
   }
