/*
 * Activity that shows the user language page layout when created and adds no other behavior.
 */
package com.ralvomex.zhipao.core.user;

import android.app.Activity;
import android.os.Bundle;

import com.ralvomex.zhipao.R;

public class UserLanguageActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.user_language_page);
	}
}
