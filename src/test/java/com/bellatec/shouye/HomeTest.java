package com.bellatec.shouye;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.bellatec.AppTestBase;
import com.bellatec.other.GongGongClass;
import com.bellatec.other.HttpPostRequest;
import com.bellatec.tongji.PhotoActivity;
import com.bellatec.tongji.TongJiBaoBiaoActivity;
import com.bellatec.youhaoapp.MyApplication;
import com.bellatec.youhaoapp.R;
import com.bellatec.youhaoapp.TotaleActivity;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** 首页 of TotaleActivity and the lists it opens, against the server's data set (admin: 6 vehicles). */
public class HomeTest extends AppTestBase {
	private static final String IDS = "101,102,103,104,105,106";

	/** TotaleActivity after the home figures and the monitor's vehicle list have arrived. */
	private static TotaleActivity home() {
		MyApplication.vhcid_str = "";
		TotaleActivity a = start(TotaleActivity.class);
		waitFor(() -> IDS.equals(MyApplication.vhcid_str) && map(a).getMarkers().size() == 6);
		return a;
	}

	private static AMap map(TotaleActivity a) {
		return ((MapView) a.findViewById(R.id.totale_mapview)).getMap();
	}

	/** Home row i as the adapter shows it now. */
	private static View row(Activity a, int i) {
		ListView list = a.findViewById(R.id.totale_shouye_listview);
		return list.getAdapter().getView(i, null, list);
	}

	/** Taps a count button inside home row i; returns the Intent of the Activity it starts. */
	private static Intent tapButton(Activity a, int i, int id) {
		assertTrue(row(a, i).findViewById(id).performClick());
		ShadowLooper.idleMainLooper();
		return next(a);
	}

