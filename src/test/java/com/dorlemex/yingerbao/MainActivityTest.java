/*
 * Drives the baby monitor screen as the launcher opens it, with the host's Bluetooth shadows
 * playing a sensor named "DY". Each test seeds state through the app's shared preferences and its
 * "SysData.db" database, then starts MainActivity. Where a link is needed, connect taps the
 * Bluetooth tab, answers the scan with the sensor, offers its ffc0 service and reports the
 * connection. After that, frame and readings push notifications into the app's own GATT callback,
 * and assertions read views, stored rows and the sound pools held by the app. Before each test a
 * proxy replaces the activity client controller so that the request codes of closed sub-screens
 * land in the closed list, and after each test the saved controller is put back.
 */
package com.dorlemex.yingerbao;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityClient;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.IActivityClientController;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyletor.bleconnet.MyDBOpenHelper;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The baby monitor from the launcher, with the host's Bluetooth shadows as the "DY" sensor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	/**
	 * Address of the "DY" sensor; tests that look the device up again by address rely on it
	 * matching what connect used.
	 */
	private static final String MAC = "00:11:22:33:AA:BB";
	private final Context context = RuntimeEnvironment.getApplication();
	/** Request codes MainActivity passed to finishActivity (the searching screen is request 1). */
	private final List<Integer> closed = new CopyOnWriteArrayList<>();
	/**
	 * The controller in place before the proxy; restore hands it back so later tests do not run
	 * against the recording proxy.
	 */
	private IActivityClientController system;

	/** Stands in for the system side of Activity.finishActivity, which the host does not record. */
	@Before
	public void watchClosedScreens() {
		// Every call the activity makes to the system controller goes through this proxy while a
		// test runs.
		system = ActivityClient.setActivityClientController((IActivityClientController) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IActivityClientController.class}, (proxy, method, args) -> {
					// The third argument of finishSubActivity is the request code, so
					// closed.contains(1) means the searching screen was closed.
					if (method.getName().equals("finishSubActivity")) closed.add((Integer) args[2]);
					// Calls returning boolean or int get false or 0, because a null there would
					// throw a NullPointerException when unboxed; other calls get null.
					return method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null;
				}));
	}

	@After
	public void restore() {
		// Runs even when a test fails, so the proxy never outlives its test.
		ActivityClient.setActivityClientController(system);
	}

	private MainActivity start() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, MainActivity.class);
		MainActivity a = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// Runs the messages posted while the activity was created, resumed and laid out.
		shadowOf(getMainLooper()).idle();
		return a;
	}

	/** Waits for the next tick of the one-second refresh and runs it. */
	private static void tick() throws InterruptedException {
		// Real time passes here, not the looper's clock, so 1.5 s leaves a margin over the
		// one-second period before idle runs what was queued.
		Thread.sleep(1500);
		shadowOf(getMainLooper()).idle();
	}

	private SharedPreferences prefs(String name) {
		// The same private preference files the app reads: "myconfig" holds the selected baby id,
		// "myconfig_<id>" holds that baby's readings, and "appconfig" holds the alarm settings.
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private BluetoothAdapter bluetooth(boolean on) {
		// Without the BLE feature flag the adapter would not be usable; the on flag decides
		// whether the tab searches or first asks to switch Bluetooth on.
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(on);
		return adapter;
	}

	private static BluetoothDevice device(BluetoothAdapter adapter, String mac, String name) {
		BluetoothDevice d = adapter.getRemoteDevice(mac);
		// The app picks its sensor by this name, so only a device named "DY" gets connected.
		shadowOf(d).setName(name);
		return d;
	}

	private static BluetoothGatt lastGatt(BluetoothDevice d) {
		List<BluetoothGatt> gatts = shadowOf(d).getBluetoothGatts();
		// Null when the app never connected to the device; otherwise the most recent GATT, because
		// each reconnect adds a new one.
		return gatts.isEmpty() ? null : gatts.get(gatts.size() - 1);
	}

	/** The sensor's service: ffc1..ffc3, each notifying (with its 0x2902 descriptor) and writable. */
	private static void serve(BluetoothGatt gatt) {
		// The service carries the three characteristic ids MainActivity declares, in order, so the
		// first characteristic is ffc1.
		BluetoothGattService s = new BluetoothGattService(UUID.fromString("0000ffc0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (String id : new String[] {MainActivity.ble_service_id1, MainActivity.ble_service_id2, MainActivity.ble_service_id3}) {
			BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(id),
					BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
			// A writable client configuration descriptor on each characteristic, where the app
			// writes to turn notifications on; the search test checks that value.
			c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
			s.addCharacteristic(c);
		}
		// Every caller adds the service before notifyConnection, so it is already there when the
		// app looks for it after the link comes up.
		shadowOf(gatt).addDiscoverableService(s);
	}

	/** Taps the Bluetooth tab, lets the sensor be found and connected. */
	private BluetoothGatt connect(MainActivity a) {
		// Bluetooth on, so the tab tap starts a scan rather than the enable request.
		BluetoothAdapter adapter = bluetooth(true);
		a.findViewById(R.id.mywifi_layout).performClick();
		BluetoothDevice dy = device(adapter, MAC, "DY");
		// getSingleLeScanCallback expects exactly one scan to be running, the one the tab tap
		// started.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(dy, -60, new byte[0]);
		// Answering the scan with "DY" has made the app open this GATT.
		BluetoothGatt gatt = lastGatt(dy);
		serve(gatt);
		shadowOf(gatt).notifyConnection(MAC);
		return gatt;
	}

	/** The sensor notifies a frame (hex) on ffc1. */
	private static void frame(BluetoothGatt gatt, String hex) {
		// The first characteristic of the only service, which is ffc1 as serve adds it first.
		BluetoothGattCharacteristic c = gatt.getServices().get(0).getCharacteristics().get(0);
		byte[] b = new byte[hex.length() / 2];
		// Two hex digits make one byte; for a hex string of odd length, the integer division
		// leaves out the last digit.
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		c.setValue(b);
		// Calls the app's callback directly on the test thread, so its effects are visible as soon
		// as this returns.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
	}

	/** n temperature/humidity frames: the 20 of a settling window plus the one it lets through. */
	private static void readings(BluetoothGatt gatt, int n, int wd, int sd) {
		// Frame "a5b501" plus one byte each for temperature and humidity; for example, 25 and 40
		// give "a5b5011928".
		for (int i = 0; i < n; i++) frame(gatt, String.format("a5b501%02x%02x", wd, sd));
	}

	private static int drawable(ImageView v) {
		// The resource id the shown drawable was inflated from, so tests compare against
		// R.drawable constants.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** What the AlarmUtil held in owner's field has played. */
	private static ShadowSoundPool sounds(Object owner, String field) {
		// Reads private fields by name, so renaming the app's field or AlarmUtil's mSoundPool
		// breaks these tests.
		AlarmUtil alarm = ReflectionHelpers.getField(owner, field);
		return shadowOf((SoundPool) ReflectionHelpers.getField(alarm, "mSoundPool"));
	}

	private static String today() {
		// Day in the same yyyy-MM-dd form as the stored "time" column and the prefix of the stored
		// stamps.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private static long count(String sql, String... args) {
		// Opens the app's own database file, so it sees the rows the app wrote.
		SQLiteDatabase db = new MyDBOpenHelper(RuntimeEnvironment.getApplication(), "SysData.db", null, 1).getReadableDatabase();
		return DatabaseUtils.longForQuery(db, sql, args);
	}

	private long addBaby(String name, String sex) {
		SQLiteDatabase db = new MyDBOpenHelper(context, "SysData.db", null, 1).getWritableDatabase();
		ContentValues v = new ContentValues();
		v.put("nicheng", name);
		v.put("xingbie", sex);
		// The new row id serves as the baby id in "bbid" and in the per-baby preference file name.
		return db.insert("dbbaobao", null, v);
	}

	@Test
	public void startShowsTheBabyAndRefreshesTheReadingsEverySecond() throws Exception {
		addBaby("大宝", "女");
		long id = addBaby("小明", "男");
		// Selects the second baby; without "bbid" the first one is shown, as the avatar test
		// relies on.
		prefs("myconfig").edit().putString("bbid", String.valueOf(id)).commit();
		prefs("myconfig_" + id).edit().putString("TempWenDu", "30").putString("TempShuDu", "85").putString("DianLiang", "50")
				.putString("JianAoSC", today() + " 10:10:00").putString("TempDate", today() + " 10:47:30")
				.putString("JinRiNN", "3").putString("JinRiYL", "2").putString("Date", today() + " 10:47:30").commit();
		// Both later stamps are 10:47:30, 37 min 30 s after JianAoSC, which shows below as 37分钟.
		MainActivity a = start();
		assertEquals("小明", text(a, R.id.tv_home_myinfo_name));
		assertEquals(R.drawable.head_dad, drawable((ImageView) a.findViewById(R.id.img_headgirl)));
		// The readings are asserted only after a refresh tick; start alone does not show them.
		tick();
		assertEquals("30", text(a, R.id.home_button_wendu));
		assertEquals(R.drawable.bg_circle_green, background(a.findViewById(R.id.home_button_wendu)));
		assertEquals("85", text(a, R.id.home_button_shidu));
		assertEquals(R.drawable.bg_circle_yellow, background(a.findViewById(R.id.home_button_shidu)));
		assertEquals("2.5", text(a, R.id.home_button_dianliang));
		assertEquals(R.drawable.bg_circle_red, background(a.findViewById(R.id.home_button_dianliang)));
		assertEquals("37分钟", text(a, R.id.home_jasc_text));
		assertEquals("7%", text(a, R.id.home_hpgl_text));
		assertEquals("3次", text(a, R.id.home_jrnn_text));
		assertEquals("2个", text(a, R.id.home_jryl_text));
		// Counts and a wet time from an earlier day (30 days back) show as 0.
		String earlier = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 30 * 86400000L));
		// Moving Date and JianAoSC 30 days back makes them count as another day.
		prefs("myconfig_" + id).edit().putString("Date", earlier).putString("JianAoSC", earlier).commit();
		tick();
		assertEquals("0分钟", text(a, R.id.home_jasc_text));
		assertEquals("0次", text(a, R.id.home_jrnn_text));
		assertEquals("0个", text(a, R.id.home_jryl_text));
	}

	@Test
	public void avatarIsTheStoredPhotoElseByGender() {
		long id = addBaby("小红", "女"); // no bbid stored: the first baby
		MainActivity a = start();
		assertEquals("小红", text(a, R.id.tv_home_myinfo_name));
		assertEquals(R.drawable.head_girl, drawable((ImageView) a.findViewById(R.id.img_headgirl)));
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		ContentValues v = new ContentValues();
		v.put("bbid", id);
		v.put("photo", png.toByteArray());
		// The photo row is keyed by the baby id; the second start below reads it instead of the
		// gender picture.
		new MyDBOpenHelper(context, "SysData.db", null, 1).getWritableDatabase().insert("dbTouxiang", null, v);
		Bitmap shown = ((BitmapDrawable) ((ImageView) start().findViewById(R.id.img_headgirl)).getDrawable()).getBitmap();
		assertEquals(30, shown.getWidth());
		// A red pixel from the middle proves the stored photo is the one shown.
		assertEquals(Color.RED, shown.getPixel(15, 15));
	}

	@Test
	public void tabsSwitchTheContent() {
		MainActivity a = start();
		Fragment home = a.getFragmentManager().findFragmentByTag("home");
		a.findViewById(R.id.setting_layout).performClick();
		shadowOf(getMainLooper()).idle();
		Fragment setting = a.getFragmentManager().findFragmentByTag("setting");
		assertTrue(setting.isVisible());
		assertFalse(home.isVisible());
		// The setting fragment sits in the mycontent container, the same container the tabs swap.
		assertEquals(R.id.mycontent, ((View) setting.getView().getParent()).getId());
		assertEquals(R.drawable.setting_select, drawable((ImageView) a.findViewById(R.id.setting_image)));
		assertEquals(Color.parseColor("#55c558"), ((TextView) a.findViewById(R.id.setting_text)).getCurrentTextColor());
		assertEquals(R.drawable.myhome_unselect, drawable((ImageView) a.findViewById(R.id.myhome_image)));
		assertEquals(Color.parseColor("#82858b"), ((TextView) a.findViewById(R.id.myhome_text)).getCurrentTextColor());
		a.findViewById(R.id.index_layout).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(home.isVisible());
		assertFalse(setting.isVisible());
		assertEquals(R.drawable.myhome_select, drawable((ImageView) a.findViewById(R.id.myhome_image)));
		assertEquals(R.drawable.setting_unselect, drawable((ImageView) a.findViewById(R.id.setting_image)));
	}

	/**
	 * Draws the view into a bitmap; under the class's native graphics mode real pixels are
	 * produced, so any pixel with alpha above zero means the ripple is painted.
	 */
	private static boolean rippling(View ripple) {
		Bitmap b = Bitmap.createBitmap(ripple.getWidth(), ripple.getHeight(), Bitmap.Config.ARGB_8888);
		ripple.draw(new Canvas(b));
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++)
				if (Color.alpha(b.getPixel(x, y)) > 0) return true;
		return false;
	}

	@Test
	public void bluetoothTabSearchesForTheSensorAndConnects() {
		MainActivity a = start();
		BluetoothAdapter adapter = bluetooth(true);
		a.findViewById(R.id.mywifi_layout).performClick();
		assertEquals("正在连接蓝牙...", ShadowToast.getTextOfLatestToast());
		// The searching screen, with its ripple; tapping ripples again, back stops it and closes.
		IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(WifiConnActivity.class.getName(), search.intent.getComponent().getClassName());
		// Request 1 is the code the proxy records when this screen is closed.
		assertEquals(1, search.requestCode);
		ShadowChoreographer.setPaused(true); // frames only as the clock moves: the host would run the ripple to its end at once
		WifiConnActivity w = Robolectric.buildActivity(WifiConnActivity.class, search.intent).setup().get();
		// 50 ms of looper time lets the ripple start without finishing it.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
		View ripple = w.findViewById(R.id.rippleLayout);
		assertTrue(rippling(ripple));
		w.findViewById(R.id.button_back).performClick();
		assertFalse(rippling(ripple));
		assertTrue(w.isFinishing());
		// Tapping still restarts the ripple after back has finished the screen.
		w.findViewById(R.id.linearLayoutWifi).performClick();
		assertTrue(rippling(ripple));
		// Scans for "DY" only, 5 s at a time, until found.
		BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
		BluetoothDevice other = device(adapter, "00:11:22:33:44:55", "XY");
		// A device named "XY" gets no GATT: only "DY" is connected.
		scan.onLeScan(other, -50, new byte[0]);
		assertNull(lastGatt(other));
		// After a full 5 s period the same callback is still the single running scan, so the
		// search goes on.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(scan, shadowOf(adapter).getSingleLeScanCallback());
		BluetoothDevice dy = device(adapter, MAC, "DY");
		scan.onLeScan(dy, -60, new byte[0]);
		// Finding "DY" ends the scan.
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		BluetoothGatt gatt = lastGatt(dy);
		serve(gatt);
		shadowOf(gatt).notifyConnection(MAC);
		for (BluetoothGattCharacteristic c : gatt.getServices().get(0).getCharacteristics())
			assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, c.getDescriptors().get(0).getValue());
		assertEquals(R.drawable.wifi_green, drawable((ImageView) a.findViewById(R.id.mywifi_image)));
		// The connect sound is played by the AlarmUtil in MyBusiness.
		assertTrue(sounds(a.MyBusiness, "alarm").wasResourcePlayed(R.raw.dunkai));
		// Connecting closes the searching screen opened with request 1.
		assertTrue(closed.contains(1));
	}

	@Test
	public void bluetoothOffAsksToSwitchItOnAndClosesTheSearchAfter5s() throws Exception {
		MainActivity a = start();
		bluetooth(false);
		a.findViewById(R.id.mywifi_layout).performClick();
		IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
		// With Bluetooth off, the enable request is started first and the searching screen after
		// it.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
		assertEquals(WifiConnActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// Real time, not looper time: at 4 s the screen is still open, and the loop below waits up
		// to 4 s more for it to close.
		Thread.sleep(4000);
		assertFalse(closed.contains(1));
		for (int i = 0; i < 40 && !closed.contains(1); i++) Thread.sleep(100);
		assertTrue(closed.contains(1));
	}

	@Test
	public void sensorFramesStoreBatteryCountWetEventsAndChanges() {
		// Baby id 1, so stored counts are filed under bbid 1.
		prefs("myconfig").edit().putString("bbid", "1").commit();
		MainActivity a = start();
		BluetoothGatt gatt = connect(a);
		// 0x3c is 60, read back as the battery value.
		frame(gatt, "a5b4013c");
		assertEquals("60", a.MyBusiness.getDianLiang());
		readings(gatt, 1, 25, 40);
		// Humidity follows the first frame at once, while temperature waits out the settling
		// window.
		assertEquals("40", a.MyBusiness.getShuDu());
		// 21 frames at 52 % humidity make one wet event, stored for today and in dbNiaoNiao.
		readings(gatt, 21, 26, 52);
		assertEquals("26", a.MyBusiness.getWenDu());
		assertEquals("1", a.MyBusiness.getJinRiNN());
		assertEquals(1, count("select JinRiNN from dbJinRiNN where time=? and bbid=?", today(), "1"));
		assertEquals(1, count("select count(*) from dbNiaoNiao where ShuDu='52' and bbid=?", "1"));
		// An "a5ba" frame counts one stool event for today.
		frame(gatt, "a5ba0100");
		assertEquals("1", a.MyBusiness.getJinRiYL());
		assertEquals(1, count("select JinRiYL from dbJinRiYL where time=? and bbid=?", today(), "1"));
	}

	@Test
	public void wetCountReachingTheAlarmModeSoundsTheAlarmAsSet() {
		// Alarm mode 2 and the other settings; the ring must sound on the second wet event, not
		// the first.
		prefs("appconfig").edit().putInt("moshi", 2).putInt("shengyin", 6).putInt("shichang", 1).putInt("baojing", 2).commit();
		MainActivity a = start();
		BluetoothGatt gatt = connect(a);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2)); // the connect sound's vibration ends
		HomeFragment home = (HomeFragment) a.getFragmentManager().findFragmentByTag("home");
		readings(gatt, 1, 25, 40);
		readings(gatt, 21, 25, 50);
		shadowOf(getMainLooper()).idle();
		// After one wet event (count 1) the ring has not played.
		assertFalse(sounds(home, "m_alarm").wasResourcePlayed(R.raw.ring));
		readings(gatt, 21, 25, 55);
		shadowOf(getMainLooper()).idle();
		// The second settled window, at 55 %, brings the count to 2 and sounds the ring.
		assertEquals("2", a.MyBusiness.getJinRiNN());
		assertTrue(sounds(home, "m_alarm").wasResourcePlayed(R.raw.ring));
		assertFalse(shadowOf(context.getSystemService(Vibrator.class)).isVibrating());
	}

	@Test
	public void bluetoothTabWhileConnectedWritesToTheSensor() {
		MainActivity a = start();
		BluetoothGatt gatt = connect(a);
		a.findViewById(R.id.mywifi_layout).performClick();
		// Tapping the tab while linked writes this fixed five-byte command instead of starting a
		// new search.
		assertArrayEquals(new byte[] {(byte) 0xa5, (byte) 0xb3, 0x04, 0x01, (byte) 0xa3}, shadowOf(gatt).getLatestWrittenBytes());
	}

	@Test
	public void longPressDisconnectsAndALostLinkReconnects() throws Exception {
		MainActivity a = start();
		BluetoothGatt gatt = connect(a);
		BluetoothDevice dy = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
		a.findViewById(R.id.mywifi_layout).performLongClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "是"
		shadowOf(getMainLooper()).idle();
		// Gives any reconnect attempt time to show up; the device must still have the closed GATT
		// as its last one.
		Thread.sleep(300);
		assertEquals(gatt, lastGatt(dy));
		assertTrue(shadowOf(gatt).isClosed());
		assertEquals(R.drawable.wifi_red, drawable((ImageView) a.findViewById(R.id.mywifi_image)));
		// A lost link: icon red, sound 4, and a reconnect to the same sensor.
		gatt = connect(a);
		// Clears the connect sound so the check below sees only what the loss played.
		sounds(a.MyBusiness, "alarm").clearPlayed();
		shadowOf(gatt).notifyDisconnection(MAC);
		assertEquals(R.drawable.wifi_red, drawable((ImageView) a.findViewById(R.id.mywifi_image)));
		assertTrue(sounds(a.MyBusiness, "alarm").wasResourcePlayed(R.raw.didi));
		// Polls up to 2 s for the GATT that the reconnect opens.
		for (int i = 0; i < 40 && lastGatt(dy) == gatt; i++) Thread.sleep(50);
		BluetoothGatt again = lastGatt(dy);
		assertNotEquals(gatt, again);
		shadowOf(again).notifyConnection(MAC);
		assertEquals(R.drawable.wifi_green, drawable((ImageView) a.findViewById(R.id.mywifi_image)));
	}

	@Test
	public void backKeyRunsInTheBackgroundOrClosesTheLinkAndLeaves() {
		MainActivity a = start();
		// Marked as task root, so the back key goes through the exit dialog.
		shadowOf(a).setIsTaskRoot(true);
		BluetoothGatt gatt = connect(a);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		// The negative button keeps the app running in the background: the task moves back and the
		// activity stays.
		assertTrue(shadowOf(a).isTaskMovedToBack());
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		// The positive button closes the link and finishes.
		assertTrue(shadowOf(gatt).isClosed());
		assertTrue(a.isFinishing());
	}

	/** Leaving by the exit dialog while a lost link is retried ends the retries and the one-second refresh. */
	@Test
	public void exitWhileReconnectingStopsRetriesAndRefresh() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, MainActivity.class);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, main).setup();
		MainActivity a = c.get();
		TextView shown = (TextView) a.findViewById(R.id.home_button_wendu);
		// A lost link starts a ReConnectThread for this activity.
		shadowOf(connect(a)).notifyDisconnection(MAC);
		Thread retry = null;
		// ReConnectThread is an inner class whose this$0 field names its activity, so threads left
		// over from earlier tests' activities are skipped.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof MainActivity.ReConnectThread && ReflectionHelpers.getField(t, "this$0") == a) retry = t;
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		// Destroys the activity, as the system would after finish.
		c.destroy();
		retry.interrupt(); // cuts its 15 s wait short
		retry.join(2000);
		// The retry thread has ended within 2 s of being interrupted.
		assertFalse(retry.isAlive());
		tick();
		// "myconfig_" is the file read when no baby is selected; a new value there would show if
		// the refresh were still running.
		prefs("myconfig_").edit().putString("TempWenDu", "33").commit();
		tick();
		assertNotEquals("33", shown.getText().toString());
	}
}
