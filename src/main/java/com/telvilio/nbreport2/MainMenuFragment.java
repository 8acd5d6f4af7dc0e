/*
 * Fills the left sliding menu with a list of icon-and-title entries and opens a screen for the
 * tapped one. The list always holds two fixed entries, plus two report entries only when the
 * logged-in user's getReportYn() is "Y". It is built in onActivityCreated and rebuilt in each
 * onResume, so the report entries follow the current UserMstr.userData. Click handling maps list
 * positions to activities in the same order the entries were added.
 */
package com.telvilio.nbreport2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvilio.nbreport2.Common.UserMstr;

public class MainMenuFragment extends Fragment implements OnItemClickListener{

	ListView listView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.main_menu_list,null);
		
		return rootView;
	}

	public void onResume()
	{
		// listView is set only in onActivityCreated; the check skips the rebuild while it is still
		// null.
		if( listView != null)
		{
			ItemAdapter adapter = new ItemAdapter(getActivity());
			adapter.add(new ItemData("设定", R.drawable.menu_1));
			adapter.add(new ItemData("个人收藏", R.drawable.menu_2));		
			// Each step is null-checked, so a missing user or flag hides the report entries
			// instead of throwing.
			if (UserMstr.userData != null
					&& UserMstr.userData.getReportYn() != null
					&& UserMstr.userData.getReportYn().equals("Y")) {			
				adapter.add(new ItemData("出库进度报告", R.drawable.menu_3));
				adapter.add(new ItemData("库存结构报告", R.drawable.menu_4));
			}
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);	
		}
		super.onResume();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// Looked up through the activity's view tree rather than the inflated root, so the id must
		// be unique in the activity.
		listView = (ListView) this.getActivity().findViewById(R.id.main_menu_list_listview);
		
		ItemAdapter adapter = new ItemAdapter(getActivity());
		adapter.add(new ItemData("设定", R.drawable.menu_1));
		adapter.add(new ItemData("个人收藏", R.drawable.menu_2));		
		if (UserMstr.userData != null
				&& UserMstr.userData.getReportYn() != null
				&& UserMstr.userData.getReportYn().equals("Y")) {			
			adapter.add(new ItemData("出库进度报告", R.drawable.menu_3));
			adapter.add(new ItemData("库存结构报告", R.drawable.menu_4));
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);	
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {


		Intent intent = null;
		// Positions follow add order; 2 and 3 exist only when the report entries were added.
		switch(position){
		case 0:
			intent = new Intent(this.getActivity(),SettingActivity.class);
			startActivity(intent);
			break;
		case 1:
			intent = new Intent(this.getActivity(),LoveActivity.class);

			intent.putExtra("LoveActivity", "");
			// Started from the fragment, so any result comes back to this fragment rather than
			// directly to the activity.
			startActivityForResult(intent, 0);
			break;
		case 2:
			intent = new Intent(this.getActivity(),ReportOutStockActivity.class);
			startActivity(intent);
			break;	
		case 3:
			intent = new Intent(this.getActivity(),ReportStockStateActivity.class);
			startActivity(intent);
			break;				

		}
		// Runs after every click, including positions that start nothing.
		this.getActivity().overridePendingTransition(R.anim.in_from_bottom, android.R.anim.fade_out);	
		
	}
	
	/**
	 * Holds one menu entry: its title text and drawable resource id.
	 */
	private class ItemData
	{
	  public ItemData (String title, int icon)
	  {
		  _title = title;
		  _icon = icon;
	  }
	  public String _title;
	  public int _icon;
	}

	public class ItemAdapter extends ArrayAdapter<ItemData> {
		public ItemAdapter(Context context) {
			super(context, 0);
		}

		/**
		 * Reuses convertView when given one and inflates a row otherwise; icon and title are
		 * always reset, so reused rows show the current item.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.main_menu_row, null);
			}
			ImageView icon = (ImageView) convertView
					.findViewById(R.id.main_menu_row_icon);
			icon.setImageResource(this.getItem(position)._icon);
			TextView title = (TextView) convertView
					.findViewById(R.id.main_menu_row_title);
			title.setText(this.getItem(position)._title);

			return convertView;
		}
	}
}
