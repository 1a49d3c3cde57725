/*
 * Tests the goods option chooser and its cart store. Plus and minus write counts to GoodsCartDao
 * under store id, goods id and the selected option ids, and reopening the screen reads the count
 * back. For goods with optionType 1, the option groups come from the server's Order/GoodsDetail.
 * The first option of each group starts selected, and each tap on an option loads that
 * combination's price and cart count. Option names are kept in a static list, so it is cleared
 * before each test.
 */
package com.teltazo.android.otherversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltazo.android.AppTestBase;
import com.teltazo.android.R;
import com.teltazo.android.activity.GuigeChooseActiity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import dao.GoodsCartDao;
import model.GoodsInfo;

public class GuigeChooseActiityTest extends AppTestBase {

	@Before
	public void clearStatics() {
		// optionNames is static on the activity, so names chosen in one test would otherwise carry
		// into the next.
		GuigeChooseActiity.optionNames.clear();
	}

	/**
	 * Shared test goods: store "1", price "10.00". With empty optionIds and specName, goods
	 * without options are kept in the cart under the key "". optionType 0 shows no groups; 1 makes
	 * the screen load groups from the server.
	 */
	static GoodsInfo goods(String id, String name, int optionType) {
		GoodsInfo g = new GoodsInfo();
		g.storeId = "1";
		g.storeGoodsId = id;
		g.shopName = "川味小馆";
		g.goodsName = name;
		g.goodsPrice = "10.00";
		g.imagePath = "images/dish.png";
		g.optionType = optionType;
		g.optionIds = "";
		g.specName = "";
		return g;
	}

	private static GuigeChooseActiity open(GoodsInfo g) {
		return Robolectric.buildActivity(GuigeChooseActiity.class,
				new Intent(context(), GuigeChooseActiity.class).putExtra("goodsinfo", g)).setup().get();
	}

	private static String text(GuigeChooseActiity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void plusAndMinusSaveFindAndDeleteTheGoodsInTheCart() {
		GoodsInfo noodles = goods("502", "担担面", 0);
		GuigeChooseActiity a = open(noodles);
		assertEquals("川味小馆", text(a, R.id.shop_title));
		assertEquals("担担面", text(a, R.id.foodname));
		assertEquals("￥10.00", text(a, R.id.chooseprice));
		assertEquals("0", text(a, R.id.choosefoodnum));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.choosejian).getVisibility());
		// Two taps on plus save the goods to the cart with count 2; minus starts invisible because
		// the count is 0.
		a.findViewById(R.id.choosejia).performClick();
		a.findViewById(R.id.choosejia).performClick();
		assertEquals("2", text(a, R.id.choosefoodnum));

