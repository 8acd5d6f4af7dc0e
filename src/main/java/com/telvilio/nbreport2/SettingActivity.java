/*
 * Settings screen that shows the installed version name and offers close, exit and clear-cache
 * buttons, all routed through onClick. Exit opens LoginActivity and then finishes this screen.
 */
package com.telvilio.nbreport2;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telvilio.nbreport2.UIBase.BaseActivity;
import com.telvilio.nbreport2.UIBase.MyAlertDialog;

public class SettingActivity extends BaseActivity implements OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		InitView();
	}

	private void InitView() {
		ImageButton btnCancel = (ImageButton) findViewById(R.id.setting_activity_btn_cancel);
		btnCancel.setOnClickListener(this);
		Button btnExit = (Button) findViewById(R.id.setting_activity_btn_exit);
		Button btnClearCache = (Button) findViewById(R.id.setting_activity_btn_clearcache);
		btnExit.setOnClickListener(this);
		btnClearCache.setOnClickListener(this);

		PackageManager pm = getPackageManager();
		PackageInfo info = null;
		try {
			// Reads this package's own info so its versionName can be shown after the text
			// "Android  V".
			info = pm.getPackageInfo(this.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = info.versionName;
		((TextView) findViewById(R.id.textView_version)).setText("Android  V" + version);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_activity_btn_cancel:
			this.finish();
			overridePendingTransition(android.R.anim.fade_in, R.anim.out_to_bottom);
			break;
		case R.id.setting_activity_btn_exit:
			// LoginActivity is started before finish, so this settings screen is removed once the
			// login screen opens.
			Intent exitintent = new Intent(SettingActivity.this, LoginActivity.class);
			SettingActivity.this.startActivity(exitintent);
			overridePendingTransition(R.anim.in_from_bottom, android.R.anim.fade_out);
			SettingActivity.this.finish();
			break;
		case R.id.setting_activity_btn_clearcache:
			// Shows a prompt through MyAlertDialog with a title and two button labels; this
			// handler does nothing more itself.
			MyAlertDialog.Show(SettingActivity.this, "是否清除缓存", "检查", "确定", "取消");
			break;
		default:
			break;
		}
	}
}
