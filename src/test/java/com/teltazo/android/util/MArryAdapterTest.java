/*
 * Checks that MArryAdapter, given an application context, a layout and a two-object JSONArray,
 * counts both objects and returns each one by position as a JSONObject.
 */
package com.teltazo.android.util;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MArryAdapterTest {

	@Test
	public void holdsTheGivenItems() throws Exception {
		JSONArray arr = new JSONArray("[{\"id\":1},{\"id\":2}]");
		MArryAdapter adapter = new MArryAdapter(RuntimeEnvironment.getApplication(), com.teltazo.android.R.layout.toggle_button, arr);
		assertEquals(2, adapter.getCount());
		assertEquals(2, adapter.getItem(1).getInt("id"));
	}
}
