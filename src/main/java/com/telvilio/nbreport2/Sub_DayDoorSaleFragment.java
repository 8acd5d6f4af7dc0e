/*
 * Shows per-branch totals for one day as a list in which tapping a row expands it, and each
 * expanded row has two buttons that open other screens. onActivityCreated requests the rows with
 * pt.Branch and pt.Date, then sets ItemAdapter and the click listener once data arrives. The field
 * po is shared by the click listener and getView: the listener records the tapped position and
 * asks for a redraw, and getView shows the hidden panel and tinted background only on the row
 * whose position equals po. Each row's progress bar shows TAMT as a percentage of MAX_TAMT.
 */
package com.telvilio.nbreport2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvilio.nbreport2.Common.ComFun;
import com.telvilio.nbreport2.Common.WebService;
import com.telvilio.nbreport2.UIBase.BaseFragment;
import com.telvilio.nbreport2.UIBase.MyAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class Sub_DayDoorSaleFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.sub_daydoorsale_fragment, container, false);
	}

	/**
	 * Position of the expanded row; -1 matches no position, since list positions start at 0, so no
	 * row starts expanded and only one can be expanded at a time.
	 */
	int po = -1;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Here the network check comes first, so with no connection the list is never looked up
		// and no dialog appears.
		if(ComFun.checkNetworkState(getActivity())==false){return;}

		final ListView listView = (ListView) getActivity().findViewById(R.id.sub_daydoorsale_fragment_listview);
		final ProgressDialog pd = MyAlertDialog.ShowProgress(getActivity(), "加载中...");
		pd.show();
		WebService.GetJsonTable(null, "EXEC DBO.APP_SELECT_REPORT_SALEBRANCH '" + pt.Branch + "','" + pt.Date + "'", new WebService.WebCallback() {
			@Override
			public void CompleteCallback(String param, Object obj) {
				final ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) obj;
				final ItemAdapter item = new ItemAdapter(getActivity(), list);
				listView.setAdapter(item);
				pd.dismiss();
				// The click listener is attached only once data has arrived, so taps before that
				// do nothing.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						po = position;
						LinearLayout hide = (LinearLayout) arg1.findViewById(R.id.sub_daydoorsale_row_hide);
						LinearLayout back = (LinearLayout) arg1.findViewById(R.id.sub_daydoorsale_row_back);
						// notifyDataSetChanged makes getView run again for the visible rows, which
						// collapses the previously expanded row because it no longer matches po.
						// The tapped view is then tinted and expanded directly so the change shows
						// at once.
						item.notifyDataSetChanged();
						back.setBackgroundColor(arg1.getResources().getColor(R.color.sub_daydoorsale));
						hide.setVisibility(View.VISIBLE);
					}
				});
			}
		});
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
				view = LayoutInflater.from(context).inflate(R.layout.sub_daydoorsale_row, null);
			}
			LinearLayout hide = (LinearLayout) view.findViewById(R.id.sub_daydoorsale_row_hide);
			LinearLayout back = (LinearLayout) view.findViewById(R.id.sub_daydoorsale_row_back);

			// Because views are recycled, the collapsed branch has to reset both the colour and
			// the visibility; otherwise a view reused from the expanded row would appear expanded
			// at another position.
			if (po == position) {
				back.setBackgroundColor(context.getResources().getColor(R.color.sub_daydoorsale));
				hide.setVisibility(View.VISIBLE);
			} else {
				back.setBackgroundColor(Color.TRANSPARENT);
				hide.setVisibility(View.GONE);
			}
			Button btn_picture = (Button) view.findViewById(R.id.sub_daydoorsale_row_picture);
			Button btn_mtd = (Button) view.findViewById(R.id.sub_daydoorsale_row_mtd);
			TextView branch = (TextView) view.findViewById(R.id.sub_daydoorsale_row_branch);
			TextView amt = (TextView) view.findViewById(R.id.sub_daydoorsale_row_amt);
			ProgressBar pb = (ProgressBar) view.findViewById(R.id.sub_daydoorsale_row_progressBar);

			branch.setText(list.get(position).get("BRANCH_NICK"));
			amt.setText(ComFun.DspMoney(list.get(position).get("TAMT")));
			// A TAMT of exactly the text -1.0 replaces the formatted amount with a fixed label;
			// the test compares strings, so a value sent as -1 would not match.
			if (list.get(position).get("TAMT").equals("-1.0")) {
				amt.setText("未提交");
			}

			// Progress is TAMT as a whole percentage of MAX_TAMT, cut down by the int cast: TAMT
			// 750 with MAX_TAMT 1000 gives 75. A zero MAX_TAMT is handled apart so no division by
			// zero takes place.
			double tamt = ComFun.StringToDouble(list.get(position).get("TAMT"));
			double max = ComFun.StringToDouble(list.get(position).get("MAX_TAMT"));
			if (max == 0) {
				pb.setProgress(0);
			} else {
				pb.setProgress((int) (tamt * 100 / max));
			}

			// Listeners are set again on every getView call, so a recycled view's buttons act on
			// the row now shown at this position, which the handlers capture through the final
			// position.
			btn_picture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Without a date there is no month to pass on, so the tap is ignored.
					if (pt.Date == null) {
						return;
					}
					Intent intent = new Intent(getActivity(), Sub_SaleHistoryActivity.class);
					Bundle data = new Bundle();
					data.putString("BRANCH", list.get(position).get("BRANCH"));
					data.putString("SALE_MONTH", ComFun.DspDate(pt.Date, "yyyyMMdd", "yyyyMM"));
					intent.putExtras(data);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_bottom, android.R.anim.fade_out);
				}
			});

			btn_mtd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// This button passes both the branch code and its display name and does not
					// depend on pt.Date.
					Intent intent = new Intent(getActivity(), img_foldermstrActivity.class);
					Bundle data = new Bundle();
					data.putString("BRANCH", list.get(position).get("BRANCH"));
					data.putString("BRANCH_NICK", list.get(position).get("BRANCH_NICK"));
					intent.putExtras(data);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_bottom, android.R.anim.fade_out);
				}
			});

			return view;
		}

		public BaseAdapter getBaseAdapter() {
			return this;
		}
	}

}
