/*
 * Full-screen viewer for one image whose URL arrives in the image_Url extra, with a cancel button
 * that closes it using a slide-out animation.
 */
package com.telvilio.nbreport2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.telvilio.nbreport2.UIBase.BaseActivity;
import com.telvilio.nbreport2.UIBase.LoadImgFromUrl;

public class imgActivity extends BaseActivity implements View.OnClickListener {

	private LoadImgFromUrl loadimage = new LoadImgFromUrl();
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_group_activity);
		Bundle b = this.getIntent().getExtras();
		// A missing key gives null, which is handed straight to the loader.
		String img = b.getString("image_Url");
		InitView(img);
	}
	private void InitView(String img) {
		ImageButton ibtncancel = (ImageButton) findViewById(R.id.img_group_ibtn_cancel);
		ibtncancel.setOnClickListener(this);
		ImageView iv = (ImageView)findViewById(R.id.img_group_iv_img);
		ShowImage(img,iv);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_group_ibtn_cancel) {
			this.finish();
			overridePendingTransition(android.R.anim.fade_in,R.anim.out_to_bottom);
		}
	}
	/**
	 * The drawable may come back at once or later through the callback; both paths set it on iv.
	 */
	private void ShowImage(String url, final ImageView iv) {
		Drawable d = loadimage.loadDrawable2(url, new LoadImgFromUrl.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable) {
				iv.setImageDrawable(imageDrawable);
			}
		}, 0);
		if (d != null) {
			iv.setImageDrawable(d);
		}
	}
}
