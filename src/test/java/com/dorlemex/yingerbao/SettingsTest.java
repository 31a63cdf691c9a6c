/*
 * Robolectric tests for the settings tab of MainActivity, the alarm settings screen it opens, the
 * help and about pages, and three screens that no entry opens. They check shown text, dialog
 * items, the "appconfig" preferences, and the sounds and vibration each choice plays. Most tests
 * reach a screen through the helpers: settingsTab starts MainActivity as the launcher would and
 * clicks the settings entry, click drains the main looper after each press, and next builds
 * whichever activity the screen just started. The static baby fields of Constant are shared state,
 * so freshProcess blanks them before every test.
 */
package com.dorlemex.yingerbao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyletor.bleconnet.MyDBOpenHelper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** The settings tab, the alarm settings and the static pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The Robolectric application whose preferences and SysData.db database the screens read and
	 * write.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void freshProcess() {
		// Static fields can outlive one test inside the same sandbox, so all four baby fields are
		// blanked here to look like a newly started process.
		Constant.BAOBAO_BBID = Constant.BAOBAO_NAME = Constant.BAOBAO_SHENGRI = Constant.BAOBAO_XINGBIE = "";
	}

	/** The launcher's MainActivity, switched to its settings tab. */
	private Activity settingsTab() {
		// The same MAIN/LAUNCHER intent Android sends from the home screen, so MainActivity starts
		// as it would for a user.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
		Activity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// Searching from the decor view finds the settings entry wherever it sits in the window.
		click(activity.getWindow().getDecorView(), R.id.setting_layout);
		return activity;
	}

	private static View tab(Activity main) {
		// Finds within the returned view cover only the fragment tagged "setting", not the rest of
		// MainActivity.
		return main.getFragmentManager().findFragmentByTag("setting").getView();
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
		// Runs the work the click posted to the main looper, such as dialogs and label updates,
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static Activity next(Activity from) throws Exception {
		// Takes the oldest started intent not yet taken, so each call consumes one start and two
		// calls in a row see two different screens.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The intent carries only a class name, so the class is loaded by name; asSubclass throws
		// if it is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static int background(View root, int id) {
		// The resource id the background drawable was made from, which tells green (selected) and
		// grey buttons apart.
		return shadowOf(root.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private void addBaby(String name, String sex) {
		// Writes straight into the app's own SysData.db table; the fixed birthday is the one the
		// tab is expected to show.
		new MyDBOpenHelper(app, "SysData.db", null, 1).getWritableDatabase().execSQL(
				"insert into dbbaobao(nicheng, xingbie, shengri) values(?, ?, '2020-01-02')", new Object[] { name, sex });
	}

	private String appconfig(String key) {
		// Returns null when the key was never written.
		return app.getSharedPreferences("appconfig", Context.MODE_PRIVATE).getString(key, null);
	}

	@Test
	public void settingsTabShowsBabyAndStoresEnvironmentAndBrand() {
		addBaby("小明", "男");
		// Two brands, expected in the dialog in the order inserted.
		new MyDBOpenHelper(app, "SysData.db", null, 1).getWritableDatabase().execSQL("insert into dbpinpai(nicheng) values('甲'), ('乙')");
		View tab = tab(settingsTab());
		assertEquals("昵称：小明", text(tab, R.id.home_name_text));
		assertEquals("生日：2020-01-02", text(tab, R.id.home_age_text));
		// A baby stored as 男 is shown with the head_dad50 picture.
		assertEquals(R.drawable.head_dad50, shadowOf(((ImageView) tab.findViewById(R.id.img_headgirl)).getDrawable()).getCreatedFromResId());

		click(tab, R.id.setting_hj);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new CharSequence[] { "自动识别", "舒适", "潮湿", "干燥" }, dialog.getItems());
		// Item 2 of the four is 潮湿, which must also land in appconfig under "huanjing".
		dialog.clickOnItem(2);
		assertEquals("选择环境 [ 潮湿 ]", text(tab, R.id.tvsetting_hj));
		click(tab, R.id.setting_pp);
		dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new CharSequence[] { "甲", "乙" }, dialog.getItems());
		dialog.clickOnItem(1);
		assertEquals("选择品牌 [ 乙 ]", text(tab, R.id.tvsetting_pp));
		assertEquals("潮湿", appconfig("huanjing"));
		assertEquals("乙", appconfig("pinpai"));

		// A second, newly built MainActivity must restore both labels from the stored preferences
		// alone.
		tab = tab(settingsTab());
		assertEquals("选择环境 [ 潮湿 ]", text(tab, R.id.tvsetting_hj));
		assertEquals("选择品牌 [ 乙 ]", text(tab, R.id.tvsetting_pp));
	}

	/** 自动识别 resolves the current baby's stored humidity: under 40 干燥, over 70 潮湿, else 舒适. */
	@Test
	public void autoEnvironmentFollowsStoredHumidity() {
		addBaby("小明", "女");
		// Readings are kept per baby in "myconfig_" plus the bbid, so bbid 1 points the tab at
		// myconfig_1.
		app.getSharedPreferences("myconfig", Context.MODE_PRIVATE).edit().putString("bbid", "1").commit();
		SharedPreferences reading = app.getSharedPreferences("myconfig_1", Context.MODE_PRIVATE);
		View tab = tab(settingsTab());
		// Each pair is a stored ShuDu and the expected result; 39/40 and 70/71 test both limits,
		// and null, which putString treats as removing the key, means no reading at all.
		String[][] cases = { { null, "干燥" }, { "39", "干燥" }, { "40", "舒适" }, { "70", "舒适" }, { "71", "潮湿" } };
		for (String[] c : cases) {
			reading.edit().putString("ShuDu", c[0]).commit();
			click(tab, R.id.setting_hj);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			// The stored value is the assertion message, so a failure names its case.
			assertEquals(c[0], c[1], appconfig("huanjing"));
			assertEquals("选择环境 [ " + c[1] + " ]", text(tab, R.id.tvsetting_hj));
		}
	}

	@Test
	public void alarmSettingsPreviewAndSave() throws Exception {
		Activity main = settingsTab();
		click(tab(main), R.id.setting_bj);
		AlarmActivity alarm = (AlarmActivity) next(main);
		View screen = alarm.getWindow().getDecorView();
		// On first opening, the second duration button is the selected one.
		assertEquals(R.drawable.color_green_button, background(screen, R.id.button_shichang2));
		click(screen, R.id.button_moshi3);
		click(screen, R.id.button_shichang1);
		click(screen, R.id.button_shengyin3);
		// mSoundPool is private to AlarmUtil, so it is read by reflection from the activity's
		// alarm field.
		Field pool = AlarmUtil.class.getDeclaredField("mSoundPool");
		pool.setAccessible(true);
		// Pressing the third sound plays R.raw.oxygen as a preview.
		assertTrue(shadowOf((SoundPool) pool.get(alarm.alarm)).wasResourcePlayed(R.raw.oxygen));
		assertEquals(R.drawable.color_green_button, background(screen, R.id.button_shengyin3));
		assertEquals(R.drawable.color_hui_button, background(screen, R.id.button_shengyin2));
		// Clicked without draining the looper, so the assertions below see the state right after
		// the press.
		screen.findViewById(R.id.button_baojing3).performClick();
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// The vibration-only preview asks the vibrator for 5000 ms and plays no sound.
		assertEquals(5000, shadowOf(vibrator).getMilliseconds());
		assertFalse(alarm.alarm.m_playing);

		click(screen, R.id.button_commit);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		SharedPreferences cfg = app.getSharedPreferences("appconfig", Context.MODE_PRIVATE);
		// Each saved number matches the button pressed: moshi 3, shengyin 3, shichang 1, baojing
		// 3.
		assertEquals(3, cfg.getInt("moshi", 0));
		assertEquals(3, cfg.getInt("shengyin", 0));
		assertEquals(1, cfg.getInt("shichang", 0));
		assertEquals(3, cfg.getInt("baojing", 0));
		// Saving ends the vibration preview.
		assertFalse(alarm.alarm.m_zhendonging);
		click(screen, R.id.button_back);
		assertTrue(alarm.isFinishing());

		// Reopening the screen must highlight the choices just saved.
		click(tab(main), R.id.setting_bj);
		View again = next(main).getWindow().getDecorView();
		assertEquals(R.drawable.color_green_button, background(again, R.id.button_moshi3));
		assertEquals(R.drawable.color_green_button, background(again, R.id.button_shichang1));
	}

	@Test
	public void helpAndAboutCloseOnBack() throws Exception {
		Activity main = settingsTab();
		int[] entries = { R.id.setting_bz, R.id.setting_gy };
		// Parallel to entries: the page each entry is expected to open.
		Class<?>[] pages = { HelpActivity.class, AboutActivity_lm.class };
		for (int i = 0; i < 2; i++) {
			click(tab(main), entries[i]);
			Activity page = next(main);
			assertEquals(pages[i], page.getClass());
			click(page.getWindow().getDecorView(), R.id.button_back);
			assertTrue(page.isFinishing());
		}
	}

	/** Nothing opens these: each is declared, opens on its layout and its back button closes it. */
	@Test
	public void unopenedScreensAreDeclaredAndClose() {
		for (Class<? extends Activity> type : new Class[] { MyWifiActivity.class, HuanJingActivity.class, PinpaiActivity.class }) {
			Intent intent = new Intent(app, type);
			// resolveActivity returns null for an activity the manifest does not declare.
			assertNotNull(type.getName(), app.getPackageManager().resolveActivity(intent, 0));
			Activity page = Robolectric.buildActivity(type, intent).setup().get();
			click(page.getWindow().getDecorView(), R.id.button_back);
			assertTrue(type.getName(), page.isFinishing());
		}
	}

	/** Vibration only, pressed again, stops for good: no later tick of its timer starts it again. */
	@Test
	public void vibrationOnlyPreviewPressedAgainStops() {
		// Built directly, without the settings tab, since only the alarm screen is under test.
		View screen = Robolectric.buildActivity(AlarmActivity.class).setup().get().getWindow().getDecorView();
		click(screen, R.id.button_baojing3);
		click(screen, R.id.button_baojing3);
		// Advancing the clock two seconds lets any pending timer ticks run, which could otherwise
		// restart the vibration.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	/** startAlarm sounds for the saved duration (5 s here), then stops. */
	@Test
	public void alarmSoundsForTheSavedDuration() throws Exception {
		// Duration choice 1, which the test comment gives as five seconds.
		app.getSharedPreferences("appconfig", Context.MODE_PRIVATE).edit().putInt("shichang", 1).commit();
		AlarmUtil alarm = new AlarmUtil(app);
		Field pool = AlarmUtil.class.getDeclaredField("mSoundPool");
		pool.setAccessible(true);
		ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(alarm));
		alarm.startAlarm();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Forgets the plays of the first second, so the check below proves the sound played again
		// between seconds one and four.
		sounds.clearPlayed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(sounds.wasResourcePlayed(R.raw.osmium));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Six seconds in, past the five-second duration, playback has ended.
		assertFalse(alarm.m_playing);
	}
}
