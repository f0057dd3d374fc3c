package com.bellatec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatec.youhaoapp.R;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import server.AppServer;

/** Runs the app in Robolectric against the server stand-in, logged in as admin (u1001). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static AppServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void pointAppAtServer() {
		context().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putString("fuwuqi_list_url", server.base() + "xxdz/ServersUrl.action")
				.putString("update_url", server.base() + "BeidouOA/").commit();
		context().getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE).edit()
				.putString("fuwuqi_name", "本机").putString("fuwuqi_url", server.base() + "youhao/")
				.putString("nyfuwuqi_url", server.base() + "ny/").commit();
		context().getSharedPreferences("u", Context.MODE_PRIVATE).edit()
				.putString("u", "u1001").putString("u2", "u2001").commit();
	}

	/** A server on 127.0.0.1 that answers every request with body (for answers the stand-in never gives); returns its base url. */
	protected static String answering(String body) throws Exception {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		s.start();
		return "http://127.0.0.1:" + s.getAddress().getPort() + "/";
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(context(), cls));
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper while the app's worker threads answer, until cond holds (10 s at most). */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (cond.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until the list shows at least n rows. */
	protected static ListView waitRows(Activity a, int id, int n) {
		ListView list = a.findViewById(id);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= n);
		return list;
	}

	protected static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue(v.performClick());
		ShadowLooper.idleMainLooper();
	}

	/** Taps 确定 of the open time dialog; a user can tap it only while it has a height. */
	protected static void confirmTime() {
		View ok = ShadowDialog.getLatestDialog().findViewById(R.id.timedialog_quediangBu);
		assertTrue("确定 has no height", ok.getHeight() > 0);
		assertTrue(ok.performClick());
		ShadowLooper.idleMainLooper();
	}

	/** Row i of the list as its adapter draws it now. */
	protected static View rowView(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps a row as the user does. */
	protected static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		ShadowLooper.idleMainLooper();
	}
}
