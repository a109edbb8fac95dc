/*
 * Exposes the device id and model name to JavaScript running in a DWebView. Each method first
 * passes the completion handler to HomeActivity.handlerSuccessCallBack. It then sends its value by
 * calling a named JavaScript handler rather than through that handler, and ignores what JavaScript
 * returns. The activity and web view are fixed at construction.
 */
package com.alvenex.meeting.jsapi;

import android.os.Build;
import android.webkit.JavascriptInterface;

import com.alvenex.meeting.activity.HomeActivity;
import com.alvenex.meeting.dsbridge.CompletionHandler;
import com.alvenex.meeting.dsbridge.DWebView;
import com.alvenex.meeting.dsbridge.OnReturnValue;
import com.alvenex.meeting.util.DeviceUtil;

public class DeviceApi {
    private HomeActivity activity;
    private DWebView webView;

    public DeviceApi(HomeActivity activity, DWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public void getDeviceId(Object msg, CompletionHandler handler) {
        activity.handlerSuccessCallBack(handler);
        // The id comes from DeviceUtil for this activity and is sent as the only argument to the
        // JavaScript handler "getDeviceIdResult".
        String deviceid = DeviceUtil.getDeviceId(activity);
        webView.callHandler("getDeviceIdResult", new Object[]{
                deviceid
        }, new OnReturnValue<String>() {
            @Override
            public void onValue(String retValue) {

            }
        });
    }

    @JavascriptInterface
    public void getDeviceName(Object msg, CompletionHandler handler) {
        activity.handlerSuccessCallBack(handler);
        // Build.MODEL, the device's model name, is sent as the only argument to
        // "getDeviceNameResult".
        webView.callHandler("getDeviceNameResult", new Object[]{
                Build.MODEL
        }, new OnReturnValue<String>() {
            @Override
            public void onValue(String retValue) {

            }
        });
    }
}
