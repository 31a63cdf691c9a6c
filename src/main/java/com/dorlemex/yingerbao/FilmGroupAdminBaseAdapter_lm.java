/*
 * Renders each BaseFilmNetGroupModel as a row showing its name, its "other" text, its child count
 * and its id, which goes into two text views. Views are reused through a ViewHolder kept in each
 * row's tag. Tapping the row's root opens FilmGroupEditActivity_lm with the id and name read back
 * from the row. Tapping the lvother view opens FilmNetGroup_edit with the id.
 */
package com.dorlemex.yingerbao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

public class FilmGroupAdminBaseAdapter_lm extends BaseAdapter {

	/**
	 * Kept by reference, so the caller refills this same list and then calls notifyDataSetChanged.
	 */
	List<BaseFilmNetGroupModel> datalist;
	Context context;
	// 传递数据
	public FilmGroupAdminBaseAdapter_lm(Context context, List<BaseFilmNetGroupModel> list) {
		this.context = context;
		this.datalist = list;
	}

	int[] imageid = {R.drawable.film_logo, R.drawable.film_logo};

	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the group name, not the model object.
		return datalist.get(position).name;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) 
		{
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.filmgroupadminbase_lm2, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.other = (TextView) convertView.findViewById(R.id.other);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.id = (TextView) convertView.findViewById(R.id.id);
			holder.otherid = (TextView) convertView.findViewById(R.id.otherid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		holder.name.setText(datalist.get(position).name);
		holder.other.setText(datalist.get(position).other);
		holder.content.setText(datalist.get(position).childcount);
		holder.id.setText(datalist.get(position).id);
		holder.otherid.setText(datalist.get(position).id);
		View v = convertView.findViewById(R.id.myfilmgroup2); // 其实就是每个listview的根布局
		// A new listener is set on every getView call, so a recycled row never keeps the previous
		// item's listener. It reads the id and name from views inside the root, so both must be
		// children of myfilmgroup2.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView tvid = (TextView) v.findViewById(R.id.id);
				String selectid = (String) tvid.getText();
				TextView tvname = (TextView) v.findViewById(R.id.name);
				String selectname = (String) tvname.getText();	
				
				Intent it = new Intent(context, FilmGroupEditActivity_lm.class);
				// 传递参数
				Bundle bundle = new Bundle();
				bundle.putString("id", selectid);// 存入参数
				bundle.putString("name", selectname);
				it.putExtras(bundle);

				context.startActivity(it);
				
			}
		});
		View t = convertView.findViewById(R.id.lvother);
		t.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View t) {
				// Looked up under lvother, so otherid must be a child of that view.
				TextView tvid = (TextView) t.findViewById(R.id.otherid);
				String selectid = (String) tvid.getText();
		
				Intent it = new Intent(context, FilmNetGroup_edit.class);
				// 传递参数
				Bundle bundle = new Bundle();
				bundle.putString("id", selectid);// 存入参数	
				it.putExtras(bundle);

				// The context passed in must be able to start activities; the admin activity
				// passes itself.
				context.startActivity(it);
				 
			}
		});
		return convertView;
	}

	final class ViewHolder {
		public TextView name;
		public TextView other;
		public ImageButton imageButton;
		public TextView content;
		public TextView id;
		public TextView otherid;
	}
}
