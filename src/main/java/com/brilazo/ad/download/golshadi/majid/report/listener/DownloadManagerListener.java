package com.brilazo.ad.download.golshadi.majid.report.listener;

/**
 * Events of DownloadManagerPro's tasks, called on the main thread.
 */
public interface DownloadManagerListener {

    void OnDownloadStarted(long taskId);

    /**
     * The task was stopped before its end (deleted while it ran).
     */
    void OnDownloadPaused(long taskId);

    void onDownloadProcess(long taskId, double percent, long downloadedLength);

    /**
     * Every byte has arrived; OnDownloadCompleted follows once the file is whole.
     */
    void OnDownloadFinished(long taskId);

    /**
     * A task fetched in several chunks joins them into its file between these two.
     */
    void OnDownloadRebuildStart(long taskId);

    void OnDownloadRebuildFinished(long taskId);

    void OnDownloadCompleted(long taskId);

    void connectionLost(long taskId);
}
