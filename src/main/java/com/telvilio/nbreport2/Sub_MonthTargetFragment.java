/*
 * Lists monthly sales against targets for pt.Branch and opens the per-month breakdown on tap.
 * onActivityCreated checks the network, shows a progress dialog and calls
 * APP_SELECT_REPORT_MONTHSALELIST. The callback installs ItemAdapter and a row listener, then
 * closes the dialog. Tapping a row starts Sub_MonthSaleSelectActivity with the BRANCH, SALE_MONTH
 * and SALE_TAMT extras that activity reads in its onCreate.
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
import android.widget.ListView;
import android.widget.TextView;

import com.telvilio.nbreport2.Common.ComFun;
import com.telvilio.nbreport2.Common.WebService;
import com.telvilio.nbreport2.UIBase.BaseFragment;
import com.telvilio.nbreport2.UIBase.MyAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

//月销售目标
public class Sub_MonthTargetFragment extends BaseFragment {
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent. onActivityCreated later finds the list through
		// the activity, so this view must be attached by then.
		View view = inflater.inflate(R.layout.sub_monthtarget_fragment, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list is looked up from the activity rather than the fragment's own view, so this
		// works only while this fragment's layout is in the activity's view hierarchy.
		final ListView listView = (ListView) getActivity().findViewById(R.id.sub_monthtarget_fragment_listview);
		if(!ComFun.checkNetworkState(getActivity())) {
			return;
		}
		final ProgressDialog pd = MyAlertDialog.ShowProgress(getActivity(), "加载中...");
		pd.show();
		// The branch and the date are written into the statement text, each wrapped in single
		// quotes. The date goes through DspDate with source pattern yyyyMMdd and target pattern
		// yyyy.
		WebService.GetJsonTable(null, "EXEC DBO.APP_SELECT_REPORT_MONTHSALELIST '"+pt.Branch+"','"+ComFun.DspDate(pt.Date, "yyyyMMdd", "yyyy")+"'", new WebService.WebCallback() {
			@Override
			public void CompleteCallback(String strStatus,Object obj) {
			// The list is final so the item listener reads the tapped row from the same list the
			// adapter shows.
			final ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>)obj;
				listView.setAdapter(new ItemAdapter(getActivity(),list));	
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						Intent intent = new Intent(getActivity(),Sub_MonthSaleSelectActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("BRANCH", pt.Branch);
						// SALE_MONTH and SALE_TAMT are copied from the tapped row. The target
						// activity builds its title from the last two characters of SALE_MONTH and
						// shows SALE_TAMT as the total, so SALE_MONTH must be at least two
						// characters long.
						bundle.putString("SALE_MONTH", list.get(position).get("SALE_MONTH"));
						bundle.putString("SALE_TAMT", list.get(position).get("SALE_TAMT"));
						intent.putExtras(bundle);
						getActivity().startActivity(intent);
						getActivity().overridePendingTransition(R.anim.in_from_bottom, android.R.anim.fade_out);
					}
				});
				// The dialog is closed only after the adapter and the listener are in place.
				pd.dismiss();
			}
		});
	}
	
	/**
	 * Binds each monthly row map to a sub_monthtarget_row view with month, amount, target rate and
	 * year rate.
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
                        cv = li.inflate(R.layout.sub_monthtarget_row, null);
                }
                TextView tv_Month = (TextView) cv.findViewById(R.id.sub_monthtarget_row_tv_month);
                TextView tv_Tamt = (TextView) cv.findViewById(R.id.sub_monthtarget_row_tv_amt);
                TextView tv_Month_Rate = (TextView) cv.findViewById(R.id.sub_monthtarget_row_tv_percent);
                TextView tv_Year_Rate = (TextView)cv.findViewById(R.id.sub_monthtarget_row_tv_year_rate);
                // SALE_MONTH is passed to DspDate with source pattern yyyyMM and display pattern
                // yyyy-MM.
                tv_Month.setText(ComFun.DspDate(list.get(i).get("SALE_MONTH"), "yyyyMM", "yyyy-MM"));
                tv_Tamt.setText(ComFun.DspMoney(list.get(i).get("SALE_TAMT")));
                tv_Month_Rate.setText(list.get(i).get("TARGET_RATE"));
                // A TARGET_RATE_STATUS of exactly "1" colours the rate red, and any other value
                // colours it green. Because equals is called on the map value, every row must
                // carry this key or getView throws.
                if(list.get(i).get("TARGET_RATE_STATUS").equals("1")) {
	                tv_Month_Rate.setTextColor(context.getResources().getColor(R.color.mainpage_money_red));
                }
                else {
                	tv_Month_Rate.setTextColor(context.getResources().getColor(R.color.mainpage_money_green));
                }
                
                tv_Year_Rate.setText(list.get(i).get("YEAR_RATE"));
                // YEAR_RATE_STATUS follows the same rule for the year rate: "1" gives red,
                // anything else gives green, and the key must be present.
                if(list.get(i).get("YEAR_RATE_STATUS").equals("1")) {
	                tv_Year_Rate.setTextColor(context.getResources().getColor(R.color.mainpage_money_red));
                }
                else {
                	tv_Year_Rate.setTextColor(context.getResources().getColor(R.color.mainpage_money_green));
                }
                
                
                
                return cv;
        }
	}
	
}
