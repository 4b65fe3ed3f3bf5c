/*
 * Lets the user pick one of six language options and returns the choice to the calling activity
 * through setResult. The stored choice is read from the "language" preference on creation. Leaving
 * by an option, the back row or the back key goes through saveResult. saveResult sets RESULT_OK
 * with "extra_language" only when the choice differs from the stored one, so otherwise the caller
 * sees RESULT_CANCELED.
 */
package com.pridelin.flashlight;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pridelin.flashlight.ctrl.AppUtils;

public class LanguageSetting extends Activity implements
		View.OnClickListener {

	int savedLanguage;
	int selectedLanguage = -1;
	TextView option0;
	TextView option1;
	TextView option2;
	TextView option3;
	TextView option4;
	TextView option5;
	LinearLayout backLayout;

	private void findViews() {
		option0 = (TextView) findViewById(R.id.language_option_0);
		option1 = (TextView) findViewById(R.id.language_option_1);
		option2 = (TextView) findViewById(R.id.language_option_2);
		option3 = (TextView) findViewById(R.id.language_option_3);
		option5 = (TextView) findViewById(R.id.language_option_5);
		backLayout = (LinearLayout) findViewById(R.id.language_back_layout);
		option4 = (TextView) findViewById(R.id.language_option_4);
		
		option0.setOnClickListener(this);
		option1.setOnClickListener(this);
		option2.setOnClickListener(this);
		option3.setOnClickListener(this);
		option5.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		option4.setOnClickListener(this);
		// restore=true only records the stored value as the current selection, so leaving at once
		// reports no change.
		selectLanguage(this.savedLanguage,true);
	}

	/**
	 * Meant for startActivityForResult; the request code comes back to the caller with the result.
	 */
	public static void start(Activity activity, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(activity, LanguageSetting.class);
		activity.startActivityForResult(intent, requestCode);
	}

	private void saveResult() {
		// -1 means no selection, as when no preference is stored. With 2 stored, tapping option 4
		// gives RESULT_OK with extra_language 4, while tapping 2 again leaves RESULT_CANCELED.
		if (this.selectedLanguage == -1 || selectedLanguage == savedLanguage) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("extra_language", selectedLanguage);
		setResult(RESULT_OK, intent);
	}

	private void selectLanguage(int position, boolean restore) {
		selectedLanguage = position;
		// A tap saves and closes at once; there is no separate confirm step.
		if (!restore) {
			saveResult();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.language_option_0:
			selectLanguage(0,false);
			break;
		case R.id.language_option_1:
			selectLanguage(1,false);
			break;
		case R.id.language_option_2:
			selectLanguage(2,false);
			break;
		case R.id.language_option_3:
			selectLanguage(3,false);
			break;
		case R.id.language_option_4:
			selectLanguage(4,false);
			break;
		case R.id.language_option_5:
			selectLanguage(5,false);
			break;
		case R.id.language_back_layout:
			saveResult();
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.language_setting);
		// Default result, so leaving without a new choice reports a cancel.
		setResult(RESULT_CANCELED);
		savedLanguage = AppUtils.getIntPref(this, "language", -1);
		findViews();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Sets the result before the default back handling finishes the activity.
			saveResult();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
