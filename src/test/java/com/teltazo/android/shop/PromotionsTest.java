/*
 * Tests ShopNewActivity's two promotion pages in a ViewPager. The running list pages with
 * load-more, the ended list sits on the second page, and the tab buttons and a swipe switch pages
 * and the underline. Each test sets the field a before using the helpers list and lines, which
 * read views from it.
 */
package com.teltazo.android.shop;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.teltazo.android.AppTestBase;
import com.teltazo.android.R;
import com.teltazo.android.activity.ShopNewActivity;
import com.teltazo.android.view.RefreshListView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PromotionsTest extends AppTestBase {
	/**
	 * The activity under test; null until a test builds it.
	 */
	private ShopNewActivity a;

	@Before
	public void login() {
		loggedIn();
	}

	private ListView list(int id) {
		return (ListView) a.findViewById(id);
	}

	/** the promotion names a list shows */
	private static String names(ListView list) {
		// Joins the items' string forms with commas, unwrapping a header adapter so headers and
		// footers are left out; an absent adapter gives "".
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		String out = "";
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			out += (i > 0 ? "," : "") + adapter.getItem(i);
		}
		return out;
	}

	/**
	 * Gives "1", "2", "12" or "" depending on which tab underlines are visible.
	 */
	private String lines() {
		return (a.findViewById(R.id.bottom_line1).getVisibility() == View.VISIBLE ? "1" : "")
				+ (a.findViewById(R.id.bottom_line2).getVisibility() == View.VISIBLE ? "2" : "");
	}

	/**
	 * Simulates a horizontal swipe at mid-height: down at fromX, five moves in equal steps 10 ms
	 * apart, then up at 60 ms; for example, 20 to width-20 moves a fifth of the distance per step.
	 */
	private static void drag(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void runningPagedEndedOnSecondPageTabsAndSwipe() throws Exception {
		a = Robolectric.buildActivity(ShopNewActivity.class).setup().get();
		RefreshListView running = (RefreshListView) list(R.id.activity1_list);
		// names("") splits into one empty element, so an empty list counts as 1 here and never as
		// 10.
		waitFor("running", () -> names(running).split(",").length == 10);
		assertEquals("满50减10", names(running).split(",")[0]);
		assertEquals("1", lines());

		running.setSelection(running.getCount() - 1);
		waitFor("idle", () -> true);
		// Calling the idle scroll-state callback directly starts the load-more.
		running.onScrollStateChanged(running, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("more", () -> names(running).endsWith("周末凉菜买一送一,下单送米饭"));
		assertEquals("2", server.last("Handle/StoreHandler.ashx", "active").get("pageindex"));

		a.findViewById(R.id.activity2_btn).performClick();
		assertEquals(1, ((ViewPager) a.findViewById(R.id.viewpage)).getCurrentItem());
		assertEquals("2", lines());
		waitFor("ended", () -> names(list(R.id.activity2_list)).equals("开业酬宾满20减5,国庆套餐7折"));

		// Clearing the recorded requests lets server.last see only requests made after the swipe.
		server.received.clear();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpage);
		drag(pager, 20, pager.getWidth() - 20);
		waitFor("swiped back", () -> pager.getCurrentItem() == 0);
		assertEquals("1", lines());
		waitFor("running again", () -> server.last("Handle/StoreHandler.ashx", "active") != null);
		// Returning to the running page reloads it from page 1.
		assertEquals("1", server.last("Handle/StoreHandler.ashx", "active").get("pageindex"));
	}

	@Test
	public void noRunningPromotions() throws Exception {
		JSONArray promotions = server.db.getJSONArray("promotions");
		for (int i = 0; i < promotions.length(); i++) {
			// With no promotion running, the running list receives nothing and shows the empty
			// toast.
			promotions.getJSONObject(i).put("running", false);
		}
		a = Robolectric.buildActivity(ShopNewActivity.class).setup().get();
		waitForToast("没有符合条件的数据!");
	}
}
