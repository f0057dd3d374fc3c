/*
 * Robolectric tests drive the vehicle-monitoring screens end to end: the 监控 tab of TotaleActivity
 * with its markers and info panel, the track time-range screen, the track playback map and the
 * navigation screen. The helpers reach each screen the way a user does. monitor() opens the tab
 * and waits for the markers, and huiFang() takes the Intent started by the time screen's button,
 * starts the playback from it and waits for the drawn track. The tests check the extras passed
 * between screens (vhcid, hei_veo, times, coordinates) and what the maps show, advancing the main
 * looper to run the replay. Two tests point the saved "fuwuqi_url" preference at a local endpoint
 * to control the track answer and when it arrives.
 */
package com.bellatec.jiankong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.bellatec.AppTestBase;
import com.bellatec.youhaoapp.R;
import com.bellatec.youhaoapp.TotaleActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class MonitorTest extends AppTestBase {

	/**
	 * The id must name a MapView, or the cast fails.
	 */
	private static AMap map(Activity a, int id) {
		return ((MapView) a.findViewById(id)).getMap();
	}

	/**
	 * A tolerance of 1e-9 degrees lets coordinates parsed from the server's JSON compare equal to
	 * the literals.
	 */
	private static void assertAt(double lat, double lng, LatLng p) {
		assertEquals(lat, p.latitude, 1e-9);
		assertEquals(lng, p.longitude, 1e-9);
	}

	/** TotaleActivity on the 监控 tab with the six vehicle markers loaded. */
	private static ActivityController<TotaleActivity> monitor() {
		// setup() runs create, start and resume, so work tied to a resumed screen, such as the GPS
		// request checked later, has begun.
		ActivityController<TotaleActivity> c = Robolectric.buildActivity(TotaleActivity.class).setup();
		click(c.get(), R.id.totale_tab_jiankong);
		AMap map = map(c.get(), R.id.totale_mapview);
		// The markers come from an asynchronous request, so this polls until all six vehicles of
		// the test data are on the map.
		waitFor(() -> map.getMarkers().size() == 6);
		return c;
	}

	private static Intent guiJiTime(String vhcid, String heiVeo) {
		return new Intent(context(), JianKongGuiJiTimeActivity.class).putExtra("vhcid", vhcid).putExtra("hei_veo", heiVeo);
	}

	/** Starts the playback of today's track and waits until it is drawn. */
	private static JianKongGuiJiHuiFangActivity huiFang(String vhcid, String heiVeo) {
		JianKongGuiJiTimeActivity t = start(JianKongGuiJiTimeActivity.class, guiJiTime(vhcid, heiVeo));
		click(t, R.id.jiankongguijitime_button);
		// Robolectric records a started Intent instead of launching it, so the playback screen is
		// started here from that recorded Intent.
		JianKongGuiJiHuiFangActivity h = start(JianKongGuiJiHuiFangActivity.class, next(t));
		AMap map = map(h, R.id.jiankongguijihuifang_mapview);
		// A single polyline appears only once the track answer has arrived and been drawn.
		waitFor(() -> map.getPolylines().size() == 1);
		return h;
	}

	// 监控 map with one marker a vehicle, marker tap → panel, 轨迹回放 → time screen
	@Test
	public void monitorMapAndPanel() {
		TotaleActivity a = monitor().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.totale_jiankong).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.totale_panel).getVisibility());
		AMap map = map(a, R.id.totale_mapview);
		List<Marker> markers = map.getMarkers();
		assertEquals("京A10001", markers.get(0).getTitle());
		assertAt(39.9087, 116.3975, markers.get(0).getPosition());
		assertEquals("京A10006", markers.get(5).getTitle());
		assertAt(39.9420, 116.4300, markers.get(5).getPosition());

		// Marker 1 is 京A10002, whose vhcid the panel later passes on as "102".
		Marker m = markers.get(1);
		map.getOnMarkerClickListener().onMarkerClick(m);
		assertEquals(View.VISIBLE, a.findViewById(R.id.totale_panel).getVisibility());
		String text = ((TextView) a.findViewById(R.id.totale_panel_text)).getText().toString();
		// Passing text as the message prints the whole panel text if the check fails.
		assertTrue(text, text.contains("京A10002") && text.contains("95") && text.contains("在线 点火 行驶"));
		// Tapping a marker also centres the camera on that vehicle's position.
		assertAt(39.9150, 116.4040, map.getCameraTarget());

		click(a, R.id.totale_guiji);
		Intent i = next(a);
		assertEquals(JianKongGuiJiTimeActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("102", i.getStringExtra("vhcid"));
		assertEquals("80", i.getStringExtra("hei_veo"));
	}

	// time screen (today by default, start 06:00 picked in the dialog) → playback draws today's track with start/end and moving markers
	@Test
	public void trackPlayback() {
		JianKongGuiJiTimeActivity t = start(JianKongGuiJiTimeActivity.class, guiJiTime("101", "80"));
		click(t, R.id.jiankongguijitime_starttime);
		// Clicking the start field opened this dialog, so it is the latest one.
		TimePicker time = ShadowDialog.getLatestDialog().findViewById(R.id.timedialog_timepicker);
		time.setHour(6);
		time.setMinute(0);
		confirmTime();
		click(t, R.id.jiankongguijitime_button);
		Intent i = next(t);
		assertEquals(JianKongGuiJiHuiFangActivity.class.getName(), i.getComponent().getClassName());
		String today = LocalDate.now().toString();
		// Only the start was changed; the end stays at today's default of 23:59:59.
		assertEquals(today + " 06:00:00", i.getStringExtra("starttime"));
		assertEquals(today + " 23:59:59", i.getStringExtra("endtime"));
		assertEquals("101", i.getStringExtra("vhcid"));
		assertEquals("80", i.getStringExtra("hei_veo"));

		JianKongGuiJiHuiFangActivity h = start(JianKongGuiJiHuiFangActivity.class, i);
		AMap map = map(h, R.id.jiankongguijihuifang_mapview);
		waitFor(() -> map.getPolylines().size() == 1);
		// today 06:00-20:00 every 10 minutes; the first point lies 0.012 east of the vehicle
		List<LatLng> points = map.getPolylines().get(0).getPoints();
		// 06:00 to 20:00 in 10-minute steps gives 14 × 6 = 84 intervals, so 85 points.
		assertEquals(85, points.size());
		// 116.3975 + 0.012 = 116.4095, the same position as the start marker below.
		assertAt(39.9087, 116.3975 + 0.012, points.get(0));
		List<Marker> markers = map.getMarkers();
		// The three markers are start, end and the moving marker, which is the last one.
		assertEquals(3, markers.size());
		assertEquals(R.drawable.start, markers.get(0).getIcon().getResId());
		assertAt(39.9087, 116.4095, markers.get(0).getPosition());
		assertEquals(R.drawable.end, markers.get(1).getIcon().getResId());
		assertEquals(points.get(84).latitude, markers.get(1).getPosition().latitude, 1e-9);
		// The camera starts on the first point of the track.
		assertAt(39.9087, 116.4095, map.getCameraTarget());
	}

	// rule: leaving the playback (back) stops the replay, also when the track arrives only after leaving
	@Test
	public void replayStopsWithScreen() throws Exception {
		JianKongGuiJiTimeActivity t = start(JianKongGuiJiTimeActivity.class, guiJiTime("101", "80"));
		click(t, R.id.jiankongguijitime_button);
		Intent i = next(t);
		ActivityController<JianKongGuiJiHuiFangActivity> c = Robolectric.buildActivity(JianKongGuiJiHuiFangActivity.class, i).setup();
		AMap map = map(c.get(), R.id.jiankongguijihuifang_mapview);
		waitFor(() -> map.getPolylines().size() == 1);
		// This is the back image in the title bar, the same as a user leaving the screen.
		click(c.get(), R.id.biaoti_titleblack_image);
		c.pause().stop().destroy();
		LatLng at = map.getCameraTarget();
		// One minute of main-looper time would run any pending replay steps. assertSame proves
		// that none of them moved the camera.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertSame(at, map.getCameraTarget());

		CountDownLatch left = new CountDownLatch(1);
		// Port 0 lets the system pick a free port, read back below with getAddress().
		HttpServer late = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		late.createContext("/", ex -> {
			byte[] b = "{\"data\":[{\"lat\":39.9,\"lng\":116.4,\"direct\":90,\"veo\":50,\"Cstate\":\"\\u5728\\u7ebf\"}]}".getBytes(StandardCharsets.UTF_8);
			try {
				// The server thread blocks here until countDown(), so the answer leaves only after
				// the second playback screen is destroyed.
				left.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		late.start();
		try {
			// commit() writes synchronously, so the next activity reads the late server's address.
			context().getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE).edit()
					.putString("fuwuqi_url", "http://127.0.0.1:" + late.getAddress().getPort() + "/").commit();
			// This playback screen requests its track from the late server, whose answer is held
			// back.
			c = Robolectric.buildActivity(JianKongGuiJiHuiFangActivity.class, i).setup();
			AMap map2 = map(c.get(), R.id.jiankongguijihuifang_mapview);
			click(c.get(), R.id.biaoti_titleblack_image);
			c.pause().stop().destroy();
			left.countDown();
			// the track has come once it is logged; it is handled right after
			waitFor(() -> ShadowLog.getLogsForTag("tag").size() == 2);
			// This gives the background thread time to post its result before the looper is idled.
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
			// No polyline and a null camera target mean the late track was neither drawn nor
			// replayed.
			assertEquals(0, map2.getPolylines().size());
			assertNull(map2.getCameraTarget());
		} finally {
			// stop(0) closes the server without waiting for exchanges to finish.
			late.stop(0);
		}
	}

	// 导航 before a fix → toast only; the main screen locates while open, so after a GPS fix → navigation
	// screen, route started, text spoken
	@Test
	public void navigationToVehicle() {
		ActivityController<TotaleActivity> tc = monitor();
		TotaleActivity a = tc.get();
		AMap map = map(a, R.id.totale_mapview);
		map.getOnMarkerClickListener().onMarkerClick(map.getMarkers().get(1));
		click(a, R.id.totale_daohang);
		// Without a fix, the tap only toasts; a null next(a) confirms that no screen was started.
		assertEquals("未获取到当前位置", ShadowToast.getTextOfLatestToast());
		assertNull(next(a));

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.90);
		here.setLongitude(116.40);
		here.setTime(System.currentTimeMillis());
		ShadowLocationManager gps = shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE));
		// While the main screen is open, it holds exactly one GPS request; the last assertion
		// checks that it is gone after destroy.
		assertEquals(1, gps.getLocationRequests(LocationManager.GPS_PROVIDER).size());
		gps.simulateLocation(here);
		// The simulated fix is delivered on the main looper, so it must be idled before the second
		// tap.
		ShadowLooper.idleMainLooper();
		click(a, R.id.totale_daohang);
		Intent i = next(a);
		assertEquals(JianKongDaoHangActivity.class.getName(), i.getComponent().getClassName());
		// The start of the route is the GPS fix, and the end is 京A10002's marker position.
		assertEquals(39.90, i.getDoubleExtra("startLat", 0), 1e-9);
		assertEquals(116.40, i.getDoubleExtra("startLng", 0), 1e-9);
		assertEquals(39.9150, i.getDoubleExtra("endLat", 0), 1e-9);
		assertEquals(116.4040, i.getDoubleExtra("endLng", 0), 1e-9);

		ActivityController<JianKongDaoHangActivity> c = Robolectric.buildActivity(JianKongDaoHangActivity.class, i).setup();
		ShadowLooper.idleMainLooper();
		assertEquals("开始导航", ShadowToast.getTextOfLatestToast());
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// The shadow does not finish initialising by itself, so success is reported by hand; only
		// then does the screen speak.
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		String spoken = tts.getLastSpokenText();
		// Only the prefix and suffix are checked because the distance in between depends on the
		// computed route.
		assertTrue(spoken, spoken.startsWith("距离目的地约") && spoken.endsWith("米"));
		c.pause().stop().destroy();
		tc.pause().stop().destroy();
		assertEquals(0, gps.getLocationRequests(LocationManager.GPS_PROVIDER).size());
	}

	// rule: JianKongGuiJiTimeActivity refuses a range over 3 days (days, then the minutes of the 4th day)
	@Test
	public void threeDayLimit() {
		JianKongGuiJiTimeActivity t = start(JianKongGuiJiTimeActivity.class, guiJiTime("101", "80"));
		EditText from = t.findViewById(R.id.jiankongguijitime_starttime);
		EditText to = t.findViewById(R.id.jiankongguijitime_endtime);
		from.setText("2024-01-10 00:00:00");
		// 10th to 14th is four days, over the limit.
		to.setText("2024-01-14 00:00:00");
		click(t, R.id.jiankongguijitime_button);
		assertEquals("时间间隔不能大于3天", ShadowToast.getTextOfLatestToast());
		assertNull(next(t));

		// The reset keeps the earlier toast from satisfying the next assertion.
		ShadowToast.reset();
		// Three days and one minute is still refused.
		to.setText("2024-01-13 00:01:00");
		click(t, R.id.jiankongguijitime_button);
		assertEquals("时间间隔不能大于3天", ShadowToast.getTextOfLatestToast());
		assertNull(next(t));

		// Exactly three days is accepted, so the limit is inclusive.
		to.setText("2024-01-13 00:00:00");
		click(t, R.id.jiankongguijitime_button);
		Intent i = next(t);
		assertEquals(JianKongGuiJiHuiFangActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2024-01-10 00:00:00", i.getStringExtra("starttime"));
		assertEquals("2024-01-13 00:00:00", i.getStringExtra("endtime"));
	}

	// rule: the moving icon of each track point (state, stop, direction bucket, speed over hei_veo)
	@Test
	public void trackIcons() {
		// 102 (hei_veo 80): odd points drive 85-94 km/h, every 7th from 3 stands, 5/22/39/56/73 have 定位无效
		JianKongGuiJiHuiFangActivity h = huiFang("102", "80");
		AMap map = map(h, R.id.jiankongguijihuifang_mapview);
		List<LatLng> points = map.getPolylines().get(0).getPoints();
		Map<Integer, Integer> icon = new HashMap<>();
		// Each pass records the moving marker's icon under the index of the track point it stands
		// on, then advances the replay.
		for (int step = 0; step < points.size(); step++) {
			Marker moving = map.getMarkers().get(map.getMarkers().size() - 1);
			// indexOf relies on LatLng equality. A position off the track would be stored under
			// key -1.
			icon.put(points.indexOf(moving.getPosition()), moving.getIcon().getResId());
			// 60000 / 85 = 705 ms per pass, so the 85 passes cover about one minute of replay.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60000 / points.size()));
		}
		// 85 keys mean every point was visited and none was skipped.
		assertEquals(85, icon.size());
		assertEquals((Integer) R.drawable.green_315_b, icon.get(0)); // 296°, 27 km/h
		assertEquals((Integer) R.drawable.red_315_b, icon.get(1)); // 292°, 86 km/h
		assertEquals((Integer) R.drawable.stopg_b, icon.get(3)); // 0 km/h, 点火
		assertEquals((Integer) R.drawable.orange_270_b, icon.get(5)); // 277°, 90 km/h, 定位无效
		assertEquals((Integer) R.drawable.red_0_b, icon.get(69)); // 4°, 94 km/h
		assertEquals((Integer) R.drawable.green_0_b, icon.get(70)); // 359°, 37 km/h
		assertEquals((Integer) R.drawable.orange_stopg_b, icon.get(73)); // 0 km/h, 定位无效
		// 105 went offline at 06:10 today: its second and last point is 不在线
		AMap offline = map(huiFang("105", "70"), R.id.jiankongguijihuifang_mapview);
		// Thirty seconds of replay is enough for this two-point track to reach its last point.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30000));
		assertEquals(R.drawable.notonline_b, offline.getMarkers().get(offline.getMarkers().size() - 1).getIcon().getResId());
	}

	// rule: a track point without direct/veo counts as direction 0 at speed 0: the stop icon, no crash
	@Test
	public void trackPointWithoutDirectionOrSpeed() throws Exception {
		// The only point lacks the direct and veo fields.
		String url = answering("{\"data\":[{\"lat\":39.9,\"lng\":116.4,\"Cstate\":\"\\u5728\\u7ebf\"}]}"); // 在线
		context().getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE).edit().putString("fuwuqi_url", url).commit();
		// The time-screen Intent is reused with its class switched and explicit times added, so
		// the playback starts without the time screen.
		JianKongGuiJiHuiFangActivity h = start(JianKongGuiJiHuiFangActivity.class, guiJiTime("101", "80")
				.setClass(context(), JianKongGuiJiHuiFangActivity.class).putExtra("starttime", "2024-01-10 00:00:00").putExtra("endtime", "2024-01-10 23:59:59"));
		AMap map = map(h, R.id.jiankongguijihuifang_mapview);
		// Three markers mean the start, end and moving markers are all placed.
		waitFor(() -> map.getMarkers().size() == 3);
		// Index 2 is the moving marker.
		assertEquals(R.drawable.stop_b, map.getMarkers().get(2).getIcon().getResId());
	}
}
