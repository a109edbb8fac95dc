/*
 * Robolectric tests of the app list screen, which gets its apps as a parcelable list under the
 * "data" extra. The first test decodes three apps with Gson and waits for their cards. It then
 * moves the selection with left and right key events through onKeyDown and checks that Enter
 * starts HomeActivity with the chosen app's url. The second test gives no extra or an empty list
 * and checks that the keys still start the home screen, without a url.
 */
package com.alvenex.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvenex.meeting.activity.AppListActivity;
import com.alvenex.meeting.activity.HomeActivity;
import com.alvenex.meeting.bean.AppDataBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp")
public class AppListTest extends ServerTestSupport {

    @Test
    public void cardsWrapAroundAndEnterOpensTheSelectedApp() throws Exception {
        AppDataBean bean = new Gson().fromJson("{\"data\":[{\"name\":\"签到\",\"url\":\"http://site/a\"},"
                + "{\"name\":\"议程\",\"url\":\"http://site/b\"},{\"name\":\"投票\",\"url\":\"http://site/c\"}]}", AppDataBean.class);
        // The extra accepts only an ArrayList, so the decoded list is copied into one.
        Intent intent = new Intent(app, AppListActivity.class).putParcelableArrayListExtra("data", new ArrayList<>(bean.getData()));
        AppListActivity activity = Robolectric.buildActivity(AppListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // View holders exist only after the list has laid out, so the test waits until the third
        // card has one before reading the names.
        waitUntil(() -> list.findViewHolderForAdapterPosition(2) != null);
        for (int i = 0; i < 3; i++) {
            TextView name = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvAppName);
            assertEquals(bean.getData().get(i).getName(), name.getText().toString());
        }

        // With the selection on the first card, left wraps to the last index, 2, and right from 2
        // wraps back to 0.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(2, activity.adapter.getSelectedItem());
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(0, activity.adapter.getSelectedItem());
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        activity.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("http://site/b", home.getStringExtra("url"));
    }

    @Test
    public void withoutAppsTheKeysOpenTheHomeScreenWithoutUrl() throws Exception {
        Intent withoutData = new Intent(app, AppListActivity.class);
        Intent emptyList = new Intent(app, AppListActivity.class).putParcelableArrayListExtra("data", new ArrayList<AppDataBean.DataBean>());
        // A missing extra and an empty list must behave the same way.
        for (Intent intent : Arrays.asList(withoutData, emptyList)) {
            AppListActivity activity = Robolectric.buildActivity(AppListActivity.class, intent).setup().get();
            for (int key : new int[]{KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER}) {
                activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
            }
            // getNextStartedActivity removes the intent it returns, so the two calls require two
            // started screens, both without a url. With fewer, the second call gets null and the
            // test fails.
            assertNull(shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
            assertNull(shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        }
    }
}
