/*
 * Robolectric tests of ExpandTabView, built by tabs() from titled Panel views that log their
 * onShow and onHide calls into events. As the tests index the children, tab i sits at child 2*i,
 * so three tabs give five children, with the first at 0 and the third at 4.
 */
package com.teltazo.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpandTabViewTest {

	/**
	 * JUnit makes a new test instance for each test method, so this list starts fresh per test.
	 * Panel is an inner class so it can append to it.
	 */
	private final List<String> events = new ArrayList<>();

	/** a panel that records when the tab view shows and hides it */
	private class Panel extends TextView implements TabContent {
		Panel(Context context, String name) {
			super(context);
			setText(name);
		}

		public void onShow() {
			events.add("show " + getText());
		}

		public void onHide() {
			events.add("hide " + getText());
		}
	}

	private ExpandTabView tabs(Activity activity, int count) {
		ExpandTabView tabs = new ExpandTabView(activity);
		ArrayList<String> titles = new ArrayList<>();
		ArrayList<View> panels = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			titles.add("tab" + i);
			panels.add(new Panel(activity, "p" + i));
		}
		tabs.addTabs(titles, panels);
		activity.setContentView(tabs);
		return tabs;
	}

	@Test
	public void replaceTabSwapsThatTabInPlace() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ExpandTabView tabs = tabs(activity, 3);
		View first = tabs.getChildAt(0);
		View third = tabs.getChildAt(4);
		tabs.replaceTab(0, new Panel(activity, "new"));
		assertNotSame(first, tabs.getChildAt(0));
		// The new tab view is tagged with its index.
		assertEquals(0, tabs.getChildAt(0).getTag());
		assertSame(third, tabs.getChildAt(4));
		assertEquals(5, tabs.getChildCount());
	}

	@Test
	public void switchingTabsHidesTheOldPanel() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ExpandTabView tabs = tabs(activity, 2);
		tabs.getChildAt(0).performClick();
		tabs.toggle();
		tabs.getChildAt(2).performClick();
		tabs.toggle();
		// Only these three calls are logged across the clicks and toggles, with p0 hidden before
		// p1 is shown.
		assertEquals(Arrays.asList("show p0", "hide p0", "show p1"), events);
	}
}
