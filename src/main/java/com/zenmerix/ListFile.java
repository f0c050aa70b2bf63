/*
 * Browses one directory in a grid and lets the user encrypt or decrypt a tapped file through the
 * native zenmerix calls. Tapping a folder opens a new ListFile for it. Tapping a file stores its
 * paths in fields and shows a confirm dialog, whose OK button sets lockDialog, shows the progress
 * bar and starts a FileTask. The task runs the native call off the main thread and posts a status
 * code to handler, which clears the lock, hides the bar, refreshes the grid and, after a
 * successful encryption, offers to delete the source file.
 */
package com.zenmerix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * 显示加密过的和未加密的文件
 * @ClassName: ListFile
 * @Description: 
 */
public class ListFile extends Activity {

	private GridView filelist;  //显示文件和文件夹的网格
	/**
	 * Path of the last tapped item; the encrypt and remove tasks read it when they run, not when
	 * their dialog was built.
	 */
	private String srcfile;     //原始路径
	/**
	 * Output path for decryption: the decrypted name with "hua" inserted before its last
	 * extension.
	 */
	private String objectfile;  //解密后保存的路径
	/**
	 * Tapped .hua path with the suffix removed; this, not the .hua path, is what FileTask passes
	 * to unminset as the source.
	 */
	private String unfiledir;   //转换后的路径

	/** 当前显示的目录路径 */
	private String filedir = null;

	/** 对话框的编号 */
	private final int SETMIN = 0;
	private final int SETUNMIN = 1;
	private final int REMOVEFILE = 2;

	/** 加密时的状态码 */
	private final int MIN_SUCCESSFUL = 0;
	private final int MIN_FAILD = 1;

	/** 解密时的状态码 */
	private final int UNMIN_SUCCESSFUL = 2;
	private final int UNMIN_FAILD = 3;

	/** 删除原始文件时的状态码 */
	private final int REMOVE_SUCCESSFUL = 4;
	private final int REMOVE_FAILD = 5;

	/**
	 * Names shown by the grid. It starts as one empty name, so the adapter shows one cell until
	 * the first listing, and it keeps its old contents when a listing fails.
	 */
	private String[] fileliststr = { "" };
	private Handler handler;

