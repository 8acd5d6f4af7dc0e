package com.telvilio.nbreport2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.telvilio.nbreport2.Common.LocalDbCreate;
import com.telvilio.nbreport2.Common.UserData;
import com.telvilio.nbreport2.Common.UserMstr;
import com.telvilio.nbreport2.Common.WebService;
import com.telvilio.nbreport2.UIBase.ChartLineView;
import com.telvilio.nbreport2.UIBase.ScrollListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import reportserver.ReportServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the report-server stand-in before the app reads its address, and resets the app's static state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static {
        // Static, so it runs once when the class loads, ahead of every test.
        ReportServer.start();
    }

    protected Application app;

    @Before
    public void resetApp() {
        app = RuntimeEnvironment.getApplication();
        // Lets code that checks storage permissions go ahead.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Statics outlive a test; each is reset so that one test's login, debug flags or counters
        // do not leak.
        UserMstr.userData = null;
        UserMstr.mainActivity = null;
        UserMstr.IsDebug = false;
        UserMstr.sharedPreferences = app.getSharedPreferences("user", Context.MODE_PRIVATE);
        WebService.isDebug = false;
        MainActivity.loadCount = 0;
        LocalDbCreate.setsQLiteOpenHelper(new LocalDbCreate(app));
    }

    /** Waits out the replies still on their way, so that none lands in the next test's set-up. */
    @After
    public void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Bounded at 10 s; relies on the executor's default "pool-" thread names.
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().startsWith("pool-") && t.getState() == Thread.State.RUNNABLE)) {
            Thread.sleep(20);
        }
    }

    /** The state a login as the seeded head-office user leaves (USER_NO 1, branch NB). */
    protected static void signInHeadOffice() {
        // Mirrors the fields a successful login fills.
        UserMstr.userData = new UserData();
        UserMstr.userData.setUserNo("1");
        UserMstr.userData.setUserID("admin");
        UserMstr.userData.setBranch("NB");
        UserMstr.userData.setBranch_Chi("总公司");
        UserMstr.userData.setReportYn("Y");
    }

    /** MainActivity as the head-office login leaves it: mainShow called. */
    protected static ViewPager openMain() {
        signInHeadOffice();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Called directly, as the login flow would.
        main.mainShow();
        return main.findViewById(R.id.main_acticity_viewpaper);
    }

    protected static ScrollListView page(ViewPager pager, int i) {
        return (ScrollListView) ((MainViewPagerAdapter) pager.getAdapter()).pageViews.get(i);
    }

    // row i of a page's list, after the pull-down header
    protected static View row(ScrollListView list, int i) {
        // The +1 skips ScrollListView's header row at position 0.
        return list.getAdapter().getView(i + 1, null, list);
    }

    /** Row i of a favourite page, once the page has its figures. */
    protected static View row(ViewPager pager, int page, int i) {
        // The adapter is set only once the main data has arrived.
        waitFor(() -> pager.getAdapter() != null);
        ScrollListView list = page(pager, page);
        waitFor(() -> loaded(list));
        return row(list, i);
    }

    protected static boolean loaded(ScrollListView list) {
        // Five rows, and row 1's chart holding items, counts as loaded.
        return list.getAdapter().getCount() == 5
                && ((ChartLineView) row(list, 1).findViewById(R.id.subpage_list_item_clv_salehistory)).getItems() != null;
    }

    protected static String text(Object v, int id) {
        View f = v instanceof Activity ? ((Activity) v).findViewById(id) : ((View) v).findViewById(id);
        return ((TextView) f).getText().toString();
    }

    /** The intent QueryActivity builds to open a branch's page. */
    protected Intent branchPage(String branch, String nick) {
        HashMap<String, String> row = new HashMap<>();
        row.put("BRANCH", branch);
        row.put("BRANCH_NICK", nick);
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        list.add(row);
        Bundle bd = new Bundle();
        // The raw cast satisfies the ArrayList<? extends Parcelable> parameter, since HashMap is
        // not Parcelable.
        bd.putParcelableArrayList("List", (ArrayList) list);
        return new Intent(app, LoveInsertActivity.class).putExtras(bd);
    }

    /** Runs a test while the stand-in holds store XA'01 (area Xi'an) with one day's sale, 800 on 2026-11-30. */
    protected static void withQuotedStore(Runnable test) {
        // '' inside the SQL is one quote, so 'XA''01' is XA'01; several statements go in one call.
        WebServiceTest.call(true, "INSERT INTO BRANCH_MSTR VALUES ('XA''01', '西安钟楼店', NULL, '直营', 'Xi''an', 99)"
                + " INSERT INTO BRANCH_STORE VALUES ('XA''01', 'XA''01') INSERT INTO DAY_SALE(SALE_DATE, BRANCH, FTW_QTY,"
                + " FTW_AMT, APP_QTY, APP_AMT, ACC_QTY, ACC_AMT) VALUES (DATE '2026-11-30', 'XA''01', 1, 500, 1, 200, 1, 100)");
        try {
            test.run();
        } finally {
            // Runs even when the test fails, deleting the dependent rows first.
            WebServiceTest.call(true, "DELETE FROM DAY_SALE WHERE BRANCH = 'XA''01' DELETE FROM BRANCH_STORE WHERE BRANCH = 'XA''01'"
                    + " DELETE FROM BRANCH_MSTR WHERE BRANCH = 'XA''01'");
        }
    }

    /** Runs the UI thread until the condition holds; server answers come from other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            // The condition is checked before the timeout, so a last-moment success still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Does the host's part: creates the activity that the app last asked to start. */
    protected <T extends Activity> T startNext(Class<T> type) {
        // Consumes the intent; the next call sees the following one.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " to be started, got " + next,
                next != null && next.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The message of the newest message dialog, once one shows. */
    protected static String dialogMessage() {
        // ProgressDialog is a subclass of AlertDialog, so it is excluded; the dialog must also be
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }
}
