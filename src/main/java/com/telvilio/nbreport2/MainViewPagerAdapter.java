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
	
	ArrayList<View>  listView =new ArrayList<View>();
	
	Context context;
	
	int i;
	   
	public MainViewPagerAdapter(final Context context,ArrayList<HashMap<String, String>> testList,final ProgressDialog pd){ 
			System.out.println(" MainViewPagerAdapter List:"+testList);
		this.context=context;		
		list=testList;	
	   for( i=0;i<list.size();i++){ 
		    View view = LayoutInflater.from(this.context).inflate(R.layout.mainpage_list, null); 		    
			listView.add(view);
			final HashMap<String, String> pageMap= list.get(i);	
			final ScrollListView lstSubjChatList = (ScrollListView)view.findViewById(R.id.main_subpage_view_list);			
			lstSubjChatList.setAdapter(new MainPageListAdapter(this.context,pageMap,UserMstr.userData.Date,lstSubjChatList,pd));
			
			lstSubjChatList.setonRefreshListener(new ScrollListView.OnRefreshListener() {   
				@Override   
				public void onRefresh() {    
					lstSubjChatList.setAdapter(new MainPageListAdapter(context,pageMap,"",lstSubjChatList,pd));   
				   } 
				}); 
		   }
	   }
	 

	 public int getCount(){
	  return listView.size();
	 }
	 
	 public boolean isViewFromObject(View paramView, Object paramObject){
	  return paramView == paramObject;
	 }
	 
	 public void destroyItem(View paramView, int paramInt, Object paramObject){
	  ((ViewPager)paramView).removeView((View)paramObject);
	 }
	 
	 public Object instantiateItem(View paramView, int paramInt){
	  ((ViewPager)paramView).addView(listView.get(paramInt));
	  return listView.get(paramInt);
	 }
}
