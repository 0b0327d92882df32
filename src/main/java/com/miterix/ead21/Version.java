package com.miterix.ead21;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * This is used for control of the version of software.
 */
public class Version {
	public static final boolean PRODUCTION = true;
	public static final String PLATFORM = "android";
	public static final String APP = "EAD";
	public static final String LANGUAGES = "EN-EG";

	/**
	 * This default is replaced as soon as initialise runs.
	 */
	private static String appVersion = "2.3.1";

	/**
	 *  Sets up the initial application version.
	 */
	public static void initialise(Activity activity) {
		// Cleared first so a failed package lookup leaves an empty version rather than the
		// default.
		appVersion = "";
		try {
			PackageInfo pi= activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			appVersion = pi.versionName;
		} catch (PackageManager.NameNotFoundException nnfe) {
		}
	}

	/**
	 * Returns the version of this software.
	 *
	 * @return
	 */
	public static String getAppVersion() {
		return appVersion;
	}

	/**
	 * Returns the user agent string.
	 *
	 * @return
	 */
	public static String getUserAgent() {
		// The format is platform/app/version/Android release, for example android/EAD/2.3.1/14.
		return String.format("%s/%s/%s/%s",PLATFORM,APP,appVersion,Build.VERSION.RELEASE);
	}
}
