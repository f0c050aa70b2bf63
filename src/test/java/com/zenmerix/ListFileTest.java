package com.zenmerix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Browsing folders, and encrypting, removing and decrypting files in them. */
@RunWith(RobolectricTestRunner.class)
public class ListFileTest extends Steps {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File dir;
	private final byte[] text = "some text\n\u0000\u00ff".getBytes();

	@Before
	public void makeFolder() throws Exception {
		dir = folder.newFolder("dir");
		new File(dir, "sub").mkdir();
		Files.write(new File(dir, "doc.txt").toPath(), text);
	}

	/** A ListFile as Load and ListFile open it, with "filedir". */
	static Activity list(File dir) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ListFile.class);
		return open(ListFile.class, in.putExtra("filedir", dir.getPath()));
	}

	static View item(Activity list, String name) {
		GridView grid = (GridView) list.findViewById(R.id.listfile);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View child = grid.getChildAt(i);
			if (((TextView) ((LinearLayout) child).getChildAt(1)).getText().toString().equals(name)) {
				return child;
			}
		}
		throw new AssertionError(name + " is not in the grid");
	}

	static void tap(Activity list, String name) {
		GridView grid = (GridView) list.findViewById(R.id.listfile);
		View child = item(list, name);
		int position = grid.getPositionForView(child);
		grid.performItemClick(child, position, grid.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers the latest dialog, which must have this title. */
	static void choose(String title, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the running task reports back and hides the bar. */
	static void awaitTask(Activity list) throws InterruptedException {
		View bar = list.findViewById(R.id.linearbar);
		idleUntil(() -> bar.getVisibility() != View.VISIBLE);
	}

	/** Answers the dialog, then waits for the task that it started. */
	static void answer(Activity list, String title, int button) throws InterruptedException {
		choose(title, button);
		awaitTask(list);
	}

	/** The image shown for name: its drawable id, as the grid set it. */
	static int icon(Activity list, String name) {
		return shadowOf(((LinearLayout) item(list, name)).getChildAt(0).getBackground())
				.getCreatedFromResId();
	}

	@Test
	public void browsesFolders() throws Exception {
		Files.write(new File(dir, "old.txt.hua").toPath(), text);
		Activity list = list(dir);
		assertEquals(R.drawable.dir, icon(list, "sub"));
		assertEquals(R.drawable.file, icon(list, "doc.txt"));
		assertEquals(R.drawable.hua, icon(list, "old.txt.hua"));
		tap(list, "sub");
		Activity sub = next(list);
		assertTrue(sub instanceof ListFile);
		assertEquals(new File(dir, "sub").getPath(), sub.getIntent().getStringExtra("filedir"));
		assertEquals(0, ((GridView) sub.findViewById(R.id.listfile)).getCount());
		sub.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(sub.isFinishing());
	}

	@Test
	public void unreadableFolderAsksForSdCard() {
		list(new File(dir, "missing"));
		assertEquals("请检查SD卡是否正确加载", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void encryptsThenRemovesOriginal() throws Exception {
		Activity list = list(dir);
		File doc = new File(dir, "doc.txt");
		File hua = new File(dir, "doc.txt.hua");
		tap(list, "doc.txt");
		// the task is held, to see the screen while it runs: the bar shows and keys are refused
		List<Runnable> held = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		choose("是否需要加密", DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, list.findViewById(R.id.linearbar).getVisibility());
		assertEquals("正在为您加密请稍后...",
				((TextView) list.findViewById(R.id.progress_text)).getText().toString());
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("数据还没有处理完成请不要强制退出", ShadowToast.getTextOfLatestToast());
		assertFalse(list.isFinishing());
		ShadowPausedAsyncTask.overrideExecutor(null);
		new Thread(held.get(0)).start();
		awaitTask(list);
		answer(list, "文件已经加密是否删除源文件", DialogInterface.BUTTON_POSITIVE);
		assertTrue(hua.isFile());
		assertEquals(text.length, hua.length());
		assertFalse(Arrays.equals(text, Files.readAllBytes(hua.toPath())));
		assertFalse(doc.exists());
		assertEquals("文件删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.hua, icon(list, "doc.txt.hua"));
	}

	@Test
	public void keepsOriginalThenDecryptsToItsBytes() throws Exception {
		Activity list = list(dir);
		tap(list, "doc.txt");
		answer(list, "是否需要加密", DialogInterface.BUTTON_POSITIVE);
		choose("文件已经加密是否删除源文件", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(new File(dir, "doc.txt").isFile());
		tap(list, "doc.txt.hua");
		answer(list, "是否需要解密", DialogInterface.BUTTON_POSITIVE);
		assertEquals("文件解密成功", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(text, Files.readAllBytes(new File(dir, "dochua.txt").toPath()));
		assertEquals(R.drawable.file, icon(list, "dochua.txt"));
	}

	@Test
	public void decryptsNameWithNoOtherExtension() throws Exception {
		// only the name's own dot counts, not one in a folder above it
		File versions = new File(dir, "v1.0");
		versions.mkdir();
		Files.write(new File(versions, "doc.hua").toPath(), text);
		Activity list = list(versions);
		tap(list, "doc.hua");
		answer(list, "是否需要解密", DialogInterface.BUTTON_POSITIVE);
		assertEquals("文件解密成功", ShadowToast.getTextOfLatestToast());
		assertEquals(text.length, new File(versions, "dochua").length());
	}

	@Test
	public void reportsFailedEncryptionAndDecryption() throws Exception {
		// a folder where the output belongs can't be written as a file
		new File(dir, "doc.txt.hua").mkdir();
		Files.write(new File(dir, "x.txt.hua").toPath(), text);
		new File(dir, "xhua.txt").mkdir();
		Activity list = list(dir);
		tap(list, "doc.txt");
		answer(list, "是否需要加密", DialogInterface.BUTTON_POSITIVE);
		assertEquals("文件加密失败", ShadowToast.getTextOfLatestToast());
		tap(list, "x.txt.hua");
		answer(list, "是否需要解密", DialogInterface.BUTTON_POSITIVE);
		assertEquals("文件解密失败", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(dir, "xhua.txt").isDirectory());
	}
}
