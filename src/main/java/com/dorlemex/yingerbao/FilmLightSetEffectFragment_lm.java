/*
 * Shows ten effect buttons; picking one highlights it, stores its number from 1 to 10 for this
 * device name in dbFilmEffectSet of SysData.db, and opens a MyDialogEffect for that effect.
 * InitData restores the stored choice on open, highlighting it without saving or showing a dialog.
 * SelEffect and ShowEffectDlg accept either a clicked view id or an effect number, so clicks and
 * stored values share one path. While the view has focus, any key press sends a stop command to
 * the light through the shared BlePublic.myBle connection.
 */
package com.dorlemex.yingerbao;

import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyletor.bleconnet.MyDBOpenHelper;

public class FilmLightSetEffectFragment_lm extends Fragment implements View.OnClickListener{

    private Context mContext;

    private SQLiteDatabase mydb;
    private MyDBOpenHelper mydbhelper;

    private ImageView img_effect_gzd;
    private ImageView img_effect_sgd;
    private ImageView img_effect_wxd;
    private ImageView img_effect_tv;
    private ImageView img_effect_light;
    private ImageView img_effect_yh;
    private ImageView img_effect_bz;
    private ImageView img_effect_sd;
    private ImageView img_effect_sd2;
    private ImageView img_effect_zg;

    String bleName = "";
    /**
     * Holds the current effect number as text, from 1 to 10, or 0 before any choice; SaveConfig
     * writes exactly this value.
     */
    private String effect_id = "0";

    public FilmLightSetEffectFragment_lm() {
    }

    /**
     * Keeps the name in the arguments so that a rebuilt instance can recover it in onCreateView.
     */
    public FilmLightSetEffectFragment_lm(Context context, String name) {
        mContext = context;
        bleName = name;
        Bundle args = new Bundle();
        args.putString("bleName", name);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The system recreates the fragment through the empty constructor: it then takes its
        // activity and the name kept in its arguments.
        if (mContext == null) {
            mContext = getActivity();
            bleName = getArguments().getString("bleName");
        }
        // Inflate the layout for this fragment
        View viewLayout = inflater.inflate(R.layout.filmlightset_effect_lm, container, false);

        img_effect_gzd = (ImageView) viewLayout.findViewById(R.id.effect_gzd);
        img_effect_gzd.setOnClickListener(this);

        img_effect_sgd = (ImageView) viewLayout.findViewById(R.id.effect_sgd);
        img_effect_sgd.setOnClickListener(this);

        img_effect_wxd = (ImageView) viewLayout.findViewById(R.id.effect_wxd);
        img_effect_wxd.setOnClickListener(this);

        img_effect_tv = (ImageView) viewLayout.findViewById(R.id.effect_tv);
        img_effect_tv.setOnClickListener(this);

        img_effect_light = (ImageView) viewLayout.findViewById(R.id.effect_light);
        img_effect_light.setOnClickListener(this);

        img_effect_yh = (ImageView) viewLayout.findViewById(R.id.effect_yh);
        img_effect_yh.setOnClickListener(this);

        img_effect_bz = (ImageView) viewLayout.findViewById(R.id.effect_bz);
        img_effect_bz.setOnClickListener(this);

        img_effect_sd = (ImageView) viewLayout.findViewById(R.id.effect_sd);
        img_effect_sd.setOnClickListener(this);

        img_effect_sd2 = (ImageView) viewLayout.findViewById(R.id.effect_sd2);
        img_effect_sd2.setOnClickListener(this);

        img_effect_zg = (ImageView) viewLayout.findViewById(R.id.effect_zg);
        img_effect_zg.setOnClickListener(this);

        // Each onCreateView opens a new helper on SysData.db, version 1, and InitData below needs
        // it open.
        mydbhelper = new MyDBOpenHelper(mContext,"SysData.db", null, 1);
        mydb = mydbhelper.getWritableDatabase();//得到数据库操作实例

        // Runs after all ten image views are found, because restoring a selection calls ClearSel,
        // which touches every one of them.
        InitData();

        return viewLayout;
    }

    /**
     * Reads the first row whose name equals bleName. A null or non-numeric effect makes
     * Integer.parseInt throw NumberFormatException. With no row, effect_id stays 0 and nothing is
     * selected.
     */
    private void InitData(){

        Cursor cur;
        String strsql,strwhere;
        strwhere = "name=?";
        strsql = "select id,name,effect from dbFilmEffectSet where "+strwhere;
        cur = mydb.rawQuery(strsql, new String[]{String.valueOf(bleName)});
        if (cur == null) {
            return;
        }

        String id="";

        if (cur.moveToNext()) {
            id = cur.getString(0);

            String effect = cur.getString(2);
            effect_id = effect;

            int ieffect = Integer.parseInt(effect);
            // Passing false restores the highlight only: nothing is written and no dialog opens.
            SelEffect(ieffect,false);
        }
        cur.close();
    }

