/*
 * Robolectric tests for the three statistics screens: the month chart of TjNiaoniaoActivity, the
 * day and week counts of TjNiaopianActivity, and the chart with one point per hour. Rows are
 * written straight into dbJinRiNN, dbJinRiYL and dbNiaoNiao of SysData.db with baby 1 as current,
 * and rows of baby 2 are added to prove they are filtered out. plotted and expected turn a chart
 * series and a wanted series into the same "x:v" text, so a whole chart is checked in one
 * assertion. Date cases set the shown label first, because a step moves from whatever date or
 * month the label holds.
 */
package com.dorlemex.yingerbao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import com.cyletor.bleconnet.MyDBOpenHelper;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The three statistics screens and their hour, day and month arithmetic. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Opened before each test and used by row for every insert.
	 */
	private SQLiteDatabase db;

	/** Baby 1 is the current one; rows of baby 2 must never be counted. */
	@Before
	public void currentBaby() {
		app.getSharedPreferences("myconfig", Context.MODE_PRIVATE).edit().putString("bbid", "1").commit();
		db = new MyDBOpenHelper(app, "SysData.db", null, 1).getWritableDatabase();
	}

	/**
	 * A date offset in days from now, in the default locale; for example day(-1, "yyyy-MM-dd")
	 * gives yesterday.
	 */
	private static String day(int offset, String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	private void row(String table, int count, String time, int bbid) {
		// The values are positional: id (null, so SQLite assigns one), count, time, bbid, in that
		// column order.
		db.execSQL("insert into " + table + " values(null, ?, ?, ?)", new Object[] { count, time, bbid });
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static LineData chart(Activity a) {
		return ((LineChart) a.findViewById(R.id.chart1)).getData();
	}

	/** The plotted values by x, e.g. "1:0 2:4". */
	private static String plotted(Activity a) {
		StringBuilder s = new StringBuilder();
		// The value is cut to an int, so counts compare as whole numbers.
		for (Entry e : chart(a).getDataSets().get(0).getYVals()) s.append(e.getXIndex()).append(':').append((int) e.getVal()).append(' ');
		return s.toString().trim();
	}

	/**
	 * Lists every x from from to to, 0 unless pairs holds (x, v) for it; expected(1, 3, 2, 4)
	 * gives "1:0 2:4 3:0".
	 */
	private static String expected(int from, int to, int... pairs) {
		StringBuilder s = new StringBuilder();
		for (int x = from; x <= to; x++) {
			int v = 0;
			for (int i = 0; i < pairs.length; i += 2) if (pairs[i] == x) v = pairs[i + 1];
			s.append(x).append(':').append(v).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void statisticsScreensOpenFromTheirEntries() throws Exception {
		String today = day(0, "yyyy-MM-dd");
		int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// Today's count for baby 1 is also kept in myconfig_1 under "JinRiNN".
		app.getSharedPreferences("myconfig_1", Context.MODE_PRIVATE).edit().putString("JinRiNN", "4").commit();
		row("dbJinRiNN", 4, today, 1);
		row("dbJinRiNN", 9, today, 2);
		row("dbJinRiYL", 3, today, 1);
		row("dbJinRiYL", 2, day(-1, "yyyy-MM-dd"), 1);
		// Seven days ago lies outside the week panel, which covers six days ago through today, so
		// this 5 shows nowhere there.
		row("dbJinRiYL", 5, day(-7, "yyyy-MM-dd"), 1);
		// Only the hour counts in the hour chart, whatever the date: 0:05 and 23:00 on an old date
		// still add to hours 0 and 23.
		for (String time : new String[] { today + " 09:10:00", today + " 09:50:00", "2020-01-01 23:00:00", "2020-01-01 00:05:00" })
			db.execSQL("insert into dbNiaoNiao(WenDu, ShuDu, time, bbid) values('30', '60', ?, 1)", new Object[] { time });
		db.execSQL("insert into dbNiaoNiao(WenDu, ShuDu, time, bbid) values('30', '60', ?, 2)", new Object[] { today + " 09:00:00" });
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
		Activity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

		click(main, R.id.ll_home_niaoniao);
		Activity month = next(main);
		assertEquals(today, text(month, R.id.tv_today));
		assertEquals("4", text(month, R.id.tv_todaycount));
		assertEquals(today.substring(0, 7), text(month, R.id.niaoniao_month));
		assertEquals("日", chart(month).getXVals().get(0));
		// The labels are one more than the days of the month, the extra one being "日" at the
		// front.
		assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH) + 1, chart(month).getXVals().size());
		// Only days 1 through today are plotted, with 4 on today; baby 2's 9 is not counted.
		assertEquals(expected(1, dayOfMonth, dayOfMonth, 4), plotted(month));

		click(main, R.id.ll_home_niaopian);
		Activity diapers = next(main);
		assertEquals(today, text(diapers, R.id.tv_niaopiandate));
		assertEquals("3", text(diapers, R.id.tv_niaopiancount));
		int[] days = { R.id.tv_1_day, R.id.tv_2_day, R.id.tv_3_day, R.id.tv_4_day, R.id.tv_5_day, R.id.tv_6_day, R.id.tv_7_day };
		int[] counts = { R.id.tv_1_count, R.id.tv_2_count, R.id.tv_3_count, R.id.tv_4_count, R.id.tv_5_count, R.id.tv_6_count, R.id.tv_7_count };
		StringBuilder week = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			assertEquals(day(i - 6, "MM-dd"), text(diapers, days[i]));
			week.append(text(diapers, counts[i]));
		}
		// The panel's counts, oldest first: yesterday 2, today 3.
		assertEquals("0000023", week.toString());
		// The week total is 2 + 3; the 5 from seven days ago is left out.
		assertEquals("5", text(diapers, R.id.tv_npweekcount));

		click(main, R.id.setting_layout);
		// The hour chart is opened from the settings tab, so that tab is selected first.
		click(main, R.id.setting_counhour);
		Activity hours = next(main);
		assertEquals(24, chart(hours).getXVals().size());
		assertEquals("23点", chart(hours).getXVals().get(23));
		// Hour 0 has 1, hour 9 has 2 (baby 2's row at 9 is excluded), hour 23 has 1.
		assertEquals(expected(0, 23, 0, 1, 9, 2, 23, 1), plotted(hours));
		for (Activity screen : new Activity[] { month, diapers, hours }) click(screen, R.id.button_back);
		assertEquals(true, month.isFinishing() && diapers.isFinishing() && hours.isFinishing());
	}

	/** Month steps wrap the year; a past month plots all its days, the current one up to today. */
	@Test
	public void monthChartStepsAcrossYearsAndLeapFebruary() throws Exception {
		row("dbJinRiNN", 7, "2024-02-29", 1);
		row("dbJinRiNN", 6, "2023-12-31", 1);
		row("dbJinRiNN", 8, "2024-02-29", 2);
		Activity month = Robolectric.buildActivity(TjNiaoniaoActivity.class).setup().get();
		TextView shown = (TextView) month.findViewById(R.id.niaoniao_month);
		// Each case gives the shown month, the button pressed, the month expected, and its plot:
		// leap February 2024 has 29 days, February 2023 has 28, and stepping back from 2024-01 or
		// forward from 2023-12 wraps the year.
		Object[][] cases = { { "2024-03", R.id.last_month, "2024-02", expected(1, 29, 29, 7) },
				{ "2023-03", R.id.last_month, "2023-02", expected(1, 28) },
				{ "2024-01", R.id.last_month, "2023-12", expected(1, 31, 31, 6) },
				{ "2023-12", R.id.next_month, "2024-01", expected(1, 31) },
				{ "2024-03", R.id.next_month, "2024-04", expected(1, 30) } };
		for (Object[] c : cases) {
			shown.setText((String) c[0]);
			click(month, (Integer) c[1]);
			assertEquals(c[2], shown.getText().toString());
			assertEquals(c[3], plotted(month));
			List<String> labels = chart(month).getXVals();
			// A past month plots one point per day, one less than its labels.
			assertEquals(labels.size() - 1, chart(month).getDataSets().get(0).getYVals().size());
		}
		// Today minus day-of-month days is the last day of the previous month, so this shows the
		// previous month and the step lands on the current one.
		shown.setText(day(-Calendar.getInstance().get(Calendar.DAY_OF_MONTH), "yyyy-MM"));
		click(month, R.id.next_month);
		assertEquals(day(0, "yyyy-MM"), shown.getText().toString());
		// The current month plots only up to today, though its labels cover the whole month.
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), chart(month).getDataSets().get(0).getYVals().size());
		assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH) + 1, chart(month).getXVals().size());
	}

	/** Day steps roll over month and year ends and leap days; the week panel stays on today. */
	@Test
	public void dayStepsAcrossMonthAndYearEnds() throws Exception {
		row("dbJinRiYL", 6, "2024-02-29", 1);
		row("dbJinRiYL", 2, "2024-01-01", 1);
		row("dbJinRiYL", 9, "2024-01-01", 2);
		Activity diapers = Robolectric.buildActivity(TjNiaopianActivity.class).setup().get();
		TextView shown = (TextView) diapers.findViewById(R.id.tv_niaopiandate);
		// Each case is the shown date, the step direction, the date expected, and that day's count
		// for baby 1; these cover the leap day, 2023-02-28 to 03-01, and the turn of the year in
		// both directions.
		String[][] cases = { { "2024-03-01", "-1", "2024-02-29", "6" }, { "2024-02-28", "1", "2024-02-29", "6" },
				{ "2023-02-28", "1", "2023-03-01", "0" }, { "2023-12-31", "1", "2024-01-01", "2" },
				{ "2024-01-01", "-1", "2023-12-31", "0" } };
		for (String[] c : cases) {
			shown.setText(c[0]);
			click(diapers, c[1].equals("1") ? R.id.next_day : R.id.last_day);
			assertEquals(c[2], shown.getText().toString());
			assertEquals(c[2], c[3], text(diapers, R.id.tv_niaopiancount));
		}
		// Stepping the day does not move the week panel off today.
		assertEquals(day(0, "MM-dd"), text(diapers, R.id.tv_7_day));
		// No rows fall in the last seven days, so the week total is 0.
		assertEquals("0", text(diapers, R.id.tv_npweekcount));
	}

	/** A month step closes the database it reads. */
	@Test
	public void monthStepsLeaveNoDatabaseOpen() {
		Activity month = Robolectric.buildActivity(TjNiaoniaoActivity.class).setup().get();
		// getActiveDatabases is a hidden static method, reached by reflection, that lists the open
		// databases; the test's own db is counted in both lists.
		List<SQLiteDatabase> before = ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases");
		for (int i = 0; i < 3; i++) click(month, R.id.last_month);
		List<SQLiteDatabase> after = ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases");
		// Equal sizes after three steps mean each step closed the database it opened.
		assertEquals(before.size(), after.size());
	}
}
