/*
 * Shows every image of one folder in a five-column grid. onCreate reads FOLDER_NO from the intent
 * and selects that folder's paths from the local FOLDER_MSTR table filled by
 * img_foldermstrActivity. It adds one ImageView per path and loads each image through ShowImage.
 * Tapping an image opens img_foldermstrthreeActivity with the image's 1-based index and the whole
 * path list.
 */
package com.telvilio.nbreport2;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.telvilio.nbreport2.Common.LocalDbFunc;
import com.telvilio.nbreport2.Common.UserMstr;
import com.telvilio.nbreport2.UIBase.BaseActivity;
import com.telvilio.nbreport2.UIBase.LoadImgFromUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 函数名称：分仓陈列明细表（根据Data来取资料）
 */

public class img_foldermstrTwoActivity extends BaseActivity implements
		View.OnClickListener {
	String FOLDER_NO = "";
	LocalDbFunc fun = new LocalDbFunc();
	private LoadImgFromUrl loadimage = new LoadImgFromUrl();
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("abab cgcg");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_foldermstr_two_activity);
		Bundle b = this.getIntent().getExtras();
		FOLDER_NO = b.getString("FOLDER_NO");
		InitView();
		String sql = "SELECT  PATH FROM FOLDER_MSTR WHERE FOLDER_NO='"
				+ quoteSql(FOLDER_NO) + "'";
		final List<Map<String, String>> list = fun.RunSqlDataTable(sql);
		GridLayout gridLayout = (GridLayout) findViewById(R.id.img_foldermstr_gy_data);
		int row = 0;
		int col = 0;
		// t is the 1-based position stored as each view's tag and later passed on as INDEX.
		int t = 1;
		for (Map<String, String> path : list) {
			// The [LocalHost] placeholder in the stored path is replaced with the web service base
			// URL before loading.
			String url = path.get("PATH").replace("[LocalHost]",UserMstr.WebUrl());
			System.out.println("album img url:" + url);
			final ImageView img = new ImageView(this);
			img.setTag(t);
			img.setAdjustViewBounds(true);
			// With adjustViewBounds set, the image keeps its aspect ratio inside the 150 by 150
			// pixel cap.
			img.setMaxHeight(150);
			img.setMaxWidth(150);
			ShowImage(url, img);
			GridLayout.Spec rowSpec = GridLayout.spec(row);
			GridLayout.Spec columnSpec = GridLayout.spec(col);
			GridLayout.LayoutParams params = new GridLayout.LayoutParams(
					rowSpec, columnSpec);
			params.setGravity(Gravity.CENTER);
			gridLayout.addView(img, params);
			// Wraps after five columns: images 1 to 5 take row 0, the 6th lands at row 1 column 0,
			// and the 7th at row 1 column 1.
			col++;
			if (col == 5) {
				row++;
				col = 0;
			}
			img.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 运动到预览画面
					Intent intent = new Intent(img_foldermstrTwoActivity.this,img_foldermstrthreeActivity.class);
					Bundle b = new Bundle();
					// The tag is read at click time from the captured view, so each listener sends
					// its own image's number.
					b.putString("INDEX", img.getTag().toString());
					// The full list of path rows is passed along, so the next screen receives
					// every path, not just the tapped one.
					b.putParcelableArrayList("List",(ArrayList) list);
					intent.putExtras(b);
					startActivity(intent); // 启动
					overridePendingTransition(R.anim.in_from_bottom,android.R.anim.fade_out);
				}
			});
			t++;
		}
	}

	/**
	 * Both the returned drawable and the callback set the image, covering either way the loader
	 * delivers it.
	 */
	public void ShowImage(String url, final ImageView iv) {
		Drawable d = loadimage.loadDrawable(url, new LoadImgFromUrl.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable) {
				iv.setImageDrawable(imageDrawable);
			}
		}, 0);
		if (d != null) {
			iv.setImageDrawable(d);
		}
	}

	private static String quoteSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	private void InitView() {
		ImageButton ibtncancel = (ImageButton) findViewById(R.id.img_foldermstr_ibtn_cancel);
		ibtncancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_foldermstr_ibtn_cancel) {
			this.finish();
			overridePendingTransition(android.R.anim.fade_in, R.anim.out_to_bottom);
		}
	}

}
