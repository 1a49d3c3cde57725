package com.teltazo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.teltazo.android.AppTestBase;
import com.teltazo.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainTabsTest extends AppTestBase {

	private MainActivity startMain() {
		loggedIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("update check", () -> server.last("CheckUpdate.aspx", null) != null);
		return main;
	}

	private Activity currentTab(MainActivity main) {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void tabsOpenTheirScreens() throws Exception {
		MainActivity main = startMain();
		Activity setUp = currentTab(main);
		assertTrue(setUp instanceof SetUpActivity);
		assertEquals("川味小馆", ((TextView) setUp.findViewById(R.id.storename)).getText().toString());
		main.findViewById(R.id.order_by_phone).performClick();
		assertTrue(currentTab(main) instanceof OrderProcessListActivity);
		main.findViewById(R.id.order_search).performClick();
		assertTrue(currentTab(main) instanceof NotAcOrdeListrActivity);
		main.findViewById(R.id.setup).performClick();
		assertTrue(currentTab(main) instanceof CuisinMangrListActivity);
		main.findViewById(R.id.order_home).performClick();
		assertTrue(currentTab(main) instanceof SetUpActivity);
	}

	@Test
	public void currentClientShowsNoUpdate() throws Exception {
		startMain();
		waitFor("idle", () -> true);
		assertEquals("1", server.last("CheckUpdate.aspx", null).get("clientVersion"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void newerVersionShowsUpdateDialog() throws Exception {
		server.db.getJSONObject("update").put("clientVersion", 2);
		startMain();
		waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		ShadowAlertDialog shadow = org.robolectric.Shadows.shadowOf(dialog);
		assertEquals("更新提示", shadow.getTitle().toString());
		assertEquals("1. 新增订单提醒\n2. 修复已知问题", shadow.getMessage().toString());
	}
}
