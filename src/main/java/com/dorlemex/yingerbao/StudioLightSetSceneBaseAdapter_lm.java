/*
 * Fills a list with scene rows, each showing a name and an id, and wires two tap areas per row to
 * other screens. Both listeners read the id, and the group-area listener also reads the name, back
 * from the row's text views rather than from datalist, so what they send is whatever the row
 * currently displays.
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

/**
 * Scene list adapter. Tapping the group area opens light settings in "scenelight" mode; tapping
 * the record area opens the scene editor.
 */
public  class StudioLightSetSceneBaseAdapter_lm extends BaseAdapter {

    Context context;
    List<BaseFilmNetGroupModel> datalist;

    /**
     * The list is held by reference, so changes to it show once the adapter is told through
     * notifyDataSetChanged.
     */
    public StudioLightSetSceneBaseAdapter_lm(Context Context, List<BaseFilmNetGroupModel> infos) {
        this.context = Context;
        this.datalist=infos;

    }
    final class ViewHolder {
        public TextView id;
        public TextView groupid;
        public TextView name;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // New rows are inflated and their views cached in the holder tag; recycled rows reuse
        // them.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.studiolightset_groupbase_lm, null);
            holder.name = (TextView)convertView.findViewById(R.id.group_name);
            holder.id = (TextView)convertView.findViewById(R.id.id);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(datalist.get(position).name);
        holder.id.setText(datalist.get(position).id);

        // Listeners are set again on every bind, replacing those of the row this view showed
        // before.
        View v=convertView.findViewById(R.id.mygroup);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获得ID
                TextView tvid = (TextView) v.findViewById(R.id.id);
                String selectid=(String)tvid.getText();

                //获得名称
                TextView tvname = (TextView) v.findViewById(R.id.group_name);
                String selectname=(String)tvname.getText();

                Intent it = new Intent(context, StudioLightSetActivity_lm.class);

                Bundle bundle = new Bundle();
                // id and name travel with the mode value so the target screen knows which scene to
                // show.
                bundle.putString("win","scenelight");
                bundle.putString("id",selectid);
                bundle.putString("name",selectname);
                it.putExtras(bundle);
                context.startActivity(it);
            }
        });
        View t=convertView.findViewById(R.id.myrecord);
        t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View t) {
                //到修改界面
                TextView tvid = (TextView) t.findViewById(R.id.id);
                String strid=(String)tvid.getText();

                Intent it = new Intent(context, StudioLightSetScene_edit.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", strid);
                it.putExtras(bundle);
                context.startActivity(it);
            }
        });
        return convertView;


    }

}
