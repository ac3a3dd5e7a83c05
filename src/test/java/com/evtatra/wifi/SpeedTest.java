/*
 * Tests the speed test, the vibration reminder and the download code beneath them. The screen
 * tests use the PC server from TestEnv, which serves a 1 MB file throttled to 512 KB/s, so a real
 * measurement falls in a known range. The callback tests skip the network altogether: they create
 * a TestSpeedCallback, move its recorded start and previous times into the past to fake elapsed
 * time, and read the speed messages it posts to a main-looper handler. The Downloader tests run a
 * download on the test thread against the server and check the file on disk and the DownloadMgr
 * bookkeeping.
 */
package com.evtatra.wifi;

import static com.evtatra.wifi.TestEnv.str;
import static com.evtatra.wifi.TestEnv.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;

import com.evtatra.wifi.common.Constant;
import com.evtatra.wifi.common.VibratorService;
import com.evtatra.wifi.download.DownloadMgr;
import com.evtatra.wifi.download.Downloader;
import com.evtatra.wifi.download.TestSpeedCallback;
import com.evtatra.wifi.model.NetworkRes;
import com.evtatra.wifi.ui.MainFragment;
import com.evtatra.wifi.util.FormatUtil;
import com.evtatra.wifi.util.NetTestHelper;
import com.evtatra.wifi.util.VibratorHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The speed test and the vibration reminder, with the rules they rest on.
 */
@RunWith(AppTestRunner.class)
public class SpeedTest {
    /**
     * Every message the callbacks post lands here, as the speed for MSG_DOWNLOAD_SPEED and null
     * for anything else, so its size counts all messages.
     */
    private final List<Object> mSpeeds = new ArrayList<Object>();
    private Handler mHandler;

