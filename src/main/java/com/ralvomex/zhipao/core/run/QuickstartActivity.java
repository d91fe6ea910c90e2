/*
 * Quick-start run screen whose overrides only call their RunActivity versions, so its views,
 * recorder and startup match RunActivity.
 */
package com.ralvomex.zhipao.core.run;

import android.os.Bundle;

import com.ralvomex.zhipao.core.util.SportDisplay;

/**
 * 快速开始页面
 */

public class QuickstartActivity extends RunActivity {
	
	@Override
	public void initViews() {
		super.initViews();
	}
	
	@Override
	public SportDisplay createRecorder(){
		return super.createRecorder();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
