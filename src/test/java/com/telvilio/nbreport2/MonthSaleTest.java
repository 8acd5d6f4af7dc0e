/*
 * Follows the month-sale button from the head-office main page into the region list, and checks
 * the area picker that opens one area or all of them. Lists are read column by column through
 * helpers imported from RightPanelTest. Sets are compared where the row order is not fixed, and an
 * order is checked where a tab sorts. The last test runs inside withQuotedStore, with a branch
 * code and area name that contain an apostrophe, and checks that both come through into the
 * results unchanged.
 */
package com.telvilio.nbreport2;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static com.telvilio.nbreport2.RightPanelTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The month's sale by branch (amount and percent tabs) and by area. */
public class MonthSaleTest extends AppTestBase {

    /**
     * Each value must be no smaller than the next, so ties pass; the list itself serves as the
     * failure message.
     */
    private static void assertDescending(List<String> values) {
        for (int i = 1; i < values.size(); i++)
            assertTrue(values.toString(), num(values.get(i - 1)) >= num(values.get(i)));
    }

    private static List<String> regions(Sub_MonthSaleActivity s) {
        return col(list(s, R.id.sub_monthsale_fragment_listview), R.id.sub_monthsale_row_tv_branch);
    }

    @Test
    public void monthButtonListsRegionsByAmountThenByYearRate() {
        // Row 1 of page 0 is the month row, whose button opens the month report.
        row(openMain(), 0, 1).findViewById(R.id.subpage_list_item_btn_monthsale).performClick();
        Sub_MonthSaleActivity s = startNext(Sub_MonthSaleActivity.class);
        // The month comes from the loaded data as 202611.
        assertEquals("202611", s.getIntent().getStringExtra("SALE_MONTH"));
        ListView l = list(s, R.id.sub_monthsale_fragment_listview);
        assertEquals(new HashSet<>(Arrays.asList("华东大区", "华南大区", "华北大区")), new HashSet<>(regions(s)));
        assertDescending(col(l, R.id.sub_monthsale_row_tv_amt));
        // Percent shares add to 100 within 0.2, which allows for each row's rounding.
        assertEquals(100, sum(col(l, R.id.sub_monthsale_row_tv_percent)), 0.2);
        ListAdapter amountTab = l.getAdapter();
        // The percent tab installs a new adapter, so the wait is on the adapter changing identity.
        s.findViewById(R.id.sub_monthsale_fragment_percent).performClick();
        waitFor(() -> l.getAdapter() != amountTab);
        // The chosen tab is marked red, and its list descends by year rate.
        assertEquals(Color.RED, ((ColorDrawable) s.findViewById(R.id.sub_monthsale_fragment_percent).getBackground()).getColor());
        assertDescending(col(l, R.id.sub_monthsale_row_tv_year_rate));
    }

    @Test
    public void areaSelectListsAreasAndOpensOneOrAll() {
        signInHeadOffice();
        Intent i = new Intent(app, Sub_MonthSaleSelectActivity.class)
                .putExtra("BRANCH", "NB").putExtra("SALE_MONTH", "202601").putExtra("SALE_TAMT", "1234567");
        Sub_MonthSaleSelectActivity a = Robolectric.buildActivity(Sub_MonthSaleSelectActivity.class, i).setup().get();
        // The title shows month 01 without its zero. The sum is SALE_TAMT grouped with commas, so
        // 1234567 becomes 1,234,567.
        assertEquals("1月销售额", text(a, R.id.sub_monthsale_select_fragment_title));
        assertEquals("1,234,567", text(a, R.id.sub_monthsale_select_fragment_sum));
        List<String> pcn = col(list(a, R.id.sub_monthsale_select_fragment_listview), R.id.sub_monthsale_select_row_tv_pcn);
        assertEquals(new HashSet<>(Arrays.asList("上海", "浙江", "广东", "福建", "北京", "天津")), new HashSet<>(pcn));
        ListView l = a.findViewById(R.id.sub_monthsale_select_fragment_listview);
        // A null view still reaches the click listener, with the position of the 广东 row.
        l.performItemClick(null, pcn.indexOf("广东"), 0);
        Sub_MonthSaleActivity one = startNext(Sub_MonthSaleActivity.class);
        assertEquals(new HashSet<>(Arrays.asList("广州天河店", "深圳华强北店")), new HashSet<>(regions(one)));
        // Clicking the sum instead opens the report for all three regions.
        a.findViewById(R.id.sub_monthsale_select_fragment_sum).performClick();
        assertEquals(3, regions(startNext(Sub_MonthSaleActivity.class)).size());
    }

    @Test
    public void aQuoteInTheBranchOrAreaReachesTheReportWhole() {
        signInHeadOffice();
        withQuotedStore(() -> {
            Intent i = new Intent(app, Sub_MonthSaleSelectActivity.class)
                    .putExtra("BRANCH", "XA'01").putExtra("SALE_MONTH", "202611").putExtra("SALE_TAMT", "800");
            ListView l = list(Robolectric.buildActivity(Sub_MonthSaleSelectActivity.class, i).setup().get(), R.id.sub_monthsale_select_fragment_listview);
            // The area name keeps its apostrophe, and so does the branch code it was queried with.
            assertEquals(List.of("Xi'an"), col(l, R.id.sub_monthsale_select_row_tv_pcn));
            l.performItemClick(null, 0, 0);
            assertEquals(List.of("西安钟楼店"), regions(startNext(Sub_MonthSaleActivity.class)));
        });
    }
}
