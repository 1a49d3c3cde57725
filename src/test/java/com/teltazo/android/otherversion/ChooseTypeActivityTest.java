/*
 * Tests the activity-type chooser against the test server. The screen loads four types into a
 * list, and a tapped row becomes the chosen type. The next button passes that type to the add form
 * as a serializable "activitytype" extra. With nothing chosen, next shows a toast and starts
 * nothing, and back finishes the screen.
 */
package com.teltazo.android.otherversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.teltazo.android.AppTestBase;
import com.teltazo.android.R;
import com.teltazo.android.activity.AddActivity;
import com.teltazo.android.activity.ChooseTypeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import model.GoodsItem;

public class ChooseTypeActivityTest extends AppTestBase {

	private ListView loadedList(ChooseTypeActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.typelist);
		// The types arrive asynchronously, so this polls until the adapter exists and holds
		// exactly four entries; reading the list earlier would find no adapter or a partial one.
		waitFor("types", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		return list;
	}

	@Test
	public void chosenTypeOpensTheForm() throws Exception {
		loggedIn();
		ChooseTypeActivity activity = Robolectric.buildActivity(ChooseTypeActivity.class).setup().get();
		ListView list = loadedList(activity);
		assertEquals("折扣活动", ((GoodsItem) list.getAdapter().getItem(0)).name);
		// Clicks the view built for position 1, which selects the second type: id 4, named 满减活动,
		// as the extra checked below proves.
		list.getAdapter().getView(1, null, list).performClick();
		activity.findViewById(R.id.nextbtn).performClick();
		// Next starts AddActivity, and the chosen item travels as a serializable extra, so the
		// test can read its id and name back from the intent.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddActivity.class.getName(), next.getComponent().getClassName());
		GoodsItem type = (GoodsItem) next.getSerializableExtra("activitytype");
		assertEquals(4, type.id);
		assertEquals("满减活动", type.name);
	}

	@Test
	public void nothingChosenIsRefusedAndBackFinishes() throws Exception {
		loggedIn();
		ChooseTypeActivity activity = Robolectric.buildActivity(ChooseTypeActivity.class).setup().get();
		loadedList(activity);
		// The list is loaded but nothing is tapped, so next must refuse with a toast rather than
		// start the form.
		activity.findViewById(R.id.nextbtn).performClick();
		waitForToast("请选择活动类型");
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.findViewById(R.id.back_btn).performClick();
		assertTrue(activity.isFinishing());
	}
}
