/*
 * Binds group rows (BaseFilmNetGroupModel) to list items that show name and id, and turns two
 * areas of each row into links: the group area opens StudioLightSetActivity_lm on that group's
 * lamps, and the record area opens StudioLightSetGroup_edit for that id. The list is held by
 * reference, so the owning fragment refills it and calls notifyDataSetChanged.
 */
package com.dorlemex.yingerbao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class StudioLightSetGroupBaseAdapter_lm extends BaseAdapter {
	Context context;
	List<BaseFilmNetGroupModel> datalist;

	public StudioLightSetGroupBaseAdapter_lm(Context context, List<BaseFilmNetGroupModel> list) {
		this.context = context;
		datalist = list;
	}

	public int getCount() {
		return datalist.size();
	}

	/**
	 * Returns the name rather than the model, while the item id is just the position.
	 */
	public Object getItem(int position) {
		return datalist.get(position).name;
	}

	public long getItemId(int position) {
		return position;
	}

	final class ViewHolder {
		public TextView name;
		public TextView groupid;
		public TextView id;
	}

	/**
	 * Rows are recycled through the ViewHolder kept in the tag; both click listeners are set again
	 * on every bind.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.studiolightset_groupbase_lm, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.group_name);
			viewHolder.id = (TextView) convertView.findViewById(R.id.id);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.name.setText(datalist.get(position).name);
		viewHolder.id.setText(datalist.get(position).id);
		View v = convertView.findViewById(R.id.mygroup);
		v.setOnClickListener(new View.OnClickListener() {

			// Reads id and name back from TextViews found inside the clicked view rather than from
			// position, so those TextViews must lie within mygroup in the layout.
			public void onClick(View v) {
				TextView tvid = (TextView) v.findViewById(R.id.id);
				String selectid = (String) tvid.getText();
				TextView tvname = (TextView) v.findViewById(R.id.group_name);
				String selectname = (String) tvname.getText();
				Intent it = new Intent(context, StudioLightSetActivity_lm.class);
				Bundle bundle = new Bundle();
				bundle.putString("win", "grouplight");
				bundle.putString("id", selectid);
				bundle.putString("name", selectname);
				it.putExtras(bundle);
				context.startActivity(it);
			}
		});

		View t = convertView.findViewById(R.id.myrecord);
		t.setOnClickListener(new View.OnClickListener() {
			public void onClick(View t) {
				TextView tvid = (TextView) t.findViewById(R.id.id);
				String strid = (String) tvid.getText();
				// The edit screen gets only the id.
				Intent it = new Intent(context, StudioLightSetGroup_edit.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", strid);
				it.putExtras(bundle);
				context.startActivity(it);
			}
		});
		return convertView;
	}
}
