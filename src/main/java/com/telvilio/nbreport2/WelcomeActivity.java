/*
 * Splash screen that fetches cover settings, shows the cover image and then moves on to
 * MainActivity. onCreate keeps the shared preferences in UserMstr and runs the front-cover
 * procedure. Only when that returns exactly one row does it save the version and image paths, show
 * the cover and schedule the switch 1.5 seconds later.
 */
package com.telvilio.nbreport2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.telvilio.nbreport2.Common.UserMstr;
import com.telvilio.nbreport2.Common.WebService;
import com.telvilio.nbreport2.UIBase.LoadImgFromUrl;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 函数名称：Welcome
 * 
 */

public class WelcomeActivity extends Activity {

	private LoadImgFromUrl loadimage = new LoadImgFromUrl();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// a launch after the app was left starts over: the splash, then the login
		if (UserMstr.userData != null)
			UserMstr.userData = null;
		this.setContentView(R.layout.welcome_activity);
		// Opened in private mode under the name user and kept in a static field for use by other
		// screens.
		UserMstr.sharedPreferences = this.getSharedPreferences("user",MODE_PRIVATE);
		String sql = "EXEC App_Select_FrontCover";
		WebService.GetJsonTable(null, sql, new WebService.WebCallback() {
			@SuppressWarnings("unchecked")
			public void CompleteCallback(String url, Object result) {
				ArrayList<HashMap<String, String>> table = (ArrayList<HashMap<String, String>>) result;
				// Any other row count leaves the splash on screen with no navigation.
				if (table.size() == 1) {
					HashMap<String, String> row = table.get(0);
					UserMstr.VersionApk = row.get("VERSIONAPK");
					// The [LocalHost] placeholder in each stored path is replaced with the web
					// service base URL.
					UserMstr.Shoe = row.get("PATH_SHOE").replace("[LocalHost]", UserMstr.WebUrl());
					UserMstr.Default = row.get("PATH_COVER").replace("[LocalHost]", UserMstr.WebUrl());
					ImageView iv = (ImageView) findViewById(R.id.welcome_activity_image);
					ShowImage(UserMstr.Default, iv, null);
					
					Runnable task = new Runnable() {   
					    public void run() {  
					        Intent i = new Intent();   
					        i.setClass(WelcomeActivity.this, MainActivity.class);   
					        startActivity(i);   
					        WelcomeActivity.this.finish(); 
					    }   
					};   
					// The delay is in milliseconds; finishing after startActivity keeps the splash
					// out of the back stack.
					new Handler().postDelayed(task, 1500);
				}
			}
		});
	}

	/**
	 * Both the returned drawable and the callback are handled, so the image is set whichever way
	 * the loader delivers it; pd may be null and is then skipped.
	 */
	public void ShowImage(String url, final ImageView iv,final ProgressDialog pd) {
		Drawable d = loadimage.loadDrawable(url, new LoadImgFromUrl.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable) {
				iv.setImageDrawable(imageDrawable);
				if (pd != null)
					pd.dismiss();
			}
		}, 1);
		if (d != null) {
			iv.setImageDrawable(d);
			if (pd != null)
				pd.dismiss();
		}
	}
}
