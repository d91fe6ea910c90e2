/*
 * Shows the outdoor running home screen: the current month's total distance, a tabbed pager with
 * one page per recent run record, and a button that opens the live run screen. Each onResume
 * reloads both from RunDataDao: first the monthly total into the header text, then the recent
 * records into runDataList, which RunDataPagerAdapter reads in reverse order. The user id is 0
 * when nobody is logged in, so the queries then run for user 0. When no records come back, a blank
 * record dated today is added so the pager still shows one page.
 */
package com.ralvomex.zhipao.core.map.out;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.network.ActivityHelper;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.activity.BaseBleActivity;
import com.ralvomex.zhipao.core.data.RunDataDao;
import com.ralvomex.zhipao.core.util.UnitFormat;
import com.ralvomex.zhipao.core.model.RunDataDto;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OutdoorActivity extends BaseBleActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {

    private TextView totalDistanceTv; // 总距离

    private TabLayout tabLayout; // 选项卡
    private ViewPager viewPager; // 跑步数据面板

    private TextView startButton; // 开始运动

    /**
     * Holds the records in the order findRecent returns them; the pager shows them reversed, so
     * list element 0 is the last page.
     */
    private List<RunDataDto> runDataList = new ArrayList<>();
    private RunDataPagerAdapter pagerAdapter;
    private RunDataDao runDataStore = null; // 数据库操作

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ActivityHelper.setup runs before super.onCreate, so whatever it configures is already in
        // place when the base activity's creation runs.
        ActivityHelper.setup(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both reads run on every resume, not only on creation, so records written while another
        // screen was on top are picked up when this one returns.
        initRunData();
        fillViewPagerData();
    }

    /**
     * 设置数据显示堆栈视图
     */
    private void initViewPager() {
        // The adapter keeps this same runDataList instance, so fillViewPagerData must refill it in
        // place rather than assign a new list. tabLayout and viewPager must already be found, so
        // this runs from initViews after findViewById.
        pagerAdapter = new RunDataPagerAdapter(this, getSupportFragmentManager(), runDataList);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager); // 将ViewPager与TabLayout关联起来
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * 刷新界面
     */
    private void fillViewPagerData() {

        // Set only when the query result differs from what the list held; it decides whether the
        // pager jumps to its last page after the refill.
        boolean needUpdate = false;
        if (runDataStore == null) {
            runDataStore = new RunDataDao(this);
        }

        int userId = getMyApp().getUserSession().isLoggedIn() ? getMyApp().getUserSession().getCurrentUser().getUserId() : 0;

        List<RunDataDto> runDatas = runDataStore.findRecent(userId, 7L);

        // List.equals compares sizes and then each pair of elements with RunDataDto.equals, so an
        // unchanged result leaves the current page where the user put it; a null result always
        // counts as a change.
        if (null == runDatas || !runDatas.equals(runDataList)) {
            needUpdate = true;
            Log.e(tag, "fillViewPagerData: isEquals=false");
        }

        runDataList.clear();
        if (runDatas != null) {
            runDataList.addAll(runDatas);
        }

        // 未开始运动前默认选中"今天"
        if (runDataList.isEmpty()) {
            RunDataDto dto = new RunDataDto();
            Calendar c = Calendar.getInstance();
            // Calendar.set zeroes hour, minute and second but keeps the current milliseconds, so
            // this date is today's midnight plus up to 999 ms; the adapter compares whole seconds,
            // so the tab is still titled as today.
            c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0, 0);
            dto.setDate(c.getTimeInMillis());
            runDataList.add(dto);
        }
        // Because getItemPosition returns POSITION_NONE, every page is rebuilt from the refilled
        // list.
        pagerAdapter.notifyDataSetChanged();

        if (needUpdate) {
            // ViewPager clamps an index past the end to the last page, so this selects position
            // size-1, which the adapter maps to list element 0.
            viewPager.setCurrentItem(runDataList.size());
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_outdoor);
        totalDistanceTv = (TextView) findViewById(R.id.outdoor_total_dis_tv);
        tabLayout = (TabLayout) findViewById(R.id.outdoor_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.outdoor_view_pager);

        startButton = (TextView) findViewById(R.id.outdoor_start_iv);
        startButton.setOnClickListener(this);

        // Configures the action bar: shows the Return button and only the custom view.
        setupTitleBar();
        // 设置界面
        initViewPager();

    }

    private void setupTitleBar() {
        // ======
        // 显示"返回"按钮
        // ======
        View view = getTitleBar().getCustomView().findViewById(R.id.left_box);
        view.setVisibility(View.VISIBLE);
        TextView back = (TextView) view.findViewById(R.id.left_text);
        back.setVisibility(View.VISIBLE);
        back.setText(getResources().getString(R.string.Return));
        getTitleBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getTitleBar().setDisplayShowTitleEnabled(false);
        getTitleBar().setDisplayShowHomeEnabled(false);
        getTitleBar().setDisplayHomeAsUpEnabled(false);
        getTitleBar().setDisplayUseLogoEnabled(false);
        getTitleBar().setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onBleConnected() {

    }

    @Override
    public void onBleDisconnected() {

    }

    @Override
    public void onBleServicesDiscovered() {

    }

    @Override
    public void onBleScanStart() {

    }

    @Override
    public void onBleScanStop() {

    }

    @Override
    public void onBleDataAvailable() {

    }

    @Override
    public void onBleConnectFailed() {

    }

    @Override
    public void onBleTimeout() {

    }

    /**
     * 数据初始化时，查询数据库
     */
    private void initRunData() {

        // The DAO is shared with fillViewPagerData, and whichever method runs first creates it.
        if (runDataStore == null) {
            runDataStore = new RunDataDao(this);
        }
        int userId = 0;
        if (getMyApp().getUserSession().isLoggedIn()) { // 有登录用户
            userId = getMyApp().getUserSession().getCurrentUser().getUserId();
        }
        RunDataDto monthTotal = runDataStore.getMonthlyTotal(userId);

        Log.e(tag, "initRunData: monthTotal=" + monthTotal);

        // Rounded half up to two decimals, the same format each day page uses for its distance.
        totalDistanceTv.setText(UnitFormat.formatTwoDecimal(monthTotal.getDistance(), RoundingMode.HALF_UP));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.outdoor_start_iv: // 开始运动
                // This activity stays underneath, so coming back from the run screens triggers
                // onResume and reloads the data.
                Intent intent = new Intent(this, OutdoorSportActivity.class);
                startActivity(intent);
                break;
        }
    }

}
