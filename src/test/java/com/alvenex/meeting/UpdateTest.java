/*
 * Robolectric tests of the update flow against the mock server. The list and home screens fetch
 * /app/newVersion and show one "版本更新" dialog. Its update button starts VersionUpdateService with
 * the file url, and its cancel button closes the screen when install is forced. A missing
 * phone-state or install-source permission is requested first. The service saves the download at
 * Config.getApkPath and opens the installer, or puts the HTTP failure in its notification.
 */
package com.alvenex.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import com.alvenex.meeting.activity.AppListActivity;
import com.alvenex.meeting.activity.HomeActivity;
import com.alvenex.meeting.service.VersionUpdateService;
import com.alvenex.meeting.util.CheckUpdateVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends ServerTestSupport {

    @Test
    public void serverVersionIsNewerPartByPart() {
        // Sets the installed version that the comparisons run against.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.5.3";
        for (String newer : new String[]{"3.0.0", "2.6.0", "2.5.4"}) assertTrue(newer, CheckUpdateVersion.isUpdate(newer));
        // Equal and older versions are not newer against 2.5.3, and neither are versions with
        // fewer parts, such as 2.6 or 3.
        for (String notNewer : new String[]{"2.5.3", "1.9.9", "2.4.9", "2.5.2", "2.6", "3"}) {
            assertFalse(notNewer, CheckUpdateVersion.isUpdate(notNewer));
        }
    }

    private AppListActivity screen;

    /**
     * forceInstall goes into the server's JSON as given: the tests use 0 for an optional update
     * and 1 for a forced one.
     */
    private void offerVersion(int forceInstall) {
        answer("/app/newVersion", "{\"data\":{\"number\":\"1.0.1\",\"url\":\"" + server.url("/new.apk")
                + "\",\"content\":\"修复问题\",\"forceInstall\":" + forceInstall + "}}");
    }

    private static boolean latestDialogShows(String title) {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest != null && latest.isShowing() && title.equals(String.valueOf(shadowOf(latest).getTitle()));
    }

    /**
     * A list screen built without extras still runs the update check on start.
     */
    private AlertDialog updateDialog(int forceInstall) throws Exception {
        offerVersion(forceInstall);
        screen = Robolectric.buildActivity(AppListActivity.class).setup().get();
        return shownUpdateDialog();
    }

    private AlertDialog shownUpdateDialog() throws Exception {
        waitUntil(() -> latestDialogShows("版本更新"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复问题", shadowOf(dialog).getMessage().toString());
        // Counting the shown dialogs that are still showing with the update title makes sure the
        // check did not open a second copy.
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(shown -> shown.isShowing() && "版本更新".equals(String.valueOf(shadowOf(shown).getTitle()))).count());
        return dialog;
    }

    @Test
    public void updateStartsTheDownloadAndForcedCancelClosesTheScreen() throws Exception {
        // With install optional, the positive button starts the download service and leaves the
        // screen open.
        updateDialog(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(VersionUpdateService.class.getName(), service.getComponent().getClassName());
        assertEquals(server.url("/new.apk").toString(), service.getStringExtra("url"));

        assertFalse(screen.isFinishing());
        // updateDialog replaces screen, so this waits on the new, forced screen.
        updateDialog(1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(screen::isFinishing);
    }

    @Test
    public void grantingPhoneStateGoesOnToTheUpdateCheck() throws Exception {
        offerVersion(0);
        for (Class<? extends Activity> type : Arrays.asList(AppListActivity.class, HomeActivity.class)) {
            // The permission is denied before each screen starts, so the screen asks for it with
            // request code 1001 before the update check.
            shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
            Activity activity = Robolectric.buildActivity(type).setup().get();
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            assertEquals(1001, asked.requestCode);
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            activity.onRequestPermissionsResult(1001, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            // Cancelling the dialog keeps the next pass's count of showing update dialogs at one.
            shownUpdateDialog().cancel();
        }
    }

    @Test
    public void returningFromTheInstallSettingsShowsTheUpdate() throws Exception {
        offerVersion(0);
        // Without the install-source permission, a "提示" dialog comes first. Its positive button
        // opens the unknown-sources settings for result 7006.
        shadowOf(app).denyPermissions(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        screen = Robolectric.buildActivity(AppListActivity.class).setup().get();
        waitUntil(() -> latestDialogShows("提示"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals(7006, settings.requestCode);

        // Installs become allowed before the settings result returns, and then the update dialog
        // must appear.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_OK, null);
        shownUpdateDialog();
    }

    private void download(String url) {
        // Builds the download service with the url extra and sends it one start command.
        Robolectric.buildService(VersionUpdateService.class, new Intent().putExtra("url", url)).create().startCommand(0, 1);
    }

    @Test
    public void downloadedFileGoesToTheInstaller() throws Exception {
        answers.put("/new.apk", new MockResponse().setBody("APK-BYTES"));
        download(server.url("/new.apk").toString());
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer receives a file provider content URI, not a file path.
        assertEquals("content://com.alvenex.meeting.fileprovider/apk/meeting.apk", install.getData().toString());
        assertEquals("APK-BYTES", new String(Files.readAllBytes(Paths.get(Config.getApkPath())), "UTF-8"));
    }

    @Test
    public void failedDownloadIsShownInTheNotification() throws Exception {
        // The dispatcher has no answer for this path, so it returns 404, and the notification must
        // show that code.
        download(server.url("/missing.apk").toString());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        waitUntil(() -> {
            for (StatusBarNotification shown : notifications.getActiveNotifications()) {
                if (("下载失败：HTTP 404").equals(shown.getNotification().extras.getString(Notification.EXTRA_TEXT))) return true;
            }
            return false;
        });
    }
}
