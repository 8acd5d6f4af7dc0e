/*
 * Shows the current user's favourite branches and lets the user delete some and save the result.
 * onCreate wires the two buttons and loads the list from the server into an ItemAdapter that holds
 * the same list object as the activity. The edit button flips the status flag. Entering edit mode
 * reveals a delete button on each row. Leaving it writes the remaining list back by deleting all
 * of the user's favourite rows and inserting one row per branch.
 */
package com.telvilio.nbreport2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telvilio.nbreport2.Common.ComFun;
import com.telvilio.nbreport2.Common.UserMstr;
import com.telvilio.nbreport2.Common.WebService;
import com.telvilio.nbreport2.UIBase.BaseActivity;
import com.telvilio.nbreport2.UIBase.MyAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class LoveActivity extends BaseActivity implements View.OnClickListener {
	ImageButton mBtnedit;
	/**
	 * Edit-mode flag, read by ItemAdapter.getView to decide whether the delete buttons are
	 * visible.
	 */
	Boolean status = false;
	/**
	 * This is the same list object the adapter holds, so rows removed in the adapter are also gone
	 * when InsertSql rebuilds the favourites.
	 */
	ArrayList<HashMap<String, String>> list;
	ItemAdapter items;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.love_activity);
		InitView();
		InitData();

	}

	private void InitData() {
		System.out.println(" loveactivity init date ");
		// Without a network the method returns quietly, leaving both list and the adapter unset.
		if (!ComFun.checkNetworkState(LoveActivity.this)) {
			return;
		}
		final ProgressDialog pd = MyAlertDialog.ShowProgress(
				LoveActivity.this, "加载中...");
		pd.show();
		final ListView listView = (ListView) findViewById(R.id.love_activity_listview);
		WebService.GetJsonTable(
				null,
				"APP_SELECT_REPORT_LOVEBRANCH " + UserMstr.userData.getUserNo(),
				new WebService.WebCallback() {

					@Override
					public void CompleteCallback(String caption, Object obj) {
						list = (ArrayList<HashMap<String, String>>) obj;

						// An empty reply still assigns an empty, non-null list, so finishing an
						// edit afterwards sends only the DELETE and clears every favourite of the
						// user.
						if (list.size() > 0) {
							items = new ItemAdapter(LoveActivity.this, list);
							listView.setAdapter(items);
						} else {

							MyAlertDialog.Show(LoveActivity.this, "没有收藏！");
						}
						pd.dismiss();
					}
				});

	}

	private void InitView() {
		ImageButton mBtncancel = (ImageButton) findViewById(R.id.love_activity_btn_cancel);
		mBtncancel.setOnClickListener(this);
		mBtnedit = (ImageButton) findViewById(R.id.love_activity_btn_edit);
		mBtnedit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.love_activity_btn_cancel:
			// The screen closes with RESULT_CANCELED and an intent aimed at MainActivity, then
			// leaves with the downward animation.
			this.setResult(RESULT_CANCELED, new Intent(LoveActivity.this, MainActivity.class));
			finish();
			this.overridePendingTransition(android.R.anim.fade_in,
					R.anim.out_to_bottom);
			break;

		case R.id.love_activity_btn_edit:
			Drawable draw;
			Resources res = getResources();
			// The second tap finishes editing: the icon goes back and the list is saved. The first
			// tap only switches the icon and the status.
			if (status) {
				draw = res.getDrawable(R.drawable.base_btn_edit);
				mBtnedit.setImageDrawable(draw);
				status = false;
				InsertSql();
			} else {
				draw = res.getDrawable(R.drawable.yes);
				mBtnedit.setImageDrawable(draw);
				status = true;

			}
			// the adapter only exists once favourites have been loaded
			if (items != null) {
				items.notifyDataSetChanged();
			}

			break;
		}
	}

	private void InsertSql() {
		// favourites never loaded: saving would delete them all
		if (list == null || !ComFun.checkNetworkState(LoveActivity.this)) {
			return;
		}
		final ProgressDialog pd = MyAlertDialog.ShowProgress(
				LoveActivity.this, "提交中...");
		pd.show();
		// DATA_SEQ follows list order from 0. For example, three remaining branches give one
		// DELETE followed by INSERTs with 0, 1 and 2, all sent in one batch.
		int i = 0;
		String sql = "DELETE FROM APP_REPORT_LOVEBRANCH WHERE USER_NO="
				+ UserMstr.userData.getUserNo();
		for (HashMap<String, String> map : list) {
			sql += String
					.format(" INSERT INTO APP_REPORT_LOVEBRANCH (USER_NO,DATA_SEQ,BRANCH,ENTRY_ID,ENTRY_DATE,ENTRY_TIME)VALUES(%s,%s,'%s','%s',DBO.NOWDATE(),DBO.NOWTIME())",
							UserMstr.userData.getUserNo(), i, map.get("BRANCH"),
							UserMstr.userData.getUserID());
			i++;
		}
		WebService.ExeSql(null, sql, new WebService.WebCallback() {

			@Override
			public void CompleteCallback(String caption, Object obj) {
				// The callback object is cast to Integer, and any positive count is reported as
				// success.
				int result = (Integer) obj;
				pd.dismiss();
				if (result > 0) {
					MyAlertDialog.Show(LoveActivity.this, "编辑成功！");
				} else {
					MyAlertDialog.Show(LoveActivity.this, "编辑失败！");
				}

			}
		});

	}

	public class ItemAdapter extends BaseAdapter {

		private Context context;
		ArrayList<HashMap<String, String>> list;

		public ItemAdapter(Context context,
				ArrayList<HashMap<String, String>> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public BaseAdapter getBaseAdapter() {
			return this;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.love_row, null);
			}

			final TextView tvbranch = (TextView) convertView
					.findViewById(R.id.love_row_tv_branch);
			final TextView hide = (TextView) convertView
					.findViewById(R.id.love_row_tv_hide);
			Button btn = (Button) convertView
					.findViewById(R.id.love_row_btn_Del);

			tvbranch.setText(list.get(position).get("BRANCH_NICK"));
			// The hidden text view holds the row's position.
			hide.setText(String.valueOf(position));

			// A listener is attached only in edit mode. Outside it the button is invisible, so a
			// listener left from an earlier bind of a recycled view receives no clicks.
			if (status) {

				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Removes the row from the list shared with the activity and redraws. The
						// server is not changed until editing ends.
						list.remove(position);
						notifyDataSetChanged();
					}
				});
				btn.setVisibility(View.VISIBLE);

			} else {
				btn.setVisibility(View.INVISIBLE);
			}

			return convertView;

		}

	}
}
