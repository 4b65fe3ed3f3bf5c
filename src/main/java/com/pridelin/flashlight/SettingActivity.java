/*
 * Shows the app settings: two switches, for sound and for the second switch stored under "light",
 * saved as preferences, plus rate, share, feedback, language and about entries. onCreate applies
 * any saved language before inflating the layout, then binds the views, loads the stored values
 * into the checkboxes and attaches the listeners. Tapping a switch row flips its checkbox, and
 * onCheckedChanged writes the new value. A language picked on the language screen comes back
 * through onActivityResult, is saved by index into LOCALES, and the screen is relaunched so the
 * new locale applies.
 */
package com.pridelin.flashlight;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pridelin.flashlight.ctrl.AppUtils;

import java.util.Locale;

/**
 * App settings screen.
 */
public class SettingActivity extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	
	LinearLayout soundButton,sendLightButton;
	CheckBox soundCheck,sendLightCheck;
	TextView rateButton,shareButton,feedbackButton,languageButton,aboutButton;
	LinearLayout backButton;
	Activity activity;
	final String logTag = "settingactiviy";
	/**
	 * A single timestamp shared by rate, share and feedback, so a tap on any of them within 800 ms
	 * of a handled tap on another is ignored too.
	 */
	long lastClickTime = 0;
	final int languageRequest = 100;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		activity=this;
		// The saved value is an index into LOCALES; -1 means no choice was saved and the default
		// locale is kept.
		int index= AppUtils.getIntPref(this, "language", -1);
		if(index!=-1){
			Locale locale=LOCALES[index];
			// Set before setContentView, so the layout is inflated with the chosen locale's
			// resources.
			AppUtils.setLocale(activity, locale);
		}
		setContentView(R.layout.setting_all);
		findViews();
	}
	
	/**
	 * Static, so the request code survives when this screen relaunches itself after a language
	 * change and passes the same code on.
	 */
	private static int lastRequestCode;
	public static void start(Activity activity,int requestCode){
		Intent mIntent = new Intent();
		mIntent.setClass(activity, SettingActivity.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		lastRequestCode=requestCode;
		activity.startActivityForResult(mIntent,requestCode);
	}
	
	private void findViews(){
		soundButton=(LinearLayout)findViewById(R.id.st_btn_sound);
		sendLightButton=(LinearLayout)findViewById(R.id.st_btn_sendlight);
		soundCheck=(CheckBox)findViewById(R.id.st_check_sound);
		sendLightCheck=(CheckBox)findViewById(R.id.st_check_sendlight);
		rateButton=(TextView)findViewById(R.id.st_btn_rate);
		shareButton=(TextView)findViewById(R.id.st_btn_share);
		feedbackButton=(TextView)findViewById(R.id.st_btn_fb);
		languageButton=(TextView)findViewById(R.id.st_btn_language);
		aboutButton=(TextView)findViewById(R.id.st_btn_about);
		backButton=(LinearLayout)findViewById(R.id.st_btn_back);
		setListeners();
	}
	
	/**
	 * Stored values are loaded before the listeners are attached, so setting the initial checks
	 * does not write them back.
	 */
	private void setListeners(){
		loadPrefs();
		soundCheck.setOnCheckedChangeListener(this);
		sendLightCheck.setOnCheckedChangeListener(this);
		rateButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		feedbackButton.setOnClickListener(this);
		languageButton.setOnClickListener(this);
		aboutButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		soundButton.setOnClickListener(this);
		sendLightButton.setOnClickListener(this);
	}
	
	private void loadPrefs(){
		boolean sound=AppUtils.getBooleanPref(activity, "sound", true);
		boolean light=AppUtils.getBooleanPref(activity, "light", false);
		soundCheck.setChecked(sound);
		sendLightCheck.setChecked(light);
	}
	
	/**
	 * Positions matter: a stored language index picks the entry at that position, so entries must
	 * not be reordered.
	 */
	public static final Locale[] LOCALES={
		Locale.SIMPLIFIED_CHINESE,
		Locale.TRADITIONAL_CHINESE,
		Locale.ENGLISH,
		new Locale("in","ID"),
		new Locale("ru","RU"),
		null
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.st_btn_sound:
			// Row taps flip the checkbox, and its change listener then saves the new value.
			boolean soundChecked=soundCheck.isChecked();
			soundCheck.setChecked(!soundChecked);
			break;
		case R.id.st_btn_sendlight:
			boolean lightChecked=sendLightCheck.isChecked();
			sendLightCheck.setChecked(!lightChecked);
			break;
		case R.id.st_btn_rate:
			long time1=System.currentTimeMillis();
			// Example: a tap at 1000 ms is handled, and a tap on share at 1500 ms returns early
			// because 500 is less than 800.
			if((time1-lastClickTime)<800){
				return;
			}
			lastClickTime=time1;
			rateApp(activity);
			break;
		case R.id.st_btn_share:
			long time2=System.currentTimeMillis();
			if((time2-lastClickTime)<800){
				return;
			}
			lastClickTime=time2;
			String shareText=getResources().getString(R.string.share_word);
			shareText=shareText+"http://share.example/flashlight/";
			// The same text is used both as the subject and as the message body.
			share(shareText,shareText);
			break;
		case R.id.st_btn_fb:
			long time3=System.currentTimeMillis();
			if((time3-lastClickTime)<800){
				return;
			}
			lastClickTime=time3;
			SuggestActivity.startSuggestActivity(activity);
			break;
		case R.id.st_btn_language:
			// The chosen language comes back in onActivityResult under the request code 100.
			LanguageSetting.start(activity, languageRequest);
			break;
		case R.id.st_btn_about:
			AboutUsActivity.launch(activity);
			break;
		case R.id.st_btn_back:
			this.finish();			
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			// An extra of -1 or a missing extra means nothing was chosen, so nothing is saved.
			if(requestCode==languageRequest&&data!=null){
				int index=data.getIntExtra("extra_language",-1);
				if(index!=-1){
					AppUtils.putIntPref(activity, "language", index);
					// Starts this screen again with CLEAR_TOP so that onCreate applies the newly
					// saved locale.
					start(this, SettingActivity.lastRequestCode);
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	public static void rateApp(Context context) {
		Uri marketUri = Uri.parse("market://details?id=com.pridelin.flashlight");
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		try {
			// The chooser itself always starts, so a missing market is found here to reach the toast.
			if (marketIntent.resolveActivity(context.getPackageManager()) == null) {
				throw new ActivityNotFoundException();
			}
			context.startActivity(Intent.createChooser(marketIntent,
					context.getString(R.string.rate_us)));
		} catch (Exception e) {
			// Reached both when no market app can handle the link and when starting the chooser
			// fails.
			Toast.makeText(context, context.getString(R.string.no_market),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Any failure to start the share chooser shows a toast instead of crashing.
	 */
	public void share(String subject, String content) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.putExtra(Intent.EXTRA_TEXT, content);
		try {
			activity.startActivity(Intent.createChooser(
					sendIntent, getString(R.string.share)));
		} catch (Exception e) {
			Toast.makeText(activity,
					getString(R.string.no_share_app), Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.st_check_sound:
			// ScreenLightActivity reads "sound" on each resume to decide whether to play touch
			// sounds.
			AppUtils.putBooleanPref(activity, "sound", isChecked);
			break;
		case R.id.st_check_sendlight:
			AppUtils.putBooleanPref(activity, "light", isChecked);
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		new Locale("en").getDisplayName(Locale.US);
	}
}