    /**
     * Upserts by name: it updates the rows for bleName when any exist and otherwise inserts one.
     * If rawQuery returns null, nothing is saved.
     */
    public void SaveConfig(){
        Cursor cur;
        String strwhere = "name=?";
        String[] whereArgs = new String[]{String.valueOf(bleName)};
        String strsql = "select id, name from dbFilmEffectSet where "+strwhere;
        cur = mydb.rawQuery(strsql, whereArgs);

        ContentValues cv = new ContentValues();
        cv.put("name", bleName);
        cv.put("effect", effect_id);

        if(cur != null)
        {
            if(cur.getCount()>0)
            {
                mydb.update("dbFilmEffectSet", cv, strwhere, whereArgs);
            }
            else
            {
                mydb.insert("dbFilmEffectSet",  "name",cv);
            }
            cur.close();
        }
    }

    public void onClick(View v) {
        int nID = v.getId();
        // Passes the view id, which SelEffect matches against the R.id of each image.
        SelEffect(nID,true);
    }

    /**
     * effect_id is set first because SaveConfig reads it. With isSave, the choice is stored and
     * then the dialog for that effect number is opened.
     */
    public void EffectRun(ImageView iv,int res ,int effectid,boolean isSave){
        effect_id = Integer.toString(effectid);
        iv.setImageResource(res);
        if (isSave) {
            SaveConfig();
            ShowEffectDlg(effectid);
        }
    }

    /**
     * Branches are tested in order and the first match wins. Each accepts either an image's view
     * id, from a click, or its effect number, from the database. ClearSel runs before the selected
     * drawable is set, so exactly one image shows as chosen. A value that matches no branch
     * changes nothing.
     */
    public void SelEffect(int nID,boolean isSave){

        if ((nID == R.id.effect_gzd) || (nID == 1)) {
            ClearSel();
            EffectRun(img_effect_gzd, R.drawable.effect_gzd_sel, 1,isSave);
        }
        else if ((nID == R.id.effect_sgd) || (nID == 2)) {
            ClearSel();
            // For example, a click on effect_sgd fails the first test and matches here. It shows
            // effect_sgd_sel and saves effect_id 2 before opening dialog 2.
            EffectRun(img_effect_sgd, R.drawable.effect_sgd_sel, 2,isSave);
        }
        else if ((nID == R.id.effect_wxd) || (nID == 3)) {
            ClearSel();
            EffectRun(img_effect_wxd, R.drawable.effect_wxd_sel, 3,isSave);
        }
        else if ((nID == R.id.effect_tv) || (nID == 4)) {
            ClearSel();
            EffectRun(img_effect_tv, R.drawable.effect_tv_sel, 4,isSave);
        }
        else if ((nID == R.id.effect_light) || (nID == 5)) {
            ClearSel();
            EffectRun(img_effect_light, R.drawable.effect_light_sel, 5,isSave);
        }
        else if ((nID == R.id.effect_yh) || (nID == 6)) {
            ClearSel();
            EffectRun(img_effect_yh, R.drawable.effect_yh_sel, 6,isSave);
        }
        else if ((nID == R.id.effect_bz) || (nID == 7)) {
            ClearSel();
            EffectRun(img_effect_bz, R.drawable.effect_bz_sel, 7,isSave);
        }
        else if ((nID == R.id.effect_sd) || (nID == 8)) {
            ClearSel();
            EffectRun(img_effect_sd, R.drawable.effect_sd_sel, 8,isSave);
        }
        else if ((nID == R.id.effect_sd2) || (nID == 9)) {
            ClearSel();
            EffectRun(img_effect_sd2, R.drawable.effect_sd2_sel, 9,isSave);
        }
        else if ((nID == R.id.effect_zg) || (nID == 10)) {
            ClearSel();
            EffectRun(img_effect_zg, R.drawable.effect_zg_sel, 10,isSave);
        }

    }

