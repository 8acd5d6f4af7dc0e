/*
 * Chrome client that dismisses the supplied progress dialog on any page-load progress report,
 * whatever the percentage, then lets the default handling run.
 */
package com.telvilio.nbreport2.Common;

import android.app.ProgressDialog;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MyWebChromeClient extends WebChromeClient {

    ProgressDialog pd;

    public MyWebChromeClient(ProgressDialog pd){
        this.pd=pd;
    }


    @Override
    public void onProgressChanged(WebView view, int progress) {
        //判断进度条
        if (pd!=null){
            pd.dismiss();
        }
        super.onProgressChanged(view, progress);
    }

}
