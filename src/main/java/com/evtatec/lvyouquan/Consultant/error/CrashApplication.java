/*
 * Application subclass whose onCreate only runs the framework's onCreate.
 */
package com.evtatec.lvyouquan.Consultant.error;

import android.app.Application;

public class CrashApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

	}

}
