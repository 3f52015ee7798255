/*
 * Keeps the application context in a static field for getContext and installs the crash handler
 * and the xUtils library. This happens in onCreate when this class is the app's Application, or
 * through init when a host Application calls it.
 */
package com.belvotia.application;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belvotia.cash.CrashHandlers;

import org.xutils.x;

public class CrashApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		CrashHandlers crashhandler = CrashHandlers.getInstance();
		crashhandler.init(getApplicationContext());
		x.Ext.init(this);

	}

	private static Context context;
	private Handler handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				CrashHandlers crashhandler = CrashHandlers.getInstance();
				crashhandler.init(CrashApplication.this.getApplicationContext());
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Returns null until onCreate or init has run.
	 */
	public static Context getContext(){
		return context;
	}

	public static void init(Application app) {
		context = app.getApplicationContext();
		CrashHandlers crashhandler = CrashHandlers.getInstance();
		crashhandler.init(app.getApplicationContext());
		x.Ext.init(app);
	}
	
}
