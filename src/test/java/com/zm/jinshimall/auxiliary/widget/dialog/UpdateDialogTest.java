/*
 * Checks the update offer made when the app starts. The server publishes a release, and the main
 * screen asks Android, through the unknown-app-sources settings screen, to allow installs from the
 * app. Once that is allowed, the main screen shows UpdateDialog. Confirming an optional update
 * downloads the file into the app's downloads folder with a progress bar, and closing the dialog
 * unregisters its broadcast receiver. A forced update hides the cancel button and stays open
 * through back presses.
 */
package com.zm.jinshimall.auxiliary.widget.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.entrance.MainActivity;
import com.zm.jinshimall.entrance.MainScreenBase;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J10: the home tab offers a newer version; after allowing installs from the app, the update file is downloaded. */
public class UpdateDialogTest extends MainScreenBase {

    /** The update dialog, wherever the home popup banner (shown when its answer comes) stands among the dialogs. */
    private static UpdateDialog updateDialog() {
        // The home popup may be shown before or after the update dialog, so the latest dialog
        // cannot be relied on; get() throws if no update dialog is shown.
        return (UpdateDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpdateDialog).findFirst().get();
    }

    @Test
    public void aNewerVersionIsOfferedAndItsFileDownloaded() throws Exception {
        // The returned bytes are what the server serves for the release, kept to compare with the
        // downloaded file.
        byte[] apk = server.app.release(2, 0, "行情刷新更快");
        MainActivity main = startMain();
        // The splash's start of the main screen carries request code -1; waiting for another code
        // waits for the install-permission request.
        await(() -> shadowOf(main).peekNextStartedActivityForResult().requestCode != -1); // not the splash's plain start
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent; // Android asks to allow installs from this app
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true); // the user allows it there
        // The settings screen reports RESULT_CANCELED even when the user allowed installs, so the
        // app has to re-check the permission itself on the result before showing the dialog.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null); // that screen sets no result

        UpdateDialog dialog = updateDialog();
        assertEquals("行情刷新更快", ((TextView) dialog.findViewById(R.id.update_dialog_message)).getText().toString());
        TextView ok = (TextView) dialog.findViewById(R.id.update_dialog_message_ok);
        ok.performClick();
        // The confirm button's label changes to the finished text once the whole file is written,
        // and the progress bar then stands at 100.
        await(() -> "下载完成".equals(ok.getText().toString()));
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.update_dialog_progress)).getProgress());
        File file = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "示例商城_2.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        dialog.findViewById(R.id.update_dialog_message_cancel).performClick();
        // No receiver for ACTION_REFRESH remains once the dialog is cancelled, which shows the
        // dialog's receiver was unregistered.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("ACTION_REFRESH")).isEmpty()); // it no longer listens
    }

    @Test
    public void aForcedUpdateCannotBeDeclined() throws Exception {
        // With installs already allowed, no settings request comes first and the dialog appears
        // straight away.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true); // allowed earlier
        // The release has empty notes, so the dialog falls back to its default message checked
        // below.
        server.app.release(3, 1, "");
        startMain();
        await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof UpdateDialog));
        UpdateDialog dialog = updateDialog();
        assertEquals("修复已知bug", ((TextView) dialog.findViewById(R.id.update_dialog_message)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.update_dialog_message_cancel).getVisibility());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back on a forced update is handled by the app's press-twice-to-exit prompt instead of
        // dismissing the dialog.
        assertEquals("再按一次退出应用程序", toast());
        assertTrue(dialog.isShowing());
    }
}