    /**
     * Returns every image to its unselected drawable.
     */
    public void ClearSel(){
        img_effect_gzd.setImageResource(R.drawable.effect_gzd);
        img_effect_sgd.setImageResource(R.drawable.effect_sgd);
        img_effect_wxd.setImageResource(R.drawable.effect_wxd);
        img_effect_tv.setImageResource(R.drawable.effect_tv);
        img_effect_light.setImageResource(R.drawable.effect_light);
        img_effect_yh.setImageResource(R.drawable.effect_yh);
        img_effect_bz.setImageResource(R.drawable.effect_bz);
        img_effect_sd.setImageResource(R.drawable.effect_sd);
        img_effect_sd2.setImageResource(R.drawable.effect_sd2);
        img_effect_zg.setImageResource(R.drawable.effect_zg);
    }

    /**
     * EffectRun passes the effect number, so the numeric half of each test is the one that
     * matches. Each call builds and shows a new dialog, then hands it the device name, a display
     * label and the effect number. The result is always false.
     */
    public boolean ShowEffectDlg(int nID){
        if ((nID == R.id.effect_gzd) || (nID == 1)) {
            MyDialogEffect myDialog = new MyDialogEffect(mContext, R.style.MyDialog);
            myDialog.show();
            myDialog.setEffect(bleName,"狗仔队", 1);
        }
        else if ((nID == R.id.effect_sgd) || (nID == 2)) {
            MyDialogEffect myDialog = new MyDialogEffect(mContext, R.style.MyDialog);
            myDialog.show();
            myDialog.setEffect(bleName,"闪光灯", 2);
        }
        else if ((nID == R.id.effect_wxd) || (nID == 3)) {
            MyDialogEffect myDialog = new MyDialogEffect(mContext, R.style.MyDialog);
            myDialog.show();
            myDialog.setEffect(bleName,"呼吸灯", 3);
        }
        else if ((nID == R.id.effect_tv) || (nID == 4)) {
            MyDialogEffect myDialog = new MyDialogEffect(mContext, R.style.MyDialog);
            myDialog.show();
            myDialog.setEffect(bleName,"电视", 4);
        }
        else if ((nID == R.id.effect_light) || (nID == 5)) {
            MyDialogEffect myDialog = new MyDialogEffect(mContext, R.style.MyDialog);
            myDialog.show();
            myDialog.setEffect(bleName,"故障灯泡", 5);
        }
        else if ((nID == R.id.effect_yh) || (nID == 6)) {
            MyDialogEffect myDialog = new MyDialogEffect(mContext, R.style.MyDialog);
            myDialog.show();
            myDialog.setEffect(bleName,"烟花", 6);
        }
        else if ((nID == R.id.effect_bz) || (nID == 7)) {
            MyDialogEffect myDialog = new MyDialogEffect(mContext, R.style.MyDialog);
            myDialog.show();
            myDialog.setEffect(bleName,"爆炸", 7);
        }
        else if ((nID == R.id.effect_sd) || (nID == 8)) {
            MyDialogEffect myDialog = new MyDialogEffect(mContext, R.style.MyDialog);
            myDialog.show();
            myDialog.setEffect(bleName,"闪电1", 8);
        }
        else if ((nID == R.id.effect_sd2) || (nID == 9)) {
            MyDialogEffect myDialog = new MyDialogEffect(mContext, R.style.MyDialog);
            myDialog.show();
            myDialog.setEffect(bleName,"闪电2", 9);
        }
        else if ((nID == R.id.effect_zg) || (nID == 10)) {
            MyDialogEffect myDialog = new MyDialogEffect(mContext, R.style.MyDialog);
            myDialog.show();
            myDialog.setEffect(bleName,"烛光", 10);
        }
        return false;
    }

    // Pairs with onCreateView, which opens a new helper each time.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mydbhelper.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The key listener is set again on every resume, replacing the previous one on the same
        // view.
        getFocus();
    }

    /**
     * Builds the stop frame: FE, the name as ASCII hex, the code 05, a checksum over name plus
     * code, then 0D0A. Unlike the colour frame, it carries no data bytes.
     */
    public void LightStop(){
        String name_asc = BlePublic.StrToAscii(bleName);
        String parmas = name_asc + "05";
        String parmaschk = BlePublic.ChkSum(parmas);
        String cmd = "FE" + parmas + parmaschk + "0D0A";
        // Reuses the shared connection while isConnecting is set; otherwise a new BleManager built
        // with the stop frame replaces BlePublic.myBle.
        if ((BlePublic.myBle != null)&&(BlePublic.myBle.isConnecting)) {
            BlePublic.myBle.writeData(cmd);
        }
        else
        {
            BlePublic.myBle = new BleManager(mContext,bleName,cmd);
        }
    }

    private void getFocus() {
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Any key-down, Back included, sends the stop frame. Returning false leaves the
                // key unconsumed, so normal key handling still follows.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    LightStop();
                    return false;
                }
                return false;
            }
        });
    }
}
