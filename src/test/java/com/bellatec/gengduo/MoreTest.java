/*
 * Robolectric tests of the alarm service, the 更多 tab, the alarm popup, fault repair and driver
 * attendance. They run against the AppServer that AppTestBase starts, or against small local
 * HttpServers that record requests or answer with error pages. Each test drives real screens: it
 * starts an activity, clicks or taps views, reads the started intent with next(), starts that
 * intent as the next activity, and uses waitFor while worker threads answer. pollAlarms starts
 * MyService the way TotaleActivity does and blocks until MyApplication.msg_new turns true, so
 * tests that need stored alarms call it first.
 */
package com.bellatec.gengduo;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatec.AppTestBase;
import com.bellatec.jiankong.JianKongGuiJiHuiFangActivity;
import com.bellatec.jiankong.YouXiangBanLvBaoJingActivity;
import com.bellatec.jishoukaoqin.KaoQinJieMianActivity;
import com.bellatec.other.HttpGetRequest;
import com.bellatec.other.MyService;
import com.bellatec.tongji.PhotoActivity;
import com.bellatec.tongji.TongJiXuanZeCheLiangActivity;
import com.bellatec.youhaoapp.MyApplication;
import com.bellatec.youhaoapp.R;
import com.bellatec.youhaoapp.TotaleActivity;
import com.sun.net.httpserver.HttpServer;
import com.yzq.zxinglibrary.android.CaptureActivity;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class MoreTest extends AppTestBase {

	@Before
	public void noMessages() {
		// These static counters outlive each test in the same process; pollAlarms waits for
		// msg_new to turn true, so it has to start false.
		MyApplication.msg_new = false;
		MyApplication.msg_count = 0;
	}

	// the service stores today's alarms, counts them and notifies; 更多 of the open main screen shows 消息(35); the messages screen lists and clears them
	@Test
	public void alarmServiceAndMessages() {
		TotaleActivity t = start(TotaleActivity.class);
		pollAlarms();
		// Stored records are joined by ";" in the baojingxinxi preference, and each record is a
		// comma-separated row.
		String[] recs = prefs("shishibaojing").getString("baojingxinxi", "").split(";");
		assertEquals(35, recs.length);
		// Dates are removed before comparing because they change with the day the test runs.
		assertEquals("京A10005,断电报警,主电源断开,06:10:00,06:20:00,北京市丰台区南三环西路,105",
				recs[0].replaceAll("\\d{4}-\\d\\d-\\d\\d ", ""));
		// lastid must be a positive integer with no leading zero, meaning the service has moved
		// past its default.
		assertTrue(prefs("baojingid").getString("lastid", "0").matches("[1-9]\\d*"));
		assertTrue(MyApplication.msg_new);
		assertEquals(35, MyApplication.msg_count);
		Notification n = shadowOf(context().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("接收到实时报警信息", n.extras.getString(Notification.EXTRA_TEXT));

		click(t, R.id.totale_tab_gengduo);
		assertEquals("消息(35)", text(t, R.id.totale_xiaoxi));
		click(t, R.id.totale_xiaoxi);
		// Robolectric does not launch the next activity by itself, so the screen is started from
		// the intent the click produced.
		GengDuoShiShiBaoJingActivity m = start(GengDuoShiShiBaoJingActivity.class, next(t));
		ListView list = m.findViewById(R.id.shouyeyouhao_listview);
		assertEquals(35, list.getAdapter().getCount());
		// The list shows the stored records in stored order, and opening it resets both unread
		// counters.
		assertEquals(recs[34], list.getAdapter().getItem(34));
		assertEquals(0, MyApplication.msg_count);
		assertTrue(!MyApplication.msg_new);
	}

	// past midnight: a service started the day before polls the current day; destroy stops its timer
	@Test
	public void alarmTimerNextDayAndDestroy() throws Exception {
		ServiceController<MyService> s = pollAlarms();
		// The service's private timer Handler and Runnable are read by reflection, so renaming
		// those fields breaks this test.
		Handler h = (Handler) field(s.get(), "timer_handler").get(s.get());
		Runnable r = (Runnable) field(s.get(), "timer_runNable").get(s.get());
		// Waits until the repeat poll is queued on h before the service's fields are changed.
		waitFor(() -> h.hasCallbacks(r));
		// Puts yesterday's date with 23:59:59 into the service's et field.
		field(s.get(), "et").set(s.get(), LocalDate.now().minusDays(1) + " 23:59:59");
		// Advances the main looper clock 15 seconds so the queued runnable comes due.
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		String day = LocalDate.now().toString();
		// Waits for any log line naming et, then requires the line whose window covers the whole
		// of today.
		waitFor(() -> ShadowLog.getLogsForTag("tag").stream().anyMatch(l -> l.msg.contains(", et=")));
		assertTrue(ShadowLog.getLogsForTag("tag").stream()
				.anyMatch(l -> l.msg.contains("bt=" + day + " 00:00:00, et=" + day + " 23:59:59")));
		s.destroy();
		// Destroying the service must remove the pending runnable.
		assertTrue(!h.hasCallbacks(r));
	}

	// rule: a record keeps missing fields empty in place (7 fields); lastid = last row's id, sent by the next poll
	@Test
	public void serviceRecordsAndLastId() throws Exception {
		List<String> asked = new CopyOnWriteArrayList<>();
		HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fake.createContext("/", ex -> {
			// Each POST body is kept URL-decoded so later checks can search its form fields.
			asked.add(URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), UTF_8), UTF_8));
			// Only the first request gets rows; later ones get an empty data array. The second row
			// has only id, s1, d1 and a null p1.
			byte[] b = (asked.size() > 1 ? "{\"data\":[]}"
					: "{\"data\":[{\"id\":5,\"cphm\":\"京A10002\",\"s1\":\"ACC\",\"s2\":\"ACC开\",\"d1\":\"D1\",\"d2\":\"D2\","
							+ "\"p1\":\"P\",\"vhcid\":102},{\"id\":7,\"s1\":\"断电报警\",\"d1\":\"D3\",\"p1\":null}]}").getBytes(UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		fake.start();
		try {
			prefs("fuwuqi_name_url").edit().putString("fuwuqi_url", "http://127.0.0.1:" + fake.getAddress().getPort() + "/").commit();
			ServiceController<MyService> s = pollAlarms();
			// Records hold seven fields in the order cphm, s1, s2, d1, d2, p1, vhcid; the second
			// row yields ",断电报警,,D3,,," because its five missing fields, the null p1 among them,
			// stay as empty slots, and id is not stored at all.
			assertEquals("京A10002,ACC,ACC开,D1,D2,P,102;,断电报警,,D3,,,", prefs("shishibaojing").getString("baojingxinxi", ""));
			assertEquals("7", prefs("baojingid").getString("lastid", ""));
			assertEquals(2, MyApplication.msg_count);
			// A second start command triggers another poll, whose body must carry lastid=7 where
			// the first carried 0.
			s.startCommand(0, 2);
			waitFor(() -> asked.size() == 2);
			assertTrue(asked.get(0).contains("&lastid=0&"));
			assertTrue(asked.get(1).contains("&lastid=7&"));
		} finally {
			fake.stop(0);
		}
	}

	// an OIL_sensor row opens the popup: details, track 30/60 min, scene photos, snapshot list
	@Test
	public void fuelTankAlarmPopup() {
		pollAlarms();
		TotaleActivity t = start(TotaleActivity.class);
		// The intent checked below carries heiveo "80", the value getHeiVeo gives for 101, so the
		// test waits until the main screen's vehicle list has arrived.
		waitFor(() -> t.getHeiVeo("101").equals("80"));
		GengDuoShiShiBaoJingActivity m = start(GengDuoShiShiBaoJingActivity.class);
		ListView list = m.findViewById(R.id.shouyeyouhao_listview);
		tapRow(list, rowOf(list, "京A10001,OIL_sensor,"));
		Intent i = next(m);
		assertEquals(YouXiangBanLvBaoJingActivity.class.getName(), i.getComponent().getClassName());
		String[] d = i.getStringArrayExtra("baojingdata");
		// The tapped record travels as seven strings, with the vehicle id at index 6.
		assertEquals(7, d.length);
		assertEquals("101", d[6]);
		assertEquals("80", i.getStringExtra("heiveo"));

		YouXiangBanLvBaoJingActivity p = start(YouXiangBanLvBaoJingActivity.class, i);
		assertEquals("车牌号:京A10001", text(p, R.id.youxiangbanlvbaojing_cphm));
		assertEquals("油量变化:ADD", text(p, R.id.youxiangbanlvbaojing_youliang));
		assertTrue(text(p, R.id.youxiangbanlvbaojing_baojingtime).matches("报警时间:\\d{4}-\\d\\d-\\d\\d 11:30:00"));
		// 45 minutes is the time from 11:30:00 in field 3 to 12:15:00 in field 4.
		assertEquals("停车时长:45分", text(p, R.id.youxiangbanlvbaojing_tingcheshichang));
		click(p, R.id.youxiangbanlvbaojing_guijibanxiaoshi);
		Intent g = next(p);
		assertEquals(JianKongGuiJiHuiFangActivity.class.getName(), g.getComponent().getClassName());
		// The two track buttons set starttime 30 and 60 minutes before field 4, for example
		// 12:15:00 gives 11:45:00 and 11:15:00; endtime is field 4 itself.
		assertEquals(d[4].replace("12:15:00", "11:45:00"), g.getStringExtra("starttime"));
		assertEquals(d[4], g.getStringExtra("endtime"));
		assertEquals("101", g.getStringExtra("vhcid"));
		assertEquals("80", g.getStringExtra("hei_veo"));
		click(p, R.id.youxiangbanlvbaojing_guijiyixiaoshi);
		assertEquals(d[4].replace("12:15:00", "11:15:00"), next(p).getStringExtra("starttime"));

		click(p, R.id.youxiangbanlvbaojing_xianchangzhaopian);
		Intent[] ph = new Intent[1];
		// The photo screen opens only after a network answer, so next() is polled until it returns
		// an intent; the one-element array lets the lambda keep that intent.
		waitFor(() -> (ph[0] = next(p)) != null);
		assertEquals(PhotoActivity.class.getName(), ph[0].getComponent().getClassName());
		assertTrue(ph[0].getStringExtra("pra").contains("\"filename\":\"v101_"));
		click(p, R.id.youxiangbanlvbaojing_chakandianpaiphone);
		ListView photos = waitRows(p, R.id.youxiangbanlvbaojing_listview, 3);
		ShadowLooper.idleMainLooper();
		assertEquals(3, photos.getAdapter().getCount());
		tapRow(photos, 0);
		// Tapping a snapshot row must make youxiangbanlvbaojing_linear visible.
		assertEquals(View.VISIBLE, p.findViewById(R.id.youxiangbanlvbaojing_linear).getVisibility());
	}

	// rule: the popup's GET helper asks the full address as given and returns the answer
	@Test
	public void getRequestKeepsAddress() {
		String r = new HttpGetRequest(context()).httpGetRequest(server.base() + "BeidouOA/update.json");
		// String.valueOf turns a null answer into "null", so the assert fails with a message
		// instead of throwing.
		assertTrue(r, String.valueOf(r).contains("\"version\":\"1.1\""));
	}

	// rule: rows other than OIL_sensor open nothing; an alarm without photos (LINE_ERROR) toasts 无照片
	@Test
	public void popupRowsAndNoPhotos() {
		pollAlarms();
		TotaleActivity t = start(TotaleActivity.class);
		waitFor(() -> t.getHeiVeo("103").equals("60"));
		GengDuoShiShiBaoJingActivity m = start(GengDuoShiShiBaoJingActivity.class);
		ListView list = m.findViewById(R.id.shouyeyouhao_listview);
		tapRow(list, rowOf(list, "京A10005,断电报警,"));
		tapRow(list, rowOf(list, "京A10003,ACC,"));
		// Neither tap on a row that is not OIL_sensor may start anything, and next() returns null
		// when nothing was started.
		assertNull(next(m));
		// The longer prefix picks the LINE_ERROR row among that vehicle's OIL_sensor rows.
		tapRow(list, rowOf(list, "京A10003,OIL_sensor,LINE_ERROR,"));
		YouXiangBanLvBaoJingActivity p = start(YouXiangBanLvBaoJingActivity.class, next(m));
		click(p, R.id.youxiangbanlvbaojing_chakandianpaiphone);
		waitFor(() -> "无照片".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ListView) p.findViewById(R.id.youxiangbanlvbaojing_listview)).getAdapter().getCount());
	}

	// rule: an unparsable alarm time gives 0 parked minutes
	@Test
	public void parkedMinutesOfUnparsableTime() {
		assertEquals("停车时长:0分", parked("2026-01-01 10:00:00", "2026-01-02"));
	}

	// pick vehicles for a repair report, report it, open the history
	@Test
	public void faultRepair() {
		TotaleActivity t = start(TotaleActivity.class);
		click(t, R.id.totale_guzhang);
		GengDuoGuZhangBaoXiuActivity b = start(GengDuoGuZhangBaoXiuActivity.class, next(t));
		click(b, R.id.gengduoguzhangbaoxiu_baoxiu);
		// A report with no vehicles chosen is refused with a toast.
		assertEquals("请选择报修车辆", ShadowToast.getTextOfLatestToast());
		click(b, R.id.gengduoguzhangbaoxiu_xuanzeche);
		// The picker is opened for a result; the test carries its result code and intent back into
		// b by hand with receiveResult.
		Intent pick = shadowOf(b).getNextStartedActivityForResult().intent;
		TongJiXuanZeCheLiangActivity x = start(TongJiXuanZeCheLiangActivity.class, pick);
		waitFor(() -> x.findViewById(R.id.tongjixuanzecheliang_progressbar).getVisibility() == View.GONE);
		click(x, R.id.tongjixuanzecheliang_quanxuan);
		click(x, R.id.tongjixuanzecheliang_queding);
		shadowOf(b).receiveResult(pick, shadowOf(x).getResultCode(), shadowOf(x).getResultIntent());
		ListView list = b.findViewById(R.id.gengduoguzhangbaoxiu_listview);
		// Select-all fills six rows, plates ending 1 to 6, followed by a seventh row holding the
		// end-of-list text.
		for (int k = 0; k < 6; k++) {
			assertEquals("京A1000" + (k + 1), text(rowView(list, k), R.id.item_onetextview_text1));
		}
		assertEquals("全部加载完成", text(rowView(list, 6), R.id.item_fenyejiazai_text));
		click(b, R.id.gengduoguzhangbaoxiu_baoxiu);
		assertEquals("上报成功,请等候联系", ShadowToast.getTextOfLatestToast());
		click(b, R.id.biaoti_title_right);
		GengDuoGuZhangLiShiJiluActivity h = start(GengDuoGuZhangLiShiJiluActivity.class, next(b));
		assertEquals(10, ((ListView) h.findViewById(R.id.gengduoguzhanglishijilu_listview)).getAdapter().getCount());
	}

	// the driver signs on with the scanned vehicle code, then signs off
	@Test
	public void driverAttendance() {
		// Switches to the driver account for this test only; pointAppAtServer puts u1001 back
		// before the next test.
		prefs("u").edit().putString("u", "u1003").putString("u2", "u2003").commit();
		KaoQinJieMianActivity k = start(KaoQinJieMianActivity.class);
		waitFor(() -> text(k, R.id.kaoqinjiemian_nametext).equals("张师傅"));
		assertEquals("京A10006", text(k, R.id.kaoqinjiemian_cheidtext));
		assertEquals(View.GONE, k.findViewById(R.id.kaoqinjiemian_tishitextview).getVisibility());
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(39.942);
		loc.setLongitude(116.43);
		loc.setTime(System.currentTimeMillis());
		// Feeds a GPS fix to the LocationManager shadow so the screen has a position before the
		// button is tapped.
		shadowOf(context().getSystemService(LocationManager.class)).simulateLocation(loc);
		ShadowLooper.idleMainLooper();

		// The 打卡 label is the second child of the image button's parent; it is tapped by touch
		// rather than clicked, so the touch has to land inside its bounds.
		TextView word = (TextView) ((ViewGroup) k.findViewById(R.id.kaoqinjiemian_imagebutton).getParent()).getChildAt(1);
		assertEquals("打卡", word.getText().toString());
		tap(k, word);
		confirm("确定要上班吗?");
		// Sign-on first opens the code scanner for a result, and the scanned text comes back under
		// codedContent.
		Intent scan = shadowOf(k).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		shadowOf(k).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", "86000000106"));
		waitFor(() -> title().equals("恭喜您,上班成功!"));
		// youxiangbanlvbaojing-style hint view kaoqinjiemian_tishitextview is shown while signed
		// on and hidden again after sign-off.
		assertEquals(View.VISIBLE, k.findViewById(R.id.kaoqinjiemian_tishitextview).getVisibility());

		tap(k, word);
		confirm("确定要下班吗?");
		waitFor(() -> title().equals("恭喜您,下班成功!"));
		assertEquals(View.GONE, k.findViewById(R.id.kaoqinjiemian_tishitextview).getVisibility());
	}

	// rule: an answer that is not JSON (an error page) ends the overlay and tells the driver: info load, sign-on, sign-off
	@Test
	public void attendanceNonJsonAnswersEndLoading() throws Exception {
		// While state[0] is null every request gets an HTML page; once it is set, SgDriver.do
		// alone answers with JSON carrying that state.
		String[] state = { null };
		HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fake.createContext("/", ex -> {
			byte[] b = (state[0] != null && ex.getRequestURI().getPath().endsWith("/SgDriver.do")
					? "{\"ztm\":0,\"data\":{\"name\":\"张师傅\",\"state\":\"" + state[0] + "\"}}" : "<html>error</html>").getBytes(UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		fake.start();
		try {
			prefs("fuwuqi_name_url").edit().putString("nyfuwuqi_url", "http://127.0.0.1:" + fake.getAddress().getPort() + "/").commit();
			KaoQinJieMianActivity k = start(KaoQinJieMianActivity.class);
			// Even with every answer HTML, the first screen must drop its black overlay and show
			// the ztm toast.
			waitFor(() -> k.findViewById(R.id.kaoqinjiemian_blackview).getVisibility() == View.GONE);
			assertEquals("返回数据ztm不为0", ShadowToast.getTextOfLatestToast());
			// Each pass starts in one state and tries the opposite action: 下班 leads to 上班, which
			// needs a scan, and 上班 leads to 下班.
			for (String now : new String[] { "下班", "上班" }) {
				state[0] = now;
				KaoQinJieMianActivity a = start(KaoQinJieMianActivity.class);
				waitFor(() -> text(a, R.id.kaoqinjiemian_nametext).equals("张师傅"));
				Location loc = new Location(LocationManager.GPS_PROVIDER);
				loc.setLatitude(39.942);
				loc.setLongitude(116.43);
				shadowOf(context().getSystemService(LocationManager.class)).simulateLocation(loc);
				ShadowLooper.idleMainLooper();
				String act = now.equals("下班") ? "上班" : "下班";
				tap(a, ((ViewGroup) a.findViewById(R.id.kaoqinjiemian_imagebutton).getParent()).getChildAt(1));
				confirm("确定要" + act + "吗?");
				if (act.equals("上班")) {
					Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
					shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", "86000000106"));
				}
				// The action request itself gets HTML, so the dialog must report failure for that
				// action with the overlay already gone.
				waitFor(() -> title().equals("ztm不为0," + act + "失败,请重试!"));
				assertEquals(View.GONE, a.findViewById(R.id.kaoqinjiemian_blackview).getVisibility());
			}
		} finally {
			fake.stop(0);
		}
	}

	/** Starts MyService as TotaleActivity does and waits for its first poll to be stored. */
	private static ServiceController<MyService> pollAlarms() {
		ServiceController<MyService> s = Robolectric.buildService(MyService.class,
				new Intent(context(), MyService.class)).create().startCommand(0, 1);
		// Waits on msg_new, which noMessages resets before each test, so a true value comes from
		// this poll.
		waitFor(() -> MyApplication.msg_new);
		return s;
	}

	/**
	 * getDeclaredField looks only at the runtime class itself, not its superclasses; setAccessible
	 * opens private fields.
	 */
	private static Field field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static SharedPreferences prefs(String name) {
		return context().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Touches the screen at the middle of v, as a finger does. */
	private static void tap(Activity a, View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The centre of v in window coordinates; the events go to the decor view so its hit test
		// finds whatever view lies at that point.
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		View root = a.getWindow().getDecorView();
		// DOWN at time 0 and UP 10 ms later at the same point make a short tap.
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Returns the index of the first row whose item starts with prefix, so items must be Strings;
	 * fails the test when no row matches.
	 */
	private static int rowOf(ListView list, String prefix) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((String) list.getAdapter().getItem(i)).startsWith(prefix)) {
				return i;
			}
		}
		throw new AssertionError("no row " + prefix);
	}

	/**
	 * Opens the popup with a seven-field OIL_sensor record whose fields 3 and 4 are from and to,
	 * and returns its parked-time text.
	 */
	private static String parked(String from, String to) {
		Intent i = new Intent(context(), YouXiangBanLvBaoJingActivity.class).putExtra("heiveo", "80")
				.putExtra("baojingdata", new String[] { "京A10001", "OIL_sensor", "LEAK", from, to, "", "101" });
		return text(start(YouXiangBanLvBaoJingActivity.class, i), R.id.youxiangbanlvbaojing_tingcheshichang);
	}

	/**
	 * Empty string when no alert dialog exists yet, so waitFor can poll it before any dialog has
	 * been shown.
	 */
	private static String title() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? "" : String.valueOf(shadowOf(d).getTitle());
	}

	private static void confirm(String title) {
		assertEquals(title, title());
		// After the title check, presses the positive button and runs the looper so its handler
		// finishes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}
}
