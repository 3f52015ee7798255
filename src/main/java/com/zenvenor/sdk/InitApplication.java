/*
 * Application subclass whose startup only defers to the CrashApplication base.
 */
package com.zenvenor.sdk;

import com.belvotia.application.CrashApplication;

public class InitApplication extends CrashApplication {
	public void onCreate() {
		super.onCreate();
	}
}
