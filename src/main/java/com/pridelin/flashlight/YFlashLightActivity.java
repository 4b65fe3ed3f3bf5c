/*
 * Main screen of the flashlight app. onCreate restores a saved locale, inflates the layout and
 * calls bindViews, which ends by calling initColors to build nine seven-color palettes, paint the
 * color dots and wire the custom container's press and release callbacks. A background
 * UpdateCheckTask fetches version info and may raise the update dialog through showDialog and
 * onCreateDialog. Palette and dot choices flow into applyColorScheme and setDotColor, which
 * rebuild colorMap (dot view id to color), and the chosen color is stored under the "scrren_color"
 * preference. Camera permission is requested at start-up and again on the alt-button release; a
 * denial of request 102 finishes the activity.
 */
package com.pridelin.flashlight;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.azhon.appupdate.manager.DownloadManager;
import com.umeng.analytics.MobclickAgent;
import com.pridelin.flashlight.ctrl.AdHelper;
import com.pridelin.flashlight.ctrl.AppUtils;
import com.pridelin.flashlight.ctrl.ColorPalette;
import com.brilazo.ad.util.AdUtils;
import com.brilazo.ad.util.RequestCode;
import com.pridelin.flashlight.ctrl.ColorPickerDialog;
import com.pridelin.flashlight.ctrl.InterfaceRelativeLayout;
import com.pridelin.flashlight.ctrl.ShareDialog;
import com.pridelin.flashlight.ctrl.SoundEffectHandler;
import com.pridelin.flashlight.ctrl.VersionInfo;
import com.pridelin.flashlight.widget.WidgetProvider;

import util.PermissionUtil;

import java.util.ArrayList;
import java.util.HashMap;

import permission.PermissionDialogs;
import permission.PermissionRequester;
import ad.AdController;

