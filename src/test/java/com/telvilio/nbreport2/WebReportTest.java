/*
 * For two web report screens, checks that each loads a page when it starts and that its refresh
 * button loads that same page again; the page is first replaced with about:blank so the reload can
 * be seen.
 */
package com.telvilio.nbreport2;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class WebReportTest extends AppTestBase {

    /**
     * Records the URL loaded at start and must not be null; loading about:blank then makes the URL
     * the refresh click restores observable.
     */
    private void loadsAndReloads(Class<? extends Activity> type, int web, int refresh) {
        Activity report = Robolectric.buildActivity(type, new Intent(app, type)).setup().get();
        WebView view = report.findViewById(web);
        String url = shadowOf(view).getLastLoadedUrl();
        assertNotNull(url);
        view.loadUrl("about:blank");
        report.findViewById(refresh).performClick();
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void reportsLoadTheirPageAndRefreshReloadsIt() {
        signInHeadOffice();
        loadsAndReloads(ReportOutStockActivity.class, R.id.reportoutstock_web, R.id.reportoutstock_activity_vn_fwu);
        loadsAndReloads(ReportStockStateActivity.class, R.id.reportstockstate_web, R.id.reportstockstate_activity_btn_fwu);
    }
}
