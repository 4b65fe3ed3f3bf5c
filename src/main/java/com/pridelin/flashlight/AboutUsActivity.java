/*
 * Shows the app's about screen: a version label, links opened in a browser or an in-app web view,
 * and a manual update check. Clicks route through onClick either to openUrl or to CheckUpdateTask.
 * The task shows a loading dialog, fetches a VersionInfo off the main thread and then, back on the
 * main thread, compares versions and calls showDialog, which the platform serves through
 * onCreateDialog. The task and the dialog share updateInfo and forceUpdate, and the dialog's
 * buttons start an APK download or, for a forced update, close the screen. Resume and pause are
 * reported to the analytics agent.
 */
package com.pridelin.flashlight;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.brilazo.ad.util.AdUtils;
import com.azhon.appupdate.manager.DownloadManager;
import com.umeng.analytics.MobclickAgent;
import com.pridelin.flashlight.ctrl.AppUtils;
import com.pridelin.flashlight.ctrl.InfoDialogFragment;
import com.pridelin.flashlight.ctrl.VersionInfo;
import config.ServerUrls;

public class AboutUsActivity extends FragmentActivity implements View.OnClickListener{
	LinearLayout backButton;
	TextView itemLogo;
	LinearLayout ipCheckButton;
	LinearLayout appgzButton;
	LinearLayout moreCompaniesLayout;
	TextView checkUpdateButton;
	Context appContext;
	LinearLayout feedback;
	/**
	 * Last result of the update check, read by onCreateDialog and its buttons; null until a check
	 * returns a result.
	 */
	VersionInfo updateInfo;
	boolean forceUpdate = false;
    /**
     * Id passed to showDialog and matched in onCreateDialog; any other id falls through to the
     * default handling.
     */
    final int updateDialogId = 100;
    /**
     * Current loading dialog, replaced on every showLoading(true); handleResult reads it, so it
     * must be set before the task finishes.
     */
    InfoDialogFragment loadingDialog;
	/**
	 * Starts this screen with an explicit intent built from the given context.
	 */
	public static void launch(Context context){
		Intent intent = new Intent();
		intent.setClass(context,AboutUsActivity.class);
		context.startActivity(intent);
	}
	/**
	 * Hands the address to an app that handles ACTION_VIEW; a parse failure, or startActivity
	 * throwing because nothing resolves, ends in a short toast instead of a crash.
	 */
	private void openUrl(String url)
    {
        try
        {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        } catch (Exception e)
        {
            Toast.makeText(appContext, getString(R.string.aboutus_link_error), Toast.LENGTH_SHORT).show();
        }
    }
	/**
	 * Dismisses the previous loading dialog first, ignoring dismiss failures, so an old one is not
	 * left on screen; passing true then creates and shows a fresh one under the tag "dialog".
	 */
	void showLoading(boolean show){
		  if (loadingDialog != null)
	        {
	            try
	            {
	                loadingDialog.dismiss();
	            } catch (Exception e)
	            {

	            }

	        }
	        if (show)
	        {
	            loadingDialog = InfoDialogFragment.newInstance(getString(R.string.loading));
	            loadingDialog.show(getSupportFragmentManager(), "dialog");
	        }
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.check_update_button:
			 // An empty local IP address is taken as no connection, and the check is skipped with
			 // a toast.
			 if (TextUtils.isEmpty(AppUtils.getLocalIpAddress()))
			 {
				 Toast.makeText(appContext, getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
				 break;
			 }
			 // the task casts its parameters to String[], so the array type matters
			 new CheckUpdateTask(false).execute(new String[]{""});
			break;
		case R.id.ipcheck_button:
	        	  // These entries each open a fixed web address through openUrl.
	        	  openUrl("https://ipquery.example/app/");
			break;
		case R.id.appgz_btn:
	             openUrl("http://app.vendor.example/view/12180.htm");
			break;
		case R.id.feedback:
				openUrl("http://app.vendor.example/view/5389.htm");
			break;
		case R.id.item_logo:
				openUrl("http://app.vendor.example");
		break;
		case R.id.more_companies_layout:
			openUrl("http://app.vendor.example/view/4445.htm");
	break;
		}
	}
	/**
	 * Raw AsyncTask: onPreExecute shows the loading dialog on the main thread, doInBackground
	 * fetches version info, and onPostExecute passes it to handleResult. When silent is true and
	 * the update is not forced, a prompt shown less than a day ago suppresses a new one.
	 */
	class CheckUpdateTask extends AsyncTask {
	        boolean silent;

