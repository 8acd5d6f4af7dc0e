/*
 * Process-wide static state: the current user, main activity and preferences, plus server URLs all
 * built from one base address.
 */
package com.telvilio.nbreport2.Common;

import android.content.SharedPreferences;

import com.telvilio.nbreport2.MainActivity;

public class UserMstr {
    public static UserData userData;
    /**
     * Taken from a system property when present, otherwise the built-in default.
     */
    public static final String gwSvr_Url  = System.getProperty("nbreport2.gwSvr_Url", "http://reports.example");

    public static boolean IsDebug = false;
    /**
     * Built once when the class loads, so later changes to gwSvr_Url do not affect it.
     */
    public static String Shoe = gwSvr_Url + "/UploadFile/Image/shoe.png";
    public static String Default = gwSvr_Url + "/UploadFile/Image/Cover.jpg";

    public static String VersionApk = "1";

    public static MainActivity mainActivity;

    public static SharedPreferences sharedPreferences;


    // The stored "IsDebug" preference selects the test site
    public static String WebUrl(){
        // Requires sharedPreferences to be assigned first, and it reads the stored preference, not
        // the static IsDebug field.
        if(sharedPreferences.getBoolean("IsDebug",false)){
            return UserMstr.gwSvr_Url + "/webtest";
        }else{
            return UserMstr.gwSvr_Url + "/web";
        }
    }
}
