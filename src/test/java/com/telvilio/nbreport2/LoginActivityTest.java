/*
 * Runs LoginActivity over MainActivity and checks where each login attempt ends. It either
 * finishes with the head-office user loaded and one page per favourite, or stays open with a
 * dialog message. The messages cover a wrong password, an empty field, no network, a newer server
 * version or a failed version check. The remember tick, the test-site name suffix and the back key
 * are covered as well. nextLogin clears UserMstr.userData and builds a fresh MainActivity, then
 * takes the LoginActivity it started. The static UserMstr state carries over between the steps of
 * one test.
 */
package com.telvilio.nbreport2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.EditText;

import com.telvilio.nbreport2.Common.UserMstr;
import com.telvilio.nbreport2.Common.WebService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    private LoginActivity loginOver(MainActivity main, String user, String password) {
        // Takes the LoginActivity that the latest MainActivity started, then fills it in and
        // submits it.
        return submit(startNext(LoginActivity.class), user, password);
    }

    private static LoginActivity submit(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.login_activity_user)).setText(user);
        ((EditText) login.findViewById(R.id.login_activity_pswd)).setText(password);
        // Clicking OK runs the same checks a user would trigger. The activity is returned so
        // callers can read the dialog or wait on isFinishing.
        login.findViewById(R.id.login_activity_btnok).performClick();
        return login;
    }

    // the next start of login: MainActivity resumed with no user loaded
    private LoginActivity nextLogin() {
        // With no user loaded, the new MainActivity starts LoginActivity, which startNext then
        // picks up.
        UserMstr.userData = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        return startNext(LoginActivity.class);
    }

    // login closed and MainActivity has its pages (the next step may clear the user)
    private static void pagesShown(LoginActivity login) {
        waitFor(() -> login.isFinishing() && ((ViewPager) UserMstr.mainActivity.findViewById(R.id.main_acticity_viewpaper)).getAdapter() != null);
    }

    private static void exec(String sql) {
        // Passes true, as every statement here that changes server data does; calls with false
        // elsewhere read rows back as a list.
        WebServiceTest.call(true, sql);
    }

    @Test
    public void headOfficeLoginFillsUserAndShowsOnePagePerFavourite() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivity login = loginOver(main, "admin", "admin123");
        waitFor(login::isFinishing);
        // The head-office account belongs to branch NB and has report rights, flag Y.
        assertEquals("NB", UserMstr.userData.getBranch());
        assertEquals("Y", UserMstr.userData.getReportYn());
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.main_acticity_viewpaper);
        waitFor(() -> pager.getAdapter() != null);
        // Three favourites give three pages.
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void wrongPasswordIsRefused() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivity login = loginOver(main, "admin", "nope");
        assertEquals("账号密码错误！", dialogMessage());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void emptyUserOrPasswordAndNoNetworkAreRefusedWithAMessage() {
        LoginActivity login = nextLogin();
        // A user of just test draws the same message as an empty user.
        for (String user : new String[] {"", "test"}) {
            submit(login, user, "admin123");
            assertEquals("请输入用户名！", dialogMessage());
        }
        submit(login, "admin", "");
        assertEquals("请输入密码！", dialogMessage());
        // With no active network, an otherwise valid login is refused.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit(login, "admin", "admin123");
        assertEquals("当前网络不可用，请设置后重试！", dialogMessage());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aTestNameUsesTheTestSiteAndTheTickRemembersOrForgetsTheLogin() {
        // admintest signs in as admin against the test site: WebService.isDebug is set and IsDebug
        // is saved in preferences.
        LoginActivity login = submit(nextLogin(), "admintest", "admin123");
        pagesShown(login);
        assertEquals("admin", UserMstr.userData.getUserID());
        assertTrue(WebService.isDebug && UserMstr.sharedPreferences.getBoolean("IsDebug", false));
        assertTrue(UserMstr.WebUrl().endsWith("/webtest"));

        login = nextLogin();
        // The earlier login was remembered, so both fields come back filled.
        assertEquals("admin", text(login, R.id.login_activity_user));
        assertEquals("admin123", text(login, R.id.login_activity_pswd));
        // Clicking the tick turns remembering off before this plain admin login, which also clears
        // IsDebug.
        login.findViewById(R.id.login_activity_jizhu).performClick();
        login.findViewById(R.id.login_activity_btnok).performClick();
        pagesShown(login);
        assertFalse(WebService.isDebug || UserMstr.sharedPreferences.getBoolean("IsDebug", true));

        login = nextLogin();
        // With remembering off, the next start shows both fields empty.
        assertEquals("", text(login, R.id.login_activity_user) + text(login, R.id.login_activity_pswd));
    }

    @Test
    public void onlyANewerServerVersionAsksToUpdate() {
        LoginActivity login = nextLogin();
        // Version row 999 makes the server report another version. finally deletes it so later
        // tests see the usual versions again.
        exec("INSERT INTO Apk_Version VALUES (999, '3.0.0', '[LocalHost]/UploadFile/nbreport2.apk')");
        try {
            // The three names 3.0.0, 2.1.0 and 2.0.2 each raise the update question, while 1.9.9
            // lets the login go on to the pages.
            for (String newer : new String[] {"3.0.0", "2.1.0", "2.0.2"}) {
                exec("UPDATE Apk_Version SET versionname = '" + newer + "' WHERE version = 999");
                submit(login, "admin", "admin123");
                assertEquals("有新版本，是否下载更新？", dialogMessage());
                // Dismissing the dialog keeps the next submit's dialog as the latest one read.
                ShadowDialog.getLatestDialog().dismiss();
            }
            exec("UPDATE Apk_Version SET versionname = '1.9.9' WHERE version = 999");
            pagesShown(submit(login, "admin", "admin123"));
        } finally {
            exec("DELETE FROM Apk_Version WHERE version = 999");
        }
    }

    @Test
    public void noAnswerToTheVersionQuestionIsACannotConnectMessage() {
        LoginActivity login = nextLogin();
        // Renaming the table makes the version query fail on the server. The login reports this as
        // a connection message and stays open; finally renames the table back.
        exec("ALTER TABLE Apk_Version RENAME TO Apk_Version_Off");
        try {
            submit(login, "admin", "admin123");
            assertEquals("无法连接服务器或连接超时，请联系服务商:021-55501234！", dialogMessage());
            assertFalse(login.isFinishing());
        } finally {
            exec("ALTER TABLE Apk_Version_Off RENAME TO Apk_Version");
        }
    }

    @Test
    public void backKeyAsksAndOkLeavesTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivity login = startNext(LoginActivity.class);
        // Back on the login screen asks before quitting. Confirming finishes both the login and
        // the MainActivity beneath it.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("是否退出", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work queued by the click run before both activities are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing() && main.isFinishing());
    }

    @Test
    public void keysOtherThanBackGoOnToTheSystem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // Both activities return false from onKeyDown for keys other than back, leaving them to
        // the system.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume));
        assertFalse(startNext(LoginActivity.class).onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume));
    }
}
