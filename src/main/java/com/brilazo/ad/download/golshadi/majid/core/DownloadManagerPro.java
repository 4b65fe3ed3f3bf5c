/*
 * Runs HTTP downloads as numbered tasks. addTask picks a free file name and records a Task, and
 * startDownload checks it and starts one thread per task. run then either streams the whole body
 * into the file, or splits the length into byte ranges that parallel worker threads fetch into
 * part files, which are then joined in order. Tasks stay in a map guarded by this object's lock
 * until they complete, fail or are deleted. delete sets the task's volatile stop flag and
 * disconnects its open connections so blocked reads end. Listener events are posted to the main
 * looper, and only once init has set a listener.
 */
package com.brilazo.ad.download.golshadi.majid.core;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.brilazo.ad.download.golshadi.majid.Utils.helper.FileUtils;
import com.brilazo.ad.download.golshadi.majid.appConstants.DispatchElevel;
import com.brilazo.ad.download.golshadi.majid.report.listener.DownloadManagerListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Downloads files over HTTP, each task on a thread of its own and, where the server serves byte
 * ranges, in several chunks that are joined into the file at the end. Tasks live as long as this
 * object; the listener hears of them on the main thread.
 */
public class DownloadManagerPro {
    private static final String TAG = "DownloadManagerPro";
    /**
     * Upper bound that init clamps maxChunks to; getMaximumUserChunks exposes it.
     */
    private static final int MAXIMUM_USER_CHUNKS = 16;
    /**
     * Connect and read timeout in milliseconds for every connection that open makes.
     */
    private static final int TIMEOUT = 10000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Tasks by id, read and changed only under this object's lock. A task leaves on completion, on
     * failure, on an unparsable URL or on delete.
     */
    private final Map<Integer, Task> tasks = new HashMap<>();
    private String defaultFolder;
    /**
     * Stays 1 until init runs; addTask clamps each task's chunk count to it.
     */
    private int maxChunks = 1;
    private DownloadManagerListener listener;
    /**
     * Last id handed out; it is pre-incremented, so the first task gets 1.
     */
    private int lastId = 0;

    public DownloadManagerPro(Context context) {
        // Default folder until init names another: the app's internal files directory.
        defaultFolder = context.getFilesDir().getAbsolutePath();
    }

    /**
     * sdCardFolderAddress: where tasks that name no folder save, under the external storage when
     * relative ("Download/"); maxChunks: the most connections one task may use.
     */
    public void init(String sdCardFolderAddress, int maxChunks, DownloadManagerListener listener) {
        if (!TextUtils.isEmpty(sdCardFolderAddress)) {
            File folder = new File(sdCardFolderAddress);
            // A relative address resolves under external storage, and an absolute one is used as
            // given; e.g. "Download/" becomes <external storage>/Download.
            defaultFolder = (folder.isAbsolute() ? folder : new File(Environment.getExternalStorageDirectory(), sdCardFolderAddress)).getPath();
        }
        // Clamps into 1..16: 0 or a negative number gives 1, and 40 gives 16.
        this.maxChunks = Math.max(1, Math.min(maxChunks, MAXIMUM_USER_CHUNKS));
        this.listener = listener;
    }

    public static int getMaximumUserChunks() {
        return MAXIMUM_USER_CHUNKS;
    }

