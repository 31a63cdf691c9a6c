/*
 * Drives the Studio screens end to end under Robolectric. Each test enters from the launcher
 * activity and clicks through the group and scene lists, the lamp screens and the scan screen,
 * then checks both the views and the rows in the app's SQLite database. Lamps are faked by calling
 * the shadow adapter's LE scan callbacks and by giving the shadow GATT a service with notify and
 * write characteristics. The frames the app writes are read back as hex. next() builds each screen
 * from the intent the previous one started, so the calls must follow the app's own order of
 * screens.
 */
package com.dorlemex.yingerbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyletor.bleconnet.MyDBOpenHelper;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The Studio screens of the lamp controller, opened from the launcher, with the host's Bluetooth standing in for the lamps. */
@RunWith(RobolectricTestRunner.class)
public class StudioTest {

	/**
	 * Each fake lamp in found() and connect() is a remote device of this adapter. The app's scans
	 * show up as this adapter's LE scan callbacks.
	 */
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Opened fresh in setUp and closed in tearDown. seed() and rows() go through it to the same
	 * "SysData.db" file the screens use.
	 */
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		// Both the feature flag and the enabled adapter are set before any activity is built,
		// because every test builds its screens after setUp.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(adapter).setEnabled(true);
		// The link is app-wide state and outlives a test's activities.
		BlePublic.myBle = null;
		BlePublic.tvBleName = null;
		BlePublic.strBleName = "";
		// Opening through the app's own helper, with the same name and version, means the tables
		// the tests insert into and query exist before any screen opens.
		db = new MyDBOpenHelper(RuntimeEnvironment.getApplication(), "SysData.db", null, 1).getWritableDatabase();
	}

	@After
	public void tearDown() {
		db.close();
	}

	// ---- the jobs

	@Test
	public void groupsTabAddsRenamesDeletesAndOpensAGroup() {
		Activity studio = studio();
		studio.findViewById(R.id.button_studiogroup_add).performClick();
		Activity add = next(StudioLightSetGroup_add.class);
		((EditText) add.findViewById(R.id.filmnetgroupadd_name)).setText("一组");
		((EditText) add.findViewById(R.id.filmnetgroupadd_memo)).setText("左");
		add.findViewById(R.id.filmnetgroupadd_save).performClick();
		// The first group gets id 1, and the memo is stored as typed. rows() joins the columns
		// with commas.
		assertEquals("1,一组,左", rows("select id,name,memo from dbStudioGroup"));

		// Saving starts the list screen again; next() checks that and builds it from the started
		// intent.
		Activity list = next(StudioLightSetActivity_lm.class);
		assertEquals("一组", text(row(list, R.id.studio_group_lv, 0), R.id.group_name));
		// myrecord inside a row opens the editor, while a click on the row itself opens the
		// group's lamps.
		row(list, R.id.studio_group_lv, 0).findViewById(R.id.myrecord).performClick();
		Activity edit = next(StudioLightSetGroup_edit.class);
		EditText name = edit.findViewById(R.id.filmnetgroupedit_name);
		assertEquals("一组", name.getText().toString());
		name.setText("二组");
		edit.findViewById(R.id.filmnetgroupedit_save).performClick();
		assertEquals("1,二组,左", rows("select id,name,memo from dbStudioGroup"));

		list = next(StudioLightSetActivity_lm.class);
		row(list, R.id.studio_group_lv, 0).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		// The lamps screen is the same activity class as the list. The extras win, id and name
		// tell it which group to show.
		assertEquals("grouplight/1/二组", open.getStringExtra("win") + "/" + open.getStringExtra("id") + "/" + open.getStringExtra("name"));
		row(list, R.id.studio_group_lv, 0).findViewById(R.id.myrecord).performClick();
		next(StudioLightSetGroup_edit.class).findViewById(R.id.filmnetgroupedit_delete).performClick();
		// After the delete, the table is empty and the rebuilt list has no items.
		assertEquals("", rows("select id from dbStudioGroup"));
		assertEquals(0, ((ListView) next(StudioLightSetActivity_lm.class).findViewById(R.id.studio_group_lv)).getCount());
	}

	@Test
	public void groupLampsAreScannedSavedAndDriven() throws Exception {
		// Makes group row 1, named "灯Group", with L1 as its only member.
		seed("Group", "L1");
		Activity lamps = groupLamps();
		// The header of a group's lamps screen shows the group's name, not a lamp's.
		assertEquals("灯Group", text(lamps.getWindow().getDecorView(), R.id.name));

		// L1 is already a member, so it comes up ticked. L2 is ticked by the click at index 1.
		StudioBleScanning scan = scan(lamps, "L1", "L2");
		ListView found = scan.findViewById(R.id.film_lv_devicelist);
		assertTrue(found.isItemChecked(0));
		found.performItemClick(found.getChildAt(1), 1, 1);
		scan.findViewById(R.id.filmblescanning_save).performClick();
		// Members are saved in scan order, and childcount follows the number ticked.
		assertEquals("1,L1;1,L2", rows("select groupid,blename from dbStudioGroup_Member"));
		assertEquals("2", rows("select childcount from dbStudioGroup"));

		lamps = next(StudioLightSetActivity_lm.class);
		View l1 = row(lamps, R.id.studio_lv_setall, 0);
		// x=1000 lies past the bar's right end, so brightness goes to 100. The colour temperature
		// keeps its least value, 3200, and both are saved.
		drag(l1.findViewById(R.id.sbar_light), 1000);
		assertEquals("100,3200", rows("select light,colortmp from dbStudioGroup_Member where blename='L1'"));
		// Moving a bar started a scan; connect() answers it as L1 and completes the link.
		BluetoothGatt gatt = connect("L1", "00:00:00:00:00:01");
		TextView label = l1.findViewById(R.id.name);
		assertTrue(label.getText().toString().startsWith("L1-(已连接-"));
		assertEquals(Color.GREEN, label.getCurrentTextColor());
		// The init frame comes first, then the level frame: light FF for 100 and colour 00 for
		// 3200.
		assertEquals("FE4C31017E0D0A", await(gatt, "FE4C31017E0D0A"));
		assertEquals(frame("4C31", "FF", "00"), await(gatt, frame("4C31", "FF", "00")));

		// One step of the + pad moves the colour from 3200 to 3300. The colour byte becomes 0A,
		// because 100 of the 2400-wide range times 255 is 10.6, cut to 10.
		press(l1.findViewById(R.id.tvcolortmp_add));
		assertEquals(3300, ((IndicatorSeekBar) l1.findViewById(R.id.sbar_color)).getProgress());
		assertEquals(frame("4C31", "FF", "0A"), written(gatt));
	}

	@Test
	public void scenesTabAddsRenamesDeletesAndOpensAScene() {
		// A group with the same id as the scene: the scene's editor must not show or change it.
		seed("Group");
		Activity studio = studio();
		// studiores switches the list to scenes. idle() runs the switch's posted work before the
		// add button is clicked.
		studio.findViewById(R.id.studiores).performClick();
		idle();
		studio.findViewById(R.id.button_studiogroup_add).performClick();
		Activity add = next(StudioLightSetScene_add.class);
		((EditText) add.findViewById(R.id.filmnetgroupadd_name)).setText("夜景");
		add.findViewById(R.id.filmnetgroupadd_save).performClick();
		// rows() prints a null as "", so an empty memo reads "1,夜景," whether it was stored as null
		// or as "".
		assertEquals("1,夜景,", rows("select id,name,memo from dbStudioScene"));
		// Takes the restarted list off the queue, so the next next() call sees the editor's
		// intent.
		next(StudioLightSetActivity_lm.class);

		// A fresh studio screen opens on the groups tab, so the scenes tab is picked again.
		studio = studio();
		studio.findViewById(R.id.studiores).performClick();
		idle();
		row(studio, R.id.studio_group_lv, 0).findViewById(R.id.myrecord).performClick();
		Activity edit = next(StudioLightSetScene_edit.class);
		EditText name = edit.findViewById(R.id.filmnetgroupedit_name);
		assertEquals("夜景", name.getText().toString());
		name.setText("日景");
		edit.findViewById(R.id.filmnetgroupedit_save).performClick();
		assertEquals("1,日景,", rows("select id,name,memo from dbStudioScene"));
		next(StudioLightSetActivity_lm.class);

		// The studio screen from before the edit is still in use. A click on its row asks for
		// scenelight with the scene's id.
		row(studio, R.id.studio_group_lv, 0).performClick();
		Intent open = shadowOf(studio).getNextStartedActivity();
		assertEquals("scenelight/1", open.getStringExtra("win") + "/" + open.getStringExtra("id"));
		row(studio, R.id.studio_group_lv, 0).findViewById(R.id.myrecord).performClick();
		next(StudioLightSetScene_edit.class).findViewById(R.id.filmnetgroupedit_delete).performClick();
		assertEquals("", rows("select id from dbStudioScene"));
		// The group with the same id, 1, survives the scene's delete.
		assertEquals("1,灯Group", rows("select id,name from dbStudioGroup"));
	}

	@Test
	public void sceneLampsAreScannedSavedAndDriven() throws Exception {
		seed("Scene");
		Activity lamps = sceneLamps();
		StudioBleScanning scan = scan(lamps, "S1");
		ListView found = scan.findViewById(R.id.film_lv_devicelist);
		// S1 is not a member, so it starts unticked; this click ticks it.
		found.performItemClick(found.getChildAt(0), 0, 0);
		scan.findViewById(R.id.filmblescanning_save).performClick();
		assertEquals("1,S1", rows("select groupid,blename from dbStudioScene_Member"));
		assertEquals("1", rows("select childcount from dbStudioScene"));

		lamps = next(StudioLightSetActivity_lm.class);
		View s1 = row(lamps, R.id.studio_lv_setall, 0);
		// Dragging the colour bar to its top gives 5600 while the light stays 0.
		drag(s1.findViewById(R.id.sbar_color), 1000);
		assertEquals("0,5600", rows("select light,colortmp from dbStudioScene_Member"));
		BluetoothGatt gatt = connect("S1", "00:00:00:00:00:03");
		TextView label = s1.findViewById(R.id.name);
		assertTrue(label.getText().toString().startsWith("S1-(已连接-"));
		// The init frame names the scene's lamp.
		assertEquals("FE533101850D0A", await(gatt, "FE533101850D0A"));
		// Light 00 and colour FF, for 0 and 5600.
		assertEquals(frame("5331", "00", "FF"), await(gatt, frame("5331", "00", "FF")));
	}

	@Test
	public void saveTabAndBackCloseTheLink() {
		seed("Group", "L1");
		Activity lamps = groupLamps();
		View light = row(lamps, R.id.studio_lv_setall, 0).findViewById(R.id.sbar_light);
		drag(light, 1000);
		BluetoothGatt gatt = connect("L1", "00:00:00:00:00:01");
		// On a lamps screen, the save tab closes the GATT but keeps the activity open.
		lamps.findViewById(R.id.studiosave).performClick();
		assertTrue(shadowOf(gatt).isClosed());
		assertFalse(lamps.isFinishing());

		// The next move seeks the lamp again.
		drag(light, 0);
		// Exactly one scan is registered, so the move did not start a second one.
		assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
		gatt = connect("L1", "00:00:00:00:00:01");
		// Back both closes the new link and finishes the screen.
		lamps.findViewById(R.id.button_pp_back).performClick();
		assertTrue(shadowOf(gatt).isClosed());
		assertTrue(lamps.isFinishing());
	}

	// ---- the rules

	@Test
	public void barsScaleToOneByteEach() throws Exception {
		seed("Group", "L1");
		seed("Scene", "S1");
		// Run once per kind of lamps screen, each time with that lamp's name hex and address.
		scales(groupLamps(), "L1", "4C31", "00:00:00:00:00:01");
		scales(sceneLamps(), "S1", "5331", "00:00:00:00:00:03");
	}

	private void scales(Activity lamps, String lamp, String hex, String mac) throws Exception {
		View row = row(lamps, R.id.studio_lv_setall, 0);
		IndicatorSeekBar light = row.findViewById(R.id.sbar_light), color = row.findViewById(R.id.sbar_color);
		// Set directly rather than by touch, so exact middle values can be checked.
		light.setProgress(50);
		BluetoothGatt gatt = connect(lamp, mac);
		// 50 of 100 is 127.5 of 255, cut to 7F.
		assertEquals(frame(hex, "7F", "00"), await(gatt, frame(hex, "7F", "00")));
		color.setProgress(4400);
		// 4400 is halfway through 3200..5600: 1200 of 2400 times 255 is 127.5, cut to 7F.
		assertEquals(frame(hex, "7F", "7F"), written(gatt));
		color.setProgress(5600);
		light.setProgress(100);
		// Both bars at their tops give FF and FF.
		assertEquals(frame(hex, "FF", "FF"), written(gatt));
		// Both are cut, not rounded: 2.55 and 0.95625.
		light.setProgress(1);
		color.setProgress(3209);
		assertEquals(frame(hex, "02", "00"), written(gatt));
		color.setProgress(3210);
		assertEquals(frame(hex, "02", "01"), written(gatt));
	}

	@Test
	public void syncMovesTheSameBarOfEveryRow() throws Exception {
		seed("Group", "L1", "L2");
		seed("Scene", "S1", "S2");
		// Checks the second lamp, whose row only moved by following row one.
		syncs(groupLamps(), "L2", "4C32", "00:00:00:00:00:02");
		syncs(sceneLamps(), "S2", "5332", "00:00:00:00:00:04");
	}

	private void syncs(Activity lamps, String lamp, String hex, String mac) throws Exception {
		View one = row(lamps, R.id.studio_lv_setall, 0), two = row(lamps, R.id.studio_lv_setall, 1);
		((IndicatorSeekBar) one.findViewById(R.id.sbar_light)).setProgress(40);
		// With sync still off, row two's bar stays at 0.
		assertEquals(0, ((IndicatorSeekBar) two.findViewById(R.id.sbar_light)).getProgress());
		lamps.findViewById(R.id.swsyn).performClick();
		((IndicatorSeekBar) one.findViewById(R.id.sbar_light)).setProgress(60);
		// With sync on, row two follows to 60 and its colour is still at its least value, 3200.
		assertEquals(60, ((IndicatorSeekBar) two.findViewById(R.id.sbar_light)).getProgress());
		assertEquals(3200, ((IndicatorSeekBar) two.findViewById(R.id.sbar_color)).getProgress());
		((IndicatorSeekBar) one.findViewById(R.id.sbar_color)).setProgress(4400);
		assertEquals(4400, ((IndicatorSeekBar) two.findViewById(R.id.sbar_color)).getProgress());
		// The other row's lamp is sent its own frame.
		BluetoothGatt gatt = connect(lamp, mac);
		// 60 of 100 is 153 of 255, which is 0x99. 4400 gives 7F, as in scales().
		assertEquals(frame(hex, "99", "7F"), await(gatt, frame(hex, "99", "7F")));
	}

	@Test
	public void scanningKeepsGroupsAndScenesApart() {
		// A is a member of group 1 and B of scene 1, so each kind of screen should tick only its
		// own lamp.
		seed("Group", "A");
		seed("Scene", "B");

		StudioBleScanning scan = scan(sceneLamps(), "A", "B");
		ListView found = scan.findViewById(R.id.film_lv_devicelist);
		assertFalse(found.isItemChecked(0));
		assertTrue(found.isItemChecked(1));
		// On the scenes screen B is ticked, so this click unticks it. The save then leaves the
		// scene with no members and a childcount of 0.
		found.performItemClick(found.getChildAt(1), 1, 1);
		scan.findViewById(R.id.filmblescanning_save).performClick();
		assertEquals("", rows("select blename from dbStudioScene_Member"));
		assertEquals("0", rows("select childcount from dbStudioScene"));
		// The group and its member A are untouched. The group's childcount was never set, so it
		// prints as "".
		assertEquals("1,A,", rows("select m.groupid,blename,childcount from dbStudioGroup_Member m, dbStudioGroup"));
		assertEquals("scenelight", shadowOf(scan).getNextStartedActivity().getStringExtra("win"));

		// On the group screen, A at index 1 is ticked and B is not; clicking index 0 ticks B.
		scan = scan(groupLamps(), "B", "A");
		found = scan.findViewById(R.id.film_lv_devicelist);
		assertFalse(found.isItemChecked(0));
		assertTrue(found.isItemChecked(1));
		found.performItemClick(found.getChildAt(0), 0, 0);
		scan.findViewById(R.id.filmblescanning_save).performClick();
		// Both are saved in scan order and counted. Scene members stay empty.
		assertEquals("1,B;1,A", rows("select groupid,blename from dbStudioGroup_Member"));
		assertEquals("2", rows("select childcount from dbStudioGroup"));
		assertEquals("", rows("select blename from dbStudioScene_Member"));
		assertEquals("grouplight", shadowOf(scan).getNextStartedActivity().getStringExtra("win"));
	}

	@Test
	public void rescanWithFewerLampsSavesOnlyTheNewTicks() {
		seed("Group", "L3");
		StudioBleScanning scan = scan(groupLamps(), "L1", "L2", "L3");
		View run = scan.findViewById(R.id.filmblescanning_run);
		// Two presses of run start a fresh scan. The test then expects the earlier finds, and L3's
		// tick, to be gone, so row 0 is L4 and only L4 is saved.
		run.performClick();
		run.performClick();
		found("L4", "00:00:00:00:01:04");
		ListView found = scan.findViewById(R.id.film_lv_devicelist);
		found.performItemClick(found.getChildAt(0), 0, 0);
		scan.findViewById(R.id.filmblescanning_save).performClick();
		assertEquals("1,L4", rows("select groupid,blename from dbStudioGroup_Member"));
	}

	@Test
	public void labelShowsALostLinkAndTheNextMoveSeeksTheLampAgain() {
		seed("Group", "L1");
		View row = row(groupLamps(), R.id.studio_lv_setall, 0);
		drag(row.findViewById(R.id.sbar_light), 1000);
		BluetoothGatt gatt = connect("L1", "00:00:00:00:00:01");
		// Status 133 with the disconnected state is fed straight into the app's GATT callback.
		shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133, BluetoothGatt.STATE_DISCONNECTED);
		TextView label = row.findViewById(R.id.name);
		// A lost link shows as not linked, in red.
		assertEquals("L1-(未连接)", label.getText().toString());
		assertEquals(Color.RED, label.getCurrentTextColor());
		drag(row.findViewById(R.id.sbar_light), 0);
		// The next move registers one new scan.
		assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
		// Found, so no scan outlives the test.
		connect("L1", "00:00:00:00:00:01");
	}

	// ---- screens

	private Activity studio() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), IndexActivity_lm.class);
		// setup() takes the activity through create, start and resume, so its views are laid out
		// and clickable.
		Activity index = Robolectric.buildActivity(IndexActivity_lm.class, main).setup().get();
		index.findViewById(R.id.Studio_lm).performClick();
		return next(StudioLightSetActivity_lm.class);
	}

	private Activity groupLamps() {
		// Uses row 0 of the groups tab, so a group must be seeded first.
		row(studio(), R.id.studio_group_lv, 0).performClick();
		Activity lamps = next(StudioLightSetActivity_lm.class);
		// The scan button shows only on a lamps screen, which confirms the right screen opened.
		assertTrue(lamps.findViewById(R.id.button_top_alert).isShown());
		return lamps;
	}

	private Activity sceneLamps() {
		Activity studio = studio();
		studio.findViewById(R.id.studiores).performClick();
		idle();
		row(studio, R.id.studio_group_lv, 0).performClick();
		Activity lamps = next(StudioLightSetActivity_lm.class);
		assertTrue(lamps.findViewById(R.id.button_top_alert).isShown());
		return lamps;
	}

	/** The scan button of a lamps screen, and the lamps the scan finds. */
	private StudioBleScanning scan(Activity lamps, String... names) {
		// The finds are fed to every callback registered at that moment. Addresses end in the
		// index, so this holds for at most ten names.
		lamps.findViewById(R.id.button_top_alert).performClick();
		StudioBleScanning scan = next(StudioBleScanning.class);
		for (int i = 0; i < names.length; i++)
			found(names[i], "00:00:00:00:01:0" + i);
		idle();
		return scan;
	}

	private <T extends Activity> T next(Class<T> type) {
		// Takes the next intent from the application's queue of started activities. Any intent
		// left untaken is handed to a later call.
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), it.getComponent().getClassName());
		// Built from the started intent, so its extras reach the new screen.
		T a = Robolectric.buildActivity(type, it).setup().get();
		idle();
		return a;
	}

	private static View row(Activity a, int list, int i) {
		// getChildAt counts only rows that are laid out, so i is a visible row.
		return ((ListView) a.findViewById(list)).getChildAt(i);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void idle() {
		// Runs the tasks posted to the main looper so far, such as list refreshes and link
		// callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger put down and lifted at x on a bar: far left is its least value, far right its most. */
	private static void drag(View bar, float x) {
		// Down and up at the same x. 1000 lies past the bar's end and 0 at its start.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
	}

	/** Holds a ± pad until it has posted its first step. */
	private static void press(View pad) throws InterruptedException {
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Waits up to about two seconds, in 2 ms sleeps, for the pad's repeat to post to the main
		// looper. Lifting then keeps it to one step, which idle() runs.
		for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(2);
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	// ---- lamps

	private void found(String name, String mac) {
		BluetoothDevice lamp = adapter.getRemoteDevice(mac);
		shadowOf(lamp).setName(name);
		// Walks a copy, so a callback that stops its scan during the loop does not change the list
		// being walked.
		for (BluetoothAdapter.LeScanCallback c : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
			c.onLeScan(lamp, -50, new byte[0]);
	}

	/** The lamp answers the scan, takes the connection and offers the fff0 service. */
	private BluetoothGatt connect(String name, String mac) {
		found(name, mac);
		// The last GATT is the one made by the app's latest connect to this address.
		List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(mac)).getBluetoothGatts();
		BluetoothGatt gatt = gatts.get(gatts.size() - 1);
		BluetoothGattService service = new BluetoothGattService(UUID.fromString(BleManager.ble_service_id_s), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString(BleManager.ble_service_id_r),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		// The standard client configuration descriptor, so turning on notifications for the read
		// characteristic has something to write.
		notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notify);
		service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(BleManager.ble_service_id_w),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		// The service is added before the connection is reported, so service discovery after
		// connecting finds it.
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).notifyConnection(mac);
		return gatt;
	}

	/** "FE", name, "0605", light, colour, three zero bytes, the low byte of the sum, CR LF. */
	private static String frame(String name, String light, String color) {
		// frame("4C31","FF","00") gives params "4C310605FF00000000".
		String params = name + "0605" + light + color + "000000";
		int sum = 0;
		for (int i = 0; i < params.length(); i += 2)
			sum += Integer.parseInt(params.substring(i, i + 2), 16);
		// For that example the bytes sum to 76+49+6+5+255 = 391, whose low byte is 0x87.
		return "FE" + params + String.format("%02X", sum & 0xff) + "0D0A";
	}

	private static String written(BluetoothGatt gatt) {
		StringBuilder sb = new StringBuilder();
		// Null before any write, which gives "".
		byte[] bytes = shadowOf(gatt).getLatestWrittenBytes();
		for (int i = 0; bytes != null && i < bytes.length; i++)
			sb.append(String.format("%02X", bytes[i] & 0xff));
		return sb.toString();
	}

	/** The link writes its frames a second apart after the services are found. */
	private static String await(BluetoothGatt gatt, String frame) throws InterruptedException {
		// Polls up to 100 times, 50 ms apart (about five seconds), and returns the last write
		// either way, so a failed assert shows what was sent.
		for (int i = 0; i < 100 && !frame.equals(written(gatt)); i++)
			Thread.sleep(50);
		return written(gatt);
	}

	// ---- database

	/** Row 1 of dbStudioGroup or dbStudioScene ("Group", "Scene") and its lamps. */
	private void seed(String table, String... lamps) {
		// In a fresh table the first insert gets id 1. Members are linked to it by groupid '1'.
		db.execSQL("insert into dbStudio" + table + "(name) values(?)", new Object[] {"灯" + table});
		for (String lamp : lamps)
			db.execSQL("insert into dbStudio" + table + "_Member(groupid,blename) values('1',?)", new Object[] {lamp});
	}

	/** Rows joined by ";", columns by ",", a null as "". */
	private String rows(String sql) {
		StringBuilder sb = new StringBuilder();
		// try-with-resources closes the cursor even when a row read throws.
		try (Cursor c = db.rawQuery(sql, null)) {
			while (c.moveToNext()) {
				for (int i = 0; i < c.getColumnCount(); i++)
					sb.append(i > 0 ? "," : "").append(c.isNull(i) ? "" : c.getString(i));
				// No ";" after the last row, so one row has no separator and no rows gives "".
				sb.append(c.isLast() ? "" : ";");
			}
		}
		return sb.toString();
	}

	@Test
	public void saveTabResetsItsIconOnTheMainThread() throws InterruptedException {
		Activity studio = studio();
		ImageView icon = studio.findViewById(R.id.studiosave_img);
		studio.findViewById(R.id.studiosave).performClick();
		// The timer's thread leaves the view alone; the reset waits for the main thread.
		Thread.sleep(500);
		// After the wait the icon still shows the selected image. Only running the main looper
		// puts it back.
		assertEquals(R.drawable.studio_save_sel, shadowOf(icon.getDrawable()).getCreatedFromResId());
		idle();
		assertEquals(R.drawable.studio_save, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aGroupOrSceneListsOnlyItsOwnLamps() {
		seed("Group", "L1");
		seed("Scene", "S1");
		// Members of group or scene 2, which has no row, must not show on screen 1.
		db.execSQL("insert into dbStudioGroup_Member(groupid,blename) values('2','L9')");
		db.execSQL("insert into dbStudioScene_Member(groupid,blename) values('2','S9')");
		// getCount counts adapter items, including rows not laid out.
		assertEquals(1, count(groupLamps(), R.id.studio_lv_setall));
		assertEquals(1, count(sceneLamps(), R.id.studio_lv_setall));
	}

	@Test
	public void rowsKeepTheirValuesWhenReboundAndSyncedRowsAreSaved() {
		seed("Group", "L1", "L2");
		seed("Scene", "S1", "S2");
		rebinds(groupLamps());
		Activity scene = sceneLamps();
		rebinds(scene);
		// With sync on, the row whose bar followed is saved too.
		drag(row(scene, R.id.studio_lv_setall, 1).findViewById(R.id.sbar_color), 1000);
		// Row 0 keeps light 100 from rebinds(), and its colour followed row 1's drag to 5600 and
		// was saved. Row 1 has light 0 and colour 5600.
		assertEquals("100,5600;0,5600", rows("select light,colortmp from dbStudioScene_Member"));
	}

	/** Row 0's view shows row 1, then row 0 again, as a scrolled list binds it; sync is on meanwhile. */
	private void rebinds(Activity lamps) {
		ListView list = lamps.findViewById(R.id.studio_lv_setall);
		View one = list.getChildAt(0);
		IndicatorSeekBar light = one.findViewById(R.id.sbar_light);
		drag(light, 1000);
		lamps.findViewById(R.id.swsyn).performClick();
		// Reusing row 0's view for row 1 and back, as a scrolling list does, must give row 0 its
		// own 100 again. It must not push values into row 1 through sync, so row 1 stays at 0.
		list.getAdapter().getView(1, one, list);
		list.getAdapter().getView(0, one, list);
		assertEquals(100, light.getProgress());
		assertEquals(0, ((IndicatorSeekBar) list.getChildAt(1).findViewById(R.id.sbar_light)).getProgress());
	}

	@Test
	public void studioScreensComeBackAfterRecreation() {
		seed("Group", "L1");
		seed("Scene", "S1");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), StudioLightSetActivity_lm.class);
		// recreate() destroys the activity and builds it again. With no extras it shows the groups
		// tab, which holds one group.
		ActivityController<StudioLightSetActivity_lm> c = Robolectric.buildActivity(StudioLightSetActivity_lm.class, it).setup().recreate();
		assertEquals(1, count(c.get(), R.id.studio_group_lv));
		// From the scenes tab too; the activity comes back on the groups tab.
		c.get().findViewById(R.id.studiores).performClick();
		idle();
		// Recreated from the scenes tab, it comes back on the groups tab with its one group.
		assertEquals(1, count(c.recreate().get(), R.id.studio_group_lv));
		// The first name on a lamps screen: the group's, or the scene's first lamp.
		for (String[] win : new String[][] {{"grouplight", "灯Group"}, {"scenelight", "S1"}}) {
			c = Robolectric.buildActivity(StudioLightSetActivity_lm.class, new Intent(it).putExtra("win", win[0]).putExtra("id", "1").putExtra("name", "灯Group")).setup().recreate();
			idle();
			// After recreation the content holder has exactly one child, not a second copy stacked
			// on the first.
			assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.mycontentpp)).getChildCount());
			assertEquals(1, count(c.get(), R.id.studio_lv_setall));
			assertEquals(win[1], text(c.get().getWindow().getDecorView(), R.id.name));
		}
	}

	@Test
	public void savedScanReplacesItsLampsScreenWithTheGroupsName() {
		seed("Group", "L1");
		StudioBleScanning scan = scan(groupLamps(), "L1");
		scan.findViewById(R.id.filmblescanning_save).performClick();
		// CLEAR_TOP, so the lamps screen under the scan screen is replaced rather than stacked
		// again.
		assertTrue((shadowOf(scan).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("灯Group", text(next(StudioLightSetActivity_lm.class).getWindow().getDecorView(), R.id.name));
	}

	@Test
	public void anAddedGroupOrSceneShowsOnReturn() {
		Activity studio = studio();
		for (Class<? extends Activity> form : List.of(StudioLightSetGroup_add.class, StudioLightSetScene_add.class)) {
			studio.findViewById(R.id.button_studiogroup_add).performClick();
			// Peeked and kept, so the result can be handed back for this same request.
			Intent it = shadowOf(studio).peekNextStartedActivity();
			Activity add = next(form);
			add.findViewById(R.id.filmnetgroupadd_save).performClick();
			// Takes the list intent the form started off the queue, so later next() calls do not
			// see it.
			shadowOf(add).getNextStartedActivity();
			// The form, once closed, hands its result back to the list.
			shadowOf(studio).receiveResult(it, Activity.RESULT_CANCELED, null);
			// The list reloads when the form's result comes back, even a cancelled one.
			assertEquals(1, count(studio, R.id.studio_group_lv));
			// Switches to scenes for the second pass, where the group just added is not counted.
			studio.findViewById(R.id.studiores).performClick();
			idle();
		}
	}

	private static int count(Activity a, int list) {
		// The adapter's item count, not the number of laid-out rows.
		return ((ListView) a.findViewById(list)).getCount();
	}
}
