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
 * The lamps of one net group in FilmGroupEditActivity_lm: name and power type per row. Tapping a
 * row opens FilmLightSetActivity_lm for that lamp.
 */
public class FilmGroupDeviceEditBaseAdapter_lm extends BaseAdapter {

	List<BaseFilmNetGroupModel> datalist;
	Context context;

	public FilmGroupDeviceEditBaseAdapter_lm(Context context, List<BaseFilmNetGroupModel> list) {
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
			convertView = View.inflate(context, R.layout.filmgroupdeviceeditbase_lm, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.power = (TextView) convertView.findViewById(R.id.power);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(datalist.get(position).name);
		// other holds the power type (电源方式).
		holder.power.setText(datalist.get(position).other);
		// Set on every bind so a recycled row opens the lamp it now shows; the name is read back
		// from under the row's root.
		View v = convertView.findViewById(R.id.myfilmgroup_light);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView tvname = (TextView) v.findViewById(R.id.name);
				String selectname = tvname.getText().toString();

				Intent it = new Intent(context, FilmLightSetActivity_lm.class);
				Bundle bundle = new Bundle();
				bundle.putString("name", selectname);
				it.putExtras(bundle);
				context.startActivity(it);
			}
		});
		return convertView;
	}

	final class ViewHolder {
		public TextView name;
		public TextView power;
	}
}
