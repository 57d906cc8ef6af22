// Stand-in for the ad SDK's ad display: it shows nothing.
package com.lanvarix.sdk.drive;

import android.content.Context;

public class DriveManager {
	public DriveManager(Context context, String title, String ad, int urlType, String url,
			String icon, String adIntroduce, String adVersion, String[] screenshots,
			String adPackageName) {
	}

	public void startPushAD(boolean notify) {
	}
}
