package com.teltazo.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.teltazo.stub.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Starts the stub server once per sandbox and points the app at it; helpers shared by the tests. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostShadows.SdkSandboxActivityAuthority.class, HostShadows.RealTabHost.class, HostShadows.RealTabSpec.class,
		HostShadows.RealActivityGroup.class, HostShadows.RealTabActivity.class })
public abstract class AppTestBase {
	protected static final StubServer server;

	static {
		try {
			// Port 0 lets the system pick a free port. The static block runs once per sandbox
			// class loader.
			server = new StubServer(0).start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// This is set before any test builds an activity, so app code reading the property finds
		// the stub.
		System.setProperty("teltazo.server", server.base());
	}

	@Before
	public void resetServer() throws Exception {
		server.reset();
		// The field is static, so a dialog left over from an earlier test would otherwise carry
		// into this one.
		com.teltazo.android.activity.MainActivity.progressDialog = null;
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** member prefs as a login leaves them */
	protected static void loggedIn() {
		context().getSharedPreferences("member", Context.MODE_PRIVATE).edit().putString("channelid", "8001")
				.putString("Storied", "1").putString("storename", "川味小馆").putString("storelocation", "成都")
				.putString("name", "shop01").putString("password", "123456").putString("passdworld", "123456")
				.putInt("partnerID", 1).commit();
	}

	/** runs the main looper until the condition holds (workers post to it), at most 10 s */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first runs whatever workers have already posted, so a condition that is
			// already true returns without sleeping.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition gets one more check after the deadline before the assertion fails.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				// The pause lets worker threads move on between looper runs.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	protected static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** waits until the activity has started another one and gives its class name */
	protected static String waitForNextActivity(Activity activity) {
		// Peek leaves the intent queued. The get that follows takes it off.
		waitFor("next activity", () -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}
}
