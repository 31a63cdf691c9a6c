/*
 * Drives the baby and brand screens under Robolectric and checks each step against rows read
 * straight from the SysData.db SQLite tables. Tests start MainActivity, click through its tabs,
 * and build each started activity from the intent it fired. Finished forms are handed back to
 * their caller with returnResult, so the caller's reload on result can be asserted. The click,
 * pick and returnResult helpers idle the main looper after acting, so posted work such as dialogs
 * and list refreshes has run before the next assertion. query flattens a result set into one
 * string, so a whole table can be compared in a single assertEquals.
 */
package com.dorlemex.yingerbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyletor.bleconnet.MyDBOpenHelper;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Babies (list, edit form, my info) and brands (list, add, edit). */
@RunWith(RobolectricTestRunner.class)
public class BabiesAndBrandsTest {

	/**
	 * Robolectric's application for this test; it is used for the database, shared preferences and
	 * the broadcasts that were sent.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private SQLiteDatabase db;

	@Before
	public void freshProcess() {
		// Constant's four current-baby fields are static, so they are cleared before each test to
		// stop a baby selected in one test from showing up in the next; the chained assignment
		// sets all four to "".
		Constant.BAOBAO_BBID = Constant.BAOBAO_NAME = Constant.BAOBAO_SHENGRI = Constant.BAOBAO_XINGBIE = "";
		// Opens SysData.db, version 1, with the same helper class the screens use, so rows seeded
		// here are the ones the screens list and edit.
		db = new MyDBOpenHelper(app, "SysData.db", null, 1).getWritableDatabase();
	}

	/** The launcher's MainActivity on its home tab. */
	private Activity launch() {
		// A launcher intent starts MainActivity as the home screen would, and setup() runs it
		// through create, start and resume.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
		return Robolectric.buildActivity(MainActivity.class, main).setup().get();
	}

	private Activity settingsTab() {
		Activity main = launch();
		click(main, R.id.setting_layout);
		return main;
	}

	private static View tab(Activity main, String tag) {
		// The fragment is looked up by its tag, "home" or "setting"; if no fragment has that tag,
		// the call on null throws.
		return main.getFragmentManager().findFragmentByTag(tag).getView();
	}

