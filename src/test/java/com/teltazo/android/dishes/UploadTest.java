/*
 * Tests the dish form: creating a dish, editing existing ones, and the photo flow through a
 * chooser popup, a gallery or camera intent, and the crop screen. A content provider registered
 * under the media store authority answers calls with a file URI built from the given path. Before
 * each test, storage is marked mounted and a login is stored. Helpers open the form with intent
 * extras, pick spinner entries, and run a whole crop round trip, passing each screen's result back
 * to the screen that started it. The assertions check the validation toasts in order, the fields
 * and photo bytes the stub received, and whether edits apply at once or wait for audit.
 */
package com.teltazo.android.dishes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltazo.android.AppTestBase;
import com.teltazo.android.R;
import com.teltazo.android.activity.CropImageActivity;
import com.teltazo.android.activity.UploadActivity;
import com.teltazo.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** Adding and editing a dish (UploadActivity), its photo through the chooser and CropImageActivity. */
public class UploadTest extends AppTestBase {
	/**
	 * Handler path under which the stub records dish add, edit and load requests; it is used with
	 * an action name to find the latest one.
	 */
	private static final String URL = "Handle/StoreGoodHandler.ashx";

	/** the device's media scanner, which a camera intent asks for its file address */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void card() {
		// The form and the crop screen write photos to external storage, so it must report as
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registering under MediaStore.AUTHORITY sends the app's media store calls to the provider
		// above.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		loggedIn();
	}

