/*
 * Base screen that other activities can extend to get a shared window setup, a shared database
 * helper, a reusable centered toast and checks that run each time the screen resumes. onCreate
 * removes the title bar, keeps the soft keyboard hidden and creates the process-wide LocalDbCreate
 * helper once. onResume opens LoginActivity when no user data is loaded, then may start
 * PermissionActivity for the two storage permissions. onActivityResult reads that result back
 * under REQUEST_CODE.
 */
package com.telvilio.nbreport2.UIBase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.telvilio.nbreport2.Common.LocalDbCreate;
import com.telvilio.nbreport2.Common.UserMstr;
import com.telvilio.nbreport2.LoginActivity;
import com.xuan.library.activity.PermissionActivity;
import com.xuan.library.category.CheckPermission;

public class BaseActivity extends Activity {
    private Toast toast;
    private CheckPermission checkPermission;
    private static final int REQUEST_CODE = 0;
    static final String[] PERMISSION = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE"};


    /**
     * requestWindowFeature runs here, before any setContentView in a subclass, because Android
     * rejects window features requested after content is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取消標題列
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //隱藏軟鍵盤
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The helper is static, so only the first activity created builds it and later ones reuse
        // it.
        if (LocalDbCreate.getsQLiteOpenHelper() == null) {
            LocalDbCreate.setsQLiteOpenHelper(new LocalDbCreate(this));
        }
    }

    /**
     * 提示訊息
     *
     * @param msg
     */
    protected void DisplayToast(String msg) {
        // One Toast is kept and its text replaced, so a new message updates the visible toast
        // instead of queuing another; the center gravity is set only when it is first made.
        if (toast == null) {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setText(msg);
        }
        toast.show();
    }

    @Override
    public void onPause() {
        // getCurrentFocus is null when no view holds focus, and getWindowToken would then throw.
        if (getCurrentFocus() != null)
        //隱藏軟鍵盤
        {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Login is started without returning, so the permission check below still runs on this
        // screen.
        if(UserMstr.userData == null){
            startActivity(new Intent(this, LoginActivity.class));
        }
        // The CheckPermission is built once and reused on later resumes.
        if(checkPermission == null){
            checkPermission = new CheckPermission(this);
        }

        if(checkPermission.permissionSet(PERMISSION)){
            startPermissionActivity();
        }

    }

    private void startPermissionActivity() {
        PermissionActivity.startActivityForResult(this, REQUEST_CODE, PERMISSION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 權限被拒絕時關閉畫面
        if(requestCode == REQUEST_CODE && resultCode == 1){
            // Only result code 1 for REQUEST_CODE closes this screen; any other result leaves it
            // open.
            finish();
        }
    }
}
