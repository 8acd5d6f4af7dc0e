/*
 * Checks the favourites screen. It lists the signed-in user's favourite branches, and the edit
 * button shows delete buttons on the rows; a second press saves. The saved set is read back from
 * the server through WebServiceTest.call with false. Both tests sign in as head office first. The
 * second test restores the deleted SH01 favourite in finally, so later tests see three favourites
 * again.
 */
package com.telvilio.nbreport2;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LoveActivityTest extends AppTestBase {

    private static View row(ListView list, int i) {
        // Builds a fresh row view each time, so the result reflects the adapter's current state
        // rather than a recycled view.
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void editingFavouritesThatNeverLoadedKeepsThem() {
        signInHeadOffice();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = cm.getActiveNetworkInfo();
        ShadowConnectivityManager net = shadowOf(cm);
        // The network is off only while the activity is built, so its favourites never load; it is
        // back on before the edits.
        net.setActiveNetworkInfo(null);
        LoveActivity love = Robolectric.buildActivity(LoveActivity.class, new Intent(app, LoveActivity.class)).setup().get();
        net.setActiveNetworkInfo(up);
        // Pressing edit twice with nothing loaded must not overwrite the user's three favourites
        // with an empty list.
        love.findViewById(R.id.love_activity_btn_edit).performClick();
        love.findViewById(R.id.love_activity_btn_edit).performClick();
        assertEquals(3, ((List<?>) WebServiceTest.call(false, "APP_SELECT_REPORT_LOVEBRANCH 1")).size());
    }

    @Test
    public void listsFavouritesAndSavesAnEdit() {
        signInHeadOffice();
        Intent intent = new Intent(app, LoveActivity.class);
        intent.putExtra("LoveActivity", "");
        LoveActivity love = Robolectric.buildActivity(LoveActivity.class, intent).setup().get();
        ListView list = love.findViewById(R.id.love_activity_listview);
        try {
            waitFor(() -> list.getAdapter() != null);
            assertEquals(3, list.getAdapter().getCount());
            assertEquals("上海南京路店", ((TextView) row(list, 2).findViewById(R.id.love_row_tv_branch)).getText());
            // Delete buttons stay invisible until edit mode is on.
            assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.love_row_btn_Del).getVisibility());
            love.findViewById(R.id.love_activity_btn_edit).performClick();
            View del = row(list, 2).findViewById(R.id.love_row_btn_Del);
            assertEquals(View.VISIBLE, del.getVisibility());
            del.performClick();
            // Deleting drops the row at once, before anything is saved.
            assertEquals(2, list.getAdapter().getCount());
            love.findViewById(R.id.love_activity_btn_edit).performClick();
            // The second edit press saves the list and confirms it with a dialog.
            assertEquals("编辑成功！", dialogMessage());
            List<Map<String, String>> saved = (List<Map<String, String>>) WebServiceTest.call(false, "APP_SELECT_REPORT_LOVEBRANCH 1");
            // SH01 is gone from the saved list, which keeps NB before HD.
            assertEquals("[NB, HD]", saved.stream().map(m -> m.get("BRANCH")).toList().toString());
        } finally {
            WebServiceTest.call(true, "EXEC EXEC_REPORT_ADD_LOVEBRANCH 'SH01','1'");
        }
    }
}
