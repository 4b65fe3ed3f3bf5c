/*
 * Shows a three-button share prompt. Share and never-show both store SHARE_SHOULD_SHOW as false;
 * never-show also calls SettingActivity.rateApp, and cancel only closes the dialog. onCreate sets
 * the layout, then bindViews finds the buttons, bolds their text and routes their clicks to
 * onClick.
 */
package com.pridelin.flashlight.ctrl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pridelin.flashlight.R;
import com.pridelin.flashlight.SettingActivity;

public class ShareDialog extends Dialog implements android.view.View.OnClickListener {
	
    Context context;
    Button shareButton;
    Button cancelButton;    
    Button neverShowButton;
    
	public ShareDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	private void setListeners() {
        shareButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        neverShowButton.setOnClickListener(this);
	}

	/**
	 * Must run after setContentView, because findViewById finds nothing before the layout exists.
	 */
	private void bindViews() {
		shareButton = (Button) this.findViewById(R.id.share_to_facebook);
		cancelButton = (Button) this.findViewById(R.id.cancel_share);
		neverShowButton = (Button) this.findViewById(R.id.never_show_again);

        shareButton.getPaint().setFakeBoldText(true);
        cancelButton.getPaint().setFakeBoldText(true);
        neverShowButton.getPaint().setFakeBoldText(true);
        
		setListeners();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.never_show_again:

			AppUtils.putBooleanPref(context, "SHARE_SHOULD_SHOW", Boolean.FALSE);
			SettingActivity.rateApp(context);
			dismiss();
            
			break;
		// Leaves SHARE_SHOULD_SHOW unchanged, unlike the other two buttons.
		case R.id.cancel_share:
			dismiss();
			break;
		case R.id.share_to_facebook:

			AppUtils.putBooleanPref(context, "SHARE_SHOULD_SHOW", Boolean.FALSE);
			dismiss();
			
			break;

		}

	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_transparent_layout);
		bindViews();
	}
}
