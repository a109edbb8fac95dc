/*
 * Checks that the home screen loads the url from its intent into its web view and answers the
 * page's bridge calls. The "android" interface is the activity itself. The call method of the
 * "_dsbridge" interface takes a method name and a JSON argument, returns whether that method
 * exists, and answers by evaluating scripts on the page.
 */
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
        while (requests.isEmpty()) Thread.sleep(10); Thread.sleep(500);
        ShadowWebView webView = shadowOf((DWebView) activity.findViewById(R.id.webView));
        assertEquals("http://site/checkin", webView.getLastLoadedUrl());
        assertEquals(DEVICE_ID, ((HomeActivity) webView.getJavascriptInterface("android")).getDeviceId_2());

        Object bridge = webView.getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        for (String[] expected : new String[][]{{"getDeviceId", DEVICE_ID}, {"getDeviceName", Build.MODEL}}) {
            // The page callback named by _dscbstub gets the first answer. The result then goes to
            // a global named after the method plus "Result".
            assertEquals(true, call.invoke(bridge, expected[0], "{\"data\":{},\"_dscbstub\":\"answered\"}"));
            assertNextScript(webView, "window.answered.apply(null,[\"{\\\"code\\\":200,\\\"data\\\":\\\"\\\"}\"])");
            assertNextScript(webView, "window." + expected[0] + "Result.apply(null,[\"" + expected[1] + "\"])");
        }
        // An unknown method name returns false.
        assertEquals(false, call.invoke(bridge, "getNothing", "{}"));
    }

    /** Runs the main looper's tasks one at a time (the update check may answer between them) until the page gets a script. */
    private static void assertNextScript(ShadowWebView webView, String expected) {
        // Stops after 100 tasks, so a missing script fails the assertion below instead of hanging.
        for (int i = 0; i < 100 && !expected.equals(webView.getLastEvaluatedJavascript()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(expected, webView.getLastEvaluatedJavascript());
    }
}
