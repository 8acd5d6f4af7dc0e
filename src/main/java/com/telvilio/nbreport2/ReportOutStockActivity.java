/*
 * Shows the weekly sell-in report page from the portal in a zoomable WebView. InitView wires the
 * cancel and refresh buttons first, then, only when a network is available, opens a progress
 * dialog and loads the page. The refresh button repeats that same load with a new dialog, and
 * every load turns off the WebView cache and passes its dialog to MyWebChromeClient.
 */
package com.telvilio.nbreport2;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.telvilio.nbreport2.Common.ComFun;
import com.telvilio.nbreport2.Common.MyWebChromeClient;
import com.telvilio.nbreport2.UIBase.BaseActivity;
import com.telvilio.nbreport2.UIBase.MyAlertDialog;

public class ReportOutStockActivity extends BaseActivity implements OnClickListener {

    WebView web;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_outstock_activity);
        InitView();
    }

    private void InitView() {
        ImageButton imgCancelBtn = (ImageButton) findViewById(R.id.reportoutstock_activity_btn_cancel);
        ImageButton imgFwuBtn = (ImageButton) findViewById(R.id.reportoutstock_activity_vn_fwu);
        imgCancelBtn.setOnClickListener(this);
        imgFwuBtn.setOnClickListener(this);
        // The buttons are wired before this check, so with no network the page stays blank, but
        // refresh can still start a load later.
        if (!ComFun.checkNetworkState(this)) {
            return;
        }

        final ProgressDialog pd = MyAlertDialog.ShowProgress(this, "加载中...");
        pd.show();
        web = (WebView) findViewById(R.id.reportoutstock_web);
        // LOAD_NO_CACHE makes each load fetch the page again rather than reuse a cached copy.
        web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        web.loadUrl("http://portal.example/report/Weekly%20Sell-in.htm");
        web.getSettings().setSupportZoom(true);
        web.getSettings().setBuiltInZoomControls(true);
        // The progress dialog is kept only by this client, so nothing else in this method can
        // close it once the load has started.
        MyWebChromeClient client = new MyWebChromeClient(pd);
        web.setWebChromeClient(client);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reportoutstock_activity_btn_cancel:
                this.finish();
                overridePendingTransition(android.R.anim.fade_in, R.anim.out_to_bottom);
                break;
            case R.id.reportoutstock_activity_vn_fwu:

                // Refresh repeats the InitView load with a new dialog and a new chrome client, so
                // a previous dialog is not reused.
                final ProgressDialog pd = MyAlertDialog.ShowProgress(this, "加载中...");
                pd.show();
                web = (WebView) findViewById(R.id.reportoutstock_web);
                web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                web.loadUrl("http://portal.example/report/Weekly%20Sell-in.htm");
                web.getSettings().setSupportZoom(true);
                web.getSettings().setBuiltInZoomControls(true);
                MyWebChromeClient client = new MyWebChromeClient(pd);
                web.setWebChromeClient(client);
                break;
            default:
                break;
        }
    }
}
