/*
 * Supplies the outdoor pager with one OutdoorDataFragment per run record, read from the list it is
 * given, which its owner refills in place. Positions run backwards over the list, and each tab
 * shows the today label or the record's month and day.
 */
package com.ralvomex.zhipao.core.map.out;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.model.RunDataDto;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 管理跑步数据面板
 */
public class RunDataPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private List<RunDataDto> runDataList;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd", Locale.getDefault()); // 表格标题

    public RunDataPagerAdapter(Context context, FragmentManager fm, List<RunDataDto> runDataList) {
        super(fm);
        this.context = context;
        this.runDataList = runDataList;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return runDataList == null ? 0 : runDataList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0, 0);
        // Calendar.set keeps the current milliseconds, so they are removed here; the check below
        // compares whole seconds anyway.
        long date = c.getTimeInMillis() / 1000 * 1000; //去除毫秒

        RunDataDto dto = getRunData(position);
        // Compared by whole seconds, so a record dated today at 00:00:00.000 and one at
        // 00:00:00.742 both count as today; any other day shows as month-day digits.
        if (dto.getDate() / 1000 == date / 1000) {
            return context.getString(R.string.outdoor_date_today);
        } else {
            return dateFormat.format(dto.getDate());
        }
    }

    @Override
    public Fragment getItem(int position) {
        return OutdoorDataFragment.newInstance(getRunData(position));
    }

    /**
     * Pages are made anew on notifyDataSetChanged, so a refreshed record replaces the page that
     * showed the old one.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * 返回倒序的pager position位置的RunData对象
     */
    public RunDataDto getRunData(int position) {
        // Reversed: with 3 records, position 0 reads index 2 and position 2 reads index 0.
        return runDataList.get(getCount() - 1 - position);
    }
}
