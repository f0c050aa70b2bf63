/*
 * Opens the app's SQLite file and creates its one table on first use. The table has an
 * auto-incrementing integer id and a TEXT pass_word column, which GetDBcache fills and reads.
 */
package com.zenmerix;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 *  数据库
 */

public class MySQLlite extends SQLiteOpenHelper {
    public static final int DB_VERSION  = 1;
    public static final String DB_NAME  = "zenmerix.db";
    public static final String DB_TAB_NAME = "zenmerix";
    public static final String ID  = "id";
    public static final String PASS_WORD = "pass_word";
 
    public MySQLlite(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		 StringBuffer sqlstr  = new StringBuffer(); //利用缓冲区生成sql语句功能
		 sqlstr.append("CREATE TABLE ");
	     sqlstr.append(DB_TAB_NAME);
	     sqlstr.append(" ( ");	 
	     sqlstr.append(ID);
	     sqlstr.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
	     sqlstr.append(PASS_WORD);
	     sqlstr.append(" TEXT ");
	     sqlstr.append(");");
	     db.execSQL(sqlstr.toString());
	}                 

	/**
	 * With DB_VERSION at 1 this callback is not reached; raising the version would run it, and it
	 * leaves the table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
