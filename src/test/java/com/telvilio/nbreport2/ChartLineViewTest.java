/*
 * Drives the sale-history line chart with touch events and checks the chart's parent row. While a
 * finger is down, the row shows the touched day's amount and year rate, and that text is hidden
 * once the finger lifts. A second test checks how LineData reads one report row. touch sends one
 * event, draws one frame into an off-screen bitmap, and only then reads the two text views through
 * chart.parentView. The first test needs the head-office pages loaded, so it first waits for the
 * chart to hold items.
 */
package com.telvilio.nbreport2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.telvilio.nbreport2.UIBase.ChartLineView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ChartLineViewTest extends AppTestBase {

    private static String touch(ChartLineView chart, int action, float x) {
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 50, 0));
        // the host's next frame
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        View amount = chart.parentView.findViewById(R.id.day_tv_amount);
        // A hidden amount view collapses to one fixed word, so a lifted finger is checked without
        // regard to whatever text the views still hold.
        return amount.getVisibility() != View.VISIBLE ? "hidden"
                : text(chart.parentView, R.id.day_tv_amount) + " " + text(chart.parentView, R.id.day_tv_year_rate);
    }

    @Test
    public void aFingerOnTheChartShowsThatDaysAmountAndYearRate() {
        ListView list = page(MainActivityTest.headOfficePages(), 0);
        waitFor(() -> list.findViewById(R.id.subpage_list_item_clv_salehistory) != null
                && ((ChartLineView) list.findViewById(R.id.subpage_list_item_clv_salehistory)).getItems() != null);
        ChartLineView chart = list.findViewById(R.id.subpage_list_item_clv_salehistory);
        List<String> picked = new ArrayList<>();
        // The listener records the point index and that day's Value, so the test can check which
        // points were selected and in what order.
        chart.setOnSelectPointChange((i, day) -> picked.add(i + " " + day.Value));
        // Down at the left padding selects index 0, and a move to the full width selects the last
        // of the ten days, index 9.
        assertEquals("139,080 39.6%", touch(chart, MotionEvent.ACTION_DOWN, chart.getPaddingLeft()));
        assertEquals("91,735 -25.8%", touch(chart, MotionEvent.ACTION_MOVE, chart.getWidth()));
        assertEquals("hidden", touch(chart, MotionEvent.ACTION_UP, chart.getWidth()));
        // Only two entries appear: the listener fired on down and on move, but not on lift.
        assertEquals(List.of("0 139080", "9 91735"), picked);
    }

    @Test
    public void lineDataReadsASaleTrendRowWithTwoDigitMonthAndDay() {
        ChartLineView chart = new ChartLineView(app);
        // Leading zeros are kept, so 20260305 gives Month 03 and Day 05 and 20261130 gives 11 and
        // 30.
        String[][] rows = {{"20260305", "139080", "-21.0%", "-1"}, {"20261130", "91735", "4.8%", "1"}};
        String[] shown = {"03/05 139080 -21.0% -1", "11/30 91735 4.8% 1"};
        for (int i = 0; i < rows.length; i++) {
            HashMap<String, String> row = new HashMap<>();
            row.put("SALE_DATE", rows[i][0]);
            row.put("TAMT", rows[i][1]);
            row.put("YEAR_RATE", rows[i][2]);
            row.put("YEAR_RATE_STATUS", rows[i][3]);
            ChartLineView.LineData day = chart.new LineData(row);
            assertEquals(shown[i], day.Month + "/" + day.Day + " " + day.Value + " " + day.Year_Rate + " " + day.Year_Rate_Status);
        }
    }
}
