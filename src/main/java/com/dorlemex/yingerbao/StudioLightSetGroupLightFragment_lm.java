/*
 * Shows the member lamps of one group in a list, each with brightness and colour bars driven by
 * StudioLightSetGroupLightBaseAdapter_lm. onCreateView opens SysData.db, loads the group's rows
 * into dataSimpleAdapter, hands that list to the adapter and wires the sync switch to the
 * adapter's isSyn. The back key, caught in onResume, closes the shared BLE connection and finishes
 * the activity.
 */
package com.dorlemex.yingerbao;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.cyletor.bleconnet.MyDBOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one group's member rows of dbStudioGroup_Member with per-lamp bars and a sync switch. The
 * back key closes the BLE link and ends the activity.
 */
public class StudioLightSetGroupLightFragment_lm extends Fragment implements View.OnClickListener {

    private ListView alllist;
    StudioLightSetGroupLightBaseAdapter_lm baseAdapter=null;
    /**
     * The same list object is given to the adapter, so the adapter's changes to light and colortmp
     * land in these models.
     */
    List<BaseStudioGroupModel> dataSimpleAdapter = new ArrayList<BaseStudioGroupModel>();
    private Context mContext;
    private String GroupId="";
    private String GroupName="";
    private Switch swsyn;

    private SQLiteDatabase mydb;
    private MyDBOpenHelper mydbhelper;
    /**
     * GroupId filters the member query and GroupName is shown as the heading.
     */
    public StudioLightSetGroupLightFragment_lm(Context context, String id, String name){
        mContext=context;
        GroupId=id;
        GroupName=name;
    }
    // Used by the system when it recreates the fragment, which the activity then replaces.
    public StudioLightSetGroupLightFragment_lm(){
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //第一步：加载布局

        View viewLayout = inflater.inflate(R.layout.studiolightset_grouplight_lm, container, false);
        // The activity replaces any context passed to the constructor.
        mContext=getActivity();
        mydbhelper = new MyDBOpenHelper(mContext, "SysData.db", null, 1);
        mydb = mydbhelper.getWritableDatabase();

        // The data must be loaded before the adapter is built, because getCount reads this list's
        // size.
        createAdapterData();
        alllist = (ListView) viewLayout.findViewById(R.id.studio_lv_setall);
        TextView tvGroupName=(TextView) viewLayout.findViewById(R.id.name);
        tvGroupName.setText(GroupName);
        baseAdapter = new StudioLightSetGroupLightBaseAdapter_lm(viewLayout.getContext(), dataSimpleAdapter);
        alllist.setAdapter(baseAdapter);
        swsyn=(Switch)viewLayout.findViewById(R.id.swsyn);
        // The adapter starts with isSyn false; only a change of the switch sets it.
        swsyn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                baseAdapter.isSyn=b;
            }
        });
        return viewLayout;
    }
    public void createAdapterData() {
        // The list is cleared first, so a second call does not append the rows twice.
        dataSimpleAdapter.clear();

        // Loads the rows of this group. light and colortmp may come back null; the adapter turns
        // these into "0".
        String sql = "select id,groupid,blename,light,colortmp from dbStudioGroup_Member where groupid=?";

        // Columns are read by index in select order: id, groupid, blename, light, colortmp.
        // blename becomes the model's name.
        Cursor cursor = mydb.rawQuery(sql, new String[]{String.valueOf(GroupId)});
        if(cursor!=null) {
            while(cursor.moveToNext()){
                BaseStudioGroupModel bm=new BaseStudioGroupModel();
                String strid=cursor.getString(0);
                String groupid=cursor.getString(1);
                String blename=cursor.getString(2);
                String light=cursor.getString(3);
                String colortmp=cursor.getString(4);
                bm.id=strid;bm.groupid=groupid;bm.name=blename;bm.light=light;bm.colortmp=colortmp;
                dataSimpleAdapter.add(bm);
            }
            cursor.close();
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to receive key events through its listener.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Acts on the press only; the matching release returns false. Returning true
                // consumes the back key, so the default handling does not also run.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN ) {
                    if(BlePublic.myBle!=null)
                        BlePublic.myBle.Close();
                    getActivity().finish();
                    return true;
                }
                return false;
            }
        });
    }
    @Override
    public void onClick(View view) {
    }
}
