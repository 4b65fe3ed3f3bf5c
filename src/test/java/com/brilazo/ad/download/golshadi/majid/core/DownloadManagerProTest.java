/*
 * Runs DownloadManagerPro against a local server and checks the files it writes and the listener
 * events it reports. The /file handler serves 100,000 bytes either whole or as the single byte
 * range asked for, and logs every Range header. The /missing path answers 404, and /slow sends the
 * first 1000 bytes then holds the connection until the release latch opens. The listener turns
 * callbacks into short strings in events, and each test waits on one of them before checking the
 * folder.
 */
package com.brilazo.ad.download.golshadi.majid.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brilazo.ad.AdTesting;
import com.brilazo.ad.download.golshadi.majid.report.listener.DownloadManagerListener;
import com.sun.net.httpserver.HttpExchange;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import testsupport.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerProTest {
    private final byte[] data = new byte[100_000];
    private final CountDownLatch release = new CountDownLatch(1);
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    private final File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl");
    private final LocalServer server;
    private final DownloadManagerPro dm = new DownloadManagerPro(RuntimeEnvironment.getApplication());

    public DownloadManagerProTest() throws Exception {
        // Each byte holds the low eight bits of its index, so a chunk written at the wrong offset
        // breaks the byte-for-byte comparison.
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        server = new LocalServer().handle("/file", this::serve).respond("/missing", 404, "")
                .handle("/slow", AdTesting.stalling(data, release));
    }

    /** Serves data whole, or the one byte range asked for (with Accept-Ranges). */
    private void serve(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null) {
            LocalServer.send(exchange, 200, data);
            return;
        }
        ranges.add(range);
        // The Range header is bytes=start-end with both ends inclusive: bytes=66666-99999 gives
        // 99999 - 66666 + 1 = 33334 bytes, the last part of the file.
        String[] bounds = range.substring("bytes=".length()).split("-");
        int start = Integer.parseInt(bounds[0]);
        int end = Integer.parseInt(bounds[1]);
        byte[] part = new byte[end - start + 1];
        System.arraycopy(data, start, part, 0, part.length);
        LocalServer.send(exchange, 206, part);
    }

    @After
    public void tearDown() {
        // Opening the latch first lets a stalled /slow handler finish before the server closes.
        release.countDown();
        server.close();
    }

    private final DownloadManagerListener listener = new DownloadManagerListener() {
        @Override
        public void OnDownloadStarted(long taskId) {
            events.add("started " + taskId);
        }

        @Override
        public void OnDownloadPaused(long taskId) {
            events.add("paused " + taskId);
        }

        @Override
        public void onDownloadProcess(long taskId, double percent, long downloadedLength) {
            // Only the 100 percent report is recorded, so events stay the same however many
            // progress calls arrive.
            if (percent == 100) {
                events.add("100% " + downloadedLength);
            }
        }

        @Override
        public void OnDownloadFinished(long taskId) {
            events.add("finished " + taskId);
        }

        @Override
        public void OnDownloadRebuildStart(long taskId) {
            events.add("rebuild");
        }

        @Override
        public void OnDownloadRebuildFinished(long taskId) {
            events.add("rebuilt");
        }

        @Override
        public void OnDownloadCompleted(long taskId) {
            events.add("completed " + taskId);
        }

        @Override
        public void connectionLost(long taskId) {
            events.add("lost " + taskId);
        }
    };

    private void awaitEvent(String event) {
        AdTesting.await(() -> events.contains(event));
    }

    @Test
    public void aTaskDownloadsItsFileAndCanStartOnlyOnce() throws Exception {
        dm.init("Download/", 1, listener);
        int id = dm.addTask("a.apk", server.url("/file"), DownloadManagerPro.getMaximumUserChunks(), folder.getPath(), true, false);
        dm.startDownload(id);
        try {
            dm.startDownload(id);
            fail("started twice");
        } catch (IOException expected) {
            // already running
        }
        awaitEvent("completed " + id);
        assertEquals("[started 1, 100% 100000, finished 1, completed 1]", events.toString());
        assertArrayEquals(data, Files.readAllBytes(new File(folder, "a.apk").toPath()));
        // Even though the task asked for the largest chunk count, no Range header reached the
        // server: the file came in one plain request.
        assertTrue(ranges.isEmpty());
        // Deleting the task after it completed reports false.
        assertFalse(dm.delete(id, true));
    }

    @Test
    public void chunksFetchTheirRangesAndJoinIntoTheFile() throws Exception {
        dm.init("Download/", 4, listener);
        int id = dm.addTask("b.apk", server.url("/file"), 3, folder.getPath(), true, false);
        dm.startDownload(id);
        awaitEvent("completed " + id);
        // Three chunks over 100,000 bytes split at 33,333 each, so the last runs from 2 × 33,333 =
        // 66,666 to the final byte 99,999.
        assertEquals(3, ranges.size());
        assertTrue(ranges.contains("bytes=66666-99999"));
        // The rebuild pair is the second and third events from the end, right before the final
        // event.
        assertEquals("[rebuild, rebuilt]", events.subList(events.size() - 3, events.size() - 1).toString());
        assertArrayEquals(data, Files.readAllBytes(new File(folder, "b.apk").toPath()));
        // Only the joined file is left in the folder once the chunks are rebuilt.
        assertEquals(1, folder.list().length);
    }

    @Test
    public void aFailedConnectionIsReportedAndADeletedTaskStops() throws Exception {
        dm.init("Download/", 1, listener);
        int missing = dm.addTask("c.apk", server.url("/missing"), 1, folder.getPath(), true, false);
        dm.startDownload(missing);
        // A 404 reply is reported through connectionLost for that task.
        awaitEvent("lost " + missing);

        int slow = dm.addTask("d.apk", server.url("/slow"), 1, folder.getPath(), true, false);
        dm.startDownload(slow);
        // Waiting for data on disk makes sure the delete hits a download under way.
        AdTesting.await(() -> new File(folder, "d.apk").length() > 0);
        // Deleting the running task returns true, pauses it and removes the partial file; a second
        // delete or a start then finds no task.
        assertTrue(dm.delete(slow, true));
        awaitEvent("paused " + slow);
        assertFalse(new File(folder, "d.apk").exists());
        assertFalse(dm.delete(slow, true));
        try {
            dm.startDownload(slow);
            fail("a deleted task started");
        } catch (IOException expected) {
            // no such task
        }
    }

    @Test
    public void withoutOverwriteAnExistingFileIsKept() throws Exception {
        dm.init("Download/", 1, listener);
        folder.mkdirs();
        Files.write(new File(folder, "e.apk").toPath(), new byte[]{1});
        // The fifth argument is false here, and true in the other tests. With it false, the
        // existing one-byte e.apk is kept while the download lands in e(1).apk.
        int id = dm.addTask("e.apk", server.url("/file"), 1, folder.getPath(), false, false);
        dm.startDownload(id);
        awaitEvent("completed " + id);
        assertEquals(1, new File(folder, "e.apk").length());
        assertArrayEquals(data, Files.readAllBytes(new File(folder, "e(1).apk").toPath()));
    }
}
