/*
 * Decides whether a version string from the server is newer than the installed app's versionName
 * by comparing their dot-separated parts as numbers.
 */
package com.alvenex.meeting.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alvenex.meeting.MyApplication;

public class CheckUpdateVersion {
	private static final int VERSION_NUMBER_LENTH = 3;//版本号的长度.
	/**
	 * 检查升级，0~2位版本号比较
	 * @param serverVersion
	 * @return 服务器版本较新时返回 true
	 */
	public static boolean isUpdate( final String serverVersion) {

		// A null server version always counts as not newer.
		if (serverVersion == null) {
			return false;
		}
		PackageInfo info = null;
		PackageManager manager = MyApplication.context.getPackageManager();
		try {
			info = manager.getPackageInfo(MyApplication.context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String localVersion = info.versionName;
		Log.d("sglei-update", "serverVersion = " + serverVersion + ", localVersion = " + localVersion);
		int flag = 0;
		String[] versionDatailLocal   = localVersion.split("\\.");
		String[] versionDatailServer = serverVersion.split("\\.");
		if (versionDatailLocal.length >= VERSION_NUMBER_LENTH && versionDatailServer.length >= VERSION_NUMBER_LENTH) {
			// The first unequal part decides. For example, local 1.2.3 against server 1.3.0: part
			// 0 is equal, then 2 < 3 sets flag to 1, so the result is true. A part that is not a
			// number makes parseInt throw NumberFormatException.
			for (int i = 0; i < VERSION_NUMBER_LENTH ; i ++) {
				if (Integer.parseInt(versionDatailLocal[i]) > Integer.parseInt(versionDatailServer[i])) {
					flag = 0;
					break;
				} else if (Integer.parseInt(versionDatailLocal[i]) ==  Integer.parseInt(versionDatailServer[i])) {
					//该位版本号一样的情况下, 需要比较下一位的版本号.
					flag = 0;
				} else {
					flag = 1;
					break;
				}
			}
		}
		return flag == 1;
	}
}
