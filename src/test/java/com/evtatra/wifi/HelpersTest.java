/*
 * Robolectric tests that call the router commands and static helpers directly, with no screen,
 * after TestEnv.freshProcess resets process state. Command tests collect replies through a Handler
 * on the main looper and poll with TestEnv.waitFor. One test stops the server to provoke a failure
 * and restarts it in finally, so later tests still reach it. The remaining tests feed helpers
 * worked inputs and compare exact outputs: escaping, byte units, XML and JSON parsing, Base64,
 * device data, download records, the stored cookie and time rollover.
 */
package com.evtatra.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evtatra.wifi.common.Constant;
import com.evtatra.wifi.db.SPDao;
import com.evtatra.wifi.download.DownloadMgr;
import com.evtatra.wifi.model.AppConfig;
import com.evtatra.wifi.model.SetTime;
import com.evtatra.wifi.util.Base64Helper;
import com.evtatra.wifi.util.CmdHelper;
import com.evtatra.wifi.util.EnvHelper;
import com.evtatra.wifi.util.EscapeUnescape;
import com.evtatra.wifi.util.FormatUtil;
import com.evtatra.wifi.util.HttpHelper;
import com.evtatra.wifi.util.HttpResult;
import com.evtatra.wifi.util.JSONHelper;
import com.evtatra.wifi.util.ParseHelper;
import com.evtatra.wifi.util.WiFiHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The router commands with no screen and the helpers, with the rules they rest on.
 */
