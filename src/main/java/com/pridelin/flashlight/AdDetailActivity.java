/*
 * Shows one promoted item from an AdInfo passed in the intent: its title, description and an image
 * loaded with Ion, with a placeholder used both while loading and on error. The close button just
 * finishes. The download button asks DownloadService to fetch the item's APK and then finishes.
 */
package com.pridelin.flashlight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridelin.flashlight.ctrl.AdInfo;
import com.pridelin.flashlight.suggest.DownloadService;

import com.koushikdutta.ion.Ion;

public class AdDetailActivity extends Activity implements android.view.View.OnClickListener {

	Context context;
	AdInfo adInfo;
	Button downloadButton;
	Button closeButton;
	ImageView adImage;
	TextView titleView;
	TextView descView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.promotion_ad_item_detail);
		Intent intent = getIntent();
		// The AdInfo arrives as a parcelable under the key "EXTRAINFO"; bindAd reads its fields,
		// so launchers must supply it.
		adInfo = (AdInfo)intent.getParcelableExtra("EXTRAINFO");
		
		// Views can only be looked up after setContentView, and initViews ends by binding the ad,
		// so it runs last.
		initViews();
	}
	
	void bindAd(){
		titleView.setText(adInfo.title);
		descView.setText(adInfo.description);
		Ion.with(adImage).placeholder(R.drawable.ad_zhanwei_icon).error(R.drawable.ad_zhanwei_icon).load(adInfo.imageUrl);
		closeButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
	}
	
	void initViews(){
		adImage = (ImageView)findViewById(R.id.promotion_ad_image_detail_img);
		titleView = (TextView)findViewById(R.id.promotion_ad_title_detail_txt);
		descView = (TextView)findViewById(R.id.promotion_ad_desc_detail_txt);
		closeButton = (Button)findViewById(R.id.promotion_ad_image_close);
		downloadButton = (Button)findViewById(R.id.promotion_ad_image_download);
		bindAd();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.promotion_ad_image_close:
			finish();
			break;
		case R.id.promotion_ad_image_download:
			try{
				// Any failure in starting the download is ignored, and the screen closes either
				// way.
				DownloadService.startDownloadTask(context,adInfo.apkUrl,adInfo.title,1);
			}catch(Exception e){
				
			}
			finish();
			break;
		}
	}
}
