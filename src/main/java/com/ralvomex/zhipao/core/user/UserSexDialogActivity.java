/*
 * Lets the user choose male or female with radio buttons, preselected from the "sexValue" extra.
 * The activity finishes as soon as the checked button changes and returns RESULT_OK with "result"
 * set to "male" or "female".
 */
package com.ralvomex.zhipao.core.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralvomex.zhipao.R;

public class UserSexDialogActivity extends Activity {
	private String sexValue;

	private void initViews() {
		Intent intent = getIntent();
		sexValue = intent.getStringExtra("sexValue");
		final RadioGroup radioGroup = (RadioGroup) this
				.findViewById(R.id.radioGroup);
		final RadioButton maleButton = (RadioButton) this
				.findViewById(R.id.radioMale);
		final RadioButton femaleButton = (RadioButton) this
				.findViewById(R.id.radioFemale);
		// Only the exact string "f" preselects female; any other value preselects male. The caller
		// must supply the extra, because its value is dereferenced here.
		if (sexValue.equals("f")) {
			femaleButton.setChecked(true);
		} else {
			maleButton.setChecked(true);
		}

		// Attached after the preselection, so setting the initial button does not finish the
		// activity; only a change the user makes does.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup rg, int checkedId) {
				RadioButton rb = (RadioButton) UserSexDialogActivity.this
						.findViewById(rg.getCheckedRadioButtonId());
				if (maleButton == rb) {
					Intent intent = new Intent();
					intent.putExtra("result", "male");
					setResult(RESULT_OK, intent);
					finish();
				} else if (femaleButton == rb) {
					Intent intent = new Intent();
					intent.putExtra("result", "female");
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_sex_dialog);
		initViews();
	}
}
