/*
 * Robolectric tests of the app's dialogs on a bare activity, with the main looper's clock advanced
 * by hand. The custom two-button dialog appears only between 200 and 300 ms after show, fills in
 * its title and message, and closes on its confirm button or on cancelAndHideKey. The loading
 * dialog from ProgressUtils.applyProgressBar shows as soon as the transformer is applied. It
 * closes when the request completes or is disposed, even after the screen finishes.
 */
package com.alvenex.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.alvenex.meeting.util.JyCustomDialog;
import com.alvenex.meeting.util.MyProgressDialog;
import com.alvenex.meeting.util.ProgressUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void twoButtonDialogShowsAfterItsDelayAndRightButtonCancels() {
        JyCustomDialog dialog = new JyCustomDialog(activity).createTwoButtonDialog()
                .setTitle("提示").setMessage("确定退出吗？").setRightBtnClick("确定", 0, 0, null);
        dialog.show();
        // At 200 ms the delayed show has not run yet; 100 ms later it has.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(dialog.isShowing());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("提示", ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("确定退出吗？", dialog.getMsg().getText().toString());

        // The confirm button closes the dialog even though its click handler was passed as null.
        shown.findViewById(R.id.bt_confirm).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadingDialogShowsItsMessageUntilTheRequestEnds() {
        PublishSubject<String> request = PublishSubject.create();
        Observable<String> loading = request.compose(ProgressUtils.applyProgressBar(activity, "加载中..."));
        // The dialog is already showing before anything subscribes.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MyProgressDialog && dialog.isShowing());
        assertEquals("加载中...", ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());

        loading.subscribe();
        request.onNext("answer");
        // An item alone leaves the dialog open; only completion, once the main looper is idled,
        // closes it.
        assertTrue(dialog.isShowing());
        request.onComplete();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void twoButtonDialogWithoutInputOrImageTakesTheirCalls() {
        JyCustomDialog dialog = new JyCustomDialog(activity).createTwoButtonDialog()
                .setImage(R.drawable.icon_wait).setEditText("备注");
        // This layout has no input field, yet reading the input returns an empty string instead of
        // failing.
        assertEquals("", dialog.getInputMsg());
        dialog.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(dialog.isShowing());
        dialog.cancelAndHideKey();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadingDialogIsDismissedWhenTheRequestIsDisposedOrTheScreenFinishes() {
        PublishSubject<String> request = PublishSubject.create();
        Disposable disposed = request.compose(ProgressUtils.applyProgressBar(activity, "加载中...")).subscribe();
        Dialog first = ShadowDialog.getLatestDialog();
        // Disposing the subscription before any item arrives also closes the dialog.
        disposed.dispose();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShowing());

        request.compose(ProgressUtils.applyProgressBar(activity, "加载中...")).subscribe();
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        // Finishing the activity first must not leave the dialog open when the request completes.
        activity.finish();
        request.onComplete();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isShowing());
    }
}
