/*
 * Runnable that downloads one NetworkRes over HTTP, optionally resuming from a byte offset, and
 * writes it to the app's private storage. run checks the target path, gets a response from
 * HttpHelper.download starting at curSize, and accepts only status 200 or 206. It then computes
 * the total size and streams the body, reporting through IDownloadCallback. After each buffer it
 * asks DownloadMgr whether this task id has been told to stop. The failure paths shown here,
 * including DownloadFailException, end by calling onEnd(false, info).
 */
package com.evtatra.wifi.download;

import android.content.Context;
import android.util.Log;

import com.evtatra.wifi.common.DownloadFailException;
import com.evtatra.wifi.common.WiFiApp;
import com.evtatra.wifi.model.NetworkRes;
import com.evtatra.wifi.util.HttpHelper;
import com.evtatra.wifi.util.HttpResult;
import com.evtatra.wifi.util.StrHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class Downloader implements Runnable {
    private static final String TAG = "Downloader";
    /**
     * The same object is passed to every callback, so callers see curSize grow and can read the
     * final filePath.
     */
    private DownloadInfo mInfo = new DownloadInfo();
    private IDownloadCallback mCallback;

    /**
     * 下载回调接口
     */
    public interface IDownloadCallback {
        public abstract void onStart(DownloadInfo info);
        public abstract void onProgress(DownloadInfo info);
        public abstract void onEnd(boolean success, DownloadInfo info);
    }

    /**
     * 下载信息类
     */
    public static class DownloadInfo {
        public NetworkRes networkRes;
        public String fileName;
        public long fileSize;
        public String filePath;
        public String url;
        /**
         * Bytes already held, starting at the resume offset and increased after each write.
         */
        public long curSize;
        /**
         * The key used to look up the stop flag in DownloadMgr.
         */
        public int id;
    }

    /**
     * 构造方法
     * networkRes  下载资源
     * id          下载id
     * startSize   起始下载位置
     * callback    回调函数
     */
    public Downloader(NetworkRes networkRes, int id, long startSize, IDownloadCallback callback) {
        mInfo.id = id;
        mInfo.url = networkRes.getUrl();
        mInfo.fileName = networkRes.getName();
        mInfo.filePath = networkRes.getPath();
        mCallback = callback;
        // startSize is the resume offset. fileSize stays 0 until run reads the response.
        mInfo.curSize = startSize;
    }

    /**
     * 下载执行函数
     */
    @Override
    public void run() {

        String dir = mInfo.filePath;
        // An invalid path counts as a failure before any network request is made.
        if (!StrHelper.valid(dir)) {
            mCallback.onEnd(false, mInfo);
            return;
        }

        HttpResult httpResult = HttpHelper.download(mInfo.url, (int) mInfo.curSize);

        if (httpResult.error != 0) {
            Log.w(TAG, "download error=" + httpResult.getErrorString());
            mCallback.onEnd(false, mInfo);
            return;
        }
        if (httpResult.response == null) {
            Log.w(TAG, "httpResult.response is empty");
            mCallback.onEnd(false, mInfo);
            return;
        }

        Log.i(TAG, "statusCode=" + httpResult.response.getStatusLine().getStatusCode());
        // 200 carries the whole body. 206 is partial content, the reply to a request that starts
        // at an offset.
        if ((httpResult.response.getStatusLine().getStatusCode() == 200) || (httpResult.response.getStatusLine().getStatusCode() == 206)) {
            // Total size is the bytes already held plus the bytes still to come. Example: curSize
            // 40960 and content length 61440 give 102400. HttpClient reports an unknown length as
            // a negative value, so a fresh download of unknown length gets -1 and fails at the
            // next check.
            mInfo.fileSize = mInfo.curSize + httpResult.response.getEntity().getContentLength();
            if (mInfo.fileSize <= 0) {
                mCallback.onEnd(false, mInfo);
                return;
            }
            try {
                // Exceptions from the transfer are logged here and turned into onEnd(false). A
                // stop request is not an exception; it returns normally, so onEnd is not called a
                // second time.
                downloadToPrivateDir(httpResult, mCallback, mInfo, dir);
            } catch (DownloadFailException e) {
                e.print();
                mCallback.onEnd(false, mInfo);
            }
        } else {
            mCallback.onEnd(false, mInfo);
        }
    }

    private void downloadToSDCard(HttpResult result, IDownloadCallback callback, DownloadInfo downloadInfo, String dir)
            throws DownloadFailException {
        callback.onStart(downloadInfo);
        File savaDir = new File(dir);
        if (!savaDir.exists()) {
            savaDir.mkdirs();  
        } 
        downloadInfo.filePath = dir + File.separator + downloadInfo.fileName;
        Log.i(TAG, "save file path = " + downloadInfo.filePath );
        File file = new File(downloadInfo.filePath);
        
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                throw new DownloadFailException("IOException: " + e.getMessage());
            }
        }
        InputStream inputStream = null;

        try {
            inputStream = result.response.getEntity().getContent();
        } catch (IllegalStateException e) {
            throw new DownloadFailException("IllegalStateException: " + e.getMessage());
        } catch (IOException e) {
            throw new DownloadFailException("IOException: " + e.getMessage());
        }
        byte buf[] = new byte[5 * 1024];
        RandomAccessFile filePM = null;
        int count = 0;

        try {
            filePM = new RandomAccessFile(file, "rw");
            filePM.seek(downloadInfo.curSize);

            while (true) {
                int bytes = inputStream.read(buf);
                if (bytes == -1) {
                    callback.onEnd(true, downloadInfo);
                    break;
                }
                filePM.write(buf, 0, bytes);
                downloadInfo.curSize += bytes;
                count++;
                if (DownloadMgr.getInstance().getThreadStatus(downloadInfo.id)) {
                    Log.i(TAG, "need to stop!!!  id is " + downloadInfo.id);
                    DownloadMgr.getInstance().removeThreadInfo(downloadInfo.id);
                    callback.onEnd(false, downloadInfo);
                    if (file.exists()) {
                       file.delete();
                    }
                    return;
                }

                if ((count % 50) == 0 || ((double) downloadInfo.curSize / downloadInfo.fileSize) == 1) {
                    callback.onProgress(downloadInfo);
                }
            }
            
        } catch (FileNotFoundException e) {
            throw new DownloadFailException("FileNotFoundException: " + e.getMessage());
        } 
          catch (IOException e) {
            throw new DownloadFailException("IOException: " + e.getMessage());
        }
        finally {
            if (filePM != null) {
                try {
                    filePM.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * 下载数据到应用的内部存储空间
     */
    private void downloadToPrivateDir(HttpResult result, IDownloadCallback callback, DownloadInfo downloadInfo, String dir)
            throws DownloadFailException {
        // onStart runs before the body stream is opened, so TestSpeedCallback's timer includes
        // opening the stream.
        callback.onStart(downloadInfo);
        InputStream inputStream = null;
        try {
            inputStream = result.response.getEntity().getContent();
        } catch (IllegalStateException e) {
            throw new DownloadFailException("IllegalStateException: " + e.getMessage());
        } catch (IOException e) {
            throw new DownloadFailException("IOException: " + e.getMessage());
        }
        byte buf[] = new byte[5 * 1024];
        int count = 0;
        FileOutputStream outstream = null;
        try {
            // filePath records dir joined with fileName. openFileOutput below always writes into
            // the app's own files directory under fileName, so the two agree only when dir is that
            // directory.
            downloadInfo.filePath = dir + File.separator + downloadInfo.fileName;

            // A resumed download (curSize above 0) gets only the rest, so it is appended after the
            // bytes already in the file.
            outstream = WiFiApp.getCtx().openFileOutput(mInfo.fileName,
                    downloadInfo.curSize > 0 ? Context.MODE_APPEND : Context.MODE_PRIVATE);
            // Reaching the end of the stream is reported as success, whether or not curSize has
            // reached fileSize.
            while (true) {
                int bytes = inputStream.read(buf);
                if (bytes == -1) {
                    callback.onEnd(true, downloadInfo);
                    break;
                }

                outstream.write(buf, 0, bytes);
                downloadInfo.curSize += bytes;
                // count counts reads, not bytes. A read may return fewer than the 5 KB buffer.
                count++;
                // After a stop request the partial file is deleted, onEnd(false) is called once,
                // and the loop ends without an exception.
                if (DownloadMgr.getInstance().getThreadStatus(downloadInfo.id)) {
                    Log.i(TAG, "need to stop!!!  id is " + downloadInfo.id);
                    DownloadMgr.getInstance().removeThreadInfo(downloadInfo.id);
                    callback.onEnd(false, downloadInfo);
                    WiFiApp.getCtx().deleteFile(downloadInfo.fileName);
                    break;
                }

                // Progress is reported every 50th read, or on the read that makes curSize exactly
                // equal to fileSize. With full 5120-byte reads that means about 250 KB between
                // reports.
                if ((count % 50) == 0 || ((double) downloadInfo.curSize / downloadInfo.fileSize) == 1) {
                    callback.onProgress(downloadInfo);
                }
            }

        } catch (FileNotFoundException e) {
            throw new DownloadFailException("FileNotFoundException: " + e.getMessage());
        } catch (IOException e) {
            throw new DownloadFailException("IOException: " + e.getMessage());
        } finally {     
            if (outstream != null) {
                try {
                    outstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
