/*
 * Robolectric tests for the settings tab and the screens it opens. They cover SetUpActivity shown
 * inside MainActivity, the update check and download, logout, password reset and the list of done
 * orders. Each test drives real views and clicks, then checks what the shared server from
 * AppTestBase recorded or now holds. Tests change the server's answers before acting, by editing
 * server.db or setting server.down. Requests run off the main thread, so results are awaited with
 * waitFor and waitForToast rather than asserted at once.
 */
package com.teltazo.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.teltazo.android.AppTestBase;
import com.teltazo.android.R;
import com.teltazo.android.activity.LoginActivity;
import com.teltazo.android.activity.MainActivity;
import com.teltazo.android.activity.OrderProcessDetailActivity;
import com.teltazo.android.activity.ResetPassdword;
import com.teltazo.android.activity.SearchListActivity;
import com.teltazo.android.activity.SetUpActivity;
import com.teltazo.android.activity.ShopAcountActivity;
import com.teltazo.android.activity.ShopMangActivity;
import com.teltazo.android.activity.ShopNewActivity;
import com.teltazo.android.util.HttpUtil;
import com.teltazo.android.view.RefreshListView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class SettingsTest extends AppTestBase {

	/**
	 * MainActivity keeps isLoginOut and flag in static fields, which outlive an activity, so a
	 * value left by one test (logout sets isLoginOut) would leak into the next test without this
	 * reset.
	 */
	@Before
	public void resetStatics() {
		MainActivity.isLoginOut = false;
		MainActivity.flag = false;
	}

	/** SetUpActivity as the app runs it: the first tab of MainActivity, after MainActivity's own update check */
	private Activity setUp() {
		// The logged-in state must be in place before MainActivity is built.
		loggedIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waiting for the startup CheckUpdate.aspx request keeps MainActivity's own check from
		// being mistaken for one a test triggers by clicking the update row.
		waitFor("update check", () -> server.last("CheckUpdate.aspx", null) != null);
		// The condition always holds, so this call only lets waitFor's own processing run one more
		// pass before the tab is read.
		waitFor("idle", () -> true);
		// The tab host's LocalActivityManager owns the embedded tab activity; the current one must
		// be SetUpActivity, as the next assertion requires.
		Activity setUp = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(setUp instanceof SetUpActivity);
		// Robolectric's ShadowActivity answers getParent() from its own field, which the tab host does not set
		shadowOf(setUp).setParent(main);
		return setUp;
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so successive calls read successive
	 * starts; with nothing started, the chained call fails.
	 */
	private static String started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Matches only a dialog whose message equals the text exactly, so an earlier dialog from the
	 * same click does not satisfy the wait; String.valueOf turns a null message into "null"
	 * instead of throwing.
	 */
	private static AlertDialog waitForDialog(String message) {
		waitFor("dialog " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void rowsOpenTheirScreens() {
		Activity setUp = setUp();
		assertEquals("川味小馆", ((TextView) setUp.findViewById(R.id.storename)).getText().toString());
		// rows and screens are parallel arrays: clicking rows[i] must start screens[i], so a new
		// row needs its class at the same index.
		int[] rows = { R.id.shopacount_layout, R.id.shopactivity_layout, R.id.shopmage_layout, R.id.setpassd_layout, R.id.mysend_layout };
		Class<?>[] screens = { ShopAcountActivity.class, ShopNewActivity.class, ShopMangActivity.class, ResetPassdword.class,
				SearchListActivity.class };
		for (int i = 0; i < rows.length; i++) {
			// started consumes each click's intent right away, so the next pass sees only its own
			// start.
			setUp.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), started(setUp));
		}
	}

	@Test
	public void currentClientNeedsNoUpdate() {
		Activity setUp = setUp();
		setUp.findViewById(R.id.update_layout).performClick();
		// This title is read without waiting, so the first dialog must appear synchronously on the
		// click, before the server answers.
		assertEquals("检查更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		AlertDialog dialog = waitForDialog("您的客户端不需要更新");
		assertEquals("更新提示", shadowOf(dialog).getTitle().toString());
		// The server's update record is left as it is, so the reported clientVersion "1" gets the
		// no-update answer; other tests raise the record to 2 to get an offer.
		assertEquals("1", server.last("CheckUpdate.aspx", null).get("clientVersion"));
	}

	/** 检查更新 with a newer version on the server, then 更新: gives the download dialog */
	private static Dialog startDownload(Activity setUp) {
		// Precondition: the server offers a newer version, so the release-notes dialog appears;
		// the update choice sits on its negative button.
		setUp.findViewById(R.id.update_layout).performClick();
		waitForDialog("1. 新增订单提醒\n2. 修复已知问题").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Running the posted main-thread tasks makes the download dialog exist before
		// getLatestDialog reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	/** 更新 downloads the server's file; the stand-in is no Android archive, so the signer check rejects and deletes it */
	@Test
	public void updateDownloadsAndSignerCheckRejectsTheStandIn() throws Exception {
		Activity setUp = setUp();
		// A record version of 2 against the client's 1 makes the server offer an update.
		server.db.getJSONObject("update").put("clientVersion", 2);
		Dialog download = startDownload(setUp);
		waitForToast("下载失败!");
		ProgressBar bar = (ProgressBar) download.findViewById(R.id.down_pb);
		// The bar's maximum equals the byte length of the file the server sends, so it is taken
		// from the response size.
		assertEquals(new File("stubs/files/manage.apk").length(), bar.getMax());
		assertTrue(bar.getProgress() > 0);
		assertFalse(download.isShowing());
		// The rejected file must not remain in external storage.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "manage.apk").exists());
	}

	@Test
	public void hiddenDownloadEndsInTheSignerCheck() throws Exception {
		Activity setUp = setUp();
		server.db.getJSONObject("update").put("clientVersion", 2);
		setUp.findViewById(R.id.update_layout).performClick();
		AlertDialog ask = waitForDialog("1. 新增订单提醒\n2. 修复已知问题");
		Dialog download;
		// the stub answers one request at a time: one waiting on its lock holds the download until it is hidden
		synchronized (server) {
			// Any result or exception of this login is dropped; it only has to hold the server.
			new Thread(() -> { try { login(""); } catch (Exception e) { } }).start();
			// A recorded login request shows the background request now occupies the server while
			// this thread holds its lock.
			waitFor("stub held", () -> server.last("Handle/UserHandler.ashx", "login") != null);
			ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			download = ShadowDialog.getLatestDialog();
			// Hiding happens while the download is blocked; leaving the synchronized block
			// releases the server, and the download then runs hidden.
			download.findViewById(R.id.hide).performClick();
		}
		assertFalse(download.isShowing());
		waitForToast("下载失败!");
		// After a hidden download fails, no notification may remain.
		assertEquals(0, shadowOf((NotificationManager) setUp.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "manage.apk").exists());
	}

	/** an empty answer (size 0) gives no percentage and no crash */
	@Test
	public void emptyUpdateFileFails() throws Exception {
		Activity setUp = setUp();
		// The named file gives a zero-length answer; a percentage would divide by that zero, and
		// the test requires only the failure toast.
		server.db.getJSONObject("update").put("clientVersion", 2).put("file", "missing.apk");
		startDownload(setUp);
		waitForToast("下载失败!");
	}

	@Test
	public void updateCheckWithServerDown() {
		Activity setUp = setUp();
		// With server.down set, the check fails and only the network toast is expected.
		server.down = true;
		setUp.findViewById(R.id.update_layout).performClick();
		waitForToast("请检查网络连接!");
	}

	@Test
	public void logoutAsksThenClearsTheLogin() {
		Activity setUp = setUp();
		// Set beforehand so the test can see logout stop push, and see cancel leave it running.
		PushManager.started = true;
		setUp.findViewById(R.id.logout).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Cancel must close the dialog and change nothing.
		confirm.findViewById(R.id.cancelexit_btn).performClick();
		assertFalse(confirm.isShowing());
		assertTrue(PushManager.started);
		setUp.findViewById(R.id.logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_btn).performClick();
		// Confirming empties the "member" preferences, stops push, starts LoginActivity and sets
		// the static isLoginOut.
		assertTrue(context().getSharedPreferences("member", Context.MODE_PRIVATE).getAll().isEmpty());
		assertFalse(PushManager.started);
		assertEquals(LoginActivity.class.getName(), started(setUp));
		assertTrue(MainActivity.isLoginOut);
	}

	/**
	 * Builds a fresh ResetPassdword on each call, fills the old, new and repeat fields, and
	 * presses the button.
	 */
	private ResetPassdword reset(String old, String new1, String new2) {
		loggedIn();
		ResetPassdword reset = Robolectric.buildActivity(ResetPassdword.class).setup().get();
		((TextView) reset.findViewById(R.id.old_password)).setText(old);
		((TextView) reset.findViewById(R.id.new_password)).setText(new1);
		((TextView) reset.findViewById(R.id.again_password)).setText(new2);
		reset.findViewById(R.id.resetbtn).performClick();
		return reset;
	}

	@Test
	public void passwordChecks() {
		// The checks are hit in order: a wrong old password, an empty new one, an empty repeat,
		// then a mismatch.
		reset("654321", "abc", "abc");
		waitForToast("您输入有误！请重新输入旧密码");
		reset("123456", "", "");
		waitForToast("新密码不能为空！请重新输入!");
		reset("123456", "abc", "");
		waitForToast("新密码不能为空！请重新输入!");
		reset("123456", "abc", "abd");
		waitForToast("您2次输入密码有异，请重新输入!");
		// No case reached the server: no editpwd request was recorded.
		assertEquals(null, server.last("Handle/UserHandler.ashx", "editpwd"));
	}

	/**
	 * Posts a login for account shop01 straight through HttpUtil and returns the server's status
	 * string, bypassing every screen.
	 */
	private static String login(String pwd) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", "shop01");
		params.put("pwd", pwd);
		params.put("method", "login");
		return HttpUtil.postRequest("Handle/UserHandler.ashx", params).getStatus();
	}

	@Test
	public void resetPasswordChangesTheLogin() throws Exception {
		ResetPassdword reset = reset("123456", "abc888", "abc888");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("密码重置确认", shadowOf(confirm).getTitle().toString());
		// The positive button sends the change; the success path then starts LoginActivity.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("密码重置成功，请从新登陆");
		assertEquals(LoginActivity.class.getName(), waitForNextActivity(reset));
		// the worker thread finishes the screen after starting the login
		waitFor("reset finished", reset::isFinishing);
		// A successful reset clears the stored login.
		assertTrue(context().getSharedPreferences("member", Context.MODE_PRIVATE).getAll().isEmpty());
		// The server now accepts the new password and rejects the old one.
		assertEquals("SUCCESS", login("abc888"));
		assertEquals("FAIL", login("123456"));
	}

	@Test
	public void resetRefusedByServer() throws Exception {
		// The server's password no longer matches the old one the client sends, so it refuses; the
		// local check still passes.
		server.db.getJSONObject("account").put("pwd", "changed");
		reset("123456", "abc888", "abc888");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("密码重置失败！请从新设置");
		// A refused change leaves the server's record untouched.
		assertEquals("changed", server.db.getJSONObject("account").getString("pwd"));
	}

	/**
	 * Builds the row view through the adapter with no view to reuse and reads its order-number
	 * text.
	 */
	private static String orderNo(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.orde_num4)).getText().toString();
	}

	/**
	 * Selects the last entry, waits until it is laid out as visible, then calls the list's idle
	 * scroll-state callback directly to start a load-more.
	 */
	private static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		waitFor("scrolled", () -> list.getLastVisiblePosition() == list.getCount() - 1);
		((RefreshListView) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** done orders (status 3), 10 a page, newest first; the footer loads the next page; a row opens its detail */
	@Test
	public void myOrdersListPagesAndOpensDetail() {
		loggedIn();
		SearchListActivity search = Robolectric.buildActivity(SearchListActivity.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.searchListView);
		// With 10 orders a page, a count of 12 is those orders plus two entries that are not
		// orders; 14 later adds two orders from page two.
		waitFor("first page", () -> list.getAdapter() != null && list.getCount() == 12);
		// The list asks only for orders with OrderStatus 3.
		assertEquals("3", server.last("Order.aspx", null).get("OrderStatus"));
		assertEquals("202611121011", orderNo(list, 1));
		// a failed load-more leaves page 2 to the next one
		server.down = true;
		scrollToEnd(list);
		waitForToast("请检查网络连接!");
		server.down = false;
		// Waits until the failed load has cleared the private isLoadingMore flag before scrolling
		// again.
		waitFor("list at rest", () -> !ReflectionHelpers.<Boolean>getField(list, "isLoadingMore"));
		scrollToEnd(list);
		waitFor("second page", () -> list.getCount() == 14);
		assertEquals("202611011000", orderNo(list, 12));
		scrollToEnd(list);
		// A third load-more finds nothing, and the count stays at 14.
		waitForToast("没有更多数据了!");
		assertEquals(14, list.getCount());
		shadowOf(list).performItemClick(2);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(OrderProcessDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The clicked row's order number is passed to the detail screen as the "orderNo" extra.
		assertEquals("202611111010", detail.getStringExtra("orderNo"));
	}
}
