package com.zenmerix;

/**
 * jni 调用
 * @ClassName: zenmerix
 * @Description: 
 */
public class zenmerix {
	static {  //加载库文件中的函数
		// Loads libmin.so when the class is first used. If it is missing, class initialization
		// fails with UnsatisfiedLinkError.
		System.loadLibrary("min");  //导入库函数
	}
	/**
	 * Called only from FileTask's background thread.
	 */
	public static native boolean minset(String srcfile);
	public static native boolean unminset(String srcfile,String destfile);
	public static native boolean removefile(String srcfile);
}
