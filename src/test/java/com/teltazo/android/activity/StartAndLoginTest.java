/*
 * Tests the splash routing and the login form against the stub server. The splash is timed: after
 * 1.4 s of looper time nothing has started, and by 1.6 s it is finishing and has started login or
 * main, depending on the saved member prefs. Login cases cover a success that stores the store
 * fields and starts push, a wrong password, an empty account, an unreachable server, and a reply
 * that carries no data.
 */
package com.teltazo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.baidu.android.pushservice.PushManager;
import com.teltazo.android.AppTestBase;
import com.teltazo.android.R;
import com.teltazo.stub.StubServer;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartAndLoginTest extends AppTestBase {

	private String startFlash() {
		FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
		// This checks the lower bound of the splash delay: nothing may have started yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertEquals(null, shadowOf(flash).peekNextStartedActivity());
		// 200 ms more, 1.6 s in all, must be past the delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(flash.isFinishing());
		return shadowOf(flash).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void splashOpensLoginWithoutSavedLogin() {
		assertEquals(LoginActivity.class.getName(), startFlash());
	}

	@Test
	public void splashOpensMainWhenLoggedIn() {
		loggedIn();
		assertEquals(MainActivity.class.getName(), startFlash());
	}

	private LoginActivity logIn(String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.name_text)).setText(account);
		((EditText) login.findViewById(R.id.psw_text)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	@Test
	public void loginSavesTheStoreAndOpensMain() {
		// The flag is static and would survive from earlier tests, so it is cleared before
		// checking that login sets it.
		PushManager.started = false;
		LoginActivity login = logIn("shop01", "123456");
		assertEquals(MainActivity.class.getName(), waitForNextActivity(login));
		SharedPreferences member = context().getSharedPreferences("member", Context.MODE_PRIVATE);
		assertEquals("8001", member.getString("channelid", null));
		assertEquals("1", member.getString("Storied", null));
		assertEquals("川味小馆", member.getString("storename", null));
		assertEquals("成都", member.getString("storelocation", null));
		assertEquals(1, member.getInt("partnerID", -1));
		assertTrue(PushManager.started);
		// The stub records each request by path and action, and the password goes out as pwd.
		assertEquals("123456", server.last("Handle/UserHandler.ashx", "login").get("pwd"));
	}

	@Test
	public void loginRefusesWrongPasswordEmptyAccountAndNoServer() {
		// Each case builds a fresh login screen, and each toast is waited for in turn, so each one
		// must become the latest toast.
		logIn("shop01", "654321");
		waitForToast("用户名或者密码错误，请从新输入");
		logIn("", "123456");
		waitForToast("请输入用户名!");
		server.down = true;
		logIn("shop01", "123456");
		waitForToast("请检查网络连接!");
		// -1 as the default shows that none of the failed attempts wrote partnerID.
		assertEquals(-1, context().getSharedPreferences("member", Context.MODE_PRIVATE).getInt("partnerID", -1));
	}

	@Test
	public void loginAnsweredWithoutDataStaysOnLogin() throws Exception {
		// on returns the route it replaces; the finally block puts it back so normal login answers
		// return.
		StubServer.Route real = server.on("Handle/UserHandler.ashx#login", req -> StubServer.ok(null));
		try {
			LoginActivity login = logIn("shop01", "123456");
			// A reply with no data is treated as a bad login, not as a success.
			waitForToast("用户名或者密码错误，请从新输入");
			assertNull(shadowOf(login).getNextStartedActivity());
		} finally {
			server.on("Handle/UserHandler.ashx#login", real);
		}
	}
}
