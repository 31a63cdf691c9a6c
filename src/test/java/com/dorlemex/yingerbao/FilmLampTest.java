package com.dorlemex.yingerbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.cyletor.bleconnet.MyDBOpenHelper;
import com.warkiz.widget.IndicatorSeekBar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** One lamp, opened as the app opens it (launcher, Film, group, lamp row), over the host's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class FilmLampTest {

	/** Notifications carry the name in twelve bytes. */
	private static final String LAMP = "FL1234567890";
	private static final String MAC = "00:11:22:33:44:55";

	private final SQLiteDatabase db = new MyDBOpenHelper(RuntimeEnvironment.getApplication(), "SysData.db", null, 1).getWritableDatabase();
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	/** The frames written over the latest link, as upper-case hex. */
	private List<String> sent;
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private FilmLightSetActivity_lm lamp;
	private Intent groupScreen;

	@Before
	public void openLamp() throws Exception {
		BlePublic.myBle = null; // static, as in a fresh process
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(adapter).setEnabled(true);
		ContentValues group = new ContentValues();
		group.put("name", "一号棚");
		group.put("childcount", "1");
		ContentValues member = new ContentValues();
		member.put("groupid", String.valueOf(db.insert("dbFilmNetGroup", null, group)));
		member.put("blename", LAMP);
		db.insert("dbFilmNetGroup_Member", null, member);

		Activity index = Robolectric.buildActivity(IndexActivity_lm.class).setup().get();
		index.findViewById(R.id.Film_lm).performClick();
		Activity groups = next(index);
		row(groups, R.id.film_listview).performClick();
		Activity members = next(groups);
		row(members, R.id.film_lv_devicelist).performClick();
		lamp = (FilmLightSetActivity_lm) next(members);
		groupScreen = members.getIntent();
	}

	@After
	public void quiet() {
		BlePublic.tvBleName = null; // keeps a scan thread still running out of the next test's label
	}

	private static Activity next(Activity from) throws Exception {
		Intent it = shadowOf(from).getNextStartedActivity();
		Activity a = Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it).setup().get();
		idle();
		return a;
	}

	private static View row(Activity a, int list) {
		return ((ListView) a.findViewById(list)).getChildAt(0);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** "FE" + the lamp's name in ASCII hex + cmd + the low byte of the sum of those bytes + "0D0A". */
	private static String frame(String cmd) {
		StringBuilder params = new StringBuilder();
		for (char c : LAMP.toCharArray())
			params.append(String.format("%02X", (int) c));
		params.append(cmd.toUpperCase());
		int sum = 0;
		for (int i = 0; i < params.length(); i += 2)
			sum += Integer.parseInt(params.substring(i, i + 2), 16);
		return "FE" + params + String.format("%02X", sum & 0xff) + "0D0A";
	}

	private String last() {
		return sent.get(sent.size() - 1);
	}

	private static UUID uuid(String id) {
		return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
	}

	/** The lamp answers the running scan and links; service fff0 has fff1 (notify) and fff2 (write). */
	private void connect() {
		BluetoothDevice device = adapter.getRemoteDevice(MAC);
		shadowOf(device).setName(LAMP);
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
			scan.onLeScan(device, -50, new byte[0]);
		List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
		gatt = gatts.get(gatts.size() - 1);
		app = shadowOf(gatt).getGattCallback();
		final List<String> sent = this.sent = new CopyOnWriteArrayList<>();
		shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
				app.onConnectionStateChange(g, status, state);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				StringBuilder hex = new StringBuilder();
				for (byte b : c.getValue())
					hex.append(String.format("%02X", b & 0xff));
				sent.add(hex.toString());
			}
		});
		BluetoothGattService service = new BluetoothGattService(uuid("fff0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(uuid("fff1"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		notify.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), 0));
		service.addCharacteristic(notify);
		service.addCharacteristic(new BluetoothGattCharacteristic(uuid("fff2"), BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).notifyConnection(MAC);
	}

	private void await(int n) throws InterruptedException {
		for (int i = 0; i < 50 && sent.size() < n; i++)
			Thread.sleep(100);
		assertEquals(n, sent.size());
	}

	private static void touch(View v, float fx, float fy, int action) {
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, v.getWidth() * fx, v.getHeight() * fy, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void tap(View v, float fx, float fy) {
		touch(v, fx, fy, MotionEvent.ACTION_DOWN);
		touch(v, fx, fy, MotionEvent.ACTION_UP);
	}

	private String stored(String table, String column, String where, String... args) {
		try (Cursor c = db.rawQuery("select " + column + " from " + table + " where " + where, args)) {
			return c.moveToNext() ? c.getString(0) : null;
		}
	}

	private View view(int id) {
		return lamp.findViewById(id);
	}

	/** The effect tab, then the given effect's button; the dialog it opens. */
	private Dialog effect(int button) {
		view(R.id.button_setlight_effect).performClick();
		idle();
		view(button).performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	// Job: the lamp links by name and gets the init frame; the white tab sets brightness and colour temperature.
	@Test
	public void lampConnectsAndTheWhiteTabSetsIt() throws Exception {
		TextView label = (TextView) view(R.id.blename);
		assertEquals(LAMP + "-(未连接)", label.getText().toString());
		assertEquals(Color.RED, label.getCurrentTextColor());
		connect();
		assertTrue(label.getText().toString().matches(LAMP + "-\\(已连接-\\d+S\\)"));
		assertEquals(Color.GREEN, label.getCurrentTextColor());
		await(1);
		assertEquals(frame("01"), sent.get(0));

		view(R.id.btn_light_high).performClick();
		assertEquals(frame("0605" + "ff" + "55" + "000000"), last());
		view(R.id.btn_color_56).performClick();
		assertEquals(frame("0605" + "ff" + "ff" + "000000"), last());
		tap(view(R.id.sbar_light), 0, 0.5f); // dragged to the left end and released
		assertEquals(frame("0605" + "00" + "ff" + "000000"), last());
		assertEquals("0", stored("dbFilmLightSet", "light", "name=?", LAMP));
		assertEquals("5600", stored("dbFilmLightSet", "colortmp", "name=?", LAMP));

		View pad = view(R.id.tvlight_add); // held, it steps the bar up every 100 ms
		touch(pad, 0.5f, 0.5f, MotionEvent.ACTION_DOWN);
		Thread.sleep(350);
		touch(pad, 0.5f, 0.5f, MotionEvent.ACTION_UP);
		idle();
		int light = ((IndicatorSeekBar) view(R.id.sbar_light)).getProgress();
		assertTrue(light > 0);
		assertEquals(frame("0605" + String.format("%02x", 255 * light / 100) + "ff" + "000000"), last());
	}

	// Job: the colour tabs send each change as a 0605 frame and store the colour on release.
	@Test
	public void colourTabsSendAndStoreTheColour() throws Exception {
		connect();
		await(1);
		view(R.id.btn_light_high).performClick(); // "ff55" (100 %, 4000 K) in each colour frame
		view(R.id.button_setlight_colour).performClick();
		idle();
		tap(view(R.id.seekbar_s), 1, 0.5f);
		tap(view(R.id.seekbar_l), 1, 0.5f);
		tap(view(R.id.seekbar_h), 1, 0.5f);
		assertEquals(frame("0605ff55" + "ff6464"), last());
		assertEquals("255", stored("dbFilmLightSet", "colorh", "name=?", LAMP));

		view(R.id.button_setlight_colour_rgb).performClick();
		idle();
		tap(view(R.id.seekbar_g), 1, 0.5f);
		assertEquals(frame("0605ff55" + "00ff00"), last());
		assertEquals("255", stored("dbFilmLightSet", "rgb_g", "name=?", LAMP));

		for (int tab : new int[] { R.id.button_setlight_colour_ring, R.id.button_setlight_colour_xy }) {
			view(tab).performClick();
			idle();
			int before = sent.size();
			tap(view(R.id.picker), 0.75f, 0.5f); // half way to the rim, at hue 0
			assertEquals(before + 1, sent.size());
			int at = 2 + 2 * LAMP.length() + 8;
			String rgb = last().substring(at, at + 6);
			assertTrue(last(), rgb.startsWith("FF") && rgb.substring(2, 4).equals(rgb.substring(4)));
			assertEquals(frame("0605ff55" + rgb.toLowerCase()), last());
			assertEquals("0", stored("dbFilmLightSet", "colorh", "name=?", LAMP));
		}
	}

	// Job: an effect is stored and opens its dialog: run, stop, save, presets, delete, exit.
	@Test
	public void effectDialogRunsSavesAndDeletesPresets() throws Exception {
		connect();
		await(1);
		Dialog dialog = effect(R.id.effect_wxd);
		assertEquals("3", stored("dbFilmEffectSet", "effect", "name=?", LAMP));
		assertEquals("呼吸灯", ((Spinner) dialog.findViewById(R.id.title)).getSelectedItem());
		View run = dialog.findViewById(R.id.effect_run);
		run.performClick(); // effect 3, light 30, 3200 K, speed 5, interval 0, loop on
		assertEquals(frame("0407" + "03" + "1e" + "0c80" + "05" + "00" + "00"), last());
		run.performClick();
		assertEquals(frame("05"), last());

		((EditText) dialog.findViewById(R.id.name)).setText("慢呼吸");
		tap(dialog.findViewById(R.id.seekbar_s), 1, 0.5f); // speed 10
		dialog.findViewById(R.id.effect_save).performClick();
		assertEquals(frame("0407" + "03" + "1e" + "0c80" + "0a" + "00" + "00"), last());
		assertFalse(dialog.isShowing());
		assertEquals("10", stored("dbFilmEffectParam", "speed", "effectNo=? and effectName=?", "3", "慢呼吸"));

		view(R.id.effect_wxd).performClick();
		idle();
		dialog = ShadowDialog.getLatestDialog();
		Spinner presets = (Spinner) dialog.findViewById(R.id.title);
		assertEquals(1, presets.getCount());
		assertEquals("慢呼吸", presets.getSelectedItem());
		assertEquals(10, ((IndicatorSeekBar) dialog.findViewById(R.id.seekbar_s)).getProgress());
		dialog.findViewById(R.id.effect_delete).performClick();
		assertNull(stored("dbFilmEffectParam", "id", "effectNo=?", "3"));
		dialog.findViewById(R.id.effect_exit).performClick();
		assertFalse(dialog.isShowing());
	}

	// Job: releasing a bar of the effect dialog saves the preset under the name in the field, once per name.
	@Test
	public void effectDialogBarsSaveThePresetOnRelease() throws Exception {
		Dialog dialog = effect(R.id.effect_wxd);
		((EditText) dialog.findViewById(R.id.name)).setText("快呼吸");
		tap(dialog.findViewById(R.id.seekbar_i), 1, 0.5f);
		tap(dialog.findViewById(R.id.seekbar_l), 0, 0.5f);
		assertEquals("1", stored("dbFilmEffectParam", "count(*)", "effectNo=?", "3"));
		assertEquals("0,3200,5,10,1", stored("dbFilmEffectParam", "light||','||colortmp||','||speed||','||interval||','||mode", "effectName=?", "快呼吸"));
	}

	// Job: Back stops a running effect, closes the link and leaves.
	@Test
	public void backStopsTheEffectClosesTheLinkAndLeaves() throws Exception {
		connect();
		await(1);
		view(R.id.button_setlight_effect).performClick();
		idle();
		view(R.id.button_pp_back).performClick();
		assertEquals(frame("05"), last());
		assertTrue(shadowOf(gatt).isClosed());
		assertTrue(lamp.isFinishing());
	}

	// Job: Preset links anew; Save's "888888" is under the ten-digit floor, so nothing goes out.
	@Test
	public void presetConnectsAnewAndSaveSendsNothing() throws Exception {
		connect();
		await(1);
		BluetoothGatt first = gatt;
		view(R.id.button_preset).performClick();
		assertTrue(shadowOf(first).isClosed());
		connect();
		await(1);
		assertEquals(frame("01"), last());
		view(R.id.button_save).performClick();
		assertEquals(1, sent.size());
	}

	/** The first bytes of: FE, name (12 bytes), message type, 5 bytes, power code, checksum, 0D0A. */
	private void notifyLamp(String type, String code, int bytes) {
		BluetoothGattCharacteristic c = gatt.getService(uuid("fff0")).getCharacteristic(uuid("fff1"));
		c.setValue(Arrays.copyOf(HexUtil.hexStringToBytes(frame(type + "0000000000" + code)), bytes));
		app.onCharacteristicChanged(gatt, c);
	}

	// Job: the power type the lamp reports is stored and shown on its group.
	@Test
	public void powerTypeReportedByTheLampShowsOnItsGroup() {
		connect();
		notifyLamp("01", "02", 23);
		Activity group = Robolectric.buildActivity(FilmGroupEditActivity_lm.class, groupScreen).setup().get();
		idle();
		assertEquals("DC Power", ((TextView) row(group, R.id.film_lv_devicelist).findViewById(R.id.power)).getText().toString());
	}

	// Rule: brightness 0..100 and colour temperature 3200..5600 K each become one byte, 0..255, truncated.
	@Test
	public void whiteFramesScaleBrightnessAndColourTemperatureToAByte() throws Exception {
		connect();
		await(1);
		int[] presets = { R.id.btn_light_close, R.id.btn_light_middle, R.id.btn_light_high, R.id.btn_color_32, R.id.btn_color_40, R.id.btn_color_56 };
		String[] bytes = { "0055", "7f55", "ff55", "ff00", "ff55", "ffff" };
		for (int i = 0; i < presets.length; i++) {
			view(presets[i]).performClick();
			assertEquals(frame("0605" + bytes[i] + "000000"), last());
		}
	}

	// Rule: with the fan off the brightness stays at 50 or below; the fan switch sends 0301 01 / 0301 00.
	@Test
	public void fanOffCapsTheBrightnessAt50() throws Exception {
		connect();
		await(1);
		view(R.id.btn_light_high).performClick();
		IndicatorSeekBar light = (IndicatorSeekBar) view(R.id.sbar_light);
		int n = sent.size();
		view(R.id.swfanctl).performClick();
		assertEquals(frame("030100"), sent.get(n));
		assertEquals(50, light.getProgress());
		assertEquals(frame("0605" + "7f55" + "000000"), last());
		tap(light, 1, 0.5f);
		assertEquals(50, light.getProgress());
		assertEquals(frame("0605" + "7f55" + "000000"), last());

		n = sent.size();
		view(R.id.swfanctl).performClick();
		assertEquals(frame("030101"), sent.get(n));
		tap(light, 1, 0.5f);
		assertEquals(frame("0605" + "ff55" + "000000"), last());
	}

	// Rule: the loop flag goes out inverted (on 00, off 01), stored as mode 1 / 0; colour temperature takes two bytes.
	@Test
	public void effectLoopFlagAndColourTemperatureField() throws Exception {
		connect();
		await(1);
		Dialog dialog = effect(R.id.effect_gzd);
		tap(dialog.findViewById(R.id.seekbar_h), 1, 0.5f); // 5600 K
		dialog.findViewById(R.id.swloop).performClick(); // loop off, sent at once
		assertEquals(frame("0407" + "01" + "1e" + "15e0" + "05" + "00" + "01"), last());
		dialog.findViewById(R.id.effect_save).performClick();
		assertEquals("0", stored("dbFilmEffectParam", "mode", "effectNo=?", "1"));

		view(R.id.effect_gzd).performClick();
		idle();
		Switch loop = (Switch) ShadowDialog.getLatestDialog().findViewById(R.id.swloop);
		assertFalse(loop.isChecked());
		loop.performClick();
		assertEquals(frame("0407" + "01" + "1e" + "15e0" + "05" + "00" + "00"), last());
	}

	// Rule: only the lamp's name is joined; a failed link shows "未连接"; a change made unlinked goes out after the next init frame.
	@Test
	public void onlyTheNamedLampIsJoinedAndAChangeWaitsForTheLink() throws Exception {
		BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:66");
		shadowOf(other).setName("FL0000000000");
		BluetoothDevice unnamed = adapter.getRemoteDevice("00:11:22:33:44:77");
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
			scan.onLeScan(other, -50, new byte[0]);
			scan.onLeScan(unnamed, -50, new byte[0]);
		}
		assertTrue(shadowOf(other).getBluetoothGatts().isEmpty());
		assertTrue(shadowOf(unnamed).getBluetoothGatts().isEmpty());

		connect();
		app.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
		TextView label = (TextView) view(R.id.blename);
		assertEquals(LAMP + "-(未连接)", label.getText().toString());
		assertEquals(Color.RED, label.getCurrentTextColor());
		assertTrue(shadowOf(gatt).isClosed());

		view(R.id.btn_light_high).performClick();
		connect();
		await(2);
		assertEquals(frame("01"), sent.get(0));
		assertEquals(frame("0605" + "ff55" + "000000"), sent.get(1));
	}

	// Rule: a lamp not found within the 8 s scan shows "连接超时".
	@Test
	public void aLampNotFoundWithin8SecondsTimesOut() throws Exception {
		TextView label = (TextView) view(R.id.blename);
		List<Thread> writers = writers(label);
		for (int i = 0; i < 120 && !label.getText().toString().endsWith("-(连接超时)"); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(LAMP + "-(连接超时)", label.getText().toString());
		assertEquals(List.of(Looper.getMainLooper().getThread()), writers);
		assertEquals(Color.RED, label.getCurrentTextColor());
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
	}

	// Rule: only type 01 of 16 bytes or more sets the power; any code but 02 is AC.
	@Test
	public void onlyPowerMessagesSetThePowerType() {
		connect();
		notifyLamp("01", "02", 23);
		notifyLamp("01", "01", 23);
		assertEquals("AC Power", stored("dbFilmNetGroup_Member", "powertype", "blename=?", LAMP));
		notifyLamp("02", "02", 23);
		notifyLamp("01", "02", 15);
		assertEquals("AC Power", stored("dbFilmNetGroup_Member", "powertype", "blename=?", LAMP));
	}

	/** The threads that change v's text. */
	static List<Thread> writers(TextView v) {
		final List<Thread> threads = new CopyOnWriteArrayList<>();
		v.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				threads.add(Thread.currentThread());
			}
		});
		return threads;
	}

	// Rule: the link's state reaches the label on the main thread from the host's Bluetooth threads; a failed link can be found again.
	@Test
	public void linkStateReachesTheLabelOnTheMainThread() throws Exception {
		TextView label = (TextView) view(R.id.blename);
		List<Thread> writers = writers(label);
		connect();
		Thread binder = new Thread(() -> {
			app.onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
			app.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
		});
		binder.start();
		binder.join();
		idle();
		assertEquals(LAMP + "-(未连接)", label.getText().toString());
		assertEquals(Set.of(Looper.getMainLooper().getThread()), new HashSet<>(writers));
		assertFalse(BlePublic.myBle.isConnectGatt);
	}

	// Rule: Close ends a live link for good: its GATT is closed and nothing more goes out over it.
	@Test
	public void closeEndsTheLinkForGood() throws Exception {
		connect();
		await(1);
		BlePublic.myBle.Close();
		assertTrue(shadowOf(gatt).isClosed());
		Thread.sleep(1500);
		assertEquals(1, sent.size());
	}

	// Rule: the system back key leaves as the back button does; Save before any Preset keeps the screen.
	@Test
	public void systemBackStopsTheEffectAndClosesTheLink() throws Exception {
		connect();
		await(1);
		view(R.id.button_save).performClick();
		assertFalse(lamp.isFinishing());
		view(R.id.button_setlight_effect).performClick();
		idle();
		lamp.onBackPressed();
		assertEquals(frame("05"), last());
		assertTrue(shadowOf(gatt).isClosed());
		assertTrue(lamp.isFinishing());
	}

	// Rule: a held step pad stops stepping when its gesture is cancelled, as when the finger lifts.
	@Test
	public void aCancelledHoldStopsStepping() throws Exception {
		connect();
		view(R.id.btn_light_close).performClick();
		View pad = view(R.id.tvlight_add);
		touch(pad, 0.5f, 0.5f, MotionEvent.ACTION_DOWN);
		Thread.sleep(250);
		touch(pad, 0.5f, 0.5f, MotionEvent.ACTION_CANCEL);
		Thread.sleep(150);
		idle();
		IndicatorSeekBar light = (IndicatorSeekBar) view(R.id.sbar_light);
		int stopped = light.getProgress();
		assertTrue(stopped > 0);
		Thread.sleep(300);
		idle();
		assertEquals(stopped, light.getProgress());
	}

	// Rule: with no colour temperature stored (no row, or a row the colour pages wrote), each colour page sends 3200 K as "00".
	@Test
	public void colourPagesSend3200KWhenNoneIsStored() throws Exception {
		connect();
		await(1);
		int[][] pages = { { R.id.button_setlight_colour, R.id.seekbar_h }, { R.id.button_setlight_colour_rgb, R.id.seekbar_g },
				{ R.id.button_setlight_colour_ring, R.id.picker }, { R.id.button_setlight_colour_xy, R.id.picker } };
		int at = 2 + 2 * LAMP.length() + 4; // after "0605"
		for (int[] page : pages) {
			view(page[0]).performClick();
			idle();
			int n = sent.size();
			tap(view(page[1]), 0.75f, 0.5f);
			assertTrue(sent.size() > n);
			assertEquals(frame("0605" + "0000" + last().substring(at + 4, at + 10)), last());
		}
	}

	// Rule: the system can recreate the lamp screen on any page (e.g. on rotation); it comes back on the white page alone, with its lamp.
	@Test
	public void lampScreenSurvivesRecreationOnEachPage() throws Exception {
		org.robolectric.android.controller.ActivityController<FilmLightSetActivity_lm> screen = Robolectric.buildActivity(FilmLightSetActivity_lm.class, lamp.getIntent()).setup();
		for (int tab : new int[] { R.id.button_setlight_colour, R.id.button_setlight_colour_rgb, R.id.button_setlight_colour_ring, R.id.button_setlight_colour_xy, R.id.button_setlight_effect, R.id.button_setlight_white }) {
			screen.get().findViewById(tab).performClick();
			screen.recreate();
			idle();
			assertEquals(1, ((android.view.ViewGroup) screen.get().findViewById(R.id.mycontentpp)).getChildCount());
		}
		lamp = screen.get();
		connect();
		await(1);
		view(R.id.btn_light_high).performClick();
		assertEquals(frame("0605" + "ff55" + "000000"), last());
	}
}
