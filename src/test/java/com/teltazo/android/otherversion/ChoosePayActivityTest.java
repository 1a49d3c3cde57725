/*
 * Tests the payment-method picker. Each test starts the screen with a "paytype" extra, taps a
 * checkbox or the back button, then checks which boxes are ticked. It also checks that the screen
 * is finishing and hands back a result code plus a "paytype" extra. As the assertions show, code
 * "1" ticks the cash box, "2" the ali box and "3" the wx box, and a tapped box returns its own
 * code.
 */
package com.teltazo.android.otherversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.teltazo.android.AppTestBase;
import com.teltazo.android.R;
import com.teltazo.android.activity.ChoosePayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChoosePayActivityTest extends AppTestBase {

	/**
	 * Builds the activity through create, start and resume with the code in the "paytype" extra,
	 * so its boxes already reflect that code when the test reads them.
	 */
	private ChoosePayActivity start(String paytype) {
		Intent intent = new Intent(context(), ChoosePayActivity.class).putExtra("paytype", paytype);
		return Robolectric.buildActivity(ChoosePayActivity.class, intent).setup().get();
	}

	private String checked(ChoosePayActivity activity) {
		// Joins the names of the ticked boxes with spaces and trims the end, so one ticked box
		// gives "ali" and none gives an empty string; a wrong extra ticking two boxes would show
		// as "cash ali".
		String s = "";
		s += ((CheckBox) activity.findViewById(R.id.pay_method_cash)).isChecked() ? "cash " : "";
		s += ((CheckBox) activity.findViewById(R.id.pay_method_ali)).isChecked() ? "ali " : "";
		s += ((CheckBox) activity.findViewById(R.id.pay_method_wx)).isChecked() ? "wx " : "";
		return s.trim();
	}

	/**
	 * A tap on a method both sets the result and finishes the screen, so no separate confirm step
	 * is checked.
	 */
	private void assertResult(ChoosePayActivity activity, String paytype) {
		assertTrue(activity.isFinishing());
		assertEquals(0x222, shadowOf(activity).getResultCode());
		assertEquals(paytype, shadowOf(activity).getResultIntent().getStringExtra("paytype"));
	}

	@Test
	public void tappedMethodIsTheOnlyOneCheckedAndReturned() throws Exception {
		ChoosePayActivity activity = start("2");
		assertEquals("ali", checked(activity));
		// Starting on ali and tapping wx leaves wx as the single ticked box and ends the screen
		// with "3".
		activity.findViewById(R.id.pay_method_wx).performClick();
		assertEquals("wx", checked(activity));
		assertResult(activity, "3");
	}

	@Test
	public void tappingTheCurrentChoiceKeepsIt() throws Exception {
		ChoosePayActivity activity = start("1");
		// Tapping the box that is already ticked keeps it ticked instead of clearing it, and still
		// returns "1".
		activity.findViewById(R.id.pay_method_cash).performClick();
		assertEquals("cash", checked(activity));
		assertResult(activity, "1");
	}

	@Test
	public void backReturnsTheGivenValue() throws Exception {
		ChoosePayActivity activity = start("3");
		// Back returns the code the screen was started with, "3", and leaves the ticks as they
		// were.
		activity.findViewById(R.id.pay_back).performClick();
		assertEquals("wx", checked(activity));
		assertFalse(((CheckBox) activity.findViewById(R.id.pay_method_cash)).isChecked());
		assertResult(activity, "3");
	}
}
