package com.obbelia.tol_v.bt_obbelia;

import android.app.Application;
import android.content.Context;

/**
 * The application named in the manifest; it keeps its context for classes that have none of their
 * own, such as the BluetoothConnectionManager singleton.
 */
public class MyApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		MyApplication.context = getApplicationContext();
	}

	public static Context getAppContext() {
		return MyApplication.context;
	}
}
