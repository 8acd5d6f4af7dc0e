/*
 * Runs raw SQL strings against the database from LocalDbCreate's shared open helper, returning
 * either one value, nothing, or a whole result table. Each call gets its own writable database
 * handle, and the query methods close their cursor and that handle before returning, so no handle
 * is kept between calls. Errors are logged with the failing SQL text and swallowed, so callers see
 * "" or null instead of an exception.
 */
package com.telvilio.nbreport2.Common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalDbFunc {

    /**
     * Returns the first column of the first row as a string; no rows, a query error or a NULL
     * value all give "".
     */
    public  String RunSqlOnlyOne(String strSql){
        String strReturn = "";
        SQLiteDatabase db = LocalDbCreate.getsQLiteOpenHelper().getWritableDatabase();
        Cursor cursor = null;
        try{
            cursor = db.rawQuery(strSql,null);
            if(cursor.getCount()>0){
                cursor.moveToFirst();
                strReturn = cursor.getString(0);
            }
            if(!cursor.isClosed()){
                cursor.close();
            }
            if(db.isOpen()){
                db.close();
            }
        }catch (Exception ex){
            Log.w("RunSqlOnlyOne","SqlError:" + strSql);
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
            if(db.isOpen()){
                db.close();
            }
        }
        // Cursor.getString returns null for a SQL NULL column, so this turns it into "" as well.
        if(strReturn==null){
            strReturn="";
        }
        return strReturn;
    }

    /**
     * For statements without a result set; a failure is only logged, and the caller is not told.
     */
    public void RunSqlNoQuery(String strSql){
        SQLiteDatabase db = LocalDbCreate.getsQLiteOpenHelper().getWritableDatabase();
        try{
            db.execSQL(strSql);
            if (db.isOpen()){
                db.close();
            }
        }catch (Exception ex){
            Log.w("ExecuteNoQuery","SqlError:"+strSql);
        }
    }

    /**
     * Each row becomes a map from column name to string value, so duplicate column names keep only
     * the last value. No rows, no columns or an error gives null, not an empty list; for example,
     * two rows of (id, name) give a list of two maps with two entries each.
     */
    public List<Map<String,String>> RunSqlDataTable(String strSql){
        List<Map<String,String>> dbReturn = null;
        SQLiteDatabase db = LocalDbCreate.getsQLiteOpenHelper().getWritableDatabase();
        Cursor cursor = null;
        try{
            cursor = db.rawQuery(strSql,null);
            if(cursor.getCount() > 0){
                if(cursor.getColumnCount() > 0){
                    dbReturn = new ArrayList<>();
                    cursor.moveToFirst();
                    for(int i =0;i<cursor.getCount();i++){
                        Map<String,String> map = new HashMap<>();
                        for(int j=0;j<cursor.getColumnCount();j++){
                            map.put(cursor.getColumnName(j),cursor.getString(j));
                        }
                        dbReturn.add(map);
                        // The loop is bounded by getCount, so the cursor stays on the last row
                        // once it is reached.
                        if(!cursor.isLast()){
                            cursor.moveToNext();
                        }
                    }
                }
            }
            if(!cursor.isClosed()){
                cursor.close();
            }
            if (db.isOpen()){
                db.close();
            }
        }catch (Exception ex){
            Log.w("ExecuteDataTable","SqlError:"+strSql);
            // Drops any rows already collected, so a failed query never returns a partial table.
            dbReturn = null;
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
            if(db.isOpen()){
                db.close();
            }
        }
        return dbReturn;
    }
}
