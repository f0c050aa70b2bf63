/*
 * Reads and writes the single password column of the app's SQLite table. All instances share one
 * static database handle, which is opened by the first constructor that succeeds. insertPassWord
 * stores a salted PBKDF2 string, and getPassWord hands back a cursor over every stored value for
 * the caller to read and close.
 */
package com.zenmerix;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * 数据库操作
 * @ClassName: GetDBcache
 * @Description: 获得密码，插入密码
 */
public class GetDBcache {
	/**
	 * Static, so every instance in every activity uses the same handle; if opening fails it stays
	 * null and the next constructor tries again.
	 */
	private static SQLiteDatabase db;
	private Context m_context;
	private String TAG = this.getClass().getName();

	public GetDBcache(Context context) {
		m_context = context;
		if (db == null) {
			try {
				db = new MySQLlite(m_context).getReadableDatabase();
			} catch (Exception e) {
				Log.v(TAG, "DB not getReadable" + e.toString());        //连接不可读时打印日志
			}
		}
	}

	/**
	 * 读取数据库中的密码
	 * @return
	 */
	public Cursor getPassWord() {
		StringBuffer sqlstr = new StringBuffer(); // 利用缓冲区
		sqlstr.append("SELECT ");
		sqlstr.append(MySQLlite.PASS_WORD);
		sqlstr.append(" FROM ");
		sqlstr.append(MySQLlite.DB_TAB_NAME);
		Cursor cursor = db.rawQuery(sqlstr.toString(), null);
		sqlstr.delete(0, sqlstr.length()); // 使用一次后清空
		return cursor;
	}

	public void insertPassWord(String password) {
		StringBuffer sqlstr = new StringBuffer();
		sqlstr.append("insert into ");
		sqlstr.append(MySQLlite.DB_TAB_NAME);
		sqlstr.append( " ( ");
		sqlstr.append( MySQLlite.PASS_WORD );
		sqlstr.append( ")" );
		sqlstr.append(" values");
		sqlstr.append(" (");
		sqlstr.append("?"); // 密码通过参数绑定传入
		sqlstr.append(")");
		db.execSQL(sqlstr.toString(), new Object[] { hashPassWord(password) });
		sqlstr.delete(0, sqlstr.length());
	}

	/**
	 * Builds "pbkdf2$<salt>$<hash>" from a fresh 16-byte random salt and 10000 iterations of
	 * PBKDF2 with HMAC-SHA1 giving a 256-bit (32-byte) key. Both parts are Base64 without line
	 * breaks, and the Base64 alphabet has no '$', so Load can split on the separators.
	 */
	private static String hashPassWord(String password) {
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		try {
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(spec).getEncoded();
			return "pbkdf2$" + Base64.encodeToString(salt, Base64.NO_WRAP)
					+ "$" + Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
