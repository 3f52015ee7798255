package com.belvotia.cash;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes each uncaught exception with its stack trace to a file in the app's files dir, then hands
 * it on to the handler that was the default before.
 */
public class CrashHandlers implements Thread.UncaughtExceptionHandler {
	private static final CrashHandlers instance = new CrashHandlers();
	private Thread.UncaughtExceptionHandler previous;
	private Context context;

	public static CrashHandlers getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			previous = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		File file = new File(context.getFilesDir(), "crash-" + System.currentTimeMillis() + ".log");
		try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
			ex.printStackTrace(out);
		} catch (IOException e) {
			Log.e("CrashHandlers", "crash file", e);
		}
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
