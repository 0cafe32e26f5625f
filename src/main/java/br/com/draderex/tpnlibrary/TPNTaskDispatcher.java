package br.com.draderex.tpnlibrary;

import android.os.Handler;
import android.os.Looper;

import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;

/**
 * Sends tasks to the Corona runtime that was loaded last, and runnables to the UI thread.
 */
public class TPNTaskDispatcher {
	private static CoronaRuntimeTaskDispatcher coronaRuntimeTaskDispatcher;

	public static void setCoronaRuntimeTaskDispatcher(CoronaRuntimeTaskDispatcher dispatcher) {
		coronaRuntimeTaskDispatcher = dispatcher;
	}

	public static void dispatchTask(CoronaRuntimeTask task) {
		coronaRuntimeTaskDispatcher.send(task);
	}

	public static void runOnUiThread(Runnable run) {
		new Handler(Looper.getMainLooper()).post(run);
	}
}
