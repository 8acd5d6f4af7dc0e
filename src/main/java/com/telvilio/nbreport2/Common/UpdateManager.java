/*
 * Runs an app update in three steps. checkUpdateInfo asks for confirmation, swaps the
 * "[LocalHost]" marker in the URL for UserMstr.WebUrl() and starts the download. download shows a
 * progress dialog that cannot be cancelled. It then fetches the APK on a new thread into
 * nbreport2.apk at the root of external storage, posting progress to the main looper. A final post
 * closes the dialog and either calls install or shows a failure message through MyAlertDialog.
 */
package com.telvilio.nbreport2.Common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.telvilio.nbreport2.UIBase.MyAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks whether to download the newer version, downloads the APK with a progress dialog and hands
 * it to the package installer.
 */
public class UpdateManager {
    private Context mContext;
    private ProgressDialog mProgress;
    /**
     * Tied to the main looper so the download thread can update and dismiss the dialog, which must
     * happen on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public UpdateManager(Context context) {
        mContext = context;
    }

    public void checkUpdateInfo(final String apkUrl) {
        new AlertDialog.Builder(mContext)
                .setTitle("版本更新")
                .setMessage("有新版本，是否下载更新？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        download(apkUrl.replace("[LocalHost]", UserMstr.WebUrl()));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void download(final String apkUrl) {
        // A new dialog is made for each download. The runnables the worker thread posts reach it
        // through this field.
        mProgress = new ProgressDialog(mContext);
        mProgress.setMessage("正在下载...");
        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgress.setCancelable(false);
        mProgress.setMax(100);
        mProgress.show();
        // The file name is fixed, so each download overwrites the previous file.
        final File apk = new File(Environment.getExternalStorageDirectory(), "nbreport2.apk");
        new Thread(new Runnable() {
            public void run() {
                boolean ok = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    // Any status other than 200 leaves ok false, which leads to the failure
                    // message without writing the file.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        int length = conn.getContentLength();
                        InputStream in = conn.getInputStream();
                        FileOutputStream out = new FileOutputStream(apk);
                        byte[] buf = new byte[8192];
                        int n, done = 0;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                            done += n;
                            // Example: a length of 2,000,000 with 500,000 bytes done gives 25.
                            // Multiplying as long keeps done * 100 from overflowing int on large
                            // files. An unknown length (-1) keeps the bar at 0.
                            final int p = length > 0 ? (int) (done * 100L / length) : 0;
                            mHandler.post(new Runnable() {
                                public void run() {
                                    mProgress.setProgress(p);
                                }
                            });
                        }
                        out.close();
                        in.close();
                        ok = true;
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the posted runnable can read it.
                final boolean success = ok;
                mHandler.post(new Runnable() {
                    public void run() {
                        mProgress.dismiss();
                        if (success) {
                            install(apk);
                        } else {
                            MyAlertDialog.Show(mContext, "下载失败，请稍后重试！");
                        }
                    }
                });
            }
        }).start();
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets startActivity work when mContext is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
