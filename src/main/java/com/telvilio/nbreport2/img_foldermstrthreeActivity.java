/*
 * Full-screen viewer for one image out of a list passed in the launching Intent. "INDEX" is a
 * 1-based position held as a string, and each map's "PATH" gives the image URL. A horizontal fling
 * starts a new copy of this activity with the index one lower or higher and the same list, then
 * finishes the current one. The image loads through LoadImgFromUrl under a progress dialog that is
 * dismissed when the image arrives, or at once if there is no network.
 */
package com.telvilio.nbreport2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvilio.nbreport2.Common.ComFun;
import com.telvilio.nbreport2.Common.UserMstr;
import com.telvilio.nbreport2.UIBase.BaseActivity;
import com.telvilio.nbreport2.UIBase.LoadImgFromUrl;
import com.telvilio.nbreport2.UIBase.MyAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class img_foldermstrthreeActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * 1-based page number kept as text; doResult compares it as a string with "1" and with the
	 * list size.
	 */
	String INDEX = "";
	// 左右滑动
	private GestureDetector gestureDetector;
	final int RIGHT = 0;
	final int LEFT = 1;

	/**
	 * Each map holds a "PATH" value that may contain the "[LocalHost]" placeholder.
	 */
	List<Map<String, String>> ListMap;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_foldermstr_three_activity);
		Bundle bundle = this.getIntent().getExtras();
		INDEX = bundle.getString("INDEX");
		ListMap = (List) bundle.getParcelableArrayList("List");
		InitView();
	}

	private void InitView() {
		ImageButton ibtn_close = (ImageButton) findViewById(R.id.img_foldermstr_ibtn_cancel);
		TextView tv_yema = (TextView) findViewById(R.id.img_foldermstr_tv_Yema);
		ImageView img_foldermstr_iv_img = (ImageView) findViewById(R.id.img_foldermstr_iv_img);
		ibtn_close.setOnClickListener(this);
		// Page label, for example "3/10".
		tv_yema.setText(INDEX + "/" + ListMap.size());
		// Turns the 1-based index into a list position: INDEX "3" reads element 2.
		String pic_URl = ListMap.get(Integer.valueOf(INDEX) - 1).get("PATH");
		// The dialog is shown before loading, and every path through ShowImage dismisses it.
		final ProgressDialog pd = MyAlertDialog.ShowProgress(this, "加载中...");
		pd.show();
		ShowImage(pic_URl.replace("[LocalHost]", UserMstr.WebUrl()),
				img_foldermstr_iv_img, pd);
		// 获取手势对象
		gestureDetector = new GestureDetector(this, onGestureListener);

	}

	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All touches on the activity go to the gesture detector, which is created at the end of
		// InitView.
		return gestureDetector.onTouchEvent(event);
	}

	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		// downEvent：按下屏幕的点。
        //moveEvent：当前触摸屏幕的点。
        //velocityX：X方向每秒移动的像素点个数。
        //velocityY：Y方向每秒移动的像素点个数
		public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX,
				float velocityY) {
			// Only the sign of the horizontal distance matters and velocity is ignored; a zero
			// distance does nothing but still consumes the fling.
			float x = moveEvent.getX() - downEvent.getX();
			if (x > 0) {// 右滑
				doResult(RIGHT);
			} else if (x < 0) {
				doResult(LEFT);// 左滑
			}
			return true;
		}
	};

	// 封装滑动后的结果
	public void doResult(int action) {
		switch (action) {
		case RIGHT: {
			// 右边滑动处理
			if (!INDEX.equals("1")) {
				int index = Integer.valueOf(INDEX);
				index = index - 1;
				Intent it = new Intent(this,
						img_foldermstrthreeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("INDEX", String.valueOf(index));
				bundle.putParcelableArrayList("List",
						(ArrayList) ListMap);
				it.putExtras(bundle);
				startActivity(it);
				// Finishing after the start swaps this screen for the next one instead of stacking
				// pages.
				finish();
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		}
			break;
		case LEFT: {
			// LEFT steps forward a page, stopping at the last; with 10 items and INDEX "10"
			// nothing happens.
			if (!INDEX.equals(String.valueOf(ListMap.size()))) {
				int index = Integer.valueOf(INDEX);
				index = index + 1;
				Intent it = new Intent(this,
						img_foldermstrthreeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("INDEX", String.valueOf(index));
				bundle.putParcelableArrayList("List",
						(ArrayList) ListMap);
				it.putExtras(bundle);
				startActivity(it);
				finish();

				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		}
			break;
		default:
			break;
		}
	}

	private LoadImgFromUrl loadimage = new LoadImgFromUrl();

	// 展示从webservice获取到的图片
	public void ShowImage(String picname, final ImageView imageView,
			final ProgressDialog pd) {
		// Without a network the image view stays empty and only the dialog is closed.
		if (!ComFun.checkNetworkState(this)) {
			pd.dismiss();
			return;
		}
		Drawable cachedImage = loadimage.loadDrawable(picname,
				new LoadImgFromUrl.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setImageDrawable(imageDrawable);
						pd.dismiss();
					}
				}, 1);
		// A non-null return is shown at once; otherwise the callback sets the image and closes the
		// dialog later.
		if (cachedImage != null) {
			imageView.setImageDrawable(cachedImage);
			pd.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the close button is registered with this listener.
		if (v.getId() == R.id.img_foldermstr_ibtn_cancel) {
			this.finish();
			overridePendingTransition(android.R.anim.fade_in, R.anim.out_to_bottom);
		}
	}
}
