/*
 * Lets a user browse branch rows fetched through WebService stored-procedure calls and open
 * LoveInsertActivity for a chosen branch. InitData looks up a branch with mode 1. Then websql
 * loads that branch's mode-3 rows into ItemAdapter, and title redraws a breadcrumb bar from nbAll,
 * the ordered path from the root branch to the current one. Drilling into a row appends it to
 * nbAll and calls InitData again, while tapping a breadcrumb cuts nbAll back to that entry before
 * reloading. Pressing Enter with text in the search box runs mode 2 instead and shows the matches
 * with no breadcrumb.
 */
package com.telvilio.nbreport2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.telvilio.nbreport2.Common.ComFun;
import com.telvilio.nbreport2.Common.LocalDbFunc;
import com.telvilio.nbreport2.Common.UserMstr;
import com.telvilio.nbreport2.Common.WebService;
import com.telvilio.nbreport2.UIBase.BaseActivity;
import com.telvilio.nbreport2.UIBase.MyAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryActivity extends BaseActivity implements OnClickListener, SearchView.OnQueryTextListener {

    LocalDbFunc fun = new LocalDbFunc();
    ListView listView;
    EditText search;
    FrameLayout fy_Back;
    FrameLayout fy_Backs;
    LinearLayout fltitle;
    HorizontalScrollView hsvBack;
    /**
     * Breadcrumb path where each map holds BRANCH and BRANCH_NICK; the first entry is the root
     * seeded by InitData, the last is the branch on screen, and title draws one button per entry.
     */
    List<Map<String, String>> nbAll;
    int tab = 0;
    ColorStateList back;
    /**
     * Code and nickname from the first row of the latest mode-1 lookup; reused for the 全部 row, for
     * seeding the breadcrumb and for labelling the NB row.
     */
    String query_branch = "";
    String query_branch_nick = "";
    /**
     * Branch passed to the last InitData, or empty after a search; ItemAdapter uses the NB row
     * layout only when this equals NB.
     */
    String id = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.query_activity);
        InitView();
        // Without a network the screen stops here after the alert, so no data loads and the search
        // listeners are never attached.
        if(!ComFun.checkNetworkState(this))
        {
            MyAlertDialog.Show(this, "当前网络不可用，请设置后重试！");
        return ;
        }
        /*加载title*/
        InitData(UserMstr.userData.Branch);
        listView.setTextFilterEnabled(true);

        /*输入搜索信息*/
        search.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // The translucent overlays show only while the search box has focus, and the row
                // and item click handlers return early while fy_Back is visible, so list taps are
                // ignored during typing.
                if (hasFocus == true) {
                    fy_Back.setVisibility(View.VISIBLE);
                    fy_Backs.setVisibility(View.VISIBLE);
                } else {
                    fy_Back.setVisibility(View.GONE);
                    fy_Backs.setVisibility(View.GONE);
                }
            }
        });

        /*搜索信息*/
        search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                System.out.println("onKey");
                // Acts only on the key-down of Enter, so the matching key-up does not run the
                // search a second time.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) //修改回车键功能
                {
                    // An empty search clears the breadcrumb and reloads the user's own branch,
                    // which InitData then reseeds as the root because nbAll is empty.
                    if (ComFun.ObjectToString(search.getText()).equals("")) {
                        nbAll.clear();
                        InitData(UserMstr.userData.Branch);
                    } else {
                        final ProgressDialog pd = MyAlertDialog.ShowProgress(QueryActivity.this, "加载中...");
                        pd.show();
                        // Clearing id makes ItemAdapter use the regular row layout, and the
                        // breadcrumb bar is emptied because search results have no path.
                        id ="";
                        fltitle.removeAllViews();
                        // Single quotes are doubled so the text stays inside the SQL string
                        // literal, e.g. a'b becomes a''b; flag 1 keeps websql from adding the 全部
                        // summary row.
                        String query = "EXEC  [App_Select_ItselfBranch] 2,'" + search.getText().toString().replace("'", "''") + "'";
                        websql(query,1,pd);
                    }
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still gets its
                // default handling.
                return false;
            }
        });
    }

    private void InitView() {
        fy_Back = (FrameLayout) findViewById(R.id.query_activity_fy_back);
        // setAlpha works on a 0 to 255 scale, so 100 makes each overlay background about 39%
        // opaque.
        fy_Back.getBackground().setAlpha(100);
        fy_Backs = (FrameLayout) findViewById(R.id.query_activity_fy_backs);
        fy_Backs.getBackground().setAlpha(100);

        ImageButton cancel = (ImageButton) findViewById(R.id.query_activity_btn_cancel);
        cancel.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.query_activity_listview);
        search = (EditText) findViewById(R.id.query_activity_search);
        fltitle = (LinearLayout) findViewById(R.id.query_activity_fltitle);
        // Brought to front so the breadcrumb bar draws above overlapping sibling views.
        fltitle.bringToFront();
        nbAll = new ArrayList<Map<String, String>>();
        hsvBack = (HorizontalScrollView) findViewById(R.id.query_activity_back);
    }

    private void InitData(String Branch) {
        System.out.println(" query init Date:"+Branch);


        // The NB root gets a light grey breadcrumb background; any other branch leaves it
        // transparent.
        if (Branch.equals("NB")) {
            hsvBack.setBackgroundColor(Color.argb(250, 240, 240, 240));
        } else {
            hsvBack.setBackgroundColor(Color.TRANSPARENT);
        }
        // Set before the request so the adapter built from this branch's rows picks its layout
        // from it.
        id = Branch;
        final ProgressDialog pd = MyAlertDialog.ShowProgress(this, "加载中...");
        pd.show();
        String query = " EXEC  [App_Select_ItselfBranch] 1,'" + Branch.replace("'", "''") + "'";
        WebService.WebCallback web = new WebService.WebCallback() {
            @Override
            public void CompleteCallback(String msg, Object _response) {
                List<Map<String, String>> map = (List<Map<String, String>>) _response;
                // A null response only closes the dialog, leaving the list and breadcrumb as they
                // were.
                if (map == null) {
                    pd.dismiss();
                    return;
                }
                if (map.size() > 0) {
                    query_branch = map.get(0).get("BRANCH");
                    query_branch_nick = map.get(0).get("BRANCH_NICK");

                    // nbAll is empty only on first load or after an empty search, so the looked-up
                    // branch becomes the breadcrumb root; drill-downs and breadcrumb taps have
                    // already put their target into nbAll.
                    if(nbAll.size()==0)
                    {
                        Map<String, String>  dic = new HashMap<String, String>();
                        dic.put("BRANCH_NICK", query_branch_nick);
                        dic.put("BRANCH", query_branch);
                        nbAll.add(dic);
                    }
                    String query = "EXEC  [App_Select_ItselfBranch] 3,'" + ComFun.ObjectToString(query_branch).replace("'", "''") + "'";
                    // The same dialog is handed to websql, which dismisses it when the mode-3
                    // response arrives, so it stays up across both requests.
                    websql(query, 0,pd);
                    title(QueryActivity.this);
                } else {
                    // An empty lookup closes the dialog and changes neither the list nor the
                    // breadcrumb.
                    pd.dismiss();
                }

            }
        };

        WebService.GetJsonTable(null, query, web);
    }

    /**
     * Runs a query and shows its rows through a new ItemAdapter; flag 0 prepends a 全部 summary row,
     * and any other flag shows the rows as returned. The dialog is dismissed on every response,
     * null included.
     */
    private void websql(String query,int flag,final  ProgressDialog pd)
    {
        System.out.println("websql:"+query);
        WebService.WebCallback web = new WebService.WebCallback() {
            @Override
            public void CompleteCallback(String msg, Object _response) {
                System.out.println("websql call back:"+_response);
                pd.dismiss();
                final  List<Map<String, String>>mapAll = (List<Map<String, String>>) _response;
                if (mapAll == null) {
                    listView.setVisibility(View.GONE);
                    return;
                }
                if (mapAll.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    // For 5 returned rows the inserted 全部 row gets COUNT 5 and BRANCH
                    // query_branch, and the list grows to 6 with that row at position 0.
                    if(flag==0) {
                        Map<String, String> map1 = new HashMap<String, String>();
                        map1.put("BRANCH_NICK", "全部");
                        map1.put("BRANCH", query_branch);
                        map1.put("COUNT", mapAll.size() + "");
                        mapAll.add(0, map1);
                    }
                    System.out.println("query sql back map:"+mapAll);
                    listView.deferNotifyDataSetChanged();
                    // A fresh adapter per response replaces whatever the list showed before.
                    listView.setAdapter(new ItemAdapter(QueryActivity.this, mapAll));
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            System.out.println("item Click ");
                            if (fy_Back.getVisibility() == View.VISIBLE) {
                                return;
                            }

                            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                            // The position indexes mapAll directly, since the adapter was built
                            // from that same list, including any 全部 row at position 0.
                            list.add(mapAll.get(position));

                            // The 全部 row is replaced by a map of the current branch whose COUNT
                            // leaves out the summary row itself: with 6 rows in mapAll, COUNT is
                            // 5.
                            if (list.get(0).get("BRANCH_NICK").equals("全部")) {
                                list.remove(0);
                                Map<String, String> sqlresult1 = new HashMap<String, String>();
                                sqlresult1.put("BRANCH_NICK", query_branch_nick);
                                sqlresult1.put("BRANCH", query_branch);
                                sqlresult1.put("COUNT", (mapAll.size() - 1) + "");
                                list.add(sqlresult1);
                            }

                            Intent intent = new Intent(QueryActivity.this, LoveInsertActivity.class);
                            System.out.println("query item list:"+list);
                            Bundle bd = new Bundle();
                            // LoveInsertActivity receives the one-element list under the key List.
                            bd.putParcelableArrayList("List", (ArrayList) list);
                            intent.putExtras(bd);
                            startActivity(intent);
                            QueryActivity.this.overridePendingTransition(R.anim.in_from_bottom, android.R.anim.fade_out);
                        }
                    });
                } else {
                    listView.setVisibility(View.GONE);
                }
            }
        };

        WebService.GetJsonTable(null, query, web);
    }

    /**
     * 填充返回title信息
     *
     * @param context
     */
    private void title(final Context context) {
        System.out.println("query set title:" + context);
        fltitle.setVisibility(View.VISIBLE);

        // A breadcrumb made of just the NB root is hidden, although its buttons are still built
        // below.
        if (nbAll.size() == 1 && nbAll.get(0).get("BRANCH").equals("NB")) {
            fltitle.setVisibility(View.GONE);
        }
        fltitle.removeAllViews();

        // Counts entries so the last one, the current branch, can be styled differently.
        int i = 0;
        for (Map<String, String> map : nbAll) {

            System.out.println("query nbAll:" + map);
            i++;
            final View view = LayoutInflater.from(context).inflate(R.layout.query_title, null);
            final Button btntitle = (Button) view.findViewById(R.id.query_activity_btntitle);

            btntitle.setText(map.get("BRANCH_NICK"));
            btntitle.setTag(map.get("BRANCH"));
            btntitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Keeps the entries up to and including the first whose BRANCH matches this
                    // button. For [NB, A, B], tapping A adds NB, adds A and bumps tag, then skips
                    // B, giving [NB, A].
                    int tag = 0;
                    List<Map<String, String>> listTitle = new ArrayList<Map<String, String>>();
                    for (Map<String, String> list : nbAll) {
                        System.out.println(" query nbAll 2:" + list);
                        if (tag == 0) {
                            listTitle.add(list);
                        }
                        if (btntitle.getTag().equals(list.get("BRANCH"))) {
                            tag++;
                        }
                    }
                    // Clearing the old list leaves listTitle intact, since it is a separate list
                    // holding the same maps. InitData then reloads the tapped branch without
                    // reseeding, because nbAll is not empty.
                    nbAll.clear();
//                    注意：一个赋值语句
                    nbAll = listTitle;
                    InitData(ComFun.ObjectToString(btntitle.getTag()));
                }
            });
            final ImageView imgsolid = (ImageView) view.findViewById(R.id.query_activity_imgsolid);
            // The last entry is the current branch and is shown in red with its underline image;
            // earlier entries are grey.
            if (i == nbAll.size()) {
                btntitle.setTextColor(Color.argb(250, 231, 43, 60));
                imgsolid.setVisibility(View.VISIBLE);
            } else {
                btntitle.setTextColor(Color.argb(250, 98, 98, 98));
                imgsolid.setVisibility(View.GONE);
            }
            fltitle.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        System.out.println("on Click A");
        switch (v.getId()) {
            case R.id.query_activity_btn_cancel:
                // Cancel reports RESULT_CANCELED to the caller before closing with a slide-down
                // animation.
                QueryActivity.this.setResult(RESULT_CANCELED, new Intent(QueryActivity.this, MainActivity.class));
                QueryActivity.this.finish();
                QueryActivity.this.overridePendingTransition(android.R.anim.fade_in, R.anim.out_to_bottom);
                break;
            default:
                // Any other view routed to this listener only gets the query_btn background.
                v.setBackgroundResource(R.drawable.query_btn);
                break;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Builds one row per map and picks between two layouts from the activity's id field; getView
     * inflates a new view on every call instead of reusing convertView.
     */
    public class ItemAdapter extends BaseAdapter {
        private Context context;
        private List<Map<String, String>> list;

        @Override
        public int getCount() {
            return list.size();
        }

        public ItemAdapter(Context context, List<Map<String, String>> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the row map, so click handlers read rows from the
            // list directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Regular rows are used for every branch except NB, including search results where id
            // is empty.
            if(!id.equals("NB")) {
                View view = LayoutInflater.from(context).inflate(R.layout.query_activity_row, null);
                TextView txtcount = (TextView) view.findViewById(R.id.query_activity_txt_count);
                txtcount.setText(list.get(position).get("COUNT"));

                TextView textView_branch = (TextView) view.findViewById(R.id.query_activity_row_branch);
                // BRANCH_TYPE, when present, prefixes the label: type X and nickname Y show as
                // (X)Y.
                if (list.get(position).get("BRANCH_TYPE") != null) {
                    textView_branch.setText("(" + list.get(position).get("BRANCH_TYPE") + ")" + list.get(position).get("BRANCH_NICK"));
                } else {
                    textView_branch.setText(list.get(position).get("BRANCH_NICK"));
                }

                final ImageView imgbtn = (ImageView) view.findViewById(R.id.query_activity_img_btn);
                final ImageView imgred = (ImageView) view.findViewById(R.id.query_activity_img_red);
                final Button btnselect = (Button) view.findViewById(R.id.query_activity_btn_select);
                // Drilling down appends this row to nbAll before calling InitData, so the
                // breadcrumb gains it and title marks it as current.
                btnselect.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("on click C ");
                        if (fy_Back.getVisibility() == View.VISIBLE) {
                            return;
                        }
                        Map<String, String> dic = new HashMap<String, String>();
                        dic.put("BRANCH_NICK", list.get(position).get("BRANCH_NICK"));
                        dic.put("BRANCH", list.get(position).get("BRANCH"));
                        nbAll.add(dic);
                        InitData(list.get(position).get("BRANCH"));

                    }
                });

                // The select button, its images and the count appear only for rows other than 全部
                // whose COUNT is not "0"; those two kinds of row show just the label and cannot be
                // drilled into.
                if (!list.get(position).get("BRANCH_NICK").equals("全部") && !list.get(position).get("COUNT").equals("0")) {
                    btnselect.setVisibility(View.VISIBLE);
                    imgbtn.setVisibility(View.VISIBLE);
                    imgred.setVisibility(View.VISIBLE);
                    txtcount.setVisibility(View.VISIBLE);
                } else {
                    btnselect.setVisibility(View.GONE);
                    imgbtn.setVisibility(View.GONE);
                    imgred.setVisibility(View.GONE);
                    txtcount.setVisibility(View.GONE);
                }
                return view;
            }
            else
            {
                // Under the NB root each row is a single button, and a row whose BRANCH is NB is
                // labelled with query_branch_nick instead of its own nickname.
                View view_nb = LayoutInflater.from(context).inflate(R.layout.query_activity_nbrow, null);
                Button btn_branch = (Button) view_nb.findViewById(R.id.query_activity_nbrow_branch);

                if(!list.get(position).get("BRANCH").equals("NB")) {
                    btn_branch.setText(list.get(position).get("BRANCH_NICK"));
                }else
                {
                    btn_branch.setText(query_branch_nick);
                }
                btn_branch.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("on click B ");
                        if (fy_Back.getVisibility() == View.VISIBLE) {
                            return;
                        }
                        // Rows other than NB drill down like the regular select button. An NB row
                        // instead opens LoveInsertActivity with a one-entry list for the current
                        // branch, which carries no COUNT.
                        if(!list.get(position).get("BRANCH").equals("NB")) {
                            Map<String, String> dic = new HashMap<String, String>();
                            dic.put("BRANCH_NICK", list.get(position).get("BRANCH_NICK"));
                            dic.put("BRANCH", list.get(position).get("BRANCH"));
                            nbAll.add(dic);
                            InitData(list.get(position).get("BRANCH"));
                        }else
                        {
                            List<Map<String,String>> list1 = new ArrayList<Map<String,String>>();
                            if(list.get(position).get("BRANCH").equals("NB")) {
                                Map<String, String> sqlresult = new HashMap<String, String>();
                                sqlresult.put("BRANCH_NICK", query_branch_nick);
                                sqlresult.put("BRANCH", query_branch);
                                list1.add( sqlresult);
                            }
                            Intent intent = new Intent(QueryActivity.this, LoveInsertActivity.class);
                            Bundle bd = new Bundle();
                            bd.putParcelableArrayList("List", (ArrayList) list1);
                            intent.putExtras(bd);
                            startActivity(intent);
                            QueryActivity.this.overridePendingTransition(R.anim.in_from_bottom, android.R.anim.fade_out);
                        }

                    }
                });
                return view_nb;
            }
        }

        public BaseAdapter getBaseAdapter() {
            return this;
        }
    }

}
