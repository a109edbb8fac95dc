package com.alvenex.meeting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Starts the app as Android would, under Robolectric, against the server that -Dmeeting.server
 * names (README). It does the host's part: the device's ANDROID_ID (-Dlaunch.androidId), the
 * permissions that the manifest asks for, granted as at install, the manifest's launcher intent,
 * each activity and service that the app asks Android to start, and the main looper, run in real
 * time for -Dlaunch.seconds. -Dlaunch.component (such as com.alvenex.meeting/.activity.MainActivity)
 * starts that activity or service directly, as the system does, in place of the launcher intent;
 * a network comes up once for the network callbacks that a started service registers. It prints each screen, dialog, toast and notification with its texts,
 * and presses as a user the buttons whose texts -Dlaunch.press lists (once each). -Dlaunch.keys
 * (such as RIGHT,LEFT,CENTER,ENTER) sends those D-pad keys to the activity in front, one every
 * 2 s after it came to front, as a remote would; [选中] goes before the texts of a view drawn enlarged.
 * -Dlaunch.starts=2 starts the app a second time after the first run has closed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private final List<String> toPress = new ArrayList<>(Arrays.asList(System.getProperty("launch.press", "").split(",")));
    private final Deque<String> keys = new ArrayDeque<>(Arrays.asList(System.getProperty("launch.keys", "").split(",")));
    private final Set<ConnectivityManager.NetworkCallback> networksUp = new HashSet<>();
    private long nextKey;
    private String lastShown = "";
    private int toastsShown;

    @Test
    public void run() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                System.getProperty("launch.androidId", "5e1f0c2a9b7d4e63"));
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        for (int start = 0; start < Integer.getInteger("launch.starts", 1); start++) {
            System.out.println("== 启动应用");
            lastShown = "";
            String component = System.getProperty("launch.component");
            start(component == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                    : new Intent().setComponent(ComponentName.unflattenFromString(component)));
            for (long end = System.currentTimeMillis() + 1000 * Long.getLong("launch.seconds", 30); System.currentTimeMillis() < end; ) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Intent intent;
                while ((intent = shadowOf(app).getNextStartedActivity()) != null) start(intent);
                while ((intent = shadowOf(app).getNextStartedService()) != null) startService(intent);
                while (!activities.isEmpty() && activities.peek().get().isFinishing()) {
                    activities.pop().pause().stop().destroy();
                    if (!activities.isEmpty()) activities.peek().restart().resume();
                }
                show();
                if (!activities.isEmpty() && !keys.isEmpty() && !keys.peek().isEmpty() && System.currentTimeMillis() >= nextKey) pressKey(keys.pop());
            }
            while (!activities.isEmpty()) activities.pop().pause().stop().destroy();
            System.out.println("== 应用已关闭");
        }
    }

    private void start(Intent intent) throws Exception {
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            System.out.println("-> 系统: " + intent.getAction() + " " + intent.getData() + " " + intent.getType());
            return;
        }
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        if (Service.class.isAssignableFrom(type)) {
            startService(intent);
            return;
        }
        if (!activities.isEmpty() && !activities.peek().get().isFinishing()) activities.peek().pause().stop();
        activities.push(Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup());
        nextKey = System.currentTimeMillis() + 2000;
    }

    private void pressKey(String key) throws Exception {
        System.out.println("  (按键 " + key + ")");
        int code = KeyEvent.class.getField(key.equals("ENTER") ? "KEYCODE_ENTER" : "KEYCODE_DPAD_" + key).getInt(null);
        activities.peek().get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activities.peek().get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        nextKey = System.currentTimeMillis() + 2000;
    }

    private void startService(Intent intent) throws Exception {
        System.out.println("-> 服务: " + intent.getComponent().getShortClassName());
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            if (networksUp.add(callback)) callback.onAvailable(connectivity.getActiveNetwork());
        }
    }

    private void show() {
        StringBuilder screen = new StringBuilder();
        Activity activity = activities.isEmpty() ? null : activities.peek().get();
        if (activity != null) {
            screen.append("[屏幕 ").append(activity.getClass().getSimpleName()).append("]");
            texts(activity.getWindow().getDecorView(), screen);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && owner != activity) owner = ((ContextWrapper) owner).getBaseContext();
            if (!dialog.isShowing() || owner != activity) continue;
            screen.append("\n  [对话框]");
            texts(dialog.getWindow().getDecorView(), screen);
        }
        for (StatusBarNotification notification : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            screen.append("\n  [通知] ").append(notification.getNotification().extras.get(Notification.EXTRA_TEXT));
        }
        if (!screen.toString().equals(lastShown)) System.out.println(lastShown = screen.toString());
        if (toastsShown < ShadowToast.shownToastCount()) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("  [提示] " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void texts(View view, StringBuilder screen) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.getScaleX() > 1) screen.append(" [选中]");
        if (view instanceof WebView) screen.append(" <网页 ").append(shadowOf((WebView) view).getLastLoadedUrl()).append(">");
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            screen.append(" | ").append(text);
            if (view.isClickable() && toPress.remove(text)) {
                System.out.println("  (按下 " + text + ")");
                view.post(view::performClick);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), screen);
        }
    }
}
