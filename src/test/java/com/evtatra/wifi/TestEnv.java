package com.evtatra.wifi;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evtatra.wifi.common.Constant;
import com.evtatra.wifi.common.WiFiStateReceiver;
import com.evtatra.wifi.model.AppConfig;
import com.evtatra.wifi.ui.MainFragment;
import com.evtatra.wifi.util.EscapeUnescape;
import com.evtatra.wifi.util.HttpHelper;
import com.evtatra.wifi.util.HttpResult;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import pc.WifiServer;

/**
 * The host's part: the stand-in PC server on 127.0.0.1 with the URL settings pointing at it, and
 * the device's Wi-Fi state.
 */
public class TestEnv {
    /**
     * The router network's SSID that setWiFi reports as connected.
     */
    public static final String SSID = "EVTATRA-PC";
    /** 192.168.155.1 as DhcpInfo holds it, low byte first. */
    public static final int ROUTER_GATEWAY = 192 | 168 << 8 | 155 << 16 | 1 << 24;

    private static final String SERVER_URL = "wifi.server.url";
    /**
     * Shared by all tests; null when stopped, which lets startServer start it again.
     */
    private static WifiServer sServer;

    /** Starts the server (1 MB test file at 512 KB/s) and points the settings at it. */
    public static void startServer() throws IOException {
        // Starting is skipped when the server already runs, so calling this before every test is
        // cheap.
        if (sServer == null) {
            String url = System.getProperty(SERVER_URL);
            // After a restart, the port is taken from the URL set earlier, so the app's stored URL
            // stays valid; before the first start, 0 is passed.
            sServer = WifiServer.start(url == null ? 0 : URI.create(url).getPort(), 1024 * 1024, 512 * 1024, false);
            String base = "http://127.0.0.1:" + sServer.getPort();
            System.setProperty(SERVER_URL, base + "/wifi.php");
            System.setProperty("wifi.test.url", base + "/test.apk");
        }
    }

    public static void stopServer() {
        // Only valid while running: a second call without a start in between meets a null server.
        sServer.stop();
        sServer = null;
    }

    /** A new app process: no listeners, a new AppConfig, and nothing scheduled on the PC. */
    public static void freshProcess() throws Exception {
        startServer();
        // Dropping the Wi-Fi listener and the AppConfig singleton makes the app rebuild them as a
        // new process would.
        setField(WiFiStateReceiver.class, null, "sListener", null);
        setField(AppConfig.class, null, "sAppConfig", null);
        // Leaves nothing scheduled on the PC, so querying the shutdown time returns -1.
        server("{\"cmd\":\"cancelshutdown\"}");
    }

    /** Sends a command to the PC server as the app does and returns its result. */
    public static Object server(String cmd) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        // The command travels escaped in the cmd parameter, the same way the app sends it.
        params.put("cmd", EscapeUnescape.escape(cmd));
        HttpResult result = HttpHelper.access(2, Constant.WIFI_SEVER_URL, params, null);
        // Returns the reply's "result" value: a string such as "ok", or a number for time queries.
        return new JSONObject((String) HttpHelper.getFormatContent(17, result.response)).get("result");
    }

    /** The launcher activity from the manifest, started as the launcher starts it. */
    public static MainFragment launch() {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launcher = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // Fails fast if the manifest's launcher activity is not MainFragment.
        assertEquals(MainFragment.class.getName(), launcher.getComponent().getClassName());
        MainFragment activity = Robolectric.buildActivity(MainFragment.class, launcher).setup().get();
        // Lets work posted during startup run before the caller looks at the screen.
        run(50);
        return activity;
    }

    /** The child shown in the shutdown page's container. */
    public static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_shutdown_fragment_container);
    }

    public static Fragment page(FragmentActivity activity, int pos) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.main_pager);
        // Asks the adapter for the page at this position, as the pager does.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pos);
    }

    /** Hands a reply to a screen's handler as CmdHelper does. */
    public static void reply(Object screen, int what, String json) throws Exception {
        // Reads the screen's private handler by reflection, so replies skip the network entirely.
        Handler handler = (Handler) getField(screen.getClass(), screen, "mHandler");
        // A null json is sent as the string "error"; otherwise as a parsed JSONObject.
        handler.sendMessage(Message.obtain(handler, what, json == null ? "error" : new JSONObject(json)));
        // Gives the handler 20 ms to act on the reply.
        run(20);
    }

    public static Object getField(Class<?> cls, Object obj, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(obj);
    }

    private static void setField(Class<?> cls, Object obj, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(obj, value);
    }

    public static String str(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finger drag from (x1, y1) to (x2, y2) in steps. */
    public static void drag(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        // Ten moves 30 ms apart and a release at 400 ms, all with timestamps, so the view sees a
        // steady drag rather than a jump or fling.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x2, y2, 0));
        // 700 ms of real and looper time for the wheel to finish scrolling.
        run(700);
        // a frame, which lets scrolling views finish settling
        View root = view.getRootView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Connected to Wi-Fi with the given DHCP gateway, or disconnected when ssid is null. */
    public static void setWiFi(String ssid, int gateway) {
        Context ctx = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ssid turns Wi-Fi off, reports the unknown SSID and a gateway of 0, and leaves no
        // active network.
        boolean on = ssid != null;
        wm.setWifiEnabled(on);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(on ? ssid : "<unknown ssid>");
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = on ? gateway : 0;
        shadowOf(wm).setDhcpInfo(dhcp);
        NetworkInfo.State state = on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo ni = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, on, state);
        // Connected Wi-Fi is also the active network; disconnected leaves no active network at
        // all.
        shadowOf(cm).setActiveNetworkInfo(on ? ni : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
    }

    /** Runs the main looper, its clock following the real one, until the condition holds. */
    public static boolean waitFor(BooleanSupplier done, long timeoutMs) {
        // The timeout is measured in real time, not looper time, because replies come from the
        // server on the real clock.
        long end = System.nanoTime() / 1000000 + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() / 1000000 > end) {
                return false;
            }
            // Each slice advances both clocks by 20 ms before the condition is checked again.
            run(20);
        }
        return true;
    }

    /** Sleeps ms of real time and moves the main looper's clock on by as much. */
    public static void run(long ms) {
        try {
            // Sleeping first gives background threads such as HTTP requests real time to finish
            // before their posted results are run.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Moving the looper by the same amount keeps looper-timed work, such as countdowns and
        // dialog timeouts, in step with the real clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
