package com.lordetor.sdk.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncTaskTools {

	/**
	 * This method runs {@link AsyncTask#execute(Object[])} on the AsyncTask regardless of the android version.
	 *
	 * @param task  AsyncTask
	 * @param <P>   Param
	 * @param <T>   AsyncTask
	 */
	public static <P, T extends AsyncTask<P, ?, ?>> void execute(final T task) {
		try {
			// The null cast selects the varargs overload with no parameters. Exceptions are
			// printed and not rethrown.
			AsyncTaskTools.execute(task, (P[]) null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * This method runs {@link AsyncTask#execute(Object[])} on the AsyncTask regardless of the android version.
	 *
	 * @param task        AsyncTask
	 * @param parameters  parameters
	 * @param <P>         Param
	 * @param <T>         AsyncTask
	 */
	@SuppressLint("NewApi")
	public static <P, T extends AsyncTask<P, ?, ?>> void execute(final T task, final P... parameters) {
		try {
			// From HONEYCOMB on, each call gets its own one-thread executor, so separate tasks run
			// in parallel instead of queuing behind each other; it is shut down once the task is
			// handed to it, so its thread ends with the task.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ExecutorService myExecutor = Executors.newFixedThreadPool(1);
				task.executeOnExecutor(myExecutor,parameters);
				myExecutor.shutdown();

			} else {
				task.execute(parameters);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
