/*
 * Reads the distinct lamp names once, in the constructor, and getCount, getItem and getView then
 * serve only that list, so rows added to the table later appear only in a newly made adapter.
 * getItem returns the name and getItemId the position.
 */
package com.dorlemex.yingerbao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyletor.bleconnet.MyDBOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Every studio lamp, one row per name in dbStudioGroup_Member; a lamp in several groups shows
 * once. The names are loaded when the adapter is made.
 */
public class StudioLightSetAllBaseAdapter_lm extends BaseAdapter {
	Context mContext;
	List<String> datalist = new ArrayList<String>();

	public StudioLightSetAllBaseAdapter_lm(Context context) {
		this.mContext = context;
		MyDBOpenHelper mydbhelper = new MyDBOpenHelper(mContext, "SysData.db", null, 1);
		SQLiteDatabase mydb = mydbhelper.getWritableDatabase();
		Cursor cursor = mydb.rawQuery("select distinct blename from dbStudioGroup_Member", null);
		// With no ORDER BY, the rows come in whatever order SQLite returns them.
		while (cursor.moveToNext()) {
			datalist.add(cursor.getString(0));
		}
		cursor.close();
	}

	public int getCount() {
		return datalist.size();
	}

	public Object getItem(int position) {
		return datalist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused; the name is set again on every bind.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.studiolightsetallbase_lm, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.blename);
		name.setText(datalist.get(position));
		return convertView;
	}
}
