/*
 * Static helpers for preferences, the soft keyboard, a launcher shortcut, time formatting and two
 * HTTP calls. All preference methods share one private SharedPreferences file named share, so keys
 * written by the put methods are read back by the matching get methods. getVersionInfo fetches
 * update XML and parses it into a VersionInfo, and submitFeedback posts JSON to feedbackUrl. Both
 * build a DefaultHttpClient with timeouts and pass it through applyProxy, which asks isWapNetwork
 * about the active connection. formatRelativeTime turns a yyyy-MM-dd HH:mm:ss string into a short
 * age label and calls isSameDayAsNow for its same-day case.
 */
package com.pridelin.flashlight.ctrl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pridelin.flashlight.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds only static members; being abstract, it cannot be instantiated directly.
 */
public abstract class AppUtils {
    /**
     * Public and mutable, so callers may repoint it; submitFeedback reads it on each call.
     */
    public static String feedbackUrl = "http://feedback.example/index.php/index/index";

    public static void addShortcut(Context context) {
        // The shortcut is requested by broadcasting the launcher's INSTALL_SHORTCUT action, which
        // carries a name, an icon and the intent to run; the duplicate extra set to false asks the
        // launcher not to add a second copy.
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
        shortcutIntent.putExtra("duplicate", false);
        Intent intent = new Intent();
        // The target activity is named by appending .YFlashLightActivity to the package name, so
        // this string must match the activity class declared in that package.
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".YFlashLightActivity");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is needed because the launcher starts the intent from outside any task of this
        // app.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
        context.sendBroadcast(shortcutIntent);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view, or one not attached to a window (no token), leaves the keyboard as it is
        // instead of failing.
        if (view == null || view.getWindowToken() == null) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Takes epoch milliseconds and formats them in the default time zone and locale; a new
     * formatter is made per call because SimpleDateFormat is not thread-safe.
     */
    public static String formatTimestamp(long timestamp) {
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(timestamp);
        return ft.format(date);
    }

    public static boolean getBooleanPref(Context context, String prefName, boolean defaultVal) {
        SharedPreferences pref = context.getSharedPreferences("share", Context.MODE_PRIVATE);
        return pref.getBoolean(prefName, defaultVal);
    }

    public static int getIntPref(Context context, String prefName, int defaultVal) {
        SharedPreferences pref = context.getSharedPreferences("share", Context.MODE_PRIVATE);
        return pref.getInt(prefName, defaultVal);
    }

    public static long getLastUpdateTime(Context context) {
        // Returns 0 until setLastUpdateTime has stored a value under the same key.
        return context.getSharedPreferences("share", Context.MODE_PRIVATE).getLong("last_update_time", 0L);
    }

