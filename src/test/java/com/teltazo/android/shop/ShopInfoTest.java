/*
 * Robolectric tests of the shop management screen against AppTestBase's test server. open() logs
 * in, starts ShopMangActivity and waits for the store name, and then the views are compared with
 * the server's store record. The status buttons are checked three ways: by the code each click
 * sends, by the value the server stores, and by which background selected() finds.
 */
package com.teltazo.android.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltazo.android.AppTestBase;
import com.teltazo.android.R;
import com.teltazo.android.activity.ShopMangActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ShopInfoTest extends AppTestBase {

	@Before
	public void clearImageCache() {
		// The clear calls throw unless the loader has been initialised, and that need not have
		// happened before the first activity starts.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiscCache();
		}
	}

	private ActivityController<ShopMangActivity> open() {
		loggedIn();
		ActivityController<ShopMangActivity> c = Robolectric.buildActivity(ShopMangActivity.class).setup();
		waitFor("store info", () -> text(c.get(), R.id.shop_name).length() > 0);
		return c;
	}

	private static String text(ShopMangActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** which of the three status buttons shows shop_status_selected: 1, 2, 3 */
	private static String selected(ShopMangActivity a) {
		String out = "";
		int[] ids = { R.id.shop_status1, R.id.shop_status2, R.id.shop_status3 };
		for (int i = 0; i < 3; i++) {
			int res = shadowOf(((Button) a.findViewById(ids[i])).getBackground()).getCreatedFromResId();
			// Each button adds its 1-based number if it shows the selected drawable, nothing if it
			// shows the unselected one, and "?" for any other background. So "3" means only the
			// third button is selected, and "13" would mean two are.
			out += res == R.drawable.shop_status_selected ? (i + 1) : res == R.drawable.shop_status_unselected ? "" : "?";
		}
		return out;
	}

	@Test
	public void showsStoreInfoAndLogoFromServer() {
		ShopMangActivity a = open().get();
		assertEquals("川味小馆", text(a, R.id.shop_name));
		assertEquals("13812345678", text(a, R.id.shop_phone));
		assertEquals("09:00-21:00", text(a, R.id.shop_time));
		assertEquals("30分钟", text(a, R.id.shop_song_time));
		assertEquals("356份", text(a, R.id.shop_min_price));
		assertEquals("4.6分", text(a, R.id.shop_song_price));
		assertEquals("3", selected(a));
		// the served logo.png is 96 px wide; the loader's stub/fail image (ic_launcher) 48 px
		ImageView logo = (ImageView) a.findViewById(R.id.shop_image);
		waitFor("logo", () -> logo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 96);
	}

	@Test
	public void statusButtonsSendTheirCodesAndReopenShowsStored() throws Exception {
		ShopMangActivity a = open().get();
		int[] buttons = { R.id.shop_status1, R.id.shop_status2, R.id.shop_status3 };
		String[] codes = { "2", "0", "1" };
		for (int i = 0; i < 3; i++) {
			// Clears the recorded toasts so the wait below must see the toast from this click.
			ShadowToast.reset();
			a.findViewById(buttons[i]).performClick();
			waitForToast("状态更改成功");
			assertEquals(codes[i], server.last("Handle/StoreHandler.ashx", "status").get("bussstatus"));
			assertEquals(codes[i], server.store().getString("bussstatus"));
			assertEquals(String.valueOf(i + 1), selected(a));
			// After the second click a newly opened screen must also show button 2, so the status
			// is read back from the server.
			if (i == 1) {
				assertEquals("2", selected(open().get()));
			}
		}
	}

	@Test
	public void refusedOrFailedChangeKeepsTheButtons() throws Exception {
		ShopMangActivity a = open().get();
		// The store id on the server no longer matches the logged-in one, so the change must be
		// refused and both the buttons and the stored status kept.
		server.store().put("storeid", "2");
		a.findViewById(R.id.shop_status2).performClick();
		waitForToast("状态更改失败");
		assertEquals("3", selected(a));
		assertEquals("1", server.store().getString("bussstatus"));
		server.down = true;
		a.findViewById(R.id.shop_status1).performClick();
		waitForToast("请检查网络连接!");
		assertEquals("3", selected(a));
	}
}
