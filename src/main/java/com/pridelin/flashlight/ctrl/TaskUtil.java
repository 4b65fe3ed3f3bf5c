/*
 * Runs AsyncTasks on the thread-pool executor so they can run concurrently.
 */
package com.pridelin.flashlight.ctrl;

import android.os.AsyncTask;

public abstract class TaskUtil {
	
	public static void executeTask(AsyncTask task, Object... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
