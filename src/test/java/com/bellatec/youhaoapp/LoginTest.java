/*
 * Exercises the login screen MainActivity with Robolectric against the test server: choosing a
 * server in FuWuQiActivity, the server's answers to a login, the local input checks, the app
 * update download and the 退出 action. The login helper types the credentials, taps 登录 and waits
 * until either a toast or a started screen appears, then returns that screen's intent or null.
 * Screens share state through SharedPreferences files such as fuwuqi_name_url, u and
 * login_name_mima, which tests clear or fill before starting a screen and read afterwards.
 */
package com.bellatec.youhaoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.bellatec.AppTestBase;
import com.bellatec.jishoukaoqin.KaoQinJieMianActivity;
import com.bellatec.other.CloseActivityClass;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	// The user has granted what PermissionUtil asks for, so the screens start without the request.
	@Before
	public void grantPermissions() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA);
	}

	private static SharedPreferences prefs(String name) {
		return context().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static void type(Activity a, String name, String mima) {
		((EditText) a.findViewById(R.id.login_nameedit)).setText(name);
		((EditText) a.findViewById(R.id.login_mimaedit)).setText(mima);
	}

	// Types name/password, taps 登录 and waits for the server's answer (a toast or a started screen).
	private static Intent login(MainActivity a, String name, String mima) {
		// Clearing earlier toasts makes the wait below end only on this login's answer.
		ShadowToast.reset();
		type(a, name, mima);
		click(a, R.id.login_button);
		Intent[] started = new Intent[1];
		// If a toast is already there, the || skips next(a), so started[0] stays null and a
		// refused login returns null.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null || (started[0] = next(a)) != null);
		return started[0];
	}

	private static String toastAfterClick(MainActivity a) {
		ShadowToast.reset();
		// There is no wait here: the checks in onClick toast before any request, so the toast is
		// already present when click returns.
		click(a, R.id.login_button);
		return ShadowToast.getTextOfLatestToast();
	}

	// choose a server from the list the server gives; the login screen shows its name.
	@Test
	public void choosesServer() {
		// With no saved server, the list is the only source of the name and both urls.
		prefs("fuwuqi_name_url").edit().clear().commit();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		click(main.get(), R.id.login_fuwuqiedit);
		Intent intent = next(main.get());
		assertEquals(FuWuQiActivity.class.getName(), intent.getComponent().getClassName());
		FuWuQiActivity fuwuqi = start(FuWuQiActivity.class, intent);
		ListView list = waitRows(fuwuqi, R.id.fuwuqi_listview, 2);
		tapRow(list, 0);
		assertTrue(fuwuqi.isFinishing());
		SharedPreferences p = prefs("fuwuqi_name_url");
		assertEquals("本地测试服务器", p.getString("fuwuqi_name", ""));
		// Choosing a server saves two addresses beside its name: youhao/ as fuwuqi_url and ny/ as
		// nyfuwuqi_url.
		assertEquals(server.base() + "youhao/", p.getString("fuwuqi_url", ""));
		assertEquals(server.base() + "ny/", p.getString("nyfuwuqi_url", ""));
		// Pause and resume make MainActivity show the newly saved name in login_fuwuqiedit.
		main.pause().resume();
		assertEquals("本地测试服务器", ((EditText) main.get().findViewById(R.id.login_fuwuqiedit)).getText().toString());
	}

	// admin logs in, u/u2 and the name are saved, TotaleActivity opens with biaozhi=denglu.
	@Test
	public void logsIn() {
		// u is cleared so that both ids must come from this login.
		prefs("u").edit().clear().commit();
		MainActivity main = start(MainActivity.class);
		Intent intent = login(main, "admin", "123456");
		assertEquals(TotaleActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("denglu", intent.getStringExtra("biaozhi"));
		assertEquals("u1001", prefs("u").getString("u", ""));
		assertEquals("u2001", prefs("u").getString("u2", ""));
		assertEquals("admin", prefs("login_name_mima").getString("login_name", ""));
		assertTrue(main.isFinishing());
	}

	// Login, the server's other answers: wrong password, disabled user, a driver goes to attendance.
	@Test
	public void loginAnswers() {
		MainActivity main = start(MainActivity.class);
		// A refused login starts no screen, so login returns null and the toast holds the reason.
		assertNull(login(main, "admin", "654321"));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(login(main, "jinyong", "123456"));
		assertEquals("此用户已禁用，请联系管理员", ShadowToast.getTextOfLatestToast());
		Intent intent = login(main, "siji", "123456");
		assertEquals(KaoQinJieMianActivity.class.getName(), intent.getComponent().getClassName());
		// The driver's own id is saved under u before attendance opens.
		assertEquals("u1003", prefs("u").getString("u", ""));
	}

	// Rule: the checks in MainActivity.onClick before any request.
	@Test
	public void loginChecks() {
		// The controller is kept because pause().resume() is what makes the screen reread the
		// changed server prefs below.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		type(main, "", "123456");
		assertEquals("用户名为空", toastAfterClick(main));
		// A space inside the name is enough to reject it.
		type(main, "ad min", "123456");
		assertEquals("用户名不正确", toastAfterClick(main));
		type(main, "admin", "");
		assertEquals("密码为空", toastAfterClick(main));
		prefs("fuwuqi_name_url").edit().clear().commit();
		c.pause().resume();
		type(main, "admin", "123456");
		assertEquals("没有选择服务器", toastAfterClick(main));
		// A name saved alone, with no urls beside it, gives 服务器不正确 rather than 没有选择服务器.
		prefs("fuwuqi_name_url").edit().putString("fuwuqi_name", "未开通的服务器").commit();
		c.pause().resume();
		type(main, "admin", "123456");
		assertEquals("服务器不正确", toastAfterClick(main));
		// None of the five checks started a screen.
		assertNull(next(main));
	}

	// server version 1.1 ≠ 1.0 → 有新版本 → 立即更新 downloads update.apk and starts its install.
	@Test
	public void updatesApp() {
		// Mounted external storage lets the download write update.apk.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = start(MainActivity.class);
		// The update dialog comes up on its own after start, from the version check.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新版本", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> !pd.isShowing());
		// Max and progress both being 20480 show the whole file was counted before the dialog
		// closed.
		assertEquals(20480, pd.getMax());
		assertEquals(20480, pd.getProgress());
		Intent install = next(main);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Environment.getExternalStorageDirectory(), "update.apk");
		assertEquals(apk.getPath(), install.getData().getPath());
		assertEquals(20480, apk.length());
	}

	// 更多 → 退出 finishes every registered screen and empties the list.
	@Test
	public void exits() {
		// activityList is static, so screens left from earlier tests are removed before counting.
		CloseActivityClass.activityList.clear();
		TotaleActivity totale = start(TotaleActivity.class);
		FuWuQiActivity other = start(FuWuQiActivity.class);
		click(totale, R.id.totale_tab_gengduo);
		assertTrue(totale.findViewById(R.id.totale_tuichu).isShown());
		assertFalse(totale.isFinishing());
		click(totale, R.id.totale_tuichu);
		assertTrue(totale.isFinishing());
		// other finishes too, though 退出 was tapped in totale, because both are registered in
		// activityList.
		assertTrue(other.isFinishing());
		assertTrue(CloseActivityClass.activityList.isEmpty());
	}
}
