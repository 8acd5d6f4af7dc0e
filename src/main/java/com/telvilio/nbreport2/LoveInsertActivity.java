/*
 * Shows report pages, inside a sliding menu, for the branch rows passed in the intent's "List"
 * extra, and lets the user add the first branch to their favourites. onCreate reads the list,
 * builds the left menu and asks the server how many favourite rows exist for the user and that
 * branch. Only a count of zero gives the favourite button a handler, which calls the add
 * procedure. Sub-page buttons open a fragment in the right-hand menu once it has opened. With no
 * user record, onResume starts LoginActivity, and the pager is rebuilt when that returns.
 */
package com.telvilio.nbreport2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.telvilio.nbreport2.Common.ComFun;
import com.telvilio.nbreport2.Common.UserMstr;
import com.telvilio.nbreport2.Common.WebService;
import com.telvilio.nbreport2.UIBase.BaseFragment;
import com.telvilio.nbreport2.UIBase.MyAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class LoveInsertActivity extends SlidingFragmentActivity implements
		View.OnClickListener {
	private ViewPager mViewPager;
	MainViewPagerAdapter pager;
	ArrayList<HashMap<String, String>> ListMap = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("LoveInsert OnCreate ");
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.love_add_activity);
		// Requires extras with a "List" entry holding at least one row, because item 0 is read
		// below.
		ListMap = (ArrayList) getIntent().getExtras().getParcelableArrayList("List");
		initSlidingMenu();
		mViewPager = (ViewPager) findViewById(R.id.love_add_acticity_viewpaper);
		final ImageButton mBtncancel = (ImageButton) findViewById(R.id.love_add_activity_btn_cancel);
		final ImageButton btnLove = (ImageButton) findViewById(R.id.love_add_activity_btn_edit);
		mBtncancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoveInsertActivity.this.finish();
				LoveInsertActivity.this.overridePendingTransition(
						android.R.anim.fade_in, R.anim.out_to_bottom);

			}
		});

		// A count above zero only switches to the edit icon and adds no click handler.
		WebService.GetJsonTable(null, "select count(*) as abc from [App_Report_LoveBranch] where USER_NO='"+UserMstr.userData.getUserNo()+"' AND BRANCH='"+ListMap.get(0).get("BRANCH")+"'" , new WebService.WebCallback() {
			
			@Override
			public void CompleteCallback(String caption, Object obj) {
				ArrayList<HashMap<String, String>> MapList = (ArrayList<HashMap<String, String>>)obj;
				if(MapList.size()>0){
					if(Integer.valueOf(MapList.get(0).get("abc"))>0){
						//已经收藏 编辑图片
						btnLove.setImageResource(R.drawable.edit2);
					}
					else
					{
						//未收藏编辑图片
						btnLove.setImageResource(R.drawable.love);
						btnLove.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(!ComFun.checkNetworkState(LoveInsertActivity.this)) return ;
								final  ProgressDialog pd = MyAlertDialog.ShowProgress(LoveInsertActivity.this, "提交中...");
								pd.show();
								// The result code decides the message: positive is a new
								// favourite, zero means it was already saved, and negative is a
								// failure.
								WebService.ExeSql(null, String.format("EXEC  EXEC_REPORT_ADD_LOVEBRANCH '%s','%s'",ListMap.get(0).get("BRANCH"),UserMstr.userData.getUserNo()), new WebService.WebCallback() {
									
									@Override
									public void CompleteCallback(String caption, Object obj) {
										pd.dismiss();
										int result = (Integer)obj;
										if(result>0){
											MyAlertDialog.Show(LoveInsertActivity.this, "收藏成功！");
										}
										else 
											if(result==0){
												MyAlertDialog.Show(LoveInsertActivity.this, "已收藏！");
											}
										else {
											MyAlertDialog.Show(LoveInsertActivity.this, "收藏失败！");
										}
										// After any non-negative result the button shows the edit
										// icon and loses its handler, so the branch cannot be
										// submitted twice.
										if (result >= 0) {
											btnLove.setImageResource(R.drawable.edit2);
											btnLove.setOnClickListener(null);
										}
										
									}
								});
							}
						});
					}
				}

			}
		});
		
		
		
		
		// The pager does not wait for the favourite check. It is filled from the intent list
		// straight away.
		pager = new MainViewPagerAdapter(this, ListMap, null);
		mViewPager.setAdapter(pager);

	}

	private void initSlidingMenu() {
		System.out.println(" loveinsert initSlidingmenu ");
		// The left menu holds MainMenuFragment. The right layout is set as a secondary menu but is
		// only reachable after onClick switches the mode to LEFT_RIGHT.
		setBehindContentView(R.layout.main_frame_left);
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		MainMenuFragment mFrag = new MainMenuFragment();
		t.replace(R.id.main_frame_left, mFrag);
		t.commit();
		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		sm.setSecondaryMenu(R.layout.main_frame_right);
		sm.setSecondaryShadowDrawable(R.drawable.sliding_shadow_right);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.sliding_shadow_left);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// Closing a menu restores left-only mode and drops the opened listener, so a later open
		// does not replace the right-hand fragment again.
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
	public void onClick(View v) {
		BaseFragment selectedFragment = null;
		switch (v.getId()) {

		case R.id.subpage_list_item_btn_categorysale:
			selectedFragment = new Sub_CategorySaleFragment();
			break;
		case R.id.subpage_list_item_btn_daydoorsale:
			selectedFragment = new Sub_DayDoorSaleFragment();
			break;
		case R.id.subpage_list_item_btn_monthsale:
			selectedFragment = new Sub_MonthSaleFragment();
			break;
		case R.id.subpage_list_item_btn_montntarget:
			selectedFragment = new Sub_MonthTargetFragment();
			break;

		case R.id.subpage_list_item_btn_salehistory:
			selectedFragment = new Sub_SaleHistoryFragment();
			break;

		}
		// Clicks from any other view id are ignored.
		if (selectedFragment == null)
			return;
		// The clicked view's tag must be a MainPageListAdapter.pageTag, or the cast throws. The
		// tag is handed to the fragment as pt.
		selectedFragment.pt = (MainPageListAdapter.pageTag) v.getTag();
		final BaseFragment f = selectedFragment;
		final SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT_RIGHT);
		sm.showSecondaryMenu();

		// The fragment is swapped into the right frame only after the secondary menu has finished
		// opening.
		sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {

				FragmentTransaction t = LoveInsertActivity.this
						.getSupportFragmentManager().beginTransaction();

				t.replace(R.id.main_frame_right, f);
				t.commit();
			}
		});

	}

	@Override
	public void onResume() {
		// With no user record, login is started with request code 0 before the normal resume.
		if (UserMstr.userData == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, 0);
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Either the login request code or any cancelled result rebuilds the pager adapter from
		// ListMap.
		if (requestCode == 0 || resultCode == RESULT_CANCELED) {
			pager = new MainViewPagerAdapter(LoveInsertActivity.this, ListMap,
					null);
			mViewPager.setAdapter(pager);

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
