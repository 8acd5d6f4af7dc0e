/*
 * Checks the main screen's pager of favourite pages. It covers the head-office figures each page
 * row shows, and the message and empty pager for a user with no favourites. It also covers a page
 * adapter that closes its progress dialog when offline and still builds rows from short or partial
 * data, and the pull-down reload. headOfficePages is also used by ChartLineViewTest, and it
 * returns the pager only after every page's list has loaded.
 */
package com.telvilio.nbreport2;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.telvilio.nbreport2.Common.UserData;
import com.telvilio.nbreport2.Common.UserMstr;
import com.telvilio.nbreport2.UIBase.ChartLineView;
import com.telvilio.nbreport2.UIBase.MyAlertDialog;
import com.telvilio.nbreport2.UIBase.ScrollListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    // MainActivity as the head-office login leaves it (mainShow), once every page has its figures
    static ViewPager headOfficePages() {
        ViewPager pager = openMain();
        waitFor(() -> pager.getAdapter() != null);
        // Each page loads on its own, so every list is waited on before any figures are read.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            ScrollListView list = page(pager, i);
            waitFor(() -> loaded(list));
        }
        return pager;
    }

    @Test
    public void eachFavouritePageShowsTodaysSaleTheTrendAndTheSubjects() {
        ViewPager pager = headOfficePages();
        assertEquals(3, pager.getAdapter().getCount());
        ScrollListView nb = page(pager, 0);
        // Row 0 is today's sale, row 1 the month with its trend chart, and rows 2 onwards the
        // subjects.
        View today = row(nb, 0);
        assertEquals("总公司", text(today, R.id.subpage_list_item_tv_branch));
        assertEquals("91,735", text(today, R.id.subpage_list_item_tv_tolamt));
        assertEquals("上传门店数 8/9", text(today, R.id.subpage_list_item_tv_toldoor));
        View month = row(nb, 1);
        assertEquals("3,439,470", text(month, R.id.subpage_list_item_tv_monthsale));
        assertEquals("4.8%", text(month, R.id.subpage_list_item_tv_year_rate));
        ChartLineView.LineData[] days = ((ChartLineView) month.findViewById(R.id.subpage_list_item_clv_salehistory)).getItems();
        // The trend holds ten days ending on the 30th, from 11/21 to 11/30.
        assertEquals("11/21 11/30 10", days[0].Month + "/" + days[0].Day + " " + days[9].Month + "/" + days[9].Day + " " + days.length);
        assertEquals("冬季跑鞋系列", text(row(nb, 2), R.id.subpage_list_item_tv_subjectgroup));
        assertEquals("9,411", text(row(nb, 2), R.id.subpage_list_item_tv_subjectmonth));
        assertEquals("经典帆布鞋", text(row(nb, 3), R.id.subpage_list_item_tv_subjectgroup));
        // Page 2 is a store page. Its second text shows a fixed label in place of an upload count.
        View store = row(page(pager, 2), 0);
        assertEquals("9,705", text(store, R.id.subpage_list_item_tv_tolamt));
        assertEquals("店铺照片查阅", text(store, R.id.subpage_list_item_tv_toldoor));
    }

    @Test
    public void aUserWithoutFavouritesIsTold() {
        // User 2 has no favourites, so mainShow says so and leaves the pager without an adapter.
        UserMstr.userData = new UserData();
        UserMstr.userData.setUserNo("2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.mainShow();
        assertEquals("没有收藏！", dialogMessage());
        assertNull(((ViewPager) main.findViewById(R.id.main_acticity_viewpaper)).getAdapter());
    }

    @Test
    public void anOfflinePageLetsGoOfItsDialogAndShortOrMissingFiguresStillShow() {
        signInHeadOffice();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The network is cut before the adapter is built.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ProgressDialog pd = MyAlertDialog.ShowProgress(main, "加载中...");
        pd.show();
        HashMap<String, String> nb = new HashMap<>();
        nb.put("BRANCH", "NB");
        ScrollListView list = new ScrollListView(main);
        // Building the adapter while offline must already have closed the dialog it was handed,
        // and it keeps the branch from its map.
        MainPageListAdapter page = new MainPageListAdapter(main, nb, "", list, pd);
        assertFalse(pd.isShowing());
        assertEquals("NB", page.pt.Branch);
        // a trend of five days, and subjects with no day's sale
        page.DayList = new ArrayList<>();
        // Five days with no YEAR_RATE still chart as five points rather than the usual ten.
        for (int d = 1; d <= 5; d++)
            page.DayList.add(new HashMap<>(Map.of("SALE_DATE", "2025010" + d, "TAMT", "100", "YEAR_RATE_STATUS", "1")));
        assertEquals(5, ((ChartLineView) page.getView(1, null, list).findViewById(R.id.subpage_list_item_clv_salehistory)).getItems().length);
        // The subject has quantities but no amounts. Clicking its day and month figures while
        // offline must start no activity.
        page.subjectList.add(new HashMap<>(Map.of("GROUP_ID", "G2611", "SALE_QTY", "1", "SALE_TQTY", "2")));
        View subject = page.getView(2, null, list);
        subject.findViewById(R.id.subpage_list_item_tv_subjectday).performClick();
        subject.findViewById(R.id.subpage_list_item_tv_subjectmonth).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pullingAPageDownReloadsIt() {
        ScrollListView list = page(headOfficePages(), 0);
        ListAdapter before = list.getAdapter();
        // The drag runs from y 10 to 430 in steps of 20: down at 10, moves up to 410 and up at
        // 430, a pull of 420 pixels.
        for (int y = 10; y <= 430; y += 20)
            list.dispatchTouchEvent(MotionEvent.obtain(0, y, y == 10 ? MotionEvent.ACTION_DOWN : y < 430 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 100, y, 0));
        // Position 0 of the new adapter is the refresh header.
        TextView header = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals("正在刷新...", header.getText().toString());
        // Refreshing swaps in a new adapter. Once it has loaded, the header returns to its idle
        // text.
        assertNotSame(before, list.getAdapter());
        waitFor(() -> loaded(list));
        assertEquals("下拉刷新", header.getText().toString());
    }
}
