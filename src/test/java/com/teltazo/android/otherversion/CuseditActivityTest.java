/*
 * Tests the goods-edit screen. open() passes a filled GoodsInfo and a type name as extras, and the
 * tests check that every field is shown. photo() walks the image flow: popup, dimmed window,
 * gallery pick, crop screen, path back. A save sends the edits and the cropped image to the test
 * server, whose stored record and image bytes are compared. Other tests cover missing extras, a
 * failed save, a picked image the content provider cannot resolve, and the confirm dialog on back.
 */
package com.teltazo.android.otherversion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teltazo.android.AppTestBase;
import com.teltazo.android.R;
import com.teltazo.android.activity.CropImageActivity;
import com.teltazo.android.activity.CuseditActivity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import model.GoodsInfo;

public class CuseditActivityTest extends AppTestBase {

	/**
	 * Reuses the goods helper of the options-chooser test (id 502, price 10.00) and adds market
	 * price, active price, stock, spec and an online flag. "主食" is passed as the "type" extra, so
	 * each of these should appear in a field of the form.
	 */
	private static CuseditActivity open() {
		GoodsInfo g = GuigeChooseActiityTest.goods("502", "担担面", 0);
		g.marketPrice = "12.00";
		g.activePrice = "9.00";
		g.stockNum = "50";
		g.specName = "小份";
		g.online = true;
		return Robolectric.buildActivity(CuseditActivity.class, new Intent(context(), CuseditActivity.class)
				.putExtra("type", "主食").putExtra("goodinfo", g)).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads from whichever dialog Robolectric saw last, so callers first wait until the expected
	 * dialog is the latest one.
	 */
	private static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	/** 图片：弹出选择框（窗口变暗），从相册选，经裁剪返回 */
	private static File photo(CuseditActivity a) {
		// The picker flow is run with external storage reported as mounted before the image button
		// is tapped.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.upload_image).performClick();
		// popupWindow is a static field of the activity, so the popup is reached through the class
		// rather than through the instance.
		assertTrue(CuseditActivity.popupWindow.isShowing());
		assertEquals(0.5f, a.getWindow().getAttributes().alpha, 0);
		CuseditActivity.popupWindow.getContentView().findViewById(R.id.pick).performClick();
		// Tapping the gallery entry closes the popup, and the window alpha returns from 0.5 to 1.
		assertEquals(1f, a.getWindow().getAttributes().alpha, 0);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File image = new File("stubs/images/dish.png").getAbsoluteFile();
		// Answers the gallery pick with a file URI to a real image, which makes the activity start
		// the crop screen next.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
		// The crop result carries the file path in a "path" extra; the same file is returned so
		// callers can compare its bytes with the uploaded image.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("path", image.getPath()));
		return image;
	}

	@Test
	public void missingExtrasSayTheEditFailed() {
		// Built with no intent extras at all, which the screen reports with the edit-failed toast.
		Robolectric.buildActivity(CuseditActivity.class).setup();
		waitForToast("编辑异常！请重新编辑");
	}

	@Test
	public void editsTheGoodsWithANewPhotoAndTheServerStoresThem() throws Exception {
		CuseditActivity a = open();
		assertEquals("担担面", text(a, R.id.upload_name));
		// The price field shows the helper's goodsPrice of 10.00, separately from the 12.00 market
		// price and the 9.00 active price.
		assertEquals("10.00", text(a, R.id.upload_price));
		assertEquals("12.00", text(a, R.id.mark_price));
		assertEquals("9.00", text(a, R.id.acty_price));
		assertEquals("主食", text(a, R.id.cus_type));
		assertEquals("小份", text(a, R.id.cus_guige));
		assertEquals("50", text(a, R.id.cus_num));
		RadioGroup online = a.findViewById(R.id.radiogroup), recommend = a.findViewById(R.id.radiogroup2);
		// online is true, so the first button of the online group is checked; the recommend group
		// starts on its second button.
		assertEquals(online.getChildAt(0).getId(), online.getCheckedRadioButtonId());
		assertEquals(recommend.getChildAt(1).getId(), recommend.getCheckedRadioButtonId());

		File image = photo(a);

		((EditText) a.findViewById(R.id.upload_name)).setText("红油担担面");
		((EditText) a.findViewById(R.id.upload_price)).setText("11.00");
		((EditText) a.findViewById(R.id.cus_num)).setText("");
		// Flipping both groups makes the saved flags IsOnline "false" and IsRecom "true".
		online.check(online.getChildAt(1).getId());
		recommend.check(recommend.getChildAt(0).getId());
		a.findViewById(R.id.upload_ok).performClick();
		// The save runs asynchronously, so this polls until the latest dialog contains the message
		// view before reading it.
		waitFor("message", () -> ShadowDialog.getLatestDialog().findViewById(R.id.textmessage) != null);
		assertEquals("商品保存成功！", dialogText(R.id.textmessage));
		// The edited goods 502 is entry 1 of the server's goodsdetails array.
		JSONObject saved = server.db.getJSONArray("goodsdetails").getJSONObject(1);
		assertEquals("红油担担面", saved.getString("GoodsName"));
		assertEquals("11.00", saved.getString("GoodsPrice"));
		assertEquals("0", saved.getString("StockNum"));
		assertEquals("false", saved.getString("IsOnline"));
		assertEquals("true", saved.getString("IsRecom"));
		String url = saved.getString("GoodImg");
		// The last path segment of the stored image URL is the key into server.images; matching
		// bytes show that the cropped file was uploaded.
		assertArrayEquals(Files.readAllBytes(image.toPath()), server.images.get(url.substring(url.lastIndexOf('/') + 1)));
	}

	@Test
	public void aFailedSaveSaysSo() {
		CuseditActivity a = open();
		photo(a);
		// server.down makes the test server fail requests, so the save ends in the failure message
		// instead.
		server.down = true;
		a.findViewById(R.id.upload_ok).performClick();
		waitFor("message", () -> ShadowDialog.getLatestDialog().findViewById(R.id.textmessage) != null);
		assertEquals("商品保存失败，请重试！", dialogText(R.id.textmessage));
	}

	/** a provider's answer: no row, or a row without the path column */
	private static class Answer extends BaseCursor {
		/**
		 * Whether moveToFirst reports a row; false models a query that found nothing.
		 */
		final boolean row;
		/**
		 * Set by close so the test can check that the activity closes the cursor on both failure
		 * paths.
		 */
		boolean closed;

		Answer(boolean row) {
			this.row = row;
		}

		public boolean moveToFirst() {
			return row;
		}

		public int getColumnIndex(String name) {
			// Returns -1 for every column, the value Cursor uses for an unknown column, so even a
			// found row has no path.
			return -1;
		}

		public void close() {
			closed = true;
		}
	}

	@Test
	public void aPickedImageWithNoRowOrNoPathSaysNotFound() {
		CuseditActivity a = open();
		// Runs twice: first with no row, then with a row that lacks the path column. Each pass
		// gets its own URI ending in false or true, so the resolver returns the matching cursor.
		for (boolean row : new boolean[] { false, true }) {
			Uri uri = Uri.parse("content://photos/" + row);
			Answer cursor = new Answer(row);
			shadowOf(a.getContentResolver()).setCursor(uri, cursor);
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			a.findViewById(R.id.upload_image).performClick();
			CuseditActivity.popupWindow.getContentView().findViewById(R.id.pick).performClick();
			shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
			waitForToast("图片没找到");
			// Clears recorded toasts so the second pass waits for a new "图片没找到" toast rather than
			// matching the first one.
			ShadowToast.reset();
			// Without a path, no crop screen is started.
			assertNull(shadowOf(a).getNextStartedActivity());
			assertTrue(cursor.closed);
		}
	}

	@Test
	public void backAsksBeforeLeaving() {
		CuseditActivity a = open();
		// The hardware back key goes straight to onKeyDown, which must show the unsaved-changes
		// dialog instead of finishing.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("尚有未保存的信息，是否退出", dialogText(R.id.exitcontext));
		assertEquals("退出上传", dialogText(R.id.exittitle));
		// Cancel only dismisses the dialog and leaves the screen open.
		dialog.findViewById(R.id.cancelexit_btn).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(a.isFinishing());
		// The on-screen back button opens the same dialog, and its exit button finishes the
		// screen.
		a.findViewById(R.id.upload_back).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_btn).performClick();
		assertTrue(a.isFinishing());
	}
}
