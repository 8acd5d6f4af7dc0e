/*
 * Shows the inventory structure report page from the portal in a zoomable WebView. InitView wires
 * the cancel and refresh buttons, then loads the page with a progress dialog only when a network
 * is available. The refresh button repeats the load. InitView loads into a local webView, so the
 * web field is assigned only after refresh is pressed.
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

public class ReportStockStateActivity extends BaseActivity implements OnClickListener {
	WebView web;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_stockstate_activity);
		InitView();
	}

	private void InitView() {
		ImageButton imgCancelBtn = (ImageButton) findViewById(R.id.reportstockstate_activity_btn_cancel);
		ImageButton imgFwu = (ImageButton) findViewById(R.id.reportstockstate_activity_btn_fwu);
		imgFwu.setOnClickListener(this);
		imgCancelBtn.setOnClickListener(this);
		// The buttons are wired before this check, so with no network nothing loads, but refresh
		// can still try later.
		if (!ComFun.checkNetworkState(this)) {
			return;
		}

		final ProgressDialog pd = MyAlertDialog.ShowProgress(this, "加载中...");
		pd.show();

		WebView webView = (WebView) findViewById(R.id.reportstockstate_web);
		// LOAD_NO_CACHE makes every load fetch the report again instead of showing a cached copy.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.loadUrl("http://portal.example/report/inventory%20structure.htm");
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// The progress dialog goes to the chrome client, which is the only holder of it after this
		// method returns.
		MyWebChromeClient wcc = new MyWebChromeClient(pd);
		webView.setWebChromeClient(wcc);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.reportstockstate_activity_btn_cancel:
				this.finish();
				overridePendingTransition(android.R.anim.fade_in, R.anim.out_to_bottom);
				break;
			case R.id.reportstockstate_activity_btn_fwu:
				// Refresh builds a new dialog and chrome client for each press and reloads the
				// same page into the same WebView.
				final ProgressDialog pd = MyAlertDialog.ShowProgress(this, "加载中...");
				pd.show();
				web = (WebView) findViewById(R.id.reportstockstate_web);
				web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				web.loadUrl("http://portal.example/report/inventory%20structure.htm");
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
