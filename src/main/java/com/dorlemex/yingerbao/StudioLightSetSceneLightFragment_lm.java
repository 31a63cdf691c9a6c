/*
 * Loads the member rows of one scene into a list, shows them through
 * StudioLightSetSceneLightBaseAdapter_lm, and lets the switch set the adapter's isSyn.
 * onCreateView must open the database before createAdapterData, since the query runs on mydb. The
 * adapter is then given the very list that was filled, so its edits land in these models.
 */
package com.dorlemex.yingerbao;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import com.cyletor.bleconnet.MyDBOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the rows of dbStudioScene_Member for one scene with their brightness and colour
 * temperature. A switch makes all the bars move together.
 */
public class StudioLightSetSceneLightFragment_lm extends Fragment implements View.OnClickListener{
    private Context mContext;
    private ListView alllist;
    private Switch swsyn;

    /**
     * Set in onCreateView and null until then; the switch listener uses it.
     */
    StudioLightSetSceneLightBaseAdapter_lm baseAdapter = null;
    List<BaseStudioGroupModel> dataSimpleAdapter = new ArrayList<BaseStudioGroupModel>();

    private MyDBOpenHelper mydbhelper;
    private SQLiteDatabase mydb;

    private String SceneId = "";

    public StudioLightSetSceneLightFragment_lm(Context context, String id){
        this.mContext = context;
        this.SceneId = id;
    }

    // Used by the system when it recreates the fragment, which the activity then replaces.
    public StudioLightSetSceneLightFragment_lm(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View viewLayout = inflater.inflate(R.layout.studiolightset_scenelight_lm, container, false);
        // The attached activity replaces whatever context the constructor got, so the no-argument
        // constructor also works here.
        mContext = getActivity();

        mydbhelper = new MyDBOpenHelper(mContext, "SysData.db", null, 1);
        mydb = mydbhelper.getWritableDatabase();

        createAdapterData();
        alllist = (ListView)viewLayout.findViewById(R.id.studio_lv_setall);
        // The adapter opens its own database handle and writes the members' values back itself.
        baseAdapter = new StudioLightSetSceneLightBaseAdapter_lm(viewLayout.getContext(), dataSimpleAdapter);

        alllist.setAdapter(baseAdapter);

        swsyn = (Switch)viewLayout.findViewById(R.id.swsyn);
        // The flag is read on each bar move, so toggling takes effect on the next move without
        // rebuilding the list.
        swsyn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    baseAdapter.isSyn = true;
                }else
                {
                    baseAdapter.isSyn = false;
                }
            }
        });

        return viewLayout;
    }

    public void createAdapterData(){
        // 1.生成动态数据源
        dataSimpleAdapter.clear();
        // groupid holds the scene's id, so only this scene's members are listed. light and colortmp
        // come back as strings, and the adapter turns null or empty ones into "0".
        String strsql = "select id,groupid,blename,light,colortmp from dbStudioScene_Member where groupid=?";
        Cursor cur = mydb.rawQuery(strsql, new String[]{String.valueOf(SceneId)});
        if(cur != null){
            while(cur.moveToNext()){
                BaseStudioGroupModel bm = new BaseStudioGroupModel();
                String strid = cur.getString(0);
                String groupid = cur.getString(1);
                String blename = cur.getString(2);
                String light = cur.getString(3);
                String colortmp = cur.getString(4);

                bm.id = strid;
                bm.groupid = groupid;
                // blename becomes the model's name, which the adapter uses both as the lamp's
                // device name and as the key of its updates.
                bm.name = blename;
                bm.light = light;
                bm.colortmp = colortmp;

                dataSimpleAdapter.add(bm);
            }
            cur.close();
        }
    }

    @Override
    public void onClick(View v){
    }

}
