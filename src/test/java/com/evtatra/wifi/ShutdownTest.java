package com.evtatra.wifi;

import static com.evtatra.wifi.TestEnv.shown;
import static com.evtatra.wifi.TestEnv.str;
import static com.evtatra.wifi.TestEnv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtatra.wifi.model.AppConfig;
import com.evtatra.wifi.ui.CountFragment;
import com.evtatra.wifi.ui.MainFragment;
import com.evtatra.wifi.ui.ShutdownFragment;
import com.evtatra.wifi.ui.WiFiFragment;
import com.evtatra.wifi.util.UIHelper;
import com.evtatra.wifi.util.VibratorHelper;
import com.evtatra.wifi.view.CountDown;
import com.evtatra.wifi.view.CountView;
import com.evtatra.wifi.view.HoloCircularProgressBar;
import com.evtatra.wifi.view.MyTimePicker;
import com.evtatra.wifi.wheelview.WheelView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The router check, authorization, scheduling, shutting down now, the countdown, cancelling,
 * failed requests and the countdown prompt.
 */
@RunWith(AppTestRunner.class)
public class ShutdownTest {
    /**
     * Command that asks the PC for its scheduled shutdown time; the tests read its result as -1
     * when nothing is scheduled and as epoch seconds otherwise.
     */
    private static final String SHUTDOWN_TIME = "{\"cmd\":\"querytime\",\"type\":\"shutdowntime\"}";

    /**
     * Robolectric's view of the alarm service, used to check the reminder alarm that scheduling
     * sets and cancelling removes.
     */
    private ShadowAlarmManager mAlarms;

    @Before
    public void setUp() throws Exception {
        // Resets listeners, AppConfig and the PC's schedule, so no test sees state left by
        // another.
        TestEnv.freshProcess();
        TestEnv.setWiFi(TestEnv.SSID, TestEnv.ROUTER_GATEWAY);
        Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
        // Taken after freshProcess so it reads the same application the tests launch into.
        mAlarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
    }

    /** Epoch seconds of the PC clock (the stand-in runs on the real clock). */
    private static long pcNow() {
        // The tests compare against this with a tolerance of a couple of seconds, because the
        // app's own time reads happen a moment earlier or later.
        return Calendar.getInstance().getTimeInMillis() / 1000;
    }

    /**
     * Schedules a shutdown on the PC directly, as if another client had done it; the server
     * answers "ok" on success.
     */
    private static void schedule(long epochSecond) throws Exception {
        assertEquals("ok", TestEnv.server("{\"cmd\":\"shutdown\",\"time\":\"" + epochSecond + "\"}"));
    }

    /**
     * Launches the app and waits up to 5 s for the shutdown container to show the given screen,
     * which depends on the PC's schedule at launch.
     */
    private static MainFragment launchShowing(Class<?> screen) {
        MainFragment activity = TestEnv.launch();
        assertTrue(TestEnv.waitFor(() -> screen.isInstance(shown(activity)), 5000));
        return activity;
    }

