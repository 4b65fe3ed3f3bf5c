/*
 * Robolectric tests for SuggestActivity's feedback form, run against a LocalServer on this
 * machine. feedbackServer points the static AppUtils.feedbackUrl at the local handler, which
 * records the posted body and then holds its reply until the dialogShown latch opens. submit types
 * the text, taps submit, runs the looper so the loading dialog shows, opens the latch, and then
 * polls for the toast that ends the submission. tearDown puts the URL back and closes the server
 * so later tests see the real endpoint.
 */
package com.pridelin.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.pridelin.flashlight.ctrl.AppUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import testsupport.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SuggestActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The static URL is saved when the test instance is created, so tearDown can restore it after
     * feedbackServer has replaced it.
     */
    private final String feedbackUrl = AppUtils.feedbackUrl;
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh latch of count 1.
     */
    private final CountDownLatch dialogShown = new CountDownLatch(1);
    private LocalServer server;
    /**
     * volatile because the server thread writes the body and the test thread reads it; it stays
     * null when no request arrives.
     */
    private volatile String posted;

    @After
    public void tearDown() {
        AppUtils.feedbackUrl = feedbackUrl;
        if (server != null) {
            server.close();
        }
    }

    /** The feedback server answers once the loading dialog shows (a result that comes before it is dropped). */
    private void feedbackServer(int status, String answer) throws Exception {
        server = new LocalServer().handle("/index.php/index/index", exchange -> {
            // The body is read before the wait, so posted is set even if the latch times out.
            posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            try {
                // After 10 seconds the wait gives up and the reply goes out anyway, so a test
                // cannot hang here.
                dialogShown.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            LocalServer.send(exchange, status, answer.getBytes(StandardCharsets.UTF_8));
        });
        AppUtils.feedbackUrl = server.url("/index.php/index/index");
    }

    /** Types text and submits it; returns the toast that ends the submission. */
    private String submit(SuggestActivity activity, String text) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.editText1)).setText(text);
        activity.findViewById(R.id.btnSubmit).performClick();
        // Running the looper lets the loading dialog show before the server is allowed to answer.
        shadowOf(Looper.getMainLooper()).idle();
        dialogShown.countDown();
        // This polls up to 1000 times at 10 ms, about 10 seconds in total, running the looper each
        // time so the toast posted after the reply can appear.
        for (int i = 0; i < 1000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void emptyTextIsToldAndNothingIsSent() throws Exception {
        feedbackServer(200, "1");
        SuggestActivity activity = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        // this machine has a network address, so the empty text is what is told
        assertEquals(app.getString(R.string.empty_report_notice), submit(activity, ""));
        assertFalse(activity.isFinishing());
        // A null posted body shows the request was never sent.
        assertNull(posted);
    }

    @Test
    public void textIsPostedAndSuccessCloses() throws Exception {
        // The reply "1\n" counts as success, so a trailing newline after the 1 is accepted.
        feedbackServer(200, "1\n");
        SuggestActivity activity = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        assertEquals(app.getString(R.string.report_success), submit(activity, "灯太暗"));
        assertTrue(activity.isFinishing());
        // The text is posted as JSON, under "intro" inside a "datas" object.
        assertEquals("灯太暗", new JSONObject(posted).getJSONObject("datas").getString("intro"));
    }

    @Test
    public void failureIsToldAndTheScreenStays() throws Exception {
        // Any reply other than success, here "0", gives the failure toast and keeps the form open.
        feedbackServer(200, "0");
        SuggestActivity activity = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        assertEquals(app.getString(R.string.report_failed), submit(activity, "hello"));
        assertFalse(activity.isFinishing());
        // No fragment tagged "dialog" remains, so the loading dialog is dismissed on failure as
        // well.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }
}
