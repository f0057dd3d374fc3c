package com.bellatec.youhaoapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import server.AppServer;

/**
 * The start: runs the app in its host (Robolectric) against the server stand-in on a free port.
 * `mvn -q test-compile exec:exec@shot [-Dshot.activity=...] [-Dshot.out=...] [-Dshot.login=user/password]`
 * Shows the launcher Activity, prints the texts on the screen and writes a screenshot; with
 * shot.login it does what a user does on the login screen (choose the first server, type the user
 * and password, tap 登录) and shows the screen the login leads to.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	public static void main(String[] args) {
		System.setProperty("shot.activity", args[0]);
		System.setProperty("shot.out", args[1]);
		System.exit(JUnitCore.runClasses(AppLauncher.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		AppServer server = AppServer.start(0);
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putString("fuwuqi_list_url", server.base() + "xxdz/ServersUrl.action")
				.putString("update_url", server.base() + "BeidouOA/").commit();
		ActivityController<? extends Activity> controller = Robolectric
				.buildActivity(Class.forName(System.getProperty("shot.activity")).asSubclass(Activity.class)).setup();
		Activity shown = controller.get();
		String login = System.getProperty("shot.login", "");
		if (shown instanceof MainActivity && login.contains("/")) {
			shown.findViewById(R.id.login_fuwuqiedit).performClick();
			Activity fuwuqi = Robolectric.buildActivity(FuWuQiActivity.class, shadowOf(shown).getNextStartedActivity())
					.setup().get();
			ListView list = fuwuqi.findViewById(R.id.fuwuqi_listview);
			settle();
			list.performItemClick(null, 0, 0);
			controller.pause().resume();
			((EditText) shown.findViewById(R.id.login_nameedit)).setText(login.split("/")[0]);
			((EditText) shown.findViewById(R.id.login_mimaedit)).setText(login.split("/")[1]);
			shown.findViewById(R.id.login_button).performClick();
			settle();
			Intent next = shadowOf(shown).getNextStartedActivity();
			if (next != null) {
				shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
			}
		}
		settle();
		System.out.println("== " + shown.getClass().getName());
		printTexts(shown.getWindow().getDecorView());
		View root = shown.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(System.getProperty("shot.out"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + System.getProperty("shot.out"));
		server.stop();
	}

	// Lets the app's worker threads answer and their handlers run on the main looper.
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
