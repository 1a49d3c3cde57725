/*
 * Robolectric tests of the statement screens against AppTestBase's test server: the period list in
 * ShopAcountActivity, one period's orders in ShopAcountDetailActivity, and the detail row adapter.
 * loaded() waits for a list's expected count, row() draws its rows, and loadMore() drives paging.
 * The tests check row contents, that only an open period offers confirming, that a confirm reaches
 * the server and persists, and where paging stops.
 */
package com.teltazo.android.statements;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.teltazo.android.AppTestBase;
import com.teltazo.android.R;
import com.teltazo.android.activity.OrderProcessDetailActivity;
import com.teltazo.android.activity.ShopAcountActivity;
import com.teltazo.android.activity.ShopAcountDetailActivity;
import com.teltazo.android.adapter.AcountDetAdapter;
import com.teltazo.android.entity.AcountDetail;
import com.teltazo.android.view.RefreshListView;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class StatementsTest extends AppTestBase {

	private static RefreshListView loaded(android.app.Activity a, int id, int rows) {
		RefreshListView list = (RefreshListView) a.findViewById(id);
		// The adapter counts two positions beyond the data rows, one of them the refresh header at
		// position 0, so 3 rows means a count of 5.
		waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 2);
		return list;
	}

	/** row i of the list as its adapter draws it (position 0 is the refresh header) */
	private static View row(RefreshListView list, int i) {
		ListAdapter adapter = list.getAdapter();
		// Asks the adapter to draw the row anew with no view to reuse, rather than reading the one
		// on screen. After a change, callers call row() again to see the new data.
		return adapter.getView(i + 1, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void loadMore(RefreshListView list) {
		list.setSelection(list.getCount() - 1);
		// Lets the selection settle on the main looper before the scroll event below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// Reports the scroll as having come to rest at the bottom, which the paging tests rely on
		// to request the next page.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static ActivityController<ShopAcountActivity> periods() {
		loggedIn();
		return Robolectric.buildActivity(ShopAcountActivity.class).setup();
	}

	private static ShopAcountDetailActivity detail(String sdate, String edate, String status) {
		Intent intent = new Intent(context(), ShopAcountDetailActivity.class).putExtra("confirmsdate", sdate)
				.putExtra("confirmedate", edate).putExtra("statuse", status);
		return Robolectric.buildActivity(ShopAcountDetailActivity.class, intent).setup().get();
	}

	@Test
	public void periodsShowAndConfirmStaysConfirmed() throws Exception {
		ActivityController<ShopAcountActivity> c = periods();
		RefreshListView list = loaded(c.get(), R.id.shopcheckrlist, 3);
		View open = row(list, 0);
		assertEquals("2026-12-01~2026-12-03", text(open, R.id.acount_time));
		assertEquals("￥86.50", text(open, R.id.acount_pay));
		assertEquals("未对账", text(open, R.id.acountstatuse));
		assertEquals(c.get().getResources().getColor(R.color.rel_fs), ((TextView) open.findViewById(R.id.acountstatuse)).getCurrentTextColor());
		assertEquals(View.VISIBLE, open.findViewById(R.id.acounttruebtn).getVisibility());
		assertEquals("已对账", text(row(list, 1), R.id.acountstatuse));
		// The other statuses hide the button with INVISIBLE, while the detail page uses GONE.
		assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.acounttruebtn).getVisibility());
		assertEquals("已完成", text(row(list, 2), R.id.acountstatuse));
		assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.acounttruebtn).getVisibility());

		open.findViewById(R.id.acounttruebtn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("对账确认", shadowOf(ask).getTitle().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// This screen's success toast ends in a full-width mark, while the detail page's ends in
		// an ASCII one, so each test waits for its own text.
		waitForToast("对账确认成功！");
		assertEquals("ZD20261201", server.last("Handle/BalanceHandler.ashx", "sure").get("key"));
		assertEquals("已对账", text(row(list, 0), R.id.acountstatuse));

		// Pausing and resuming reloads the list, so the confirmed status must now come from the
		// server's record.
		c.pause().resume();
		waitFor("reload", () -> "已对账".equals(text(row(list, 0), R.id.acountstatuse)));
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.acounttruebtn).getVisibility());
		assertEquals("1", server.db.getJSONArray("statements").getJSONObject(0).getString("status"));
	}

	@Test
	public void periodsLoadMorePastTheEndAndServerDown() {
		ActivityController<ShopAcountActivity> c = periods();
		RefreshListView list = loaded(c.get(), R.id.shopcheckrlist, 3);
		loadMore(list);
		waitForToast("没有更多数据了!");
		assertEquals("2", server.last("Handle/BalanceHandler.ashx", "balance").get("pageindex"));
		assertEquals(5, list.getAdapter().getCount());
		server.down = true;
		// With the server down, the reload on resume must end in the network toast.
		c.pause().resume();
		waitForToast("请检查网络连接!");
	}

	@Test
	public void tappedPeriodShowsItsOrdersAndConfirms() {
		ShopAcountActivity periods = periods().get();
		RefreshListView rows = loaded(periods, R.id.shopcheckrlist, 3);
		// Position 1 is the first data row, since position 0 is the refresh header.
		rows.performItemClick(null, 1, 1);
		Intent open = shadowOf(periods).getNextStartedActivity();
		assertEquals("2026-12-01", open.getStringExtra("confirmsdate"));
		assertEquals("2026-12-03", open.getStringExtra("confirmedate"));
		assertEquals("0", open.getStringExtra("statuse"));

		ShopAcountDetailActivity d = Robolectric.buildActivity(ShopAcountDetailActivity.class, open).setup().get();
		RefreshListView list = loaded(d, R.id.detailorderlist, 3);
		assertEquals("2026-12-01", text(d.getWindow().getDecorView(), R.id.deta_sdate));
		assertEquals("2026-12-03", text(d.getWindow().getDecorView(), R.id.deta_edate));
		waitFor("totals", () -> "￥71.50".equals(text(d.getWindow().getDecorView(), R.id.deta_sum_price)));
		assertEquals("￥86.50", text(d.getWindow().getDecorView(), R.id.deta_rel_price));
		View first = row(list, 0);
		assertEquals("202612031014", text(first, R.id.orderno));
		assertEquals("2026-12-03 11:24:00", text(first, R.id.addtime));
		assertEquals("￥16.50", text(first, R.id.odermoney));

		View sure = d.findViewById(R.id.acounttruebtn);
		assertEquals(View.VISIBLE, sure.getVisibility());
		// No dialog is asked here, unlike the period list: the click goes straight to the request,
		// and the button is removed once it succeeds.
		sure.performClick();
		waitForToast("对账确认成功!");
		assertEquals(View.GONE, sure.getVisibility());
		assertEquals("ZD20261201", server.last("Handle/BalanceHandler.ashx", "sure").get("key"));

		list.performItemClick(null, 2, 2);
		Intent order = shadowOf(d).getNextStartedActivity();
		assertEquals(OrderProcessDetailActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("202612021013", order.getStringExtra("orderNo"));
	}

	@Test
	public void onlyAnOpenPeriodOffersConfirmAndDetailPagesEnd() {
		loggedIn();
		ShopAcountDetailActivity d = detail("2026-11-01", "2026-11-10", "2");
		RefreshListView list = loaded(d, R.id.detailorderlist, 10);
		// Status "2" gives no confirm button, and neither does "1" below; only "0" shows it.
		assertEquals(View.GONE, d.findViewById(R.id.acounttruebtn).getVisibility());
		assertEquals("1", server.last("Handle/BalanceHandler.ashx", "detail").get("pageindex"));
		loadMore(list);
		waitForToast("没有更多数据了!");
		assertEquals("2", server.last("Handle/BalanceHandler.ashx", "detail").get("pageindex"));
		// Ten rows from page 1 plus the two extra positions, since page 2 was empty.
		assertEquals(12, list.getAdapter().getCount());
		assertEquals(View.GONE, detail("2026-11-11", "2026-11-30", "1").findViewById(R.id.acounttruebtn).getVisibility());
	}

	@Test
	public void confirmKeepsTheDetailPage() throws Exception {
		loggedIn();
		// Makes the third statement open and ending on the requested end day, so the detail
		// request finds it as its period and confirming is allowed.
		server.db.getJSONArray("statements").getJSONObject(2).put("confirmedate", "2026-11-12 23:59:59").put("status", "0");
		ShopAcountDetailActivity d = detail("2026-11-01", "2026-11-12", "0");
		RefreshListView list = loaded(d, R.id.detailorderlist, 10);
		loadMore(list);
		// Page 2 brings four more rows: 14 is 12 data rows plus the two extra positions.
		waitFor("page 2", () -> list.getAdapter().getCount() == 14);
		d.findViewById(R.id.acounttruebtn).performClick();
		waitForToast("对账确认成功!");
		loadMore(list);
		waitForToast("没有更多数据了!");
		// Confirming did not reset the paging, so the next load asks for page 3 and the fourteen
		// positions stay.
		assertEquals("3", server.last("Handle/BalanceHandler.ashx", "detail").get("pageindex"));
		assertEquals(14, list.getAdapter().getCount());
	}

	@Test
	public void recycledDetailRowShowsItsOwnStatus() throws Exception {
		AcountDetAdapter adapter = new AcountDetAdapter(context());
		adapter.setList(Arrays.asList(new AcountDetail(new JSONObject().put("status", "5")), new AcountDetail(new JSONObject().put("status", "1"))));
		View done = adapter.getView(0, null, null);
		assertEquals("已完成", text(done, R.id.oderstatus));
		// Reusing the view drawn for a status "5" row must not keep its status text: a status "1"
		// row shows empty text.
		assertEquals("", text(adapter.getView(1, done, null), R.id.oderstatus));
	}
}
