// Stand-in for the ad SDK's app list helper: the installed apps that are not system apps,
// by package name.
package com.lanvarix.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.HashMap;
import java.util.Map;

public class AppInfoTools {
	public static Map<String, ApplicationInfo> getThirdAppMap(Context context) {
		Map<String, ApplicationInfo> map = new HashMap<String, ApplicationInfo>();
		for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
			if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				map.put(info.packageName, info);
			}
		}
		return map;
	}
}