    @Test
    public void offTheRouterTheFindScreenStaysAndShowsNotFound() {
        // Connected to the same SSID but with a gateway other than ROUTER_GATEWAY, so the app must
        // not take this network for the router.
        TestEnv.setWiFi(TestEnv.SSID, 10 | 1 << 24);
        MainFragment activity = TestEnv.launch();
        View button = activity.findViewById(R.id.wifi_btn);
        button.performClick();
        // The find button is disabled while the search runs and enabled again once the 2 s of
        // looper time below have passed.
        assertFalse(button.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(button.isEnabled());
        assertEquals(str(R.string.wifi_unfind), text(activity, R.id.wifi_des));
        assertTrue(shown(activity) instanceof WiFiFragment);
        // Leaving the router network unfound also leaves authorization unset.
        assertFalse(AppConfig.instance().getAuth());
    }

    @Test
    public void onTheRouterItAuthorizesReadsThePcAndShowsTheScreen() throws Exception {
        MainFragment activity = launchShowing(ShutdownFragment.class);
        assertTrue(AppConfig.instance().getAuth());
        // On authorizing, the app stores the PC's clock; getPCTime for the current moment must
        // land within 2 s of the clock the server runs on.
        assertEquals(pcNow(), AppConfig.instance().getPCTime(System.currentTimeMillis()) / 1000, 2);
        // With nothing scheduled, the shutdown screen shows its no-setting prompt.
        assertTrue(activity.findViewById(R.id.shutdown_prompt_no_setting).isShown());

        // back to the find screen, and finding the PC again shows the shutdown screen
        activity.onBackPressed();
        TestEnv.run(50);
        assertTrue(shown(activity) instanceof WiFiFragment);
        activity.findViewById(R.id.wifi_btn).performClick();
        assertTrue(TestEnv.waitFor(() -> shown(activity) instanceof ShutdownFragment, 5000));

        // A shutdown an hour ahead makes the next launch open the countdown screen instead.
        schedule(pcNow() + 3600);
        launchShowing(CountFragment.class);
    }

    @Test
    public void authorizationIsAskedThroughThePromptAndFailureToasts() throws Exception {
        MainFragment activity = launchShowing(ShutdownFragment.class);
        // Clearing authorization makes the set button ask for it through a prompt dialog first.
        AppConfig.instance().setAuth(false);
        activity.findViewById(R.id.shutdown_setting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.prompt_btn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(TestEnv.waitFor(() -> AppConfig.instance().getAuth(), 5000));
        // Authorizing through the prompt schedules nothing on the PC.
        assertEquals(-1L, ((Number) TestEnv.server(SHUTDOWN_TIME)).longValue());

        // A failure reply with what 3 handed to the container page clears authorization and shows
        // the apply-failed toast.
        TestEnv.reply(TestEnv.page(activity, 0), 3, "{\"result\":\"fail\"}");
        assertFalse(AppConfig.instance().getAuth());
        assertEquals(str(R.string.toast_apply_fail), ShadowToast.getTextOfLatestToast());

        // a refusal on the shutdown screen is not asked again on its own
        TestEnv.reply(shown(activity), 3, "{\"result\":\"fail\"}");
        // Waiting a full second proves the shutdown screen does not retry authorization by itself.
        assertFalse(TestEnv.waitFor(() -> AppConfig.instance().getAuth(), 1000));
    }

    @Test
    public void scheduleAtThePickedTimeSetsTheAlarmAndShowsTheCountdown() throws Exception {
        MainFragment activity = launchShowing(ShutdownFragment.class);
        MyTimePicker picker = (MyTimePicker) activity.findViewById(R.id.shutdown_time_setting);
        // The hour wheel is the first child of the picker's first child; minutes sit at index 2.
        WheelView hours = (WheelView) ((ViewGroup) picker.getChildAt(0)).getChildAt(0);
        int hour = picker.getCurrentHour();
        // The wheel's height is split into five rows; dragging from the fourth row to the second
        // scrolls two items up, so 23 becomes 1.
        int row = hours.getHeight() / 5;
        TestEnv.drag(hours, hours.getWidth() / 2f, row * 4, hours.getWidth() / 2f, row * 2);
        assertEquals((hour + 2) % 24, picker.getCurrentHour());

        activity.findViewById(R.id.shutdown_prompt).performClick();
        activity.findViewById(R.id.shutdown_setting).performClick();
        assertTrue(TestEnv.waitFor(() -> shown(activity) instanceof CountFragment, 5000));

        Calendar picked = Calendar.getInstance();
        picked.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
        picked.set(Calendar.MINUTE, picker.getCurrentMinute());
        picked.set(Calendar.SECOND, 0);
        picked.set(Calendar.MILLISECOND, 0);
        // A picked time already past today means the next day: at 23:30, picking 01:30 schedules
        // 01:30 tomorrow.
        if (picked.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
            picked.add(Calendar.DAY_OF_MONTH, 1);
        }
        assertEquals(picked.getTimeInMillis() / 1000, ((Number) TestEnv.server(SHUTDOWN_TIME)).longValue());
        // The reminder fires five minutes before the shutdown: a shutdown two hours away sets the
        // alarm 1 h 55 min from now, checked within 3 s.
        long remindIn = picked.getTimeInMillis() - Calendar.getInstance().getTimeInMillis() - 5 * 60 * 1000;
        ShadowAlarmManager.ScheduledAlarm alarm = mAlarms.getNextScheduledAlarm();
        assertEquals(System.currentTimeMillis() + remindIn, alarm.triggerAtTime, 3000);

        // A what 6 reply of -1 sends the container back to the shutdown screen, where a what 8
        // failure then shows the set-failed toast.
        TestEnv.reply(TestEnv.page(activity, 0), 6, "{\"result\":-1}");
        TestEnv.reply(shown(activity), 8, "{\"result\":\"fail\"}");
        assertEquals(str(R.string.toast_set_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shutdownNowTargetsSevenSecondsAheadFromBothScreens() throws Exception {
        MainFragment activity = launchShowing(ShutdownFragment.class);
        activity.findViewById(R.id.shutdown_now).performClick();
        assertTrue(TestEnv.waitFor(() -> shown(activity) instanceof CountFragment, 5000));
        // Shutting down now schedules the PC seven seconds ahead of its clock, from the shutdown
        // screen and from the countdown screen alike.
        assertEquals(pcNow() + 7, ((Number) TestEnv.server(SHUTDOWN_TIME)).longValue(), 2);

        schedule(pcNow() + 7200);
        MainFragment again = launchShowing(CountFragment.class);
        CountView count = (CountView) again.findViewById(R.id.shutdown_count);
        // A two-hour countdown first shows hours; after shutting down now, it must switch to
        // seconds once the new time is read.
        assertTrue(TestEnv.waitFor(() -> count.mStrengTip == CountView.STRENG_HOUR, 5000));
        again.findViewById(R.id.shutdown_now).performClick();
        assertTrue(TestEnv.waitFor(() -> count.mStrengTip == CountView.STRENG_SECOND, 5000));
        assertEquals(pcNow() + 7, ((Number) TestEnv.server(SHUTDOWN_TIME)).longValue(), 2);
    }

    @Test
    public void countdownShowsTheScheduledTimeByItsLargestUnit() throws Exception {
        // Two hours ahead, so both the ring view and the big digits pick hours as their unit.
        schedule(pcNow() + 2 * 3600);
        MainFragment activity = launchShowing(CountFragment.class);
        CountView count = (CountView) activity.findViewById(R.id.shutdown_count);
        CountDown digits = (CountDown) activity.findViewById(R.id.count_timer_big);
        assertTrue(TestEnv.waitFor(() -> digits.mStrengTip == CountDown.STRENG_HOUR, 5000));
        assertEquals(CountView.STRENG_HOUR, count.mStrengTip);
    }

    @Test
    public void countViewSwitchesUnitsAndRingAsTimePasses() {
        MainFragment activity = TestEnv.launch();
        // Built directly rather than taken from a screen, so only the looper's clock, not the PC,
        // drives it.
        CountView count = new CountView(activity);
        HoloCircularProgressBar ring = (HoloCircularProgressBar) count.findViewById(R.id.countProgressBar);
        CountDown digits = (CountDown) count.findViewById(R.id.count_timer_big);
        // Counts down two hours, ticking each second of looper time.
        count.start(2 * 3600 * 1000L, 1000);
        assertEquals(CountView.STRENG_HOUR, count.mStrengTip);
        assertEquals(0f, ring.getProgress(), 0.001f);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(90));
        assertEquals(CountView.STRENG_MINUTE, count.mStrengTip);
        assertEquals(CountDown.STRENG_MINUTE, digits.mStrengTip);
        // With 30 of the 120 minutes left, the unit is minutes and the ring reads -0.5.
        assertEquals(-0.5f, ring.getProgress(), 0.01f);

        // Another 29 min 30 s leaves 30 s, which switches the unit to seconds; the ring again
        // reads about -0.5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29 * 60 + 30));
        assertEquals(CountView.STRENG_SECOND, count.mStrengTip);
        assertEquals(-0.5f, ring.getProgress(), 0.02f);
    }

    @Test
    public void cancelClearsTheScheduleAndAlarmOrToastsOnFail() throws Exception {
        schedule(pcNow() + 3600);
        MainFragment activity = launchShowing(CountFragment.class);
        // Sets a reminder alarm so the cancel below can be shown to remove it.
        VibratorHelper.setVibrator(activity, 60 * 1000);
        activity.findViewById(R.id.shutdown_cancel).performClick();
        assertTrue(TestEnv.waitFor(() -> shown(activity) instanceof ShutdownFragment, 5000));
        assertEquals(-1L, ((Number) TestEnv.server(SHUTDOWN_TIME)).longValue());
        assertNull(mAlarms.peekNextScheduledAlarm());

        schedule(pcNow() + 3600);
        MainFragment again = launchShowing(CountFragment.class);
        // Clearing the PC's schedule behind the app's back makes the app's own cancel get a
        // failure reply.
        TestEnv.server("{\"cmd\":\"cancelshutdown\"}");
        View cancel = again.findViewById(R.id.shutdown_cancel);
        cancel.performClick();
        // The cancel button is re-enabled only when the cancel request has finished.
        assertTrue(TestEnv.waitFor(cancel::isEnabled, 5000));
        assertEquals(str(R.string.toast_cancel_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(again) instanceof CountFragment);
    }

    @Test
    public void failedRequestToastsAndGoesBackToTheFindScreen() throws Exception {
        MainFragment activity = launchShowing(ShutdownFragment.class);
        // With the server down, the next request fails; the finally block restarts it on the same
        // port for later tests.
        TestEnv.stopServer();
        try {
            // Switching to the test page triggers a request that fails, which sends the app back
            // to the find screen with the HTTP-failed toast.
            activity.findViewById(R.id.main_footer_test).performClick();
            assertTrue(TestEnv.waitFor(() -> shown(activity) instanceof WiFiFragment, 5000));
            assertEquals(str(R.string.toast_http_fail), ShadowToast.getTextOfLatestToast());
        } finally {
            TestEnv.startServer();
        }
    }

    @Test
    public void shutdownRepliesSwitchScreensOnlyForMinusOneAndPositive() throws Exception {
        MainFragment activity = launchShowing(ShutdownFragment.class);
        Object container = TestEnv.page(activity, 0);
        // Only -1 (back to the shutdown screen) and positive results (to the countdown) change
        // screens; 0 and -2 leave the current one.
        TestEnv.reply(container, 6, "{\"result\":0}");
        assertTrue(shown(activity) instanceof ShutdownFragment);
        TestEnv.reply(container, 6, "{\"result\":1}");
        assertTrue(shown(activity) instanceof CountFragment);
        TestEnv.reply(container, 6, "{\"result\":-1}");
        assertTrue(shown(activity) instanceof ShutdownFragment);
        TestEnv.reply(container, 6, "{\"result\":-2}");
        assertTrue(shown(activity) instanceof ShutdownFragment);
    }

    @Test
    public void countdownPromptCancelsTheShutdownOrClosesItself() throws Exception {
        MainFragment activity = TestEnv.launch();
        List<Message> replies = new ArrayList<Message>();
        // Collects copies of what the dialog sends, because the original message is recycled after
        // handling.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        };
        UIHelper.showCountdownDialog(activity, handler);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.shutdown_cancel), ((TextView) dialog.findViewById(R.id.prompt_btn)).getText());
        // Untouched, the countdown prompt closes itself within 5.1 s of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertFalse(dialog.isShowing());

        // A shutdown ten minutes ahead, for the prompt's cancel button to clear.
        schedule(pcNow() + 600);
        UIHelper.showCountdownDialog(activity, handler);
        ShadowDialog.getLatestDialog().findViewById(R.id.prompt_btn).performClick();
        assertTrue(TestEnv.waitFor(() -> replies.size() == 1, 5000));
        // The cancel is reported with what 9 and the server's "ok" result, and the PC schedule is
        // left empty.
        assertEquals(9, replies.get(0).what);
        assertEquals("ok", ((JSONObject) replies.get(0).obj).getString("result"));
        assertEquals(-1L, ((Number) TestEnv.server(SHUTDOWN_TIME)).longValue());
    }

    @Test
    public void cyclicWheelWrapsPastItsEnds() {
        MainFragment activity = launchShowing(ShutdownFragment.class);
        MyTimePicker picker = (MyTimePicker) activity.findViewById(R.id.shutdown_time_setting);
        WheelView minutes = (WheelView) ((ViewGroup) picker.getChildAt(0)).getChildAt(2);
        int row = minutes.getHeight() / 5;
        float x = minutes.getWidth() / 2f;
        // Starting at 58, two rows up wraps through 59 to 0, and three rows down from 0 wraps back
        // through 59 and 58 to 57.
        minutes.setCurrentItem(58);
        TestEnv.drag(minutes, x, row * 4, x, row * 2);
        assertEquals(0, picker.getCurrentMinute());
        TestEnv.drag(minutes, x, row * 1, x, row * 4);
        assertEquals(57, picker.getCurrentMinute());
    }
}
