/*
 * Drives the statistics screens with Robolectric against the test server. The 统计 tab of
 * TotaleActivity opens the vehicle picker, the picker's result starts a report, a report row opens
 * a drill-down, and a drill-down's photo button opens PhotoActivity. The helpers at the end chain
 * these steps: pick walks tab, picker and result back; drill opens row 0 of a report; loaded waits
 * for a progress bar to hide before a list is read; row flattens a list row into text for contains
 * and startsWith checks. Some tests overwrite the saved user or server address in
 * SharedPreferences to force failing or fixed answers.
 */
package com.bellatec.tongji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatec.AppTestBase;
import com.bellatec.youhaoapp.R;
import com.bellatec.youhaoapp.TotaleActivity;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Statistics reports, drill-down, report photos, fuel assessment, offline/in-use vehicles. */
public class ReportTest extends AppTestBase {
	/**
	 * The six vehicle ids that 全选 in the picker yields, comma-joined as the report intents carry
	 * them in cheidstr; tests that skip the picker pass it to report() directly.
	 */
	private static final String ALL = "101,102,103,104,105,106";
	/**
	 * ISO yyyy-MM-dd from LocalDate.toString, the form that the row texts and the drill-down bt/et
	 * extras are checked against.
	 */
	private final String today = LocalDate.now().toString();

	// 统计 → 行车里程报表 → picker 全选 → today's rows, 7天 with paging, custom range by the date picker
	@Test
	public void mileageReportThroughPickerRangesAndPaging() {
		// Row 7 of the 统计 list is the mileage report; true makes the picker select every vehicle
		// before 确定.
		Intent i = pick(start(TotaleActivity.class), 7, true);
		assertEquals(TongJiBaoBiaoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("行车里程报表", i.getStringExtra("biaoti"));
		assertEquals(ALL, i.getStringExtra("cheidstr"));
		TongJiBaoBiaoActivity a = start(TongJiBaoBiaoActivity.class, i);
		ListView list = loaded(a, R.id.tongjibaobiao_probar, R.id.tongjibaobiao_listview);
		assertEquals(11, list.getCount()); // 2 trips x 5 vehicles (105 offline today) + 无
		assertTrue(row(list, 0).contains("开始时间:" + today + " 07:00:00"));

		click(a, R.id.tongjibaobiao_button3); // 7天: 94 trips, first page 15 + 有
		loaded(a, R.id.tongjibaobiao_probar, R.id.tongjibaobiao_listview);
		assertEquals(16, list.getCount());
		assertTrue(row(list, 0).contains("开始时间:" + LocalDate.now().minusDays(7) + " 07:00:00"));
		assertTrue(row(list, 15).contains("点击加载更多"));
		// Index 15 is the footer, so there are 16 rows; tapping it appends the next 15, giving 15
		// + 15 + 1 = 31 once the answer arrives.
		tapRow(list, 15);
		waitFor(() -> list.getAdapter().getCount() == 31);

		click(a, R.id.tongjibaobiao_button5); // 自定义
		assertEquals(View.VISIBLE, a.findViewById(R.id.line_start).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_shijian).getVisibility());
		// Choosing 自定义 empties the list and shows the range row and the 查询 button; nothing loads
		// until 查询 is tapped.
		assertEquals(0, list.getCount());
		click(a, R.id.line_start);
		Dialog d = ShadowDialog.getLatestDialog();
		// DatePicker months are 0-based, hence getMonthValue() - 1.
		LocalDate y = LocalDate.now().minusDays(1);
		((DatePicker) d.findViewById(R.id.timedialog_datepicker)).updateDate(y.getYear(), y.getMonthValue() - 1,
				y.getDayOfMonth());
		confirmTime();
		// Picking only the start day sets the range to that whole day, 00:00 through 23:59.
		assertEquals(y + " 00:00", ((TextView) a.findViewById(R.id.time_begin)).getText().toString());
		assertEquals(y + " 23:59", ((TextView) a.findViewById(R.id.time_end)).getText().toString());
		click(a, R.id.btn_shijian); // 查询: yesterday 2 trips x 6 vehicles + 无
		loaded(a, R.id.tongjibaobiao_probar, R.id.tongjibaobiao_listview);
		assertEquals(13, list.getCount());
		assertTrue(row(list, 0).contains("开始时间:" + y + " 07:00:00"));
	}