    @Before
    public void setUp() throws Exception {
        TestEnv.freshProcess();
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Handled on the main looper, so posted messages arrive only when the looper is
                // idled.
                mSpeeds.add(msg.what == Constant.MSG_DOWNLOAD_SPEED ? msg.obj : null);
            }
        };
    }

    @Test
    public void speedTestShowsLiveAndFinalSpeedsAndRank() {
        TestEnv.setWiFi(TestEnv.SSID, TestEnv.ROUTER_GATEWAY);
        MainFragment activity = TestEnv.launch();
        // Opens the test page of the pager before using its button.
        activity.findViewById(R.id.main_footer_test).performClick();
        View button = activity.findViewById(R.id.test_speed_btn);
        button.performClick();
        assertEquals(str(R.string.test_speed_ing), text(activity, R.id.test_speed_rank));
        String zero = str(R.string.test_network_speed_dec, FormatUtil.formatSpeed(0d));
        boolean[] live = {false};
        assertTrue(TestEnv.waitFor(() -> {
            // Records whether a non-zero speed appeared while the test was still running, which
            // proves live updates and not only a final one.
            live[0] |= !button.isEnabled() && !zero.equals(text(activity, R.id.test_network_val));
            return button.isEnabled();
        }, 10000));
        assertTrue(live[0]);

        Matcher m = Pattern.compile("([\\d.]+) KB/s").matcher(text(activity, R.id.test_network_val));
        assertTrue(m.find());
        double speed = Double.parseDouble(m.group(1));
        // The server's 512 KB/s throttle keeps the final speed between 300 and 1000 KB/s.
        assertTrue("speed " + speed, speed > 300 && speed < 1000);
        // The rank line must show the score computed from the same speed that is displayed, with a
        // percent sign.
        assertEquals(str(R.string.test_speed_rank, NetTestHelper.getScoreBySpeed(speed) + "%"),
                text(activity, R.id.test_speed_rank));
        assertTrue(text(activity, R.id.test_speed_val).endsWith("KB/s"));
    }

    @Test
    public void speedTestWithoutWiFiToasts() {
        // No Wi-Fi: the button only toasts and stays enabled.
        TestEnv.setWiFi(null, 0);
        MainFragment activity = TestEnv.launch();
        activity.findViewById(R.id.test_speed_btn).performClick();
        assertEquals(str(R.string.toast_no_wifi), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.test_speed_btn).isEnabled());
    }

    @Test
    public void reminderAlarmStartsTheVibrationAndCancelRemovesIt() {
        Context ctx = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        // A reminder one minute ahead; the alarm's trigger time is checked within a second.
        VibratorHelper.setVibrator(ctx, 60 * 1000);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(System.currentTimeMillis() + 60 * 1000, alarm.triggerAtTime, 1000);
        // The alarm's PendingIntent must start VibratorService.
        Intent service = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(VibratorService.class.getName(), service.getComponent().getClassName());

        // Starts the service the way the alarm would, then reads the vibration pattern it asked
        // for.
        Robolectric.buildService(VibratorService.class, service).create().startCommand(0, 1);
        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(new long[] {100, 400, 100, 400}, shadowOf(vibrator).getPattern());

        // Cancelling removes the pending alarm.
        VibratorHelper.cancelVibrator(ctx);
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void dialAngleInterpolatesAndClampsAndScoreRises() {
        // Speeds in KB/s map to dial degrees: 0, 64 and 128 step up by 34 degrees each, 512 gives
        // 270, and any speed past the top gives at most 405.
        assertEquals(134, NetTestHelper.getDegressBySpeed(0));
        assertEquals(168, NetTestHelper.getDegressBySpeed(64));
        assertEquals(202, NetTestHelper.getDegressBySpeed(128));
        assertEquals(270, NetTestHelper.getDegressBySpeed(512));
        assertEquals(371, NetTestHelper.getDegressBySpeed(3072));
        assertEquals(405, NetTestHelper.getDegressBySpeed(100000));
        // The score rises with speed: 0 at 0 KB/s, 50 at 341, 75 at 1023.
        assertEquals(0, NetTestHelper.getScoreBySpeed(0));
        assertEquals(50, NetTestHelper.getScoreBySpeed(341));
        assertEquals(75, NetTestHelper.getScoreBySpeed(1023));
    }

    private Downloader.DownloadInfo info(long size) {
        Downloader.DownloadInfo info = new Downloader.DownloadInfo();
        info.curSize = size;
        info.fileName = "speed.tmp";
        return info;
    }

    /** A callback whose download started the given time ago. */
    private TestSpeedCallback startedAgo(int id, long ms) {
        // Pushing both recorded times back makes the callback see the given time as already
        // elapsed without waiting for it.
        TestSpeedCallback callback = new TestSpeedCallback(id, mHandler);
        callback.onStart(info(0));
        callback.mTestSpeedInfo.mStartTime -= ms;
        callback.mTestSpeedInfo.mPreviousTime -= ms;
        return callback;
    }

    @Test
    public void shortSmallDownloadCountsAsZeroButEnoughTimeOrDataKeepsTheSpeed() {
        // 50 KB in one second counts as speed 0; 200 KB in one second keeps 200 KB/s; 50 KB over
        // four seconds keeps 50 / 4 = 12.5 KB/s.
        startedAgo(0, 1000).onEnd(false, info(50 * 1024));
        startedAgo(0, 1000).onEnd(false, info(200 * 1024));
        startedAgo(0, 4000).onEnd(false, info(50 * 1024));
        // Delivers the three posted speeds in the order they were sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0f, mSpeeds.get(0));
        assertEquals(200f, (Float) mSpeeds.get(1), 1f);
        assertEquals(12.5f, (Float) mSpeeds.get(2), 0.1f);
    }

    @Test
    public void liveSamplesAtMostOncePerSecondAndStopAfterTheTimeout() {
        int id = DownloadMgr.getInstance().getTaskId();
        // A thread entry with the stop flag false, which the callback sets once the test times
        // out.
        DownloadMgr.getInstance().insertThreadInfo(id, new DownloadMgr.DownloadThreadInfo(null, false));
        // Started 500 ms ago, so the first progress call is too soon after the previous sample to
        // post a speed.
        TestSpeedCallback callback = startedAgo(id, 500);
        callback.onProgress(info(100 * 1024));
        // Moving the previous sample a second further back lets the next progress call post one,
        // so exactly one speed arrives.
        callback.mTestSpeedInfo.mPreviousTime -= 1000;
        callback.onProgress(info(300 * 1024));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mSpeeds.size());
        assertFalse(DownloadMgr.getInstance().getThreadStatus(id));

        // Moving the start past the test timeout makes the next progress call raise the stop flag.
        callback.mTestSpeedInfo.mStartTime -= Constant.NETWORK_TEST_TIME_OUT;
        callback.onProgress(info(400 * 1024));
        assertTrue(DownloadMgr.getInstance().getThreadStatus(id));
        // Removes the entry so later tests do not see it.
        DownloadMgr.getInstance().removeThreadInfo(id);
    }

    @Test
    public void stopFlagEndsTheDownloadAndDeletesTheFile() {
        Context ctx = RuntimeEnvironment.getApplication();
        int id = DownloadMgr.getInstance().getTaskId();
        // The second slot starts true so the assertion proves onEnd reported failure.
        boolean[] ended = {false, true};
        Downloader downloader = new Downloader(new NetworkRes(Constant.TEST_NET_DOWNLOAD_URL, "stop.tmp",
                ctx.getFilesDir().getPath()), id, 0L, new Downloader.IDownloadCallback() {
                    public void onStart(Downloader.DownloadInfo info) {
                        // Raises the stop flag as soon as the download starts.
                        DownloadMgr.getInstance().setThreadStatus(id, true);
                    }

                    public void onProgress(Downloader.DownloadInfo info) {
                    }

                    public void onEnd(boolean success, Downloader.DownloadInfo info) {
                        ended[0] = true;
                        ended[1] = success;
                    }
                });
        DownloadMgr.getInstance().insertThreadInfo(id, new DownloadMgr.DownloadThreadInfo(downloader, false));
        // Runs on the test thread, so all callbacks have fired when it returns.
        downloader.run();
        assertTrue(ended[0]);
        assertFalse(ended[1]);
        assertFalse(new File(ctx.getFilesDir(), "stop.tmp").exists());
        // A stopped download deletes its partial file and removes its thread entry from
        // DownloadMgr.
        assertNull(DownloadMgr.getInstance().getDownloadThreadInfo(id));
    }

    @Test
    public void resumedDownloadAppendsTheRestToTheFile() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The first 1000 bytes, each equal to its index cut to a byte, matching what the server
        // sends at the same offsets.
        byte[] head = new byte[1000];
        for (int i = 0; i < head.length; i++) {
            head[i] = (byte) i;
        }
        try (FileOutputStream out = ctx.openFileOutput("resume.tmp", Context.MODE_PRIVATE)) {
            out.write(head);
        }
        boolean[] ended = {false};
        // The start offset equal to the head's length makes the downloader fetch and append only
        // the rest.
        new Downloader(new NetworkRes(Constant.TEST_NET_DOWNLOAD_URL, "resume.tmp", ctx.getFilesDir().getPath()),
                DownloadMgr.getInstance().getTaskId(), head.length, new Downloader.IDownloadCallback() {
                    public void onStart(Downloader.DownloadInfo info) {
                    }

                    public void onProgress(Downloader.DownloadInfo info) {
                    }

                    public void onEnd(boolean success, Downloader.DownloadInfo info) {
                        ended[0] = success;
                    }
                }).run();
        assertTrue(ended[0]);
        Path file = new File(ctx.getFilesDir(), "resume.tmp").toPath();
        byte[] all = Files.readAllBytes(file);
        // The whole 1 MB test file, with every byte equal to its index cut to a byte, proves the
        // resumed part was appended at the right offset.
        assertEquals(1024 * 1024, all.length);
        for (int k = 0; k < all.length; k++) {
            assertEquals((byte) k, all[k]);
        }
    }
}
