/*
 * Checks the menu of MainActivity. The menu button shows its list. A head-office user with report
 * rights gets four rows, which open the setting, favourites and two report screens. A user whose
 * report flag is N gets only the first two rows.
 */
package com.telvilio.nbreport2;

import android.widget.ListView;
import android.widget.TextView;

import com.telvilio.nbreport2.Common.UserMstr;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainMenuTest extends AppTestBase {

    private ListView menu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.main_menu_list_listview);
        // The list starts hidden, and the button shows it.
        assertFalse(list.isShown());
        main.findViewById(R.id.main_activity_btn_menu).performClick();
        assertTrue(list.isShown());
        return list;
    }

    private String title(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.main_menu_row_title)).getText().toString();
    }

    @Test
    public void menuButtonShowsMenuWhoseRowsOpenTheirScreens() {
        signInHeadOffice();
        ListView list = menu();
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("设定", title(list, 0));
        assertEquals("个人收藏", title(list, 1));
        Class<?>[] screens = {SettingActivity.class, LoveActivity.class, ReportOutStockActivity.class, ReportStockStateActivity.class};
        for (int i = 0; i < 4; i++) {
            // Each row click starts its own screen. getNextStartedActivity consumes the intent, so
            // each pass reads only the one just started.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void noReportsWithoutReportRight() {
        signInHeadOffice();
        // The flag is changed before menu() builds MainActivity, so the menu is built with it.
        UserMstr.userData.setReportYn("N");
        ListView list = menu();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("个人收藏", title(list, 1));
    }
}
