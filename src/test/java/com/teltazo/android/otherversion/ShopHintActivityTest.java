/*
 * Tests the store-notice editor. The current notice comes in the "FriendlyWords" extra and is
 * shown as the hint. Save refuses text that is only spaces, and sends the trimmed text to
 * Store/EditNotice while MainActivity's static progress dialog shows. Success finishes the screen;
 * failure keeps it open. In both cases the dialog is cleared to null.
 */
package com.teltazo.android.otherversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.teltazo.android.AppTestBase;
import com.teltazo.android.R;
import com.teltazo.android.activity.MainActivity;
import com.teltazo.android.activity.ShopHintActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShopHintActivityTest extends AppTestBase {

	private ShopHintActivity start() {
		loggedIn();
		// The extra is shown only as the hint, so the field itself starts empty.
		Intent intent = new Intent(context(), ShopHintActivity.class).putExtra("FriendlyWords", "本店新开张");
		return Robolectric.buildActivity(ShopHintActivity.class, intent).setup().get();
	}

	@Test
	public void newNoticeIsSavedForTheStore() throws Exception {
		ShopHintActivity activity = start();
		EditText text = (EditText) activity.findViewById(R.id.hintcontext);
		assertEquals("本店新开张", text.getHint().toString());
		// Text of only spaces counts as empty: the screen shows a toast, and no EditNotice request
		// reaches the server.
		text.setText("   ");
		activity.findViewById(R.id.hintsave_btn).performClick();
		waitForToast("请填写温馨提示后提交！");
		assertNull(server.last("Store/EditNotice", null));
		// Leading and trailing spaces are trimmed before saving, so the server stores "周一店休".
		text.setText(" 周一店休 ");
		activity.findViewById(R.id.hintsave_btn).performClick();
		// The progress dialog is a static field on MainActivity; it shows during the request and
		// is set to null once the request ends.
		assertTrue(MainActivity.progressDialog.isShowing());
		waitForToast("温馨提示修改成功");
		assertTrue(activity.isFinishing());
		assertNull(MainActivity.progressDialog);
		assertEquals("周一店休", server.store().getString("notice"));
	}

	@Test
	public void failedSaveKeepsTheEditorOpen() throws Exception {
		ShopHintActivity activity = start();
		((EditText) activity.findViewById(R.id.hintcontext)).setText("周一店休");
		// With the server failing, the save ends in the failure toast, the editor stays open, and
		// the stored notice keeps its old value.
		server.down = true;
		activity.findViewById(R.id.hintsave_btn).performClick();
		waitForToast("温馨提示修改失败");
		assertFalse(activity.isFinishing());
		assertNull(MainActivity.progressDialog);
		assertEquals("本店新开张，满50元免配送费", server.store().getString("notice"));
	}
}
