/*
 * Static helpers that build and show the app's dialogs. The plain message has a single 确定 button.
 * Each two-button variant acts only on its positive button, and the negative button just closes
 * the dialog. ShowProgress returns a configured dialog but does not show it, so the caller has to
 * call show and later dismiss.
 */
package com.telvilio.nbreport2.UIBase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.telvilio.nbreport2.Common.UserMstr;

import java.io.File;

/**
 * The app's message, confirm and progress dialogs.
 */
public class MyAlertDialog {

    public static void Show(Context context, String msg) {
        new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确定", null).show();
    }

    /**
     * Asks to clear the cache; ok deletes the cached images in LoadImgFromUrl.ALBUM_PATH.
     */
    public static void Show(Context context, String msg, String title, String ok, String cancel) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // listFiles returns null when the folder is missing or is not a directory,
                        // hence the check. Only files directly inside it are deleted, and a failed
                        // delete is ignored.
                        File[] files = new File(LoadImgFromUrl.ALBUM_PATH).listFiles();
                        if (files != null) {
                            for (File f : files) {
                                f.delete();
                            }
                        }
                    }
                })
                .setNegativeButton(cancel, null).show();
    }

    /**
     * Asks to leave; ok closes the activity and the main screen under it.
     */
    public static void Show1(final Activity activity, String msg, String title, String ok, String cancel) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // mainActivity is null when the main screen was never opened. Otherwise it
                        // is finished too, so the user leaves both screens.
                        if (UserMstr.mainActivity != null) {
                            UserMstr.mainActivity.finish();
                        }
                        activity.finish();
                    }
                })
                .setNegativeButton(cancel, null).show();
    }

    public static ProgressDialog ShowProgress(Context context, String msg) {
        // The dialog is not shown here; the caller calls show() and dismiss().
        ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage(msg);
        return pd;
    }
}
