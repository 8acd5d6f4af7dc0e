/*
 * Lists display folders for one branch. onCreate fetches the branch's folder image rows from the
 * web service and replaces the local FOLDER_MSTR table with them in a single INSERT.
 * readFolderData then reads the table back as one entity per folder, each with up to five image
 * paths. The entities feed a pinned-header list, and tapping an item opens
 * img_foldermstrTwoActivity with its FOLDER_NO; that screen reads the same local table.
 */
package com.telvilio.nbreport2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telvilio.nbreport2.Common.CustomAdapter;
import com.telvilio.nbreport2.Common.LocalDbFunc;
import com.telvilio.nbreport2.Common.PinnedHeaderListView;
import com.telvilio.nbreport2.Common.WebService;
import com.telvilio.nbreport2.UIBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 函数名称：分仓陈列明细表（根据Data来取资料）
 */

public class img_foldermstrActivity extends BaseActivity implements
		View.OnClickListener {
	String Branch = "",Branch_nick = "";
	LocalDbFunc fun = new LocalDbFunc();
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_foldermstr_activity);
		Bundle b = this.getIntent().getExtras();
		Branch = b.getString("BRANCH");
		Branch_nick = b.getString("BRANCH_NICK");
		// Branch_nick must already be set here, because InitView shows it as the title.
		InitView();
		String Sql = "EXEC App_Select_FolderDetlData '" + quoteSql(Branch) + "'";
		WebService.GetJsonTable(null, Sql, new WebService.WebCallback() {
			@SuppressWarnings("unchecked")
			public void CompleteCallback(String url, Object result) {
				ArrayList<HashMap<String, String>> table = (ArrayList<HashMap<String, String>>) result;
				// With no rows the local table is left as it was and no list is built.
				if (table.size() > 0) {
					//删除本地档标头表
					fun.RunSqlNoQuery("DELETE FROM FOLDER_MSTR ");
					String sqlColValues = "";
					// Each row appends ",(...)", so two rows give ",(r1),(r2)"; a null column
					// makes quoteSql return null, which %s writes as the text null.
					for (HashMap<String, String> row : table) {
						// one VALUES list: SQLite caps a compound select at 500 terms, a VALUES list not
						sqlColValues = String.format("%s,('%s','%s','%s','%s','%s','%s')", sqlColValues,
								quoteSql(row.get("FOLDER_NO")),quoteSql(row.get("FOLDER_NAME")),
								quoteSql(row.get("IMAGE_CRC32")),quoteSql(row.get("STATUE")),
								quoteSql(row.get("STATUE1")),quoteSql(row.get("PATH")));
					}
					// table is non-empty here, so sqlColValues starts with a comma and
					// substring(1) drops just that comma.
					sqlColValues = String.format("%s%s","INSERT INTO FOLDER_MSTR(FOLDER_NO,FOLDER_NAME,IMAGE_CRC32,STATUE,STATUE1,PATH) VALUES"
							, sqlColValues.substring(1, sqlColValues.length()));
					fun.RunSqlNoQuery(sqlColValues);
					final PinnedHeaderListView listView = (PinnedHeaderListView) findViewById(R.id.img_foldermstr_listview);
			        // The list is read back from the local table just written, not from table, so
			        // each folder shows once instead of once per image.
			        final List<ItemEntity> data = readFolderData();
			        View headerView = getLayoutInflater().inflate(R.layout.img_foldermstr_head, listView, false);
			        listView.setPinnedHeader(headerView);
			        // The same CustomAdapter instance serves as both the data source and the
			        // scroll listener.
			        final CustomAdapter adapter = new CustomAdapter(img_foldermstrActivity.this.getApplication(), data);
			        listView.setAdapter(adapter);
			        listView.setOnScrollListener(adapter);
			        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			            @Override
			            public void onItemClick(AdapterView<?> parent, View view,
			                                    int position, long id) {
			            	// 运动到预览画面
			        		Intent intent = new Intent(img_foldermstrActivity.this,img_foldermstrTwoActivity.class);
			        		Bundle b = new Bundle();
			        		// data is captured as final, so position indexes the list built by
			        		// readFolderData.
			        		b.putString("FOLDER_NO", data.get(position).getid());
			        		intent.putExtras(b);
			        		startActivity(intent); // 启动
			        		overridePendingTransition(R.anim.in_from_bottom, android.R.anim.fade_out);
			            }
			        });
				}
			}
		});
	}
	/**
	 * Doubles each single quote so the value stays inside its quoted literal; null is returned as
	 * null.
	 */
	private static String quoteSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	private void InitView() {
		ImageButton ibtncancel = (ImageButton) findViewById(R.id.img_foldermstr_ibtn_cancel);
		TextView tv_name = (TextView)findViewById(R.id.img_foldermstr_tv_name);
		tv_name.setText(Branch_nick);
		ibtncancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_foldermstr_ibtn_cancel) {
			this.finish();
			overridePendingTransition(android.R.anim.fade_in,R.anim.out_to_bottom);
		}
	}
	/**
     * 从本地库读取文件夹及其前五张图片路径
     * @return
     */
    
    private List<ItemEntity> readFolderData(){
    	List<ItemEntity> list = new ArrayList<ItemEntity>();
    	// GROUP BY yields one row per distinct combination of folder number, name and STATUE1.
    	List<Map<String, String>> prod_data = fun.RunSqlDataTable("SELECT FOLDER_NO,FOLDER_NAME,STATUE1 FROM FOLDER_MSTR GROUP BY FOLDER_NAME,FOLDER_NO,STATUE1");
    	for (Map<String, String> prod : prod_data) {
    		// One extra query is run per folder, and paths come back in the table's order.
    		String path_sql = "SELECT  PATH FROM FOLDER_MSTR WHERE FOLDER_NO='"+quoteSql(prod.get("FOLDER_NO"))+"'";
    		List<Map<String, String>> path_data = fun.RunSqlDataTable(path_sql);
    		ItemEntity entity = new ItemEntity(prod.get("FOLDER_NAME"),prod.get("STATUE1"));
    		// id has no constructor parameter, so it is set on the field directly, which the outer
    		// class may do with a private member of its inner class.
    		entity.id = prod.get("FOLDER_NO");
    		// Each path fills the first empty slot, so seven paths fill slots 1 to 5 and the loop
    		// breaks at the fifth, while two paths leave slots 3 to 5 null; a null PATH leaves its
    		// slot empty for the next path.
    		for (Map<String, String> path : path_data) {
        		if(entity.getpath1() == null)
        			entity.mpath1 = path.get("PATH");
        		else if(entity.getpath2() == null)
        			entity.mpath2 = path.get("PATH");
        		else if(entity.getpath3() == null)
        			entity.mpath3 = path.get("PATH");
        		else if(entity.getpath4() == null)
        			entity.mpath4 = path.get("PATH");
        		else if(entity.getpath5() == null){
        			entity.mpath5 = path.get("PATH");
        			break;
        		}
        	}
    		list.add(entity);
    	}
        return list;
    }

    /**
     * 数据用的实体类
     */
    public class ItemEntity {
    	private String id;
    	private String mpath1 = null;
    	private String mpath2 = null;
    	private String mpath3 = null;
    	private String mpath4 = null;
    	private String mpath5 = null;
        private String mTitle;
        private String mIsTrue;
        public ItemEntity(String Title,String IsTrue) {
            super();
            this.mTitle = Title;
            this.mIsTrue = IsTrue;
        }
        public String getid() {
            return id;
        }
        public String getIsTrue() {
            return mIsTrue;
        }
        public String getTitle() {
            return mTitle;
        }
        public String getpath1() {
            return mpath1;
        }
        public String getpath2() {
            return mpath2;
        }
        public String getpath3() {
            return mpath3;
        }
        public String getpath4() {
            return mpath4;
        }
        public String getpath5() {
            return mpath5;
        }

    }
}