public class YFlashLightActivity extends FragmentActivity implements
		View.OnClickListener {
	VersionInfo updateInfo;
	LinearLayout containerLayout;
	/**
	 * Static, so it outlives a single activity instance. onCreate auto-opens LightActivity only
	 * while it is true, onDestroy sets it back to true, and onResume clears it when the stored
	 * language differs from the one read in onCreate.
	 */
	static boolean firstLaunch = true;
	AdController adController;
	Activity activity;
	ImageButton aboutButton, colorPickerButton, settingButton, powerButton;
	ImageView colorDot3, previewView, colorDot1, colorDot2, colorDot6,
			colorDot4, colorDot7, colorDot5;
	/**
	 * colorDots holds the seven dot views in order 1 to 7, and dot i is painted with slot i+1 of a
	 * palette. colorSchemes holds ColorPalette objects indexed by the saved palette index.
	 */
	ArrayList colorDots, colorSchemes;
	boolean soundEnabled;
	Handler handler;
	SoundEffectHandler soundPlayer;
	/**
	 * Maps a dot's view id to its current color. It is replaced by a new map on every
	 * applyColorScheme call, so it only ever holds the current palette.
	 */
	HashMap colorMap;
	/**
	 * Static timestamp for the 500 ms debounce in onButtonReleased.
	 */
	public static long lastClickTime;
	InterfaceRelativeLayout container;
	/**
	 * Holds a view id, not a position, and is used directly as the key into colorMap. A stored
	 * value of 0 means no dot has been saved yet.
	 */
	int selectedColorDotId;
	int language;
	PermissionRequester permissionRequest;
	/**
	 * Re-armed on every onResume, so the "not supported" toast appears at most once per resume.
	 */
	boolean notSupportedToastPending = true;
	boolean cameraAvailable = false;
	/**
	 * Becomes true only after hasFlash returns without throwing. Once it is true, cameraAvailable
	 * is the cached probe result.
	 */
	boolean cameraChecked = false;
	int selectedScheme = 0;
	final String firstLoadKey = "SHARE_IS_FIRST_LOAD";
	int counter = 0;
	final String colorIndexKey = "COLORARRAY_SELECTINDEX";
	final String colorSelectKey = "COLOR_SELECT_INDEX";
	boolean updateFound = false;
	private View adView;
	FrameLayout adContainer;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
		activity = this;
		// -1 means no language was chosen. Any other value indexes SettingActivity.LOCALES, and it
		// is applied before setContentView so the inflated layout uses that locale.
		language = AppUtils.getIntPref(this, "language", -1);
		if (language != -1) {
			AppUtils.setLocale(activity, SettingActivity.LOCALES[language]);
		}
		setContentView(R.layout.flashlight_main);
		adView = findViewById(R.id.ad_bottom);
		AdHelper.showAd(this,adView);
		soundPlayer = new SoundEffectHandler(activity);
		this.getWindow().setBackgroundDrawableResource(
				R.drawable.flashlight_background);

		// bindViews also runs initColors, so the palettes, colorMap and listeners exist before the
		// update task or the permission flow starts.
		bindViews();
		adController = new AdController(this);
		adController.start();
		// true enables the 24-hour throttle for non-forced update prompts in onPostExecute.
		new UpdateCheckTask(true).execute("");
		// Opens the light screen automatically when the "light" preference is set, once per
		// firstLaunch cycle.
		if (AppUtils.getBooleanPref(activity, "light", false) && firstLaunch) {
			firstLaunch = false;
			LightActivity.launchWithStats(activity, true);
		}
		// One-time shortcut creation: the flag defaults to true and is cleared before addShortcut,
		// so later launches skip it.
		if (AppUtils.getBooleanPref(activity, "send_quicklaunch", true)) {
			AppUtils.putBooleanPref(activity, "send_quicklaunch", false);
			AppUtils.addShortcut(activity);
		}

		showPermissionRequest();
	}

	/**
	 * Must run after bindViews has filled the dot and button fields, because it reads them into
	 * colorDots and attaches listeners to them.
	 */
	private void initColors() {
		activity = this;
		handler = new Handler();
		colorSchemes = new ArrayList();
		colorDots = new ArrayList();
		colorDots.add(colorDot1);
		colorDots.add(colorDot2);
		colorDots.add(colorDot3);
		colorDots.add(colorDot4);
		colorDots.add(colorDot5);
		colorDots.add(colorDot6);
		colorDots.add(colorDot7);
		colorSchemes = new ArrayList();
		// Each palette takes seven packed ARGB ints, written as signed values, in dot order 1 to
		// 7.
		colorSchemes.add(createColorScheme(-657931, -694971, -17630,
				-1118686, -4463307, -10040099, -8921669));
		colorSchemes
				.add(createColorScheme(-657931, -11184811, -5609780, -17613,
						-48060, -6697984, -13388315));
		colorSchemes.add(createColorScheme(-1, -13421773, -6736948, -30720,
				-3407872, -10053376, -16737844));
		colorSchemes.add(createColorScheme(Color.WHITE, Color.CYAN, Color.MAGENTA, Color.BLUE,
				Color.YELLOW, Color.GREEN, Color.RED));
		colorSchemes.add(createColorScheme(-1903365, -5709836, -9581844,
				-13388315, -14373410, -15292969, -16737844));
		colorSchemes.add(createColorScheme(-660742, -2245394, -3170329,
				-3830814, -4557348, -5482026, -6736948));
		colorSchemes.add(createColorScheme(-984869, -2889326, -4793527,
				-6697984, -7684864, -8605952, -10053376));
		colorSchemes.add(createColorScheme(-2337, -7264, -12192, -17119,
				-20968, -24562, -30208));
		colorSchemes.add(createColorScheme(-6940, -20561, -34439, -48060,
				-1035983, -1958627, -3407872));
		// An out-of-range saved index is not rejected here; applyColorScheme falls back to palette
		// 0.
		int colorsetIndex = AppUtils.getIntPref(activity, colorIndexKey, 0);

		applyColorScheme(colorsetIndex);

		selectedColorDotId = AppUtils.getIntPref(activity, colorSelectKey, 0);
		// On first use, selects the first dot and stores its color as the screen color, so the
		// preference is set before the user picks anything.
		if (selectedColorDotId == 0) {
			selectedColorDotId = ((ImageView) colorDots.get(0)).getId();
			AppUtils.putIntPref(activity, "scrren_color",
					(Integer) colorMap.get(selectedColorDotId));
		}
		// Tells the container which dot to show as selected.
		container.setDefaultSelect(selectedColorDotId);

		colorPickerButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		aboutButton.setOnClickListener(this);
		findViewById(R.id.share_button).setOnClickListener(this);
		container
				.setButtonInterface(new InterfaceRelativeLayout.ButtonListener() {
					@Override
					public void onButtonPressed() {
						// soundEnabled is re-read from the "sound" preference in every onResume.
						if (soundEnabled) {
							soundPlayer.playClick();
						}
					}

					@Override
					public void onAltButtonReleased() {
						// Three outcomes: a permanently denied permission opens the settings
						// dialog, a not-yet-granted one triggers runtime request 102, and a
						// granted one proceeds to the flash probe.
						if (PermissionUtil.isDeniedForever(activity,
								Manifest.permission.CAMERA)) {
							// 拒绝并勾选选项的时候，代表不再弹权限申请框，直接弹dialog提示用户去手动开
							PermissionDialogs.showSettingsDialog(activity,"相机",
									Manifest.permission.CAMERA);
						} else if (!PermissionUtil.isGranted(activity,
								Manifest.permission.CAMERA)) {
							checkCameraPermission();
						} else {
							// The flash is probed once and the result is cached. If hasFlash
							// throws, a camera-permission toast is shown and cameraChecked stays
							// false, so the next release probes again.
							if (!cameraChecked) {
								try {
									cameraAvailable = CamaraManage
											.hasFlash(activity);
									if (!cameraAvailable && notSupportedToastPending) {
										notSupportedToastPending = false;
										Toast.makeText(
												activity,
												getResources()
														.getString(R.string.notsupport),
												Toast.LENGTH_SHORT).show();
									}
									cameraChecked = true;
								} catch (RuntimeException e) {
									Toast.makeText(activity,
											getString(R.string.camerapermission),
											Toast.LENGTH_SHORT).show();
								} catch (Exception e) {
									Toast.makeText(activity,
											getString(R.string.camerapermission),
											Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
							}
							// LightActivity opens only when the probe found a flash; otherwise the
							// release does nothing beyond the optional toast.
							if (cameraAvailable) {
								LightActivity.launch(activity);
							}
						}
					}

					@Override
					public void onButtonReleased() {
						// ignore repeated presses within 500 ms
						long currentTime = System.currentTimeMillis();
						// Example: with the previous launch at 700 ms, a release at 1000 ms gives
						// 300 and is ignored without moving lastClickTime. A release at 1300 ms
						// gives 600, which exceeds 500, so the screen light launches.
						if (currentTime - lastClickTime > 500) {
							lastClickTime = currentTime;
							ScreenLightActivity.launchFromActivity(activity);
						}

					}

					@Override
					public void onItemSelected(int index) {
						// The container's index is stored and used as a dot view id, so both the
						// saved selection and the screen color key off it.
						selectedColorDotId = index;
						AppUtils.putIntPref(activity, colorSelectKey, index);
						AppUtils.putIntPref(activity, "scrren_color",
								(Integer) colorMap.get(selectedColorDotId));
					}
				});

		AppUtils.getBooleanPref(activity, "SHARE_ISLIGHTOPEN", false);
	}

	/**
	 * Returns true when no runtime request is needed (API below 23, or already granted). Otherwise
	 * it fires request 102 and returns false, and the answer arrives in
	 * onRequestPermissionsResult.
	 */
	private boolean checkCameraPermission() {
		if (Build.VERSION.SDK_INT >= 23) {
			if (checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[] { android.Manifest.permission.CAMERA}, 102);
				return false;
			}
		}
		return true;
	}

	private void showPermissionRequest() {
		// Builds a camera permission flow with a no-op completion callback. Its activity results
		// are forwarded from onActivityResult until it reports finished.
		permissionRequest = new PermissionRequester()
				.with(this, YFlashLightActivity::noOp)
				.request(false, "相机权限", "用于app的闪光灯使用",
						Manifest.permission.CAMERA)
				.build();
		permissionRequest.start();
	}

	private static void noOp() {
	}

	/**
	 * Copies the seven colors into slots 1 to 7 in argument order; applyColorScheme paints slot n
	 * onto dot n.
	 */
	private ColorPalette createColorScheme(int color1, int color2, int color3,
			int color4, int color5, int color6, int color7) {
		ColorPalette palette = new ColorPalette();
		palette.colorSlot1 = color1;
		palette.colorSlot2 = color2;
		palette.colorSlot3 = color3;
		palette.colorSlot4 = color4;
		palette.colorSlot5 = color5;
		palette.colorSlot6 = color6;
		palette.colorSlot7 = color7;
		return palette;

	}

	/**
	 * Looks up every view field first and calls initColors last, because initColors reads these
	 * fields.
	 */
	private void bindViews() {
		containerLayout = findViewById(R.id.aditem);
		aboutButton = findViewById(R.id.about_button);
		colorPickerButton = findViewById(R.id.pickcolor_button);
		settingButton = findViewById(R.id.setting_button);
		colorDot3 = findViewById(R.id.color_dot3);
		colorDot1 = findViewById(R.id.color_dot1);
		colorDot7 =  findViewById(R.id.color_dot7);
		colorDot5 = findViewById(R.id.color_dot5);
		colorDot4 = findViewById(R.id.color_dot4);
		colorDot2 = findViewById(R.id.color_dot2);
		colorDot6 = findViewById(R.id.color_dot6);
		previewView = findViewById(R.id.preview);
		powerButton = findViewById(R.id.power_button);
		container = findViewById(R.id.te_interfacelayout);
		this.adContainer = (FrameLayout) findViewById(R.id.ad_container);
		initColors();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.about_button:
			AboutUsActivity.launch(activity);
			break;

		case R.id.setting_button:
			SettingActivity.start(activity, REQUEST_SETTING);

			break;
		case R.id.pickcolor_button:
			// Clamps a stale palette index: with nine palettes, a selectedScheme of 9 opens the
			// picker at 0.
			int currentScheme = selectedScheme;
			if (selectedScheme > colorSchemes.size() - 1) {
				currentScheme = 0;
			}
			ColorPickerDialog colorDlg = new ColorPickerDialog(activity, R.style.Dialog,
					currentScheme, colorSchemes);
			colorDlg.setCanceledOnTouchOutside(true);
			// A palette chosen in the dialog goes to onColorSchemeSelected, which saves it and
			// repaints the dots.
			colorDlg.setOnColorSelectedListener((schemeIndex, palette) -> onColorSchemeSelected(schemeIndex, palette));

			colorDlg.show();
			break;
		case R.id.share_button:
			// showDialog creates the dialog through onCreateDialog only the first time for this
			// id, then reuses it.
			showDialog(DIALOG_SHARE);
			break;
		}

	}

	/**
	 * Falls back to palette 0 when the index is past the end; for example, 12 with nine palettes
	 * gives 0. It then records selectedScheme, starts an empty colorMap and lets setDotColor
	 * refill it dot by dot.
	 */
	public void applyColorScheme(int index) {
		if (index > colorSchemes.size() - 1) {
			index = 0;
		}
		selectedScheme = index;
		colorMap = new HashMap();
		setDotColor((ImageView) colorDots.get(0),
				((ColorPalette) colorSchemes.get(index)).colorSlot1);
		setDotColor((ImageView) colorDots.get(1),
				((ColorPalette) colorSchemes.get(index)).colorSlot2);
		setDotColor((ImageView) colorDots.get(2),
				((ColorPalette) colorSchemes.get(index)).colorSlot3);
		setDotColor((ImageView) colorDots.get(3),
				((ColorPalette) colorSchemes.get(index)).colorSlot4);
		setDotColor((ImageView) colorDots.get(4),
				((ColorPalette) colorSchemes.get(index)).colorSlot5);
		setDotColor((ImageView) colorDots.get(5),
				((ColorPalette) colorSchemes.get(index)).colorSlot6);
		setDotColor((ImageView) colorDots.get(6),
				((ColorPalette) colorSchemes.get(index)).colorSlot7);

	}

	/**
	 * Fetches version info off the main thread in doInBackground and decides on the UI thread in
	 * onPostExecute whether to prompt.
	 */
	class UpdateCheckTask extends AsyncTask<String, Void, VersionInfo> {
		boolean showPrompt;

		UpdateCheckTask(Boolean showPrompt) {
			this.showPrompt = showPrompt;
		}

		protected VersionInfo doInBackground(String... params) {

			// A null result makes onPostExecute return without changing updateInfo.
			return AppUtils.getVersionInfo(YFlashLightActivity.this,
					"http://updates.example/flashlight.xml");
		}

		protected void onPostExecute(VersionInfo info) {
			super.onPostExecute(info);
			if (info == null) {
				return;
			}
			updateInfo = info;
			// A non-forced prompt is skipped when the last prompt was under 1000*3600*24 =
			// 86,400,000 ms (one day) ago. Forced updates always proceed past this check.
			if (!info.forceUpdate && showPrompt) {
				long lastUpdateTime = AppUtils.getLastUpdateTime(activity);
				if (System.currentTimeMillis() - lastUpdateTime < 1000 * 3600 * 24) {
					return;
				}
			}
			updateFound = info.forceUpdate;
			PackageManager manager = activity.getPackageManager();
			String versionName = "";
			try {
				PackageInfo packageInfo = manager.getPackageInfo(
						activity.getPackageName(), 0);
				versionName = packageInfo.versionName;
				// The dialog appears only when external storage is mounted, the remote version
				// name is non-empty and compareVersion ranks it above the installed versionName.
				if (android.os.Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)
						&& !TextUtils.isEmpty(info.versionName)) {
					if (AdUtils.compareVersion(info.versionName, versionName) > 0) {
						showDialog(DIALOG_UPDATE);
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Dialog ids for showDialog and onCreateDialog; REQUEST_SETTING is the request code passed to
	 * SettingActivity.
	 */
	final int DIALOG_UPDATE = 100;
	final int DIALOG_SHARE = 101;
	public final int REQUEST_SETTING = 1987;
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_UPDATE) {
			String message = getResources().getString(
					R.string.message_Update_found);
			// A forced update switches the message, and its cancel button then finishes the
			// activity in onExitConfirm.
			if (updateInfo != null && updateInfo.forceUpdate) {
				message = getResources().getString(
						R.string.message_Update_not_allowed);
			}
			// Stores the prompt time that feeds the one-day throttle. Because managed dialogs are
			// created once per id, this runs on the first creation only.
			AppUtils.setLastUpdateTime(activity, System.currentTimeMillis());

			AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage(message)
                    .setIcon(R.drawable.flashlight_notice)
                    .setPositiveButton(
                            getResources().getString(R.string.label_Ok), (dialog, which) -> onUpdateConfirm(dialog,which))
                    .setNegativeButton(
                            getResources().getString(R.string.label_Cancel), (dialog, which) -> onExitConfirm(dialog,which));
			return builder.create();
		}
		if (id == DIALOG_SHARE) {
			ShareDialog shareDialog = new ShareDialog(activity, R.style.Dialog);
			shareDialog.setCanceledOnTouchOutside(true);
			return shareDialog;
		}
		return super.onCreateDialog(id);
	}

	private void onUpdateConfirm(DialogInterface dialog, int which) {
		if (updateInfo != null) {
			// Downloads the APK through the application-scoped DownloadManager, naming the file
			// after the remote version. It does nothing if no version info was received.
			DownloadManager downloadManager = DownloadManager.getInstance(MyApplication.getInstance())
					.setApkName("flashlight" + updateInfo.versionName + ".apk")
					.setApkUrl(updateInfo.url)
					.setSmallIcon(R.drawable.flashlight_notice);
			downloadManager.download();
		}

	}

	/**
	 * Cancel closes the activity only for a forced update; a normal update prompt just dismisses.
	 */
	private void onExitConfirm(DialogInterface dialog, int which) {
		if (updateInfo != null) {
			if (updateInfo.forceUpdate) {
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Resets the static flag so the next creation may auto-open the light again, then frees
		// the sounds, cancels the notification, broadcasts "action_led_off" and resets the widget.
		firstLaunch = true;
		soundPlayer.release();
		cancelNotification();
		Intent intent = new Intent();
		intent.setAction("action_led_off");
		sendBroadcast(intent);
		WidgetProvider.resetWidget(activity);
		super.onDestroy();
	}

	private void cancelNotification() {
		NotificationManager mgr = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mgr.cancel(1223533);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the ad controller is showing, any key first dismisses it and is consumed.
		if (adController.isShowing()) {
			adController.dismiss();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// A language saved in settings that differs from the one read at creation clears
		// firstLaunch.
		if (AppUtils.getIntPref(activity, "language", -1) != language) {
			firstLaunch = false;
		}

		soundEnabled = AppUtils.getBooleanPref(activity, "sound", true);
		notSupportedToastPending = true;
		// Reopens the light screen on every resume while "SHARE_ISLIGHTOPEN" is true.
		if (AppUtils.getBooleanPref(activity,
				"SHARE_ISLIGHTOPEN", false)) {
			LightActivity.launchWithStats(activity, true);
		}
		AdHelper.showAd(this,adView);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded only while the camera permission flow is still running.
		if (permissionRequest != null && !permissionRequest.isFinished()) {
			permissionRequest.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public void setDotColor(ImageView view, int color) {
		// Records the color under the dot's view id first, so later selection lookups in colorMap
		// resolve to what is painted. The dot is then drawn as an oval filled with that color.
		colorMap.put(view.getId(), color);
		ShapeDrawable shape = new ShapeDrawable(new OvalShape());
		shape.getPaint().setColor(color);
		view.setBackgroundDrawable(shape);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request 102 comes from checkCameraPermission; an empty result array or a denial finishes
		// the activity. The storage result is reported to adController, and a grant is also
		// broadcast.
		switch (requestCode) {
			case 102:
				if (grantResults.length <= 0
						|| grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					finish();
				}
				break;
			case RequestCode.REQUEST_CODE_ASK_PERMISSIONS_READ_EXTERNAL_STORAGE:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					adController.onPermissionResult(true);
					Intent intent = new Intent();
					intent.setAction("com.brilazo.ad.apk.permission.granted");
					sendBroadcast(intent);
				} else {
					adController.onPermissionResult(false);
				}
				break;
		}
	}

	/**
	 * Saves the palette index, repaints the dots, then stores the newly painted color of the
	 * currently selected dot, so the screen color follows the palette change. If the lookup
	 * throws, the stored screen color stays unchanged.
	 */
	private void onColorSchemeSelected(int schemeIndex, ColorPalette palette) {
		AppUtils.putIntPref(activity, colorIndexKey, schemeIndex);
		applyColorScheme(schemeIndex);
		try {
			AppUtils.putIntPref(activity, "scrren_color",
					(Integer) colorMap.get(selectedColorDotId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
