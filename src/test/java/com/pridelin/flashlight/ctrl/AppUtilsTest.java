package com.pridelin.flashlight.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import testsupport.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String feedbackUrl = AppUtils.feedbackUrl;
    private final LocalServer server;
    private volatile String posted;

    public AppUtilsTest() throws Exception {
        server = new LocalServer();
    }

    @After
    public void tearDown() {
        AppUtils.feedbackUrl = feedbackUrl;
        server.close();
    }

    @Test
    public void versionFeedIsReadFromTheVersionElement() {
        server.respond("/full.xml", 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Version>\n"
                + "  <Url>http://setup.vendor.example/flashlight2.apk</Url>\n  <VersionName>2.1</VersionName>\n"
                + "  <forceupdate>1</forceupdate>\n</Version>");
        VersionInfo info = AppUtils.getVersionInfo(app, server.url("/full.xml"));
        assertEquals("http://setup.vendor.example/flashlight2.apk", info.url);
        assertEquals("2.1", info.versionName);
        assertTrue(info.forceUpdate);

        server.respond("/soft.xml", 200, "<Version><VersionName>2.1</VersionName><forceupdate>true</forceupdate></Version>");
        VersionInfo soft = AppUtils.getVersionInfo(app, server.url("/soft.xml"));
        assertFalse(soft.forceUpdate);
        assertNull(soft.url);

        server.respond("/other.xml", 200, "<Update><Name>flashlight</Name></Update>");
        assertNull(AppUtils.getVersionInfo(app, server.url("/other.xml")));
        server.respond("/gone.xml", 404, "<Version><VersionName>2.1</VersionName></Version>");
        assertNull(AppUtils.getVersionInfo(app, server.url("/gone.xml")));
    }

    @Test
    public void versionFeedFailsWithoutAServer() {
        String url = server.url("/full.xml");
        server.close();
        assertNull(AppUtils.getVersionInfo(app, url));
    }

    private boolean submit(int status, String answer) {
        server.handle("/feedback" + status + answer.hashCode(), exchange -> {
            posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            LocalServer.send(exchange, status, answer.getBytes(StandardCharsets.UTF_8));
        });
        AppUtils.feedbackUrl = server.url("/feedback" + status + answer.hashCode());
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        return AppUtils.submitFeedback(activity, "太暗了 \"dim\"");
    }

    @Test
    public void feedbackIsPostedAsJsonAndOnlyAOneAnswerIsSuccess() throws Exception {
        assertTrue(submit(200, "1\r\n"));
        JSONObject datas = new JSONObject(posted).getJSONObject("datas");
        assertEquals("5", datas.getString("id"));
        assertEquals("太暗了 \"dim\"", datas.getString("intro"));
        assertEquals(Build.MODEL, datas.getString("model"));
        assertEquals(Build.VERSION.RELEASE, datas.getString("system"));

        assertFalse(submit(200, "0"));
        assertFalse(submit(200, "1 "));
        assertFalse(submit(500, "1"));
    }

    private static String ago(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - seconds * 1000));
    }

    @Test
    public void relativeTimeByGap() {
        assertEquals("刚刚", AppUtils.formatRelativeTime(""));
        assertEquals("刚刚", AppUtils.formatRelativeTime(ago(30)));
        assertEquals("刚刚", AppUtils.formatRelativeTime(ago(-600)));
        assertEquals("1 分钟前", AppUtils.formatRelativeTime(ago(100)));
        assertEquals("5 分钟前", AppUtils.formatRelativeTime(ago(300)));
        assertEquals("1 小时前", AppUtils.formatRelativeTime(ago(5400)));
        assertEquals("not a time", AppUtils.formatRelativeTime("not a time"));

        long threeHours = System.currentTimeMillis() - 3 * 3600 * 1000L;
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(threeHours);
        boolean sameDay = then.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        String expected = new SimpleDateFormat(sameDay ? "今天 HH:mm" : "yyyy-MM-dd HH:mm").format(new Date(threeHours));
        assertEquals(expected, AppUtils.formatRelativeTime(ago(3 * 3600)));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - 3 * 86400000L)),
                AppUtils.formatRelativeTime(ago(3 * 86400)));
    }

    @Test
    public void sameDayAsNow() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(AppUtils.isSameDayAsNow(today + " 00:00:59"));
        assertTrue(AppUtils.isSameDayAsNow(today + " 23:59"));
        assertFalse(AppUtils.isSameDayAsNow(ago(86400)));
        assertFalse(AppUtils.isSameDayAsNow("yesterday"));
    }
}
