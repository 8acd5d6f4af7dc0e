/*
 * Checks that SettingActivity asks for storage permission through PermissionActivity only while
 * read or write storage is denied. The result code it gets back decides whether the screen closes.
 */
package com.telvilio.nbreport2;

import android.Manifest;
import android.content.Intent;

import com.xuan.library.activity.PermissionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PermissionTest extends AppTestBase {

    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
    }

    @Test
    public void asksWhileMissingAndARefusalCloses() {
        signInHeadOffice();
        open();
        // With both permissions granted, opening the screen starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingActivity setting = open();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        // Result code 0 keeps the screen open, while code 1 finishes it.
        shadowOf(setting).receiveResult(ask, 0, null);
        assertFalse(setting.isFinishing());
        shadowOf(setting).receiveResult(ask, 1, null);
        assertTrue(setting.isFinishing());
    }
}