			CheckUpdateTask(Boolean silient) {
	            this.silent = silient;
	        }

	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            showLoading(true);
	        }

	        @Override
	        protected VersionInfo doInBackground(Object... params) {
	            // Runs off the main thread; the cast requires execute to be given a String[], and
	            // checkUpdate does not use the parameters.
	            return checkUpdate((String[]) params);
	        }

	        @Override
	        protected void onPostExecute(Object result) {
	        		handleResult((VersionInfo) result);
	        }

	        protected VersionInfo checkUpdate(String... params) {
	            // Blocking fetch of the remote version description; handleResult treats a null
	            // return as a failed check.
	            return AppUtils.getVersionInfo(appContext, "http://setup.vendor.example/flashlight.xml");
	        }

	        protected void handleResult(VersionInfo info) {
	            super.onPostExecute(info);
	            // If the loading dialog is no longer visible, for instance because the user
	            // dismissed it, the result is dropped without any message.
	            if (!loadingDialog.isVisible()) return;
	            showLoading(false);
	            if (info == null) {
	                Toast.makeText(appContext, getString(R.string.update_check_failed), Toast.LENGTH_SHORT).show();
	                return;
	            }
	            updateInfo = info;
	            if (!info.forceUpdate) {
		            if (silent) {
		            	long lastUpdateTime = AppUtils.getLastUpdateTime(appContext);
		            	long now = System.currentTimeMillis();
		            	// 1000 * 60 * 60 * 24 is 86,400,000 ms, one day; a prompt recorded 3 hours
		            	// ago gives 10,800,000, below the limit, so a silent check stays quiet.
		            	if (now - lastUpdateTime < 1000 * 60 * 60 * 24) {
		            		return;
		            	}
		            }
	            }
	            // Stored for the dialog even when it turns out that no newer version exists.
	            forceUpdate = info.forceUpdate;
	            PackageManager pm = appContext.getPackageManager();
	            PackageInfo pInfo = null;
	            try {
	                pInfo = pm.getPackageInfo(appContext.getPackageName(), 0);
	                String current_version = pInfo.versionName;
	                // With no mounted external storage the update dialog is not offered; only a
	                // notice is shown.
	                if (!(android.os.Environment.getExternalStorageState().equals(
	                        android.os.Environment.MEDIA_MOUNTED))) {
	                	 Toast.makeText(appContext, appContext.getString(R.string.notice_no_sdcard), Toast.LENGTH_SHORT).show();
	                    return;
	                }
	                // The dialog appears only for a non-empty remote version name that
	                // compareVersion ranks above the installed versionName; otherwise the user is
	                // told the app is current.
	                if (!TextUtils.isEmpty(info.versionName)
	                        && AdUtils.compareVersion(info.versionName, current_version) > 0) {
	                    // showDialog builds the dialog through onCreateDialog on its first use for
	                    // this id and reuses it afterwards.
	                    showDialog(updateDialogId);
	                } else {
	                    Toast.makeText(appContext, getString(R.string.alread_newest), Toast.LENGTH_SHORT).show();
	                }
	            } catch (PackageManager.NameNotFoundException e) {
	                e.printStackTrace();
	            }
	        }

	    }
	/**
	 * Wires the clickable rows to onClick, except the two agreement rows, which open
	 * WebViewActivity with the address in the "url" extra. Must run after onCreate has looked up
	 * the views.
	 */
	void bingEvent(){
		backButton.setOnClickListener(this);
		checkUpdateButton.setOnClickListener(this);
		itemLogo.setOnClickListener(this);
		ipCheckButton.setOnClickListener(this);
		moreCompaniesLayout.setOnClickListener(this);
		appgzButton.setOnClickListener(this);
		feedback.setOnClickListener(this);
		findViewById(R.id.about_us_agb_view).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(AboutUsActivity.this,WebViewActivity.class);
				intent.putExtra("url",ServerUrls.USER_AGREEMENT_URL);
				startActivity(intent);
				
			}
		});
		findViewById(R.id.about_us_sz_view).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(AboutUsActivity.this,WebViewActivity.class);
				intent.putExtra("url","https://www.studio.example/app/shoudiantong/agreement.html");
				startActivity(intent);
				
			}
		});
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requests a 32-bit RGBA window surface.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.about_us);
		// The activity itself serves as the context for toasts, preferences and the update
		// request.
		appContext = this;
		itemLogo = (TextView)findViewById(R.id.item_logo);
		ipCheckButton = (LinearLayout)findViewById(R.id.ipcheck_button);
		appgzButton = (LinearLayout)findViewById(R.id.appgz_btn);
		moreCompaniesLayout = (LinearLayout)findViewById(R.id.more_companies_layout);
		feedback = (LinearLayout)findViewById(R.id.feedback);
		TextView versionText = (TextView)findViewById(R.id.version_id);
		checkUpdateButton = (TextView)findViewById(R.id.check_update_button);
		adContainer = findViewById(R.id.ad_container123);
		
		PackageManager pManager =appContext.getPackageManager();
		// Stays an empty label if the package info cannot be read; otherwise the label reads like
		// " v1.2".
		String current_version = "";
        try {
            PackageInfo pInfo = pManager.getPackageInfo(appContext.getPackageName(), 0);
             current_version =" v"+ pInfo.versionName;
        } catch (Exception e1) {
        }
		versionText.setText(current_version);
		backButton = (LinearLayout)findViewById(R.id.back_btn);
        // Runs last because it uses the view fields assigned above, including backButton.
        bingEvent();
		

	}
	/**
	 * Builds the update prompt for updateDialogId. The message switches to the forced variant when
	 * updateInfo demands it, and building the dialog records the current time as the last prompt
	 * time that silent checks compare against.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

        if (id != updateDialogId) {
            return super.onCreateDialog(id);
        }
        String message = getResources().getString(R.string.update_dialog_message);
        if (updateInfo != null && updateInfo.forceUpdate) {
            message = getResources().getString(R.string.update_dialog_message_force);
        }

        AppUtils.setLastUpdateTime(appContext, System.currentTimeMillis());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.update_dialog_title)).setMessage(message)
                .setIcon(R.drawable.icon)
                .setPositiveButton(getResources().getString(R.string.update_dialog_ok_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (updateInfo != null) {
                        	// Uses the application instance rather than this activity, and names
                        	// the file after the remote version, so version 2.3 gives
                        	// flashlight2.3.apk.
                        	DownloadManager manager = DownloadManager.getInstance(MyApplication.getInstance());
                        	manager.setApkName("flashlight"+updateInfo.versionName+".apk")
                        	    .setApkUrl(updateInfo.url)
                        	    .setSmallIcon(R.drawable.icon)
                        	    .download();
                        }

                    }
                })
                .setNegativeButton(getResources().getString(R.string.update_dialog_cancel_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining a forced update closes this screen; declining an optional one
                        // only dismisses the dialog.
                        if (updateInfo != null && updateInfo.forceUpdate) {
                            finish();
                        }
                    }
                });
        return builder.create();
    
	}
	FrameLayout adContainer;
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume so the analytics agent can measure time spent on this screen.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
