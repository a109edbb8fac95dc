/*
 * Tests of the warehouse screen, MainActivity, which asks /warehouse/detail for the device ID and
 * keeps its polling in a kotlinx coroutine Job, updateMeetJob. A warehouseStatus of 3 fills both
 * panels with the detected look, and 1 hides them and shows the empty background. The second test
 * checks that the Job cancelled at pause really completes. It also checks that after three update
 * dialogs have been shown, only one is still showing.
 */
package com.alvenex.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.alvenex.meeting.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import kotlinx.coroutines.Job;

@RunWith(RobolectricTestRunner.class)
public class WarehouseTest extends ServerTestSupport {
    /**
     * warehouseStatus is left as %d so each test formats the state it needs. A quantity of 75
     * appears as 75% progress.
     */
    private static final String DETAIL = "{\"code\":200,\"data\":{\"warehouseStatus\":%d,\"warehouseName\":\"1号料仓\","
            + "\"quantity\":75,\"number\":\"PC01\",\"typeName\":\"水泥\",\"categoryModelId\":\"P.O 42.5\","
            + "\"inDate\":\"2026-12-17\",\"repertoryAmend\":\"36.5\"}}";

    /**
     * Kept as a controller so teardown can take the screen through pause, stop and destroy after
     * each test.
     */
    private ActivityController<MainActivity> screen;

    @After
    public void closeScreen() {
        screen.pause().stop().destroy();
    }

    private String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detectedFillsThePanelsAndEmptyHidesThem() throws Exception {
        answer("/warehouse/detail", String.format(DETAIL, 3));
        MainActivity activity = (screen = Robolectric.buildActivity(MainActivity.class).setup()).get();
        View right = activity.findViewById(R.id.linRight);
        waitUntil(() -> right.getVisibility() == View.VISIBLE);
        assertEquals("75%", text(activity, R.id.tvProgress));
        assertEquals("材料批次：PC01", text(activity, R.id.tvNo));
        assertEquals("料仓库存（t）：36.5", text(activity, R.id.tvRepertoryAmend));
        assertEquals(R.drawable.bg_detected, shadowOf(activity.findViewById(R.id.relRoot).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.icon_detected, shadowOf(activity.findViewById(R.id.icStatus).getBackground()).getCreatedFromResId());
        assertTrue(requests.contains("/warehouse/detail?deviceId=" + DEVICE_ID));

        answer("/warehouse/detail", String.format(DETAIL, 1));
        // Calling the query directly fetches the new state without waiting for the next poll.
        activity.queryMeetingByDeviceNumber(DEVICE_ID);
        waitUntil(() -> right.getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.relLeft).getVisibility());
        assertEquals(R.drawable.bg_empty, shadowOf(activity.findViewById(R.id.relRoot).getBackground()).getCreatedFromResId());
    }

    @Test
    public void pollingStopsAtPauseAndKeepsOneUpdateDialog() throws Exception {
        answer("/app/newVersion", "{\"data\":{\"number\":\"1.0.1\",\"url\":\"" + server.url("/new.apk")
                + "\",\"content\":\"修复问题\",\"forceInstall\":0}}");
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        // The field is private, so reflection reads the Job that was started before the pause.
        Field poll = MainActivity.class.getDeclaredField("updateMeetJob");
        poll.setAccessible(true);
        Job pausedPoll = (Job) poll.get(screen.get());
        screen.pause().resume();
        // Waits up to 25 seconds for the cancelled Job to complete; a poll that ignored
        // cancellation would keep it running.
        for (long end = System.currentTimeMillis() + 25_000; !pausedPoll.isCompleted() && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
        }
        assertTrue("the poll cancelled at pause still runs", pausedPoll.isCompleted());

        // Three update dialogs must have been shown over the screen's life, but only one of them
        // may still be showing.
        waitUntil(() -> ShadowDialog.getShownDialogs().stream()
                .filter(shown -> "版本更新".equals(String.valueOf(shadowOf(shown).getTitle()))).count() == 3);
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
    }
}
