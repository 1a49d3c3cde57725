/*
 * Tests the dish screen and the shop's audit list against the stub's dish data. The dish screen
 * has a class list and a refresh grid of dishes loaded page by page from the server. The tests
 * page by scrolling to the last row and reporting an idle scroll, switch class by clicking a class
 * row, search by name, and open the edit, add and scan screens. One race test keeps the stub busy
 * so a load-more request is still waiting when the class changes. The audit test adds an audit
 * record to the stub and follows it into the edit form.
 */
package com.teltazo.android.dishes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltazo.android.AppTestBase;
import com.teltazo.android.R;
import com.teltazo.android.activity.CaptureActivity;
import com.teltazo.android.activity.CuisinMangrListActivity;
import com.teltazo.android.activity.ShopShenHActivity;
import com.teltazo.android.activity.UploadActivity;
import com.teltazo.android.view.RefreshListView;

import com.teltazo.stub.StubServer;

import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The fourth tab's dish list and the shop's audit list. */
public class DishListTest extends AppTestBase {

	private CuisinMangrListActivity startList() {
		loggedIn();
		CuisinMangrListActivity list = Robolectric.buildActivity(CuisinMangrListActivity.class).setup().get();
		// The grid has no adapter until the first load fills it, so this waits for the first page.
		waitFor("dishes", () -> grid(list).getAdapter() != null);
		return list;
	}

	private static RefreshListView grid(Activity a) {
		return (RefreshListView) a.findViewById(R.id.grid_base);
	}