		// 再次打开显示购物车里的数量
		GuigeChooseActiity again = open(noodles);
		// A fresh screen for the same goods reads count 2 from the cart and so shows minus again.
		assertEquals("2", text(again, R.id.choosefoodnum));
		assertEquals(View.VISIBLE, again.findViewById(R.id.choosejian).getVisibility());
		again.findViewById(R.id.choosejian).performClick();
		// After one minus the cart row still exists with count 1.
		assertEquals(1, new GoodsCartDao(context()).findGoods("1", "502", "").getCount());
		again.findViewById(R.id.choosejian).performClick();
		assertEquals(View.INVISIBLE, again.findViewById(R.id.choosejian).getVisibility());
		// The second minus takes the count to 0, which deletes the cart row, so the lookup returns
		// null and a new screen shows "0".
		assertNull(new GoodsCartDao(context()).findGoods("1", "502", ""));
		assertEquals("0", text(open(noodles), R.id.choosefoodnum));
	}

	private static int color(View v) {
		// Gives 0 for any background that is not a plain color, so such views never compare equal
		// to red.
		return v.getBackground() instanceof ColorDrawable ? ((ColorDrawable) v.getBackground()).getColor() : 0;
	}

	@Test
	public void optionsLoadWithTheFirstOfEachGroupChosenAndATapShowsThatCombinationsPriceAndCount() {
		GuigeChooseActiity a = open(goods("501", "水煮鱼", 1));
		ViewGroup groups = a.findViewById(R.id.allguge);
		// Waits until both option groups are added and the loading dialog has closed; 501 is sent
		// as StoreGoodsID in the detail request.
		waitFor("options", () -> groups.getChildCount() == 2 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("501", server.last("Order/GoodsDetail", null).get("StoreGoodsID"));
		int red = a.getResources().getColor(R.color.red);
		// Each group's row of option views is found by the numeric view ids 1 and 2.
		ViewGroup spice = (ViewGroup) groups.getChildAt(0).findViewById(1);
		ViewGroup size = (ViewGroup) groups.getChildAt(1).findViewById(2);
		assertEquals("辣度:", ((TextView) groups.getChildAt(0).findViewById(R.id.guige1)).getText().toString());
		assertEquals(red, color(spice.getChildAt(0)));
		assertEquals(red, color(size.getChildAt(0)));
		// The first option of each group is selected, giving ids 11 and 21 joined by a comma.
		assertEquals("11,21", a.selectedOptionsText());
		assertEquals("0", text(a, R.id.choosefoodnum));
		a.findViewById(R.id.choosejia).performClick();
		// These two adds go to combination 11,21.
		a.findViewById(R.id.choosejia).performClick();

		// 大份：价格 48，数量从购物车里这组规格的 0 开始
		size.getChildAt(1).performClick();
		// Tapping the second size option moves the red highlight to it and selects combination
		// 11,22, priced 48.
		assertEquals(red, color(size.getChildAt(1)));
		assertFalse(color(size.getChildAt(0)) == red);
		waitFor("大份 price", () -> "￥48".equals(text(a, R.id.chooseprice)));
		// Combination 11,22 has no cart row yet, so its count starts at 0 with minus hidden.
		assertEquals("0", text(a, R.id.choosefoodnum));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.choosejian).getVisibility());
		a.findViewById(R.id.choosejia).performClick();
		// One add stores a separate cart row under "11,22" with count 1, price 48 and a spec name
		// that holds both option names.
		GoodsInfo saved = new GoodsCartDao(context()).findGoods("1", "501", "11,22");
		assertEquals(1, saved.getCount());
		assertEquals("48", saved.goodsPrice);
		assertTrue(saved.specName.contains("微辣") && saved.specName.contains("大份"));

		// 选回小份：显示它在购物车里的 2 份
		size.getChildAt(0).performClick();
		// Going back to 11,21 reloads that row's count of 2 from the cart, and the price shown is
		// ￥38.
		waitFor("小份 count", () -> "2".equals(text(a, R.id.choosefoodnum)));
		assertEquals("￥38", text(a, R.id.chooseprice));
		assertEquals(View.VISIBLE, a.findViewById(R.id.choosejian).getVisibility());
	}

	@Test
	public void aGroupOfOneOptionHasItChosen() throws Exception {
		// Replaces goods 501's options with one group holding one option, 31, priced 40 in a
		// single combination row.
		server.db.getJSONArray("goodsdetails").getJSONObject(0).put("LGoodsOption",
				new org.json.JSONArray("[{ID:3,Name:'口味',LOption:[{ID:31,Name:'原味'}]}]"))
				.put("LStoreGoods", new org.json.JSONArray("[{OptionList:'31',GoodsPrice:40}]"));
		GuigeChooseActiity a = open(goods("501", "水煮鱼", 1));
		waitFor("price", () -> "￥40".equals(text(a, R.id.chooseprice)));
		// A group with one option has it selected automatically, so the price shows without any
		// tap.
		assertEquals("31", a.selectedOptionsText());
		a.findViewById(R.id.choosejia).performClick();
		assertEquals("原味", new GoodsCartDao(context()).findGoods("1", "501", "31").specName);
	}

	@Test
	public void aRefusedDetailEndsTheLoadingAndShowsTheMessage() {
		// Goods 599 is not on the server, so the detail is refused; the toast shows the server's
		// message, and the loading dialog must still close.
		open(goods("599", "没有的菜", 1));
		waitForToast("商品不存在");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
