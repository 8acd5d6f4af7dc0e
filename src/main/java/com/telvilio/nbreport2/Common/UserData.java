/*
 * Plain holder for the signed-in user's profile strings and a list of named bitmaps, exposed both
 * as public fields and through matching getters and setters. No validation or copying happens, so
 * callers share the stored list and strings directly.
 */
package com.telvilio.nbreport2.Common;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;

public class UserData {
    /**
     * Each map names its bitmaps by string key; null until setImgData is called.
     */
    public List<Map<String,Bitmap>> imgData;
    public String UserNo;
    public String Branch;
    public String Branch_Chi;
    public String User_Chi;
    public String User_Eng;
    public String UserID;
    public String ReportYn;
    /**
     * The only field given a starting value, so it reads "" before being set while the other
     * fields read null.
     */
    public String Date = "";

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public List<Map<String,Bitmap>> getImgData() {
        return imgData;
    }

    public void setImgData(List<Map<String,Bitmap>> imgData) {
        this.imgData = imgData;
    }

    public String getUserNo() {
        return UserNo;
    }

    public void setUserNo(String userNo) {
        UserNo = userNo;
    }

    public String getBranch() {
        return Branch;
    }

    public void setBranch(String branch) {
        Branch = branch;
    }

    public String getBranch_Chi() {
        return Branch_Chi;
    }

    public void setBranch_Chi(String branch_Chi) {
        Branch_Chi = branch_Chi;
    }

    public String getUser_Chi() {
        return User_Chi;
    }

    public void setUser_Chi(String user_Chi) {
        User_Chi = user_Chi;
    }

    public String getUser_Eng() {
        return User_Eng;
    }

    public void setUser_Eng(String user_Eng) {
        User_Eng = user_Eng;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getReportYn() {
        return ReportYn;
    }

    public void setReportYn(String reportYn) {
        ReportYn = reportYn;
    }
}
