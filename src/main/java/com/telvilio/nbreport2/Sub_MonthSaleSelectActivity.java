/*
 * Shows one month's sales split by PCN for a branch, with the month total in the header. onCreate
 * reads BRANCH, SALE_MONTH and SALE_TAMT from the starting Intent's extras into fields, then
 * InitView builds the header and calls App_Select_Report_SaleArea through WebService.GetJsonTable.
 * The callback wraps the returned rows in ItemAdapter and wires row clicks. Both the total and
 * each row open Sub_MonthSaleActivity with the same BRANCH and SALE_MONTH, and differ only in PCN.
 * The fields must be filled before InitView runs, because its listeners and query read them.
 */
package com.telvilio.nbreport2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

//地区下拉
public class Sub_MonthSaleSelectActivity extends BaseActivity {
	/**
	 * These hold the extras read in onCreate, and the click listeners and the query read them
	 * again later.
	 */
	String Branch = "";
	String SALE_MONTH = "";
	String SALE_TAMT = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_monthsale_select_fragment);
		
		// The starting Intent must carry extras: getExtras returns null when none were put, and
		// the next line would then throw.
		Bundle bundle = this.getIntent().getExtras();
		Branch = bundle.getString("BRANCH");
		SALE_MONTH = bundle.getString("SALE_MONTH");
		SALE_TAMT = bundle.getString("SALE_TAMT");
		
		InitView();
	}
	
	private void InitView() {
		
		ImageButton mImageButtonBack = (ImageButton)findViewById(R.id.sub_monthsale_select_fragment_close);
		TextView mTextViewTitle = (TextView)findViewById(R.id.sub_monthsale_select_fragment_title);
		final ListView listView = (ListView)findViewById(R.id.sub_monthsale_select_fragment_listview);
		final TextView MonthSum =(TextView)findViewById(R.id.sub_monthsale_select_fragment_sum);
		// The title uses the last two characters of SALE_MONTH, so SALE_MONTH needs at least two
		// characters; for "201805" the text passed to ComFun.DspNumber is "05".
		mTextViewTitle.setText(ComFun.DspNumber(SALE_MONTH.substring(SALE_MONTH.length()-2, SALE_MONTH.length())) + "月销售额");
		MonthSum.setText(ComFun.DspMoney(SALE_TAMT));
		mImageButtonBack.setVisibility(View.VISIBLE);
		mImageButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// The exit animation is set right after finish so the screen fades and slides down
				// instead of using the default transition.
				Sub_MonthSaleSelectActivity.this.overridePendingTransition(android.R.anim.fade_in, R.anim.out_to_bottom);
			}
		});
		MonthSum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Sub_MonthSaleSelectActivity.this, Sub_MonthSaleActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("BRANCH", Branch);
				bundle.putString("SALE_MONTH", SALE_MONTH);
				// A null PCN asks for the whole month, while a row click below sends that row's
				// PCN.
				bundle.putString("PCN", null);
				intent.putExtras(bundle);
				startActivity(intent);
				Sub_MonthSaleSelectActivity.this.overridePendingTransition(R.anim.in_from_bottom, android.R.anim.fade_out);
			}
		});
		//加载地区数据
		if(!ComFun.checkNetworkState(Sub_MonthSaleSelectActivity.this)) {
			// Without a network, the header and back button still work, but the list stays empty
			// and no progress dialog is shown.
			return;
		}
		
		final ProgressDialog pd = MyAlertDialog.ShowProgress(Sub_MonthSaleSelectActivity.this, "加载中...");
		pd.show();
		
		// The two values fill the ? placeholders in order: branch first, then month.
		WebService.GetJsonTable(null, "EXEC App_Select_Report_SaleArea ?,?", new String[] {Branch, SALE_MONTH}, new WebService.WebCallback() {
			@Override
			public void CompleteCallback(String strStatus, Object obj) {
				// The cast assumes obj is the row list. The list is final so the item listener can
				// read the clicked row from it.
				final ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>)obj;
				ItemAdapter adapter = new ItemAdapter(Sub_MonthSaleSelectActivity.this,list);
				listView.setAdapter(adapter);
				
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
						Intent intent = new Intent(Sub_MonthSaleSelectActivity.this, Sub_MonthSaleActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("BRANCH", Branch);
						bundle.putString("SALE_MONTH", SALE_MONTH);
						// position indexes the same list the adapter shows, so the clicked row's
						// own PCN is sent.
						bundle.putString("PCN", list.get(position).get("PCN"));
						intent.putExtras(bundle);
						startActivity(intent);
						Sub_MonthSaleSelectActivity.this.overridePendingTransition(R.anim.in_from_bottom, android.R.anim.fade_out);
					}
				});
				// The dialog is closed only once the adapter and the listener are in place.
				pd.dismiss();
			}
		});
	}
	
	/**
	 * Binds each row map to a sub_monthsale_select_row view showing its PCN and its SALE_TAMT
	 * through DspMoney.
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
                // Returns the position itself, not the row map, so code that needs row data reads
                // the list directly, as the click listener does.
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
                // A recycled row view is reused when one is given; a new one is inflated only when
                // cv is null.
                if (cv == null) {
                        LayoutInflater li = LayoutInflater.from(context);
                        cv = li.inflate(R.layout.sub_monthsale_select_row, null);
                }
                HashMap<String, String> row = list.get(i);
                TextView tv_Pcn = (TextView) cv.findViewById(R.id.sub_monthsale_select_row_tv_pcn);
                TextView tv_Amt = (TextView) cv.findViewById(R.id.sub_monthsale_select_row_tv_amt);
                tv_Pcn.setText(row.get("PCN"));
                tv_Amt.setText(ComFun.DspMoney(row.get("SALE_TAMT")));
                return cv;
        }
	}
	
}
