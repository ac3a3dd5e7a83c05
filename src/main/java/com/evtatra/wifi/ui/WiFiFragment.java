/*
 * A fragment shows one Wi-Fi button, and a tap on it starts a spinning animation and disables the
 * button. If the phone is on the router's network, the tap also sends commands through CmdHelper.
 * mHandler gets each reply on the thread that created the fragment. It records the auth flag and
 * the PC time in the shared AppConfig singleton, and it swaps the shutdown screen shown by
 * ShutdownMainFragment based on the reported shutdown time. When the animation ends, the button is
 * enabled again and shows the not-found text.
 */
package com.evtatra.wifi.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evtatra.wifi.R;
import com.evtatra.wifi.common.Constant;
import com.evtatra.wifi.model.AppConfig;
import com.evtatra.wifi.util.CmdHelper;
import com.evtatra.wifi.util.FormatUtil;
import com.evtatra.wifi.util.UIHelper;
import com.evtatra.wifi.util.WiFiHelper;
import com.evtatra.wifi.view.MyAnimationDrawable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求后台主页面的fragment
 */
public class WiFiFragment extends Fragment {
    /**
     * Also used as the page name for the paired MobclickAgent start and end calls.
     */
    public static final String TAG = "WiFiFragment";
    private ImageButton mWifiBtn;// 后台无线连接按钮

    private TextView mWifiDes;

    /**
     * Each initAnim call replaces this object, and onResume starts whichever instance is current.
     */
    private MyAnimationDrawable mAnimDrawable;

    /**
     * Replies from CmdHelper worker threads arrive here as msg.what, one of Constant's MSG_ codes.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A JSONException from a missing or non-numeric "result" key is caught below and only
            // printed, so the screen stays unchanged.
            try {
                switch (msg.what) {
                // executeCmd sends MSG_HTTP_FAIL for every failed request, whatever was asked, and
                // msg.obj then holds error text, so only a toast is shown.
                case Constant.MSG_HTTP_FAIL:
                    UIHelper.showToast(getActivity(), R.string.toast_http_fail);
                    break;

                case Constant.MSG_CMD_APPLY_AUTH:
                    /**
                     * 申请cmd后后台返回的消息
                     */
                    JSONObject resultJSON = (JSONObject) msg.obj;

                    // A "result" value other than ok or fail matches neither branch, and the reply
                    // is ignored.
                    String result = resultJSON.getString("result");
                    // 后台返回的结果 结果正确 成功连接，其他情况表示失败
                    if ("ok".equalsIgnoreCase(result)) {
                        AppConfig.instance().setAuth(true);
                        // With the flag now true, initCmd takes its other branch, so one
                        // successful tap leads to an auth request and then the two time queries.
                        initCmd();
                    } else if ("fail".equalsIgnoreCase(result)) {
                        AppConfig.instance().setAuth(false);
                        UIHelper.showToast(getActivity(), R.string.toast_apply_fail);
                    }
                    break;

                case Constant.MSG_CMD_QUERY_SHUTDOWN_TIME:
                    /**
                     * 访问后台关机时间的时候
                     * 如果返回-1，表示为没有自动关机
                     * 大于0，表示已设置关机时间
                     */
                    resultJSON = (JSONObject) msg.obj;

                    // A value of 0, or any negative value other than -1, matches neither branch
                    // and leaves the current shutdown screen in place.
                    long resultTime = resultJSON.getLong("result");
                    
                    if (resultTime == -1) {// 没有自动关机
                        ShutdownMainFragment.replaceFragment(new ShutdownFragment());
                    } else if (resultTime > 0) {// 用户设置了关机时间
                        ShutdownMainFragment.replaceFragment(new CountFragment());
                    }

                    break;

                case Constant.MSG_CMD_QUERY_NOW_TIME:
                    /**
                     * 同步时间
                     */
                    resultJSON = (JSONObject) msg.obj;
                    // The router reports seconds, which are converted to milliseconds; for example
                    // 1364376010 becomes 1364376010000.
                    long PCTime = resultJSON.getLong("result") * 1000;
                    AppConfig.instance().setPCTime(PCTime);

                    break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        };
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater, container);
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View contentView = inflater.inflate(R.layout.fragment_wifi, container, false);
        mWifiBtn = (ImageButton) contentView.findViewById(R.id.wifi_btn);
        mWifiDes = (TextView) contentView.findViewById(R.id.wifi_des);
        
        // Calling it here makes mAnimDrawable non-null before onResume, which runs after
        // onCreateView and starts it.
        initAnim();
        
        mWifiBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // 检查WiFi网络，看是否符合要求进行下一步的操作
                checkConnWiFi();
                // onAnimationEnd replaced the button background with find_wifi_selector, so the
                // animation list must be set again before start, or nothing would spin.
                initAnim();
                mAnimDrawable.start();
                // The button stays disabled until onAnimationEnd, so taps during the animation are
                // ignored.
                mWifiBtn.setEnabled(false);
            }

        });
        
        return contentView;
    }

    private void initAnim() {
        // UI主页面，中间转动的后台按钮
        mWifiBtn.setBackgroundResource(R.anim.wifi_conn_anim);
        // The cast holds only because wifi_conn_anim is an animation-list resource that was just
        // set as the background.
        AnimationDrawable anim = (AnimationDrawable) mWifiBtn.getBackground();
        mAnimDrawable = new MyAnimationDrawable(anim) {
            
            @Override
            public void onAnimationEnd() {
                // This callback shows the not-found text whatever the requests returned.
                mWifiBtn.setEnabled(true);
                mWifiBtn.setBackgroundResource(R.drawable.find_wifi_selector);
                mWifiDes.setText(FormatUtil.getResById(R.string.wifi_unfind));
            };
        };
    }
    
    /**
     * 检查联网情况
     */
    public void checkConnWiFi() {
        // If either check fails, nothing is sent and only the animation runs.
        int state = WiFiHelper.getWiFiState();
        /**
         * 判断网络状态
         * 1、网络是否已连接
         * 2、网关是否为后台路由器的地址192.168.155.1
         */
        if (state == WiFiHelper.WIFI_CONN && Constant.WIFI_MASTER_GATEWAY.equals(WiFiHelper.getDefaultGateway()) ) {
            initCmd();
        }
    }
    
    private void initCmd() {
        // The flag lives in the AppConfig singleton and is set only by the reply handling in
        // mHandler.
        if (!AppConfig.instance().getAuth()) {//是否已经认证
            CmdHelper.applyAuth(mHandler);
        } else {
            CmdHelper.queryNowTime(mHandler);
            // Each query runs on its own thread, so the two replies can arrive in either order.
            CmdHelper.queryShutdownTime(mHandler);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        // Starts the current animation on every resume, including the first, but does not disable
        // the button the way a tap does.
        mAnimDrawable.start();
    }
    
}
