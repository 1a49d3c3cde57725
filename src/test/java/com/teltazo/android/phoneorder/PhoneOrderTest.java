/*
 * Tests phone ordering against the test server. NotAcOrdeListrActivity lists goods by class with
 * paging and search. Plain goods are added with plus and minus; goods with specs go through a
 * dialog that fetches a price for each option combination. The cart lives in static fields of that
 * activity and of Noordeadapter, and the cart button opens NotAcOrderDetailActivity. That screen
 * checks the contact fields in a fixed order, offers phone and place suggestions, and stores the
 * order. Because the cart is static, emptyCart resets it before every test, and the helpers find
 * list rows by name among laid-out children.
 */
package com.teltazo.android.phoneorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltazo.android.AppTestBase;
import com.teltazo.android.R;
import com.teltazo.android.activity.NotAcOrdeListrActivity;
import com.teltazo.android.activity.NotAcOrderDetailActivity;
import com.teltazo.android.activity.OrderProcessListActivity;
import com.teltazo.android.adapter.Noordeadapter;
import com.teltazo.android.entity.CuisineWithType;
import com.teltazo.android.entity.Order;
import com.teltazo.android.view.RefreshListView;
import com.teltazo.android.view.TextAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

public class PhoneOrderTest extends AppTestBase {

	/**
	 * The cart and the adapter's per-goods maps are static, so without this reset the counts and
	 * the total from one test leak into the next; "0.0" is the form the total takes when empty.
	 */
	@Before
	public void emptyCart() {
		NotAcOrdeListrActivity.carList.clear();
		NotAcOrdeListrActivity.food_price = "0.0";
		Noordeadapter.firstItemById.clear();
		Noordeadapter.checkhashMap.clear();
		Noordeadapter.namelist.clear();
		Noordeadapter.hashMap.clear();
	}

	private static void frame() {
		// Runs main-looper work due within 50 ms, so pending layout, list rows and short
		// animations are done before child views are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		// Searches the whole window through its decor view rather than only the content view.
		return text(a.getWindow().getDecorView(), id);
	}

	private static RefreshListView grid(Activity a) {
		return (RefreshListView) a.findViewById(R.id.grid_base);
	}

	/** names of the goods the right list holds */
	private static List<String> goods(Activity a) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = grid(a).getAdapter();
		// Gives an empty list while the adapter is not yet set, so waits on the goods simply keep
		// polling.
		if (adapter != null) {
			for (CuisineWithType c : ((Noordeadapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter()).getList()) {
				names.add(c.GoodName);
			}
		}
		return names;
	}

