/*
 * Walks the branch query screen opened from MainActivity. It shows the head-office list of
 * regions, then drills into one region, which adds a title child, and steps back through that
 * title. It then runs a text search and clicks a store, which starts LoveInsertActivity for it.
 * shows lets each check wait until the row exists and holds the expected text, since the list
 * fills after the screen opens.
 */
package com.telvilio.nbreport2;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class QueryActivityTest extends AppTestBase {

    /** Waits until row i of the list shows the text in view id. */
    private static void shows(ListView list, int i, int id, String text) {
        waitFor(() -> {
            // Returns false while the adapter is missing or too short, so getView is never asked
            // for a row that does not exist yet.
            if (list.getAdapter() == null || list.getAdapter().getCount() <= i) return false;
            TextView view = list.getAdapter().getView(i, null, list).findViewById(id);
            return view != null && text.equals(view.getText().toString());
        });
    }

    @Test
    public void browsesDrillsDownStepsBackSearchesAndOpensABranch() {
        signInHeadOffice();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_activity_btn_query).performClick();
        QueryActivity query = startNext(QueryActivity.class);
        ListView list = query.findViewById(R.id.query_activity_listview);
        LinearLayout title = query.findViewById(R.id.query_activity_fltitle);
        shows(list, 0, R.id.query_activity_nbrow_branch, "总公司");
        // Head office plus three regions make four rows.
        assertEquals(4, list.getAdapter().getCount());
        shows(list, 1, R.id.query_activity_nbrow_branch, "华东大区");

        // Clicking the region's name view drills down.
        list.getAdapter().getView(1, null, list).findViewById(R.id.query_activity_nbrow_branch).performClick();
        // The title gains a second child, and the list switches to store rows with 全部 first.
        waitFor(() -> title.getChildCount() == 2);
        shows(list, 1, R.id.query_activity_row_branch, "(直营)上海南京路店");
        shows(list, 0, R.id.query_activity_row_branch, "全部");

        // The first title button goes back up, and the title hides again with one child.
        title.getChildAt(0).findViewById(R.id.query_activity_btntitle).performClick();
        waitFor(() -> title.getChildCount() == 1 && title.getVisibility() == View.GONE);
        shows(list, 1, R.id.query_activity_nbrow_branch, "华东大区");

        EditText search = query.findViewById(R.id.query_activity_search);
        search.requestFocus();
        search.setText("上海");
        // Enter in the search box runs the search, and focus then moves off the box.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        query.findViewById(R.id.query_activity_fy_backs).requestFocus();
        // The search leaves two rows, with the matching store at row 1.
        waitFor(() -> list.getAdapter().getCount() == 2);
        shows(list, 1, R.id.query_activity_row_branch, "(直营)上海徐家汇店");

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoveInsertActivity.class.getName(), next.getComponent().getClassName());
        // The chosen store's branch code reaches LoveInsertActivity as a map inside the List
        // extra.
        assertEquals("SH02", ((Map<?, ?>) next.getExtras().getParcelableArrayList("List").get(0)).get("BRANCH"));
    }
}