    /**
     * Returns the new task's id, from 1 up. Without overwrite an existing file is kept and the task
     * saves as "name(1).ext" (or the next free number); priority runs its thread at the highest
     * priority.
     */
    public synchronized int addTask(String saveName, String url, int chunk, String sdCardFolderAddress,
                                    boolean overwrite, boolean priority) {
        // An empty folder argument falls back to defaultFolder as it is at call time, so init must
        // run first for tasks to use its folder.
        String folder = TextUtils.isEmpty(sdCardFolderAddress) ? defaultFolder : sdCardFolderAddress;
        String name = saveName;
        if (overwrite) {
            // Overwrite removes the old file right away, before the task starts.
            FileUtils.delete(folder, name);
        } else {
            // Requiring dot > 0 keeps a leading-dot name such as ".cfg" whole, so its numbered
            // form is ".cfg(1)".
            int dot = saveName.lastIndexOf('.');
            String base = dot > 0 ? saveName.substring(0, dot) : saveName;
            String ext = dot > 0 ? saveName.substring(dot) : "";
            // Tries the name, then base(1).ext, base(2).ext and so on until one doesn't exist;
            // e.g. with a.apk and a(1).apk present, the task saves as a(2).apk.
            for (int i = 1; new File(FileUtils.address(folder, name)).exists(); i++) {
                name = base + "(" + i + ")" + ext;
            }
        }
        // Clamps the requested chunk count into 1..maxChunks; e.g. 8 with maxChunks 4 gives 4.
        Task task = new Task(++lastId, name, url, folder, Math.max(1, Math.min(chunk, maxChunks)), priority);
        tasks.put(task.id, task);
        return task.id;
    }

    /**
     * Starts the task on its own thread. Throws for an unknown or already started task and for an
     * address that isn't a URL.
     */
    public void startDownload(int taskId) throws IOException {
        final Task task;
        synchronized (this) {
            task = tasks.get(taskId);
            if (task == null) {
                throw new IOException(DispatchElevel.QUEUE_DOWNLOAD_NOT_STARTED_EXCEPTION + ": no task " + taskId);
            }
            // A set thread marks a task that has started, so each task starts at most once. The
            // check and the assignment below share the lock, so two callers can't both start it.
            if (task.thread != null) {
                throw new IOException(DispatchElevel.QUEUE_DOWNLOAD_IN_PROGRESS_EXCEPTION + ": task " + taskId);
            }
            try {
                // Parsed only as a check; a malformed address also drops the task from the map.
                new URL(task.url);
            } catch (MalformedURLException e) {
                tasks.remove(taskId);
                throw new IOException(DispatchElevel.URL_INVALID + ": " + task.url, e);
            }
            task.thread = new Thread(() -> run(task), "download-" + taskId);
        }
        task.thread.setPriority(task.priority ? Thread.MAX_PRIORITY : Thread.NORM_PRIORITY);
        task.thread.start();
    }

    /**
     * Stops and forgets the task, and deletes its file when asked. False for an unknown (or
     * already completed) task.
     */
    public boolean delete(int taskId, boolean deleteTaskFile) {
        Task task;
        synchronized (this) {
            // Removing under the lock first means that run's later removals find nothing and that
            // a second delete returns false.
            task = tasks.remove(taskId);
        }
        if (task == null) {
            return false;
        }
        // Read before stopping, so a pause is reported only for a thread that is still alive.
        boolean running = task.thread != null && task.thread.isAlive();
        task.deleteFile = deleteTaskFile;
        // Every copy loop checks this flag before each read, and the disconnects below end reads
        // that are blocked on the network.
        task.stopped = true;
        synchronized (task.connections) {
            for (HttpURLConnection connection : task.connections) {
                connection.disconnect();
            }
        }
        // The listener hears OnDownloadPaused rather than connectionLost, because run skips
        // connectionLost once stopped is set.
        if (running) {
            post(() -> listener.OnDownloadPaused(taskId));
        }
        if (deleteTaskFile) {
            FileUtils.delete(task.folder, task.name);
        }
        return true;
    }

