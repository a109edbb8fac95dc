/*
 * Downloads an APK from the intent's "url" extra, shows progress in a notification, and then opens
 * the system installer on the saved file. Download callbacks post to a Handler made in
 * onStartCommand. handleMessage then either starts the install or shows a toast, and stops the
 * service in both cases. notificationUtil is shared by the callbacks and the handler. An empty url
 * stops the service at once.
 */
package com.alvenex.meeting.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alvenex.meeting.Config;
import com.alvenex.meeting.R;
import com.alvenex.meeting.http.DownloadListener;
import com.alvenex.meeting.http.RequestDownload;
import com.alvenex.meeting.util.NotificationUtil;
import com.alvenex.meeting.util.ToastUtil;

public class VersionUpdateService extends Service implements Handler.Callback {
    private String appName = null;
    private Bitmap appIcon;
    private int smallIcon;
    private NotificationUtil notificationUtil;
    /**
     * The notification id and the two message codes only travel through this notification and
     * mHandler.
     */
    private static final int NOTIFICATION_ID = 0x2001;
    private static final int DOWNLOAD_SUCCESS_CODE = 0x1002;
    private static final int DOWNLOAD_FAIL_CODE = 0x1003;
    /**
     * Created in onStartCommand, which runs on the main thread, so handleMessage runs there
     * whatever thread the download listener calls from.
     */
    private Handler mHandler;

    public VersionUpdateService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
       Log.d("dlsvc-update", "onStartCommand flags = " + flags + ", startId = " + startId);
        String url = intent.getStringExtra("url");
        // Made before the url check, so it exists before downloadApk registers callbacks that post
        // to it.
        mHandler = new Handler(this);
        if (TextUtils.isEmpty(url)) {
            stopSelf();
        } else {
            ToastUtil.show("正在下载...");
            downloadApk(url);
        }
        // The system will not restart the service after it is killed, so an unfinished download is
        // not resumed.
        return START_NOT_STICKY;
    }

    private void downloadApk(String url) {
        appName = getApplication().getResources().getText(R.string.app_name).toString();
        appIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_logo_fz_max);
        smallIcon = R.drawable.icon_logo_fz_max;
        notificationUtil = new NotificationUtil(this);
        Uri defaultSoundUri = Uri.parse("android.resource://" + getPackageName() + "/raw/paizhao");
        // The notification starts at progress 0 out of 100 and uses a channel id made from the
        // package name plus "download".
        notificationUtil.createNotification(NOTIFICATION_ID, getPackageName() + "download", "download", false, false, defaultSoundUri)
                .setContentTitle(appName).setContentText("正在下载").setSmallIcon(smallIcon).setLargeIcon(appIcon)
                .showNotification().updateProgress(100, 0, false);
        // The file is saved to Config.getApkPath(); on success the listener returns a uri string
        // that handleMessage parses for the installer.
        RequestDownload.getInstance().download(getContentResolver(), url, Config.getApkPath(), new DownloadListener() {
            @Override
            public void onDownloadSuccess(String uri) {
                if (notificationUtil != null) {
                    notificationUtil.updateProgress("下载完成", 0, 0, true);
                }
                // The uri travels in a Bundle under the key "uri", which handleMessage reads back.
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("uri", uri);
                msg.setData(bundle);
                msg.what = DOWNLOAD_SUCCESS_CODE;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onDownloading(int progress) {
                // Odd percentages return early, so 0, 2, 4 … 100 update the notification while 1,
                // 3, 5 are skipped.
                if (progress % 2 != 0)//防止刷新通知过于频繁
                {
                    return;
                }
                if (notificationUtil != null) {
                    notificationUtil.updateProgress("下载" + progress + "%", 100, progress, false);
                }
            }

            @Override
            public void onDownloadFailed(String failStr) {
                if (notificationUtil != null) {
                    notificationUtil.updateProgress("下载失败：" + failStr, 0, 0, true);
                }
                // Sends an empty message because the failure text is already shown in the
                // notification.
                mHandler.sendEmptyMessage(DOWNLOAD_FAIL_CODE);
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Any other code matches no case and only returns false.
        switch (msg.what) {
            case DOWNLOAD_SUCCESS_CODE:
                String uri = msg.getData().getString("uri");
                Uri fileUri = Uri.parse(uri);
                // 安装应用
                Intent installintent = new Intent(Intent.ACTION_VIEW);
                // Needed because the installer activity is started from a service context.
                installintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
                    // Lets the installer activity read the file behind the uri through a
                    // read-permission grant.
                    installintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // This APK MIME type is what makes ACTION_VIEW resolve to the package installer.
                installintent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                startActivity(installintent);
                if (notificationUtil != null) {
                    // Removes the download notification once the installer has been launched.
                    notificationUtil.cancel();
                }
                stopSelf();

                break;
            case DOWNLOAD_FAIL_CODE:
                Toast.makeText(this, "文件下载失败，请检查网络设置", Toast.LENGTH_LONG).show();
                stopSelf();
                break;
        }
        // Returning false also passes the message to Handler.handleMessage, which does nothing
        // here because the Handler is not subclassed.
        return false;
    }
}