	private UploadActivity open(String goodsID, String guigelist, String isshow) {
		Intent intent = new Intent(context(), UploadActivity.class).putExtra("goodsID", goodsID).putExtra("tmpid", "")
				.putExtra("guigelist", guigelist).putExtra("isshow", isshow);
		UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, intent).setup().get();
		// The class spinner gets its adapter only after the form data loads, so this waits for it.
		waitFor("form", () -> spinner(upload, R.id.upload_type).getAdapter() != null);
		return upload;
	}

	private static Spinner spinner(Activity a, int id) {
		return (Spinner) a.findViewById(id);
	}

	/** the spinner of the n-th spec group */
	private static Spinner spec(Activity a, int n) {
		// Each spec group is a child of guigelay with its own upload_type spinner; the id repeats
		// in each group, so the search is limited to one child.
		return (Spinner) ((LinearLayout) a.findViewById(R.id.guigelay)).getChildAt(n).findViewById(R.id.upload_type);
	}

	private static void select(Spinner spinner, int position) {
		spinner.setSelection(position);
		// The new position is polled because the selection only settles when the looper runs.
		waitFor("selection", () -> spinner.getSelectedItemPosition() == position);
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void submit(Activity a) {
		a.findViewById(R.id.upload_ok).performClick();
	}

	/** a real PNG of w x h on the device's storage */
	private static File png(String name, int w, int h) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Filled solid red so the file decodes as a real image of the given size.
		bitmap.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/**
	 * Taps the photo, picks the gallery (a file) or the camera (writes the shot where the camera was
	 * told to), and answers the crop screen with save or cancel; gives the crop's result.
	 */
	private static ShadowActivity crop(UploadActivity upload, boolean camera, boolean save) throws Exception {
		upload.findViewById(R.id.upload_image).performClick();
		PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(chooser.isShowing());
		// The popup's two buttons choose camera or gallery.
		chooser.getContentView().findViewById(camera ? R.id.capture : R.id.pick).performClick();
		ShadowActivity shadow = shadowOf(upload);
		ShadowActivity.IntentForResult source = shadow.getNextStartedActivityForResult();
		if (camera) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, source.intent.getAction());
			Uri out = source.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			File shot = png("shot.png", 300, 200);
			// EXTRA_OUTPUT is a file URI, so its path is where the PNG is moved; if the rename
			// fails, the test fails.
			assertTrue(shot.renameTo(new File(out.getPath())));
			shadow.receiveResult(source.intent, Activity.RESULT_OK, new Intent());
		} else {
			assertEquals(Intent.ACTION_PICK, source.intent.getAction());
			// The gallery answer carries a file URI as its data; 200 x 300 is portrait, while the
			// camera shot is landscape.
			shadow.receiveResult(source.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("pick.png", 200, 300))));
		}
		ShadowActivity.IntentForResult cropping = shadow.getNextStartedActivityForResult();
		assertEquals(CropImageActivity.class.getName(), cropping.intent.getComponent().getClassName());
		// The crop screen is told whether the image came from the camera.
		assertEquals(camera, cropping.intent.getBooleanExtra("isCapturePhoto", false));
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropping.intent).setup().get();
		crop.findViewById(save ? R.id.gl_modify_avatar_save : R.id.gl_modify_avatar_cancel).performClick();
		ShadowActivity cropShadow = shadowOf(crop);
		assertTrue(crop.isFinishing());
		// The crop's result code and intent go back to the form as its activity result, as the
		// system would deliver them.
		shadow.receiveResult(cropping.intent, cropShadow.getResultCode(), cropShadow.getResultIntent());
		return cropShadow;
	}

	@Test
	public void newDishIsCheckedInOrder() throws Exception {
		UploadActivity upload = open("", null, null);
		Spinner classes = spinner(upload, R.id.upload_type);
		// Four entries, with the prompt at position 0 shown as selected, so position n stands for
		// class id n.
		assertEquals(4, classes.getCount());
		assertEquals("请选择菜品类别", classes.getSelectedItem());
		assertEquals("请选择辣度", spec(upload, 0).getSelectedItem());
		// The second spec group's title comes from the stub's spec list.
		assertEquals("份量", ((TextView) ((LinearLayout) upload.findViewById(R.id.guigelay)).getChildAt(1).findViewById(R.id.guigetitle)).getText().toString());

		submit(upload);
		waitForToast("请选择菜品图片");
		// A cancelled crop returns no intent, so the form still has no photo and the same toast
		// comes back.
		ShadowActivity cancelled = crop(upload, false, false);
		assertEquals(Activity.RESULT_CANCELED, cancelled.getResultCode());
		assertNull(cancelled.getResultIntent());
		submit(upload);
		waitForToast("请选择菜品图片");

		crop(upload, false, true);
		submit(upload);
		waitForToast("请填写菜品名称");
		// A 21-character name is refused, while the 3-character name below passes.
		type(upload, R.id.upload_name, "一二三四五六七八九十一二三四五六七八九十一");
		submit(upload);
		waitForToast("菜品名称过长");
		type(upload, R.id.upload_name, "蛋炒饭");
		// Nine digits is refused and eight accepted, so the price limit lies between 12345678 and
		// 123456789.
		type(upload, R.id.upload_price, "123456789");
		submit(upload);
		waitForToast("价格太高,请输入正确的价格!");
		type(upload, R.id.upload_price, "12345678");
		submit(upload);
		waitForToast("请选择菜品分类");
		// Every refusal happened on the device; no add request reached the stub.
		assertNull(server.last(URL, "goodadd2"));
	}

	@Test
	public void newDishGoesUpWithPhotoAndSortedSpecsAndWaitsForAudit() throws Exception {
		// Adds a third spec group, id 10, with one option, id 5.
		server.db.getJSONArray("specs").put(new JSONObject().put("guigeid", "10").put("guigename", "口味")
				.put("guigelist", new JSONArray().put(new JSONObject().put("sguigeid", "5").put("sguigename", "五香"))));
		UploadActivity upload = open("", null, null);
		String cropped = crop(upload, true, true).getResultIntent().getStringExtra("path");
		// The cropped photo is saved under tcwy on external storage.
		assertTrue(cropped.startsWith(new File(Environment.getExternalStorageDirectory(), "tcwy").getPath()));
		type(upload, R.id.upload_name, "蛋炒饭");
		type(upload, R.id.upload_price, "9.00");
		// Position 3 sends classid 3, as the audit check below shows.
		select(spinner(upload, R.id.upload_type), 3);
		select(spec(upload, 0), 2);
		select(spec(upload, 1), 1);
		select(spec(upload, 2), 1);
		((RadioButton) upload.findViewById(R.id.down_dish)).setChecked(true);
		submit(upload);
		waitForToast("菜品提交成功！正在审核!");
		assertTrue(upload.isFinishing());

		StubServer.Req sent = server.last(URL, "goodadd2");
		// Groups are sent as 1, 2, 10, which is not text order. The chosen options 12, 21 and 5 go
		// out sorted as numbers: |5|12|21|.
		assertEquals("|1|2|10|", sent.get("guigelist"));
		assertEquals("|5|12|21|", sent.get("slist"));
		assertEquals("1", sent.get("hasguige"));
		JSONObject audit = server.db.getJSONArray("audits").getJSONObject(0);
		assertEquals("蛋炒饭", audit.getString("goodname"));
		assertEquals("3", audit.getString("classid"));
		// Choosing the off-sale radio button stores isshow false on the audit record.
		assertFalse(audit.getBoolean("isshow"));
		byte[] photo = server.images.get(audit.getString("goodimg"));
		// The stub holds exactly the bytes of the cropped file.
		assertArrayEquals(Files.readAllBytes(new File(cropped).toPath()), photo);
		Bitmap square = BitmapFactory.decodeByteArray(photo, 0, photo.length);
		// The 300 x 200 camera shot comes back as a 200 x 200 square.
		assertEquals(200, square.getWidth());
		assertEquals(200, square.getHeight());
		// The dish list still holds 17 entries, because the new dish exists only as an audit
		// record.
		assertEquals(17, server.db.getJSONArray("dishes").length());
	}

	@Test
	public void unchangedEditAppliesAndChangedEditWaitsForAudit() throws Exception {
		UploadActivity upload = open("102", "|1|2|", "true");
		TextView name = (TextView) upload.findViewById(R.id.upload_name);
		// Editing dish 102 fills in its name, price, class and specs from the stub.
		waitFor("prefill", () -> "水煮鱼".equals(name.getText().toString()));
		assertEquals("38.00", ((TextView) upload.findViewById(R.id.upload_price)).getText().toString());
		assertEquals("热菜", spinner(upload, R.id.upload_type).getSelectedItem());
		assertEquals("微辣", spec(upload, 0).getSelectedItem());
		assertEquals("小份", spec(upload, 1).getSelectedItem());
		// Submit waits until the dish's current photo has been copied locally to tcwy/dish.png.
		waitFor("photo copied", () -> new File(Environment.getExternalStorageDirectory(), "tcwy/dish.png").exists());
		((RadioButton) upload.findViewById(R.id.down_dish)).setChecked(true);
		// Changing only the on-sale flag and one spec applies at once: no audit record is created,
		// and dish 102's slist changes from option 21 to 22, giving |11|22|.
		select(spec(upload, 1), 2);
		submit(upload);
		waitForToast("菜品提交成功！");
		JSONObject dish = server.db.getJSONArray("dishes").getJSONObject(1);
		assertFalse(dish.getBoolean("isshow"));
		assertEquals("|11|22|", dish.getString("slist"));
		// ylist carries the groups the dish had before the edit.
		assertEquals("|1|2|", server.last(URL, "goodedit2").get("ylist"));
		assertEquals(0, server.db.getJSONArray("audits").length());

		// Dish 101 has no spec groups; a changed price goes to audit and leaves the stored price
		// at 12.50.
		upload = open("101", "", "true");
		TextView price = (TextView) upload.findViewById(R.id.upload_price);
		waitFor("prefill", () -> "12.50".equals(price.getText().toString()));
		price.setText("13.50");
		submit(upload);
		waitForToast("菜品提交成功！正在审核!");
		assertEquals("12.50", server.db.getJSONArray("dishes").getJSONObject(0).getString("goodprice"));
		JSONObject audit = server.db.getJSONArray("audits").getJSONObject(0);
		assertEquals("101", audit.getString("goodid"));
		assertEquals("13.50", audit.getString("goodprice"));
	}

	@Test
	public void changingASpecKeepsTheGroupWhoseIdWasItsOption() throws Exception {
		// group 11's id is also 微辣's option id in group 1
		server.db.getJSONArray("specs").put(new JSONObject().put("guigeid", "11").put("guigename", "口味")
				.put("guigelist", new JSONArray().put(new JSONObject().put("sguigeid", "5").put("sguigename", "五香"))));
		UploadActivity upload = open("102", "|1|2|", "true");
		waitFor("prefill", () -> "微辣".equals(spec(upload, 0).getSelectedItem()));
		waitFor("photo copied", () -> new File(Environment.getExternalStorageDirectory(), "tcwy/dish.png").exists());
		select(spec(upload, 2), 1);
		// Group 1 changes from option 11 to 12. Only option 11 may be dropped, not group 11's
		// choice 5, giving |5|12|21| with 21 kept from 小份.
		select(spec(upload, 0), 2);
		submit(upload);
		waitForToast("菜品提交成功！");
		assertEquals("|5|12|21|", server.db.getJSONArray("dishes").getJSONObject(1).getString("slist"));
	}

	@Test
	public void submitWithoutServerSaysSo() throws Exception {
		UploadActivity upload = open("", null, null);
		crop(upload, false, true);
		type(upload, R.id.upload_name, "蛋炒饭");
		select(spinner(upload, R.id.upload_type), 3);
		// The server goes down only after the form has loaded, so only the submit fails.
		server.down = true;
		submit(upload);
		waitForToast("请检查网络连接!");
		// A failed submit keeps the form open, so nothing entered is lost.
		assertFalse(upload.isFinishing());
	}
}