	/** the row of the n-th dish (position 0 is the refresh header) */
	private static View row(ListView list, int n) {
		// A fresh row with no recycled view reflects the adapter's current data, even for
		// positions that are off screen.
		return list.getAdapter().getView(n, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void loadMore(RefreshListView grid) {
		// Selecting the last position scrolls there; the wait lets layout catch up until the last
		// row is really visible.
		grid.setSelection(grid.getCount() - 1);
		waitFor("scrolled to the end", () -> grid.getLastVisiblePosition() == grid.getCount() - 1);
		// The scroll callback is called directly with an idle state, which with the end in view
		// asks for the next page.
		grid.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void listShowsClassesAndPagesTheirDishes() throws Exception {
		CuisinMangrListActivity list = startList();
		ListView classes = (ListView) list.findViewById(R.id.listView);
		assertEquals(3, classes.getAdapter().getCount());
		assertEquals("热菜", ((TextView) classes.getAdapter().getView(0, null, classes)).getText().toString());
		RefreshListView grid = grid(list);
		// Ten dishes on the first page plus two rows that are not dishes, with position 0 the
		// refresh header.
		assertEquals(10 + 2, grid.getCount());
		View first = row(grid, 1);
		assertEquals("宫保鸡丁", text(first, R.id.title));
		assertEquals("￥12.50", text(first, R.id.foodprice));
		// The status icon tells on-sale and off-sale dishes apart: row 1 is on sale and row 6 is
		// off.
		assertEquals(R.drawable.shopisshow, shadowOf(((ImageView) first.findViewById(R.id.status)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.shopisdown, shadowOf(((ImageView) row(grid, 6).findViewById(R.id.status)).getDrawable()).getCreatedFromResId());
		ImageView photo = (ImageView) first.findViewById(R.id.foodimg);
		// The placeholder image is replaced once the dish photo has loaded.
		waitFor("dish photo", () -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.caipin);

		loadMore(grid);
		// Page 2 adds two dishes, so class 1 holds 12 in the stub; the page request carries
		// pageindex 2.
		waitFor("page 2", () -> grid.getCount() == 12 + 2);
		assertEquals("2", server.last("Handle/StoreGoodHandler.ashx", "goodlist").get("pageindex"));
		assertEquals("蒜苗腊肉", text(row(grid, 12), R.id.title));
		// A further request returns nothing, which shows the no-more toast and adds no rows.
		loadMore(grid);
		waitForToast("没有更多数据了!");

		// The row comes from getView and is never attached to the list, so its own click handling
		// must be what switches the class.
		classes.getAdapter().getView(1, null, classes).performClick();
		// Class 2 has three dishes, and the earlier class's pages are replaced, not added to.
		waitFor("class 2", () -> grid.getCount() == 3 + 2);
		assertEquals("2", server.last("Handle/StoreGoodHandler.ashx", "goodlist").get("classid"));
		assertEquals("拍黄瓜", text(row(grid, 1), R.id.title));
	}

	/** sleeps until the condition holds, at most 5 s, without running the main looper */
	private static void await(BooleanSupplier condition) throws Exception {
		// 250 tries of 20 ms give the 5 s limit; the main looper is not run, so results posted to
		// it stay queued.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
		// The extra 300 ms lets the worker finish its step after the condition first holds.
		Thread.sleep(300);
	}

	@Test
	public void aClassTappedWhileMoreIsLoadingShowsOnlyItsDishes() throws Exception {
		CuisinMangrListActivity list = startList();
		RefreshListView grid = grid(list);
		loadMore(grid);
		waitFor("page 2", () -> grid.getCount() == 12 + 2);
		ListView classes = (ListView) list.findViewById(R.id.listView);
		classes.getAdapter().getView(1, null, classes).performClick();
		// The class-2 request has reached the stub, but its result is still waiting on the main
		// looper because await does not run it.
		await(() -> "2".equals(server.last("Handle/StoreGoodHandler.ashx", "goodlist").get("classid")));
		// class 2's first page is back, not yet shown; the stub, one request at a time, is held while more is asked
		CountDownLatch open = new CountDownLatch(1);
		// Any request to hold blocks on the latch, so a request queued behind it, such as the
		// load-more below, gets no answer until countDown.
		server.on("hold", req -> {
			open.await();
			return StubServer.ok(null);
		});
		// The hold request blocks until the latch opens, so it is sent from its own thread.
		new Thread(() -> {
			try {
				new URL(server.base() + "hold").openStream().close();
			} catch (Exception e) {
			}
		}).start();
		// The load-more is asked for only once the stub is inside the hold handler, so it is sure
		// to queue behind it.
		await(() -> server.last("hold", null) != null);
		list.getMore();
		Thread.sleep(300);
		// Running the looper now shows class 2's first page while the load-more is still waiting.
		waitFor("class 2", () -> grid.getCount() < 12 + 2);
		open.countDown();
		// Once released, the waiting load-more must end as no more data and leave class 2's three
		// rows, not add class 1 dishes.
		waitForToast("没有更多数据了!");
		assertEquals("拍黄瓜", text(row(grid, 1), R.id.title));
		assertEquals(3 + 2, grid.getCount());
	}

	@Test
	public void searchNarrowsTheClassToTheDishTypedAndAnEmptyOneGivesThemAll() throws Exception {
		CuisinMangrListActivity list = startList();
		RefreshListView grid = grid(list);
		TextView box = (TextView) list.findViewById(R.id.input_mobile3);
		// The spaces around the text are trimmed before sending, as the recorded goodname shows.
		box.setText(" 回锅 ");
		list.findViewById(R.id.search3).performClick();
		// One match plus the two rows that are not dishes.
		waitFor("search result", () -> grid.getCount() == 1 + 2);
		assertEquals("回锅", server.last("Handle/StoreGoodHandler.ashx", "goodlist").get("goodname"));
		assertEquals("回锅肉", text(row(grid, 1), R.id.title));

		// An empty search goes back to the whole current class, ten dishes on its first page.
		box.setText("");
		list.findViewById(R.id.search3).performClick();
		waitFor("the class's dishes", () -> grid.getCount() == 10 + 2);
	}

	@Test
	public void dishAddRowAndScanOpenTheirScreens() throws Exception {
		CuisinMangrListActivity list = startList();
		ShadowActivity shadow = shadowOf(list);
		// Position 2 is the second dish, because position 0 is the header; its extras give its id,
		// its spec groups as a pipe-delimited list, and the on-sale flag as text.
		grid(list).performItemClick(null, 2, 2);
		Intent edit = shadow.getNextStartedActivity();
		assertEquals(UploadActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("102", edit.getStringExtra("goodsID"));
		assertEquals("|1|2|", edit.getStringExtra("guigelist"));
		assertEquals("true", edit.getStringExtra("isshow"));

		list.findViewById(R.id.cusinadd_lay).performClick();
		// The add row opens the same edit screen with an empty goodsID, which marks a new dish.
		assertEquals("", shadow.getNextStartedActivity().getStringExtra("goodsID"));

		list.findViewById(R.id.ewmbtn3).performClick();
		ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		// The scanner's result comes back under SG_CODE and fills the search box.
		shadow.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SG_CODE", "6901234567892"));
		assertEquals("6901234567892", ((TextView) list.findViewById(R.id.input_mobile3)).getText().toString());
	}

	@Test
	public void listWithoutServerSaysSo() throws Exception {
		server.down = true;
		loggedIn();
		// Setup alone sends the first load, which fails because the stub is down.
		Robolectric.buildActivity(CuisinMangrListActivity.class).setup();
		waitForToast("请检查网络连接!");
	}

	@Test
	public void auditListOpensThePendingDish() throws Exception {
		loggedIn();
		Robolectric.buildActivity(ShopShenHActivity.class).setup();
		// The stub starts with no audits, so the first list is empty.
		waitForToast("没有符合条件的数据!");

		// An audit for a new dish: empty goodid, class 3, off sale, and no specs.
		server.db.getJSONArray("audits").put(new JSONObject().put("tmpid", "1").put("goodid", "").put("classid", "3")
				.put("goodname", "蛋炒饭").put("goodprice", "9.00").put("goodimg", "dish.png").put("isshow", false)
				.put("hasguige", false).put("guigelist", "").put("slist", ""));
		ShopShenHActivity audit = Robolectric.buildActivity(ShopShenHActivity.class).setup().get();
		ListView list = (ListView) audit.findViewById(R.id.shopshenhlist);
		waitFor("audit list", () -> list.getAdapter() != null);
		assertEquals(1, list.getCount());
		View row = row(list, 0);
		assertEquals("蛋炒饭", text(row, R.id.title));
		// isshow false gives the off-sale icon.
		assertEquals(R.drawable.shopisdown, shadowOf(((ImageView) row.findViewById(R.id.status)).getDrawable()).getCreatedFromResId());
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(audit).getNextStartedActivity();
		assertEquals("1", open.getStringExtra("tmpid"));

		// The intent from the list opens a new edit form, which loads the audit by tmpid through
		// editgood2.
		UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, open).setup().get();
		TextView name = (TextView) upload.findViewById(R.id.upload_name);
		waitFor("audit dish", () -> "蛋炒饭".equals(name.getText().toString()));
		assertEquals("1", server.last("Handle/StoreGoodHandler.ashx", "editgood2").get("tmpid"));
		// Class id 3 is shown as 主食 in the class spinner, which shows the form took its class from
		// the audit.
		assertEquals("主食", ((Spinner) upload.findViewById(R.id.upload_type)).getSelectedItem());
	}
}
