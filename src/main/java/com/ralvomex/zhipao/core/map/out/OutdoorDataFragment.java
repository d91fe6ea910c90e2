/*
 * Displays one run record as three values: distance with two decimals, duration as hours, minutes
 * and seconds, and calories with one decimal. newInstance packs the record into the fragment
 * arguments, and onViewCreated reads it back after onCreateView has found the text views.
 */
package com.ralvomex.zhipao.core.map.out;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.util.UnitFormat;
import com.ralvomex.zhipao.core.model.RunDataDto;

import java.math.RoundingMode;

/**
 * 运动数据界面
 */
public class OutdoorDataFragment extends Fragment {

    private View rootView;

    private TextView distanceTv; // 运动距离
    private TextView timeTv; // 运动时长
    private TextView calorieTv; // 消耗卡路里

    public static OutdoorDataFragment newInstance(RunDataDto dto) {
        Bundle b = new Bundle();
        // onViewCreated reads this same EXTRA_DATE key, so the two must change together.
        b.putSerializable("EXTRA_DATE", dto);
        OutdoorDataFragment f = new OutdoorDataFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_outdoor, container, false);
            distanceTv = (TextView) rootView.findViewById(R.id.outdoor_distance_tv);
            timeTv = (TextView) rootView.findViewById(R.id.outdoor_time_tv);
            calorieTv = (TextView) rootView.findViewById(R.id.outdoor_calorie_tv);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle b = getArguments();
        RunDataDto dto = (RunDataDto) b.getSerializable("EXTRA_DATE");
        // If the arguments hold no record, the layout's default texts stay in place.
        if (dto != null) {
            distanceTv.setText(UnitFormat.formatTwoDecimal(dto.getDistance(), RoundingMode.HALF_UP)); // 四舍五入 -  距离
            // getTime is in seconds.
            timeTv.setText(UnitFormat.formatSecondsHhMmSs(dto.getTime())); // 时长
            calorieTv.setText(UnitFormat.formatOneDecimal(dto.getCalories(), RoundingMode.HALF_UP)); // 四舍五入 - 热量
        }
    }

}
