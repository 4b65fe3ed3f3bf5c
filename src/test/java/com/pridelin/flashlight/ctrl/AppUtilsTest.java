/*
 * Tests AppUtils' version-feed parsing and feedback posting against a local HTTP server. Each test
 * registers canned answers on the server and points AppUtils at that server's URLs. The feedback
 * test overwrites the static AppUtils.feedbackUrl, so tearDown must restore it and close the
 * server after every test.
 */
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

import testsupport.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test object is built, so that tearDown can put back the static URL that
     * submit overwrites; otherwise the changed URL would leak into later tests.
     */
    private final String feedbackUrl = AppUtils.feedbackUrl;
    private final LocalServer server;
    /**
     * Written by the server's handler thread and read by the test thread, hence volatile; holds
     * the body of the last feedback request.
     */
    private volatile String posted;

    public AppUtilsTest() throws Exception {
        // JUnit 4 builds a new instance for each test method, so each test gets its own server.
        server = new LocalServer();
    }

    @After
    public void tearDown() {
        AppUtils.feedbackUrl = feedbackUrl;
        server.close();
    }

    @Test
    public void versionFeedIsReadFromTheVersionElement() {
        // A complete feed whose forceupdate is 1 fills all three fields and sets forceUpdate to
        // true.
        server.respond("/full.xml", 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Version>\n"
                + "  <Url>http://setup.vendor.example/flashlight2.apk</Url>\n  <VersionName>2.1</VersionName>\n"
                + "  <forceupdate>1</forceupdate>\n</Version>");
        VersionInfo info = AppUtils.getVersionInfo(app, server.url("/full.xml"));
        assertEquals("http://setup.vendor.example/flashlight2.apk", info.url);
        assertEquals("2.1", info.versionName);
        assertTrue(info.forceUpdate);

        // Only the value 1 counts as forced, so the text true yields false; a missing Url element
        // leaves url null rather than empty.
        server.respond("/soft.xml", 200, "<Version><VersionName>2.1</VersionName><forceupdate>true</forceupdate></Version>");
        VersionInfo soft = AppUtils.getVersionInfo(app, server.url("/soft.xml"));
        assertFalse(soft.forceUpdate);
        assertNull(soft.url);

        // A root element other than Version gives null, and so does a 404 answer even when its
        // body is a valid feed.
        server.respond("/other.xml", 200, "<Update><Name>flashlight</Name></Update>");
        assertNull(AppUtils.getVersionInfo(app, server.url("/other.xml")));
        server.respond("/gone.xml", 404, "<Version><VersionName>2.1</VersionName></Version>");
        assertNull(AppUtils.getVersionInfo(app, server.url("/gone.xml")));
    }

    @Test
    public void versionFeedFailsWithoutAServer() {
        // The URL is taken before the server closes, so the request reaches nothing that serves
        // it; getVersionInfo must return null instead of throwing.
        String url = server.url("/full.xml");
        server.close();
        assertNull(AppUtils.getVersionInfo(app, url));
    }

    /**
     * The handler's path joins the status and the answer's hash, so each call in one test gets its
     * own path. For example, status 200 with answer "0" (hash 48) gives /feedback20048. The
     * handler stores the request body in posted and replies with the given status and text.
     */
    private boolean submit(int status, String answer) {
        server.handle("/feedback" + status + answer.hashCode(), exchange -> {
            posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            LocalServer.send(exchange, status, answer.getBytes(StandardCharsets.UTF_8));
        });
        AppUtils.feedbackUrl = server.url("/feedback" + status + answer.hashCode());
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // The text mixes non-ASCII characters and quotes, so the test checks that it survives JSON
        // escaping and UTF-8 encoding unchanged.
        return AppUtils.submitFeedback(activity, "太暗了 \"dim\"");
    }

    @Test
    public void feedbackIsPostedAsJsonAndOnlyAOneAnswerIsSuccess() throws Exception {
        // An answer of 1 followed by CRLF still counts as success. The body is a JSON object whose
        // datas member holds a fixed id of 5, the text, the device model and the OS release.
        assertTrue(submit(200, "1\r\n"));
        JSONObject datas = new JSONObject(posted).getJSONObject("datas");
        assertEquals("5", datas.getString("id"));
        assertEquals("太暗了 \"dim\"", datas.getString("intro"));
        assertEquals(Build.MODEL, datas.getString("model"));
        assertEquals(Build.VERSION.RELEASE, datas.getString("system"));

        // A 200 answer of 0 counts as failure, and so does an answer of 1 sent with status 500.
        assertFalse(submit(200, "0"));
        assertFalse(submit(500, "1"));
    }
}
