/*
 * Lists per-branch sales quantities for one subject group, either for a day or cumulative. The
 * static FLAG sets both the title and the third query parameter; the branch, group, quantity and
 * date come from the Intent extras read in InitView. After a network check,
 * APP_SELECT_REPORT_SubjectGroup_1 is called, and the callback fills the list through ItemAdapter
 * and closes the progress dialog. The activity is its own click listener and handles only the
 * cancel button.
 */
package com.telvilio.nbreport2;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telvilio.nbreport2.Common.ComFun;
import com.telvilio.nbreport2.Common.WebService;
import com.telvilio.nbreport2.UIBase.BaseActivity;
import com.telvilio.nbreport2.UIBase.MyAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

//主题款销售记录界面
public class Sub_SubjectSaleActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * FLAG is static, so every instance shares it and it must be set before this activity starts.
	 * 0 selects the daily title and any other value the cumulative one; it is sent to the query as
	 * text, for example "1".
	 */
	public static int FLAG;
	/**
	 * These are filled from the extras in InitView. SALE_QTY and GROUP_NAME are shown directly,
	 * and the other values feed the query.
	 */
	public String Branch = "";
	public String Group_name = "";
	public String Group_id="";
	public String Qty="";
	public String DATE ="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_subjectsale_activity);
		InitView();
	}
	
	
	private void InitView(){
		ImageButton btnCancel = (ImageButton)findViewById(R.id.subject_activity_btn_cancel);
		TextView Title = (TextView)findViewById(R.id.subject_activity_tv_name);
		TextView sumQty = (TextView)findViewById(R.id.sub_salehistory_tv_tamt);
		TextView subjectname = (TextView)findViewById(R.id.sub_salehistory_tv_name2);
		if(FLAG==0){
			Title.setText("当日主题款销售");
		}else{
			Title.setText("主题款销售累计");
		}
		// The Intent must carry extras: getExtras returns null otherwise, and the reads that
		// follow would throw.
		Bundle bundle = this.getIntent().getExtras();
		Branch = bundle.getString("BRANCH");
		Group_name = bundle.getString("GROUP_NAME");
		Group_id = bundle.getString("GROUP_ID");
		Qty = bundle.getString("SALE_QTY");
		DATE=bundle.getString("DATE");
		sumQty.setText(Qty);
		subjectname.setText(Group_name);
		btnCancel.setOnClickListener(this);
		
		//加载主题款数据
		if(!ComFun.checkNetworkState(Sub_SubjectSaleActivity.this)) {
			// Without a network, the header still shows the extras, but the list stays empty and
			// no dialog appears.
			return;
		}
		final ProgressDialog pd = MyAlertDialog.ShowProgress(Sub_SubjectSaleActivity.this, "加载中...");
		pd.show();
		final ListView listView = (ListView) findViewById(R.id.sub_subjectsale_listview);
		String sql = "EXEC DBO.APP_SELECT_REPORT_SubjectGroup_1 ?,?,?,?"; 
		System.out.println("subjectgroup_1:"+sql);
		// The four values fill the ? placeholders in order: branch, date, FLAG as a string, then
		// group id.
		WebService.GetJsonTable(null,sql, new String[] {Branch, DATE, String.valueOf(FLAG), Group_id}, new WebService.WebCallback() {
			@Override
			public void CompleteCallback(String strStatus, Object obj) {
				System.out.println(" subjectgroup_1 callback ");
				ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>)obj;
				ItemAdapter adapter = new ItemAdapter(Sub_SubjectSaleActivity.this,list);
				listView.setAdapter(adapter);
				// The dialog is closed only after the adapter is set.
				pd.dismiss();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Only the cancel button is registered with this listener; any other id falls through with
		// no effect.
		int id =  v.getId();
		
		if(id == R.id.subject_activity_btn_cancel) {
			finish();
			overridePendingTransition(android.R.anim.fade_in, R.anim.out_to_bottom);
		}
	}
	
	
	/**
	 * Binds each row map to a sub_subjectsale_row view showing BRANCH_NICK and SALE_QTY as
	 * returned.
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
                // A new view is inflated only when no recycled view is given.
                if (cv == null) {
                        LayoutInflater li = LayoutInflater.from(context);
                        cv = li.inflate(R.layout.sub_subjectsale_row, null);
                }
                TextView tv_Name = (TextView) cv.findViewById(R.id.sub_subjectsale_row_tv_branch);
                TextView tv_Qty = (TextView) cv.findViewById(R.id.sub_subjectsale_row_tv_qty);
                tv_Name.setText(list.get(i).get("BRANCH_NICK"));
                tv_Qty.setText(list.get(i).get("SALE_QTY"));
                return cv;
        }
	}
}
