/*
 * Runs the main screen: a ViewPager of the user's favourite branches between a left sliding menu
 * (MainMenuFragment) and a right secondary menu that shows detail fragments. onCreate builds the
 * layout, menu and buttons, then stores this instance in UserMstr.mainActivity. On each resume
 * without UserMstr.userData it starts LoginActivity. mainShow asks the web service for the user's
 * favourite branches and installs a new pager adapter. onClick opens the right menu with the
 * fragment for the tapped item button, and closing the menu returns it to left-only mode.
 */
package com.telvilio.nbreport2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.telvilio.nbreport2.Common.ComFun;
import com.telvilio.nbreport2.Common.UserMstr;
import com.telvilio.nbreport2.Common.WebService;
import com.telvilio.nbreport2.UIBase.BaseFragment;
import com.telvilio.nbreport2.UIBase.MyAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends SlidingFragmentActivity 
						  implements OnClickListener
{	
	private ViewPager mViewPager; // viewpager
	/**
	 * Replaced by a fresh adapter on every non-empty favourite load, never updated in place.
	 */
	MainViewPagerAdapter pager ;
	// number of completed favourite loads; the progress dialog is only shown on the first one
	static int loadCount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		System.out.println(" MainActivity onCreate ");
		// Must run before setContentView, because window features can't be requested once content
		// has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	
		this.getWindow().setSoftInputMode(  WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		setContentView(R.layout.main_activity);
		
		initSlidingMenu();
		
		mViewPager = (ViewPager) findViewById(R.id.main_acticity_viewpaper);

		ImageView ivMenu = (ImageView) findViewById(R.id.main_activity_btn_menu);	
		ImageView ivQuery = (ImageView) findViewById(R.id.main_activity_btn_query);
		
		ivMenu.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				getSlidingMenu().showMenu();
			}
		});
		
		ivQuery.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				System.out.println("click query btn");
				Intent lovebranch = new Intent(MainActivity.this,QueryActivity.class);
				lovebranch.putExtra("LoveActivity", "");
				startActivityForResult(lovebranch,0);
				overridePendingTransition(R.anim.in_from_bottom, android.R.anim.fade_out);	
			}
		});
		
		// Set last, after the views and listeners are ready.
		UserMstr.mainActivity = this;
		
	}
	private void initSlidingMenu(){
		setBehindContentView(R.layout.main_frame_left);
		
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		MainMenuFragment mf = new MainMenuFragment();
	    t.replace(R.id.main_frame_left, mf);
	    t.commit();
	    
	    SlidingMenu sm = getSlidingMenu();
	    // Starts in LEFT mode, so only the left menu can be opened; the right frame is registered
	    // as the secondary menu but is reached only after onClick switches to LEFT_RIGHT.
	    sm.setMode(SlidingMenu.LEFT);
	    sm.setSecondaryMenu(R.layout.main_frame_right);
	    sm.setSecondaryShadowDrawable(R.drawable.sliding_shadow_right);
	    sm.setShadowWidthRes(R.dimen.shadow_width);
	    sm.setShadowDrawable(R.drawable.sliding_shadow_left);
	    sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
	    sm.setFadeDegree(0.35f);
	    sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	    // Restores left-only mode and drops the opened listener, so a later opening of either menu
	    // won't insert the last detail fragment again.
	    sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
            public void onClosed() {
                SlidingMenu sm = getSlidingMenu();
                sm.setMode(SlidingMenu.LEFT);
                sm.setSecondaryMenu(R.layout.main_frame_right);
                sm.setOnOpenedListener(null);
            }
        });
	}
	
	@Override
	public void onClick(View view) {
		BaseFragment pageFragment = null;
		int id = view.getId();
		switch(id){
		case R.id.subpage_list_item_btn_salehistory: 
			pageFragment = new Sub_SaleHistoryFragment();
			break;
		case R.id.subpage_list_item_btn_montntarget: 
			pageFragment = new Sub_MonthTargetFragment();
			break;
		case R.id.subpage_list_item_btn_categorysale: 
			pageFragment = new Sub_CategorySaleFragment();			
			break;
		case R.id.subpage_list_item_btn_daydoorsale: 
			pageFragment = new Sub_DayDoorSaleFragment();	
			break;
		}
		// Views whose id matches none of the four buttons leave pageFragment null and the menu
		// untouched.
		if( pageFragment == null )return;
		
		// The clicked view must carry a MainPageListAdapter.pageTag as its tag, or this cast
		// throws.
		pageFragment.pt = (MainPageListAdapter.pageTag) view.getTag();
		BaseFragment.sm = getSlidingMenu();
		BaseFragment.sm.setMode(SlidingMenu.LEFT_RIGHT);
		BaseFragment.sm.showSecondaryMenu();
		BaseFragment.sm.showSecondaryMenu(false);
		// A final copy is needed so the anonymous listener can capture the fragment.
		final BaseFragment fgv = pageFragment;
		// the detail fragment is placed into the right menu once it has opened
		BaseFragment.sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened()
            {
            	FragmentTransaction t =  getSupportFragmentManager().beginTransaction();
    	        t.replace(R.id.main_frame_right, fgv);
    	        t.commit();
            }
        });	     	
	}
	
	public void onResume(){
		
		// Checked on every resume, so returning from LoginActivity without user data starts it
		// again; request code 0 is not used, as onActivityResult only forwards to super.
		if( UserMstr.userData==null)
		{
			System.out.println(" main onresume no userdata");
			Intent intent = new Intent(this,LoginActivity.class);
			startActivityForResult(intent,0);
		}
		else
		{
			System.out.println(" main onresume has userdata");
		}
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the MyAlertDialog prompt and returns false without calling super, so this
		// handler does not close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyAlertDialog.Show1(this,"是否退出", "检查", "确定","取消");			
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	public void mainShow() {

		System.out.println("mainShow");
		// With no network it returns before any dialog is created or shown.
		if (!ComFun.checkNetworkState(this))
			return;
		final ProgressDialog pd = MyAlertDialog.ShowProgress(this, "加载中...");
		// The dialog is created on every call but shown only while loadCount is 0.
		if( loadCount == 0)
			pd.show();
		// The user number is appended directly to the EXEC command text.
		String LOVEBRANCH = "EXEC APP_SELECT_REPORT_LOVEBRANCH " + UserMstr.userData.getUserNo();
		WebService.GetJsonTable(null, LOVEBRANCH,
				new WebService.WebCallback() {
					@Override
					public void CompleteCallback(String tag, Object res) {
						System.out.println(" call select lovebranch ");
						
						// The result is cast unchecked to a list of string maps, one per row.
						ArrayList<HashMap<String, String>> dt = (ArrayList<HashMap<String, String>>) res;
						
						// Example: first call with 3 rows hands pd to the adapter and raises
						// loadCount to 1; a second call passes null, so no dialog appears.
						if (dt.size()>0 )
						{
							if( loadCount == 0)
								pager = new MainViewPagerAdapter(MainActivity.this,dt,pd);
							else
								pager = new MainViewPagerAdapter(MainActivity.this,dt,null);
							mViewPager.setAdapter(pager);
							loadCount ++;
						}
						else
						{
							// Only the first-load dialog was shown, so only it needs dismissing;
							// loadCount stays 0, so the next call shows the dialog again.
							if( loadCount == 0)pd.dismiss();
							// Clearing the adapter removes favourites left over from an earlier
							// load.
							mViewPager.setAdapter(null);
							MyAlertDialog.Show( MainActivity.this,"没有收藏！");
						}					
						
					}
				});

	}
}
