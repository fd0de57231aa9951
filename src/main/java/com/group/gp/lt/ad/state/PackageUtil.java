/*
 * Tells whether a package is installed, ignoring any text from the first "&" onward, so
 * "com.a.b&ref=1" checks "com.a.b".
 */
package com.group.gp.lt.ad.state;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtil {

	/**
	 * Returns false for a package that is not found, for a null name, or for any other exception.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			String pkgName;
			if (packageName.contains("&")) {
				pkgName = packageName.substring(0, packageName.indexOf("&"));
			} else {
				pkgName = packageName;
			}
			PackageInfo i = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
			if (i != null) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
}