	private static View row(Activity a, String name) {
		frame();
		RefreshListView grid = grid(a);
		// Only rows currently laid out are searched, so goods scrolled out of view raise the
		// AssertionError; rows without a foodname view are skipped.
		for (int i = 0; i < grid.getChildCount(); i++) {
			View foodname = grid.getChildAt(i).findViewById(R.id.foodname);
			if (foodname != null && ((TextView) foodname).getText().toString().equals(name)) {
				return grid.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static void tap(Activity a, String name, int id) {
		row(a, name).findViewById(id).performClick();
	}

	private NotAcOrdeListrActivity openList() {
		loggedIn();
		NotAcOrdeListrActivity a = Robolectric.buildActivity(NotAcOrdeListrActivity.class).setup().get();
		// The first class's first page holds 10 goods.
		waitFor("goods of the first class", () -> goods(a).size() == 10);
		return a;
	}

	/** the list screen with these goods added once each (水煮鱼 in its first specs), then the cart tapped */
	private NotAcOrderDetailActivity openCart(String... names) {
		NotAcOrdeListrActivity a = openList();
		for (String name : names) {
			// 水煮鱼 has specs, so it is added through its dialog: wait for a price, add one in the
			// default options, close with deletpop. Other goods use the row's plus.
			if (name.equals("水煮鱼")) {
				tap(a, name, R.id.guige);
				Dialog dialog = ShadowDialog.getLatestDialog();
				waitFor("spec price", () -> text(dialog.getWindow().getDecorView(), R.id.chooseprice).startsWith("￥"));
				dialog.findViewById(R.id.choosejia).performClick();
				dialog.findViewById(R.id.deletpop).performClick();
			} else {
				tap(a, name, R.id.jia);
			}
		}
		a.findViewById(R.id.shop_car1).performClick();
		// The started activity is only recorded, so the detail screen is built here with no
		// intent; it must show one row per added goods, which the wait below checks.
		assertEquals(NotAcOrderDetailActivity.class.getName(), waitForNextActivity(a));
		NotAcOrderDetailActivity d = Robolectric.buildActivity(NotAcOrderDetailActivity.class).setup().get();
		waitFor("cart rows", () -> ((LinearLayout) d.findViewById(R.id.orderlistlay2)).getChildCount() == names.length);
		return d;
	}

	/** taps the dropdown entry that starts with the text */
	private static void pick(AutoCompleteTextView field, String start) {
		// Polls until the field's adapter has an entry that starts with the text, then opens the
		// dropdown and clicks that entry in the latest popup list; returning true ends the wait.
		waitFor("entry " + start, () -> {
			ListAdapter adapter = field.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				if (adapter.getItem(i).toString().startsWith(start)) {
					field.showDropDown();
					ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
					list.performItemClick(adapter.getView(i, null, list), i, i);
					return true;
				}
			}
			return false;
		});
	}

	private static void pay(Activity d, String toast) {
		// Taps the order button and waits for the given toast, which is how the field checks
		// report their results.
		d.findViewById(R.id.oderpay).performClick();
		waitForToast(toast);
	}

	private static JSONObject newestOrder() throws Exception {
		// The newest order is at index 0 of the server's orders array.
		return server.db.getJSONArray("orders").getJSONObject(0);
	}

	@Test
	public void goodsByClassSearchAndLoadMore() throws Exception {
		NotAcOrdeListrActivity a = openList();
		ListView classes = (ListView) a.findViewById(R.id.listView);
		assertEquals(3, classes.getCount());
		// The first of the 3 classes is selected, and its goods begin with 宫保鸡丁.
		assertEquals(0, ((TextAdapter) classes.getAdapter()).getSelectedPosition());
		assertEquals("热菜", ((TextView) classes.getAdapter().getView(0, null, classes)).getText().toString());
		assertEquals("宫保鸡丁", goods(a).get(0));
		RefreshListView grid = grid(a);
		// Selecting the last row alone does not page; the idle scroll state reported after it is
		// what makes the list load page 2.
		grid.setSelection(grid.getCount() - 1);
		frame();
		grid.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Page 2 adds one goods, 11 in all; a second scroll to the end finds nothing more and
		// shows a toast.
		waitFor("page 2", () -> goods(a).size() == 11);
		assertEquals("2", server.last("Handle/StoreGoodHandler.ashx", "classgood").get("pageindex"));
		grid.setSelection(grid.getCount() - 1);
		frame();
		grid.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitForToast("没有更多数据了!");

		// Clicking the second class's view replaces the goods with that class's three cold dishes.
		classes.getAdapter().getView(1, null, classes).performClick();
		waitFor("cold dishes", () -> goods(a).equals(Arrays.asList("拍黄瓜", "夫妻肺片", "口水鸡")));
		((TextView) a.findViewById(R.id.input_mobile2)).setText("鸡");
		// Searching "鸡" leaves 口水鸡 as the single result.
		a.findViewById(R.id.search2).performClick();
		waitFor("search", () -> goods(a).equals(Arrays.asList("口水鸡")));
		((TextView) a.findViewById(R.id.input_mobile2)).setText("佛跳墙");
		a.findViewById(R.id.search2).performClick();
		// A search with no match shows a toast and empties the list.
		waitForToast("没有符合条件的数据!");
		assertTrue(goods(a).isEmpty());
		// With the server down, the same search shows the network toast instead.
		server.down = true;
		a.findViewById(R.id.search2).performClick();
		waitForToast("请检查网络连接!");
	}

	@Test
	public void plainGoodsAddAndRemoveKeepTheTotalExact() {
		NotAcOrdeListrActivity a = openList();
		// 宫保鸡丁 costs 12.50, so two adds give ￥25.00.
		tap(a, "宫保鸡丁", R.id.jia);
		tap(a, "宫保鸡丁", R.id.jia);
		assertEquals("￥25.00", text(a, R.id.shop_price));
		// the fly-to-cart image ends on the cart, which then shows the count and runs anim/shopcar
		frame();
		// Once the count is above zero, the cart icon with the count (shop_car1) replaces the
		// empty one (shop_car).
		assertEquals(View.VISIBLE, a.findViewById(R.id.shop_car1).getVisibility());
		assertTrue(shadowOf((View) a.findViewById(R.id.shop_car1)).getAnimations().get(0) instanceof ScaleAnimation);
		assertEquals(View.GONE, a.findViewById(R.id.shop_car).getVisibility());
		assertEquals("2", text(a, R.id.shop_num));
		assertEquals("2", text(row(a, "宫保鸡丁"), R.id.foodnum));

		tap(a, "宫保鸡丁", R.id.jian);
		assertEquals("￥12.50", text(a, R.id.shop_price));
		assertEquals("1", text(a, R.id.shop_num));
		tap(a, "宫保鸡丁", R.id.jian);
		// Back at zero, the total reads ￥0.0, the same form as the reset food_price; the empty
		// cart icon returns, and the row's minus is hidden.
		assertEquals("￥0.0", text(a, R.id.shop_price));
		assertTrue(a.findViewById(R.id.shop_car).isShown());
		assertEquals(View.GONE, a.findViewById(R.id.shop_car1).getVisibility());
		assertEquals(View.INVISIBLE, row(a, "宫保鸡丁").findViewById(R.id.jian).getVisibility());
		assertEquals("0", text(row(a, "宫保鸡丁"), R.id.foodnum));
	}

	@Test
	public void specDialogPricesEachCombinationAndBlocksADelistedOne() {
		NotAcOrdeListrActivity a = openList();
		tap(a, "水煮鱼", R.id.guige);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View d = dialog.getWindow().getDecorView();
		waitFor("default price", () -> text(d, R.id.chooseprice).equals("￥38.00"));
		// The default price request sends the first option of each group as "|11|21|", giving
		// ￥38.00.
		assertEquals("|11|21|", server.last("Handle/StoreGoodHandler.ashx", "price").get("goodclass"));
		assertEquals("辣度:", text((View) d.findViewById(1).getParent(), R.id.guige1));
		// Two adds: 2 × 38.00 = ￥76.00 in the list's total.
		d.findViewById(R.id.choosejia).performClick();
		d.findViewById(R.id.choosejia).performClick();
		assertEquals("2", text(d, R.id.choosefoodnum));
		assertEquals("￥76.00", text(a, R.id.shop_price));

		// Option views carry their option id as view id, so 22 selects the second size. The new
		// combination is priced ￥48.00 and has its own count of 0.
		d.findViewById(22).performClick();
		waitFor("large portion", () -> text(d, R.id.chooseprice).equals("￥48.00"));
		assertEquals("0", text(d, R.id.choosefoodnum));
		d.findViewById(R.id.choosejia).performClick();
		// 76.00 + 48.00 = ￥124.00, with 3 items in the cart.
		assertEquals("￥124.00", text(a, R.id.shop_price));
		assertEquals("3", text(a, R.id.shop_num));

		// Selecting 12 with 22 asks for "|12|22|", which the server refuses; the price shows the
		// delisted text, and plus is disabled.
		d.findViewById(12).performClick();
		waitFor("delisted", () -> text(d, R.id.chooseprice).equals("此规格商品已下架！"));
		assertEquals("|12|22|", server.last("Handle/StoreGoodHandler.ashx", "price").get("goodclass"));
		assertFalse(d.findViewById(R.id.choosejia).isEnabled());

		// Going back to 11 restores combination 11,22 with its count of 1 and enables plus;
		// removing it brings the total back to ￥76.00 and 2 items.
		d.findViewById(11).performClick();
		waitFor("mild large", () -> text(d, R.id.chooseprice).equals("￥48.00"));
		assertTrue(d.findViewById(R.id.choosejia).isEnabled());
		assertEquals("1", text(d, R.id.choosefoodnum));
		d.findViewById(R.id.choosejian).performClick();
		assertEquals("0", text(d, R.id.choosefoodnum));
		assertEquals(View.INVISIBLE, d.findViewById(R.id.choosejian).getVisibility());
		assertEquals("￥76.00", text(a, R.id.shop_price));
		assertEquals("2", text(a, R.id.shop_num));
	}

	/** 回锅肉 with 水煮鱼's spec groups; 宫保鸡丁 with one group of one option */
	private static void moreSpecGoods() throws Exception {
		// Adds group 3 with the single option 31. Dish 2 (回锅肉) gets groups 1 and 2 at 20.00 for
		// |11|21|, and dish 0 (宫保鸡丁) gets group 3 at 12.50 for |31|. It must run before the list
		// opens so the rows show their spec buttons.
		server.db.getJSONArray("specs").put(new JSONObject("{guigeid:'3',guigename:'口味',guigelist:[{sguigeid:'31',sguigename:'原味'}]}"));
		JSONArray dishes = server.db.getJSONArray("dishes");
		dishes.getJSONObject(2).put("hasguige", true).put("guigelist", "|1|2|").put("prices", new JSONObject().put("|11|21|", "20.00"));
		dishes.getJSONObject(0).put("hasguige", true).put("guigelist", "|3|").put("prices", new JSONObject().put("|31|", "12.50"));
	}

	private static View specDialog(Activity a, String name, String price) {
		tap(a, name, R.id.guige);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		View d = dialog.getWindow().getDecorView();
		// Waits until a price has loaded, so the check below does not read text shown while
		// loading.
		waitFor(name + " price", () -> text(d, R.id.chooseprice).startsWith("￥"));
		assertEquals(price, text(d, R.id.chooseprice));
		return d;
	}

	@Test
	public void eachGoodsSpecDialogKeepsToItsOwnOptionsAndCount() throws Exception {
		moreSpecGoods();
		NotAcOrdeListrActivity a = openList();
		View d = specDialog(a, "水煮鱼", "￥38.00");
		d.findViewById(R.id.choosejia).performClick();
		d.findViewById(R.id.deletpop).performClick();
		// the same options of another goods are its own, with their own count
		d = specDialog(a, "回锅肉", "￥20.00");
		assertEquals("0", text(d, R.id.choosefoodnum));
		d.findViewById(R.id.choosejia).performClick();
		assertEquals("￥58.00", text(a, R.id.shop_price));
		d.findViewById(R.id.deletpop).performClick();
		specDialog(a, "宫保鸡丁", "￥12.50");
		// 宫保鸡丁's single group sends "|31|" and is priced 12.50.
		assertEquals("|31|", server.last("Handle/StoreGoodHandler.ashx", "price").get("goodclass"));
		// back closes the dialog; the next tap opens it again
		ShadowDialog.getLatestDialog().onBackPressed();
		// Back closed the previous dialog, and tapping the spec button again opens a new one.
		View d2 = specDialog(a, "水煮鱼", "￥38.00");
		// the goods leaves the server: its prices are refused, and it cannot be added
		server.db.getJSONArray("dishes").remove(1);
		d2.findViewById(22).performClick();
		waitFor("refused price", () -> !text(d2, R.id.chooseprice).equals("￥38.00"));
		assertEquals("此规格商品已下架！", text(d2, R.id.chooseprice));
		assertFalse(d2.findViewById(R.id.choosejia).isEnabled());
	}

	@Test
	public void orderForAPastCustomerIsStoredWithServerAmounts() throws Exception {
		NotAcOrderDetailActivity d = openCart("宫保鸡丁", "回锅肉", "水煮鱼");
		// 12.50 + 16.50 for 回锅肉 + 38.00 for 水煮鱼 gives ￥67.00; one more 宫保鸡丁 raises it to ￥79.50.
		assertEquals("￥67.00", text(d, R.id.goods_price));
		LinearLayout rows = (LinearLayout) d.findViewById(R.id.orderlistlay2);
		assertEquals("(微辣,小份)", text(rows.getChildAt(2), R.id.Goods_guige2));
		View first = rows.getChildAt(0);
		assertEquals("宫保鸡丁", text(first, R.id.Goods_title));
		first.findViewById(R.id.jia).performClick();
		assertEquals("2", text(first, R.id.Goods_num));
		assertEquals("￥79.50", text(d, R.id.goods_price));

		AutoCompleteTextView phone = (AutoCompleteTextView) d.findViewById(R.id.order_phone);
		phone.requestFocus();
		// Picking a past customer's phone fills the name and both address fields from the server.
		pick(phone, "13900001111");
		assertEquals("13900001111", phone.getText().toString());
		assertEquals("张三", text(d, R.id.order_name));
		assertEquals("武侯区玉林路", text(d, R.id.order_adrss));
		assertEquals("8号", text(d, R.id.order_adrss1));
		d.findViewById(R.id.oderpay).performClick();
		waitFor("order saved", () -> d.isFinishing());
		JSONObject order = newestOrder();
		// The toast carries the stored order number, and a stored order empties the static cart.
		assertEquals("下单成功，订单号" + order.getString("orderno"), ShadowToast.getTextOfLatestToast());
		assertTrue(NotAcOrdeListrActivity.carList.isEmpty());
		assertEquals("张三", order.getString("user"));
		// The two address fields are joined, and the latitude comes from the past customer's saved
		// place.
		assertEquals("武侯区玉林路8号", order.getString("address"));
		assertEquals(30.652, order.getDouble("UserLat"), 1e-9);
		assertEquals("79.50", order.getString("orderamount"));
		// The server sets the pay amount, here 5.00 above the 79.50 goods total.
		assertEquals("84.50", order.getString("payamount"));
		JSONArray lines = order.getJSONArray("goods");
		assertEquals("2", lines.getJSONObject(0).getString("quantity"));
		// Line amounts: 宫保鸡丁 2 × 12.50 = 25.00, and 水煮鱼 38.00 with its spec names.
		assertEquals("25.00", lines.getJSONObject(0).getString("amount"));
		assertEquals("微辣,小份", lines.getJSONObject(2).getString("guigelist"));
		assertEquals("38.00", lines.getJSONObject(2).getString("amount"));
		// The server now holds 16 orders, and the order tab lists the new one at position 1.
		assertEquals(16, server.db.getJSONArray("orders").length());
		OrderProcessListActivity tab = Robolectric.buildActivity(OrderProcessListActivity.class).setup().get();
		ListView list = (ListView) tab.findViewById(R.id.orderListView1);
		waitFor("orders tab", () -> list.getAdapter() != null && list.getCount() > 2);
		assertEquals(order.getString("orderno"), ((Order) list.getItemAtPosition(1)).OrderNo);
	}

	@Test
	public void checksComeInOrderAndAPlaceSuggestionGivesTheCoordinates() throws Exception {
		NotAcOrderDetailActivity d = openCart("宫保鸡丁");
		((TextView) d.findViewById(R.id.order_phone)).setText("1234");
		// The checks run one at a time in this order: phone format, then name, then address.
		pay(d, "请填写正确的订餐电话");
		((TextView) d.findViewById(R.id.order_phone)).setText("13812345678");
		pay(d, "请填写订餐用户");
		((TextView) d.findViewById(R.id.order_name)).setText("赵六");
		pay(d, "请填写送餐地址");
		AutoCompleteTextView address = (AutoCompleteTextView) d.findViewById(R.id.order_adrss);
		address.setText("天府大道");
		// Typed address text alone is refused; a place must be picked from the suggestions.
		pay(d, "您填写位置有误！请重新勾选地址");

		address.requestFocus();
		address.setText("天府大道 中");
		// Picking the suggestion gives the order the place's latitude, 30.571.
		pick(address, "高新区天府大道 中段");
		assertEquals("高新区天府大道 中段", address.getText().toString());
		d.findViewById(R.id.oderpay).performClick();
		waitFor("order saved", () -> d.isFinishing());
		assertEquals(30.571, newestOrder().getDouble("UserLat"), 1e-9);
		assertEquals("12.50", newestOrder().getString("orderamount"));
	}

	@Test
	public void clearingTheLastRowOrTheCartEmptiesItAndCloses() {
		NotAcOrderDetailActivity d = openCart("宫保鸡丁");
		((LinearLayout) d.findViewById(R.id.orderlistlay2)).getChildAt(0).findViewById(R.id.jian).performClick();
		// Removing the last unit of the only row empties the cart and closes the screen.
		assertTrue(d.isFinishing());
		assertTrue(NotAcOrdeListrActivity.carList.isEmpty());

		d = openCart("宫保鸡丁", "回锅肉");
		// The delete-cart button clears all rows at once and closes the screen in the same way.
		d.findViewById(R.id.deletshopcar).performClick();
		assertTrue(d.isFinishing());
		assertTrue(NotAcOrdeListrActivity.carList.isEmpty());
	}
}
