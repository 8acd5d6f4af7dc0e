/*
 * Shows the top products of a subject group for one branch and date, then a per-branch breakdown
 * of those products. InitView reads BRANCH, GROUP_ID and DATE from the launching intent and runs a
 * first stored procedure. Its rows fill five fixed product and amount slots, and in that query's
 * callback the five slot texts are sent to a second procedure. The second result feeds
 * ItemAdapter, which fills the list before the progress dialog is dismissed. The static FLAG picks
 * the title and is passed to both procedures.
 */
package com.telvilio.nbreport2;

import android.app.ProgressDialog;
import android.content.Context;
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

public class Sub_SubjectSaleTwoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Static, so one value is shared by every instance; 0 selects the same-day title and any other
	 * value selects the cumulative one.
	 */
	public static int FLAG = 0;
	public String Branch = "";
	public String Group_id = "";
	public String DATE = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_subjectsale_two_activity);
		InitView();
	}

	private void InitView() {
		ImageButton ibtncancel = (ImageButton) findViewById(R.id.subject_activity_btn_cancel2);
		TextView tv_title = (TextView) findViewById(R.id.subject_activity_tv_name2);
		final TextView tv_prod1 = (TextView) findViewById(R.id.sub_subjectsale_tv_prod1);
		final TextView tv_prod2 = (TextView) findViewById(R.id.sub_subjectsale_tv_prod2);
		final TextView tv_prod3 = (TextView) findViewById(R.id.sub_subjectsale_tv_prod3);
		final TextView tv_prod4 = (TextView) findViewById(R.id.sub_subjectsale_tv_prod4);
		final TextView tv_prod5 = (TextView) findViewById(R.id.sub_subjectsale_tv_prod5);
		final TextView tv_amt1 = (TextView) findViewById(R.id.sub_subjectsale_tv_amt1);
		final TextView tv_amt2 = (TextView) findViewById(R.id.sub_subjectsale_tv_amt2);
		final TextView tv_amt3 = (TextView) findViewById(R.id.sub_subjectsale_tv_amt3);
		final TextView tv_amt4 = (TextView) findViewById(R.id.sub_subjectsale_tv_amt4);
		final TextView tv_amt5 = (TextView) findViewById(R.id.sub_subjectsale_tv_amt5);

		if (FLAG == 0)
			tv_title.setText("当日主题款销售");
		else
			tv_title.setText("主题款销售累计");

		// getExtras returns null when the intent carries no extras, so the launcher must supply
		// them; a missing key gives null, which quoteSql passes through unchanged.
		Bundle b = this.getIntent().getExtras();
		Branch = b.getString("BRANCH");
		Group_id = b.getString("GROUP_ID");
		DATE = b.getString("DATE");
		ibtncancel.setOnClickListener(this);
		// Without a network the screen keeps its layout and no query is sent.
		if (!ComFun.checkNetworkState(this))
			return;
		// This dialog is dismissed only after the second query's adapter has been set.
		final ProgressDialog pd = MyAlertDialog.ShowProgress(this, "加载中...");
		final ListView listView = (ListView) findViewById(R.id.sub_subjectsale_listview2);
		// Each argument goes in as a quoted literal run through quoteSql; FLAG is sent as a quoted
		// number, for example '0'.
		String sql = "EXEC DBO.APP_Select_Report_SubjectGroup_2 '" + quoteSql(Branch) + "','" + quoteSql(DATE) +"','" + FLAG+ "','" + quoteSql(Group_id) + "'";
		System.out.println("SubjectGroup_2:" + sql);
		WebService.GetJsonTable(null, sql,
				new WebService.WebCallback() {
					@SuppressWarnings("unchecked")
					public void CompleteCallback(String url, Object result) {
						ArrayList<HashMap<String, String>> table = (ArrayList<HashMap<String, String>>) result;
						// With no rows the second query is never sent.
						if (table.size() > 0) {
							int i = 0;
							// i counts rows from 1, so the first five rows fill slots 1 to 5 and
							// any later row matches no case and is ignored; with three rows, slots
							// 4 and 5 keep whatever text they already held.
							for (HashMap<String, String> row : table) {
								i++;
								switch (i) {
								 case 1:
									 tv_prod1.setText(row.get("PROD_KEY"));
									 tv_amt1.setText(row.get("SALE_QTY"));
									 break;
								 case 2:
									 tv_prod2.setText(row.get("PROD_KEY"));
									 tv_amt2.setText(row.get("SALE_QTY"));
									 break;
								 case 3:
									 tv_prod3.setText(row.get("PROD_KEY"));
									 tv_amt3.setText(row.get("SALE_QTY"));
									 break;
								 case 4:
									 tv_prod4.setText(row.get("PROD_KEY"));
									 tv_amt4.setText(row.get("SALE_QTY"));
									 break;
								 case 5:
									 tv_prod5.setText(row.get("PROD_KEY"));
									 tv_amt5.setText(row.get("SALE_QTY"));
									 break;
								}
							}
							// The product names are read back from the text views rather than from
							// the rows, so an unfilled slot sends its current text as that
							// product.
							String sql2 = "EXEC DBO.APP_Select_Report_SubjectGroup_3 '" + quoteSql(Branch) + "','"+quoteSql(tv_prod1.getText().toString())+"','"+quoteSql(tv_prod2.getText().toString())+"','"+quoteSql(tv_prod3.getText().toString())+"','"+quoteSql(tv_prod4.getText().toString())+"','"+quoteSql(tv_prod5.getText().toString())+"','" + FLAG + "','" + quoteSql(Group_id) + "'";
							System.out.println("SubjectGroup_3 sql:" + sql2);
							WebService.GetJsonTable(null, sql2,new WebService.WebCallback() {
								@SuppressWarnings("unchecked")
								public void CompleteCallback(String url2,Object result2) {
									ArrayList<HashMap<String, String>> table2 = (ArrayList<HashMap<String, String>>) result2;
									// Each row of this second result becomes one list line through
									// ItemAdapter.
									listView.setAdapter(new ItemAdapter(Sub_SubjectSaleTwoActivity.this,table2));
									pd.dismiss();
									
									
								}
							});
						}
					}
				});
	}

	/**
	 * Doubles every single quote so the value stays inside its quoted literal, e.g. it's becomes
	 * it''s; null is returned as null, which string concatenation writes as the text null.
	 */
	private static String quoteSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.subject_activity_btn_cancel2) {
			this.finish();
			// fade_in plays for the screen being returned to and out_to_bottom for this one as it
			// closes.
			overridePendingTransition(android.R.anim.fade_in,R.anim.out_to_bottom);
		}
	}

	/**
	 * Binds each row map of the second query to one recycled row view.
	 */
	public class ItemAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<HashMap<String, String>> list;

		public ItemAdapter(Context c, ArrayList<HashMap<String, String>> list) {
			this.context = c;
			this.list = list;
		}
		/**
		 * getBaseAdapter
		 * 
		 * @return BaseAdapter
		 */
		public BaseAdapter getBaseAdapter() {
			return this;
		}

		/**
		 * list must not be null, since its size is read directly.
		 */
		public int getCount() {
			return list.size();
		}

		/**
		 * Returns the position itself, not the row map; callers that need the data must index
		 * list.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A row view is inflated only when there is none to reuse; a reused view is overwritten
		 * field by field, so every text is set on each call.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater layoutinflater = LayoutInflater.from(this.context);
				convertView = layoutinflater.inflate(R.layout.sub_subjectsale_two_row, null);
			}
			TextView item1 = (TextView) convertView.findViewById(R.id.sub_subjectsale_tv_namerow);
			TextView item2 = (TextView) convertView.findViewById(R.id.sub_subjectsale_tv_ramt1);
			TextView item3 = (TextView) convertView.findViewById(R.id.sub_subjectsale_tv_ramt2);
			TextView item4 = (TextView) convertView.findViewById(R.id.sub_subjectsale_tv_ramt3);
			TextView item5 = (TextView) convertView.findViewById(R.id.sub_subjectsale_tv_ramt4);
			TextView item6 = (TextView) convertView.findViewById(R.id.sub_subjectsale_tv_ramt5);
			// Columns are read by name; a missing column yields null, which is then set as the
			// text.
			item1.setText(list.get(position).get("BRANCH_NICK"));
			item2.setText(list.get(position).get("SALE_QTY1"));
			item3.setText(list.get(position).get("SALE_QTY2"));
			item4.setText(list.get(position).get("SALE_QTY3"));
			item5.setText(list.get(position).get("SALE_QTY4"));
			item6.setText(list.get(position).get("SALE_QTY5"));
			return convertView;
		}
	}
}
