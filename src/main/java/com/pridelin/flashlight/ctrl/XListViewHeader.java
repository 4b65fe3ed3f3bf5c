/*
 * List header whose inflated container starts at height 0 and is grown by setVisiableHeight, with
 * bottom gravity keeping the content at the bottom edge. setState switches among normal, ready and
 * refreshing. It swaps the arrow for a progress bar, flips the arrow with 180 ms rotations and
 * changes the hint text.
 */
package com.pridelin.flashlight.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridelin.flashlight.R;

public class XListViewHeader extends LinearLayout {
	private LinearLayout container;
	private ImageView arrowImage;
	private ProgressBar progressBar;
	
	private Animation rotateUp;
	private Animation rotateDown;
	
	private final int rotateDuration = 180;
	/**
	 * Starts as STATE_NORMAL, so a first setState(STATE_NORMAL) returns at once without setting
	 * the hint.
	 */
	private int state=STATE_NORMAL;
	
	private TextView hintText;
	
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;
	
	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context) {
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pull_header, null);
		addView(container, lp);
		setGravity(Gravity.BOTTOM);
		
		arrowImage=(ImageView)findViewById(R.id.header_arrow);
		hintText=(TextView)findViewById(R.id.header_hint_text);
		progressBar = (ProgressBar)findViewById(R.id.header_progressBar);
		
		// fillAfter keeps the arrow at its end angle, so after rotateUp it stays turned until
		// rotateDown brings it back.
		rotateUp = new RotateAnimation(0, -180, 
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUp.setDuration(rotateDuration);
		rotateUp.setFillAfter(true);
		rotateDown = new RotateAnimation(-180, 0, 
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDown.setDuration(rotateDuration);
		rotateDown.setFillAfter(true);
	}
	
	public int getVisiableHeight() {
		// Returns the container's laid-out height, which can lag a value just set until the next
		// layout pass.
		return container.getHeight();
	}
	
	public void setState(int state) {
		// Repeating the current state does nothing, so animations are not restarted on every call.
		if (state == this.state) return ;
		if (state == STATE_REFRESHING) {	// 显示进度
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {	// 显示箭头图片
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}
		
		switch(state){
		case STATE_NORMAL:
			// Coming from ready turns the arrow back down; coming from refreshing only clears any
			// leftover animation.
			if (this.state == STATE_READY) {
				arrowImage.startAnimation(rotateDown);
			}
			if (this.state == STATE_REFRESHING) {
				arrowImage.clearAnimation();
			}

      hintText.setText(R.string.xlistview_header_hint_normal);
			break;
		case STATE_READY:
			if (this.state != STATE_READY) {
				arrowImage.clearAnimation();
				arrowImage.startAnimation(rotateUp);
				hintText.setText(R.string.xlistview_header_hint_ready);
			}
			break;
		case STATE_REFRESHING:				
			hintText.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
		}
		
		this.state = state;
	}
	
	public void setVisiableHeight(int height) {
		// Negative heights are clamped to 0; for example, -12 collapses the header fully.
		if (height < 0) height = 0;
		LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
		lp.height = height;
		container.setLayoutParams(lp);
	}
}
