/*
 * Hosts the studio lighting screens as fragments in R.id.mycontentpp and switches between them.
 * The "win" extra chooses the first one: the group list, the lamps of one group, or the lamps of
 * one scene, with the group list for any other value. For the two lamp views it records the type
 * and id in studoType and shows the top alert and close buttons; the alert button then opens
 * StudioBleScanning with that type and id. Each switch first runs hideFragments and AllBtnNotSel
 * on the same transaction, then adds the new fragment and marks its tab icon.
 */
package com.dorlemex.yingerbao;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class StudioLightSetActivity_lm extends Activity implements View.OnClickListener {
	private Button btnBack, btnAlert, btnClose;
	private LinearLayout btnGroup, btnRes, btnSave;
	private ImageView imgGroup, imgRes, imgSave;
	private FragmentManager fragmentManager;
	private StudioLightSetGroupFragment_lm groupFragment;
	private StudioLightSetSceneFragment_lm sceneFragment;
	private StudioLightSetGroupLightFragment_lm grouplighFragment;
	private StudioLightSetSceneLightFragment_lm scenelighFragment;
	private StudioType studoType = new StudioType();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// set root view
		setContentView(R.layout.studiolightset_lm);
		// get control
		btnBack = (Button) this.findViewById(R.id.button_pp_back);
		btnAlert = (Button) this.findViewById(R.id.button_top_alert);
		btnClose = (Button) this.findViewById(R.id.button_top_close);

		btnGroup = (LinearLayout) this.findViewById(R.id.studiogroup);
		btnRes = (LinearLayout) this.findViewById(R.id.studiores);
		btnSave = (LinearLayout) this.findViewById(R.id.studiosave);
		imgGroup = (ImageView) this.findViewById(R.id.studiogroup_img);
		imgRes = (ImageView) this.findViewById(R.id.studiores_img);
		imgSave = (ImageView) this.findViewById(R.id.studiosave_img);

		// add event
		btnBack.setOnClickListener(this);
		btnAlert.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		btnGroup.setOnClickListener(this);
		btnRes.setOnClickListener(this);
		btnSave.setOnClickListener(this);

		btnAlert.setVisibility(View.GONE);
		btnClose.setVisibility(View.GONE);

		fragmentManager = getFragmentManager();
		// Looks up fragments the system may have restored under these tags, so hideFragments can
		// remove them before a new one is added.
		groupFragment = (StudioLightSetGroupFragment_lm) fragmentManager.findFragmentByTag("setstudiogroup");
		sceneFragment = (StudioLightSetSceneFragment_lm) fragmentManager.findFragmentByTag("setstudioscene");
		grouplighFragment = (StudioLightSetGroupLightFragment_lm) fragmentManager.findFragmentByTag("setstudiogrouplight");
		scenelighFragment = (StudioLightSetSceneLightFragment_lm) fragmentManager.findFragmentByTag("setstudioscenelight");
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// start window from intent
		Intent intent = this.getIntent();
		if (intent != null) {
			String win = intent.getStringExtra("win");
			if (win != null && win.equals("group")) {
				hideFragments(transaction);
				AllBtnNotSel();
				imgGroup.setImageResource(R.drawable.studio_group_sel);
				groupFragment = new StudioLightSetGroupFragment_lm(this);
				transaction.add(R.id.mycontentpp, groupFragment, "setstudiogroup");
			} else if (win != null && win.equals("grouplight")) {
				String id = intent.getStringExtra("id");
				String name = intent.getStringExtra("name");

				// Kept for the alert button, which passes these as "type" and "id" to the scanning
				// screen.
				studoType.SelectType = "group";
				studoType.SelectId = id;
				hideFragments(transaction);
				AllBtnNotSel();

				btnAlert.setVisibility(View.VISIBLE);
				btnClose.setVisibility(View.VISIBLE);

				imgGroup.setImageResource(R.drawable.studio_group_sel);
				grouplighFragment = new StudioLightSetGroupLightFragment_lm(this, id, name);
				transaction.add(R.id.mycontentpp, grouplighFragment, "setstudiogrouplight");
			} else if (win != null && win.equals("scenelight")) {
				// Unlike the group branch, no name is passed to the scene lamp fragment; the group
				// tab icon is still the one marked.
				String id = intent.getStringExtra("id");
				studoType.SelectType = "scene";
				studoType.SelectId = id;

				hideFragments(transaction);
				AllBtnNotSel();
				btnAlert.setVisibility(View.VISIBLE);
				btnClose.setVisibility(View.VISIBLE);

				imgGroup.setImageResource(R.drawable.studio_group_sel);
				scenelighFragment = new StudioLightSetSceneLightFragment_lm(this, id);
				transaction.add(R.id.mycontentpp, scenelighFragment, "setstudioscenelight");
			} else {
				hideFragments(transaction);
				AllBtnNotSel();
				imgGroup.setImageResource(R.drawable.studio_group_sel);
				groupFragment = new StudioLightSetGroupFragment_lm(this);
				transaction.add(R.id.mycontentpp, groupFragment, "setstudiogroup");
			}
		} else {
			// Without an intent, the group list is added without first removing restored
			// fragments.
			groupFragment = new StudioLightSetGroupFragment_lm(this);
			transaction.add(R.id.mycontentpp, groupFragment, "setstudiogroup");
		}
		transaction.commit();
	}

	public void onClick(View v) {
		int nID = v.getId();
		// One transaction per click, committed at the end even when the case adds nothing to it.
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		switch (nID) {
		case R.id.button_pp_back: {
			// Closes the shared BLE connection held in BlePublic before leaving.
			if (BlePublic.myBle != null)
				BlePublic.myBle.Close();

			finish();
		}
			break;
		case R.id.button_top_alert: {
			// 扫描蓝牙
			Intent it = new Intent(this, StudioBleScanning.class);
			Bundle bundle = new Bundle();
			bundle.putString("type", studoType.SelectType);
			bundle.putString("id", studoType.SelectId);
			bundle.putString("name", getIntent().getStringExtra("name"));
			it.putExtras(bundle);
			startActivity(it);
		}
			break;
		case R.id.studiogroup: {

			hideFragments(transaction);
			AllBtnNotSel();
			imgGroup.setImageResource(R.drawable.studio_group_sel);
			// hideFragments has just set every fragment field to null, so this builds a fresh
			// fragment on each tab click.
			if (groupFragment == null) {
				groupFragment = new StudioLightSetGroupFragment_lm(this);
				transaction.add(R.id.mycontentpp, groupFragment, "setstudiogroup");
			} else {
				transaction.show(groupFragment);
			}
		}
			break;
		case R.id.studiores: {
			hideFragments(transaction);
			AllBtnNotSel();
			imgRes.setImageResource(R.drawable.studio_res_sel);
			if (sceneFragment == null) {
				sceneFragment = new StudioLightSetSceneFragment_lm(this);
				transaction.add(R.id.mycontentpp, sceneFragment, "setstudioscene");
			} else {
				transaction.show(sceneFragment);
			}
		}
			break;
		case R.id.studiosave: {
			// The save tab flashes its selected icon for about 100 ms, with the reset run on the
			// main thread; the work itself is closing the BLE connection.
			imgSave.setImageResource(R.drawable.studio_save_sel);
			new Thread() {
				public void run() {
					try {
						sleep(100);
					} catch (InterruptedException e) {
					}
					// Views may only change on the main thread.
					runOnUiThread(new Runnable() {
						public void run() {
							imgSave.setImageResource(R.drawable.studio_save);
						}
					});
				}
			}.start();
			// 关闭蓝牙连接
			if (BlePublic.myBle != null)
				BlePublic.myBle.Close();
		}
			break;
		}

		transaction.commit();
	}

	/**
	 * Removes rather than hides every tracked fragment and nulls its field, so the next add starts
	 * from an empty container; it only queues the removals on the caller's transaction, which the
	 * caller commits.
	 */
	private void hideFragments(final FragmentTransaction transaction) {
		if (groupFragment != null) {
			transaction.remove(groupFragment);
			groupFragment = null;
		}
		if (sceneFragment != null) {
			transaction.remove(sceneFragment);
			sceneFragment = null;
		}
		if (grouplighFragment != null) {
			transaction.remove(grouplighFragment);
			grouplighFragment = null;
		}
		if (scenelighFragment != null) {
			transaction.remove(scenelighFragment);
			scenelighFragment = null;
		}

	}

	/**
	 * Resets the three tab icons and hides alert and close; callers set the selected icon
	 * afterwards, and the lamp views show the two buttons again.
	 */
	public void AllBtnNotSel() {
		imgGroup.setImageResource(R.drawable.studio_group);
		imgRes.setImageResource(R.drawable.studio_res);
		imgSave.setImageResource(R.drawable.studio_save);
		btnAlert.setVisibility(View.GONE);
		btnClose.setVisibility(View.GONE);
	}
}
