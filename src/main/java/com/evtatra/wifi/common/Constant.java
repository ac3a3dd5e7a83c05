/*
 * Shared constants for the Wi-Fi app: Handler message codes, speed-test time and size limits, the
 * server and test-download URLs, and a two-column numeric table. Both URLs are read from system
 * properties once, when the class loads, and fall back to the built-in defaults. TEST_FILE_DIR
 * calls WiFiApp.getCtx().getFilesDir() in the static initializer, so the application context must
 * be available before any field of this class is first touched.
 */
package com.evtatra.wifi.common;

public class Constant {
    public static final boolean LOG = true;
    
    /** 配置cookie */
    public static final String CONFIG_COOKIE_KEY = "Cookie";
    
    /** 网络测试超时  */
    public static final int NETWORK_TEST_TIME_OUT = 15 * 1000;
    /**
     * TestSpeedCallback.onEnd reports a speed of 0 only when the run is both shorter than
     * TEST_EFFECTIVE_TIME and smaller than this size; either limit alone is enough to keep the
     * measured value.
     */
    public static final int TEST_EFFECTIVE_SIZE = 100 * 1024;     // 有效测速尺寸 100K
    public static final int TEST_EFFECTIVE_TIME = 2 * 1000;     // 有效测速时间 2s
    
    /**
     * Values for Message.what. TestSpeedCallback sends MSG_DOWNLOAD_SPEED with the average KB/s as
     * a Float, and MSG_DOWNLOAD_INSTANT_SPEED with the KB/s of the latest interval of at least one
     * second.
     */
    public static final int MSG_DOWNLOAD_SPEED = 1;
    public static final int MSG_DOWNLOAD_INSTANT_SPEED = 2;
    public static final int MSG_CMD_APPLY_AUTH = 3;
    public static final int MSG_CMD_LOGIN = 4;
    public static final int MSG_CMD_LOGOUT = 5;
    public static final int MSG_CMD_QUERY_SHUTDOWN_TIME = 6;
    public static final int MSG_CMD_QUERY_NOW_TIME = 7;
    public static final int MSG_CMD_SET_SHUTDOWN = 8;
    public static final int MSG_CMD_CANCEL_SHUTDOWN = 9;
    public static final int MSG_CMD_NOW_SHUTDOWN = 16;
    public static final int MSG_CMD_CONNECTION_TIME = 17;
    public static final int MSG_CMD_FLOW_USED = 18;
    public static final int MSG_CMD_TEST_SCORE = 19;
    public static final int MSG_CMD_CHECK_WIFI = 20;
    public static final int MSG_EXIT_APP = 23;
    public static final int MSG_HTTP_FAIL = -100;
    public static final int NOW_SHUTDOWN_BUFFER_TIME = 5 * 1000;    // 定时关机的缓存时间 5s
    public static final int TEST_SPEED_BUFFER_TIME = 1 * 1000;        // 开始测速前的缓存时间 1s
    public static final int NOW_SHUTDOWN_BUFFER_TIME_ADD = 2 * 1000;
    
    // 其他定义
    public static final int COUNT_UNIT = 10;
    /**
     * TestSpeedCallback also uses this as the shortest gap between two instant-speed messages.
     */
    public static final int K_MILLISSECOND = 1000;    // 1s = 1000 ms
    public static final String CONFIG_NAME_PWD = "name_pwd";
    public static final String EVENT_NOW_SHUTDOWN = "now_shutdown";
    public static final String EVENT_CANCEL_SHUTDOWN = "cancel_shutdown";
    public static final String EVENT_TEST_SPEED = "test_speed";
    public static final String EVENT_SET_SHUTDOWN= "set_shutdown";
    
    // 网络常量 (the system property wifi.server.url replaces the default)
    public static final String WIFI_SEVER_URL = System.getProperty("wifi.server.url", "http://192.168.155.1:999/wifi.php");
    public static final String WIFI_MASTER_GATEWAY = "192.168.155.1";

    
    // 测速常量
    public static final String TEST_FILE_NAME = "test.apk";
    public static final String TEST_FILE_DIR = WiFiApp.getCtx().getFilesDir().getAbsolutePath();
    /** The system property wifi.test.url replaces the default. */
    public static final String TEST_NET_DOWNLOAD_URL = System.getProperty("wifi.test.url", "http://gdown.baidu.com/data/wisegame/6c036b36c4562c1d/WeChat_400.apk");
    public static final String TEST_NET_UPLOAD_URL    = "";
    /**
     * Rows are ordered by their first column, which rises from 0 to 4096, and the second column
     * rises with it.
     */
    public static final int[][] SPEED_DRGRESS = {
        {0,        134},
        {128,    202},
        {512,    270},
        {2048, 337},
        {4096,405},
    };

}
