package com.alvenex.meeting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.alvenex.meeting.activity.HomeActivity;
import com.alvenex.meeting.dsbridge.DWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ServerTestSupport {

    @Test
    public void loadsTheUrlAndAnswersThePageThroughTheBridge() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("url", "http://site/checkin")).setup().get();
        ShadowWebView webView = shadowOf((DWebView) activity.findViewById(R.id.webView));
        assertEquals("http://site/checkin", webView.getLastLoadedUrl());
        assertEquals(DEVICE_ID, ((HomeActivity) webView.getJavascriptInterface("android")).getDeviceId_2());

        Object bridge = webView.getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        for (String[] expected : new String[][]{{"getDeviceId", DEVICE_ID}, {"getDeviceName", Build.MODEL}}) {
            assertEquals(true, call.invoke(bridge, expected[0], "{\"data\":{},\"_dscbstub\":\"answered\"}"));
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertEquals("window.answered.apply(null,[\"{\\\"code\\\":200,\\\"data\\\":\\\"\\\"}\"])", webView.getLastEvaluatedJavascript());
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertEquals("window." + expected[0] + "Result.apply(null,[\"" + expected[1] + "\"])", webView.getLastEvaluatedJavascript());
        }
        assertEquals(false, call.invoke(bridge, "getNothing", "{}"));
    }
}