	private static void click(Object root, int id) {
		// The root may be an Activity or a View; any other type fails the cast.
		View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
		view.performClick();
		// Idling runs the work that the click posted, such as a dialog being shown or a fragment
		// reloading, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Object root, int id) {
		View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	private static Activity open(Intent intent) throws Exception {
		// The intent must name a component, and that class must extend Activity, or this throws.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void name(Activity form, String name) {
		((TextView) form.findViewById(R.id.edittext_nicheng)).setText(name);
	}

	/** Hands the result that child finished with back to the activity that started it for request. */
	private static void returnResult(Activity parent, Intent request, Activity child) {
		// Call this only after the child has set its result; the parent then gets it in
		// onActivityResult, matched to the request that started the child.
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pick(int item) {
		// Clicks the item at that index in the newest AlertDialog; for example, pick(1) after
		// tapping the sex field chooses the second item.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String query(String sql) {
		try (Cursor c = db.rawQuery(sql, null)) {
			StringBuilder rows = new StringBuilder();
			while (c.moveToNext()) {
				// Columns are joined by commas and each row ends with ';', so rows (1,小明) and
				// (2,小红) read "1,小明;2,小红;". An empty result gives "".
				for (int i = 0; i < c.getColumnCount(); i++) rows.append(i == 0 ? "" : ",").append(c.getString(i));
				rows.append(';');
			}
			return rows.toString();
		}
	}

	private void addBaby(String name, String sex) {
		// Birthday, height and weight are fixed. The tests expect ids to follow insertion order,
		// so the first baby added gets id 1.
		db.execSQL("insert into dbbaobao(nicheng, xingbie, shengri, shenggao, tichong) values(?, ?, '2020-01-02', '80', '11')",
				new Object[] { name, sex });
	}

	private static ListView populated(Activity list, int id) {
		ListView view = (ListView) list.findViewById(id);
		// Lays out the list's rows so that getCount and getChildAt reflect the adapter's current
		// data.
		shadowOf(view).populateItems();
		return view;
	}

	private int broadcasts() {
		int n = 0;
		// Counts only the broadcasts with action "baobaofilter" sent in this test; any other
		// broadcast is ignored.
		for (Intent i : shadowOf(app).getBroadcastIntents()) if ("baobaofilter".equals(i.getAction())) n++;
		return n;
	}

	@Test
	public void babiesListOpensRowsAndAddInserts() throws Exception {
		addBaby("小明", "男");
		addBaby("小红", "女");
		Activity main = settingsTab();
		click(tab(main, "setting"), R.id.setting_adminbb);
		Activity list = open(shadowOf(main).getNextStartedActivity());
		ListView rows = populated(list, R.id.baobao_listview);
		assertEquals(2, rows.getCount());
		// Position 1 is the second seeded baby, so the edit form opens with field_id "2" and shows
		// its name.
		shadowOf(rows).performItemClick(1);
		Intent row = shadowOf(list).getNextStartedActivity();
		assertEquals("2", row.getStringExtra("field_id"));
		assertEquals("小红", text(open(row), R.id.edittext_nicheng));

		click(list, R.id.button_add);
		Intent add = shadowOf(list).getNextStartedActivity();
		Activity form = open(add);
		name(form, "小刚");
		// Saving a form opened from the add button inserts a new row, which gets id 3 after the
		// two seeded ones.
		click(form, R.id.button_commit);
		returnResult(list, add, form);
		assertEquals(3, populated(list, R.id.baobao_listview).getCount());
		assertEquals("3,小刚;", query("select id, nicheng from dbbaobao where id=3"));
		click(list, R.id.button_back);
		// Back finishes the list with RESULT_OK so its caller can reload.
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
	}

	/** From the settings tab (no field_id) the form edits the current baby; on return the tab reloads it. */
	@Test
	public void editCurrentBabyFromSettingsTab() throws Exception {
		addBaby("小明", "男");
		Activity main = settingsTab();
		click(tab(main, "setting"), R.id.setting_beibi);
		Intent request = shadowOf(main).getNextStartedActivity();
		Activity form = open(request);
		// With no field_id, the form loads baby 1 and shows its id.
		assertEquals("1", text(form, R.id.edittext_bbid));
		name(form, "小美");
		click(form, R.id.edittext_xingbie);
		// The second sex choice is stored as 女, as the row check below shows.
		pick(1);
		click(form, R.id.edittext_shengri);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so 4 is May and the saved date is 2021-05-06.
		picker.updateDate(2021, 4, 6);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(form, R.id.tv_modify_head);
		// The second avatar option starts a gallery pick; the picked Uri is then passed to a crop
		// intent.
		pick(1);
		Intent gallery = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		Uri picture = Uri.parse("content://media/picture/7");
		shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
		Intent crop = shadowOf(form).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picture, crop.getData());
		shadowOf(form).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		click(form, R.id.button_commit);

		// Height and weight keep their seeded values because the form did not change them.
		assertEquals("1,小美,女,2021-05-06,80,11;", query("select id, nicheng, xingbie, shengri, shenggao, tichong from dbbaobao"));
		assertEquals("1;", query("select bbid from dbTouxiang where photo is not null"));
		// The home tab already shows the new name before the result is handed back, so it is
		// updated without waiting for onActivityResult.
		assertEquals("小美", text(tab(main, "home"), R.id.tv_home_myinfo_name));
		returnResult(main, request, form);
		View settings = tab(main, "setting");
		assertEquals("昵称：小美", text(settings, R.id.home_name_text));
		assertEquals("生日：2021-05-06", text(settings, R.id.home_age_text));
		// The settings avatar is no longer the default head_girl50 drawable, so the saved photo is
		// used.
		assertNotEquals(R.drawable.head_girl50, shadowOf(((ImageView) settings.findViewById(R.id.img_headgirl)).getDrawable()).getCreatedFromResId());
	}

	/**
	 * Select on an empty form stores an empty bbid and the tab's reload must still work; a save on
	 * an empty form inserts, a save on a loaded one updates.
	 */
	@Test
	public void emptyFormSelectsThenInsertsThenUpdates() throws Exception {
		Activity main = settingsTab();
		click(tab(main, "setting"), R.id.setting_beibi);
		Intent request = shadowOf(main).getNextStartedActivity();
		Activity form = open(request);
		click(form, R.id.button_select);
		// Select on a form with no loaded baby writes "" as bbid to the myconfig preferences.
		assertEquals("", app.getSharedPreferences("myconfig", Context.MODE_PRIVATE).getString("bbid", null));
		returnResult(main, request, form);
		// After the reload with an empty bbid, the label shows its prefix with no name.
		assertEquals("昵称：", text(tab(main, "setting"), R.id.home_name_text));

		// The first pass inserts row 1. The second pass reopens the form with that baby loaded, so
		// it updates the same row and the table still holds one row.
		for (String name : new String[] { "小明", "小强" }) {
			click(tab(main, "setting"), R.id.setting_beibi);
			request = shadowOf(main).getNextStartedActivity();
			form = open(request);
			name(form, name);
			click(form, R.id.button_commit);
			returnResult(main, request, form);
			assertEquals("1," + name + ";", query("select id, nicheng from dbbaobao"));
			assertEquals("昵称：" + name, text(tab(main, "setting"), R.id.home_name_text));
		}
	}

	/** A baby opened by its field_id: update that row only, broadcast only if it is the current one, select, default avatar, camera, delete. */
	@Test
	public void babyOpenedByIdUpdatesSelectsAndDeletes() throws Exception {
		addBaby("小明", "男");
		addBaby("小红", "女");
		// Baby 2 gets a stored avatar, so removing the avatar can be checked below.
		db.execSQL("insert into dbTouxiang(bbid, photo) values(2, ?)", new Object[] { new byte[] { 1, 2, 3 } });
		// Baby 1 is the current baby, so edits to baby 2 must not broadcast.
		app.getSharedPreferences("myconfig", Context.MODE_PRIVATE).edit().putString("bbid", "1").commit();
		// MainActivity is started first, as in the other flows, before the form is built directly.
		launch();
		Intent byId = new Intent(app, MyInfoEditActivity.class).putExtra("field_id", "2");
		Activity form = open(byId);
		name(form, "小芳");
		click(form, R.id.button_commit);
		assertEquals("1,小明;2,小芳;", query("select id, nicheng from dbbaobao"));
		// Editing a baby that is not the current one sends no baobaofilter broadcast.
		assertEquals(0, broadcasts());

		form = open(byId);
		click(form, R.id.img_head);
		// The third avatar option sets the default head_girl drawable and deletes the baby's
		// stored photo, which leaves dbTouxiang empty.
		pick(2);
		assertEquals(R.drawable.head_girl, shadowOf(((ImageView) form.findViewById(R.id.img_head)).getDrawable()).getCreatedFromResId());
		assertEquals("", query("select bbid from dbTouxiang"));
		// The camera option needs mounted external storage. Option 0 then asks the camera to write
		// temp_head_image.jpg there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(form, R.id.img_head);
		pick(0);
		Intent camera = shadowOf(form).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri shot = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp_head_image.jpg"));
		assertEquals(shot, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The camera result has no data; the form crops the file it gave as EXTRA_OUTPUT.
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(shot, shadowOf(form).getNextStartedActivity().getData());

		click(form, R.id.button_select);
		assertEquals("2", app.getSharedPreferences("myconfig", Context.MODE_PRIVATE).getString("bbid", null));
		assertEquals("2", Constant.BAOBAO_BBID);
		assertEquals("小芳", Constant.BAOBAO_NAME);
		// Selecting makes baby 2 current in the preferences and in Constant, and sends one
		// broadcast.
		assertEquals(1, broadcasts());
		form = open(byId);
		name(form, "芳芳");
		click(form, R.id.button_commit);
		// Now that baby 2 is current, saving it broadcasts again and refreshes Constant's name.
		assertEquals(2, broadcasts());
		assertEquals("芳芳", Constant.BAOBAO_NAME);

		form = open(byId);
		click(form, R.id.button_delete);
		assertEquals("1,小明;", query("select id, nicheng from dbbaobao"));
		// Delete removes only this row and finishes the form with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
	}

	@Test
	public void myInfoShowsFirstBabyFromHomeTab() throws Exception {
		addBaby("小明", "男");
		addBaby("小红", "女");
		Activity main = launch();
		click(tab(main, "home"), R.id.ll_home_myinfo);
		Activity info = open(shadowOf(main).getNextStartedActivity());
		// The five fields are joined so the first baby by id is checked in one assertion, against
		// the values addBaby seeds.
		assertEquals("小明男2020-01-028011", text(info, R.id.edittext_nicheng) + text(info, R.id.edittext_xingbie)
				+ text(info, R.id.edittext_shengri) + text(info, R.id.edittext_shenggao) + text(info, R.id.edittext_tichong));
		click(info, R.id.button_back);
		assertTrue(info.isFinishing());
	}

	@Test
	public void brandsAddRenameDelete() throws Exception {
		Activity main = settingsTab();
		click(tab(main, "setting"), R.id.button_pp_admin);
		Intent adminRequest = shadowOf(main).getNextStartedActivity();
		Activity admin = open(adminRequest);
		click(admin, R.id.button_pp_add);
		Intent add = shadowOf(admin).getNextStartedActivity();
		Activity form = open(add);
		name(form, "好奇");
		click(form, R.id.button_commit);
		returnResult(admin, add, form);
		ListView rows = populated(admin, R.id.pinpai_listview);
		// The list reloads on result, so its first row shows the new brand.
		assertEquals("好奇", text(rows.getChildAt(0), R.id.tv_nicheng));

		shadowOf(rows).performItemClick(0);
		Intent edit = shadowOf(admin).getNextStartedActivity();
		// The first brand gets id 1, passed to the edit form as the string "1".
		assertEquals("1", edit.getStringExtra("field_id"));
		form = open(edit);
		assertEquals("好奇", text(form, R.id.edittext_nicheng));
		name(form, "帮宝适");
		click(form, R.id.button_commit);
		returnResult(admin, edit, form);
		assertEquals("帮宝适", text(populated(admin, R.id.pinpai_listview).getChildAt(0), R.id.tv_nicheng));

		form = open(edit);
		click(form, R.id.button_delete);
		returnResult(admin, edit, form);
		assertEquals(0, populated(admin, R.id.pinpai_listview).getCount());
		click(admin, R.id.button_pp_back);
		assertEquals(Activity.RESULT_OK, shadowOf(admin).getResultCode());
		// After the delete, dbpinpai has no rows left.
		assertEquals("", query("select * from dbpinpai"));
	}

	/** PinpaiEditActivity updates the row its field_id names, and inserts when no row has that id or there is none. */
	@Test
	public void brandFormInsertsOrUpdates() throws Exception {
		db.execSQL("insert into dbpinpai(nicheng) values('甲'), ('乙')");
		// Each case is {field_id, name, rows after save}. Id "2" renames 乙 to 丙. Id "9" matches no
		// row, so it inserts id 3. No id inserts id 4.
		String[][] cases = { { "2", "丙", "1,甲;2,丙;" }, { "9", "丁", "1,甲;2,丙;3,丁;" }, { null, "戊", "1,甲;2,丙;3,丁;4,戊;" } };
		for (String[] c : cases) {
			Intent intent = new Intent(app, PinpaiEditActivity.class);
			if (c[0] != null) intent.putExtra("field_id", c[0]);
			Activity form = open(intent);
			name(form, c[1]);
			click(form, R.id.button_commit);
			assertEquals(c[2], query("select id, nicheng from dbpinpai"));
		}
	}

	/** Delete on a form whose field_id matches no row removes nothing and closes the form. */
	@Test
	public void deleteOnAFormWithNoRowClosesIt() throws Exception {
		addBaby("小明", "男");
		// No baby has id 9, so the delete has nothing to remove.
		Activity form = open(new Intent(app, MyInfoEditActivity.class).putExtra("field_id", "9"));
		click(form, R.id.button_delete);
		assertEquals("1,小明;", query("select id, nicheng from dbbaobao"));
		assertTrue(form.isFinishing());
	}
}
