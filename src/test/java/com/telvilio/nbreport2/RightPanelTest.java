/*
 * Robolectric tests that open the main page, press a row's buttons and check the lists shown in
 * the right panel against the figures on that row: daily sale history, month targets, category
 * quantities and each store's day sale. The static helpers list, col, num and sum are shared with
 * other test classes through static import. list waits for a filled ListView, col reads one
 * TextView from every adapter row, and num and sum turn formatted figures into doubles. Two tests
 * build activities straight from an intent: one for a store code holding an apostrophe, and one
 * for the love-insert page, where a day tap leaves the shared date as it was.
 */
package com.telvilio.nbreport2;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvilio.nbreport2.Common.UserMstr;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The page's buttons open the detail lists in the right panel. */
public class RightPanelTest extends AppTestBase {

    /**
     * Waits until the view exists and its adapter reports at least one row, so callers always get
     * a loaded list; a list that stays empty never satisfies the condition.
     */
    static ListView list(Activity a, int id) {
        waitFor(() -> a.findViewById(id) != null && ((ListView) a.findViewById(id)).getCount() > 0);
        return a.findViewById(id);
    }

    /**
     * Asks the adapter for each row's view afresh, with no view to recycle, so rows that are not
     * laid out on screen are read too; values come back in adapter order.
     */
    static List<String> col(ListView l, int id) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) r.add(text(l.getAdapter().getView(i, null, l), id));
        return r;
    }

    /**
     * Only commas and percent signs are stripped, so "12,345" gives 12345.0 and "98.5%" gives
     * 98.5; any other text that is not a number makes parseDouble throw NumberFormatException.
     */
    static double num(String s) {
        return Double.parseDouble(s.replace(",", "").replace("%", ""));
    }

    /**
     * An empty list sums to 0.
     */
    static double sum(List<String> s) {
        return s.stream().mapToDouble(RightPanelTest::num).sum();
    }

    @Test
    public void saleHistoryTotalsTheMonthAndADayTapReloadsThePages() {
        ViewPager vp = openMain();
        Activity m = (Activity) vp.getContext();
        View r = row(vp, 0, 1);
        r.findViewById(R.id.subpage_list_item_btn_salehistory).performClick();
        ListView days = list(m, R.id.sub_salehistory_fragment_listview);
        // One row for each day of November 2026, which has 30 days.
        assertEquals(30, days.getCount());
        assertEquals(text(r, R.id.subpage_list_item_tv_monthsale), text(m, R.id.sub_salehistory_tv_tamt));
        // The tapped row is checked by its date rather than assumed from its index; index 15
        // holding the 15th fits a newest-first list (index k is day 30 − k), and the category list
        // below also starts at the 30th.
        View d = days.getAdapter().getView(15, null, days);
        assertEquals("2026-11-15", text(d, R.id.sub_salehistory_row_tv_date));
        // The old adapter is kept so that the wait below ends only once the pager has been given a
        // new adapter by the day tap, rather than after a guessed delay.
        Object old = vp.getAdapter();
        days.performItemClick(d, 15, 15);
        // The tap stores the day in compact yyyyMMdd form in the shared user data before the pages
        // reload.
        assertEquals("20261115", UserMstr.userData.Date);
        waitFor(() -> vp.getAdapter() != old);
        assertEquals("11月15日", text(row(vp, 0, 0), R.id.subpage_list_item_tv_yyyyddmm));
    }

    @Test
    public void monthTargetColoursRatesByStatusAndOpensAreaSelect() {
        ViewPager vp = openMain();
        Activity m = (Activity) vp.getContext();
        row(vp, 0, 1).findViewById(R.id.subpage_list_item_btn_montntarget).performClick();
        ListView l = list(m, R.id.sub_monthtarget_fragment_listview);
        assertEquals(11, l.getCount());
        Set<Integer> seen = new HashSet<>();
        // Two rate columns, each with its own threshold: the percent column is red from 100 upward
        // and the year rate column is red from 0 upward, otherwise green.
        int[] ids = {R.id.sub_monthtarget_row_tv_percent, R.id.sub_monthtarget_row_tv_year_rate}, up = {100, 0};
        // 22 passes cover 11 rows × 2 columns: i / 2 picks the row and i % 2 the column, so i = 5
        // reads row 2's year rate.
        for (int i = 0; i < 22; i++) {
            TextView rate = l.getAdapter().getView(i / 2, null, l).findViewById(ids[i % 2]);
            int colour = m.getColor(num(rate.getText().toString()) >= up[i % 2] ? R.color.mainpage_money_red : R.color.mainpage_money_green);
            assertEquals(colour, rate.getCurrentTextColor());
            seen.add(colour);
        }
        // Both colours must appear, so the data exercises both sides of each threshold.
        assertEquals(2, seen.size());
        assertEquals("2026-11", text(l.getAdapter().getView(0, null, l), R.id.sub_monthtarget_row_tv_month));
        l.performItemClick(null, 0, 0);
        assertEquals("11月销售额", text(startNext(Sub_MonthSaleSelectActivity.class), R.id.sub_monthsale_select_fragment_title));
    }

    @Test
    public void categorySaleDaysAddUpToTheMonthsQuantities() {
        ViewPager vp = openMain();
        View r = row(vp, 0, 1);
        r.findViewById(R.id.subpage_list_item_btn_categorysale).performClick();
        ListView l = list((Activity) vp.getContext(), R.id.sub_categorysale_fragment_listview);
        assertEquals("2026-11-30", col(l, R.id.sub_categorysale_row_tv_date).get(0));
        // A delta of 0 demands exact sums: the footwear and accessory columns over all days must
        // equal the row's month quantities.
        assertEquals(num(text(r, R.id.subpage_list_item_tv_ftwqty)), sum(col(l, R.id.sub_categorysale_row_tv_ftw)), 0);
        assertEquals(num(text(r, R.id.subpage_list_item_tv_accqty)), sum(col(l, R.id.sub_categorysale_row_tv_acc)), 0);
    }

    @Test
    public void dayDoorSaleShowsMissingStoreAndUnfoldsToItsHistoryAndPhotos() {
        ViewPager vp = openMain();
        Activity m = (Activity) vp.getContext();
        row(vp, 0, 0).findViewById(R.id.subpage_list_item_btn_daydoorsale).performClick();
        ListView l = list(m, R.id.sub_daydoorsale_fragment_listview);
        assertEquals(9, l.getCount());
        View first = l.getAdapter().getView(0, null, l), last = l.getAdapter().getView(8, null, l);
        assertEquals("天津滨江道店", text(last, R.id.sub_daydoorsale_row_branch));
        assertEquals("未提交", text(last, R.id.sub_daydoorsale_row_amt));
        // A positive figure with no leading zero and optional thousands separators.
        assertTrue(text(first, R.id.sub_daydoorsale_row_amt).matches("[1-9][\\d,]*"));
        l.performItemClick(last, 8, 8);
        // Only the tapped row unfolds; view 0 is fetched again with the old view passed for
        // recycling and must stay folded.
        assertEquals(View.VISIBLE, last.findViewById(R.id.sub_daydoorsale_row_hide).getVisibility());
        assertEquals(View.GONE, l.getAdapter().getView(0, first, l).findViewById(R.id.sub_daydoorsale_row_hide).getVisibility());
        last.findViewById(R.id.sub_daydoorsale_row_picture).performClick();
        // The button with the picture id opens the store's sale history (29 days here), while the
        // button with the mtd id opens its photo folders.
        assertEquals(29, list(startNext(Sub_SaleHistoryActivity.class), R.id.sub_salehistory_fragment_listview).getCount());
        last.findViewById(R.id.sub_daydoorsale_row_mtd).performClick();
        assertEquals("天津滨江道店", text(startNext(img_foldermstrActivity.class), R.id.img_foldermstr_tv_name));
    }

    @Test
    public void saleHistoryOfAStoreWhoseCodeHoldsAQuote() {
        signInHeadOffice();
        withQuotedStore(() -> {
            // The store code holds an apostrophe, so the history query must still find the store's
            // single day.
            Intent i = new Intent(app, Sub_SaleHistoryActivity.class).putExtra("BRANCH", "XA'01").putExtra("SALE_MONTH", "202611");
            Sub_SaleHistoryActivity a = Robolectric.buildActivity(Sub_SaleHistoryActivity.class, i).setup().get();
            assertEquals(List.of("800"), col(list(a, R.id.sub_salehistory_fragment_listview), R.id.sub_salehistory_row_tv_amt));
            assertEquals("800", text(a, R.id.sub_salehistory_tv_tamt));
        });
    }

    @Test
    public void loveInsertPageOpensThePanelButADayTapThereKeepsTheDate() {
        signInHeadOffice();
        LoveInsertActivity a = Robolectric.buildActivity(LoveInsertActivity.class, branchPage("HD", "华东大区")).setup().get();
        row(a.findViewById(R.id.love_add_acticity_viewpaper), 0, 1).findViewById(R.id.subpage_list_item_btn_salehistory).performClick();
        ListView days = list(a, R.id.sub_salehistory_fragment_listview);
        assertEquals(30, days.getCount());
        // On this page a day tap must leave the shared date empty, unlike the same tap on the main
        // page.
        days.performItemClick(null, 15, 15);
        assertEquals("", UserMstr.userData.Date);
    }
}