	/**
	 * True while a FileTask runs: taps open no dialog and Back is swallowed. Each handler case
	 * sets it back to false.
	 */
	private boolean lockDialog = false; //锁定Dialog，通过此变量判断Dialog是否已经显示等等
	private TextView textprogress;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filelist);
		textprogress = findViewById(R.id.progress_text);
		// The directory comes only from the launching intent: Load passes "/sdcard" and folder
		// taps pass the child path.
		filedir = getIntent().getStringExtra("filedir");
		filelist = findViewById(R.id.listfile);
		filelist.setAdapter(new FileAdapter(this));
		getFilelist(filedir);
		filelist.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				LinearLayout linearlayout = (LinearLayout) view;
				// Relies on the gridfile layout: the cell root is a LinearLayout whose second
				// child is the name TextView.
				TextView tx = (TextView) linearlayout.getChildAt(1);
				srcfile = filedir + "/" + tx.getText().toString();
				File file = new File(srcfile);
				if (file.isDirectory()) {
					Intent in = new Intent();
					in.setClass(ListFile.this, ListFile.class);
					in.putExtra("filedir", srcfile);
					startActivity(in);
				} else {
					int dot = srcfile.lastIndexOf(".");
					String sub = dot >= 0 ? srcfile.substring(dot) : ""; // 没有扩展名的文件按未加密处理
					/**
					 * 当点击文件后，判断是否为以.hua结尾的文件，如果是那么进行解密操作
					 */
					if (sub.equals(".hua")) {
						// Example: "/sdcard/doc.txt.hua" gives unfiledir "/sdcard/doc.txt".
						int huaindex = srcfile.lastIndexOf(".hua");
						/**
						 * 获取解压路径
						 */
						unfiledir = srcfile.substring(0, huaindex);
						int dotindex = unfiledir.lastIndexOf(".");
						// 文件名没有其他扩展名时（点只在目录名里或没有点），"/sdcard/doc" 解密为 "/sdcard/dochua"
						if (dotindex <= unfiledir.lastIndexOf("/")) dotindex = unfiledir.length();
						objectfile = unfiledir.substring(0, dotindex);
						// For "/sdcard/doc.txt" this gives "/sdcard/dochua.txt".
						objectfile = objectfile + "hua" + unfiledir.substring(dotindex);
						// showDialog caches each dialog, but the dialogs read srcfile, unfiledir
						// and objectfile only when OK is pressed, so they act on the latest tap.
						if(!lockDialog) showDialog(SETUNMIN);
					} else {
						if(!lockDialog) showDialog(SETMIN);
					}
				}
			}
		});
	}

	/**
	 * Always reports the key as handled; when unlocked, Back finishes the activity and the event
	 * still goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(!lockDialog){
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
			}
			super.onKeyDown(keyCode, event);
		}else{
			Toast.makeText(ListFile.this, "数据还没有处理完成请不要强制退出", Toast.LENGTH_SHORT).show();
		}
		return true;
	}

	/**
	 * 显示文件系统文件
	 */
	private void getFilelist(String filedir) {
		File file = new File(filedir);
		// File.list returns null when the path is not a readable directory, for example when the
		// SD card is not mounted.
		if (file.list() != null) {
			fileliststr = file.list();
		} else {
			Toast.makeText(this, "请检查SD卡是否正确加载", Toast.LENGTH_SHORT).show();
		}
		BaseAdapter bs = (BaseAdapter) filelist.getAdapter();
		// Runs on the main thread, since its callers are onCreate, dialog buttons and handler.
		bs.notifyDataSetChanged(); // 修改文件系统后，更新视图
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case SETMIN:
			dialog = setMinDialog();
			break;
		case SETUNMIN:
			dialog = setUnminDialog();
			break;
		case REMOVEFILE:
			dialog = removeFileDialog();
			break;
		}
		return dialog;
	}

	private Dialog setMinDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ListFile.this);
		builder.setTitle("是否需要加密");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Set before the task starts, so no second dialog and no Back can interrupt the
				// work until the handler clears it.
				lockDialog = true;
				showprogressbar("正在为您加密请稍后...");
				new FileTask().execute("setmin");
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		});
		return builder.create();
	}

	private Dialog removeFileDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ListFile.this);
		builder.setTitle("文件已经加密是否删除源文件");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				lockDialog = true;
				Log.v("ListFile", "dialog ok");
				showprogressbar("正在删除文件...");
				new FileTask().execute("removefile");
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Declining still refreshes the grid so the new .hua file appears.
				getFilelist(filedir);
			}
		});
		return builder.create();
	}

	/**
	 * Reveals the linearbar strip with the given text; its children fade in over 500 ms while
	 * sliding down from one own height above, each starting half a duration after the previous.
	 */
	private void showprogressbar(String txstr) {
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(500);
		set.addAnimation(animation);
		Animation animation2 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation2.setDuration(500);
		set.addAnimation(animation2);
		LayoutAnimationController controller = new LayoutAnimationController(set,
				0.5f);
		LinearLayout loading = findViewById(R.id.linearbar);
		loading.setVisibility(LinearLayout.VISIBLE);
		textprogress.setText(txstr);
		loading.setLayoutAnimation(controller);

	}

	/**
	 * Sets a slide-up fade layout animation on the strip's children and makes the strip invisible,
	 * which keeps its space in the layout.
	 */
	private void hideprogressbar() {
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(500);
		set.addAnimation(animation);
		Animation animation2 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		animation2.setDuration(500);
		set.addAnimation(animation2);
		LayoutAnimationController controller = new LayoutAnimationController(set,
				0.5f);
		LinearLayout loading = findViewById(R.id.linearbar);
		loading.setLayoutAnimation(controller);
		loading.setVisibility(LinearLayout.INVISIBLE);
	}

	private Dialog setUnminDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ListFile.this);
		builder.setTitle("是否需要解密");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				lockDialog = true;
				showprogressbar("正在为您解密请稍后...");
				/**
				 * 异步处理解密文件
				 */
				new FileTask().execute("setunmin");
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		});
		return builder.create();
	}

	/**
	 * Shows fileliststr as grid cells, reusing convertView through a GridHolder tag so a recycled
	 * cell skips the findViewById lookups.
	 */
	class FileAdapter extends BaseAdapter {
		private Context m_context;
		private LayoutInflater mInflater;

		public FileAdapter(Context context) {
			m_context = context;
			mInflater = (LayoutInflater) m_context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (mInflater == null) {
				Log.v("Grad View", "mInflater is null");
			}
		}

		public int getCount() {
			return fileliststr.length;
		}

		public Object getItem(int position) {
			// Items are identified by index only; the tap handler reads the name from the cell's
			// TextView, not from getItem.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			GridHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gridfile, null);
				holder = new GridHolder();
				holder.img = convertView
						.findViewById(R.id.blog_gridview_img);
				holder.tx = convertView
						.findViewById(R.id.blog_gridview_tx);
				convertView.setTag(holder);
			} else {
				holder = (GridHolder) convertView.getTag();
			}
			holder.tx.setText(fileliststr[position]);
			// Any name containing ".hua", even mid-name, gets the encrypted icon without a disk
			// check; other names are checked on disk, and anything that is not a regular file,
			// including a vanished path, gets the folder icon.
			if (!fileliststr[position].contains(".hua")) {
				File file = new File(filedir + "/" + fileliststr[position]);
				if (file.isFile()) {
					holder.img.setBackgroundResource(R.drawable.file);
				} else {
					holder.img.setBackgroundResource(R.drawable.dir);
				}
			} else {
				holder.img.setBackgroundResource(R.drawable.hua);
			}
			return convertView;
		}

	}

	/**
	 * The single parameter selects the operation: "setunmin", "setmin" or "removefile". The native
	 * call's true or false becomes one status code posted to handler.
	 */
	class FileTask extends AsyncTask {
		protected Object doInBackground(Object... params) {
			Message msg = new Message();
			if (params[0].toString().equals("setunmin")) {
				if (zenmerix.unminset(unfiledir, objectfile)) {
					msg.what = UNMIN_SUCCESSFUL;
					handler.sendMessage(msg);
				} else {
					msg.what = UNMIN_FAILD;
					handler.sendMessage(msg);
				}
			}
			if (params[0].toString().equals("setmin")) {
				if (zenmerix.minset(srcfile)) {
					msg.what = MIN_SUCCESSFUL;
					handler.sendMessage(msg);
				} else {
					msg.what = MIN_FAILD;
					handler.sendMessage(msg);
				}
			}
			if (params[0].toString().equals("removefile")) {
				Log.v("removefile", srcfile);
				if (zenmerix.removefile(srcfile)) {
					Log.v("removefile", "okly");
					msg.what = REMOVE_SUCCESSFUL;
					handler.sendMessage(msg);
				} else {
					msg.what = REMOVE_FAILD;
					handler.sendMessage(msg);
				}
			}
			return null;
		}

	}

	private class GridHolder {
		ImageView img;
		TextView tx;
	}

	{
		// Built in an instance initializer, so it exists from construction and delivers on the
		// thread that constructed the activity, the main thread that handleMessage needs for
		// touching views.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The remove dialog offered here acts on srcfile, still the path just encrypted.
				case MIN_SUCCESSFUL:
					lockDialog = false;
					// The list refreshes only after the user chooses.
					showDialog(REMOVEFILE);
					hideprogressbar();
					break;
				case MIN_FAILD:
					lockDialog = false;
					Toast.makeText(ListFile.this, "文件加密失败", Toast.LENGTH_SHORT)
							.show();
					hideprogressbar();
					break;
				case UNMIN_SUCCESSFUL:
					lockDialog = false;
					getFilelist(filedir);
					Toast.makeText(ListFile.this, "文件解密成功", Toast.LENGTH_SHORT)
							.show();
					hideprogressbar();
					break;
				case UNMIN_FAILD:
					lockDialog = false;
					Toast.makeText(ListFile.this, "文件解密失败", Toast.LENGTH_SHORT)
							.show();
					hideprogressbar();
					break;
				case REMOVE_SUCCESSFUL:
					lockDialog = false;
					getFilelist(filedir);
					Toast.makeText(ListFile.this, "文件删除成功", Toast.LENGTH_SHORT)
							.show();
					hideprogressbar();
					break;
				case REMOVE_FAILD:
					lockDialog = false;
					// The grid is refreshed after a removal attempt whether or not it succeeded.
					getFilelist(filedir);
					Toast.makeText(ListFile.this, "文件删除失败", Toast.LENGTH_SHORT)
							.show();
					hideprogressbar();
					break;
				}
			}
		};
	}
}
