/*
 * Shows the splash layout. After 500 ms it opens Firstload when the "appfs" preference is absent
 * or "no", or Load for any other value, then finishes so Back does not return to it.
 */
package com.zenmerix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

/**
 * 启动程序时用户的界面
 * @ClassName: Screen
 * @Description: 
 */
public class Screen extends Activity {
	/**
	 * Preference key that Firstload sets to "yes" after a password is saved; APP_CONFIG names the
	 * preferences file both screens use.
	 */
	public static final String APPFS = "appfs";
	public static final String APP_CONFIG = "zenmerix";
	public static final String TAG = "Screen";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen);

		SharedPreferences preferences = this.getSharedPreferences(APP_CONFIG,
				Context.MODE_PRIVATE);        //获得SharedPreferences
		// A missing key defaults to "no", so a fresh install lands on Firstload.
		String appfstime = preferences.getString(APPFS, "no");   //根据该状态判断是否是第一次安装程序
		if (appfstime.equals("no")) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent in = new Intent();
					in.setClass(Screen.this, Firstload.class); //跳转界面
					startActivity(in);
					finish();
				}
			}, 500);
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent in = new Intent();
					in.setClass(Screen.this, Load.class);
					startActivity(in);
					finish();
				}
			}, 500);
		}

	}
}
