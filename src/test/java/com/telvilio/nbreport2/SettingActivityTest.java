/*
 * Checks the settings screen: it shows the version label, clears the image cache only after the
 * confirm dialog is accepted, and exit finishes the screen and opens login.
 */
package com.telvilio.nbreport2;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.telvilio.nbreport2.UIBase.LoadImgFromUrl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AppTestBase {

    /**
     * Clicks a button of the newest dialog, then idles the main looper so that work posted by the
     * click runs before the next assertion.
     */
    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsVersionClearsCacheAfterAskingAndExitsToLogin() throws Exception {
        signInHeadOffice();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class)).setup().get();
        assertEquals("Android  V2.0.1", ((TextView) setting.findViewById(R.id.textView_version)).getText().toString());

        // A file is created in the image album folder so that clearing has something to delete;
        // mkdirs makes sure the folder exists first.
        File image = new File(LoadImgFromUrl.ALBUM_PATH, "a.jpg");
        image.getParentFile().mkdirs();
        image.createNewFile();
        setting.findViewById(R.id.setting_activity_btn_clearcache).performClick();
        assertEquals("是否清除缓存", dialogMessage());
        // Declining must keep the file; the second click then accepts, which must delete it.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(image.exists());
        setting.findViewById(R.id.setting_activity_btn_clearcache).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(image.exists());

        setting.findViewById(R.id.setting_activity_btn_exit).performClick();
        assertTrue(setting.isFinishing());
        startNext(LoginActivity.class);
    }
}
