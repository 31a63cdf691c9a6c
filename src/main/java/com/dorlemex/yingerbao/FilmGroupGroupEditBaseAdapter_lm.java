package com.dorlemex.yingerbao;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * The device groups of one net group in FilmGroupEditActivity_lm. Tapping a row opens
 * FilmDeviceGroup_edit with the row's "id" and "groupid".
 */
public class FilmGroupGroupEditBaseAdapter_lm extends FilmGroupDeviceEditBaseAdapter_lm {

	public FilmGroupGroupEditBaseAdapter_lm(Context context, List<BaseFilmNetGroupModel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = View.inflate(context, R.layout.filmgroupgroupeditbase_lm, null);
		final BaseFilmNetGroupModel model = datalist.get(position);
		((TextView) convertView.findViewById(R.id.group_name)).setText(model.name);
		// Set on every bind so a recycled row opens the group it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, FilmDeviceGroup_edit.class)
						.putExtra("id", model.id).putExtra("groupid", model.groupid));
			}
		});
		return convertView;
	}
}
