/*
 * Builds and posts one notification at a time through a fluent API. createNotification must come
 * first: it stores the id and channel id, creates the channel on API 26 and above, and creates the
 * builder that every setter and update uses. showNotification posts under the stored id, and
 * updateProgress posts again under the same id, so the existing notification changes in place. The
 * NotificationManager is fetched lazily and cached.
 */
package com.alvenex.meeting.util;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class NotificationUtil extends ContextWrapper {
    private NotificationManager manager;
    private NotificationCompat.Builder builder;
    private String channelId;
    /**
     * Shared by showNotification, cancel and updateProgress; a new createNotification replaces it,
     * so this object can then no longer cancel the earlier notification.
     */
    private int id;
    private Bitmap mLargeIcon;

    public NotificationUtil setSmallIcon( int iconResId) {
        builder.setSmallIcon(iconResId);
        return this;
    }
    public NotificationUtil setLargeIcon(Bitmap bitmap) {
        mLargeIcon = bitmap;
        builder.setLargeIcon(bitmap);
        return this;
    }
    public NotificationUtil setContentTitle(String contentTitle){
        builder.setContentTitle(contentTitle);
        return this;
    }
    public NotificationUtil setContentText(String contentText){
        builder.setContentText(contentText);
        return this;
    }
    public NotificationUtil setContentIntent(PendingIntent intent){
        builder.setContentIntent(intent);
        return this;
    }
    public NotificationUtil(Context base) {
        super(base);
    }
    //下面是实现
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelName, boolean sound, boolean vibrate, Uri soundUri ) {
        //如果API级别>=26
        NotificationChannel channel = new NotificationChannel(channelId, channelName,
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableVibration(true);
        // 不需要震动时使用空的震动模式
        if(!vibrate) {
            channel.setVibrationPattern(new long[]{0});
        }
        // With sound false the channel has no sound. With sound true and a null uri the channel
        // keeps its default sound.
        if( !sound ){
            channel.setSound(null,null);
        }else if( soundUri != null ){
            AudioAttributes audioAttributes = new AudioAttributes.Builder().build();
            channel.setSound( soundUri, audioAttributes );
        }
        // Once a channel with this id exists, its sound and vibration stay as first created, and a
        // later call with other settings does not change them.
        getManager().createNotificationChannel(channel);
    }
    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }
    @TargetApi(Build.VERSION_CODES.O)
    private NotificationCompat.Builder getChannelNotification() {
        return new NotificationCompat.Builder(getApplicationContext(),channelId)
                .setAutoCancel(true);
    }
    //API级别小于等于25的处理
    private NotificationCompat.Builder getNotification_25() {
        return new NotificationCompat.Builder(getApplicationContext(),channelId)
                .setAutoCancel(true);
    }
    /**
     * The channel is created before the builder, so the builder's channel id already refers to an
     * existing channel when posted.
     */
    public NotificationUtil createNotification(int id,  String channelId, String channelName, boolean sound, boolean vibrate, Uri soundUri ) {
        this.id = id;
        this.channelId = channelId;
        //初始化通知构造者
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(channelName, sound, vibrate, soundUri);
            builder = getChannelNotification();
        } else {
            builder = getNotification_25();
        }
        builder.setDefaults(8);
        return this;
    }

    public NotificationUtil showNotification() {
        Log.d("sglei-notify", "id = " +id );
        getManager().notify(id, builder.build());
        return this;
    }


    public void cancel(){
        getManager().cancel(id);
    }

    /**
     * Reads the manager field directly, so showNotification (or channel creation on API 26+) must
     * have run first. For example, 100 and 40 shows the bar at 40%, and indeterminate true shows
     * an animated bar that ignores both numbers.
     */
    public void updateProgress(int maxProgress, int progress, boolean indeterminate){
        builder.setProgress(maxProgress, progress, indeterminate);
        manager.notify(id, builder.build());

    }
    /**
     * Empty text keeps the previous content text and updates only the bar.
     */
    public void updateProgress(String text, int maxProgress, int progress, boolean indeterminate ){
        if (!TextUtils.isEmpty(text)){
            builder.setContentText(text);
        }
        builder.setProgress(maxProgress, progress, indeterminate);
        manager.notify(id, builder.build());
    }

    /**
     * Callers can set further options here; they take effect at the next build in showNotification
     * or updateProgress.
     */
    public NotificationCompat.Builder getBuilder() {
        return builder;
    }
}
