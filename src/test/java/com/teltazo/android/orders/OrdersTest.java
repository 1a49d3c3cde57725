/*
 * Robolectric tests for the order screens, run against the stub server that AppTestBase provides
 * as server. They cover the store's paged order list, searching it, pull-to-refresh and load-more,
 * scanning an order number with the camera screen, the order detail, and the return to the orders
 * tab. Each test builds real activities, drives their views, and uses waitFor or waitForToast
 * until background loads land. Requests are read back with server.last and seeded data is changed
 * through server.db. Setting server.down makes calls fail, so the network-error toast can be
 * checked. Camera frames are built as NV21 buffers that hold a QR code made with ZXing.
 */
package com.teltazo.android.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.teltazo.android.AppTestBase;
import com.teltazo.android.R;
import com.teltazo.android.activity.CaptureActivity;
import com.teltazo.android.activity.MainActivity;
import com.teltazo.android.activity.OrderProcessDetailActivity;
import com.teltazo.android.activity.OrderProcessListActivity;
import com.teltazo.android.view.RefreshListView;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class OrdersTest extends AppTestBase {

	/**
	 * Logs in first, then takes the list through create, start and resume with setup(), which
	 * starts its first page load.
	 */
	private OrderProcessListActivity list() {
		loggedIn();
		return Robolectric.buildActivity(OrderProcessListActivity.class).setup().get();
	}

	private static RefreshListView listView(Activity a) {
		return (RefreshListView) a.findViewById(R.id.orderListView1);
	}

	/** order rows (header and footer left out) */
	private static int rows(Activity a) {
		// Returns -1 until an adapter is set, so a waitFor on an exact count keeps polling instead
		// of passing early; once set, a first page of 10 orders means getCount() was 12.
		return listView(a).getAdapter() == null ? -1 : listView(a).getCount() - 2;
	}

	/** text of a view in the row at list position (1 is the first order) */
	private static String cell(Activity a, int position, int id) {
		// Builds a fresh row from the adapter with no convertView, so the text comes from the
		// adapter's data even when that row is not laid out on screen.
		View row = listView(a).getAdapter().getView(position, null, listView(a));
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a row the same way as cell and returns the colour the adapter gave that text view.
	 */
	private static int color(Activity a, int position, int id) {
		View row = listView(a).getAdapter().getView(position, null, listView(a));
		return ((TextView) row.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void listShowsTheStoreOrdersNewestFirstAndOpensADetail() throws Exception {
		OrderProcessListActivity a = list();
		// The first page holds 10 orders, and every assertion below reads that page.
		waitFor("orders", () -> rows(a) == 10);
		// With no search text, the list request sends store id 1, page index 1 and an empty order
		// number.
		java.util.Map<String, String> sent = server.last("Handle/OrderHandler.ashx", "orderlist").params;
		assertEquals("1", sent.get("storeid"));
		assertEquals("1", sent.get("pageindex"));
		assertEquals("", sent.get("orderno"));
		assertEquals("202612031014", cell(a, 1, R.id.orde_num1));
		assertEquals("2026-12-03 12:24:00", cell(a, 1, R.id.orde_time1));
		assertEquals("青羊区宽窄巷子18号", cell(a, 1, R.id.orde_addrs1));
		assertEquals("￥21.50", cell(a, 1, R.id.rel_pay));
		// Row 3's payment and delivery labels differ from row 1's, and both of them take rel_fs,
		// while row 1 keeps text_color.
		int highlight = a.getResources().getColor(R.color.rel_fs), plain = a.getResources().getColor(R.color.text_color);
		assertEquals("在线支付", cell(a, 1, R.id.pay_fs1));
		assertEquals(plain, color(a, 1, R.id.pay_fs1));
		assertEquals(plain, color(a, 1, R.id.peis_fs1));
		assertEquals("货到付款", cell(a, 3, R.id.pay_fs1));
		assertEquals("预定配送", cell(a, 3, R.id.peis_fs1));
		assertEquals(highlight, color(a, 3, R.id.pay_fs1));
		assertEquals(highlight, color(a, 3, R.id.peis_fs1));
		// Position 2 is the second order because the header takes position 0; that order's number
		// reaches the detail screen as the orderNo extra.
		listView(a).performItemClick(null, 2, 2);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderProcessDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("202612021013", detail.getStringExtra("orderNo"));
	}

	@Test
	public void searchListsOnlyMatchingOrders() {
		OrderProcessListActivity a = list();
		waitFor("orders", () -> rows(a) == 10);
		((EditText) a.findViewById(R.id.input_mobile1)).setText(" 1013 ");
		a.findViewById(R.id.search1).performClick();
		waitFor("match", () -> rows(a) == 1);
		assertEquals("202612021013", cell(a, 1, R.id.orde_num1));
		((EditText) a.findViewById(R.id.input_mobile1)).setText("99999");
		a.findViewById(R.id.search1).performClick();
		// A query with no match shows the toast, and the adapter stays set with no rows, so rows
		// returns 0 rather than -1.
		waitForToast("没有符合条件的数据!");
		assertEquals(0, rows(a));
	}

	@Test
	public void pullToRefreshReloadsTheList() throws Exception {
		OrderProcessListActivity a = list();
		waitFor("orders", () -> rows(a) == 10);
		// Adds a copy of the first stored order, with a later number and time, straight into the
		// stub's data so that only a reload can show it.
		JSONArray orders = server.db.getJSONArray("orders");
		orders.put(new JSONObject(orders.getJSONObject(0).toString()).put("orderno", "202612041015").put("addtime",
				"2026-12-04 11:00:00"));
		RefreshListView lv = listView(a);
		// A down, a drag of 390 pixels downward, and an up at the same point form the pull
		// gesture, with the events 50 ms apart.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
		// The count stays at 10 while the new order heads the list, so the refresh replaces page 1
		// instead of appending to it.
		waitFor("refreshed list", () -> rows(a) == 10 && "202612041015".equals(cell(a, 1, R.id.orde_num1)));
	}

	@Test
	public void loadMoreAppendsThePageAndPastTheEndSaysSo() {
		OrderProcessListActivity a = list();
		waitFor("orders", () -> rows(a) == 10);
		// a failed load-more leaves page 2 to the next one
		server.down = true;
		loadMore(a);
		waitForToast("请检查网络连接!");
		server.down = false;
		loadMore(a);
		// 15 rows means the second page adds 5 orders after the first 10, which stay in place; the
		// page index sent is 2, so the failed try did not use up the page.
		waitFor("page 2", () -> rows(a) == 15);
		assertEquals("202612031014", cell(a, 1, R.id.orde_num1));
		assertEquals("202611011000", cell(a, 15, R.id.orde_num1));
		assertEquals("2", server.last("Handle/OrderHandler.ashx", "orderlist").get("pageindex"));
		// A third load past the last page only shows a toast and leaves the count at 15.
		loadMore(a);
		waitForToast("没有更多数据了!");
		assertEquals(15, rows(a));
	}

	/**
	 * Waits on the private isLoadingMore flag so loads are not stacked, scrolls to the final
	 * position (the footer), and waits until layout shows it. It then calls the idle scroll-state
	 * callback as the end of a real scroll would, which is the call this test relies on to start
	 * the next page load.
	 */
	private void loadMore(Activity a) {
		RefreshListView lv = listView(a);
		waitFor("list at rest", () -> !ReflectionHelpers.<Boolean>getField(lv, "isLoadingMore"));
		lv.setSelection(lv.getCount() - 1);
		waitFor("last row shown", () -> lv.getLastVisiblePosition() == lv.getCount() - 1);
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void unreachableServerSaysCheckTheNetwork() {
		// The server is marked down before the activity is built, so the very first list load
		// fails.
		server.down = true;
		list();
		waitForToast("请检查网络连接!");
	}

	/** NV21 frame of the preview size (640x480) with a QR code of text on white, or blank */
	private static byte[] frame(String text) throws Exception {
		// 640*480 = 307200 luma bytes come first, then 153600 bytes of interleaved chroma, 460800
		// in all. Luma 255 is white, and chroma 128 adds no colour.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		Arrays.fill(nv21, (byte) 255);
		Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
		if (text != null) {
			// The 300x300 symbol is centred by the offsets: (640-300)/2 = 170 across and
			// (480-300)/2 = 90 down. Dark modules get luma 0, and only the Y plane is written.
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			for (int y = 0; y < 300; y++) {
				for (int x = 0; x < 300; x++) {
					if (qr.get(x, y)) {
						nv21[(y + 90) * 640 + x + 170] = 0;
					}
				}
			}
		}
		return nv21;
	}

	/** the scanner once the camera's preview surface exists */
	private static CaptureActivity scanner(Intent intent) {
		CaptureActivity c = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
		SurfaceView preview = (SurfaceView) c.findViewById(R.id.preview_view);
		// Calls surfaceCreated on every callback the activity registered on the preview's holder,
		// so the activity goes on as if the preview surface had been made.
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(preview.getHolder());
		}
		return c;
	}

	private static void feed(CaptureActivity c, String text) throws Exception {
		// Reads the activity's private camera field and asserts the preview is running before
		// handing the frame to the preview callback set on it.
		Camera camera = ReflectionHelpers.getField(c, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		shadowOf(camera).invokePreviewCallback(frame(text));
	}

	@Test
	public void scannedOrderNumberGoesIntoTheSearchBox() throws Exception {
		OrderProcessListActivity a = list();
		waitFor("orders", () -> rows(a) == 10);
		a.findViewById(R.id.ewmbtn1).performClick();
		// The scan button starts CaptureActivity for a result, and the same intent is used to
		// build the scanner so that the result pairs with that request.
		Intent open = shadowOf(a).peekNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), open.getComponent().getClassName());
		CaptureActivity c = scanner(open);
		feed(c, "202612011012");
		assertTrue(c.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		// The scanner's result intent is handed to the list by hand, and the list copies the
		// scanned code into the search box.
		shadowOf(a).receiveResult(open, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		assertEquals("202612011012", ((EditText) a.findViewById(R.id.input_mobile1)).getText().toString());
		a.findViewById(R.id.search1).performClick();
		waitFor("scanned order", () -> rows(a) == 1);
		assertEquals("202612011012", cell(a, 1, R.id.orde_num1));
	}

	@Test
	public void frameWithoutCodeKeepsScanning() throws Exception {
		CaptureActivity c = scanner(new Intent());
		// A blank white frame decodes to nothing, so the scanner keeps running; the next frame
		// with a code returns that code in the SG_CODE extra.
		feed(c, null);
		assertFalse(c.isFinishing());
		feed(c, "202611011000");
		assertEquals("202611011000", shadowOf(c).getResultIntent().getStringExtra("SG_CODE"));
	}

	private OrderProcessDetailActivity detail(String orderNo) {
		OrderProcessDetailActivity d = Robolectric.buildActivity(OrderProcessDetailActivity.class,
				new Intent().putExtra("orderNo", orderNo)).setup().get();
		// Waits until the goods layout has children, which happens only once the order details
		// have loaded.
		waitFor("detail", () -> ((LinearLayout) d.findViewById(R.id.orderlistlay1)).getChildCount() > 0);
		return d;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsTheOrderAndCallsSupport() {
		OrderProcessDetailActivity d = detail("202612011012");
		// The detail screen requests orderinfo with the number from its orderNo extra.
		assertEquals("202612011012", server.last("Handle/OrderHandler.ashx", "orderinfo").get("orderno"));
		LinearLayout goods = (LinearLayout) d.findViewById(R.id.orderlistlay1);
		// The goods layout holds one child view per ordered item, each with its title, quantity
		// and unit price.
		assertEquals(2, goods.getChildCount());
		assertEquals("宫保鸡丁", text(goods.getChildAt(0), R.id.Goods_title));
		assertEquals("米饭", text(goods.getChildAt(1), R.id.Goods_title));
		assertEquals("2", text(goods.getChildAt(1), R.id.Goods_num));
		assertEquals("4.00", text(goods.getChildAt(1), R.id.Goods_price));
		assertEquals("￥16.50", text(d.getWindow().getDecorView(), R.id.order_sum1));
		assertEquals("￥0.00", text(d.getWindow().getDecorView(), R.id.yh_pice1));
		assertEquals("￥21.50", text(d.getWindow().getDecorView(), R.id.rel_pice1));
		assertEquals("货到付款", text(d.getWindow().getDecorView(), R.id.rel_fs1));
		assertEquals("预定配送", text(d.getWindow().getDecorView(), R.id.peis_fs1));
		assertEquals("张三", text(d.getWindow().getDecorView(), R.id.order_nam1));
		assertEquals("武侯区玉林路8号", text(d.getWindow().getDecorView(), R.id.orde_adrs1));
		assertEquals("2026-12-01 11:22:00", text(d.getWindow().getDecorView(), R.id.book_time1));
		assertEquals("2026-12-01 12:22:00", text(d.getWindow().getDecorView(), R.id.song_time1));
		assertEquals("202612011012", text(d.getWindow().getDecorView(), R.id.ordeno1));

		// The support button opens a dialog that shows the support number. Cancel closes it, and
		// call starts an ACTION_CALL intent with a tel: URI of that same number.
		d.findViewById(R.id.wykf1).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("0000-00000000", text(dialog.getWindow().getDecorView(), R.id.wykephone));
		dialog.findViewById(R.id.cancelcall).performClick();
		assertFalse(dialog.isShowing());
		d.findViewById(R.id.wykf1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.call).performClick();
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0000-00000000", call.getDataString());
	}

	@Test
	public void detailRemarkAndUnreachableServer() {
		assertEquals("少放辣", text(detail("202612021013").getWindow().getDecorView(), R.id.orderbz));
		server.down = true;
		// No waitFor on the goods layout here, since a failed load leaves it empty and shows only
		// the toast.
		Robolectric.buildActivity(OrderProcessDetailActivity.class, new Intent().putExtra("orderNo", "202612021013")).setup();
		waitForToast("请检查网络连接!");
	}

	@Test
	public void backAndBackButtonReturnToTheOrdersTab() {
		loggedIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Pass 0 uses the on-screen back button and pass 1 the hardware back key; each must finish
		// the detail and bring back the list on the handle tab.
		for (int i = 0; i < 2; i++) {
			OrderProcessDetailActivity d = detail("202612031014");
			if (i == 0) {
				d.findViewById(R.id.back_btn1).performClick();
			} else {
				d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
			assertTrue(d.isFinishing());
			// the running MainActivity comes back, not a new one on its first tab
			Intent back = shadowOf(d).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
			// Exactly CLEAR_TOP and SINGLE_TOP are set, and no other flag.
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
			assertEquals("handle", main.getTabHost().getCurrentTabTag());
			assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof OrderProcessListActivity);
			// Clicks order_home before the next pass, so the second pass starts from that state
			// and not from the one the first pass left.
			main.findViewById(R.id.order_home).performClick();
		}
	}
}
