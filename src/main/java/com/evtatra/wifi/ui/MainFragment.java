/*
 * An activity, not a fragment, that hosts two pages in a ViewPager: ShutdownMainFragment at index
 * 0 and TestFragment at index 1. A left sliding menu, the footer radio buttons and the pager are
 * kept in step: a menu item or footer button moves the pager, and onPageSelected checks the
 * matching footer button, swaps the menu items and swipe mode, and calls check() on the page being
 * left. The header shows the current Wi-Fi name, set at start and refreshed whenever
 * WiFiStateReceiver reports a change while the activity is resumed. onCreate also starts Umeng
 * analytics and an update check.
 */
package com.evtatra.wifi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.evtatra.wifi.R;
import com.evtatra.wifi.common.WiFiStateReceiver;
import com.evtatra.wifi.model.AppConfig;
import com.evtatra.wifi.ui.adapter.MyFragmentPagerAdapter;
import com.evtatra.wifi.ui.adapter.SlidingAdapter;
import com.evtatra.wifi.util.SlidingHelper;
import com.evtatra.wifi.util.UIHelper;
import com.evtatra.wifi.util.WiFiHelper;

import java.util.ArrayList;

public class MainFragment extends BaseActivity implements ViewPager.OnPageChangeListener {

    private static final String TAG = "MainFragment";

    private ListView mSlidingList;
    private SlidingAdapter mSlidingAdapter;
    private ImageButton mSlidingBtn;
    private TextView mWiFiName;
    private ImageButton mWifiBtn;
    private ViewPager mPager;
    private SlidingMenu mSlidingMenu;
    private RadioButton mShutdownBtn;
    private RadioButton mTestNetBtn;

    private ShutdownMainFragment mShutdownMainFragment;
    private TestFragment mTestNetFragment;


    /**
     * Registered in onResume and removed in onPause, so the header updates only while the activity
     * is in the foreground.
     */
    private WiFiStateReceiver.onStateChangeListener mListener = new WiFiStateReceiver.onStateChangeListener() {

        @Override
        public void handleChange(Intent intent) {
            updateWiFiName();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUmeng();
        setContentView(R.layout.fragment_main);
        initView();
    }

    /**
     * Order matters: the pager is built before the footer, whose listener uses mPager. The sliding
     * adapter exists before any page change can call onPageSelected.
     */
    private void initView() {
        initSlidingMenu();

        initHeader();

        initPager();

        initFooter();
    }

    private void initUmeng() {
        // Turns off Umeng's automatic activity timing, because pages are reported by hand through
        // onPageStart and onPageEnd in onResume and onPause.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);

        // Lets the update check run on any network, not only Wi-Fi.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);
    }

    private void initSlidingMenu() {

        View menu = View.inflate(this, R.layout.slidingmenu, null);
        mSlidingMenu = new SlidingMenu(this);

        mSlidingMenu.setMode(SlidingMenu.LEFT);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setFadeDegree(0.35f);

        mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        mSlidingMenu.setMenu(menu);
        // The menu takes 88.3% of the screen width, truncated by the cast: a 1080 px display gives
        // 953.64, so 953 px.
        mSlidingMenu.setBehindWidth((int) (0.883 * getWindowManager().getDefaultDisplay().getWidth()));

        mSlidingList = (ListView) menu.findViewById(R.id.sliding_list);
        mSlidingList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Starts with the shutdown page's items because the pager starts on page 0.
        mSlidingAdapter = new SlidingAdapter(this, SlidingHelper.getSelectShutDown());
        mSlidingList.setAdapter(mSlidingAdapter);

        mSlidingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                mSlidingMenu.showContent();
                // Positions 0 and 1 map directly to pager pages, and 2 forces an update check. Any
                // other item only closes the menu.
                if (pos == 1 || pos == 0) {
                    mPager.setCurrentItem(pos);
                }
                if (pos == 2) {
                    UmengUpdateAgent.forceUpdate(MainFragment.this);
                }
            }
        });
    }

    private void initHeader() {
        mSlidingBtn = (ImageButton) findViewById(R.id.header_sliding);
        mSlidingBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mSlidingMenu.showMenu();
            }
        });

        mWiFiName = (TextView) findViewById(R.id.header_wifi_name);
        mWiFiName.getPaint().setFakeBoldText(true);
        updateWiFiName();
        mWifiBtn = (ImageButton) findViewById(R.id.header_wifi);
        mWifiBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The Wi-Fi settings screen is not opened while a speed test is running.
                if (!AppConfig.instance().isTestSpeeding()) {
                    UIHelper.startWifiSetting(MainFragment.this);
                }
            }
        });
    }

    private void initPager() {
        mPager = (ViewPager) findViewById(R.id.main_pager);

        ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>();

        mShutdownMainFragment = new ShutdownMainFragment();
        mTestNetFragment = new TestFragment();

        fragmentsList.add(mShutdownMainFragment);
        fragmentsList.add(mTestNetFragment);
        // Fragment adapter
        mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
        // Set before the page-change listener is attached, so onPageSelected does not run at
        // startup. The footer and the menu are set up on their own instead.
        mPager.setCurrentItem(0);

        mPager.setOnPageChangeListener(this);
    }

    private void initFooter() {
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.main_footer_group);
        mShutdownBtn = (RadioButton) findViewById(R.id.main_footer_shutdown);
        mTestNetBtn = (RadioButton) findViewById(R.id.main_footer_test);
        // Checked before the listener is attached, so this does not move the pager.
        mShutdownBtn.setChecked(true);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
                // Reads the group's checked id instead of the id argument, and ids that are not
                // footer buttons are ignored.
                int radioButtonId = group.getCheckedRadioButtonId();
                switch (radioButtonId) {
                    case R.id.main_footer_shutdown:
                        mPager.setCurrentItem(0);
                        break;
                    case R.id.main_footer_test:
                        mPager.setCurrentItem(1);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int id) {
        // Page 0 lets a full-screen swipe open the menu. Page 1 turns swipe-open off, so there the
        // menu opens only from the header button. Each case calls check() on the other page's
        // fragment.
        switch (id) {
            case 0:
                mShutdownBtn.setChecked(true);
                mSlidingAdapter.setData(SlidingHelper.getSelectShutDown());
                mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                mTestNetFragment.check();
                break;
            case 1:
                mTestNetBtn.setChecked(true);
                mSlidingAdapter.setData(SlidingHelper.getSelectTest());
                mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                mShutdownMainFragment.check();
                break;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        WiFiStateReceiver.removeStateChangeListener(mListener);
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        WiFiStateReceiver.addStateChangeListener(mListener);
    }

    private void updateWiFiName() {
        int state = WiFiHelper.getWiFiState();
        if (state == WiFiHelper.WIFI_CONN) {
            // Strips the double quotes around the network name, so "\"net\"" shows as net.
            mWiFiName.setText(WiFiHelper.getWiFiName().replaceAll("\"", ""));
        } else {
            mWiFiName.setText(R.string.test_no_wifi);
        }
    }

}
