/*
 * Loads one report table of per-date quantity rows from the web service and shows it in a list.
 * onActivityCreated checks the network, shows a progress dialog, and sends a stored-procedure call
 * built from pt.Branch and a month value taken from pt.Date. The callback wraps the returned rows
 * in ItemAdapter and dismisses the dialog. ItemAdapter reads SALE_DATE and the three quantity
 * columns ACC_TQTY, APP_TQTY and FTW_TQTY from each row map and formats them through ComFun.
 */
package com.telvilio.nbreport2;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvilio.nbreport2.Common.ComFun;
import com.telvilio.nbreport2.Common.WebService;
import com.telvilio.nbreport2.UIBase.BaseFragment;
import com.telvilio.nbreport2.UIBase.MyAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class Sub_CategorySaleFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.sub_categorysale_fragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list is found through the activity, so this needs the fragment view already
		// attached; it is looked up before the network check but used only inside the callback.
		final ListView listView = (ListView) getActivity().findViewById(R.id.sub_categorysale_fragment_listview);
		// With no network the method returns before any dialog is shown, so the list is left with
		// no adapter.
		if(ComFun.checkNetworkState(getActivity())==false){return;}
		final ProgressDialog pd = MyAlertDialog.ShowProgress(getActivity(), "加载中...");
		pd.show();
		// The date goes through DspDate with the patterns yyyyMMdd and yyyyMM, so the procedure
		// receives a month rather than a full date.
		WebService.GetJsonTable(null, "EXEC DBO.APP_SELECT_REPORT_SUBJECTSALELIST '" + pt.Branch + "','" + ComFun.DspDate(pt.Date, "yyyyMMdd", "yyyyMM") + "'", new WebService.WebCallback() {
			@Override
			public void CompleteCallback(String param, Object obj) {
				// The callback result is cast unchecked to a list of column-name to string maps,
				// and the adapter keeps this list by reference.
				ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) obj;
				listView.setAdapter(new ItemAdapter(getActivity(), list));
				pd.dismiss();
			}
		});
	}

	public class ItemAdapter extends BaseAdapter {
		ArrayList<HashMap<String, String>> list;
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
			// getItem returns the position itself, not the row map, so row data is read by
			// indexing list directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Row views are recycled, so every text field below is set on each call, overwriting
			// what the previous row left.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.sub_categorysale_row, null);
			}
			TextView tv_date = (TextView) view.findViewById(R.id.sub_categorysale_row_tv_date);
			TextView ftw = (TextView) view.findViewById(R.id.sub_categorysale_row_tv_ftw);
			TextView app = (TextView) view.findViewById(R.id.sub_categorysale_row_tv_app);
			TextView acc = (TextView) view.findViewById(R.id.sub_categorysale_row_tv_acc);
			tv_date.setText(ComFun.DspDate(list.get(position).get("SALE_DATE")));
			acc.setText(ComFun.DspNumber(list.get(position).get("ACC_TQTY")));
			app.setText(ComFun.DspNumber(list.get(position).get("APP_TQTY")));
			ftw.setText(ComFun.DspNumber(list.get(position).get("FTW_TQTY")));

			return view;
		}

		public BaseAdapter getBaseAdapter() {
			return this;
		}
	}

}