    /**
     * Body of the task thread. Events go started, progress, finished, then rebuild start and
     * finish when chunked, then completed; on an IOException it removes the task and reports
     * connectionLost unless the task was stopped.
     */
    private void run(Task task) {
        final int id = task.id;
        post(() -> listener.OnDownloadStarted(id));
        // Declared outside the try so that finally knows whether part files may exist.
        int chunks = 1;
        try {
            // First request, sent without a Range header; its body is used directly when the task
            // isn't chunked.
            HttpURLConnection connection = open(task, null);
            // -1 when the server sends no length; progress then reports 0 percent.
            task.size = connection.getContentLengthLong();
            // Chunks are used only for a known length with Accept-Ranges: bytes. The count is
            // capped at the size so no chunk is empty; e.g. a 3-byte file with 4 chunks uses 3.
            if (task.size > 0 && "bytes".equalsIgnoreCase(connection.getHeaderField("Accept-Ranges"))) {
                chunks = (int) Math.min(task.chunks, task.size);
            }
            if (chunks == 1) {
                FileUtils.forceCreate(task.folder, task.name);
                copy(connection.getInputStream(), FileUtils.getOutputStream(task.folder, task.name), task, true);
            } else {
                // Drops the probe connection; each chunk opens its own ranged request.
                connection.disconnect();
                downloadChunks(task, chunks);
            }
            // A deleted task ends quietly, with no finished or completed event.
            if (task.stopped) {
                return;
            }
            // Sent once all bytes are in, before the part files are joined.
            post(() -> listener.OnDownloadFinished(id));
            if (chunks > 1) {
                post(() -> listener.OnDownloadRebuildStart(id));
                FileUtils.forceCreate(task.folder, task.name);
                // Only this try closes out; copy is passed count false, so it leaves the stream
                // open between parts.
                try (OutputStream out = FileUtils.getOutputStream(task.folder, task.name)) {
                    for (int i = 0; i < chunks; i++) {
                        // Appends the parts in index order, matching the ranges handed out in
                        // downloadChunks, and deletes each part once it is copied.
                        copy(FileUtils.getInputStream(task.folder, task.partName(i)), out, task, false);
                        FileUtils.delete(task.folder, task.partName(i));
                    }
                }
                post(() -> listener.OnDownloadRebuildFinished(id));
            }
            synchronized (this) {
                tasks.remove(id);
            }
            post(() -> listener.OnDownloadCompleted(id));
        } catch (IOException e) {
            Log.w(TAG, DispatchElevel.CONNECTION_ERROR + ": " + task.url, e);
            synchronized (this) {
                tasks.remove(id);
            }
            // A stop that caused the exception is not reported as a lost connection.
            if (!task.stopped) {
                post(() -> listener.connectionLost(id));
            }
        } finally {
            // Removes leftover part files after a failure or a stop; after a rebuild they are
            // already gone.
            for (int i = 0; chunks > 1 && i < chunks; i++) {
                FileUtils.delete(task.folder, task.partName(i));
            }
            // A task deleted while it ran may have made its file after delete removed it.
            if (task.stopped && task.deleteFile) {
                FileUtils.delete(task.folder, task.name);
            }
        }
    }

