/*
 * Process-wide registry of download tasks. It keeps a map from task id to DownloadThreadInfo,
 * whose mNeedStop flag lets another thread ask a running Downloader to stop. Downloader reads that
 * flag through getThreadStatus after every buffer it writes. A second map, keyed by URL, holds
 * Record entries giving a file's size and path. The public map accessors are synchronized on the
 * single instance.
 */
package com.evtatra.wifi.download;

import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadMgr {
    
    private static final String TAG = DownloadMgr.class.getSimpleName();
    private static DownloadMgr sDownloadMgr = null;
    /**
     * Each call to getTaskId returns the current value and then increments it, so the first id
     * handed out is 0.
     */
    private static int sTaskId = 0;
    private Map<Integer, DownloadThreadInfo> mThreads = new HashMap<Integer, DownloadThreadInfo>();
    /**
     * Keyed by Record.url, and insertion order is kept. Inserting a second record with the same
     * url replaces the first.
     */
    private Map<String, Record> mMemoryRecorders = new LinkedHashMap<String, Record>();
    
    
    /**
     * 获单例对象
     */
    public static DownloadMgr getInstance() {
        if (sDownloadMgr == null) {
            sDownloadMgr = new DownloadMgr();
        }
        return sDownloadMgr;
    }

    /**
     * Callers set mNeedStop to true to stop a download. When the download loop sees it, the loop
     * removes this entry itself.
     */
    public static class DownloadThreadInfo {
        public boolean mNeedStop;
        public Downloader mDownloader;

        public DownloadThreadInfo(Downloader download, boolean isNeedStop) {
            mDownloader = download;
            mNeedStop = isNeedStop;
        }

        @Override
        public String toString() {
            return " needStop: " + mNeedStop;
        }
    }

    public static class Record {
        public long size;
        public String filePath;
        public String url;

        public Record(long size, String filePath, String url) {
            this.filePath = filePath;
            this.size = size;
            this.url = url;
        }

        public Record() {
        }

        @Override
        public String toString() {
            return "Recorder" + " [size=" + size + ", filePath=" + filePath + ", url=" + url + "]";
        }
    }
    
    private DownloadMgr() {
    }
    
    public  int getTaskId() {
        return sTaskId++;
    }
    
    private void insertMemoryRecord(String key, Record recorder) {
        mMemoryRecorders.put(key, recorder);
    }

    /**
     * The lookup uses recorder.url only, so any Record with the same url removes the stored one.
     */
    private void removeMemoryRecord(Record recorder) {
        if (mMemoryRecorders.containsKey(recorder.url)) {
            mMemoryRecorders.remove(recorder.url);
            Log.i(TAG, "removeMemoryRecorder recorder = " + recorder.toString());
        } else {
            Log.i(TAG, "removeMemoryRecorder failed");
        }
    }

    private void removeMemoryRecord(String key) {
        if (mMemoryRecorders.containsKey(key)) {
            Log.i(TAG, "removeMemoryRecorder url = " + key);
            mMemoryRecorders.remove(key);
        } else {
            Log.i(TAG, "removeMemoryRecorder failed");
        }
    }

    private Record getRecordFromMemory(String url) {
        if (mMemoryRecorders.containsKey(url)) {
            return mMemoryRecorders.get(url);
        }
        return null;
    }
    
    public synchronized Record getRecord(String url) {
        return getRecordFromMemory(url);
    }
    
    public synchronized void insertRecord(Record record) {
        insertMemoryRecord(record.url, record);
    }
    
    public synchronized void removeRecord(Record record) {
        removeMemoryRecord(record);
    }
    
    public synchronized void removeRecord(String url) {
        removeMemoryRecord(url);
    }

    public synchronized void insertThreadInfo(int id, DownloadThreadInfo threadInfo) {
        mThreads.put(id, threadInfo);
        Log.i(TAG, "insertthreadinfo:key=" + id + "thread" + threadInfo.toString());
    }

    public synchronized void removeThreadInfo(int id) {
        if (mThreads.containsKey(id)) {
            mThreads.remove(id);
            Log.i(TAG, "removethread thread: " + id);
        } else {
            Log.i(TAG, "removethread not exist this thread: " + id);
        }
    }
    
    public synchronized DownloadThreadInfo getDownloadThreadInfo(int id) {
        DownloadThreadInfo threadInfo = null;
        if (mThreads.containsKey(id)) {
            threadInfo = mThreads.get(id);
        } else {
            Log.i(TAG, "getDownloadThread not exist this thread:" + id);
        }
        return threadInfo;
    }

    /**
     * An unknown id reads as false, "not stopped". A download whose entry was never inserted, or
     * has already been removed, keeps running.
     */
    public synchronized boolean getThreadStatus(int id) {
        return mThreads.containsKey(id) ? mThreads.get(id).mNeedStop : false;
    }

    /**
     * For an unknown id nothing changes, and the log line prints null.
     */
    public synchronized void setThreadStatus(int id, boolean isNeedStop) {
        if (mThreads.containsKey(id)) {
            mThreads.get(id).mNeedStop = isNeedStop;
        }
        Log.i(TAG, "setThreadStatus thread: " + id + " " + mThreads.get(id));
    }

    /**
     * The nested public methods take the same monitor again; Java locks are reentrant, so this
     * does not block.
     */
    public synchronized void removeThreadAndRecord(int id, String url) {
        removeThreadInfo(id);
        removeRecord(url);
    }
}