	// Opened without network: the time buttons only toast 请连接网络, and the custom range still opens its picker
	@Test
	public void mileageReportOpenedOffline() {
		// With no active network info the app sees no connection, so the time buttons toast
		// instead of sending a request.
		shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		TongJiBaoBiaoActivity a = start(TongJiBaoBiaoActivity.class, report("行车里程报表", ALL));
		click(a, R.id.tongjibaobiao_button1);
		assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
		click(a, R.id.tongjibaobiao_button5);
		click(a, R.id.line_start);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	// Answers without data (unknown user) or none at all (nothing listens) end loading: report, drill-down, 燃油考核表
	@Test
	public void failedAnswersEndLoading() {
		// The drill-down and fuel screens start from hand-built extras covering today's whole day,
		// so no report has to load first.
		Intent drill = report("加油统计", ALL).setClass(context(), TongJiItemCheOilBaoBiaoActivity.class)
				.putExtra("cheid", "101").putExtra("bt", today + " 00:00:00").putExtra("et", today + " 23:59:59");
		Intent fuel = report("燃油考核表", ALL).setClass(context(), TongJiRanYouKaoHeBaoBiaoActivity.class);
		int bar = R.id.tongjibaobiao_probar, listId = R.id.tongjibaobiao_listview;
		// Two failing cases: a user the server does not know, and port 1 on localhost, where
		// nothing listens. Each of the three screens passes only if its progress bar still goes
		// GONE.
		for (String[] c : new String[][] { { "nobody", server.base() + "youhao/" }, { "u1001", "http://127.0.0.1:1/" } }) {
			// Key u holds the user sent with the requests; fuwuqi_url is the server address that
			// all three screens call.
			context().getSharedPreferences("u", Context.MODE_PRIVATE).edit().putString("u", c[0]).commit();
			context().getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE).edit().putString("fuwuqi_url", c[1]).commit();
			loaded(start(TongJiBaoBiaoActivity.class, report("加油统计", ALL)), bar, listId);
			loaded(start(TongJiItemCheOilBaoBiaoActivity.class, drill), bar, listId);
			loaded(start(TongJiRanYouKaoHeBaoBiaoActivity.class, fuel), bar, listId);
		}
	}

