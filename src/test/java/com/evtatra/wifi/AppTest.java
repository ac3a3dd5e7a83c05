/*
 * Robolectric tests that start the main screen on a simulated Wi-Fi network and drive it with
 * clicks, drags on the decor view, and a network broadcast. setUp resets process state with
 * TestEnv.freshProcess, sets the connected network before launch, and keeps the pager for page
 * checks. Tests then read views, the shadow's started-activity queue, log output, or a static
 * field, calling TestEnv.run(50) after an action and before asserting.
 */
package com.evtatra.wifi;

import static com.evtatra.wifi.TestEnv.str;
import static com.evtatra.wifi.TestEnv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evtatra.wifi.common.WiFiStateReceiver;
import com.evtatra.wifi.model.AppConfig;
import com.evtatra.wifi.ui.MainFragment;
import com.evtatra.wifi.ui.ShutdownFragment;
import com.evtatra.wifi.ui.WiFiFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Set;

/**
 * The start, navigation, the header's Wi-Fi button and Wi-Fi broadcasts.
 */
@RunWith(AppTestRunner.class)
public class AppTest {
    private MainFragment mActivity;
    private ViewPager mPager;

    @Before
    public void setUp() throws Exception {
        TestEnv.freshProcess();
        // The network is set before launch, so the very first header reading can be compared with
        // TestEnv.SSID.
        TestEnv.setWiFi(TestEnv.SSID, TestEnv.ROUTER_GATEWAY);
        mActivity = TestEnv.launch();
        mPager = (ViewPager) mActivity.findViewById(R.id.main_pager);
    }

    @Test
    public void startShowsHeaderShutdownPageAndFooter() {
        // Page 0 is the shutdown page, and its footer button starts out checked.
        assertEquals(TestEnv.SSID, text(mActivity, R.id.header_wifi_name));
        assertEquals(0, mPager.getCurrentItem());
        assertTrue(((RadioButton) mActivity.findViewById(R.id.main_footer_shutdown)).isChecked());
        assertTrue(mActivity.findViewById(R.id.main_footer_test).isShown());
    }

    @Test
    public void footerSwipeAndMenuSwitchPages() throws Exception {
        // The footer's test button turns the pager to page 1.
        mActivity.findViewById(R.id.main_footer_test).performClick();
        TestEnv.run(50);
        assertEquals(1, mPager.getCurrentItem());

        View decor = mActivity.getWindow().getDecorView();
        // A drag from x 40 to x 300 at the same height swipes right, back to page 0; the footer's
        // checked button follows the page.
        TestEnv.drag(decor, 40, 300, 300, 300);
        assertEquals(0, mPager.getCurrentItem());
        assertTrue(((RadioButton) mActivity.findViewById(R.id.main_footer_shutdown)).isChecked());

        ListView menu = (ListView) mActivity.findViewById(R.id.sliding_list);
        mActivity.findViewById(R.id.header_sliding).performClick();
        TestEnv.run(50);
        // The header's sliding button opens the menu list.
        assertTrue(menu.isShown());

        // row 1: the test page; the highlight follows the page
        tap(decor, menu.getChildAt(1));
        assertFalse(menu.isShown());
        assertEquals(1, mPager.getCurrentItem());
        JSONObject row1 = (JSONObject) menu.getAdapter().getItem(1);
        // After row 1 is chosen, that row's item_bg holds the highlight drawable.
        assertEquals(R.drawable.black_29272b, row1.getInt("item_bg"));

        // row 2: the version label and the update agent
        mActivity.findViewById(R.id.header_sliding).performClick();
        TestEnv.run(50);
        // Row 2 is the one row whose version label is set to the app's version name.
        assertEquals("当前版本:1.0", ((TextView) menu.getChildAt(2)
                .findViewById(R.id.sliding_item_version)).getText().toString());
        // a row that showed the version, reused for a row without one
        View reused = menu.getAdapter().getView(0, menu.getChildAt(2), menu);
        // Passing row 2 as convertView checks that the adapter hides the version label on a reused
        // row that had shown it.
        assertEquals(View.GONE, reused.findViewById(R.id.sliding_item_version).getVisibility());
        tap(decor, menu.getChildAt(2));
        // Tapping row 2 must make the update agent log a forceUpdate call under its own tag.
        assertTrue(ShadowLog.getLogsForTag("UmengUpdateAgent").stream().anyMatch(l -> l.msg.startsWith("forceUpdate")));

        // dragging opens the menu on page 0 only
        TestEnv.drag(decor, 40, 300, 300, 300);
        // The first drag ends on page 0 without opening the menu. The same drag repeated on page 0
        // opens it.
        assertEquals(0, mPager.getCurrentItem());
        assertFalse(menu.isShown());
        TestEnv.drag(decor, 40, 300, 300, 300);
        assertTrue(menu.isShown());
    }

    /**
     * Sends a press and release at the view's centre through the decor view, so touch handling
     * above the list, such as the sliding menu's, sees the tap.
     */
    private static void tap(View decor, View view) {
        int[] at = new int[2];
        // Window coordinates are used because the events are delivered to the decor view, which
        // fills the window.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        TestEnv.drag(decor, x, y, x, y);
    }

    @Test
    public void wifiButtonOpensSettingsUnlessTesting() {
        mActivity.findViewById(R.id.header_wifi).performClick();
        // With no speed test running, the header's Wi-Fi button opens the system Wi-Fi settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(mActivity).getNextStartedActivity().getAction());

        // While the speed-test flag is set, the same click starts nothing.
        AppConfig.instance().setTestSpeed(true);
        mActivity.findViewById(R.id.header_wifi).performClick();
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void wifiBroadcastRefreshesHeaderTestPageAndShutdownPage() throws Exception {
        // Waits up to 5000 ms for the shutdown page, so the broadcast's effect on it can be
        // checked afterwards.
        assertTrue(TestEnv.waitFor(() -> TestEnv.shown(mActivity) instanceof ShutdownFragment, 5000));

        // The network is cleared before the broadcast, so code that reads the Wi-Fi state then
        // finds none.
        TestEnv.setWiFi(null, 0);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // A disconnected Wi-Fi NetworkInfo is the extra that NETWORK_STATE_CHANGED_ACTION carries.
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false,
                NetworkInfo.State.DISCONNECTED));
        mActivity.sendBroadcast(intent);
        TestEnv.run(50);

        // One broadcast updates the header name, the test page's state line and the shown page,
        // which switches to WiFiFragment.
        assertEquals(str(R.string.test_no_wifi), text(mActivity, R.id.header_wifi_name));
        assertEquals(str(R.string.test_wifi_state_dec, str(R.string.test_wifi_state_no)),
                text(mActivity, R.id.test_wifi_state));
        assertTrue(TestEnv.shown(mActivity) instanceof WiFiFragment);

        // a recreated screen leaves only the new pages listening
        mActivity.recreate();
        TestEnv.run(50);
        // getField with a null instance reads the static set. A size above 3 would mean the
        // destroyed screen's pages were still registered.
        assertEquals(3, ((Set<?>) TestEnv.getField(WiFiStateReceiver.class, null, "sListener")).size());
    }
}
