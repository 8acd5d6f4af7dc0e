/*
 * Standalone screen listing per-branch monthly sales with an amount rate and a year rate, switched
 * between two views by tapping the amt and percent headers. onCreate reads BRANCH, SALE_MONTH and
 * an optional PCN from the intent extras, then calls InitView, which wires the close button and
 * the headers and loads type 1 first. bind runs one of two parameterized procedure calls depending
 * on whether PCN is present, and replaces the list adapter when rows arrive. The field loading
 * keeps the latest progress dialog so that onDestroy can dismiss it.
 */
package com.telvilio.nbreport2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telvilio.nbreport2.Common.ComFun;
import com.telvilio.nbreport2.Common.WebService;
import com.telvilio.nbreport2.UIBase.BaseActivity;
import com.telvilio.nbreport2.UIBase.MyAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class Sub_MonthSaleActivity extends BaseActivity {

	/**
	 * Filled from the intent extras in onCreate; PCN is null when that extra is absent, and that
	 * null decides which procedure bind calls.
	 */
	String Branch = "", SALE_MONTH = "", PCN = "";
	/**
	 * Text colours of the percent header as the layout defines them, saved so either header can be
	 * put back to its unselected look.
	 */
	ColorStateList back;
	ProgressDialog loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_monthsale_fragment);
		// getExtras returns null when the intent carries no extras, so this screen has to be
		// started with a Bundle that holds at least BRANCH and SALE_MONTH.
		Bundle p = getIntent().getExtras();
		Branch = p.getString("BRANCH");
		SALE_MONTH = p.getString("SALE_MONTH");
		PCN = p.getString("PCN");
		InitView();

	}
	private void InitView() {
		ImageButton btnclose = (ImageButton) findViewById(R.id.sub_monthsale_fragment_close);
		final TextView amt = (TextView) findViewById(R.id.sub_monthsale_fragment_amt);
		final TextView percent = (TextView) findViewById(R.id.sub_monthsale_fragment_percent);

		amt.setTextColor(Color.WHITE);
		// amt is given white text because it is the selected header on the first load; percent's
		// colours are saved here while they are still the layout default.
		back = percent.getTextColors();

		btnclose.setVisibility(View.VISIBLE);
		btnclose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				// Called after finish so the closing animation replaces the default transition.
				overridePendingTransition(android.R.anim.fade_in, R.anim.out_to_bottom);
			}
		});
		// The two header listeners mirror each other: the tapped header gets white text on red,
		// the other returns to the saved colours on a transparent background, and bind reloads
		// with type 1 for amt or 0 for percent.
		amt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				amt.setTextColor(Color.WHITE);
				percent.setTextColor(back);
				bind(1);
				amt.setBackgroundColor(Color.RED);
				percent.setBackgroundColor(Color.TRANSPARENT);
			}
		});
		percent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				amt.setTextColor(back);
				percent.setTextColor(Color.WHITE);
				bind(0);
				amt.setBackgroundColor(Color.TRANSPARENT);
				percent.setBackgroundColor(Color.RED);
			}
		});
		// The first load and highlight match the amt header's selected state, so the screen opens
		// in the type 1 view.
		bind(1);
		amt.setBackgroundColor(Color.RED);
	}

	public void bind(final int type) {
		final ListView listView = (ListView) findViewById(R.id.sub_monthsale_fragment_listview);
		// Without network nothing is loaded and the list keeps whatever adapter it had.
		if(ComFun.checkNetworkState(Sub_MonthSaleActivity.this)==false){return;}

		final ProgressDialog pd = MyAlertDialog.ShowProgress(Sub_MonthSaleActivity.this, "加载中...");
		pd.show();
		// Only the newest dialog is kept here; an earlier dialog from a tap during a running load
		// is still dismissed by its own callback.
		loading = pd;
		// With PCN the area-detail procedure takes it as the third argument; in both calls type is
		// sent as a string in the last place.
		if (PCN != null) {
			WebService.GetJsonTable(null, "EXEC DBO.App_Select_Report_SaleAreaDetl ?,?,?,?", new String[] {Branch, SALE_MONTH, PCN, String.valueOf(type)}, new WebService.WebCallback() {
				@Override
				public void CompleteCallback(String param, Object obj) {
					final ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) obj;
					listView.setAdapter(new ItemAdapter(Sub_MonthSaleActivity.this, list));
					pd.dismiss();
				}
			});
		} else {

			WebService.GetJsonTable(null, "EXEC DBO.APP_SELECT_REPORT_SALEMONTH ?,?,?", new String[] {Branch, SALE_MONTH, String.valueOf(type)}, new WebService.WebCallback() {
				@Override
				public void CompleteCallback(String param, Object obj) {
					final ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) obj;
					listView.setAdapter(new ItemAdapter(Sub_MonthSaleActivity.this, list));
					pd.dismiss();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// a load still running when the screen closes leaves its dialog behind
		if (loading != null) {
			loading.dismiss();
		}
		super.onDestroy();
	}

	public class ItemAdapter extends BaseAdapter {
		private ArrayList<HashMap<String, String>> list;
		private Context context;

		public ItemAdapter(Context context, ArrayList<HashMap<String, String>> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.sub_monthsale_row, null);
			}

			TextView tv_branch = (TextView) view.findViewById(R.id.sub_monthsale_row_tv_branch);
			TextView tv_amt = (TextView) view.findViewById(R.id.sub_monthsale_row_tv_amt);
			TextView tv_percent = (TextView) view.findViewById(R.id.sub_monthsale_row_tv_percent);
			TextView tv_year = (TextView) view.findViewById(R.id.sub_monthsale_row_tv_year_rate);

			tv_branch.setText(list.get(position).get("BRANCH_NICK"));
			tv_amt.setText(ComFun.DspMoney(list.get(position).get("SALE_TAMT")));
			tv_percent.setText(list.get(position).get("AMT_RATE"));
			// An AMT_RATE_STATUS of 1 gives red and any other value green; YEAR_RATE_STATUS below
			// follows the same rule.
			if (list.get(position).get("AMT_RATE_STATUS").equals("1")) {
				tv_percent.setTextColor(context.getResources().getColor(R.color.mainpage_money_red));
			} else {
				tv_percent.setTextColor(context.getResources().getColor(R.color.mainpage_money_green));
			}

			tv_year.setText(list.get(position).get("YEAR_RATE"));
			if (list.get(position).get("YEAR_RATE_STATUS").equals("1")) {
				tv_year.setTextColor(context.getResources().getColor(R.color.mainpage_money_red));
			} else {
				tv_year.setTextColor(context.getResources().getColor(R.color.mainpage_money_green));
			}
			return view;
		}

		public BaseAdapter getBaseAdapter() {
			return this;
		}
	}

}
