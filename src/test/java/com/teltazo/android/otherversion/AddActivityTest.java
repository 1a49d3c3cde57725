/*
 * Robolectric tests for AddActivity, the form that creates a promotion. The type passed in the
 * activitytype extra decides which fields show. Each save runs its checks in a fixed order and
 * toasts the first failure, and only a valid form posts to Activity/AddActivityA. The helpers fill
 * text fields, click radio buttons by label and reach the rule rows inside conmentlay. The tests
 * then read the posted fields, the ActivitySpecStr JSON array with one object per row, and the
 * promotions stored by the stub server.
 */
package com.teltazo.android.otherversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teltazo.android.AppTestBase;
import com.teltazo.android.R;
import com.teltazo.android.activity.AddActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import model.GoodsItem;

public class AddActivityTest extends AppTestBase {

	@Before
	public void resetPopup() {
		// popupWindow is static, so without this reset a popup from an earlier test would be seen
		// by the next one.
		AddActivity.popupWindow = null;
	}

	/**
	 * The type travels as a GoodsItem with only id and name set, and the name becomes the screen
	 * title.
	 */
	private AddActivity start(int id, String name) {
		loggedIn();
		GoodsItem type = new GoodsItem();
		type.id = id;
		type.name = name;
		Intent intent = new Intent(context(), AddActivity.class).putExtra("activitytype", type);
		return Robolectric.buildActivity(AddActivity.class, intent).setup().get();
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/**
	 * Clicks the radio button whose text equals label; if none matches, an AssertionError naming
	 * the label stops the test.
	 */
	private static void pick(View root, int group, String label) {
		RadioGroup g = (RadioGroup) root.findViewById(group);
		for (int i = 0; i < g.getChildCount(); i++) {
			RadioButton b = (RadioButton) g.getChildAt(i);
			if (b.getText().toString().equals(label)) {
				b.performClick();
				return;
			}
		}
		throw new AssertionError(label);
	}

	private static View row(AddActivity activity, int i) {
		// Child i of conmentlay is the i-th rule row, and row 0 already exists before any row is
		// added.
		return ((android.view.ViewGroup) activity.findViewById(R.id.conmentlay)).getChildAt(i);
	}

	/**
	 * Fills the common fields with valid values and leaves the date, the hour and the rule rows to
	 * each test.
	 */
	private static void fillForm(AddActivity activity) {
		type(activity.getWindow().getDecorView(), R.id.actname, "周末满减");
		pick(activity.getWindow().getDecorView(), R.id.isfirst, "是");
		type(activity.getWindow().getDecorView(), R.id.existnum, "100");
		pick(activity.getWindow().getDecorView(), R.id.paytype, "在线支付");
		pick(activity.getWindow().getDecorView(), R.id.pinttype, "App");
	}

	private static void save(AddActivity activity, String toast) {
		activity.findViewById(R.id.savebtn).performClick();
		waitForToast(toast);
	}

	@Test
	public void fullPriceReductionIsStoredWithItsRows() throws Exception {
		AddActivity activity = start(4, "满减活动");
		assertEquals("满减活动", ((TextView) activity.findViewById(R.id.tvtitle)).getText().toString());
		fillForm(activity);
		activity.findViewById(R.id.en_check_date).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month argument is zero-based, so 2 is sent as month 03 in EndTime.
		date.updateDate(2030, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("date", () -> !date.isShowing());
		activity.findViewById(R.id.st_check_date1).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Only the hour reaches StartHour, and the 30 minutes are dropped.
		time.updateTime(14, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("hour", () -> !time.isShowing());
		type(row(activity, 0), R.id.jprice1, "100");
		type(row(activity, 0), R.id.jprice2, "10");
		// addview adds a second rule row at index 1.
		activity.findViewById(R.id.addview).performClick();
		type(row(activity, 1), R.id.jprice1, "200");
		type(row(activity, 1), R.id.jprice2, "30.5");
		save(activity, "添加活动成功");
		assertTrue(activity.isFinishing());

		com.teltazo.stub.StubServer.Req sent = server.last("Activity/AddActivityA", null);
		// The yes answer is sent as true, the online payment choice as 1 and the App platform as
		// 2, along with Type 0 and StoreID 1.
		assertEquals("周末满减|true|1|2|0|1|2030-03-05|14", sent.get("Title") + "|" + sent.get("IsFirst") + "|"
				+ sent.get("PayType") + "|" + sent.get("PlatType") + "|" + sent.get("Type") + "|" + sent.get("StoreID")
				+ "|" + sent.get("EndTime") + "|" + sent.get("StartHour"));
		JSONArray spec = new JSONArray(sent.get("ActivitySpecStr"));
		assertEquals(2, spec.length());
		// Each value is followed by a comma and each row ends with a pipe, so an empty SourceCon
		// or GiftName shows as two commas in a row. Both rows carry ActConType 4, the type id
		// passed to start.
		String keys = "ActivityType,SourceID,SourceCon,ActConType,Discount,MinMoney,GivenMoney,GiftID,GiftName";
		StringBuilder got = new StringBuilder();
		for (int i = 0; i < 2; i++) {
			for (String k : keys.split(",")) {
				got.append(spec.getJSONObject(i).get(k)).append(",");
			}
			got.append("|");
		}
		assertEquals("3,1,,4,0,100,10,0,,|3,1,,4,0,200,30.5,0,,|", got.toString());
		// The stub keeps the saved promotion and marks it running.
		JSONObject stored = server.db.getJSONArray("promotions").getJSONObject(0);
		assertEquals("周末满减", stored.getString("actname"));
		assertTrue(stored.getBoolean("running"));
	}

	@Test
	public void checksRunInOrder() throws Exception {
		AddActivity activity = start(1, "折扣活动");
		View root = activity.getWindow().getDecorView();
		// For type 1 the add-row button is hidden, so the form has a single rule row.
		assertEquals(View.GONE, activity.findViewById(R.id.addview).getVisibility());
		// Each save stops at the first empty field, and filling them one at a time shows the
		// order: name, first order, stock, pay type, platform, scope, then at least one category.
		save(activity, "活动名称不能为空");
		type(root, R.id.actname, "全场八折");
		save(activity, "是否首单不能为空");
		pick(root, R.id.isfirst, "否");
		save(activity, "活动库存量不能为空");
		type(root, R.id.existnum, "50");
		save(activity, "支付类型不能为空");
		pick(root, R.id.paytype, "全部");
		save(activity, "平台类型不能为空");
		pick(root, R.id.pinttype, "微信");
		save(activity, "请选择全场或类别");
		pick(row(activity, 0), R.id.choosetype, "类别");
		// Choosing the category scope hides the discount block.
		assertEquals(View.GONE, row(activity, 0).findViewById(R.id.dicounrel).getVisibility());
		save(activity, "请至少选择一个类别！");
		// No request goes out while any check still fails.
		assertNull(server.last("Activity/AddActivityA", null));
		assertFalse(activity.isFinishing());
		pick(row(activity, 0), R.id.choosetype, "全场");
		type(row(activity, 0), R.id.dicount, "8");
		save(activity, "添加活动成功");
		JSONObject spec = new JSONArray(server.last("Activity/AddActivityA", null).get("ActivitySpecStr")).getJSONObject(0);
		// The whole-store choice sends ActivityType 3 and ActConType 1, the type id, together with
		// the discount that was typed.
		assertEquals("3|1|8", spec.get("ActivityType") + "|" + spec.get("ActConType") + "|" + spec.get("Discount"));
	}

	@Test
	public void categoryActivitySendsTheCheckedBoxes() throws Exception {
		AddActivity activity = start(8, "类别活动");
		fillForm(activity);
		pick(row(activity, 0), R.id.choosetype, "类别");
		android.view.ViewGroup boxes = (android.view.ViewGroup) row(activity, 0).findViewById(R.id.chooselay);
		// The category boxes load after the scope is chosen, so the test waits until there are at
		// least two.
		waitFor("category boxes", () -> boxes.getChildCount() > 1);
		boxes.getChildAt(0).performClick();
		boxes.getChildAt(1).performClick();
		save(activity, "添加活动成功");
		JSONObject spec = new JSONArray(server.last("Activity/AddActivityA", null).get("ActivitySpecStr")).getJSONObject(0);
		// The ids of the checked boxes are joined by commas in SourceCon, and ActivityType becomes
		// 4.
		assertEquals("4|101,102|8", spec.get("ActivityType") + "|" + spec.get("SourceCon") + "|" + spec.get("ActConType"));
	}

	@Test
	public void giftGoodsComesFromTheGoodsPopup() throws Exception {
		AddActivity activity = start(5, "满送活动");
		// For type 5 the row loads the store's goods when the activity starts, with StoreID 1 in
		// that request.
		waitFor("goods", () -> ((android.view.ViewGroup) row(activity, 0).findViewById(R.id.chooselay)).getChildCount() > 0);
		assertEquals("1", server.last("Activity/GetActivityGoods", null).get("StoreID"));
		fillForm(activity);
		type(row(activity, 0), R.id.price1, "50");
		// With no gift chosen, save stops at the gift check.
		save(activity, "请选择赠品");
		assertFalse(activity.isFinishing());

		row(activity, 0).findViewById(R.id.choosegood).performClick();
		assertTrue(AddActivity.popupWindow.isShowing());
		ListView goods = (ListView) AddActivity.popupWindow.getContentView().findViewById(R.id.goodslist);
		// Tapping the row at adapter position 1 closes the popup and puts that good's name on
		// choosegood. Save then sends it as GiftID 102 with its name, and price1 is sent as
		// MinMoney.
		goods.getAdapter().getView(1, null, goods).performClick();
		assertFalse(AddActivity.popupWindow.isShowing());
		assertEquals("水煮鱼", ((TextView) row(activity, 0).findViewById(R.id.choosegood)).getText().toString());
		save(activity, "添加活动成功");
		JSONObject spec = new JSONArray(server.last("Activity/AddActivityA", null).get("ActivitySpecStr")).getJSONObject(0);
		assertEquals("5|50|102|水煮鱼", spec.get("ActConType") + "|" + spec.get("MinMoney") + "|" + spec.get("GiftID") + "|"
				+ spec.get("GiftName"));
	}
}
