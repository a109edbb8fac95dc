/*
 * Robolectric tests of the device ID screen against the mock server. On start, the screen
 * registers the device, sends a heartbeat with its ID and fetches its apps. One app sends it
 * straight to HomeActivity with that app's url, and two go to AppListActivity with the list. A
 * refused app request is toasted with the server's message, and an unreachable server shows the
 * offline status.
 */
package com.alvenex.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alvenex.meeting.activity.AppListActivity;
import com.alvenex.meeting.activity.HomeActivity;
import com.alvenex.meeting.activity.ShowDeviceIdActivity;
import com.alvenex.meeting.bean.AppDataBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceScreenTest extends ServerTestSupport {
    /**
     * One app entry in the server's JSON. The second test copies it under another name.
     */
    private static final String APP = "{\"name\":\"签到\",\"url\":\"http://site/checkin\",\"iconUrl\":\"\"}";

    private ShowDeviceIdActivity start() {
        return Robolectric.buildActivity(ShowDeviceIdActivity.class).setup().get();
    }

    private String status(ShowDeviceIdActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvConnectionStatus)).getText().toString();
    }

    @Test
    public void registeredDeviceWithOneAppOpensHomeAndBeats() throws Exception {
        answer("/device/register", "{\"code\":200}");
        answer("/device/heart", "{\"code\":200}");
        answer("/device/apps", "{\"code\":200,\"data\":[" + APP + "]}");
        ShowDeviceIdActivity activity = start();
        // The answers come back later, so the test idles the main looper until a screen has been
        // started. Peeking leaves the intent for the next line to take.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("http://site/checkin", home.getStringExtra("url"));
        assertEquals("在线", status(activity));
        assertEquals("设备ID:" + DEVICE_ID, ((TextView) activity.findViewById(R.id.tvDeviceId)).getText().toString());
        // Each request carries the device ID as a query parameter, which the recorded paths keep.
        assertTrue(requests.contains("/device/register?deviceId=" + DEVICE_ID));
        assertTrue(requests.contains("/device/heart?deviceId=" + DEVICE_ID));
    }

    @Test
    public void twoAppsOpenTheAppList() throws Exception {
        // No heartbeat answer is set here, so that request gets a 404, yet the app list must still
        // open.
        answer("/device/register", "{\"code\":200}");
        answer("/device/apps", "{\"code\":200,\"data\":[" + APP + "," + APP.replace("签到", "议程") + "]}");
        ShowDeviceIdActivity activity = start();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppListActivity.class.getName(), list.getComponent().getClassName());
        List<AppDataBean.DataBean> apps = list.getParcelableArrayListExtra("data");
        assertEquals("签到", apps.get(0).getName());
        assertEquals("议程", apps.get(1).getName());
    }

    @Test
    public void refusedAppsAreToastedAndNoServerIsOffline() throws Exception {
        answer("/device/register", "{\"code\":200}");
        answer("/device/apps", "{\"code\":401,\"msg\":\"设备未注册\"}");
        ShowDeviceIdActivity activity = start();
        // Registration succeeded, so the status stays online even though the app request was
        // refused with 401.
        waitUntil(() -> "设备未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("在线", status(activity));

        // With the server shut down, connections fail, so a new screen must show the offline
        // status.
        server.shutdown();
        ShowDeviceIdActivity offline = start();
        waitUntil(() -> "不在线".equals(status(offline)));
    }
}
