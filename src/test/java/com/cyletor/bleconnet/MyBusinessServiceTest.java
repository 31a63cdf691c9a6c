package com.cyletor.bleconnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The alarm levels and CountAll's counting of wet events and diaper changes. Time comes from the stored "Date". */
@RunWith(RobolectricTestRunner.class)
public class MyBusinessServiceTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private MyBusinessService s;
	private SharedPreferences stored;

	@Before
	public void baby1() {
		context.getSharedPreferences("myconfig", Context.MODE_PRIVATE).edit().putString("bbid", "1").commit();
		stored = context.getSharedPreferences("myconfig_1", Context.MODE_PRIVATE);
		s = new MyBusinessService(context);
	}

	/** After the first reading, a reading counts only as the 21st of a settled window: 20 fill it, the next is judged. */
	private void settled(int shuDu) {
		for (int i = 0; i < 21; i++) s.CountAll(25, shuDu);
	}

	private static String at(long ago) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - ago));
	}

	private long count(String table) {
		return DatabaseUtils.longForQuery(new MyDBOpenHelper(context, "SysData.db", null, 1).getReadableDatabase(),
				"select count(*) from " + table + " where bbid=1", null);
	}

	private long today(String column, String table) {
		return DatabaseUtils.longForQuery(new MyDBOpenHelper(context, "SysData.db", null, 1).getReadableDatabase(),
				"select " + column + " from " + table + " where bbid=1 and time=?", new String[] {new SimpleDateFormat("yyyy-MM-dd").format(new Date())});
	}

	@Test
	public void alarmLevels() {
		String[] types = {"WenDu", "WenDu", "WenDu", "WenDu", "ShuDu", "ShuDu", "ShuDu", "ShuDu", "DianLiang", "DianLiang", "DianLiang", "DianLiang", "WenDu", "DianLiang"};
		String[] values = {"30", "31", "35", "36", "80", "81", "90", "91", "80", "79", "60", "59", "", ""};
		int[] levels = {0, 1, 1, 2, 0, 1, 1, 2, 0, 1, 1, 2, 0, 2};
		for (int i = 0; i < types.length; i++)
			assertEquals(types[i] + " " + values[i], levels[i], s.getAlarm(types[i], values[i]));
	}

	@Test
	public void firstReadingThenRisesCountAsWetEvents() {
		s.CountAll(0, 100); // ignored entirely
		assertEquals("0", s.getTempShuDu());
		s.CountAll(25, 40); // the first reading only becomes the baseline
		assertEquals("40", s.getShuDu());
		assertEquals("0", s.getJinRiNN());
		settled(45); // +5 with no wet time yet: no event
		assertEquals("45", s.getShuDu());
		assertEquals("0", s.getJinRiNN());
		settled(51); // +6: an event, the wet time starts
		assertEquals("1", s.getJinRiNN());
		assertNotEquals("0", s.getJianAoSC());
		assertEquals("51", s.getNnSd());
		settled(55); // +4 while wet: an event
		assertEquals("2", s.getJinRiNN());
		assertEquals(2, today("JinRiNN", "dbJinRiNN"));
		assertEquals(2, count("dbNiaoNiao"));
	}

	@Test
	public void fallsCountAsDiaperChanges() {
		s.CountAll(25, 40);
		settled(60); // wet at 60
		settled(54); // -6 against the last reading: a change, the wet time ends
		assertEquals("1", s.getJinRiYL());
		assertEquals("0", s.getJianAoSC());
		assertEquals("0", s.getNnSd());
		settled(40); // a fall while dry is no change
		assertEquals("1", s.getJinRiYL());
		settled(70); // wet at 70
		settled(65); // -5 against both: no change
		assertEquals("1", s.getJinRiYL());
		settled(62); // -3 against the last reading but -8 against the wet reading: a change
		assertEquals("2", s.getJinRiYL());
		assertEquals(2, today("JinRiYL", "dbJinRiYL"));
	}

	@Test
	public void aGapOver20MinutesCountsNothingAndANewDayResetsTheCounts() {
		s.CountAll(25, 40);
		stored.edit().putString("Date", at(21 * 60 * 1000)).commit();
		settled(60);
		assertEquals("0", s.getJinRiNN());
		assertEquals("60", s.getShuDu()); // the reading is still the new baseline
		stored.edit().putString("Date", at(19 * 60 * 1000)).commit();
		settled(70);
		assertEquals("1", s.getJinRiNN());
		stored.edit().putString("Date", at(30 * 86400000L)).putString("JinRiYL", "3").commit();
		settled(80); // 30 days on: a new day, and too late to count the rise
		assertEquals("0", s.getJinRiNN());
		assertEquals("0", s.getJinRiYL());
	}

	@Test
	public void onlyASettledWindowLetsAReadingThrough() {
		s.CountAll(25, 40);
		for (int i = 1; i <= 20; i++) s.CountAll(25, 40 + i); // still rising
		s.CountAll(25, 60);
		assertEquals("40", s.getShuDu());
		assertEquals("60", s.getTempShuDu());
		for (int i = 0; i < 10; i++) s.CountAll(25, 60);
		s.onLine = false; // a lost link starts the window over
		for (int i = 0; i < 20; i++) s.CountAll(25, 60);
		assertEquals("40", s.getShuDu());
		s.CountAll(25, 60);
		assertEquals("60", s.getShuDu());
		assertEquals("1", s.getJinRiNN());
	}

	@Test
	public void aManualChangeOnANewDayCountsFromZero() {
		stored.edit().putString("Date", at(86400000L)).putString("JinRiYL", "3").commit();
		s.Addjryl();
		assertEquals("1", s.getJinRiYL());
		assertEquals(1, today("JinRiYL", "dbJinRiYL"));
	}
}
