/*
 * Fragment that pages through a JSON list of suggested apps and lets each row be downloaded,
 * cancelled or launched. The url argument is a format pattern filled with a page number. Page 1
 * replaces the list and is cached in preferences under that pattern, while later pages are
 * appended. Row state comes from installedApps, read from PackageManager before the list is set
 * up, and from DownloadService.isDownloading. A receiver registered in onCreate redraws rows on
 * update broadcasts and patches progress views found by their tags.
 */
package com.pridelin.flashlight.suggest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.ion.Ion;
import com.pridelin.flashlight.R;
import com.pridelin.flashlight.ctrl.ArrayListAdapter;
import com.pridelin.flashlight.ctrl.AppUtils;
import com.pridelin.flashlight.ctrl.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeoutException;

import model.AppInfo;

public class SuggestFragment extends Fragment implements
		XListView.XListViewListener {
	XListView listView;
	SuggestAdapter adapter;
	/**
	 * Format pattern taking the page number, also used as the preference key for the cached first
	 * page.
	 */
	String url;
	Activity activity;
	HashSet installedSet;
	LinearLayout emptyView;
	Button retryButton;
	ProgressBar loadingBar;
	/**
	 * Both page numbers come from the server's current and totalpage fields; when they are equal,
	 * load more is switched off.
	 */
	int currentPage = 1;
	int totalPages;
	/**
	 * Maps package name to ItemInfo for every installed package, used to decide whether a row
	 * offers launch.
	 */
	HashMap installedApps;
	SuggestFragment.UpdateReceiver receiver;

	class ItemInfo {
		int versionCode;
		String versionName;
		String packageName;
	}

	class SuggestAdapter extends ArrayListAdapter {

		public SuggestAdapter(Context context) {
			super(context);
		}

		class AppViewHolder {
			ImageView icon;
			TextView nameView;
			TextView versionView;
			TextView summaryView;
			Button actionButton;
			ImageButton cancelButton;
			ProgressBar progressBar;
			TextView progressText;
			LinearLayout startLayout;
			LinearLayout itemLayout;
		}

		/**
		 * Resets the row to its download look right after asking the service to cancel.
		 */
		private void cancelDownloadClick(AppInfo app, AppViewHolder holder,
				View view) {
			DownloadService.cancelDownload(activity, app.url);
			Toast toast = Toast.makeText(activity, "取消下载",
					Toast.LENGTH_SHORT);
			toast.show();
			holder.actionButton.setVisibility(View.VISIBLE);
			holder.cancelButton.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			holder.progressText.setVisibility(View.GONE);
			holder.startLayout.setVisibility(View.VISIBLE);
			holder.actionButton.setText("下载");
			holder.actionButton.setBackgroundResource(R.drawable.bg_app_bottom_paly);
			holder.actionButton.setTextColor(0xFF333333);
			holder.progressBar.setProgress(0);
			holder.progressText.setText("0%");
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the holder kept in the view's tag is reused, and every field
			// is reset before the item's state is applied.
			AppViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_app, parent, false);
				holder = new AppViewHolder();
				holder.icon = (ImageView)convertView.findViewById(R.id.icon_item_app);
				holder.nameView = (TextView)convertView.findViewById(R.id.tv_item_app_name);
				holder.versionView = (TextView)convertView
						.findViewById(R.id.tv_item_app_version);
				holder.summaryView = (TextView)convertView.findViewById(R.id.tv_item_app_summary);
				holder.actionButton = (Button)convertView
						.findViewById(R.id.btn_item_app_action);
				holder.cancelButton = (ImageButton)convertView
						.findViewById(R.id.btn_item_app_cancel);
				holder.progressBar = (ProgressBar)convertView.findViewById(R.id.pb_item_app);
				holder.progressText = (TextView)convertView.findViewById(R.id.tv_item_progress);
				holder.startLayout = (LinearLayout)convertView.findViewById(R.id.pnl_item_app_action);
				holder.itemLayout = (LinearLayout)convertView
						.findViewById(R.id.pnl_item_intent);
				convertView.setTag(holder);
			}else{
				holder = (AppViewHolder)convertView.getTag();
			}
			if (holder != null) {
				holder.actionButton.setVisibility(View.VISIBLE);
				holder.cancelButton.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
				holder.progressText.setVisibility(View.GONE);
				holder.startLayout.setVisibility(View.VISIBLE);
				holder.actionButton.setText("下载");
				holder.actionButton
						.setBackgroundResource(R.drawable.bg_app_bottom_paly);
				holder.actionButton.setTextColor(0xFF333333);
				holder.progressBar.setProgress(0);
				holder.progressText.setText("0%");
				final AppInfo app = (AppInfo) getItem(position);
				// Installed means the same package with the exact version code, so an older or
				// newer installed version still shows download.
				final boolean installed = isInstalledVersion(app.versionCode, app.packageName);
				final boolean downloading = DownloadService.isDownloading(app.url);
				if (installed) {
					holder.actionButton.setVisibility(View.VISIBLE);
					holder.cancelButton.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.GONE);
					holder.progressText.setVisibility(View.GONE);
					holder.startLayout.setVisibility(View.VISIBLE);
					holder.actionButton
							.setBackgroundResource(R.drawable.bg_action_launch);
					holder.actionButton.setEnabled(true);
					holder.actionButton.setText("启动");
					holder.actionButton.setTextColor(Color.WHITE);
				} else if (downloading) {
					holder.actionButton.setVisibility(View.GONE);
					holder.cancelButton.setVisibility(View.VISIBLE);
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressText.setVisibility(View.VISIBLE);
					holder.startLayout.setVisibility(View.GONE);
					// The holder is copied to a final local so the lambda can capture it.
					final AppViewHolder currentHolder = holder;
					holder.cancelButton
							.setOnClickListener(view -> cancelDownloadClick(app, currentHolder, view));
				} else {
					holder.actionButton.setVisibility(View.VISIBLE);
					holder.cancelButton.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.GONE);
					holder.progressText.setVisibility(View.GONE);
					holder.startLayout.setVisibility(View.VISIBLE);
					holder.actionButton
							.setBackgroundResource(R.drawable.bg_app_bottom_paly);
					holder.actionButton.setEnabled(true);
					holder.actionButton.setText("下载");
					holder.actionButton.setTextColor(0xFF333333);
				}
				Ion.with(holder.icon).placeholder(R.drawable.icon).error(R.drawable.icon)
						.load(app.iconUrl);
				holder.nameView.setText(app.name);
				holder.versionView.setText("版本 " + app.version);
				holder.summaryView.setText(app.summary);
				// These tags let updateProgress find the row's views by URL: the bar is tagged
				// with the URL and the text with the URL twice, so the two tags differ.
				holder.progressBar.setTag(app.url);
				holder.progressText.setTag(app.url + app.url);
				// installed is fixed when the row binds, but downloading is read again at click
				// time, so a click during a running download does nothing.
				holder.itemLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						boolean downloading = DownloadService
								.isDownloading(app.url);
						if (installed) {
							launchApp(app.packageName);
						} else {
							if (!downloading) {
								DownloadService.startDownloadTask(activity,
										app.url, app.name, app.versionCode);
							}
						}
					}
				});
			}
			return convertView;
		}
	}

	private void onRetryClick(View view) {
		refresh();
	}

	/**
	 * Appends one further page; on failure the page counters keep their earlier values, and the
	 * noMore check below uses those.
	 */
	private void onPageLoaded(Exception e, JsonObject result) {
		boolean noMore = false;
		if (e == null) {
			totalPages = result.get("totalpage")
					.getAsInt();
			currentPage = result.get("current")
					.getAsInt();
			JsonArray appList = result.get("data")
					.getAsJsonArray();
			int size = appList.size();
			ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
			for (int i = 0; i < size; i++) {
				AppInfo appInfo = AppInfo
						.fromJson(appList.get(i).getAsJsonObject());
				apps.add(appInfo);
			}
			adapter.addItems(apps);
		} else {
			if (e instanceof TimeoutException) {

			}
		}
		// Example: totalpage 5 with current 5 gives noMore true and disables pull-to-load; current
		// 3 leaves it enabled.
		noMore = totalPages == currentPage ? true : false;
		stopLoading(noMore);
	}

	/**
	 * Handles the page 1 response: the raw JSON is saved under the url key so setupList can show
	 * it on the next start, and a failure to save is ignored.
	 */
	private void onRefreshLoaded(Exception e, JsonObject result) {
		boolean noMore = false;
		if (e == null && result != null) {
			try {
				AppUtils.putStringPref(activity, url, result.toString());
			} catch (Exception ex) {

			}
			bindPage(result);
			listView.setVisibility(View.VISIBLE);
		} else {
			if (e instanceof TimeoutException) {

			}
			// The empty view replaces the list only when no rows, not even cached ones, are shown.
			if (adapter.getCount() == 0){
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}
		loadingBar.setVisibility(View.GONE);
		noMore = totalPages == currentPage ? true : false;
		stopLoading(noMore);
	}

	public static SuggestFragment newInstance(String url) {
		SuggestFragment fragment = new SuggestFragment();
		Bundle args = new Bundle();
		args.putString("EXTRA_URL", url);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Ends both pull states and stamps the refresh time; load more is only ever disabled here, and
	 * setupList turns it back on.
	 */
	private void stopLoading(boolean noMore) {
		listView.stopRefresh();
		listView.stopLoadMore();
		String time = AppUtils.formatTimestamp(System
				.currentTimeMillis());
		listView.setRefreshTime(time);
		if (noMore) {
			listView.setPullLoadEnable(false);
		}
	}

	/**
	 * Sent by DownloadService through ProgressHandler; UpdateReceiver passes the ProgressInfo on
	 * to updateProgress.
	 */
	public static void broadcastProgress(Context context,
			ProgressInfo progressInfo) {
		Intent intent = new Intent("ACTION_MSG_PROGRESS");
		intent.putExtra("EXTRA_PROGRESS", progressInfo);
		context.sendBroadcast(intent);
	}

	/**
	 * Signals only that the set of downloads changed; the receiver just redraws the visible rows.
	 */
	public static void broadcastUpdate(Context context) {
		Intent intent = new Intent("ACTION_MSG_UPDATE");
		context.sendBroadcast(intent);
	}

	class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			final String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}
			if ("ACTION_MSG_UPDATE".equals(action)) {
				refreshList();
			} else if ("ACTION_MSG_PROGRESS".equals(action)) {
				// The extra must be a ProgressInfo parcelable, as put by broadcastProgress.
				final ProgressInfo progressInfo = (ProgressInfo) intent.getExtras()
						.getParcelable("EXTRA_PROGRESS");
				updateProgress(progressInfo);
			}
		}

	}

	@Override
	public void onPullStart() {
		listView.showRefreshTime();
	}

	@Override
	public void onLoadMore() {
		loadNextPage();
	}

	@Override
	public void onRefresh() {
		refresh();
	}
	
	/**
	 * Builds a fresh adapter and resets to page 1, then shows any cached first page; a cached
	 * string that fails to parse is only logged.
	 */
	void setupList() {
		loadingBar.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		installedSet = new HashSet();
		currentPage = 1;
		adapter = new SuggestAdapter(activity);
		listView.setPullLoadEnable(true);
		// Pull-to-refresh is disabled here; only paging by pulling up is enabled.
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);		
		listView.setAdapter(adapter);
		String cachedJson = AppUtils.getStringPref(activity, url, "");	
		if(!TextUtils.isEmpty(cachedJson)){
			try {
				bindPage(new JsonParser().parse(cachedJson).getAsJsonObject());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		retryButton.setOnClickListener(view -> onRetryClick(view));
	}

	void bindViews(View view) {
		listView = view.findViewById(R.id.lstv_suggest);
		emptyView = view.findViewById(R.id.pnl_empty);
		retryButton = view.findViewById(R.id.btn_empty_retry);
		loadingBar = view.findViewById(R.id.pb_loadding);

	}

	/**
	 * The map is filled once per onActivityCreated, so packages installed afterwards are not seen
	 * by isInstalledVersion until it runs again.
	 */
	void loadInstalledApps() {
		installedApps = new HashMap();
		List<PackageInfo> apps = activity.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < apps.size(); i++) {
			PackageInfo info = apps.get(i);
			ItemInfo item = new ItemInfo();
			item.versionCode = info.versionCode;
			item.versionName = info.versionName;
			item.packageName = info.packageName;
			installedApps.put(info.packageName, item);
		}
	}

	void loadNextPage() {
		// Example: with current page 2 the pattern is filled with 3, and the callback appends the
		// result.
		final String nextUrl = String.format(url, currentPage + 1);
		Ion.with(activity).load(nextUrl).noCache().setTimeout(10000).asJsonObject().setCallback((e, result) -> onPageLoaded(e, result));
	}

	boolean isInstalledVersion(int vcode, String packageName) {
		boolean installed = false;
		// A null map, before loadInstalledApps runs, counts as not installed.
		if (installedApps != null) {
		ItemInfo item = (ItemInfo) installedApps.get(packageName);
		if (item != null && item.versionCode == vcode) {
				installed = true;
			}
		}
		return installed;
	}

	/**
	 * Unlike onPageLoaded, this replaces the adapter's items, since it binds a first page from
	 * cache or refresh.
	 */
	void bindPage(JsonObject result) {
		totalPages = result.get("totalpage")
				.getAsInt();
		currentPage = result.get("current").getAsInt();
		JsonArray appList = result.get("data")
				.getAsJsonArray();
		int size = appList.size();
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
		for (int i = 0; i < size; i++) {
			AppInfo appInfo = AppInfo.fromJson(appList.get(i).getAsJsonObject());
			apps.add(appInfo);
		}
		adapter.replaceItems(apps);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Installed apps are loaded first so rows bound from the cached page already know which
		// apps can be launched.
		loadInstalledApps();
		setupList();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		// The argument is set by newInstance; creating the fragment another way leaves
		// getArguments null here.
		url = getArguments().getString("EXTRA_URL");
		receiver = new SuggestFragment.UpdateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_MSG_UPDATE");
		intentFilter.addAction("ACTION_MSG_PROGRESS");
		// Registered on the activity for the fragment's whole life and unregistered in onDestroy.
		ContextCompat.registerReceiver(activity, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_suggest, container,
				false);
		bindViews(view);
		return view;
	}

	@Override
	public void onDestroy() {
		activity.unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	void launchApp(String packageName) {
		try {
			// Any failure to resolve or start the launch intent is swallowed.
			Intent intent = activity.getPackageManager()
					.getLaunchIntentForPackage(packageName);
			this.startActivity(intent);
		} catch (Exception ex) {

		}
	}

	/**
	 * Finds the bar and text by the tags set in getView; only attached rows match, and a rebound
	 * row shows 0% until the next progress broadcast.
	 */
	public void updateProgress(ProgressInfo progressInfo) {
		final View view = listView.findViewWithTag(progressInfo.name);
		if (view != null && view instanceof ProgressBar) {
			((ProgressBar) view).setProgress(progressInfo.percent);
		}
		final View tvView = listView.findViewWithTag(progressInfo.name
				+ progressInfo.name);
		if (tvView != null && tvView instanceof TextView) {
			((TextView) tvView).setText(progressInfo.percent + "%");
		}
	}

	/**
	 * Shows the spinner in place of the list only when the list is empty, then fetches page 1 with
	 * a 10 second timeout.
	 */
	public void refresh() {
		emptyView.setVisibility(View.GONE);
		if (adapter.getCount() == 0) {
			loadingBar.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		final String firstPageUrl = String.format(url, 1);
		Ion.with(activity).load(firstPageUrl).noCache().setTimeout(10000).asJsonObject().setCallback((e, result) -> onRefreshLoaded(e, result));
	}

	public void refreshList() {
		// Redraw only; getView re-reads install and download state for each visible row.
		adapter.notifyDataSetChanged();
	}
}
