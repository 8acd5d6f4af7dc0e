/*
 * SQLite helper for the local database "passport.DB". On first open it creates six tables, each
 * keyed by an INTEGER PRIMARY KEY "_id" with TEXT columns. When DB_VERSION goes up it drops all
 * six tables and builds them again. A static slot lets one shared instance be stored and read
 * back, but it is filled only through setsQLiteOpenHelper.
 */
package com.telvilio.nbreport2.Common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocalDbCreate extends SQLiteOpenHelper {

	/**
	 * Stays null until some caller passes an instance to setsQLiteOpenHelper.
	 */
	private static LocalDbCreate sQLiteOpenHelper;

	public static LocalDbCreate getsQLiteOpenHelper() {
		return sQLiteOpenHelper;
	}

	public static void setsQLiteOpenHelper(LocalDbCreate sQLiteOpenHelper) {
		LocalDbCreate.sQLiteOpenHelper = sQLiteOpenHelper;
	}

	/**
	 * Name of the database file, passed to the SQLiteOpenHelper constructor and also returned by
	 * getDbName.
	 */
	private static final String DB_NAME = "passport.DB";
	/**
	 * Raising this number makes the platform call onUpgrade, which wipes and recreates every
	 * table.
	 */
	private static final int DB_VERSION = 1;
	/**
	 * Primary-key column name used by every table below.
	 */
	private static final String KEY_ID = "_id";
	/*
	 * APP 版本信息档案
	 */
	private static final String DB_APP_VERSION = "CREATE TABLE IF NOT EXISTS APP_VERSION "
			+ " ( "
			+ KEY_ID
			+ " INTEGER PRIMARY KEY, "
			+ " APP_VERSION TEXT, "
			+ " SCHO_NAME TEXT, "
			+ " USER_ID TEXT, " + " USER_PSWD TEXT " + ") ";
	/*
	 * USER 最爱 BRAND 档案
	 */
	private static final String DB_USER_LOVEBRANCH = "CREATE TABLE IF NOT EXISTS USER_LOVEBRANCH "
			+ " ( "
			+ KEY_ID
			+ " INTEGER PRIMARY KEY, "
			+ " USER_NO TEXT, "
			+ " DATA_SEQ TEXT, "
			+ " BRANCH TEXT, "
			+ " BRANCH_CHI TEXT, "
			+ " BRANCH_NICK TEXT, "
			+ " BRANCH_ENG TEXT " + ") ";
	/*
	 * BRAND 档案
	 */
	private static final String DB_BRANCH_MSTR = "CREATE TABLE IF NOT EXISTS BRANCH_MSTR "
			+ " ( "
			+ KEY_ID
			+ " INTEGER PRIMARY KEY, "
			+ " BRANCH  TEXT, "
			+ " BRANCH_FID TEXT, "
			+ " ALLFID TEXT, "
			+ " BRANCH_TYPE TEXT, "
			+ " BRANCH_CHI TEXT, "
			+ " BRANCH_NICK TEXT, "
			+ " BRANCH_NICK_PY TEXT, "
			+ " BRANCH_ENG TEXT,  "
			+ " PCN TEXT, "
			+ " ROWINDEX TEXT, " + " CCN TEXT " + ") ";
	/*
	 * 每份档案的资料夹主档
	 */
	private static final String DB_FOLDER_MSTR = "CREATE TABLE IF NOT EXISTS FOLDER_MSTR "
			+ " ( "
			+ KEY_ID
			+ " INTEGER PRIMARY KEY, "
			+ " FOLDER_NO  TEXT, "
			+ " FOLDER_NAME TEXT, "
			+ " IMAGE_CRC32 TEXT, "
			+ " STATUE  TEXT, "
			+ " STATUE1 TEXT, " + " PATH TEXT " + ") ";
	/*
	 * 使用者资讯档
	 */
	private static final String DB_USER_LOGIN = "CREATE TABLE IF NOT EXISTS USER_LOGIN "
			+ " ( "
			+ KEY_ID
			+ " INTEGER PRIMARY KEY, "
			+ " USER_ID  TEXT, "
			+ " USER_PWD TEXT " + ") ";
	/*
	 * 版本档
	 */
	private static final String DB_version_Num = "CREATE TABLE IF NOT EXISTS version_Num "
			+ " ( "
			+ KEY_ID
			+ " INTEGER PRIMARY KEY, "
			+ "versionNum TEXT " + ") ";

	public LocalDbCreate(Context context) {

		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Each statement uses IF NOT EXISTS, so this sequence can run again from onUpgrade without
		// failing.
		db.execSQL(DB_APP_VERSION);
		db.execSQL(DB_USER_LOVEBRANCH);
		db.execSQL(DB_BRANCH_MSTR);
		db.execSQL(DB_FOLDER_MSTR);
		db.execSQL(DB_USER_LOGIN);
		db.execSQL(DB_version_Num);
	}

	public static String getDbName() {
		return DB_NAME;
	}

	public static int getDbVersion() {
		return DB_VERSION;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops the tables that the create statements make, so that they are made anew.
		db.execSQL("DROP TABLE IF EXISTS APP_VERSION");
		db.execSQL("DROP TABLE IF EXISTS USER_LOVEBRANCH");
		db.execSQL("DROP TABLE IF EXISTS BRANCH_MSTR");
		db.execSQL("DROP TABLE IF EXISTS FOLDER_MSTR");
		db.execSQL("DROP TABLE IF EXISTS USER_LOGIN");
		db.execSQL("DROP TABLE IF EXISTS version_Num");
		// Rows are not migrated: every table comes back empty after an upgrade.
		onCreate(db);
	}

	public SQLiteOpenHelper getSQLiteOpenHelper() {

		// Returns this same helper, typed as the base class.
		return this;
	}
}