@RunWith(AppTestRunner.class)
public class HelpersTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.freshProcess();
    }

    @Test
    public void routerCommandsReachTheServerAndHandTheirRepliesOn() throws Exception {
        // Replies are keyed by msg.what. Each command replies under its own code, so six keys mean
        // six distinct replies.
        Map<Integer, Object> replies = new HashMap<Integer, Object>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only the result field of each JSON reply is kept.
                replies.put(msg.what, ((JSONObject) msg.obj).opt("result"));
            }
        };
        CmdHelper.checkWifi(handler);
        // The first command is awaited on its own before the other five are sent together.
        assertTrue(TestEnv.waitFor(() -> replies.size() == 1, 5000));
        CmdHelper.login(handler);
        CmdHelper.logout(handler);
        CmdHelper.getConnectionTime(handler);
        CmdHelper.getFlowUsed(handler);
        CmdHelper.getTestScore(handler);
        // waitFor gives false if the count is not reached within 5000 ms, which fails the
        // assertion.
        assertTrue(TestEnv.waitFor(() -> replies.size() == 6, 5000));
        assertEquals("ok", replies.get(Constant.MSG_CMD_CHECK_WIFI));
        assertEquals("ok", replies.get(Constant.MSG_CMD_LOGIN));
        assertEquals("ok", replies.get(Constant.MSG_CMD_LOGOUT));
        // The connection time changes from run to run, so only its type is checked.
        assertTrue(replies.get(Constant.MSG_CMD_CONNECTION_TIME) instanceof Number);
        // TestEnv.server gives the server's reply to the same request, so the command must pass
        // that result on unchanged.
        assertEquals(TestEnv.server("{\"cmd\":\"flowused\"}"), replies.get(Constant.MSG_CMD_FLOW_USED));
        assertEquals(TestEnv.server("{\"cmd\":\"testscore\"}"), replies.get(Constant.MSG_CMD_TEST_SCORE));
    }

    @Test
    public void failedRequestIsHandedOnAsMinus100() throws Exception {
        List<Message> replies = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) makes a copy, because the looper recycles the original once
                // handleMessage returns.
                replies.add(Message.obtain(msg));
            }
        };
        // The server is restarted in finally, even when the wait fails, so later tests still find
        // it.
        TestEnv.stopServer();
        try {
            CmdHelper.login(handler);
            assertTrue(TestEnv.waitFor(() -> replies.size() == 1, 5000));
        } finally {
            TestEnv.startServer();
        }
        // A request that fails reaches the handler as MSG_HTTP_FAIL, with the error text as obj.
        assertEquals(Constant.MSG_HTTP_FAIL, replies.get(0).what);
        // The expected text comes from an HttpResult whose error field is set in an instance
        // initializer.
        assertEquals(new HttpResult() {{ error = ERROR_IO_EXCEPTION; }}.getErrorString(), replies.get(0).obj);
    }

    @Test
    public void httpErrorsBecomeTheirCodes() throws Exception {
        int port;
        // Binding port 0 gets a free port. Closing the socket leaves nothing listening there, so a
        // connection to it is refused and ends as an IOException.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cmd", "x");
        assertEquals(HttpResult.ERROR_IO_EXCEPTION,
                HttpHelper.access(2, "http://127.0.0.1:" + port + "/wifi.php", params, null).error);
        // A url with no host fails in the client before any connection is made, which gives the
        // protocol error.
        assertEquals(HttpResult.ERROR_CLIENT_PROTOCOL_EXCEPTION,
                HttpHelper.access(2, "nohost:/wifi.php", params, null).error);
        // Asking for the download from byte 1000 must get 206, the status for a partial reply.
        assertEquals(206, HttpHelper.download(Constant.TEST_NET_DOWNLOAD_URL, 1000).response
                .getStatusLine().getStatusCode());
    }

    @Test
    public void escapeKeepsSafeAsciiAndEncodesTheRest() {
        assertEquals("aZ09@*_+-./", EscapeUnescape.escape("aZ09@*_+-./"));
        // Each character outside the safe set becomes %XX: { is %7B, " is %22, : is %3A, a space
        // is %20 and , is %2C.
        assertEquals("%7B%22cmd%22%3A%22a%20b%22%2C%7D", EscapeUnescape.escape("{\"cmd\":\"a b\",}"));
        // é (233) is below 256 and becomes %E9; the two characters above 255 take the %uXXXX form.
        assertEquals("%E9%u4E2D%u6587", EscapeUnescape.escape("é中文"));
    }

    @Test
    public void byteUnitsAndSpeedFormatSwitchAtOneMegabyte() {
        // 3 × 1024³ = 3221225472 and 1.5 × 1024² = 1572864. Unit case does not matter ("2kb"), and
        // a number with no unit gives 0.
        assertEquals(3221225472L, FormatUtil.getByte("3 GB"));
        assertEquals(1572864L, FormatUtil.getByte("1.5 MB"));
        assertEquals(2048L, FormatUtil.getByte("2kb"));
        assertEquals(10L, FormatUtil.getByte("10 B"));
        assertEquals(0L, FormatUtil.getByte("10"));
        // Speeds follow the same units with /s: 2 MB/s is 2 × 1024² = 2097152.
        assertEquals(2097152L, FormatUtil.getByteSpeed("2 MB/s"));
        assertEquals(2048L, FormatUtil.getByteSpeed("2 KB/s"));
        assertEquals(5L, FormatUtil.getByteSpeed("5 B/s"));
        // formatSpeed switches at 1024: 1023.5 keeps the KB text, while 2048 becomes 2.0 in the MB
        // text.
        assertEquals(TestEnv.str(R.string.test_network_result_kb, 1023.5), FormatUtil.formatSpeed(1023.5));
        assertEquals(TestEnv.str(R.string.test_network_result_mb, 2.0), FormatUtil.formatSpeed(2048));
        // An extra argument the resource does not use leaves the formatted text unchanged.
        assertEquals(TestEnv.str(R.string.test_speed_rank, 85), FormatUtil.format(R.string.test_speed_rank, 85, 90));
    }

    @Test
    public void parsersReturnNullForBadInputAndEmptyForNone() throws Exception {
        // The second router has no attributes, so its default_pwd reads as an empty string.
        JSONArray routers = ParseHelper.parseRouters(stream(
                "<Routers><Router name=\"TP\" default_name=\"admin\" default_pwd=\"1234\"/><Router name=\"D\"/></Routers>"));
        assertEquals(2, routers.length());
        assertEquals("admin", routers.getJSONObject(0).getString("default_name"));
        assertEquals("", routers.getJSONObject(1).getString("default_pwd"));
        JSONArray devices = ParseHelper.parseDevices(stream(
                "<Devices><Device mac=\"00:11\" company=\"C\" device=\"phone\" type=\"1\"/></Devices>"));
        assertEquals("phone", devices.getJSONObject(0).getString("device"));
        assertEquals(0, ParseHelper.parseDevices(stream("<Devices/>")).length());
        // An unclosed root makes the parser return null, while a root with no children gives an
        // empty array.
        assertNull(ParseHelper.parseRouters(stream("<Routers>")));

        // json2Map stores every value as text: the number 1 becomes "1" and a nested object
        // becomes its JSON string.
        HashMap<String, String> map = JSONHelper.json2Map("{\"a\":1,\"b\":\"x\",\"c\":{\"d\":2}}");
        assertEquals("1", map.get("a"));
        assertEquals("x", map.get("b"));
        assertEquals("{\"d\":2}", map.get("c"));
        // An empty string gives null, but text that is not JSON gives an empty map.
        assertNull(JSONHelper.json2Map(""));
        assertTrue(JSONHelper.json2Map("not json").isEmpty());
    }

    private static ByteArrayInputStream stream(String xml) {
        return new ByteArrayInputStream(xml.getBytes());
    }

    @Test
    public void base64RoundTripsOnOneLine() {
        // The long text pushes the encoding past 76 characters, the point at which line-wrapping
        // Base64 would insert a newline.
        String text = "管理员:password-0123456789-0123456789-0123456789-0123456789";
        String encoded = Base64Helper.encodeBase64(text);
        assertFalse(encoded.contains("\n"));
        assertEquals(text, Base64Helper.decodeBase64(encoded));
        // Null input encodes to an empty string rather than throwing.
        assertEquals("", Base64Helper.encodeBase64(null));
    }

    @Test
    public void envAndWiFiHelpersReadTheDevice() {
        // The version name and package name come from the app's manifest.
        assertEquals("1.0", EnvHelper.getPackInfo().mSelfVerName);
        assertEquals("com.evtatra.wifi", EnvHelper.getPackName());

        // With no network, the state is WIFI_NO_CONN; after setWiFi it becomes WIFI_CONN.
        TestEnv.setWiFi(null, 0);
        assertEquals(WiFiHelper.WIFI_NO_CONN, WiFiHelper.getWiFiState());
        TestEnv.setWiFi(TestEnv.SSID, TestEnv.ROUTER_GATEWAY);
        assertEquals(WiFiHelper.WIFI_CONN, WiFiHelper.getWiFiState());
        // Quotes are removed before comparing, because the name may come back wrapped in quotes.
        assertEquals(TestEnv.SSID, WiFiHelper.getWiFiName().replace("\"", ""));
        assertEquals("192.168.155.1", WiFiHelper.getDefaultGateway());
        // The MAC address must be six lowercase hex pairs joined by colons.
        assertTrue(WiFiHelper.getMacAddress().matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));

        Context ctx = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration holds an SSID in quotes.
        config.SSID = "\"" + TestEnv.SSID + "\"";
        int id = wm.addNetwork(config);
        // findWiFi must enable the saved network that was just added; the shadow records the id of
        // the last network enabled.
        WiFiHelper.findWiFi();
        assertEquals(id, shadowOf(wm).getLastEnabledNetwork().first.intValue());
    }

    @Test
    public void downloadRecordsAreKeptByUrl() {
        DownloadMgr mgr = DownloadMgr.getInstance();
        // A second record with the same url replaces the first, so size 20 is read back.
        mgr.insertRecord(new DownloadMgr.Record(10, "/a", "http://x/1"));
        mgr.insertRecord(new DownloadMgr.Record(20, "/b", "http://x/1"));
        assertEquals(20, mgr.getRecord("http://x/1").size);
        // Removal matches on url alone; the size and path of the record passed in are ignored.
        mgr.removeRecord(new DownloadMgr.Record(0, null, "http://x/1"));
        assertNull(mgr.getRecord("http://x/1"));
        // Java evaluates the left operand first, so this checks that each getTaskId call returns
        // one more than the call before.
        assertEquals(mgr.getTaskId() + 1, mgr.getTaskId());
    }

    @Test
    public void cookieOutlivesTheProcessAndEmptyOnesAreIgnored() throws Exception {
        // The empty cookie is ignored and "sid=1" stays. After freshProcess, the value is still
        // read back, both through AppConfig and straight from SharedPreferences.
        AppConfig.instance().setCookie("sid=1");
        AppConfig.instance().setCookie("");
        TestEnv.freshProcess();
        assertEquals("sid=1", AppConfig.instance().getCookie());
        assertEquals("sid=1", SPDao.getInstance().getValue(Constant.CONFIG_COOKIE_KEY, null));
    }

    @Test
    public void setTimeRollsAPastTimeToTheNextDay() {
        Calendar now = Calendar.getInstance();
        // The PC time is set to now, so times are compared with this moment.
        AppConfig.instance().setPCTime(now.getTimeInMillis());
        SetTime past = new SetTime();
        past.setTime(now.getTimeInMillis() - 60 * 1000);
        // A time one minute in the past moves forward by 24 × 3600 × 1000 = 86400000 ms, and
        // getTimeSecond gives the result in whole seconds.
        assertEquals((now.getTimeInMillis() - 60 * 1000 + 24 * 3600 * 1000) / 1000, past.getTimeSecond());
        SetTime ahead = new SetTime();
        ahead.setTime(now.getTimeInMillis() + 60 * 1000);
        // A time one minute ahead is kept as it is.
        assertEquals((now.getTimeInMillis() + 60 * 1000) / 1000, ahead.getTimeSecond());
    }
}
