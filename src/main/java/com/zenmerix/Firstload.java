/*
 * Sets the first password. The user types it twice. Once both fields are non-empty and equal, the
 * password is stored hashed through GetDBcache, the "appfs" preference is set to "yes", and Load
 * opens in place of this screen. Cancel only clears both fields.
 */
package com.zenmerix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 程序安装后进入的向导界面
 * @ClassName: Firstload
 * @Description: 设置密码
 */
public class Firstload extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题栏
		setContentView(R.layout.first);
		final EditText password = findViewById(R.id.user_key); // 第一次密码
		final EditText repassword = findViewById(R.id.user_rekey); // 第二次密码
		Button okbtn = findViewById(R.id.first_ok); // 确定按钮
		okbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Emptiness is checked before equality, so two empty fields give the
				// empty-password message rather than passing the match test.
				if (password.getText().toString().equals("")
						|| repassword.getText().toString().equals("")) {
					Toast.makeText(Firstload.this, "密码为空", Toast.LENGTH_SHORT)
							.show();
				} else if (!password.getText().toString()
						.equals(repassword.getText().toString())) { // 两次输入的密码不一样，给出提示
					Toast.makeText(Firstload.this, "二次密码输入不一样",
							Toast.LENGTH_SHORT).show();
				} else {
					// Each confirm adds a new row, and Load later keeps the value of the last row
					// its query returns.
					new GetDBcache(Firstload.this).insertPassWord(password
							.getText().toString()); // 将密码插入数据库
					SharedPreferences preferences = Firstload.this
							.getSharedPreferences(Screen.APP_CONFIG,
									Context.MODE_PRIVATE);
					SharedPreferences.Editor shareedit = preferences.edit();
					// Screen sends any value other than "no" to Load, so writing "yes" makes later
					// launches skip this screen.
					shareedit.putString(Screen.APPFS, "yes"); // 设置该值来判断后连续打开程序时直接进入输入密码的描述
					// commit writes synchronously, so the flag is saved before Load starts.
					shareedit.commit();
					Intent in = new Intent(); // 跳转
					in.setClass(Firstload.this, Load.class);
					startActivity(in);
					// Finishing removes this screen from the back stack, so Back from Load does
					// not return here.
					finish();
				}
			}
		});

		Button btncanle = findViewById(R.id.first_clean); // 取消按钮
		btncanle.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				password.setText("");
				repassword.setText("");
			}
		});
	}
}
