/*
 * Checks a typed password against the stored one and, on a match, opens ListFile at /sdcard. It
 * reuses the first-run layout with the repeat field hidden. It reads the stored value through
 * GetDBcache and verifies it with checkPassWord, which recomputes the PBKDF2 hash GetDBcache
 * wrote.
 */
package com.zenmerix;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * 密码输入界面
 * @ClassName: Load
 * @Description: 
 */
public class Load extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.first);
		TextView re_key = findViewById(R.id.rekey_text);
		EditText re_edit = findViewById(R.id.user_rekey);
		re_key.setVisibility(View.GONE); // 界面控件不可见
		re_edit.setVisibility(View.GONE);
		/**获得用户输入的密码框*/
		final EditText password = findViewById(R.id.user_key);  
		Button btnload = findViewById(R.id.first_ok);
		btnload.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				String passwordstr = null;
				Cursor cursor = new GetDBcache(Load.this).getPassWord(); //获得存入数据库中的密码
				// The loop overwrites passwordstr on each row, so the last row returned wins; with
				// no rows it stays null and the check fails.
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					passwordstr = cursor.getString(0);
				}
				cursor.close();
				if(!checkPassWord(password.getText().toString(), passwordstr)){  //将用户输入的密码和数据库中的密码进行对比
					Toast.makeText(Load.this, "密码不正确", Toast.LENGTH_SHORT).show();
				}else{
					Intent in = new Intent(); //密码对比正确后，实现文件列表的界面的启动
					in.setClass(Load.this, ListFile.class);
					in.putExtra("filedir", "/sdcard");
					startActivity(in);
					finish();
				}

			}
		});
		Button clean = findViewById(R.id.first_clean);
		clean.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				password.setText("");  //清空编辑框
			}
		});
	}

	private static boolean checkPassWord(String input, String stored) {
		if (stored == null) {
			return false;
		}
		// A stored value without the "pbkdf2$" prefix is compared as plain text.
		if (!stored.startsWith("pbkdf2$")) {
			return input.equals(stored);
		}
		// A well-formed value splits into "pbkdf2", salt and hash; any other count yields false.
		String[] parts = stored.split("\\$");
		if (parts.length != 3) {
			return false;
		}
		try {
			byte[] salt = Base64.decode(parts[1], Base64.NO_WRAP);
			byte[] expected = Base64.decode(parts[2], Base64.NO_WRAP);
			// The key length comes from the stored hash: a 32-byte hash asks for 256 bits,
			// matching what GetDBcache produced.
			PBEKeySpec spec = new PBEKeySpec(input.toCharArray(), salt, 10000, expected.length * 8);
			byte[] actual = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(spec).getEncoded();
			// MessageDigest.isEqual compares the whole arrays rather than stopping at the first
			// differing byte.
			return MessageDigest.isEqual(expected, actual);
		} catch (GeneralSecurityException e) {
			return false;
		} catch (IllegalArgumentException e) {
			// Base64.decode throws IllegalArgumentException on bad input, which is treated as a
			// mismatch.
			return false;
		}
	}
}
