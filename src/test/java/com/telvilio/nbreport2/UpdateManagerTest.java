/*
 * Checks UpdateManager's update flow from a login screen: the offer dialog is accepted, then the
 * package is downloaded and handed to an installer intent, or a failure dialog is shown when the
 * file cannot be fetched. The successful case compares the saved file byte for byte with the one
 * the test server serves and checks that the progress dialog reached 100 and was closed.
 */
package com.telvilio.nbreport2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.telvilio.nbreport2.Common.UpdateManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class UpdateManagerTest extends AppTestBase {

    /**
     * Builds a login screen only to host the dialogs, asks for an update from the given package
     * URL, checks the offer text and presses OK.
     */
    private void acceptUpdate(String apkUrl) {
        new UpdateManager(Robolectric.buildActivity(LoginActivity.class).setup().get()).checkUpdateInfo(apkUrl);
        assertEquals("有新版本，是否下载更新？", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void okDownloadsTheApkWithProgressAndHandsItToTheInstaller() throws Exception {
        acceptUpdate("[LocalHost]/UploadFile/nbreport2.apk");
        // Waits until an activity start is recorded, which the download must finish before.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is expected in the external storage root under the last path segment of the
        // install intent's URI.
        File apk = new File(Environment.getExternalStorageDirectory(), install.getData().getLastPathSegment());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/report-server/UploadFile/nbreport2.apk")), Files.readAllBytes(apk.toPath()));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ProgressDialog).findFirst().get();
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
    }

    @Test
    public void aFailedDownloadIsReported() {
        acceptUpdate("[LocalHost]/UploadFile/missing.apk");
        assertEquals("下载失败，请稍后重试！", dialogMessage());
        // A failed download must not start the installer.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
