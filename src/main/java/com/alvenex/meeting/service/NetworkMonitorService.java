/*
 * Registers a default-network callback when the service is created and brings HomeActivity forward
 * whenever a default network becomes available. START_STICKY asks the system to recreate the
 * service after it is killed, and onCreate then registers again. onDestroy unregisters the same
 * callback instance, and binding is not supported.
 */
package com.alvenex.meeting.service;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.IBinder;

import com.alvenex.meeting.activity.HomeActivity;

public class NetworkMonitorService extends Service {
    /**
     * One field instance is passed to both register and unregister; the system matches callbacks
     * by object identity.
     */
    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            /** 在连接上网络的时候会执行 */
            Intent intent = new Intent(NetworkMonitorService.this, HomeActivity.class);
           // A Service has no task of its own, so starting an activity from it needs
           // FLAG_ACTIVITY_NEW_TASK.
           intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            }

    };


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;

    }

    @Override
    public void onCreate() {
        super.onCreate();
        /** 注册默认网络的监听 */
        ConnectivityManager cmgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (cmgr != null) {
            // Available from API 24. If a default network already exists, onAvailable is called
            // soon after registration, so HomeActivity may open right away.
            cmgr.registerDefaultNetworkCallback(networkCallback);
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        ConnectivityManager cmgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        if (cmgr != null) {
            cmgr.unregisterNetworkCallback(networkCallback);
        }

    }
}
