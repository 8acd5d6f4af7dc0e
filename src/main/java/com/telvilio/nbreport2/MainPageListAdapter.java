/*
 * Builds the scrolling list for one branch's sales dashboard page: the constructor fetches data
 * over three web-service queries, and getView renders it. The constructor first fetches today's
 * sales summary into SaleMap, and only inside that callback does it start the trend query (filling
 * DayList) and the subject-group query (replacing subjectList), each calling notifyDataSetChanged
 * when it returns. Row 0 shows the daily summary, row 1 the monthly figures and trend chart, and
 * each later row one subject group. The shared pageTag pt carries branch and date to click
 * handlers, and its Date is set only once the summary arrives. The subject callback ends the
 * pull-to-refresh and dismisses the progress dialog.
 */
package com.telvilio.nbreport2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvilio.nbreport2.Common.ComFun;
import com.telvilio.nbreport2.Common.UserMstr;
import com.telvilio.nbreport2.Common.WebService;
import com.telvilio.nbreport2.UIBase.ChartLineView;
import com.telvilio.nbreport2.UIBase.LoadImgFromUrl;
import com.telvilio.nbreport2.UIBase.RoundProgressBar;
import com.telvilio.nbreport2.UIBase.ScrollListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainPageListAdapter extends BaseAdapter {
	private Context context;			
	HashMap<String, String> titleMap=null;			
	/**
	 * First row of the today-sale query; stays null until that query returns, and rows 0 and 1
	 * fill their figures only when it is set.
	 */
	HashMap<String, String> SaleMap=null;
	/**
	 * Trend rows for the chart; assigned only when the trend query returns at least one row,
	 * otherwise left null.
	 */
	ArrayList<HashMap<String, String>> DayList=null;
	/**
	 * Starts empty so getCount returns 2 and the two header rows can draw before the subject query
	 * answers.
	 */
	ArrayList<HashMap<String, String>> subjectList=new ArrayList<HashMap<String, String>>();
	private LoadImgFromUrl loadimage =new LoadImgFromUrl();
	/**
	 * One tag object shared by every button this adapter builds; handlers read it at click time,
	 * so they see Date once the summary has loaded even if the view was built earlier.
	 */
	pageTag pt=new pageTag();
	public class pageTag
	{
		 public String Date;
		 public String Branch;
	}
	/**
	 * Without a network connection it ends the refresh and dismisses the dialog at once, leaving
	 * the adapter with only its two header rows and no data.
	 */
	public MainPageListAdapter(Context context,HashMap<String, String> titleMap,final String date,final ScrollListView slView,final ProgressDialog pd){// 一开始会填充资料;	
		this.context = context;		
		this.titleMap=titleMap;
		pt.Branch=this.titleMap.get("BRANCH");
		if(!ComFun.checkNetworkState(this.context))
		{
			 slView.onRefreshComplete();
			 if (pd != null)
			 {
				 pd.dismiss();
			 }
			 return;
		}
		// App version name and OS release joined by a pipe, sent as the version parameter of the
		// summary query.
		String AppVer=getPackageInfo(this.context).versionName+ "|" + Build.VERSION.RELEASE;
		String sql="exec APP_SELECT_REPORT_TODAYSALE @user_no=" +UserMstr.userData.getUserNo() +",@branch='" + titleMap.get("BRANCH") +"',@date='"+date+"',@version='"+AppVer+"',@type='Android'";
		System.out.println("report todaysale sql:"+sql);
		WebService.GetJsonTable(null, sql, new WebService.WebCallback(){
			public void CompleteCallback(String tag, Object result) {
				System.out.println(" exec APP_SELECT_REPORT_TODAYSALE back ");
				// Only the first row of the summary result is used; an empty result leaves SaleMap
				// null and pt.Date unset.
				ArrayList<HashMap<String, String>> list=(ArrayList<HashMap<String, String>>)result;
				if(list.size()>0)
				{
					SaleMap=list.get(0);
					pt.Date=SaleMap.get("DATE");
				}
				// Started inside the first callback, so the trend and subject queries run only
				// after the summary has returned.
				String sql2="exec APP_SELECT_REPORT_SALETREND '" +titleMap.get("BRANCH") +"','"+date+"'";
				System.out.println("saletrend sql:"+sql2);
				WebService.GetJsonTable(null, sql2, new WebService.WebCallback(){
					public void CompleteCallback(String tag, Object result) {
						ArrayList<HashMap<String, String>> list2 =(ArrayList<HashMap<String, String>> )result;
						// An empty trend result leaves DayList null, so row 1 draws no chart.
						if(list2.size()>0){
							DayList=list2;
							notifyDataSetChanged();
						}
					}
				});				
				
			String sql3="exec APP_SELECT_REPORT_SUBJECTGROUP '" +titleMap.get("BRANCH") +"','"+date+"'";
				System.out.println("subject sql:"+sql3);
				WebService.GetJsonTable(null, sql3, new WebService.WebCallback(){
					@Override
					public void CompleteCallback(String tag, Object result) {
						// Replaces the whole list, growing getCount to 2 plus the number of
						// groups.
						subjectList =(ArrayList<HashMap<String, String>> )result;
						notifyDataSetChanged();					
						// The spinner is tied to this query alone; the trend query may still be
						// running when it stops.
						slView.onRefreshComplete();
						if (pd != null)
						{
							pd.dismiss();
						}
					}
				});	
			}
		});
	}
	/**
	 * Returns null if the lookup throws, after printing the stack trace.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		  PackageInfo pi = null;
		  try {
		   PackageManager pm = context.getPackageManager();
		   pi = pm.getPackageInfo(context.getPackageName(),
		     PackageManager.GET_CONFIGURATIONS);
		   return pi;

		  } catch (Exception e) {
		   e.printStackTrace();
		  }

		  return pi;
		 }
	/**
	 * Two fixed header rows come before one row per subject group.
	 */
	public int getCount() {
		return 2+subjectList.size();
	}
	public Object getItem(int position) {
		return position;
	}
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Inflates a new view on every call without reusing convertView, choosing the layout by
	 * position: 0 for the daily summary, 1 for monthly figures, 2 and above for subject groups.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// The three fonts are loaded from assets on each call, even for rows that use only some of
		// them.
		Typeface typefaceBlack = Typeface.createFromAsset(context.getAssets(), "fonts/DIN-Black.otf"); 
		Typeface typefaceBold = Typeface.createFromAsset(context.getAssets(), "fonts/DIN-Bold.otf");  
		Typeface typefaceMedium = Typeface.createFromAsset(context.getAssets(), "fonts/DIN-Medium.otf"); 
		View itemView;
		if(position==0){
			itemView = LayoutInflater.from(context).inflate(R.layout.mainpage_list_item_1, null);
			TextView branch = (TextView) itemView.findViewById(R.id.subpage_list_item_tv_branch);	 //分公司名字
			TextView date = (TextView) itemView.findViewById(R.id.subpage_list_item_tv_date);		 //日期
			TextView yyyyddmm = (TextView) itemView.findViewById(R.id.subpage_list_item_tv_yyyyddmm); //月日
			yyyyddmm.setTypeface(typefaceMedium);
			TextView tolamt = (TextView) itemView.findViewById(R.id.subpage_list_item_tv_tolamt); //销售额
			tolamt.setTypeface(typefaceBlack);
			TextView toldoor = (TextView) itemView.findViewById(R.id.subpage_list_item_tv_toldoor); //门店销售
			ImageButton daydoorsale = (ImageButton) itemView.findViewById(R.id.subpage_list_item_btn_daydoorsale);
			
			ImageView img = (ImageView) itemView.findViewById(R.id.subpage_list_item_img_shoe); //鞋子
			
			ShowImage(UserMstr.Shoe,img,null);
			branch.setText(titleMap.get("BRANCH_NICK"));
			
			// Before the summary arrives this row shows only the branch name and shoe image, and
			// the button is made visible only once SaleMap is present.
			if(SaleMap!=null){
				date.setText(ComFun.DspDate(SaleMap.get("DATE"),"yyyyMMdd","E"));
				yyyyddmm.setText(ComFun.DspDate(SaleMap.get("DATE"),"yyyyMMdd","MM月dd日"));
				tolamt.setText(ComFun.DspMoney(SaleMap.get("DAY_TAMT")));
			
				// A TOL_DOOR of exactly 1 sends the tap straight to the photo folder screen; any
				// other count shows uploaded/total doors and routes the tap to the hosting
				// activity.
				if(ComFun.StringToInt(SaleMap.get("TOL_DOOR"))==1){
					toldoor.setText("店铺照片查阅");
					daydoorsale.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(context, img_foldermstrActivity.class);
							Bundle b = new Bundle();
							b.putString("BRANCH", titleMap.get("BRANCH"));
							b.putString("BRANCH_NICK", titleMap.get("BRANCH_NICK"));
							intent.putExtras(b);
							context.startActivity(intent);
							
							((Activity) context).overridePendingTransition(R.anim.in_from_bottom, android.R.anim.fade_out);

						}					
					});	
				}else{
					toldoor.setText("上传门店数 "+SaleMap.get("UPLOAD_DOOR")+"/"+SaleMap.get("TOL_DOOR"));
					// Requires the context to implement View.OnClickListener; the activity
					// identifies branch and date through the pt tag set next.
					daydoorsale.setOnClickListener((View.OnClickListener)context);
					daydoorsale.setTag(pt);

				}
				daydoorsale.setVisibility(View.VISIBLE);
			}			
		}else if(position==1){
			itemView = LayoutInflater.from(context).inflate(R.layout.mainpage_list_item_2, null);
			LinearLayout layout=(LinearLayout)itemView.findViewById(R.id.subpage_list_item_ly_ly);
			// The section is hidden while there are no subject groups.
			if(subjectList.size()==0){
				layout.setVisibility(View.GONE);
				}
			else{layout.setVisibility(View.VISIBLE);}
			
			TextView bai = (TextView) itemView.findViewById(R.id.subpage_list_item_tv_bai);		 //百分比
			bai.setTypeface(typefaceBlack);
			
			ImageButton salehistory = (ImageButton) itemView.findViewById(R.id.subpage_list_item_btn_salehistory); //销售历史
			ImageButton monthsale = (ImageButton) itemView.findViewById(R.id.subpage_list_item_btn_monthsale); 
			ImageButton montntarget = (ImageButton) itemView.findViewById(R.id.subpage_list_item_btn_montntarget); 
			ImageButton categorysale = (ImageButton) itemView.findViewById(R.id.subpage_list_item_btn_categorysale); 
			// Three of the four buttons are routed to the activity; monthsale gets its own handler
			// below.
			salehistory.setOnClickListener((View.OnClickListener)context);
			montntarget.setOnClickListener((View.OnClickListener)context);
			categorysale.setOnClickListener((View.OnClickListener)context);
			salehistory.setTag(pt);
			monthsale.setTag(pt);
			montntarget.setTag(pt);
			categorysale.setTag(pt);
			
			monthsale.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Taps are ignored until the summary has set the date, which is then cut from
					// yyyyMMdd to yyyyMM for the month screen.
					if(pt.Date==null){return;}
				Intent monthsale_intent = new Intent(context,Sub_MonthSaleActivity.class);
				Bundle MonthSaleB=new Bundle();
				MonthSaleB.putString("BRANCH", pt.Branch);
				MonthSaleB.putString("SALE_MONTH",ComFun.DspDate(pt.Date, "yyyyMMdd" ,"yyyyMM"));
				monthsale_intent.putExtras(MonthSaleB);
				context.startActivity(monthsale_intent);

				((Activity) context).overridePendingTransition(R.anim.in_from_bottom, android.R.anim.fade_out);

				}});
			
			if(DayList!=null){
			ChartLineView clv=(ChartLineView)itemView.findViewById(R.id.subpage_list_item_clv_salehistory);
			clv.parentView=itemView;
			clv.context=this.context;
			List<ChartLineView.LineData> ll=new ArrayList<ChartLineView.LineData>();
			// At most the first ten trend rows feed the chart.
			for(int m=0;m<10 && m<DayList.size();m++){				
				ll.add(clv.new LineData(DayList.get(m)));
			}
			clv.setItems(ll.toArray(new ChartLineView.LineData[ll.size()]));
			}
			RoundProgressBar monthp = (RoundProgressBar) itemView.findViewById(R.id.subpage_list_item_rpb_monthpb); //圆形进度条
			TextView monthsales = (TextView) itemView.findViewById(R.id.subpage_list_item_tv_monthsale); //月销售额
			monthsales.setTypeface(typefaceBlack);
			
			ImageView compg = (ImageView) itemView.findViewById(R.id.subpage_list_item_iv_ComG); 
			
			TextView monthtarget = (TextView) itemView.findViewById(R.id.subpage_list_item_tv_monthtarget);
			monthtarget.setTypeface(typefaceBlack);
			
			TextView ftwamount = (TextView) itemView.findViewById(R.id.subpage_list_item_tv_ftwqty); //鞋数
			TextView appamount = (TextView) itemView.findViewById(R.id.subpage_list_item_tv_appqty); //服饰件数  
			TextView accamount = (TextView) itemView.findViewById(R.id.subpage_list_item_tv_accqty); //配件件数
			
			TextView year_rate = (TextView) itemView.findViewById(R.id.subpage_list_item_tv_year_rate);		
			ImageView iv_arrow = (ImageView) itemView.findViewById(R.id.subpage_list_item_iv_arrow);   
			
			int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);  
			int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);  
			compg.measure(w, h);
			itemView.measure(w, h); 
			
			ftwamount.setTypeface(typefaceBlack);
			appamount.setTypeface(typefaceBlack);
			accamount.setTypeface(typefaceBlack);
			
		    final Resources res = itemView.getResources(); 
		    if(SaleMap!=null){
			    year_rate.setText(SaleMap.get("YEAR_RATE"));
			    // A status of -1 picks the down arrow and green graphic; any other value picks the
			    // up arrow and red.
			    if(SaleMap.get("YEAR_RATE_STATUS").equals("-1")){
			    	iv_arrow.setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.pic_arrow_down));		    	
			    	compg.setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.pic_compg_green));
			    }else{
			    	iv_arrow.setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.pic_arrow_up));	
			    	compg.setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.pic_compg_red));
			    }
			    monthsales.setText(ComFun.DspMoney(SaleMap.get("MONTH_TAMT")));
			    monthtarget.setText(ComFun.DspMoney(SaleMap.get("MONTH_TARGET")));
			    ftwamount.setText(ComFun.DspNumber(SaleMap.get("MONTH_TFTW")));
			    appamount.setText(ComFun.DspNumber(SaleMap.get("MONTH_TAPP")));
			    accamount.setText(ComFun.DspNumber(SaleMap.get("MONTH_TACC")));

			    double amt = ComFun.StringToDouble(SaleMap.get("MONTH_TAMT"));
			    double target = ComFun.StringToDouble(SaleMap.get("MONTH_TARGET"));
			    // A zero target shows 0 rather than dividing by zero; otherwise the percentage is
			    // truncated, e.g. 7,500 of a 10,000 target gives 75, and it exceeds 100 when sales
			    // pass the target.
			    if(target==0){
			    	monthp.setProgress(0);
			    	bai.setText("0");
			    }else{
			    	int p = (int)(amt*100/target);
			    	monthp.setProgress(p);
			    	bai.setText(""+p);
			    }
			    
		    }
		}else{
			// Positions 2 and above each show one subject group.
			itemView = LayoutInflater.from(context).inflate(R.layout.mainpage_list_item_3, null);		
			
		
		if(itemView!=null){
			
		ImageView subject_image = (ImageView) itemView.findViewById(R.id.subpage_list_item_iv_subjectimage); //主题图片		
		TextView groupname = (TextView) itemView.findViewById(R.id.subpage_list_item_tv_subjectgroup);	 //标题
		groupname.setTypeface(typefaceBlack);
		
		Button daysale = (Button) itemView.findViewById(R.id.subpage_list_item_tv_subjectday); //日
		daysale.setTypeface(typefaceBold);
		
		Button monthsale = (Button) itemView.findViewById(R.id.subpage_list_item_tv_subjectmonth); //月
		monthsale.setTypeface(typefaceBold);
		
		TextView time = (TextView) itemView.findViewById(R.id.subpage_list_item_tv_subjectrange);//时间区间文本	
		time.setTypeface(typefaceBold);
		
		TextView branch = (TextView) itemView.findViewById(R.id.subpage_list_item_tv_subjectdoor);//分公司
		
		TextView groupid = (TextView) itemView.findViewById(R.id.subpage_list_item_tv_groupid);	 //主题ID
			
		// Offset by the two header rows: position 2 maps to subjectList index 0.
		final HashMap<String, String> row =subjectList.get(position-2);
		
		groupname.setText(row.get("GROUP_NAME"));
		daysale.setText(row.get("SALE_QTY"));
		
		DecimalFormat df = new DecimalFormat("#,###.###");	
		// SALE_TQTY is parsed as an int and shown with grouping separators, e.g. 12345 becomes
		// 12,345.
		monthsale.setText(df.format(Integer.parseInt(row.get("SALE_TQTY"))));
		daysale.setTag(pt);
		monthsale.setTag(pt);
		groupid.setText(row.get("GROUP_ID"));
		time.setText(ComFun.DspDate(row.get("ST_DATE"),"yyyyMMdd","MM.dd")+"~"+ComFun.DspDate(row.get("END_DATE"),"yyyyMMdd","MM.dd"));
		branch.setText(""+row.get("BRANCH"));
		branch.setTypeface(typefaceBold);
		
		 // The [LocalHost] placeholder in the path is replaced with the configured web base URL
		 // before loading.
		 if(row.get("IMG_PATH")!=null)
	      {
			 String url=row.get("IMG_PATH").replace("[LocalHost]", UserMstr.WebUrl());
	          ShowImage(url,subject_image);	
	          System.out.println("image url:"+url);
	      }
		 
		 // Tapping opens the full image screen only when the row has an image path.
		 subject_image.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(row.get("IMG_PATH")!=null){
						Intent intent=new Intent(context, imgActivity.class);
						String url=row.get("IMG_PATH").replace("[LocalHost]", UserMstr.WebUrl());
						Bundle b = new Bundle();
						b.putString("image_Url", url);
						intent.putExtras(b);
						context.startActivity(intent);
						
						((Activity) context).overridePendingTransition(R.anim.in_from_bottom, android.R.anim.fade_out);

					}}});	
				
		// The day and month buttons open the same subject screen; they differ only in the static
		// FLAG (0 for day, 1 for month) and in which quantity is passed as SALE_QTY.
		daysale.setOnClickListener( new View.OnClickListener(){
	        @Override
	         public void onClick(View v) {
	        	if(pt.Date==null){return;}
	        	Sub_SubjectSaleActivity.FLAG=0;
				Intent subject_intent = new Intent(context, Sub_SubjectSaleActivity.class);
				Bundle b = new Bundle();
				b.putString("GROUP_ID", row.get("GROUP_ID"));
				b.putString("GROUP_NAME", row.get("GROUP_NAME"));
				b.putString("BRANCH", titleMap.get("BRANCH"));
				b.putString("SALE_QTY", row.get("SALE_QTY"));
				b.putString("DATE", SaleMap.get("DATE"));
				
				subject_intent.putExtras(b);
				context.startActivity(subject_intent);
				
				((Activity) context).overridePendingTransition(R.anim.in_from_bottom, android.R.anim.fade_out);

	         }
		});	
		monthsale.setOnClickListener( new View.OnClickListener(){
		        @Override
		         public void onClick(View v) {
		        	if(pt.Date==null){return;}
		        	Sub_SubjectSaleActivity.FLAG=1;
					Intent subject_intent = new Intent(context, Sub_SubjectSaleActivity.class);
					Bundle b = new Bundle();
					b.putString("GROUP_ID", row.get("GROUP_ID"));
					b.putString("GROUP_NAME", row.get("GROUP_NAME"));
					b.putString("BRANCH", titleMap.get("BRANCH"));
					b.putString("SALE_QTY", row.get("SALE_TQTY"));
					b.putString("DATE", SaleMap.get("DATE"));
					
					subject_intent.putExtras(b);
					context.startActivity(subject_intent);
					
					((Activity) context).overridePendingTransition(R.anim.in_from_bottom, android.R.anim.fade_out);

		         }
			});	
		}
		}
		return itemView;
	}
	
	
	/**
	 * Uses loadDrawable2; a non-null return is shown at once, otherwise the callback sets the
	 * image when loading finishes.
	 */
	private void ShowImage(String url,final ImageView iv){	
		Drawable d=loadimage.loadDrawable2(url, new LoadImgFromUrl.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				iv.setImageDrawable(imageDrawable);
			}}, 1);
		if(d!=null)iv.setImageDrawable(d);   
	}
	
	/**
	 * Same pattern with loadDrawable, also dismissing the dialog, if one is given, on whichever
	 * path delivers the image.
	 */
	public void ShowImage(String url,final ImageView iv,final ProgressDialog dp){
		Drawable d=loadimage.loadDrawable(url, new LoadImgFromUrl.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				iv.setImageDrawable(imageDrawable);
				if (dp != null)
				{
					dp.dismiss();
				}
			}}, 1);
		if(d!=null)
		{
			iv.setImageDrawable(d);
			if (dp != null)
			{
				dp.dismiss();
			}
		}
	}
	

	public void refreshData() {								 
		   
	}

	/**
	 * Returns this same adapter instance.
	 */
	public BaseAdapter getBaseAdapter() {
		return this;
	}
}
