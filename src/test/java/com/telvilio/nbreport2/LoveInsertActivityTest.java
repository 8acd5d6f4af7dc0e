/*
 * Opens the single-branch page the way QueryActivity does, then checks its header row and its
 * heart button. The heart shows love for a branch that is not yet a favourite and edit2 for one
 * that is, and clicking love adds the favourite. The controller field keeps the activity so that
 * closePage can destroy it after each test.
 */
package com.telvilio.nbreport2;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LoveInsertActivityTest extends AppTestBase {
    private ActivityController<LoveInsertActivity> controller;

    /** Detaches the page, so its loads still in flight find no window after the test. */
    @After
    public void closePage() {
        controller.destroy();
    }

    /** Opens the branch page as QueryActivity does. */
    private LoveInsertActivity open(String branch, String nick) {
        signInHeadOffice();
        controller = Robolectric.buildActivity(LoveInsertActivity.class, branchPage(branch, nick)).setup();
        return controller.get();
    }

    private static void waitForHeart(ImageButton heart, int drawable) {
        // Matches the heart by the resource id its drawable was created from. Callers wait on it
        // because the icon is not settled when the page opens.
        waitFor(() -> heart.getDrawable() != null && shadowOf(heart.getDrawable()).getCreatedFromResId() == drawable);
    }

    @Test
    public void showsTheBranchPageAndItsHeartAddsAFavourite() {
        LoveInsertActivity page = open("HN", "华南大区");
        ViewPager pager = page.findViewById(R.id.love_add_acticity_viewpaper);
        // One branch gives one page.
        assertEquals(1, pager.getAdapter().getCount());
        View head = row(pager, 0, 0);
        assertEquals("华南大区", text(head, R.id.subpage_list_item_tv_branch));
        // The header for HN counts three uploading stores out of three.
        assertEquals("上传门店数 3/3", text(head, R.id.subpage_list_item_tv_toldoor));
        ImageButton heart = page.findViewById(R.id.love_add_activity_btn_edit);
        waitForHeart(heart, R.drawable.love);
        try {
            heart.performClick();
            // After a successful add, the heart switches to edit2.
            assertEquals("收藏成功！", dialogMessage());
            assertEquals(R.drawable.edit2, shadowOf(heart.getDrawable()).getCreatedFromResId());
        } finally {
            // Removing the HN favourite of user 1 makes the next run start again with love.
            WebServiceTest.call(true, "DELETE FROM App_Report_LoveBranch WHERE USER_NO=1 AND BRANCH='HN'");
        }
    }

    @Test
    public void existingFavouriteShowsEdit() {
        waitForHeart(open("HD", "华东大区").findViewById(R.id.love_add_activity_btn_edit), R.drawable.edit2);
    }
}
