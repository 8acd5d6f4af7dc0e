/*
 * Walks a store's photos from the main page: the folder list, one folder's grid of six, and the
 * viewer, which starts a new copy of itself for each swipe. Two tests build the viewer and the
 * folder list directly to check the ends of the swipe range and a store with 600 extra photo rows.
 * The last test pins down CustomAdapter's header state for each position and the status labels
 * shown in headers and rows.
 */
package com.telvilio.nbreport2;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;

import com.telvilio.nbreport2.Common.CustomAdapter;
import com.telvilio.nbreport2.Common.PinnedHeaderListView;
import com.telvilio.nbreport2.img_foldermstrActivity.ItemEntity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import static com.telvilio.nbreport2.RightPanelTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A store's photo folders, a folder's grid and the paged photo viewer; CustomAdapter's header rules. */
public class StorePhotosTest extends AppTestBase {

    /**
     * Feeds a down, a midway move and an up at height 100, 10 ms apart, straight into the
     * activity; 400 → 50 is a leftward swipe, which moves to the next photo, and 50 → 400 moves to
     * the previous one.
     */
    private static void swipe(img_foldermstrthreeActivity a, float from, float to) {
        a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 100, 0));
        a.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 100, 0));
        a.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, 100, 0));
    }

    @Test
    public void storePageOpensFoldersThenGridThenSwipedPhotos() {
        View r = row(openMain(), 2, 0);
        assertEquals("店铺照片查阅", text(r, R.id.subpage_list_item_tv_toldoor));
        r.findViewById(R.id.subpage_list_item_btn_daydoorsale).performClick();
        img_foldermstrActivity f = startNext(img_foldermstrActivity.class);
        assertEquals("上海南京路店", text(f, R.id.img_foldermstr_tv_name));
        PinnedHeaderListView l = (PinnedHeaderListView) list(f, R.id.img_foldermstr_listview);
        assertEquals(3, l.getCount());
        // The folder order is not assumed: SH01-2 is found by id, and if it is missing, -1 stays
        // and the getView call below fails.
        int six = -1;
        for (int k = 0; k < 3; k++) {
            ItemEntity e = (ItemEntity) l.getAdapter().getItem(k);
            if (e.getid().equals("SH01-2")) six = k;
            // Only folder SH01-3 lacks a fifth path.
            assertEquals(e.getid().equals("SH01-3"), e.getpath5() == null);
        }
        assertEquals("已提交", text(l.getAdapter().getView(six, null, l), R.id.title_istrue));
        l.performItemClick(null, six, six);
        img_foldermstrTwoActivity t = startNext(img_foldermstrTwoActivity.class);
        GridLayout g = t.findViewById(R.id.img_foldermstr_gy_data);
        assertEquals(6, g.getChildCount());
        // The fifth cell opens the viewer, whose counter is 1-based, so it reads 5/6.
        g.getChildAt(4).performClick();
        img_foldermstrthreeActivity p = startNext(img_foldermstrthreeActivity.class);
        assertEquals("5/6", text(p, R.id.img_foldermstr_tv_Yema));
        swipe(p, 400, 50);
        assertEquals("6/6", text(startNext(img_foldermstrthreeActivity.class), R.id.img_foldermstr_tv_Yema));
        // A swipe starts a new viewer and finishes the old one.
        assertTrue(p.isFinishing());
    }

    @Test
    public void aStoreWithHundredsOfPhotosStillListsItsFolders() {
        signInHeadOffice();
        // SYSTEM_RANGE(1, 600) yields X from 1 to 600, so the inserted photos get SEQ 101 to 700
        // in folder SH01-1.
        WebServiceTest.call(true, "INSERT INTO STORE_PHOTO SELECT 'SH01-1', 100 + X, 'C' || X, '0',"
                + " '[LocalHost]/UploadFile/Image/Photo/p1.png' FROM SYSTEM_RANGE(1, 600)");
        try {
            Intent i = new Intent(app, img_foldermstrActivity.class).putExtra("BRANCH", "SH01").putExtra("BRANCH_NICK", "x");
            img_foldermstrActivity f = Robolectric.buildActivity(img_foldermstrActivity.class, i).setup().get();
            assertEquals(3, list(f, R.id.img_foldermstr_listview).getCount());
        } finally {
            // Runs even when the assertion fails, removing exactly the rows added above so later
            // tests see the original photos.
            WebServiceTest.call(true, "DELETE FROM STORE_PHOTO WHERE SEQ > 100");
        }
    }

    @Test
    public void swipeStopsAtTheFirstAndLastPhoto() {
        signInHeadOffice();
        HashMap<String, String> one = new HashMap<>();
        one.put("PATH", "[LocalHost]/UploadFile/Image/Photo/p1.png");
        Bundle b = new Bundle();
        // INDEX is a 1-based string, so "2" of two photos opens the last one.
        b.putString("INDEX", "2");
        // The raw cast lets a list of HashMaps pass the Parcelable-typed parameter.
        b.putParcelableArrayList("List", (ArrayList) new ArrayList<>(Arrays.asList(one, one)));
        Intent i = new Intent(app, img_foldermstrthreeActivity.class).putExtras(b);
        img_foldermstrthreeActivity p = Robolectric.buildActivity(img_foldermstrthreeActivity.class, i).setup().get();
        // A forward swipe on the last photo starts nothing; a backward swipe opens 1/2, and a
        // backward swipe from there starts nothing and keeps the viewer open.
        swipe(p, 400, 50);
        assertNull(shadowOf(app).getNextStartedActivity());
        swipe(p, 50, 400);
        p = startNext(img_foldermstrthreeActivity.class);
        assertEquals("1/2", text(p, R.id.img_foldermstr_tv_Yema));
        swipe(p, 50, 400);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(p.isFinishing());
    }

    @Test
    public void headerIsPushedAtAGroupsLastRowAndPinnedInside() {
        signInHeadOffice();
        Intent i = new Intent(app, img_foldermstrActivity.class).putExtra("BRANCH", "SH01").putExtra("BRANCH_NICK", "x");
        img_foldermstrActivity f = Robolectric.buildActivity(img_foldermstrActivity.class, i).setup().get();
        CustomAdapter real = (CustomAdapter) list(f, R.id.img_foldermstr_listview).getAdapter();
        // A position before the list, or any position in an empty adapter, gives 0; a row whose
        // next row starts another group gives 2; other rows, including the very last, give 1. Each
        // of the three folders here is its own group, so they give 2, 2, 1.
        assertEquals(Arrays.asList(0, 2, 2, 1), Arrays.asList(real.getPinnedHeaderState(-1),
                real.getPinnedHeaderState(0), real.getPinnedHeaderState(1), real.getPinnedHeaderState(2)));
        assertEquals(0, new CustomAdapter(app, new ArrayList<>()).getPinnedHeaderState(0));
        // Groups A and B of two rows each, with status codes 0, 2, 3 and 4; these map in order to
        // the labels below, and header states are 1, 2, 1, 1.
        CustomAdapter a = new CustomAdapter(app, Arrays.asList(f.new ItemEntity("A", "0"), f.new ItemEntity("A", "2"),
                f.new ItemEntity("B", "3"), f.new ItemEntity("B", "4")));
        assertEquals(Arrays.asList(1, 2, 1, 1), Arrays.asList(a.getPinnedHeaderState(0),
                a.getPinnedHeaderState(1), a.getPinnedHeaderState(2), a.getPinnedHeaderState(3)));
        View head = f.getLayoutInflater().inflate(R.layout.img_foldermstr_head, null);
        String[] label = {"New", "不通过", "通过", "已提交"};
        for (int k = 0; k < 4; k++) {
            // The header for any position shows that row's group name and status label.
            a.configurePinnedHeader(head, k, 255);
            assertEquals(k < 2 ? "A" : "B", text(head, R.id.header));
            assertEquals(label[k], text(head, R.id.istrue));
            View row = a.getView(k, null, null);
            assertEquals(View.VISIBLE, row.findViewById(R.id.title).getVisibility());
            assertEquals(label[k], text(row, R.id.title_istrue));
        }
    }
}
