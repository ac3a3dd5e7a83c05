/*
 * Download callback that turns progress into speed readings for a Handler. onStart records the
 * start time and size. onProgress posts the instant KB/s at most once per second. After
 * NETWORK_TEST_TIME_OUT it sets the task's stop flag so that Downloader ends the transfer. onEnd
 * posts the average KB/s. The downloaded file serves only the measurement: it is deleted on
 * success here, and on a stop inside Downloader.
 */
package com.evtatra.wifi.download;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evtatra.wifi.common.Constant;
import com.evtatra.wifi.common.WiFiApp;

public class TestSpeedCallback implements Downloader.IDownloadCallback {
    private static final String TAG = "TestSpeedCallback";
    public TestSpeedInfo mTestSpeedInfo;
    public Handler mHandler;

    /**
     * 下载过程中的测速信息
     */
    public static class TestSpeedInfo {
        public long mPreviousSize;
        public long mPreviousTime;
        public long mStartTime;
        public long mEndTime;
        public int mTaskId;
    }

    public TestSpeedCallback(int id, Handler handler) {
        mTestSpeedInfo = new TestSpeedInfo();
        mTestSpeedInfo.mTaskId = id;
        mHandler = handler;
    }

    @Override
    public void onStart(Downloader.DownloadInfo info) {
        Log.i(TAG, "download start...");
        mTestSpeedInfo.mStartTime = System.currentTimeMillis();
        mTestSpeedInfo.mPreviousSize = info.curSize;
        // The first instant-speed interval starts from the same moment and size as the whole test.
        mTestSpeedInfo.mPreviousTime = mTestSpeedInfo.mStartTime;
    }

    @Override
    public void onProgress(Downloader.DownloadInfo info) {
        long curTime = System.currentTimeMillis();

        if (curTime - mTestSpeedInfo.mStartTime > Constant.NETWORK_TEST_TIME_OUT) { // 超过超时时间，则不在测试停止下载
            // getDownloadThreadInfo returns null for an unknown id, so the task must be registered
            // in DownloadMgr under mTaskId before progress is reported.
            DownloadMgr.getInstance().getDownloadThreadInfo(mTestSpeedInfo.mTaskId).mNeedStop = true;
        } else {
            if (curTime - mTestSpeedInfo.mPreviousTime > Constant.K_MILLISSECOND) {
                Message msg = new Message();
                msg.what = Constant.MSG_DOWNLOAD_INSTANT_SPEED;
                // KB divided by seconds for the last interval. Example: 204800 bytes over 1600 ms
                // gives 200 / 1.6 = 125 KB/s.
                msg.obj = (float) ((info.curSize - mTestSpeedInfo.mPreviousSize) / 1024.0 / ((curTime - mTestSpeedInfo.mPreviousTime) / 1000.0));
                mHandler.sendMessage(msg);
                mTestSpeedInfo.mPreviousSize = info.curSize;
                mTestSpeedInfo.mPreviousTime = curTime;
            }
        }
    }

    @Override
    public void onEnd(boolean success, Downloader.DownloadInfo info) {
        Log.i(TAG, "download end");
        if (success) {
            // After a stop, Downloader has already removed the entry and deleted the file, so this
            // cleanup is needed only after success.
            DownloadMgr.getInstance().removeThreadInfo(mTestSpeedInfo.mTaskId);
            WiFiApp.getCtx().deleteFile(info.fileName);
        }
        Message msg = new Message();
        mTestSpeedInfo.mEndTime = System.currentTimeMillis();
        msg.what = Constant.MSG_DOWNLOAD_SPEED;
        // Uses the total curSize, including any resume offset. Example: 1536000 bytes in 15000 ms
        // gives 1500 / 15 = 100 KB/s.
        msg.obj = (float) ((info.curSize / 1024.0 / ((mTestSpeedInfo.mEndTime - mTestSpeedInfo.mStartTime) / 1000.0)));
        // Only a run that is both under 2 s and under 100 KB reports 0. Example: 50 KB in 1.5 s
        // reports 0, while 50 KB in 3 s reports about 16.7.
        if ((mTestSpeedInfo.mEndTime - mTestSpeedInfo.mStartTime) < Constant.TEST_EFFECTIVE_TIME && info.curSize < Constant.TEST_EFFECTIVE_SIZE) {
            msg.obj = 0f;
        }
        mHandler.sendMessage(msg);
    }
}
