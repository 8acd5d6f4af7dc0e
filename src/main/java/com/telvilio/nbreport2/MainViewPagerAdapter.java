/*
 * Builds one dashboard page per branch row up front and hands the pages to a ViewPager. Each page
 * is a pull-to-refresh list backed by a MainPageListAdapter for that branch, and all pages share
 * the same progress dialog. Pages stay in pageViews for the adapter's lifetime and are only
 * attached or detached as the pager asks.
 */
package com.telvilio.nbreport2;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.telvilio.nbreport2.Common.UserMstr;
import com.telvilio.nbreport2.UIBase.ScrollListView;

import java.util.ArrayList;
import java.util.HashMap;

public class MainViewPagerAdapter extends PagerAdapter {   

	ArrayList<HashMap<String, String>> list = null;
	
	ArrayList<View>  pageViews =new ArrayList<View>();
	
	Context context;
	
	int i;
	   
	public MainViewPagerAdapter(final Context context,ArrayList<HashMap<String, String>> branchList,final ProgressDialog pd){ 
			System.out.println(" MainViewPagerAdapter List:"+branchList);
		this.context=context;		
		list=branchList;	
	   for( i=0;i<list.size();i++){ 
		    View view = LayoutInflater.from(this.context).inflate(R.layout.mainpage_list, null); 		    
			pageViews.add(view);
			final HashMap<String, String> pageMap= list.get(i);	
			final ScrollListView pageListView = (ScrollListView)view.findViewById(R.id.main_subpage_view_list);			
			// The first load of each page uses the user's stored date.
			pageListView.setAdapter(new MainPageListAdapter(this.context,pageMap,UserMstr.userData.Date,pageListView,pd));
			
			pageListView.setonRefreshListener(new ScrollListView.OnRefreshListener() {   
				@Override   
				public void onRefresh() {    
					// A refresh replaces the page's adapter with a new one passing an empty date
					// string, so the queries run again with an empty date parameter.
					pageListView.setAdapter(new MainPageListAdapter(context,pageMap,"",pageListView,pd));   
				   } 
				}); 
		   }
	   }
	 

	 public int getCount(){
	  return pageViews.size();
	 }
	 
	 public boolean isViewFromObject(View view, Object object){
	  return view == object;
	 }
	 
	 public void destroyItem(View container, int position, Object object){
	  ((ViewPager)container).removeView((View)object);
	 }
	 
	 /**
	  * The prebuilt view itself serves as the page key, which is why isViewFromObject compares by
	  * identity.
	  */
	 public Object instantiateItem(View container, int position){
	  ((ViewPager)container).addView(pageViews.get(position));
	  return pageViews.get(position);
	 }
}
