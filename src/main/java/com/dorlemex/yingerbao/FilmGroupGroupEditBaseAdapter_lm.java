package com.dorlemex.yingerbao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The device groups of one net group in FilmGroupEditActivity_lm. Tapping a row opens
 * FilmDeviceGroup_edit with the row's "id" and "groupid".
 */
public class FilmGroupGroupEditBaseAdapter_lm extends BaseAdapter {

	List<BaseFilmNetGroupModel> datalist;
	Context context;

	public FilmGroupGroupEditBaseAdapter_lm(Context context, List<BaseFilmNetGroupModel> list) {
		this.context = context;
		this.datalist = list;
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist.get(position).name;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.filmgroupgroupeditbase_lm, null);
			holder.name = (TextView) convertView.findViewById(R.id.group_name);
			holder.id = (TextView) convertView.findViewById(R.id.id);
			holder.groupid = (TextView) convertView.findViewById(R.id.groupid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(datalist.get(position).name);
		holder.id.setText(datalist.get(position).id);
		holder.groupid.setText(datalist.get(position).groupid);
		// Set on every bind so a recycled row opens the group it now shows; id and groupid are
		// read back from the hidden views under the row's root.
		View v = convertView.findViewById(R.id.myfilmgroup);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView tvid = (TextView) v.findViewById(R.id.id);
				TextView tvgroupid = (TextView) v.findViewById(R.id.groupid);

				Intent it = new Intent(context, FilmDeviceGroup_edit.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", tvid.getText().toString());
				bundle.putString("groupid", tvgroupid.getText().toString());
				it.putExtras(bundle);
				context.startActivity(it);
			}
		});
		return convertView;
	}

	final class ViewHolder {
		public TextView name;
		public TextView id;
		public TextView groupid;
	}
}
