/*
 * Checks a subject group's sales: the row on the main page opens the per-store activity for the
 * day or for the running total, and its picture opens an image activity. The open helper asserts
 * what both per-store views share: the titles, nine stores, and a quantity column adding up to the
 * figure that was tapped. The other tests build the activities straight from an intent, for a
 * store code holding an apostrophe and for the top-five product table, whose header amounts must
 * equal the sum of their columns and must not rise from left to right.
 */
package com.telvilio.nbreport2;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static com.telvilio.nbreport2.RightPanelTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A subject group's sale per store, its picture, and its top five products. */
public class SubjectSaleTest extends AppTestBase {

    /**
     * Clicks the given text on the row and checks the activity it starts; the sum of the stores'
     * quantity column must equal the tapped figure exactly, after num strips separators.
     */
    private Sub_SubjectSaleActivity open(View row, int button, String title, String qty) {
        row.findViewById(button).performClick();
        Sub_SubjectSaleActivity s = startNext(Sub_SubjectSaleActivity.class);
        assertEquals(title, text(s, R.id.subject_activity_tv_name));
        assertEquals("冬季跑鞋系列", text(s, R.id.sub_salehistory_tv_name2));
        ListView l = list(s, R.id.sub_subjectsale_listview);
        assertEquals(9, l.getCount());
        assertEquals(num(qty), sum(col(l, R.id.sub_subjectsale_row_tv_qty)), 0);
        return s;
    }

    @Test
    public void subjectRowOpensDaySaleRunningSaleAndPicture() {
        View r = row(openMain(), 0, 2);
        assertEquals("冬季跑鞋系列", text(r, R.id.subpage_list_item_tv_subjectgroup));
        assertEquals("11.01~12.31", text(r, R.id.subpage_list_item_tv_subjectrange));
        String day = text(r, R.id.subpage_list_item_tv_subjectday), month = text(r, R.id.subpage_list_item_tv_subjectmonth);
        assertEquals(day, text(open(r, R.id.subpage_list_item_tv_subjectday, "当日主题款销售", day), R.id.sub_salehistory_tv_tamt));
        // The row shows the running figure with thousands separators, while the activity's total
        // shows it without them, e.g. "1,234" against "1234".
        assertTrue(month.contains(","));
        Sub_SubjectSaleActivity s = open(r, R.id.subpage_list_item_tv_subjectmonth, "主题款销售累计", month);
        assertEquals(month.replace(",", ""), text(s, R.id.sub_salehistory_tv_tamt));
        r.findViewById(R.id.subpage_list_item_iv_subjectimage).performClick();
        imgActivity img = startNext(imgActivity.class);
        assertTrue(img.getIntent().getStringExtra("image_Url").endsWith("/web/UploadFile/Image/Subject/G1.png"));
        // Waits until the image has loaded into the view, not just until the activity has started.
        waitFor(() -> ((ImageView) img.findViewById(R.id.img_group_iv_img)).getDrawable() != null);
    }

    @Test
    public void subjectSaleOfAStoreWhoseCodeHoldsAQuote() {
        signInHeadOffice();
        withQuotedStore(() -> {
            // FLAG is a static field and keeps its value between tests in the same JVM, so it is
            // set before the activity is built.
            Sub_SubjectSaleActivity.FLAG = 0;
            Intent i = new Intent(app, Sub_SubjectSaleActivity.class).putExtra("BRANCH", "XA'01")
                    .putExtra("GROUP_ID", "G2611").putExtra("DATE", "20261130");
            // The store code holds an apostrophe, and exactly one store must come back.
            ListView l = list(Robolectric.buildActivity(Sub_SubjectSaleActivity.class, i).setup().get(), R.id.sub_subjectsale_listview);
            assertEquals(List.of("西安钟楼店"), col(l, R.id.sub_subjectsale_row_tv_branch));
        });
    }

    @Test
    public void topFiveProductsAddUpOverTheStores() {
        signInHeadOffice();
        Sub_SubjectSaleTwoActivity.FLAG = 0;
        Intent i = new Intent(app, Sub_SubjectSaleTwoActivity.class)
                .putExtra("BRANCH", "NB").putExtra("GROUP_ID", "G2611").putExtra("DATE", "20261130");
        Sub_SubjectSaleTwoActivity a = Robolectric.buildActivity(Sub_SubjectSaleTwoActivity.class, i).setup().get();
        ListView l = list(a, R.id.sub_subjectsale_listview2);
        assertEquals("当日主题款销售", text(a, R.id.subject_activity_tv_name2));
        assertEquals(9, l.getCount());
        int[] prod = {R.id.sub_subjectsale_tv_prod1, R.id.sub_subjectsale_tv_prod2, R.id.sub_subjectsale_tv_prod3,
                R.id.sub_subjectsale_tv_prod4, R.id.sub_subjectsale_tv_prod5};
        int[] amt = {R.id.sub_subjectsale_tv_amt1, R.id.sub_subjectsale_tv_amt2, R.id.sub_subjectsale_tv_amt3,
                R.id.sub_subjectsale_tv_amt4, R.id.sub_subjectsale_tv_amt5};
        int[] cell = {R.id.sub_subjectsale_tv_ramt1, R.id.sub_subjectsale_tv_ramt2, R.id.sub_subjectsale_tv_ramt3,
                R.id.sub_subjectsale_tv_ramt4, R.id.sub_subjectsale_tv_ramt5};
        for (int k = 0; k < 5; k++) {
            assertTrue(text(a, prod[k]).startsWith("RN261"));
            // Each product's header amount must equal the sum of its column over the nine store
            // rows.
            assertEquals(num(text(a, amt[k])), sum(col(l, cell[k])), 0);
            // Amounts must not rise from left to right; for k = 0 there is no earlier amount to
            // compare with.
            assertTrue(k == 0 || num(text(a, amt[k - 1])) >= num(text(a, amt[k])));
        }
    }
}
