/*
 * Checks that the network monitor service is exported, registers one network callback when
 * created, and starts the home screen when a network becomes available.
 */
package com.alvenex.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.alvenex.meeting.activity.HomeActivity;
import com.alvenex.meeting.service.NetworkMonitorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {

    @Test
    public void aNetworkComingUpOpensTheHomeScreen() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        assertTrue("the system can start it", RuntimeEnvironment.getApplication().getPackageManager()
                .getServiceInfo(new ComponentName(RuntimeEnvironment.getApplication(), NetworkMonitorService.class), 0).exported);
        Robolectric.buildService(NetworkMonitorService.class).create();
        // Exactly one callback must be registered, so the test can take the first one and drive it
        // directly.
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());

        // The test calls onAvailable itself with the active network, as the system would when a
        // network comes up.
        shadowOf(connectivity).getNetworkCallbacks().iterator().next().onAvailable(connectivity.getActiveNetwork());
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The service starts the screen from outside any activity, which Android allows only with
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