	private static List<Object> items(ListView list) {
		List<Object> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(list.getAdapter().getItem(i));
		}
		return out;
	}

	/** The monitor is shown with the panel on that plate and the camera on its position. */
	private static void assertMonitorOn(TotaleActivity home, String cphm, double lat, double lng) {
		assertEquals(View.VISIBLE, home.findViewById(R.id.totale_jiankong).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.totale_shouye_listview).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.totale_panel).getVisibility());
		assertTrue(text(home.getWindow().getDecorView(), R.id.totale_panel_text).startsWith(cphm + " "));
		LatLng c = map(home).getCameraTarget();
		assertEquals(lat, c.latitude, 1e-9);
		assertEquals(lng, c.longitude, 1e-9);
	}

	// home figures, then 刷新 asks again
	@Test
	public void homeShowsServerFiguresAndRefreshReloads() {
		TotaleActivity a = home();
		assertEquals("首页", ((TextView) a.findViewById(R.id.biaoti_title)).getText().toString());
		View r0 = row(a, 0), r1 = row(a, 1), r2 = row(a, 2), r3 = row(a, 3);
		assertEquals("6", text(r0, R.id.item_shouye1_chelaingzongshu));
		assertEquals("352.0", text(r0, R.id.item_shouye1_jinrizonglicheng));
		int[] ids1 = { R.id.item_shouye2_zaixianbu, R.id.item_shouye2_buzaixianbu, R.id.item_shouye2_xingshibu,
				R.id.item_shouye2_tingchebu, R.id.item_shouye2_chaoshitingchebu, R.id.item_shouye2_chaosubu };
		String[] want1 = { "5", "1", "3", "2", "1", "1" };
		for (int i = 0; i < ids1.length; i++) {
			assertEquals(want1[i], text(r1, ids1[i]));
		}
		assertEquals("2", text(r2, R.id.item_shouye3_jinrijiayoubu));
		assertEquals("1", text(r2, R.id.item_shouye3_jinrilouyoubu));
		assertEquals("2", text(r2, R.id.item_shouye3_daibuyouchebu));
		assertEquals("747.7", text(r2, R.id.item_shouye3_xianzongyouliangbu));
		assertEquals("18", text(r3, R.id.item_shouye4_chaosubaojingbu));
		assertEquals("4", text(r3, R.id.item_shouye4_accbaojingbu));
		assertEquals("4", text(r3, R.id.item_shouye4_louyoubaojingbu));
		assertEquals("2", text(r3, R.id.item_shouye4_pilaojiashibu));

		TextView refresh = a.findViewById(R.id.biaoti_title_right);
		assertEquals("刷新", refresh.getText().toString());
		MyApplication.vhcid_str = "";
		click(a, R.id.biaoti_title_right);
		waitFor(() -> IDS.equals(MyApplication.vhcid_str));
		assertEquals("5", text(row(a, 1), R.id.item_shouye2_zaixianbu));
	}

	// Home with no server address saved: the alarm row still shows, with its plain captions
	@Test
	public void alarmRowWithoutSavedServer() {
		context().getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE).edit().clear().commit();
		TotaleActivity a = Robolectric.buildActivity(TotaleActivity.class).create().get();
		assertEquals("ACC报警", text(row(a, 3), R.id.item_shouye4_baojingtext1));
		// its figures request ("null" + "MyHome.do") fails with null instead of killing its thread
		assertNull(new HttpPostRequest(a).httpPostRequest("nullMyHome.do", new ArrayList<>()));
	}

	// 在线 → plate list → tap a plate → 监控 on that vehicle (xianShiJianKong)
	@Test
	public void onlineListChoosesVehicleOnMonitor() {
		TotaleActivity home = home();
		Intent i = tapButton(home, 1, R.id.item_shouye2_zaixianbu);
		assertEquals(ShouYeOneTextActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("zx", i.getStringExtra("t"));
		ShouYeOneTextActivity list = start(ShouYeOneTextActivity.class, i);
		assertEquals("在线列表", ((TextView) list.findViewById(R.id.biaoti_title)).getText().toString());
		ListView lv = waitRows(list, R.id.shouyeonetext_listview, 6);
		assertEquals(asList("京A10001", "京A10002", "京A10003", "京A10004", "京A10006", "无"), items(lv));
		assertEquals(View.VISIBLE, home.findViewById(R.id.totale_shouye_listview).getVisibility());

		assertTrue(GongGongClass.totalAc == home);
		tapRow(lv, 1);
		assertTrue(list.isFinishing());
		assertMonitorOn(home, "京A10002", 39.9150, 116.4040);
	}

	// 超速报警 today: 15 rows + "有"; "有" loads after the last id (18 + "无"); "无" does nothing
	@Test
	public void todaysOverspeedAlarmsPageByFifteen() {
		TotaleActivity home = home();
		Intent i = tapButton(home, 3, R.id.item_shouye4_chaosubaojingbu);
		assertEquals(ShouYeOneTextActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("超速报警", i.getStringExtra("t"));
		ShouYeOneTextActivity list = start(ShouYeOneTextActivity.class, i);
		ListView lv = waitRows(list, R.id.shouyeonetext_listview, 16);
		List<Object> want = new ArrayList<>(Collections.nCopies(12, "京A10002"));
		want.addAll(asList("京A10001", "京A10001", "京A10001"));
		want.add("有");
		assertEquals(want, items(lv));
		assertEquals("点击加载更多", text(rowView(lv, 15), R.id.item_fenyejiazai_text));

		// the second page holds only the alarms after the 15th (lastid), none of page 1 again
		tapRow(lv, 15);
		waitRows(list, R.id.shouyeonetext_listview, 17);
		want.remove(15);
		want.addAll(asList("京A10001", "京A10006", "京A10006", "无"));
		assertEquals(want, items(lv));
		assertEquals("全部加载完成", text(rowView(lv, 18), R.id.item_fenyejiazai_text));

		// "无" asks the server nothing: no answer is logged while the looper runs for a second
		int answers = ShadowLog.getLogsForTag("tag").size();
		tapRow(lv, 18);
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(answers, ShadowLog.getLogsForTag("tag").size());
		assertEquals(19, lv.getAdapter().getCount());
		assertTrue(!list.isFinishing());
		assertNull(next(list));
	}

	// rule: a second tap on "有" while its page loads (progress bar shown) asks nothing: one page, no row lost or doubled
	@Test
	public void loadMoreTappedTwiceLoadsOnce() {
		ShouYeOneTextActivity list = start(ShouYeOneTextActivity.class, listOf(ShouYeOneTextActivity.class, "超速报警"));
		ListView lv = waitRows(list, R.id.shouyeonetext_listview, 16);
		View bar = list.findViewById(R.id.shouyeonetext_probar);
		int answers = ShadowLog.getLogsForTag("tag").size();
		lv.performItemClick(rowView(lv, 15), 15, 15);
		assertEquals(View.VISIBLE, bar.getVisibility());
		lv.performItemClick(rowView(lv, 15), 15, 15);
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end && bar.getVisibility() == View.GONE);
		assertEquals(answers + 1, ShadowLog.getLogsForTag("tag").size());
		assertEquals(19, lv.getAdapter().getCount());
		assertEquals("无", lv.getAdapter().getItem(18));
	}

	// 今日加油 → per-vehicle rows → 加油统计 of that vehicle; 待补油车 → 监控 on the chosen vehicle
	@Test
	public void oilListsOpenReportAndMonitor() {
		TotaleActivity home = home();
		Intent i = tapButton(home, 2, R.id.item_shouye3_jinrijiayoubu);
		assertEquals(ShouYeTwoTextActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("add", i.getStringExtra("t"));
		ShouYeTwoTextActivity add = start(ShouYeTwoTextActivity.class, i);
		ListView lv = waitRows(add, R.id.shouyeonetext_listview, 3);
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("京A10001", text(rowView(lv, 0), R.id.item_twotextview_text1));
		assertEquals("油量:180.500", text(rowView(lv, 0), R.id.item_twotextview_text2));
		assertEquals("京A10003", text(rowView(lv, 1), R.id.item_twotextview_text1));
		assertEquals("油量:80.000", text(rowView(lv, 1), R.id.item_twotextview_text2));

		tapRow(lv, 0);
		Intent report = next(add);
		assertEquals(TongJiBaoBiaoActivity.class.getName(), report.getComponent().getClassName());
		assertEquals("加油统计", report.getStringExtra("biaoti"));
		assertEquals("101", report.getStringExtra("cheidstr"));
		TongJiBaoBiaoActivity tj = start(TongJiBaoBiaoActivity.class, report);
		ListView tl = waitRows(tj, R.id.tongjibaobiao_listview, 2);
		assertEquals(2, tl.getAdapter().getCount());
		assertEquals("京A10001", text(rowView(tl, 0), R.id.item_baobiao_text1));
		assertEquals("升数:180.50", text(rowView(tl, 0), R.id.item_baobiao_text2));

		Intent d = tapButton(home, 2, R.id.item_shouye3_daibuyouchebu);
		assertEquals("dbyc", d.getStringExtra("t"));
		ShouYeTwoTextActivity dbyc = start(ShouYeTwoTextActivity.class, d);
		ListView dl = waitRows(dbyc, R.id.shouyeonetext_listview, 3);
		assertEquals("京A10005", text(rowView(dl, 1), R.id.item_twotextview_text1));
		tapRow(dl, 1);
		assertTrue(dbyc.isFinishing());
		assertMonitorOn(home, "京A10005", 39.8850, 116.4500);
	}

	private static Intent listOf(Class<?> c, String t) {
		return new Intent(context(), c).putExtra("t", t).putExtra("biaoti", t);
	}

	// rule: an answer without data (the server no longer knows the user) ends loading with an empty list instead of asking again and again
	@Test
	public void answersWithoutDataEndLoading() {
		context().getSharedPreferences("u", Context.MODE_PRIVATE).edit().putString("u", "u9999").commit();
		for (String t : new String[] { "zx", "超速报警", "add", "dbyc" }) {
			Class<? extends Activity> c = t.equals("add") || t.equals("dbyc") ? ShouYeTwoTextActivity.class : ShouYeOneTextActivity.class;
			Activity a = start(c, listOf(c, t));
			waitFor(() -> a.findViewById(R.id.shouyeonetext_probar).getVisibility() == View.GONE);
			assertEquals(0, ((ListView) a.findViewById(R.id.shouyeonetext_listview)).getAdapter().getCount());
		}
	}

	// 油箱伴侣报警 from home: today's OIL_sensor alarms of all the user's vehicles; a row's photos
	@Test
	public void fuelTankReportFromHomeShowsPhotos() {
		TotaleActivity home = home();
		Intent i = tapButton(home, 3, R.id.item_shouye4_louyoubaojingbu);
		assertEquals(TongJiBaoBiaoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("油箱伴侣报警", i.getStringExtra("biaoti"));
		assertEquals(IDS, i.getStringExtra("cheidstr"));
		TongJiBaoBiaoActivity tj = start(TongJiBaoBiaoActivity.class, i);
		ListView lv = waitRows(tj, R.id.tongjibaobiao_listview, 5);
		String[] plates = { "京A10003", "京A10001", "京A10004", "京A10003" };
		String[] infos = { "漏油报警", "加油报警", "油量消耗过高报警", "油杆断开报警" };
		for (int k = 0; k < 4; k++) {
			assertEquals(plates[k], text(rowView(lv, k), R.id.item_baobiao_text1));
			assertEquals("信息:" + infos[k], text(rowView(lv, k), R.id.item_baobiao_text5));
		}
		assertEquals(5, lv.getAdapter().getCount());

		// row 0: 京A10003 at 08:40, photos taken 2, 10 and 20 minutes later
		View photo = rowView(lv, 0).findViewById(R.id.btn_photo);
		assertEquals(View.VISIBLE, photo.getVisibility());
		assertTrue(photo.performClick());
		waitFor(() -> shadowOf(tj).peekNextStartedActivity() != null);
		Intent p = next(tj);
		assertEquals(PhotoActivity.class.getName(), p.getComponent().getClassName());
		String day = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
		for (String hm : new String[] { "0842", "0850", "0900" }) {
			assertTrue(p.getStringExtra("pra").contains("\"v103_" + day + "_" + hm + "00.png\""));
		}
	}

	// row 0 (车辆总数) → groups → a group's vehicles, titled with the group name
	@Test
	public void vehicleGroupsOpenGroupScreen() {
		TotaleActivity home = home();
		tapRow(home.findViewById(R.id.totale_shouye_listview), 0);
		Intent i = next(home);
		assertEquals(ShouYeCheZuActivity.class.getName(), i.getComponent().getClassName());
		ShouYeCheZuActivity groups = start(ShouYeCheZuActivity.class, i);
		ListView gl = groups.findViewById(R.id.shouyechezu_listview);
		tapRow(gl, 1);
		Intent g = next(groups);
		assertEquals("石家庄分队1", g.getStringExtra("biaoti"));
		ShouYeCheActivity che = start(ShouYeCheActivity.class, g);
		assertEquals("石家庄分队1", ((TextView) che.findViewById(R.id.biaoti_title)).getText().toString());
		ListView cl = che.findViewById(R.id.shouyeche_listview);
		assertEquals(5, cl.getAdapter().getCount());
		assertEquals("总油量:0.0", text(rowView(cl, 4), R.id.item_che_text10));
	}

	// rule: a count of "0" (all of them, before the data arrives) toasts 没有车辆 and starts nothing
	@Test
	public void zeroFigureToastsAndStartsNothing() {
		MyApplication.vhcid_str = "";
		TotaleActivity a = Robolectric.buildActivity(TotaleActivity.class).create().get();
		View r1 = row(a, 1);
		assertEquals("0", text(r1, R.id.item_shouye2_zaixianbu));
		assertTrue(r1.findViewById(R.id.item_shouye2_zaixianbu).performClick());
		assertEquals("没有车辆", ShadowToast.getTextOfLatestToast());
		assertNull(next(a));
		waitFor(() -> IDS.equals(MyApplication.vhcid_str) && map(a).getMarkers().size() == 6);
	}
}
