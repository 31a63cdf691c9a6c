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

/**
 * Lists scene rows from dbStudioScene (id and name only) and opens the add screen. The context
 * is the activity the fragment is attached to and is used for both the database helper and the
 * intent.
 */
public class StudioLightSetSceneFragment_lm extends Fragment implements View.OnClickListener{
    private Context mContext;
    private Button btnadd;
    private Button btnBack;
    private ListView grouuplist;

    SimpleAdapter simpleAdapter = null;
    List<BaseFilmNetGroupModel> dataSimpleAdapter = new ArrayList<BaseFilmNetGroupModel>();

    private MyDBOpenHelper mydbhelper;
    private SQLiteDatabase mydb;

    public StudioLightSetSceneFragment_lm(Context context){
        this.mContext = context;
    }

    // Used by the system when it recreates the fragment, which the activity then replaces.
    public StudioLightSetSceneFragment_lm(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View viewLayout = inflater.inflate(R.layout.studiolightset_scene_lm, container, false);
        mContext = getActivity();

        btnadd = (Button) viewLayout.findViewById(R.id.button_studiogroup_add);
        btnadd.setOnClickListener(this);

        mydbhelper = new MyDBOpenHelper(mContext, "SysData.db", null, 1);
        mydb = mydbhelper.getWritableDatabase();

        // Must run before setAdapter, because the adapter is given this same list instance and
        // shows whatever it holds.
        createAdapterData();
        grouuplist = (ListView)viewLayout.findViewById(R.id.studio_group_lv);
        grouuplist.setAdapter(new StudioLightSetSceneBaseAdapter_lm(viewLayout.getContext(), dataSimpleAdapter));

        return viewLayout;
    }

    public void createAdapterData(){
        // Cleared first so that a repeated call does not duplicate rows.
        dataSimpleAdapter.clear();
        String strsql = "select id, name from dbStudioScene";
        Cursor cur = mydb.rawQuery(strsql, null);
        if(cur != null){
            while(cur.moveToNext()){
                BaseFilmNetGroupModel bm = new BaseFilmNetGroupModel();
                // Both columns are read as strings, so a NULL column gives a null field.
                String strid = cur.getString(0);
                String name = cur.getString(1);

                bm.id = strid;
                bm.name = name;

                dataSimpleAdapter.add(bm);
            }
            cur.close();
        }
    }

    // Back from the add screen: the list is read again so a new scene shows.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        createAdapterData();
        ((BaseAdapter)grouuplist.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onClick(View v){
        int nID = v.getId();
        switch (nID) {
            case R.id.button_studiogroup_add:
                Intent film = new Intent(mContext, StudioLightSetScene_add.class);
                startActivityForResult(film, 1);
                break;
        }
    }

}
