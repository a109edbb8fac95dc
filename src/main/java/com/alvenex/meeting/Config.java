package com.alvenex.meeting;

import android.os.Environment;

import java.io.File;

public class Config {
    /**
     * 服务器地址. A setting: the system property meeting.server, which a run points at its server,
     * e.g. -Dmeeting.server=http://localhost:8080/
     */
    public static final String BASE_URL = System.getProperty("meeting.server", "http://localhost:8080/");

    /** 最新版本 */
    public static final String UPDATE_URL = BASE_URL + "app/newVersion";

    /** Bugly 的 App ID and the address that it reports to, settings too */
    public static final String BUGLY_APP_ID = System.getProperty("meeting.bugly.appId", "");
    public static final String BUGLY_SERVER_URL =
            System.getProperty("meeting.bugly.server", "https://android.bugly.qq.com/rqd/async");

    /**
     * 下载的安装包: in the app's external Download folder, which MyProvider shares (xml/file_paths).
     */
    public static String getApkPath() {
        File folder = MyApplication.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return new File(folder, "meeting.apk").getPath();
    }
}
