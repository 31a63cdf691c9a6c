/*
 * Lists every row of dbStudioGroup and offers an add button. onCreateView opens SysData.db, fills
 * dataSimpleAdapter from the table and hands that same list to StudioLightSetGroupBaseAdapter_lm.
 * The add button opens StudioLightSetGroup_add for a result, and onActivityResult reloads the list
 * in place and notifies the adapter.
 */
package com.dorlemex.yingerbao;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.cyletor.bleconnet.MyDBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class StudioLightSetGroupFragment_lm extends Fragment implements View.OnClickListener {
	private Button btnadd;
	private ListView grouuplist;
	private SQLiteDatabase mydb;
	private MyDBOpenHelper mydbhelper;
	SimpleAdapter simpleAdapter = null;
	List<BaseFilmNetGroupModel> dataSimpleAdapter = new ArrayList<BaseFilmNetGroupModel>();
	private Context mContext;

	/**
	 * The passed context is the activity, which onCreateView takes again from getActivity(), as
	 * it must when the system recreates the fragment by the constructor without arguments.
	 */
	public StudioLightSetGroupFragment_lm(Context context) {
		mContext = context;

	}

	public StudioLightSetGroupFragment_lm() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View viewLayout = inflater.inflate(R.layout.studiolightset_group_lm, container, false);
		mContext = getActivity();

		btnadd = (Button) viewLayout.findViewById(R.id.button_studiogroup_add);
		btnadd.setOnClickListener(this);

		// 创建数据库
		mydbhelper = new MyDBOpenHelper(mContext, "SysData.db", null, 1);
		mydb = mydbhelper.getWritableDatabase();
		// 创建分组列表适配器

		createAdapterData();
		grouuplist = (ListView) viewLayout.findViewById(R.id.studio_group_lv);
		grouuplist.setAdapter(new StudioLightSetGroupBaseAdapter_lm(viewLayout.getContext(), dataSimpleAdapter));
		return viewLayout;
	}

	public void createAdapterData() {
		// Cleared and refilled in place because the adapter keeps this list object; assigning a
		// new list would leave the adapter on the old one.
		dataSimpleAdapter.clear();
		String sql = "select id, name from dbStudioGroup";
		Cursor cursor = mydb.rawQuery(sql, null);
		if (cursor != null) {
			int n = cursor.getCount();
			while (cursor.moveToNext()) {
				BaseFilmNetGroupModel bm = new BaseFilmNetGroupModel();
				String strid = cursor.getString(0);
				String name = cursor.getString(1);
				bm.id = strid;
				bm.name = name;
				dataSimpleAdapter.add(bm);
			}
			cursor.close();
		}
	}

	/**
	 * Back from the add screen: the list is read again so a new group shows.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any request or result code, so leaving the add screen by back also reloads the
		// list.
		createAdapterData();
		((BaseAdapter) grouuplist.getAdapter()).notifyDataSetChanged();
	}

	public void onClick(View v) {
		int nID = v.getId();
		switch (nID) {
		case R.id.button_studiogroup_add: {
			Intent film = new Intent(mContext, StudioLightSetGroup_add.class);
			// Started from the fragment so the result comes back to this fragment's
			// onActivityResult.
			startActivityForResult(film, 1);
			break;
		}
		}
	}
}
