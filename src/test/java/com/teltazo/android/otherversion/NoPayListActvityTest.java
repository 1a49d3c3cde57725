/*
 * Tests the unpaid-orders list. The screen asks Order/NoPayOrderList for the store's orders in
 * pages of 10 and fills a RefreshListView. The list's listener appends the next page on load-more
 * and goes back to page 1 on refresh. No orders shows the empty layout, and a refused request
 * shows the server's message. The screen registers itself in the static MainActivity.activityList
 * and holds a static instance, so both are reset before each test.
 */
package com.teltazo.android.otherversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltazo.android.AppTestBase;
import com.teltazo.android.R;
import com.teltazo.android.activity.MainActivity;
import com.teltazo.android.activity.NoPayListActvity;
import com.teltazo.android.view.RefreshListView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class NoPayListActvityTest extends AppTestBase {

	@Before
	public void clearStatics() {
		// Both are static, so an activity from an earlier test would still be listed or referenced
		// without this reset.
		MainActivity.activityList.clear();
		NoPayListActvity.instance = null;
	}

	private static int rows(ListView list) {
		// Returns -1 while no adapter is set, so waits keep polling. Otherwise it counts the
		// wrapped adapter, leaving out any header or footer views the list adds.
		return list.getAdapter() == null ? -1 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void listsUnpaidOrdersPagesAndGoesBack() {
		loggedIn();
		NoPayListActvity activity = Robolectric.buildActivity(NoPayListActvity.class).setup().get();
		ListView list = activity.findViewById(R.id.orderListView1);
		waitFor("first page", () -> rows(list) == 10);
		// The request carries store id 1 from the login and a page size of 10.
		assertEquals("1", server.last("Order/NoPayOrderList", null).get("StoreID"));
		assertEquals("10", server.last("Order/NoPayOrderList", null).get("PageSize"));
		// The adapter position here counts any header views of the wrapping adapter.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("订单号：202612012000", ((TextView) row.findViewById(R.id.nopay_orderno)).getText().toString());
		assertEquals("￥43.00", ((TextView) row.findViewById(R.id.nopay_price)).getText().toString());
		// With orders present, the empty layout stays hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.no_order_lay).getVisibility());
		assertTrue(MainActivity.activityList.contains(activity));

		// The listener is a private field of RefreshListView, read by reflection so the test can
		// fire load-more and pull-to-refresh directly.
		RefreshListView.OnRefreshListener refresh = ReflectionHelpers.getField(list, "mOnRefreshListener");
		refresh.onLoadMoring();
		// Page 2 is appended, not swapped in: 10 rows plus its 2 gives 12, with PageIndex 2 sent.
		waitFor("second page appended", () -> rows(list) == 12);
		assertEquals("2", server.last("Order/NoPayOrderList", null).get("PageIndex"));
		refresh.onRefresh();
		// Refresh asks for page 1 again and replaces the rows, so the count drops back to 10.
		waitFor("page 1 again", () -> rows(list) == 10);
		assertEquals("1", server.last("Order/NoPayOrderList", null).get("PageIndex"));

		activity.findViewById(R.id.pay_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noOrdersShowsTheEmptyLayoutAndARefusalItsMessage() throws Exception {
		loggedIn();
		// An empty "unpaid" array makes the server answer with no orders.
		server.db.put("unpaid", new JSONArray());
		NoPayListActvity activity = Robolectric.buildActivity(NoPayListActvity.class).setup().get();
		waitFor("empty layout", () -> activity.findViewById(R.id.no_order_lay).getVisibility() == View.VISIBLE);
		// The empty layout replaces the order layout; both visibilities change.
		assertEquals(View.GONE, activity.findViewById(R.id.orderlay).getVisibility());

		// 没有门店的登录信息：服务器拒绝，显示它的说明
		context().getSharedPreferences("member", 0).edit().remove("Storied").commit();
		// "Storied" was removed from the "member" preferences just before this, so the request
		// lacks a store and the server refuses it; its message is shown as a toast.
		Robolectric.buildActivity(NoPayListActvity.class).setup();
		waitForToast("门店不存在");
	}
}
