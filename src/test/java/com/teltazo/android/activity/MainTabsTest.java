/*
 * Tests of the main tab screen with a stored login. They switch tabs by clicking the tab buttons
 * and check which child activity the activity group currently holds. Another part covers the
 * update check sent at start: a clientVersion higher than the app's in the stub's update record
 * must bring up an update dialog. Pressing update downloads the stub's file, and both files used
 * here are expected to end with a failure toast.
 */
package com.teltazo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.TextView;

import com.teltazo.android.AppTestBase;
import com.teltazo.android.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainTabsTest extends AppTestBase {

	private MainActivity startMain() {
		loggedIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The update check runs off the main thread; waiting for its request stops later
		// assertions from racing it.
		waitFor("update check", () -> server.last("CheckUpdate.aspx", null) != null);
		return main;
	}

	private Activity currentTab(MainActivity main) {
		// Tabs run as child activities, so the shown tab is read from the group's local activity
		// manager.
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
		// A condition that is already true makes waitFor idle the looper once and return, so any
		// posted result arrives before the check that no dialog appeared.
		waitFor("idle", () -> true);
		// The app sends 1 as its version, and the stub's record is unchanged in this test, so no
		// dialog may appear.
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

	/** 更新 in the dialog shown at start, with the server's update file */
	private MainActivity update(String file) throws Exception {
		// Version 2 is above the app's 1, and file chooses which file on the stub the download
		// fetches.
		server.db.getJSONObject("update").put("clientVersion", 2).put("file", file);
		MainActivity main = startMain();
		waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// In this dialog the negative button is the update action, and clicking it starts the
		// download.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		return main;
	}

	/** the stand-in file is no archive of this app: the signer check deletes it, no installer */
	@Test
	public void updateDownloadFailsTheSignerCheck() throws Exception {
		MainActivity main = update("manage.apk");
		waitForToast("下载失败!");
		// No installer activity may start after the failure.
		assertNull(shadowOf((Activity) main).getNextStartedActivity());
		// The rejected download must be removed from external storage, not left there.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "manage.apk").exists());
	}

	/** an empty answer (size 0) gives no percentage and no crash */
	@Test
	public void emptyUpdateFileFails() throws Exception {
		update("missing.apk");
		waitForToast("下载失败!");
	}
}
