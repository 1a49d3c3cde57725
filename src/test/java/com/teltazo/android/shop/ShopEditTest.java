/*
 * Tests ShopeditActivity, opened from ShopMangActivity or with a "shopinfo" extra holding a JSON
 * array of one store. It fills the fields, lets the user pick a logo through a popup, a gallery
 * pick and CropImageActivity, checks the fields in a fixed order, then posts an editstore request
 * with the logo file. Image files are written under external storage at
 * ShopeditActivity.IMAGE_PATH using the server's dish.png bytes. Outcomes are checked in the
 * request the server recorded and in server.store().
 */
package com.teltazo.android.shop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.teltazo.android.AppTestBase;
import com.teltazo.android.R;
import com.teltazo.android.activity.CropImageActivity;
import com.teltazo.android.activity.ShopMangActivity;
import com.teltazo.android.activity.ShopeditActivity;
import com.teltazo.stub.StubServer;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ShopEditTest extends AppTestBase {

	@Before
	public void mountStorage() {
		// The image files are written to external storage, which must report as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		loggedIn();
	}

	/** an image file on the device, as the gallery or CropImageActivity leave one */
	private File imageOnDevice(String name) throws Exception {
		// Creates the parent directories, then writes the server's dish.png bytes under the given
		// name.
		File f = new File(Environment.getExternalStorageDirectory(), ShopeditActivity.IMAGE_PATH + "/" + name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), server.images.get("dish.png"));
		return f;
	}

	private ShopeditActivity editor(JSONObject store) {
		// The screen expects the store as the single element of a JSON array, passed as its string
		// form.
		Intent intent = new Intent(context(), ShopeditActivity.class).putExtra("shopinfo", new JSONArray().put(store).toString());
		return Robolectric.buildActivity(ShopeditActivity.class, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** photo: imagechoose → gallery → CropImageActivity → the cropped file */
	private void pickLogo(ShopeditActivity edit) throws Exception {
		edit.findViewById(R.id.shopeditimg_layout).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pick).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = imageOnDevice("gallery.png");
		// Answering the pick with a file URI makes the screen start CropImageActivity with that
		// file's path as the "path" extra.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(picked.getPath(), crop.getStringExtra("path"));
		File cropped = imageOnDevice("crop_1.png");
		// The crop result's "path" extra names the file that becomes the logo.
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("path", cropped.getPath()));
	}

	/**
	 * Clicks submit, waits for the given toast and returns the latest editstore request, or null
	 * if none was sent.
	 */
	private static StubServer.Req submit(ShopeditActivity edit, String toast) {
		edit.findViewById(R.id.tijiaobtn).performClick();
		waitForToast(toast);
		return server.last("Handle/StoreHandler.ashx", "editstore");
	}

	@Test
	public void editWithNewPhotoIsStoredAndShown() throws Exception {
		// The controller is kept so the screen can later be paused and resumed.
		ActivityController<ShopMangActivity> mang = Robolectric.buildActivity(ShopMangActivity.class).setup();
		waitFor("store info", () -> ((TextView) mang.get().findViewById(R.id.shop_name)).length() > 0);
		mang.get().findViewById(R.id.shop_editbtn).performClick();
		Intent open = shadowOf(mang.get()).getNextStartedActivity();
		ShopeditActivity edit = Robolectric.buildActivity(ShopeditActivity.class, open).setup().get();
		assertEquals("成都市武侯区科华北路12号", ((EditText) edit.findViewById(R.id.shop_addr)).getText().toString());
		assertEquals("13812345678", ((EditText) edit.findViewById(R.id.shop_editphone)).getText().toString());
		assertEquals("09:00-21:00", ((EditText) edit.findViewById(R.id.shop_edittime)).getText().toString());

		pickLogo(edit);
		type(edit, R.id.shop_editphone, "13900001234");
		type(edit, R.id.shop_edittime, "10:00-22:00");
		// A new photo and a new phone give the toast that adds the review notice, and the screen
		// finishes.
		StubServer.Req sent = submit(edit, "提交成功！正在审核!");
		assertTrue(edit.isFinishing());
		// The cropped file is uploaded under its own name with the written bytes, and the server
		// stores a logo name ending in "_crop_1.png".
		assertEquals("crop_1.png", sent.files.get("logo").filename);
		assertArrayEquals(server.images.get("dish.png"), sent.files.get("logo").bytes);
		JSONObject store = server.store();
		assertEquals("13900001234", store.getString("tel"));
		assertTrue(store.getString("logo").endsWith("_crop_1.png"));

		// After pause and resume, the test expects the management screen to show the edited phone
		// and time.
		mang.pause().resume();
		waitFor("new phone", () -> ((TextView) mang.get().findViewById(R.id.shop_phone)).getText().toString().equals("13900001234"));
		assertEquals("10:00-22:00", ((TextView) mang.get().findViewById(R.id.shop_time)).getText().toString());
	}

	@Test
	public void unchangedLogoAddressAndPhoneIsPlainSuccess() throws Exception {
		// A copy of the store whose logo is the server's image URL; the server's own record is not
		// touched.
		JSONObject store = new JSONObject(server.store().toString()).put("logo", server.base() + "images/logo.png");
		// A local logo.png under the image path is what gets uploaded under that name.
		imageOnDevice("logo.png");
		ShopeditActivity edit = editor(store);
		type(edit, R.id.shop_edittime, "08:00-20:00");
		// With logo, address and phone unchanged, the plain success toast is expected.
		assertEquals("logo.png", submit(edit, "提交成功！").files.get("logo").filename);
		assertEquals("08:00-20:00", server.store().getString("busstime"));
	}

	@Test
	public void checksInOrderAndRefusal() throws Exception {
		JSONObject store = new JSONObject(server.store().toString());
		// An empty logo fails the first check, and its toast is already set when the click
		// returns.
		editor(new JSONObject(store.toString()).put("logo", "")).findViewById(R.id.tijiaobtn).performClick();
		assertEquals("请选择商户图片", ShadowToast.getTextOfLatestToast());

		ShopeditActivity edit = editor(store.put("logo", server.base() + "images/logo.png"));
		// Each row gives address, phone and the expected toast: address first, then an empty
		// phone, then a badly formed one.
		String[][] steps = { { "", "13812345678", "请填写商户地址" }, { "某路1号", "", "请填写商户电话" },
				{ "某路1号", "12345678901", "电话填写有误，请重新填写" } };
		for (String[] step : steps) {
			type(edit, R.id.shop_addr, step[0]);
			type(edit, R.id.shop_editphone, step[1]);
			edit.findViewById(R.id.tijiaobtn).performClick();
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
		}
		// No failed check sent a request.
		assertNull(server.last("Handle/StoreHandler.ashx", "editstore"));

		// a store the server does not know refuses the edit
		imageOnDevice("logo.png");
		type(edit, R.id.shop_editphone, "13812345678");
		// Changing the server's store id makes it refuse; its stored address stays as before.
		server.store().put("storeid", "2");
		submit(edit, "提交失败!");
		assertEquals("成都市武侯区科华北路12号", server.store().getString("address"));
	}

	@Test
	public void withoutStoreInfoAPickedLogoAndALandlineAreSent() throws Exception {
		ShopeditActivity edit = Robolectric.buildActivity(ShopeditActivity.class).setup().get();
		// Opened without the "shopinfo" extra, the screen shows the network toast.
		waitForToast("请检查网络连接!");
		pickLogo(edit);
		type(edit, R.id.shop_addr, "某路1号");
		type(edit, R.id.shop_editphone, "028-85551234");
		// A landline number with a dash passes the checks and is sent as "mobile".
		assertEquals("028-85551234", submit(edit, "提交成功！正在审核!").get("mobile"));
		assertTrue(edit.isMobilePhoneNumber("19912345678"));
	}
}
