/*
 * Drives the lamp controller's Film screens under Robolectric: network groups saved in
 * dbFilmNetGroup with their lamps in dbFilmNetGroup_Member, device groups, and the Bluetooth LE
 * scan used to pick a group's lamps. Before each test the BLE feature and the adapter are turned
 * on in Robolectric's shadows. found() then fakes scan results by calling every registered
 * LeScanCallback with made-up devices. Each screen change goes through next(), which checks the
 * class of the started activity and builds it, so a test walks the path a user would take. The
 * remaining helpers seed groups and read back list rows, ticks and database columns.
 */
package com.dorlemex.yingerbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyletor.bleconnet.MyDBOpenHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Film: network groups, their lamps (scanned over the host's Bluetooth shadows) and device groups. */
@RunWith(RobolectricTestRunner.class)
public class FilmGroupsTest {

	/**
	 * Opened when the field is set up. JUnit makes a new instance for each test, so each test gets
	 * its own handle.
	 */
	private final SQLiteDatabase db = new MyDBOpenHelper(RuntimeEnvironment.getApplication(), "SysData.db", null, 1).getWritableDatabase();
	/**
	 * The default adapter is the one the scan screen uses. Its shadow sets whether it is on and
	 * records the registered scan callbacks.
	 */
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

	@Before
	public void bluetooth() {
		// Reports BLE as supported and turns the adapter on before each test. The Bluetooth-wait
		// test turns it off again itself.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(adapter).setEnabled(true);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Activity open(Intent it) throws Exception {
		Activity a = Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it).setup().get();
		// Idling after setup lets posted work, such as filling lists, finish before the caller
		// asserts.
		idle();
		return a;
	}

	/** The screen the activity started, checked by class and opened. */
	private static Activity next(Activity from, Class<? extends Activity> type) throws Exception {
		Intent it = shadowOf(from).getNextStartedActivity();
		// Fails if the started activity is not the expected class; if nothing was started, the
		// intent is null and this throws.
		assertEquals(type.getName(), it.getComponent().getClassName());
		return open(it);
	}

	/** The launcher's lamp controller, then Film. */
	private static Activity film() throws Exception {
		Activity index = Robolectric.buildActivity(IndexActivity_lm.class).setup().get();
		index.findViewById(R.id.Film_lm).performClick();
		return next(index, FilmGroupAdminiActivity_lm.class);
	}

	/** The scan screen of the first listed group. */
	private static Activity scanFirstGroup() throws Exception {
		Activity list = film();
		// Needs at least one saved group, because getChildAt returns null for a row that does not
		// exist.
		row(list, R.id.film_listview, 0).performClick();
		Activity group = next(list, FilmGroupEditActivity_lm.class);
		group.findViewById(R.id.rl_blescanning).performClick();
		return next(group, FilmBleScanning.class);
	}

	private static View row(Activity a, int list, int position) {
		// Returns only rows that have been laid out; a position outside them gives null.
		return ((ListView) a.findViewById(list)).getChildAt(position);
	}

	private static int rows(Activity a, int list) {
		return ((ListView) a.findViewById(list)).getCount();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** A saved group with its lamps; its id. */
	private String group(String name, String... lamps) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		// insert returns the new row id, which is stored as each lamp's groupid; on failure the id
		// is -1.
		String id = String.valueOf(db.insert("dbFilmNetGroup", null, cv));
		for (String lamp : lamps) {
			// The ContentValues is reused, so clearing it keeps the group's name out of the member
			// rows.
			cv.clear();
			cv.put("groupid", id);
			cv.put("blename", lamp);
			db.insert("dbFilmNetGroup_Member", null, cv);
		}
		return id;
	}

	private List<String> column(String sql, String... args) {
		List<String> values = new ArrayList<>();
		try (Cursor c = db.rawQuery(sql, args)) {
			while (c.moveToNext())
				values.add(c.getString(0));
		}
		return values;
	}

	/** Devices answering the scan that runs now. */
	private void found(String... names) {
		// Addresses start at :10 and go up by one per name, so each name, even a repeated one,
		// gets its own device; the third name gets 00:11:22:33:44:12.
		int mac = 0x10;
		for (String name : names) {
			BluetoothDevice device = adapter.getRemoteDevice(String.format("00:11:22:33:44:%02X", mac++));
			shadowOf(device).setName(name);
			// Copies the callback list, so a callback that stops the scan while it runs does not
			// change the list being iterated. Each device is reported with RSSI -50 and an empty
			// scan record.
			for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
				scan.onLeScan(device, -50, new byte[0]);
		}
	}

	private static List<String> listed(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			names.add(list.getItemAtPosition(i) + (list.isItemChecked(i) ? " ✓" : ""));
		return names;
	}

	// Job 1: the lamp controller's two entries.
	@Test
	public void indexOpensFilmAndStudio() {
		Activity index = Robolectric.buildActivity(IndexActivity_lm.class).setup().get();
		index.findViewById(R.id.Film_lm).performClick();
		assertEquals(FilmGroupAdminiActivity_lm.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
		index.findViewById(R.id.Studio_lm).performClick();
		assertEquals(StudioLightSetActivity_lm.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
	}

	// Job 2: network groups are listed with their lamp count, added, opened, renamed and deleted.
	@Test
	public void networkGroupsAreAddedOpenedRenamedAndDeleted() throws Exception {
		Activity list = film();
		// An empty database lists no groups.
		assertEquals(0, rows(list, R.id.film_listview));
		list.findViewById(R.id.button_filmnetgroup_add).performClick();
		Activity add = next(list, FilmNetGroup_add.class);
		type(add, R.id.filmnetgroupadd_name, "一号棚");
		add.findViewById(R.id.filmnetgroupadd_save).performClick();
		// Saving returns by starting the group list again, which shows the new row.
		list = next(add, FilmGroupAdminiActivity_lm.class);
		View row = row(list, R.id.film_listview, 0);
		assertEquals("一号棚", text(row, R.id.name));
		// A new group has no lamps, so its count shows "0".
		assertEquals("0", text(row, R.id.content));

		row.performClick();
		Activity group = next(list, FilmGroupEditActivity_lm.class);
		assertEquals("一号棚", text(group.getWindow().getDecorView(), R.id.name));
		// The group screen receives the group's row id as the string extra "id".
		assertEquals(column("select id from dbFilmNetGroup").get(0), group.getIntent().getStringExtra("id"));

		// The lvother view inside a row opens the rename/delete screen, not the group.
		row.findViewById(R.id.lvother).performClick();
		Activity edit = next(list, FilmNetGroup_edit.class);
		assertEquals("一号棚", text(edit.getWindow().getDecorView(), R.id.filmnetgroupedit_name));
		type(edit, R.id.filmnetgroupedit_name, "二号棚");
		edit.findViewById(R.id.filmnetgroupedit_save).performClick();
		list = next(edit, FilmGroupAdminiActivity_lm.class);
		assertEquals("二号棚", text(row(list, R.id.film_listview, 0), R.id.name));

		row(list, R.id.film_listview, 0).findViewById(R.id.lvother).performClick();
		edit = next(list, FilmNetGroup_edit.class);
		edit.findViewById(R.id.filmnetgroupedit_delete).performClick();
		assertEquals(0, rows(next(edit, FilmGroupAdminiActivity_lm.class), R.id.film_listview));
	}

	// Job 3: a group's scan lists the named lamps found, and save makes the ticked ones its members.
	@Test
	public void groupScanSavesTheTickedLamps() throws Exception {
		group("一号棚");
		Activity scan = scanFirstGroup();
		// The scan starts when the screen opens, so the button already offers to stop it.
		assertEquals("停止", ((Button) scan.findViewById(R.id.filmblescanning_run)).getText().toString());
		// The null-named device and the second FL0000000001 are not listed. The list begins with
		// an "aa11" row, then the two unique names in the order found.
		found("FL0000000001", null, "FL0000000001", "FL0000000002");
		ListView lamps = (ListView) scan.findViewById(R.id.film_lv_devicelist);
		assertEquals(List.of("aa11", "FL0000000001", "FL0000000002"), listed(lamps));
		// Ticks FL0000000002, which is at position 2.
		shadowOf(lamps).performItemClick(2);
		scan.findViewById(R.id.filmblescanning_save).performClick();

		Activity group = next(scan, FilmGroupEditActivity_lm.class);
		assertEquals(1, rows(group, R.id.film_lv_devicelist));
		View lamp = row(group, R.id.film_lv_devicelist, 0);
		assertEquals("FL0000000002", text(lamp, R.id.name));
		// The saved lamp's row shows "AC Power" as its power text.
		assertEquals("AC Power", text(lamp, R.id.power));
		lamp.performClick();
		assertEquals("FL0000000002", shadowOf(group).getNextStartedActivity().getStringExtra("name"));
		// Back on the group list, the count now shows the one saved lamp.
		assertEquals("1", text(row(film(), R.id.film_listview, 0), R.id.content));
	}

	// Job 3: device groups of a group are added, renamed and deleted.
	@Test
	public void deviceGroupsAreAddedRenamedAndDeleted() throws Exception {
		group("一号棚");
		Activity list = film();
		row(list, R.id.film_listview, 0).performClick();
		Intent it = shadowOf(list).getNextStartedActivity();
		Activity group = open(it);
		group.findViewById(R.id.rl_devicegroup).performClick();
		Activity add = next(group, FilmDeviceGroup_add.class);
		type(add, R.id.filmnetgroupadd_name, "左侧");
		add.findViewById(R.id.filmnetgroupadd_save).performClick();
		group = next(add, FilmGroupEditActivity_lm.class);
		assertEquals("左侧", text(row(group, R.id.film_lv_devicegroup, 0), R.id.group_name));

		row(group, R.id.film_lv_devicegroup, 0).performClick();
		Activity edit = next(group, FilmDeviceGroup_edit.class);
		assertEquals("左侧", text(edit.getWindow().getDecorView(), R.id.filmnetgroupedit_name));
		type(edit, R.id.filmnetgroupedit_name, "右侧");
		edit.findViewById(R.id.filmnetgroupedit_save).performClick();
		// Renaming returns to the group list, so the group screen is rebuilt from its saved intent
		// to see the new name.
		next(edit, FilmGroupAdminiActivity_lm.class);
		group = open(it);
		assertEquals("右侧", text(row(group, R.id.film_lv_devicegroup, 0), R.id.group_name));

		row(group, R.id.film_lv_devicegroup, 0).performClick();
		edit = next(group, FilmDeviceGroup_edit.class);
		edit.findViewById(R.id.filmnetgroupedit_delete).performClick();
		next(edit, FilmGroupAdminiActivity_lm.class);
		assertEquals(0, rows(open(it), R.id.film_lv_devicegroup));
	}

	// Rule: saved lamps come back ticked; the scan stops after 5 s; the button toggles it, a new scan
	// starts empty; save replaces this group's members only.
	@Test
	public void scanTicksSavedLampsStopsAfter5sAndSaveReplacesMembers() throws Exception {
		String mine = group("一号棚", "FL0000000001");
		String other = group("二号棚", "FL0000000009");
		Activity scan = scanFirstGroup();
		Button run = (Button) scan.findViewById(R.id.filmblescanning_run);
		ListView lamps = (ListView) scan.findViewById(R.id.film_lv_devicelist);
		found("FL0000000001", "FL0000000002");
		// A lamp that is already a member of this group is ticked as soon as it is found.
		assertEquals(List.of("aa11", "FL0000000001 ✓", "FL0000000002"), listed(lamps));

		// After 5 s of looper time the scan stops on its own: the label changes back and its
		// callback is removed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("扫描", run.getText().toString());
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		run.performClick();
		assertEquals("停止", run.getText().toString());
		// Restarting the scan empties the list before anything is found.
		assertEquals(0, lamps.getCount());
		found("FL0000000002", "FL0000000001");
		run.performClick();
		assertEquals("扫描", run.getText().toString());
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		// The list keeps the order of the second scan, and the saved member is ticked again.
		assertEquals(List.of("FL0000000002", "FL0000000001 ✓"), listed(lamps));

		shadowOf(lamps).performItemClick(0);
		// Clicks toggle ticks: FL0000000002 becomes ticked and FL0000000001 is unticked.
		shadowOf(lamps).performItemClick(1);
		scan.findViewById(R.id.filmblescanning_save).performClick();
		// Save replaces this group's members and leaves the other group's members as they were.
		assertEquals(List.of("FL0000000002"), column("select blename from dbFilmNetGroup_Member where groupid=?", mine));
		assertEquals(List.of("FL0000000009"), column("select blename from dbFilmNetGroup_Member where groupid=?", other));
		// The group's stored childcount follows its new member count.
		assertEquals(List.of("1"), column("select childcount from dbFilmNetGroup where id=?", mine));
	}

	// Rule: a new scan drops the last scan's ticks with its rows.
	@Test
	public void rescanWithFewerLampsSavesOnlyTheNewTicks() throws Exception {
		String mine = group("一号棚", "FL0000000001");
		Activity scan = scanFirstGroup();
		View run = scan.findViewById(R.id.filmblescanning_run);
		found("FL0000000002", "FL0000000003", "FL0000000001");
		run.performClick();
		// Stopping and restarting clears the three earlier rows along with their ticks, including
		// the saved member's tick.
		run.performClick();
		found("FL0000000004", "FL0000000005");
		shadowOf((ListView) scan.findViewById(R.id.film_lv_devicelist)).performItemClick(0);
		scan.findViewById(R.id.filmblescanning_save).performClick();
		// Only the lamp ticked in the new scan is saved, so the earlier member is dropped.
		assertEquals(List.of("FL0000000004"), column("select blename from dbFilmNetGroup_Member where groupid=?", mine));
	}

	// Job 6: screens nothing opens are declared and open on their layouts.
	@Test
	public void unopenedScreensOpen() throws Exception {
		Class<?>[] classes = { FilmGroupAddActivity_lm.class, FilmLightSetWhiteActivity_lm.class, FilmLightSetColourActivity_lm.class };
		// Each class is paired with a view id at the same index that its layout is expected to
		// contain.
		int[] content = { R.id.mywifi_layout, R.id.sbar_light, R.id.seekbar_h };
		for (int i = 0; i < classes.length; i++) {
			// getActivityInfo throws if the activity is not declared in the manifest, so this
			// checks that it is declared.
			assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), classes[i]), 0));
			Activity screen = open(new Intent(RuntimeEnvironment.getApplication(), classes[i]));
			assertNotNull(screen.findViewById(content[i]));
		}
	}

	// Rule: lamps reported on a Bluetooth thread are listed on the main thread.
	@Test
	public void lampsFoundOffTheMainThreadAreListedOnIt() throws Exception {
		group("一号棚");
		Activity scan = scanFirstGroup();
		ListView lamps = (ListView) scan.findViewById(R.id.film_lv_devicelist);
		final List<Thread> changes = new CopyOnWriteArrayList<>();
		// Records the thread on which each adapter change is reported.
		lamps.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes.add(Thread.currentThread());
			}
		});
		// Calls the scan callback from a background thread, as Bluetooth results can arrive off
		// the main thread.
		Thread binder = new Thread(() -> found("FL0000000001"));
		binder.start();
		binder.join();
		// Runs whatever the screen posted to the main looper in response.
		idle();
		assertEquals(List.of("aa11", "FL0000000001"), listed(lamps));
		// Exactly one change is expected, and it must be on the main thread.
		assertEquals(List.of(Looper.getMainLooper().getThread()), changes);
	}

	// Rule: a scan waiting for Bluetooth to be turned on starts on the main thread once it is on.
	@Test
	public void scanWaitingForBluetoothStartsOnTheMainThread() throws Exception {
		group("一号棚");
		// The adapter is off when the scan screen opens, so the scan has to wait for Bluetooth.
		shadowOf(adapter).setEnabled(false);
		Activity scan = scanFirstGroup();
		Button run = (Button) scan.findViewById(R.id.filmblescanning_run);
		// The list returned for the run button is expected below to hold only the main thread.
		List<Thread> writers = FilmLampTest.writers(run);
		shadowOf(adapter).setEnabled(true);
		// Real time passes here, unlike with idleFor, so any wait not driven by the main looper
		// can finish. idle then runs what it posted.
		Thread.sleep(5500);
		idle();
		assertEquals("停止", run.getText().toString());
		assertEquals(List.of(Looper.getMainLooper().getThread()), writers);
	}
}