    /**
     * Each chunk fetches its byte range into a part file of its own, all at once.
     */
    private void downloadChunks(Task task, int chunks) throws IOException {
        // Each chunk gets size/chunks bytes and the last one also takes the remainder; e.g. 10
        // bytes in 3 chunks gives 0-2, 3-5 and 6-9.
        long part = task.size / chunks;
        Thread[] workers = new Thread[chunks];
        // Holds a worker's failure; it is written and read under its own lock.
        IOException[] failure = new IOException[1];
        for (int i = 0; i < chunks; i++) {
            final int index = i;
            final long start = i * part;
            final long end = i == chunks - 1 ? task.size - 1 : start + part - 1;
            workers[i] = new Thread(() -> {
                try {
                    HttpURLConnection connection = open(task, "bytes=" + start + "-" + end);
                    // A 200 here would mean the server ignored Range and sent the whole body, so
                    // only 206 Partial Content is accepted.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                        connection.disconnect();
                        throw new IOException(DispatchElevel.CONNECTION_ERROR + ": no range served");
                    }
                    FileUtils.forceCreate(task.folder, task.partName(index));
                    copy(connection.getInputStream(), FileUtils.getOutputStream(task.folder, task.partName(index)), task, true);
                } catch (IOException e) {
                    synchronized (failure) {
                        failure[0] = e;
                    }
                    // Makes the other chunks' copy loops stop at their next buffer.
                    task.failed = true;
                }
            }, "download-" + task.id + "-" + i);
            workers[i].start();
        }
        try {
            // Waits for every worker, even after one has failed, before the failure is rethrown.
            for (Thread worker : workers) {
                worker.join();
            }
        } catch (InterruptedException e) {
            // An interrupted wait becomes an IOException, so run treats it like a failed
            // connection.
            throw new IOException(DispatchElevel.CONNECTION_ERROR, e);
        }
        synchronized (failure) {
            if (failure[0] != null) {
                throw failure[0];
            }
        }
    }

    /**
     * Kept with the task, so that delete can break off a read that waits.
     */
    private static HttpURLConnection open(Task task, String range) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(task.url).openConnection();
        // Recorded before the request goes out, so delete can disconnect even a request that is
        // still waiting for its response.
        synchronized (task.connections) {
            task.connections.add(connection);
        }
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setInstanceFollowRedirects(true);
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        // getResponseCode sends the request; any status outside 2xx disconnects and throws.
        int code = connection.getResponseCode();
        if (code < 200 || code >= 300) {
            connection.disconnect();
            throw new IOException(DispatchElevel.OPEN_CONNECTION + ": HTTP " + code);
        }
        return connection;
    }

    /**
     * Stops early once the task is stopped or one of its chunks failed; counts the bytes as
     * downloaded when asked.
     */
    private void copy(InputStream in, OutputStream out, Task task, boolean count) throws IOException {
        if (in == null || out == null) {
            throw new IOException(DispatchElevel.START_DOWNLOAD_EXCEPTION + ": " + task.name);
        }
        byte[] buffer = new byte[8192];
        try {
            int n;
            // The flags are checked before each read, so a stop or a failed sibling chunk ends the
            // loop after at most one more 8 KB buffer.
            while (!task.stopped && !task.failed && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                if (count) {
                    progress(task, n);
                }
            }
        } finally {
            in.close();
            // count is true only when out belongs to this copy alone; during the rebuild out is
            // shared across parts and run closes it.
            if (count) {
                out.close();
            }
        }
    }

    /**
     * Reports each whole percent once.
     */
    private void progress(Task task, int bytes) {
        // Running total across all chunks, updated atomically by the workers.
        long done = task.downloaded.addAndGet(bytes);
        // E.g. 1,500 of 4,000 bytes gives 37.5, which is posted only if 37 is a new whole percent.
        double percent = task.size > 0 ? done * 100.0 / task.size : 0;
        // Locking on the task makes the compare and update of lastPercent atomic across chunk
        // threads.
        synchronized (task) {
            if ((int) percent == task.lastPercent) {
                return;
            }
            task.lastPercent = (int) percent;
        }
        post(() -> listener.onDownloadProcess(task.id, percent, done));
    }

    /**
     * Drops events until init sets a listener; posted events run on the main thread.
     */
    private void post(Runnable event) {
        if (listener != null) {
            mainHandler.post(event);
        }
    }

    /**
     * One download's settings, plus the state shared by the task thread, the chunk workers and
     * delete.
     */
    private static class Task {
        final int id;
        final String name;
        final String url;
        final String folder;
        final int chunks;
        final boolean priority;
        final AtomicLong downloaded = new AtomicLong();
        /**
         * Set by delete; failed is set by a chunk worker. Both are volatile so that loops on other
         * threads see the change.
         */
        volatile boolean stopped;
        volatile boolean failed;
        volatile boolean deleteFile;
        /**
         * Every connection opened for the task, guarded by the list's own monitor.
         */
        final List<HttpURLConnection> connections = new ArrayList<>();
        volatile long size = -1;
        /**
         * Guarded by the task's monitor in progress; starting at -1 means the first 0 percent is
         * still posted.
         */
        int lastPercent = -1;
        /**
         * Set once, under the manager's lock, in startDownload.
         */
        Thread thread;

        Task(int id, String name, String url, String folder, int chunks, boolean priority) {
            this.id = id;
            this.name = name;
            this.url = url;
            this.folder = folder;
            this.chunks = chunks;
            this.priority = priority;
        }

        String partName(int index) {
            // E.g. "app.apk.part0"; part files sit beside the target in the same folder.
            return name + ".part" + index;
        }
    }
}
