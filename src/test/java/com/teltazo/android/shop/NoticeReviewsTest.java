/*
 * Tests ShopbraActivity in its two modes, each reached from a ShopMangActivity row: the store
 * notice, and the list of unanswered reviews with replies and paging. open builds
 * ShopMangActivity, clicks a row and builds ShopbraActivity from the intent that row started, so
 * the mode comes only from that intent. Edits to server.db or server.store() made before open
 * decide what the screen receives.
 */
package com.teltazo.android.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.teltazo.android.AppTestBase;
import com.teltazo.android.R;
import com.teltazo.android.activity.ShopMangActivity;
import com.teltazo.android.activity.ShopbraActivity;
import com.teltazo.android.view.RefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class NoticeReviewsTest extends AppTestBase {

	@Before
	public void login() {
		loggedIn();
	}

	/** opens ShopbraActivity the way ShopMangActivity's row does */
	private ShopbraActivity open(int row) {
		// A new ShopMangActivity is built on each call, so reopening gives a fresh screen and a
		// fresh request.
		ShopMangActivity mang = Robolectric.buildActivity(ShopMangActivity.class).setup().get();
		mang.findViewById(row).performClick();
		Intent intent = shadowOf(mang).getNextStartedActivity();
		return Robolectric.buildActivity(ShopbraActivity.class, intent).setup().get();
	}

	private static String text(ShopbraActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Counts the wrapped adapter's rows, so header and footer views are excluded; before an
	 * adapter is set the count is 0.
	 */
	private static int rows(RefreshListView list) {
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static void loadMore(RefreshListView list) {
		list.setSelection(list.getCount() - 1);
		// The condition always holds, so this gives waitFor one pass for the selection to settle
		// before the idle callback fires.
		waitFor("idle", () -> true);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void noticeShowsTheStoreNoticeOrNone() throws Exception {
		ShopbraActivity a = open(R.id.shopbro_layout);
		assertEquals("商家公告", text(a, R.id.shop_title_text));
		waitFor("notice", () -> text(a, R.id.shop_brc).equals("本店新开张，满50元免配送费"));
		// In notice mode the review list is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.shop_pin_list).getVisibility());

		// An empty notice on the server gives the no-notice toast.
		server.store().put("notice", "");
		open(R.id.shopbro_layout);
		waitForToast("暂无公告");
	}

	@Test
	public void reviewsArePagedAndAReplyIsSent() throws Exception {
		ShopbraActivity a = open(R.id.shoppin_layout);
		assertEquals("未处理评价", text(a, R.id.shop_title_text));
		RefreshListView list = (RefreshListView) a.findViewById(R.id.shop_pin_list);
		waitFor("first page", () -> rows(list) == 10);
		// Child 1 is the first review's row, the one whose reply server.db shows below as review
		// 0.
		View row = list.getChildAt(1);
		assertEquals("李四", ((TextView) row.findViewById(R.id.reviewname)).getText().toString());
		assertEquals(4f, ((android.widget.RatingBar) row.findViewById(R.id.reviewscore)).getRating(), 0);

		// reply to the first review
		row.findViewById(R.id.rebtn).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.relinlay).getVisibility());
		((EditText) row.findViewById(R.id.reedtxt)).setText("谢谢光临");
		row.findViewById(R.id.resavebtn).performClick();
		// The reply is sent only after the confirmation dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("提交成功！");
		// After a successful reply the row hides both its reply area and its reply button.
		assertEquals(View.GONE, row.findViewById(R.id.relinlay).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.rebtn).getVisibility());
		JSONObject review = server.db.getJSONArray("reviews").getJSONObject(0);
		assertTrue(review.getBoolean("answered"));
		assertEquals("谢谢光临", review.getString("reply"));

		// load more: of the eleven still unanswered, the second page holds the last one; then none
		loadMore(list);
		waitFor("second page", () -> rows(list) == 11);
		// The load-more request asks for page index 2.
		assertEquals("2", server.last("Handle/StoreHandler.ashx", "reviews").get("pageindex"));
		loadMore(list);
		waitForToast("没有更多评价了");

		// reopened, the answered review is gone
		RefreshListView again = (RefreshListView) open(R.id.shoppin_layout).findViewById(R.id.shop_pin_list);
		waitFor("reloaded", () -> rows(again) == 10);
		// The reloaded first row belongs to a different reviewer, because the server drops
		// answered reviews.
		assertEquals("王五", ((TextView) again.getChildAt(1).findViewById(R.id.reviewname)).getText().toString());
	}

	@Test
	public void noUnansweredReviews() throws Exception {
		JSONArray reviews = server.db.getJSONArray("reviews");
		// Every review is marked answered, so the list request returns nothing.
		for (int i = 0; i < reviews.length(); i++) {
			reviews.getJSONObject(i).put("answered", true);
		}
		open(R.id.shoppin_layout);
		waitForToast("暂无未处理的评价");
	}
}
