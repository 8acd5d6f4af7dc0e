package com.telvilio.nbreport2;

import android.widget.EditText;

import com.telvilio.nbreport2.Common.UserMstr;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends AppTestBase {

    private LoginActivity loginOver(MainActivity main, String user, String password) {
        LoginActivity login = startNext(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_activity_user)).setText(user);
        ((EditText) login.findViewById(R.id.login_activity_pswd)).setText(password);
        login.findViewById(R.id.login_activity_btnok).performClick();
        return login;
    }

    @Test
    public void headOfficeLoginFillsUserAndShowsOnePagePerFavourite() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivity login = loginOver(main, "admin", "admin123");
        waitFor(login::isFinishing);
        assertEquals("NB", UserMstr.userData.getBranch());
        assertEquals("Y", UserMstr.userData.getReportYn());
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.main_acticity_viewpaper);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void wrongPasswordIsRefused() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivity login = loginOver(main, "admin", "nope");
        assertEquals("账号密码错误！", dialogMessage());
        assertTrue(!login.isFinishing());
    }
}
