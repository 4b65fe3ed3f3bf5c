/*
 * Runs the feedback screen: the user types text and submits it to a server in the background.
 * onClick checks that AppUtils reports a local IP address and that the text is not empty, then
 * hides the keyboard and starts SubmitFeedbackTask through TaskUtil. The task shows a loading
 * dialog, calls AppUtils.submitFeedback off the main thread, and on completion shows a toast; on
 * success it also closes the screen. Together, adjustResize and the root layout's resize listener
 * move focus back to the layout when the keyboard closes.
 */
package com.pridelin.flashlight;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.pridelin.flashlight.ctrl.AppUtils;
import com.pridelin.flashlight.ctrl.InfoDialogFragment;
import com.pridelin.flashlight.ctrl.ResizeRelativeLayout;
import com.pridelin.flashlight.ctrl.TaskUtil;

/**
 * 意见反馈界面
 * 
 */
public class SuggestActivity extends FragmentActivity implements
		View.OnClickListener {
	EditText inputText;
	Activity activity;
	ImageView btnSubmit;
	/**
	 * Holds the one loading dialog currently shown; showLoadingDialog replaces it on each show.
	 */
	InfoDialogFragment loadingDialog;
	LinearLayout backLayout;
	ResizeRelativeLayout rootLayout;

	/**
	 * 标记当前布局 状态值
	 */
	int statusNormal = 100;
	/**
	 * 标记弹出键盘后 布局状态值
	 */
	int statusKeyboardShown = 200;

	private void bindClickListeners() {
		btnSubmit.setOnClickListener(this);
		backLayout.setOnClickListener(this);
	}

	private void initViews() {
		// adjustResize lets the keyboard shrink the window, which is what makes the root layout's
		// onResize fire.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		btnSubmit = (ImageView) findViewById(R.id.btnSubmit);
		inputText = (EditText) findViewById(R.id.editText1);
		backLayout = (LinearLayout) findViewById(R.id.ll_back);
		rootLayout = (ResizeRelativeLayout) findViewById(R.id.root_layout);
		rootLayout
				.setOnResizeListener(new ResizeRelativeLayout.OnResizeListener() {
					@Override
					public void onResize(int w, int h, int oldw, int oldh) {
						// A shrinking height means the keyboard appeared. For example, h=1200 with
						// oldh=1800 gives the keyboard state, and growing back to 1800 gives the
						// normal state.
						int state = h < oldh ? statusKeyboardShown
								: statusNormal;
						// oldh is 0 on the first layout pass, so that pass does not steal focus.
						if (state == statusNormal && oldh != 0) {
							// 恢复正常状态 结束弹出键盘状态
							rootLayout.requestFocus();

						}
					}
				});
		bindClickListeners();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.activity_suggest);
		activity = this;
		initViews();
	}

	private class SubmitFeedbackTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			String content = params[0];
			return AppUtils.submitFeedback(activity, content);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(true);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// If the loading dialog is gone by the time the result arrives, the result is dropped:
			// no toast and no finish.
			if (!loadingDialog.isVisible())
				return;
			showLoadingDialog(false);
			if (result) {
				Toast.makeText(activity, getString(R.string.report_success),
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(activity, getString(R.string.report_failed),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	void showLoadingDialog(boolean isShow) {
		// The previous dialog is always dismissed first; an exception from dismiss is swallowed so
		// that showing or hiding still goes ahead.
		if (loadingDialog != null)
			try {
				loadingDialog.dismiss();
			} catch (Exception e) {
			}
		if (isShow) {
			loadingDialog = InfoDialogFragment
					.newInstance(getString(R.string.report_loading));
			loadingDialog.show(getSupportFragmentManager(), "dialog");
		}
	}

	public static void startSuggestActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, SuggestActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			// An empty local IP address is taken as no network, so submission is blocked with a
			// toast.
			if (TextUtils.isEmpty(AppUtils.getLocalIpAddress())) {
				Toast.makeText(activity, getString(R.string.cannot_use_wifi),
						Toast.LENGTH_SHORT).show();
			} else {
				String suggest = inputText.getText().toString();
				if (TextUtils.isEmpty(suggest)) {
					Toast.makeText(activity,
							getString(R.string.empty_report_notice),
							Toast.LENGTH_SHORT).show();
				} else {
					AppUtils.hideKeyboard(activity, inputText);
					// Only non-empty text reaches the background task as params[0]; the task reads its
					// parameters as String[], so they go as one.
					TaskUtil.executeTask(new SubmitFeedbackTask(), (Object[]) new String[]{suggest});
				}
			}
			break;
		case R.id.ll_back:
			finish();
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running this in onResume brings the keyboard back each time the screen returns to the
		// foreground.
		inputText.requestFocus();
		AppUtils.showKeyboard(activity, inputText);
	}
}