    /**
     * Returns the first non-loopback address in interface enumeration order, IPv4 or IPv6, or null
     * when there is none or the interfaces cannot be listed.
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
            return null;
        } catch (SocketException ex) {
            LogUtil.log("welcome", ex.toString());
            return null;
        }
    }

    public static String getStringPref(Context context, String prefName, String defaultVal) {
        SharedPreferences pref = context.getSharedPreferences("share", Context.MODE_PRIVATE);
        return pref.getString(prefName, defaultVal);
    }

    public static VersionInfo getVersionInfo(Context context, String url) {
        BasicHttpParams params = new BasicHttpParams();
        // Connect and read timeouts are both 5000 ms, so a stalled server fails the call within
        // seconds.
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, 5000);
        HttpClient httpClient = new DefaultHttpClient(params);
        try {
            // Proxy setup errors are ignored here, so the request still goes out directly.
            applyProxy(context, httpClient);
        } catch (Exception e) {
        }
        HttpGet req = new HttpGet(url);
        try {
            HttpResponse resp = httpClient.execute(req);
            // Any status other than 200 yields null, the same result as a network error, so
            // callers cannot tell the two apart.
            if (resp.getStatusLine().getStatusCode() != 200) {
                return null;
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(resp.getEntity().getContent()));
            // Returns null if the XML has no Version element.
            VersionInfo info = parseVersionInfo(in);
            in.close();
            return info;
        } catch (ClientProtocolException e2) {
            e2.printStackTrace();
            LogUtil.log("star", e2.toString());
            return null;
        } catch (IOException e3) {
            e3.printStackTrace();
            LogUtil.log("star", e3.toString());
            return null;
        }
    }

    public static boolean isWapNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Only an available active network is checked; with no active network the method returns
        // false.
        if (info != null && info.isAvailable()) {
            String extrainfo = null;
            if (info.getExtraInfo() != null) {
                extrainfo = info.getExtraInfo().toLowerCase();
            }
            // The extra info is lowercased first, so any name containing wap in any case, for
            // example CMWAP, selects proxy mode.
            if (extrainfo != null && extrainfo.contains("wap")) {
                LogUtil.log("aa", "cnwap mode ,need set proxy");
                return true;
            }
            LogUtil.log("aa", "normal mode, not need set proxy");
            return false;
        }
        return false;
    }

    public static boolean isSameDayAsNow(String msgTimeString) {
        // Values longer than 16 characters are cut to the yyyy-MM-dd HH:mm prefix, so a full
        // yyyy-MM-dd HH:mm:ss string from formatRelativeTime drops its seconds and parses with the
        // pattern below.
        if (!TextUtils.isEmpty(msgTimeString) && msgTimeString.length() > 16) {
            msgTimeString = msgTimeString.substring(0, 16);
        }
        SimpleDateFormat msgtimeSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The current time is formatted and parsed again so both sides pass through the same
        // minute-precision pattern.
        String nowString = msgtimeSDF.format(new Date(System.currentTimeMillis()));
        Calendar msgDate = Calendar.getInstance();
        Calendar nowDate = Calendar.getInstance();
        Calendar nowDateAtWork = Calendar.getInstance();
        try {
            SimpleDateFormat curSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Both dates are moved to 09:00:00 so only the calendar day is compared
            nowDate.setTime(curSDF.parse(nowString));
            // Milliseconds are already zero because the pattern has none, so equality means the
            // same date.
            nowDate.set(Calendar.HOUR_OF_DAY, 9);
            nowDate.set(Calendar.MINUTE, 0);
            nowDate.set(Calendar.SECOND, 0);
            nowDateAtWork.setTime(curSDF.parse(msgTimeString));
            msgDate.setTime(curSDF.parse(msgTimeString));
            msgDate.set(Calendar.HOUR_OF_DAY, 9);
            msgDate.set(Calendar.MINUTE, 0);
            msgDate.set(Calendar.SECOND, 0);
            // Both calendars are now at 09:00:00 on their own days, so a zero difference means the
            // message time falls on today's date in the default time zone.
            return nowDate.getTimeInMillis() - msgDate.getTimeInMillis() == 0;
        } catch (ParseException e) {
            e.printStackTrace();
            // Text that does not parse, such as an empty string, counts as not today.
            return false;
        }
    }

    /**
     * Walks the pull events once: a Version start tag creates the result, and later Url,
     * VersionName and forceupdate tags fill its fields. On an XML or IO error the object built so
     * far is returned, which may be null or only partly filled.
     */
    private static VersionInfo parseVersionInfo(Reader in) {
        VersionInfo decodedVersionInfo = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(in);
            int eventType = xmlPullParser.getEventType();
            String tagName = "";
            // tagName is refreshed after every next(), so it always names the current event.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if ("Version".equals(tagName)) {
                        decodedVersionInfo = new VersionInfo();
                    } else if ("Url".equals(tagName)) {
                        // nextText reads the element's text and leaves the parser on its end tag,
                        // so the next() below moves past this element.
                        decodedVersionInfo.url = xmlPullParser.nextText();
                    } else if ("VersionName".equals(tagName)) {
                        decodedVersionInfo.versionName = xmlPullParser.nextText();
                    } else if ("forceupdate".equals(tagName)) {
                        String forceUpdateText = xmlPullParser.nextText();
                        boolean forceUpdate = false;
                        try {
                            // Only the exact text 1 sets forceUpdate; 0, true or blank leave it
                            // false.
                            forceUpdate = forceUpdateText.equals("1");
                        } catch (Exception e) {
                        }
                        decodedVersionInfo.forceUpdate = forceUpdate;
                    }
                }
                xmlPullParser.next();
                eventType = xmlPullParser.getEventType();
                tagName = xmlPullParser.getName();
            }
        } catch (XmlPullParserException e2) {
            e2.printStackTrace();
        } catch (IOException e3) {
            e3.printStackTrace();
        }
        return decodedVersionInfo;
    }

    public static void putIntPref(Context context, String prefName, int value) {
        SharedPreferences pref = context.getSharedPreferences("share", Context.MODE_PRIVATE);
        // commit writes synchronously and returns once the value is stored, so a following get
        // sees it.
        pref.edit().putInt(prefName, value).commit();
    }

    public static Boolean submitFeedback(Activity activity, String intro) {
        // Starts false and is returned on every failure path; it becomes true only when the server
        // answers 200 with a body of exactly 1.
        Boolean res = false;
        BasicHttpParams params = new BasicHttpParams();
        // Timeouts are 6000 ms here, one second longer than in getVersionInfo.
        HttpConnectionParams.setConnectionTimeout(params, 6000);
        HttpConnectionParams.setSoTimeout(params, 6000);
        HttpClient httpClient = new DefaultHttpClient(params);
        // Unlike in getVersionInfo, this call is outside any try, so an exception from the proxy
        // check reaches the caller.
        applyProxy(activity, httpClient);
        HttpPost req = new HttpPost(feedbackUrl);
        try {
            JSONObject obj = new JSONObject();
            // The posted body has the form
            // {"datas":{"id":"5","intro":...,"model":...,"system":...}}, with the device model and
            // Android release taken from Build.
            obj.put("id", "5");
            obj.put("intro", intro);
            obj.put("model", Build.MODEL);
            obj.put("system", Build.VERSION.RELEASE);
            JSONObject top = new JSONObject();
            top.put("datas", obj);
            // The JSON is sent as UTF-8 so non-ASCII feedback text keeps its characters.
            req.setEntity(new StringEntity(top.toString(), "UTF-8"));
            HttpResponse resp = httpClient.execute(req);
            if (resp.getStatusLine().getStatusCode() != 200) {
                return false;
            }
            StringBuilder resultSB = new StringBuilder();
            BufferedReader in = new BufferedReader(new InputStreamReader(resp.getEntity().getContent()));
            // Lines are joined without separators, so a body of 1 followed by a newline still
            // compares equal to 1.
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                resultSB.append(line);
            }
            in.close();
            String result = resultSB.toString();
            LogUtil.log("star", result);
            res = Boolean.valueOf("1".equals(result));
            if (res.booleanValue()) {
                LogUtil.log("star", "success");
            } else {
                LogUtil.log("star", "failed");
            }
            return res;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e2) {
            e2.printStackTrace();
            return false;
        } catch (JSONException e3) {
            e3.printStackTrace();
            return false;
        } catch (Exception e4) {
            LogUtil.log("urlget", e4.toString());
            return false;
        }
    }

    public static void putBooleanPref(Context context, String prefName, Boolean value) {
        SharedPreferences pref = context.getSharedPreferences("share", Context.MODE_PRIVATE);
        pref.edit().putBoolean(prefName, value.booleanValue()).commit();
    }

    public static void setLocale(Context context, Locale targetLocale) {
        if (targetLocale == null) {
            // A null target falls back to the process default locale.
            targetLocale = Locale.getDefault();
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        LogUtil.log("star", "set:" + Locale.getDefault() + ";" + targetLocale);
        // The configuration returned by the resources is changed in place and then applied with
        // updateConfiguration, so later string lookups through these resources use the new locale.
        configuration.locale = targetLocale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static void setLastUpdateTime(Context context, long time) {
        // Stores under the same last_update_time key that getLastUpdateTime reads.
        context.getSharedPreferences("share", Context.MODE_PRIVATE).edit().putLong("last_update_time", time).commit();
    }

    public static void applyProxy(Context context, HttpClient hc) {
        if (isWapNetwork(context)) {
            // Applied only in WAP mode; the route default-proxy parameter sends every request from
            // this client through this host on port 80.
            String hostIP = "10.0.0.172";
            HttpHost proxy = new HttpHost(hostIP, 80);
            hc.getParams().setParameter("http.route.default-proxy", proxy);
        }
    }

    public static void putStringPref(Context context, String prefName, String value) {
        SharedPreferences pref = context.getSharedPreferences("share", Context.MODE_PRIVATE);
        pref.edit().putString(prefName, value).commit();
    }

    /**
     * Shows the keyboard after 300 ms on the Timer's own background thread. Each call starts a new
     * Timer, which the task cancels once it has run.
     */
    public static void showKeyboard(Context context, final View view) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The service is looked up through the view's own context; the context argument is
                // not used.
                InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(view, 0);
                timer.cancel();
            }
        }, 300L);
    }

    /**
     * Formats the age of a yyyy-MM-dd HH:mm:ss time against now. Empty input gives 刚刚 and
     * unparsable input is returned unchanged.
     */
    public static String formatRelativeTime(String rawTime) {
        if (TextUtils.isEmpty(rawTime)) {
            return "刚刚";
        }
        String result = "刚刚";
        LogUtil.log("star", "topTimeFormat");
        SimpleDateFormat curSDF2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formatting now and parsing it back drops the milliseconds, so both times have one-second
        // resolution.
        String nowTimeString = curSDF2.format(new Date(System.currentTimeMillis()));
        Calendar nowTime = Calendar.getInstance();
        Calendar thenTime = Calendar.getInstance();
        try {
            SimpleDateFormat curSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            nowTime.setTime(curSDF.parse(nowTimeString));
            thenTime.setTime(curSDF.parse(rawTime));
        } catch (ParseException e) {
            e.printStackTrace();
            return rawTime;
        }
        long elapsedMillis = nowTime.getTimeInMillis() - thenTime.getTimeInMillis();
        // The age is computed in double seconds and each band below compares it against 60, 3600,
        // 7200 and 86400.
        double elapsedSeconds = (elapsedMillis * 1.0d) / 1000.0d;
        LogUtil.log("star", "coltime:" + elapsedSeconds + ";" + elapsedMillis + ";");
        double minutes = elapsedSeconds / 60.0d;
        // Ages of 60 s or less, including negative ages for future times, keep 刚刚.
        if (!(minutes <= 1.0d)) {
            if (minutes > 1.0d && elapsedSeconds / 3600.0d <= 1.0d) {
                // Between 60 s and 3600 s the whole minutes are shown, so 150 s gives 2 分钟前 and
                // 3600 s gives 60 分钟前.
                result = (long) elapsedSeconds / 60L + " 分钟前";
            } else if (elapsedSeconds / 3600.0d > 1.0d && elapsedSeconds / 7200.0d <= 1.0d) {
                // Between 3600 s and 7200 s integer division gives 1, or 2 at exactly 7200 s, so
                // this band reads 1 小时前 in almost every case.
                result = (long) elapsedSeconds / 3600L + " 小时前";
            } else if (elapsedSeconds / 7200.0d > 1.0d && elapsedSeconds / 86400.0d <= 1.0d && isSameDayAsNow(rawTime)) {
                curSDF2 = new SimpleDateFormat("今天 HH:mm");
                result = curSDF2.format(new Date(thenTime.getTimeInMillis()));
            } else {
                // Everything older, or earlier than today's date, shows the full date and time to
                // the minute.
                curSDF2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                result = curSDF2.format(new Date(thenTime.getTimeInMillis()));
            }
        }
        return result;
    }
}