	// A vehicle without an id in MyGroups.do: 请刷新,重新获取, no groups, and 全选 + 确定 return no vehicles
	@Test
	public void pickerRejectsVehicleWithoutId() throws Exception {
		// The saved server address now answers MyGroups.do with this fixed body, in which group
		// B's vehicle has a cphm but no id.
		context().getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE).edit().putString("fuwuqi_url", answering("{\"ztm\":\"0\",\"data\":["
				+ "{\"name\":\"A\",\"vlist\":[{\"id\":1,\"cphm\":\"京A1\"}]},{\"name\":\"B\",\"vlist\":[{\"cphm\":\"京A2\"}]}]}")).commit();
		TongJiXuanZeCheLiangActivity p = start(TongJiXuanZeCheLiangActivity.class);
		waitFor(() -> p.findViewById(R.id.tongjixuanzecheliang_progressbar).getVisibility() == View.GONE);
		assertEquals("请刷新,重新获取", ShadowToast.getTextOfLatestToast());
		ExpandableListView groups = p.findViewById(R.id.tongjixuanzecheliang_listview);
		assertEquals(0, groups.getExpandableListAdapter().getGroupCount());
		click(p, R.id.tongjixuanzecheliang_quanxuan);
		click(p, R.id.tongjixuanzecheliang_queding);
		assertEquals(0, shadowOf(p).getResultIntent().getStringArrayListExtra("xuanzecheId").size());
	}

	// Rule: 统计 header rows start nothing; picker 确定 with nothing chosen → toast 请选择车辆, no report
	@Test
	public void statsHeaderRowsAndEmptyPick() {
		TotaleActivity t = start(TotaleActivity.class);
		click(t, R.id.totale_tab_tongji);
		ListView list = t.findViewById(R.id.totale_tongji_listview);
		// Positions of header rows in the 統计 list; tapping any of them must start no screen, so
		// next(t) stays null each time.
		for (int pos : new int[] { 0, 2, 6, 10, 12, 14 }) {
			tapRow(list, pos);
			assertNull(next(t));
		}
		// Row 7 opens the picker as usual; with all set to false nothing is selected, so 确定 toasts
		// and pick's final next(t) finds no report.
		assertNull(pick(t, 7, false));
		assertEquals("请选择车辆", ShadowToast.getTextOfLatestToast());
	}

	// Rule: 今天 / 3天 / 30天 start today, 3 and 30 days back (点火报表 of 101: 2 ignitions a day for 30 days)
	@Test
	public void timeRangeButtons() {
		TongJiBaoBiaoActivity a = start(TongJiBaoBiaoActivity.class, report("点火报表", "101"));
		ListView list = loaded(a, R.id.tongjibaobiao_probar, R.id.tongjibaobiao_listview);
		assertTrue(row(list, 0).contains("次数:2"));
		// Each pair is a button and the expected 次数 for vehicle 101, which has two ignitions a
		// day: 8 is 2 x 4 days and 60 is 2 x 30 days. 今天 comes last to show the count falls back
		// to 2 after wider ranges.
		int[][] cases = { { R.id.tongjibaobiao_button2, 8 }, { R.id.tongjibaobiao_button4, 60 },
				{ R.id.tongjibaobiao_button1, 2 } };
		for (int[] c : cases) {
			click(a, c[0]);
			loaded(a, R.id.tongjibaobiao_probar, R.id.tongjibaobiao_listview);
			assertTrue(row(list, 0), row(list, 0).contains("次数:" + c[1]));
		}
	}

	// the first row of 加油统计 / 点火报表 / 卸料报表 opens that vehicle's single events of today
	@Test
	public void reportRowsDrillDown() {
		drill("加油统计", "101", " 08:10:00", " 15:40:00");
		drill("点火报表", "101", " 06:50:00", " 12:50:00");
		drill("卸料报表", "104", " 10:15:00", " 15:15:00");
	}

	// btn_photo of a refuel row → PhotoActivity with 3 pages; a leak row → dialog 该记录没有照片
	@Test
	public void reportPhotos() {
		TongJiItemCheOilBaoBiaoActivity d = drill("加油统计", "101", " 08:10:00", " 15:40:00");
		// The PhotoActivity intent appears only after the photo request is handled, so it is
		// polled rather than read once.
		photoButton(d);
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = next(d)) != null);
		assertEquals(PhotoActivity.class.getName(), i[0].getComponent().getClassName());
		PhotoActivity p = start(PhotoActivity.class, i[0]);
		assertEquals(3, ((ViewPager) p.findViewById(R.id.viewpager)).getAdapter().getCount());
		// tv_num shows the page over the total and, in brackets, the first photo's create_time.
		assertEquals("1/3(" + today + " 08:05:00)", ((TextView) p.findViewById(R.id.tv_num)).getText().toString());

		// The leak drill-down of 104 has one event (second is null); its photo button leads to the
		// 该记录没有照片 dialog instead of PhotoActivity.
		photoButton(drill("漏油统计", "104", " 10:30:00", null));
		waitFor(() -> {
			AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
			return dlg != null && "该记录没有照片".equals(String.valueOf(shadowOf(dlg).getMessage()));
		});
	}

	// No server address saved yet: the photos still open (they cannot load)
	@Test
	public void photosWithoutSavedServer() {
		// Clearing fuwuqi_name_url removes the server address the images would load from.
		context().getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE).edit().clear().commit();
		PhotoActivity p = start(PhotoActivity.class, new Intent(context(), PhotoActivity.class).putExtra("pra",
				"{\"data\":[{\"create_time\":\"" + today + " 08:05:00\",\"filename\":\"a.png\"}]}"));
		// The single entry in the pra data gives one page, built from the extra alone.
		assertEquals(1, ((ViewPager) p.findViewById(R.id.viewpager)).getAdapter().getCount());
	}

	// 统计 → 燃油考核表 → picker → one row per vehicle from getOilAccount
	@Test
	public void fuelAssessmentReport() {
		Intent i = pick(start(TotaleActivity.class), 5, true);
		assertEquals(TongJiRanYouKaoHeBaoBiaoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("燃油考核表", i.getStringExtra("biaoti"));
		assertEquals(ALL, i.getStringExtra("cheidstr"));
		TongJiRanYouKaoHeBaoBiaoActivity a = start(TongJiRanYouKaoHeBaoBiaoActivity.class, i);
		ListView list = loaded(a, R.id.tongjibaobiao_probar, R.id.tongjibaobiao_listview);
		// Six vehicle rows plus the closing row make 7; rows 0 to 5 follow ids 101 to 106, so
		// index k holds 京A1000(k+1).
		assertEquals(7, list.getCount());
		for (int k = 0; k < 6; k++) {
			assertTrue(row(list, k).startsWith("京A1000" + (k + 1) + "|"));
		}
		assertTrue(row(list, 0).contains("行车里程(公里):55.00")); // 101 today: 30 + 25 km
		assertTrue(row(list, 0), row(list, 0).contains("|百公里油耗(升):32.00|百公里额定油耗(升):30.00|"));
		// Row 4 is vehicle 105: with no trips today its distance is shown as 0.00, not left out.
		assertTrue(row(list, 4).contains("行车里程(公里):0.00")); // 105 offline today
	}

	// A full page of 15 ends with 点击加载更多, and a tap loads the next (the stand-in has 6 vehicles: a fixed answer)
	@Test
	public void fuelAssessmentNextPage() throws Exception {
		StringBuilder rows = new StringBuilder();
		// Exactly 15 rows, one full page, which is what makes the screen add the 点击加载更多 footer.
		for (int k = 1; k <= 15; k++) {
			rows.append(k > 1 ? "," : "").append("{\"id\":").append(k).append(",\"carno\":\"京A").append(k).append("\"}");
		}
		// The same body answers every request, so the next page repeats these 15 rows and the
		// count reaches 15 + 15 + 1 = 31.
		context().getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE).edit()
				.putString("fuwuqi_url", answering("{\"ztm\":\"0\",\"data\":[" + rows + "]}")).commit();
		TongJiRanYouKaoHeBaoBiaoActivity a = start(TongJiRanYouKaoHeBaoBiaoActivity.class,
				report("燃油考核表", ALL).setClass(context(), TongJiRanYouKaoHeBaoBiaoActivity.class));
		ListView list = loaded(a, R.id.tongjibaobiao_probar, R.id.tongjibaobiao_listview);
		assertEquals(16, list.getCount());
		assertTrue(row(list, 15).contains("点击加载更多"));
		tapRow(list, 15);
		waitFor(() -> list.getAdapter().getCount() == 31);
	}

	// 统计 → 离线车辆 / 在用车辆 open the list straight away (no picker) from VehicleState.do
	@Test
	public void offlineAndInUseVehicles() {
		TotaleActivity t = start(TotaleActivity.class);
		click(t, R.id.totale_tab_tongji);
		ListView tongji = t.findViewById(R.id.totale_tongji_listview);
		// Rows 15 and 16 start TongJiLiXianZaiYongCheBaoBiaoActivity directly; each next(t) takes
		// the intent of the tap just before it.
		tapRow(tongji, 15);
		Intent off = next(t);
		tapRow(tongji, 16);
		Intent on = next(t);
		assertEquals(TongJiLiXianZaiYongCheBaoBiaoActivity.class.getName(), off.getComponent().getClassName());
		assertEquals("离线车辆", off.getStringExtra("biaoti"));
		assertEquals("在用车辆", on.getStringExtra("biaoti"));

		int bar = R.id.tongjilixianzaiyongchebaobiao_probar, listId = R.id.tongjilixianzaiyongchebaobiao_listview;
		ListView list = loaded(start(TongJiLiXianZaiYongCheBaoBiaoActivity.class, off), bar, listId);
		// Only vehicle 105 is offline, so there is one row; the in-use list below holds the other
		// five.
		assertEquals(1, list.getCount());
		assertTrue(row(list, 0).startsWith("京A10005|"));
		assertTrue(row(list, 0).contains("离线时间:" + today + " 06:10:00"));
		list = loaded(start(TongJiLiXianZaiYongCheBaoBiaoActivity.class, on), bar, listId);
		assertEquals(5, list.getCount());
		assertTrue(row(list, 0).startsWith("京A10001|"));
		assertTrue(row(list, 0).contains("驾驶员:李明"));
		assertTrue(row(list, 4).startsWith("京A10006|"));
	}

	// Error answers end the loading overlay: ztm not 0 (unknown user), not JSON (404), empty
	@Test
	public void vehicleStateErrorsEndLoading() throws Exception {
		Intent off = new Intent(context(), TongJiLiXianZaiYongCheBaoBiaoActivity.class).putExtra("biaoti", "离线车辆");
		for (String[] c : new String[][] { { "nobody", server.base() + "ny/" }, { "u2001", server.base() + "nosuch/" },
				{ "u2001", answering("") } }) {
			// This screen reads the user from key u2 and the server from nyfuwuqi_url, not from u
			// and fuwuqi_url as the reports do.
			context().getSharedPreferences("u", Context.MODE_PRIVATE).edit().putString("u2", c[0]).commit();
			context().getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE).edit().putString("nyfuwuqi_url", c[1]).commit();
			TongJiLiXianZaiYongCheBaoBiaoActivity a = start(TongJiLiXianZaiYongCheBaoBiaoActivity.class, off);
			loaded(a, R.id.tongjilixianzaiyongchebaobiao_probar, R.id.tongjilixianzaiyongchebaobiao_listview);
			// The black overlay must hide as well as the progress bar, for each of the three
			// failures.
			assertEquals(View.GONE, a.findViewById(R.id.tongjilixianzaiyongchebaobiao_blackview).getVisibility());
		}
	}

	/** 统计 → report row pos → the picker (all vehicles or none) → its result back; returns the report started. */
	private static Intent pick(TotaleActivity t, int pos, boolean all) {
		click(t, R.id.totale_tab_tongji);
		tapRow(t.findViewById(R.id.totale_tongji_listview), pos);
		Intent i = next(t);
		assertEquals(TongJiXuanZeCheLiangActivity.class.getName(), i.getComponent().getClassName());
		TongJiXuanZeCheLiangActivity p = start(TongJiXuanZeCheLiangActivity.class, i);
		waitFor(() -> p.findViewById(R.id.tongjixuanzecheliang_progressbar).getVisibility() == View.GONE);
		ExpandableListView groups = p.findViewById(R.id.tongjixuanzecheliang_listview);
		// The two groups come from the server's MyGroups.do answer, which is counted only after
		// the progress bar hides.
		assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
		if (all) {
			click(p, R.id.tongjixuanzecheliang_quanxuan);
		}
		click(p, R.id.tongjixuanzecheliang_queding);
		// Robolectric does not pass the picker's result back on its own; receiveResult hands its
		// code and intent to TotaleActivity's onActivityResult, matched by the request intent i,
		// and that then starts the report or toasts.
		shadowOf(t).receiveResult(i, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		// Null when the result started nothing, as with an empty selection.
		return next(t);
	}

	/**
	 * biaoti and cheidstr are the extras that the picker's result would otherwise supply; callers
	 * use setClass when another screen reads the same extras.
	 */
	private Intent report(String title, String cheidstr) {
		return new Intent(context(), TongJiBaoBiaoActivity.class).putExtra("biaoti", title).putExtra("cheidstr", cheidstr);
	}

	/** Taps row 0 of today's report title and opens its drill-down; checks the extras and the event times. */
	private TongJiItemCheOilBaoBiaoActivity drill(String title, String cheid, String first, String second) {
		TongJiBaoBiaoActivity a = start(TongJiBaoBiaoActivity.class, report(title, ALL));
		tapRow(loaded(a, R.id.tongjibaobiao_probar, R.id.tongjibaobiao_listview), 0);
		Intent i = next(a);
		assertEquals(TongJiItemCheOilBaoBiaoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(title, i.getStringExtra("biaoti"));
		assertEquals(cheid, i.getStringExtra("cheid"));
		assertEquals(today + " 00:00:00", i.getStringExtra("bt"));
		assertEquals(today + " 23:59:59", i.getStringExtra("et"));
		TongJiItemCheOilBaoBiaoActivity d = start(TongJiItemCheOilBaoBiaoActivity.class, i);
		ListView list = loaded(d, R.id.tongjibaobiao_probar, R.id.tongjibaobiao_listview);
		// One event row plus the closing row gives 2; two events give 3.
		assertEquals(second == null ? 2 : 3, list.getCount());
		assertTrue(row(list, 0), row(list, 0).contains(today + first));
		assertTrue(second == null || row(list, 1).contains(today + second));
		return d;
	}

	private static void photoButton(Activity a) {
		ListView list = a.findViewById(R.id.tongjibaobiao_listview);
		// getView builds row 0 fresh instead of using the shown view; performClick returns true
		// only if a click listener is set, so the assert proves the button is wired.
		assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.btn_photo).performClick());
	}

	/** Waits until the screen's progress bar is gone (its answer is shown). */
	private static ListView loaded(Activity a, int barId, int listId) {
		// The bar going GONE marks the answer as handled, with data or without, so the failure
		// tests rely on this wait alone.
		waitFor(() -> a.findViewById(barId).getVisibility() == View.GONE);
		return a.findViewById(listId);
	}

	/** The texts of a row as the list shows it, joined with "|". */
	private static String row(ListView list, int pos) {
		StringBuilder sb = new StringBuilder();
		texts(list.getAdapter().getView(pos, null, list), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		// Pre-order walk: a view's own text comes before its children's, and every TextView,
		// Buttons included, is followed by a |; a row showing 京A1 then 55 reads 京A1|55|.
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		}
		for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
			texts(((ViewGroup) v).getChildAt(k), sb);
		}
	}
}
