/*
 * Signs a user in against a remote server and hands control to the main screen. On start it
 * replaces the shared user record with an empty one and pre-fills the fields from the local
 * USER_LOGIN table. Pressing OK checks the input, sets and stores a debug flag, checks the
 * network, then asks the server for the newest APK version. The login procedure runs only when the
 * installed version is not older. A one-row reply fills UserMstr.userData, may re-save the
 * credentials locally, closes this screen and calls mainShow on the main activity, while two rows
 * mean wrong credentials.
 */
package com.telvilio.nbreport2;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvilio.nbreport2.Common.ComFun;
import com.telvilio.nbreport2.Common.LocalDbFunc;
import com.telvilio.nbreport2.Common.UpdateManager;
import com.telvilio.nbreport2.Common.UserData;
import com.telvilio.nbreport2.Common.UserMstr;
import com.telvilio.nbreport2.Common.WebService;
import com.telvilio.nbreport2.UIBase.BaseActivity;
import com.telvilio.nbreport2.UIBase.LoadImgFromUrl;
import com.telvilio.nbreport2.UIBase.MyAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	EditText user;
	EditText pwd;
	private LoadImgFromUrl loadimage = new LoadImgFromUrl();
	/**
	 * Remember-password flag. 0, the start value, means the credentials are saved locally after a
	 * successful login. A tap on the remember row shows the uncheck icon and sets 1, which means
	 * the saved row is only deleted. A second tap restores the check icon and 0.
	 */
	int index = 0;
	LocalDbFunc fun = new LocalDbFunc();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		setContentView(R.layout.login_activity);

		// Each time this screen is created, the shared user record is replaced by an empty one, so
		// fields from an earlier session do not carry over.
		UserMstr.userData = new UserData();
		InitView();
	}

	private void InitView() {
		
		user = (EditText) findViewById(R.id.login_activity_user);
		pwd = (EditText) findViewById(R.id.login_activity_pswd);
		Button button = (Button) findViewById(R.id.login_activity_btnok);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.login_activity_jizhu);
		final ImageView mIvJi = (ImageView) findViewById(R.id.login_activity_jipwd);
		List<Map<String,String>> mapList = fun.RunSqlDataTable("SELECT * FROM USER_LOGIN");
		if(mapList!=null){
			// Every saved row is applied in turn, so with several rows the fields end up holding
			// the last one. A null result leaves both fields empty.
			for(Map<String,String>map:mapList){
				
				user.setText(map.get("USER_ID"));
				pwd.setText(map.get("USER_PWD"));
			}
		}
		
		button.setOnClickListener(this);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both bitmaps are decoded on every tap, then the one matching the new state is
				// shown.
				Bitmap bm = BitmapFactory.decodeResource(getResources(),
						R.drawable.check_icon);
				Bitmap ubm = BitmapFactory.decodeResource(getResources(),
						R.drawable.uncheck_icon);
				if (index == 0) {
					mIvJi.setImageBitmap(ubm);
					index = 1;
				} else {
					mIvJi.setImageBitmap(bm);
					index = 0;
				}

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back shows a confirmation dialog and returns without calling super, so the default
			// back handling is not started for this key.
			MyAlertDialog.Show1(this, "是否退出", "检查", "确定", "取消");
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_activity_btnok) {
			// Every occurrence of "test" is removed from the typed name. For example, "test001"
			// becomes "001", and because that differs from the raw text, debug mode is switched on
			// below.
			final String txtUser = user.getText().toString().replace("test", "");
			final String txtPwd = pwd.getText().toString();
			
			// The emptiness check runs on the stripped name, so an input of just "test" counts as
			// empty.
			if (txtUser.length() == 0) {
				MyAlertDialog.Show(this, "请输入用户名！");
				return;
			}
			if (txtPwd.length() == 0) {
				MyAlertDialog.Show(this, "请输入密码！");
				return;
			}

			// The flag is set on both WebService and UserMstr and then stored under "IsDebug" in
			// shared preferences. This happens before the network check, so it is kept even when
			// login stops there.
			if(txtUser.equals(user.getText().toString())){
				WebService.isDebug=false;
				UserMstr.IsDebug=false;
			}else{
				WebService.isDebug=true;
				UserMstr.IsDebug=true;
			}
			
			

			SharedPreferences.Editor editor=UserMstr.sharedPreferences.edit();
			editor.putBoolean("IsDebug", UserMstr.IsDebug);
			editor.commit();
			final ProgressDialog pd = MyAlertDialog.ShowProgress(this,
					"登陆中...");
			pd.show();
			// The progress dialog is already showing, so it has to be cancelled before returning.
			if (!ComFun.checkNetworkState(this)) {
				MyAlertDialog.Show(this, "当前网络不可用，请设置后重试！");
				pd.cancel();
				return;
			}
			
			// 检查版本
			
			final String pkName = this.getPackageName();
			String versionName="";
	        try  {
	        	versionName = this
	                    .getPackageManager()
	                    .getPackageInfo(pkName, 0).versionName;
	        } catch (PackageManager.NameNotFoundException e) {
	            e.printStackTrace();
	        }
			// Step one fetches the row with the highest version. The login request is sent only
			// from inside this callback.
			WebService.GetJsonTable(
					null,
					" select top 1 version,versionname,path from Apk_Version  order by version desc",
					new WebService.WebCallback() {

						@Override
						
						public void CompleteCallback(String caption, Object obj) {
							pd.dismiss();
							String downloadurl = "";
							ArrayList<HashMap<String, String>> data = (ArrayList<HashMap<String, String>>) obj;
							// An empty reply is treated as an unreachable server.
							if (data.size() == 0) {
								MyAlertDialog.Show(LoginActivity.this, "无法连接服务器或连接超时，请联系服务商:021-55501234！");
								return;
							}
							HashMap<String, String> map = data
									.get(0);
							downloadurl = map.get("path");
							
							// Both version names need at least three numeric dot-separated parts,
							// because exactly the first three are parsed with Integer.parseInt.
							String[] serverParts = map.get("versionname").split("\\.");
							int serverVersion[] = new int[3];
							serverVersion[0] = Integer.parseInt(serverParts[0]);
							serverVersion[1] = Integer.parseInt(serverParts[1]);
							serverVersion[2] = Integer.parseInt(serverParts[2]);
							String versionName="";
							try  {
					        	versionName = LoginActivity.this
					                    .getPackageManager()
					                    .getPackageInfo(pkName, 0).versionName;
					        } catch (PackageManager.NameNotFoundException e) {
					            e.printStackTrace();
					        }
							String[] appParts = versionName.split("\\.");
							int appVersion[] = new int[] { Integer.parseInt(appParts[0]),
									Integer.parseInt(appParts[1]),
									Integer.parseInt(appParts[2]) };
							// Compares major, then minor, then patch. For example, server 2.1.0
							// against app 2.0.9 is newer because the majors tie and 1 > 0. Equal
							// versions are not newer, so login goes ahead.
							Boolean isNewer = serverVersion[0] > appVersion[0]
									|| (serverVersion[0] == appVersion[0] && serverVersion[1] > appVersion[1])
									|| (serverVersion[0] == appVersion[0] && serverVersion[1] == appVersion[1] && serverVersion[2] > appVersion[2]);

							// When a newer version exists, login is not attempted. UpdateManager
							// is given the server's path value.
							if (isNewer) {
								UpdateManager um = new UpdateManager(LoginActivity.this);
								um.checkUpdateInfo(downloadurl);
							} else {
								// The app version and the Android release are sent joined by a
								// bar, for example "1.2.3|9".
								String appVer = versionName + "|"
										+ Build.VERSION.RELEASE;
								WebService.GetJsonTable(
										null,
										"EXEC EXEC_USER_LOGIN '" + txtUser.replace("'", "''") + "','"
												+ txtPwd.replace("'", "''") + "','','" + appVer
												+ "','Android'",
										new WebService.WebCallback() {
											public void CompleteCallback(
													String caption, Object obj) {
												ArrayList<HashMap<String, String>> Maps = (ArrayList<HashMap<String, String>>) obj;
												// The row count decides the outcome: one row is a
												// successful login, two rows mean wrong credentials,
												// and any other count is reported as a connection
												// failure.
												if (Maps.size() == 1) {
													HashMap<String, String> map = Maps
															.get(0);
													
													UserMstr.userData
															.setUserNo(map.get("USER_NO"));
													UserMstr.userData
															.setBranch(map.get("BRANCH"));
													UserMstr.userData
															.setBranch_Chi(map.get("BRANCH_NICK"));
													UserMstr.userData
															.setUserID(map
																	.get("USER_ID"));
													UserMstr.userData
															.setUser_Chi(map.get("USER_CHI"));
													UserMstr.userData
															.setUser_Eng(map.get("USER_ENG"));
													UserMstr.userData
															.setReportYn(map
																	.get("REPORT_YN"));
													// On success the local table is always cleared
													// first, so at most one saved login remains. With
													// remember turned off, the previous credentials are
													// forgotten.
													fun.RunSqlNoQuery("DELETE FROM USER_LOGIN");
													if(index==0){
														String str="INSERT INTO USER_LOGIN(USER_ID,USER_PWD) VALUES('"+txtUser.replace("'", "''")+"','"+txtPwd.replace("'", "''")+"')";
														fun.RunSqlNoQuery(str);
														
													}
													
													
													// finish runs before mainShow, which requires
													// UserMstr.mainActivity to be non-null. The
													// transition override makes this screen leave
													// downwards.
													LoginActivity.this.finish();
													UserMstr.mainActivity
													.mainShow();
													LoginActivity.this
															.overridePendingTransition(
																	android.R.anim.fade_in,
																	R.anim.out_to_bottom);
												} else if (Maps.size() == 2) {
													 MyAlertDialog.Show(
													 LoginActivity.this,
													 "账号密码错误！");
												} else {
													MyAlertDialog
															.Show(LoginActivity.this,
																	"无法连接服务器或连接超时，请联系服务商:021-55501234！");
												}
												pd.dismiss();

											}
										});
							}
						}
					});

			
		}

	}

	public void ShowImage(String url) {

		loadimage.loadDrawable(url, new LoadImgFromUrl.ImageCallback() {

			public void imageLoaded(Drawable imageDrawable) {
			}
		}, 1);
	}

}
