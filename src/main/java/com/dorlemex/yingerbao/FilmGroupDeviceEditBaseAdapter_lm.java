package com.dorlemex.yingerbao;

import android.content.Context;
import android.content.Intent;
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
		if (convertView == null)
			convertView = View.inflate(context, R.layout.filmgroupdeviceeditbase_lm, null);
		final BaseFilmNetGroupModel model = datalist.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(model.name);
		// other holds the power type (电源方式).
		((TextView) convertView.findViewById(R.id.power)).setText(model.other);
		// Set on every bind so a recycled row opens the lamp it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, FilmLightSetActivity_lm.class).putExtra("name", model.name));
			}
		});
		return convertView;
	}
}
