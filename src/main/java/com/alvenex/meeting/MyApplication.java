/*
 * Keeps the running Application and its application context in statics once onCreate has run, so
 * code without a Context (Config.getApkPath, RequestDownload) can reach them; both read null
 * before that.
 */
package com.alvenex.meeting;

import android.app.Application;
import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class MyApplication extends Application {
    public static Context context;
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * 初始化 Bugly 崩溃上报. Called only once the privacy screen has been agreed to.
     */
    public void initBugly() {
        // The report address and the app ID both come from system properties that Config reads.
        CrashReport.setServerUrl(Config.BUGLY_SERVER_URL);
        CrashReport.initCrashReport(getApplicationContext(), Config.BUGLY_APP_ID, false);
    }
}
