/*
 * Shows daily sales for one branch and month, with the month's total above the list. onCreate
 * reads BRANCH and SALE_MONTH from the Intent extras before InitView wires the close button and
 * calls APP_SELECT_REPORT_DAYSALELIST with those two values as parameters. The callback sums
 * SALE_TAMT over all rows for the total, installs ItemAdapter and closes the progress dialog. Rows
 * are for display only; no item listener is set.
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

public class Sub_SaleHistoryActivity extends BaseActivity {
	/**
	 * These are filled from the extras in onCreate and read by the query in InitView.
	 */
	String Branch = "";
	String SALE_MONTH = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sub_salehistory_fragment);

		// The Intent must carry extras: getExtras returns null when none were put, and the next
		// line would then throw.
		Bundle bundle = this.getIntent().getExtras();
		Branch = bundle.getString("BRANCH");
		SALE_MONTH = bundle.getString("SALE_MONTH");
		
		InitView();
	}
	
	private void InitView() {
		
		ImageButton mImageButtonClose = (ImageButton)findViewById(R.id.sub_salehistory_tv_close);
		final ListView listView = (ListView)findViewById(R.id.sub_salehistory_fragment_listview);
		final TextView tv_Tamt = (TextView)findViewById(R.id.sub_salehistory_tv_tamt);
		mImageButtonClose.setVisibility(View.VISIBLE);
		mImageButtonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// The exit animation is set right after finish so the screen fades and slides
				// down.
				Sub_SaleHistoryActivity.this.overridePendingTransition(android.R.anim.fade_in, R.anim.out_to_bottom);
			}
		});
		
		//加载月份日期数据
		if(!ComFun.checkNetworkState(Sub_SaleHistoryActivity.this)) {
			// With no network, the list and the total stay empty and no dialog appears.
			return;
		}
		final ProgressDialog pd = MyAlertDialog.ShowProgress(Sub_SaleHistoryActivity.this, "加载中...");
		pd.show();
		// Branch and SALE_MONTH fill the two ? placeholders in that order.
		WebService.GetJsonTable(null, "EXEC DBO.APP_SELECT_REPORT_DAYSALELIST ?,?", new String[] {Branch, SALE_MONTH}, new WebService.WebCallback() {
			
			@Override
			public void CompleteCallback(String strStatus, Object obj) {
				final ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>)obj;
				//累计一个月的销售额
				double total = 0.0;
				for (HashMap<String, String> item : list) {
					total += ComFun.StringToDouble(item.get("SALE_TAMT"));
				}
				tv_Tamt.setText(ComFun.DspMoney(String.valueOf(total)));
				ItemAdapter adapter = new ItemAdapter(Sub_SaleHistoryActivity.this,list);
				listView.setAdapter(adapter);
				pd.dismiss();
			}
		});
	}
	
	/**
	 * Binds each daily row map to a sub_salehistory_row view showing the date, the day name and
	 * the amount.
	 */
	public class ItemAdapter extends BaseAdapter {
		private ArrayList<HashMap<String, String>> list;
		private Context context;
        public ItemAdapter(Context context, ArrayList<HashMap<String, String>> data){
        	this.context = context;
        	this.list = data;
        }
        @Override
        public int getCount() {
                return list.size();
        }
        @Override
        public Object getItem(int i) {
                return i;
        }
        @Override
        public long getItemId(int i) {
                return i;
        }
        public BaseAdapter getBaseAdapter() {
                return this;
        }

        @Override
        public View getView(int i, View cv, ViewGroup p) {
                // A new view is inflated only when no recycled view is passed in.
                if (cv == null) {
                        LayoutInflater li = LayoutInflater.from(context);
                        cv = li.inflate(R.layout.sub_salehistory_row, null);
                }
                TextView tv_Date = (TextView) cv.findViewById(R.id.sub_salehistory_row_tv_date);
                TextView tv_Day = (TextView) cv.findViewById(R.id.sub_salehistory_row_tv_day);
                TextView tv_Amt = (TextView) cv.findViewById(R.id.sub_salehistory_row_tv_amt);
                if(i==0) {
                	tv_Amt.setTextColor(context.getResources().getColor(R.color.mainpage_date_black));
                }
                else {
                	tv_Amt.setTextColor(context.getResources().getColor(R.color.mainpage_date_black));
                }
                // SALE_DATE goes through the one-argument DspDate, DATE_NAME is shown as returned,
                // and SALE_TAMT goes through DspMoney.
                tv_Date.setText(ComFun.DspDate(list.get(i).get("SALE_DATE")));
                tv_Day.setText(list.get(i).get("DATE_NAME"));
                
                tv_Amt.setText(ComFun.DspMoney(list.get(i).get("SALE_TAMT")));
                return cv;
        }
	}
	
}
