/*
 * Shows day-by-day sales inside a host activity, with the month total above the list.
 * onActivityCreated checks the network, shows a progress dialog and calls
 * APP_SELECT_REPORT_DAYSALELIST with pt.Branch and pt.Date. The callback sums SALE_TAMT, installs
 * ItemAdapter and a row listener, then closes the dialog. Tapping a day while hosted by
 * MainActivity stores that date in UserMstr.userData.Date and calls sm.showContent and mainShow.
 */
package com.telvilio.nbreport2;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvilio.nbreport2.Common.ComFun;
import com.telvilio.nbreport2.Common.UserMstr;
import com.telvilio.nbreport2.Common.WebService;
import com.telvilio.nbreport2.UIBase.BaseFragment;
import com.telvilio.nbreport2.UIBase.MyAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

//当月日期数值
public class Sub_SaleHistoryFragment extends BaseFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent. Its views are later found through the activity,
		// so this layout must be attached by the time onActivityCreated runs.
		View view = inflater.inflate(R.layout.sub_salehistory_fragment, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list and total views are found in the activity's hierarchy, not in the fragment's
		// own view.
		final ListView listView = (ListView) getActivity().findViewById(R.id.sub_salehistory_fragment_listview);
		final TextView tv_Tamt = (TextView) getActivity().findViewById(R.id.sub_salehistory_tv_tamt);
		if(!ComFun.checkNetworkState(getActivity())) {
			return;
		}
		final ProgressDialog pd = MyAlertDialog.ShowProgress(getActivity(), "加载中...");
		pd.show();
		// The branch and the date are written into the statement text in single quotes. The date
		// goes through DspDate with source pattern yyyyMMdd and target pattern yyyyMM.
		WebService.GetJsonTable(null, "EXEC APP_SELECT_REPORT_DAYSALELIST '"+pt.Branch+"','"+ComFun.DspDate(pt.Date, "yyyyMMdd", "yyyyMM")+"'", new WebService.WebCallback() {
			@Override
			public void CompleteCallback(String strStatus,Object obj) {
				final ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>)obj;
				// Every row's SALE_TAMT is summed through StringToDouble. Rows "100.5" and "200"
				// give 300.5, shown as DspMoney("300.5"); no rows give 0.0.
				double total = 0.0;
				for (HashMap<String, String> item : list) {
					total += ComFun.StringToDouble(item.get("SALE_TAMT"));
				}
				tv_Tamt.setText(ComFun.DspMoney(String.valueOf(total)));
				ItemAdapter adapter = new ItemAdapter(getActivity(),list);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						// Nothing happens when sm is null or the host is not exactly MainActivity,
						// because getClass().equals does not match subclasses.
						if(sm!=null) {
							FragmentActivity activity = getActivity();
							if(activity.getClass().equals(MainActivity.class)) {
								// The row's SALE_DATE goes through DspDate with the same pattern
								// on both sides. It is stored before mainShow runs, so that call
								// sees the new date.
								UserMstr.userData.Date = ComFun.DspDate(list.get(position).get("SALE_DATE"),"yyyyMMdd","yyyyMMdd");
								sm.showContent();
								((MainActivity)activity).mainShow();
							}
						}
					}
				});
				pd.dismiss();
			}
		});
	}

	/**
	 * Binds each daily row map to a sub_salehistory_row view.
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

        @SuppressLint("ResourceAsColor")
		@Override
        public View getView(int i, View cv, ViewGroup p) {
                // A new view is inflated only when no recycled view is given.
                if (cv == null) {
                        LayoutInflater li = LayoutInflater.from(context);
                        cv = li.inflate(R.layout.sub_salehistory_row, null);
                }
                TextView tv_Date = (TextView) cv.findViewById(R.id.sub_salehistory_row_tv_date);
                TextView tv_Day = (TextView) cv.findViewById(R.id.sub_salehistory_row_tv_day);
                TextView tv_Amt = (TextView) cv.findViewById(R.id.sub_salehistory_row_tv_amt);
                if(pt.Date.equals(list.get(i).get("SALE_DATE")))
                {
                	tv_Amt.setTextColor(context.getResources().getColor(R.color.mainpage_date_black));
                }
                else {
                	tv_Amt.setTextColor(context.getResources().getColor(R.color.mainpage_date_black));
                }
                // The date goes through the one-argument DspDate, the day name is shown as
                // returned, and the amount goes through DspMoney.
                tv_Date.setText(ComFun.DspDate(list.get(i).get("SALE_DATE")));
                tv_Day.setText(list.get(i).get("DATE_NAME"));
                
                tv_Amt.setText(ComFun.DspMoney(list.get(i).get("SALE_TAMT")));
                return cv;
        }
	}
	
}
