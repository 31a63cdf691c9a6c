/*
 * Lets the user pick a hue and saturation on an HSV colour picker and a brightness percentage on a
 * seek bar. It keeps these per device name in the dbFilmLightSet table of SysData.db and sends
 * each choice to the light as a text command. onCreateView wires the widgets, opens the database
 * and calls InitData, which restores the stored row. Hue and Sat are shared by the picker
 * callback, the slider listener and SaveConfig, and LightCtl writes the frame through the shared
 * BlePublic.myBle connection.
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
import android.widget.TextView;

import com.cyletor.bleconnet.MyDBOpenHelper;
import com.warkiz.widget.IndicatorSeekBar;

public class FilmLightSetColourFragment_xy_hsv_lm_bh extends Fragment implements View.OnClickListener,HSVColorPicker.OnColorListener {

    private Context mContext;

    private SQLiteDatabase mydb;
    private MyDBOpenHelper mydbhelper;

    private IndicatorSeekBar sbarLight;
    private TextView tvSetValue;

    String bleName = "";
    /**
     * Hue holds the picker hue cast to int, and Sat holds the saturation as a whole percent from 0
     * to 100; for example, a picker saturation of 0.5 is stored as 50.
     */
    int Hue = 0,Sat=0;

    HSVColorPicker mHSVColorPicker;
    public static final String TAG = "color";

    public FilmLightSetColourFragment_xy_hsv_lm_bh() {
    }

    /**
     * Also keeps the name in the arguments, so an instance that the system rebuilds through the
     * empty constructor can recover it in onCreateView.
     */
    public FilmLightSetColourFragment_xy_hsv_lm_bh(Context context, String name) {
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
        View viewLayout = inflater.inflate(R.layout.filmlightset_colour_xy_hsv_lm, container, false);

        mHSVColorPicker = (HSVColorPicker) viewLayout.findViewById(R.id.picker);
        mHSVColorPicker.setOnColorListener(this);
        // These are start-up values; InitData replaces hue and saturation only when a stored row
        // exists for this name.
        mHSVColorPicker.setmHue(20.0f);
        mHSVColorPicker.setmSaturation(0.5f);
        mHSVColorPicker.setmValue(0.5f);

        tvSetValue = (TextView) viewLayout.findViewById(R.id.tv_setvalue);

        mydbhelper = new MyDBOpenHelper(mContext,"SysData.db", null, 1);
        mydb = mydbhelper.getWritableDatabase();//得到数据库操作实例

        sbarLight = (IndicatorSeekBar) viewLayout.findViewById(R.id.seekbar_h);
        sbarLight.SetUnit("%");
        SeekBarChange(sbarLight);

        // Runs last because it writes to the picker, label and seek bar found above and queries
        // mydb.
        InitData();

        return viewLayout;
    }

    /**
     * Reads the first row whose name equals bleName, and null columns count as 0. Text that is not
     * a whole number makes Integer.parseInt throw NumberFormatException. With no row, Hue and Sat
     * stay 0 and the widgets keep their start-up values.
     */
    private void InitData(){
        Cursor cur;
        String strsql,strwhere;
        strwhere = "name=?";
        strsql = "select id,name,colorh,colors,colorl from dbFilmLightSet where "+strwhere;
        cur = mydb.rawQuery(strsql, new String[]{String.valueOf(bleName)});
        if (cur == null) {
            return;
        }

        String id="",colorh="0",colors="0",colorl="0";

        if (cur.moveToNext()) {
            id = cur.getString(0);

            colorh = cur.getString(2);
            if (colorh == null) {colorh = "0";}
            colors = cur.getString(3);
            if (colors == null) {colors = "0";}
            colorl = cur.getString(4);
            if (colorl == null) {colorl = "0";}


            int s = Integer.parseInt(colors);
            int l = Integer.parseInt(colorl);
            double r,g;
            r = 255.0 * s/100;
            g = 255.0 * l/100;

            Hue = Integer.parseInt(colorh);
            Sat = Integer.parseInt(colors);
            mHSVColorPicker.setmHue(Hue);
            // The picker takes saturation as a fraction, so a stored 50 becomes 0.5.
            mHSVColorPicker.setmSaturation((float)(Sat*0.01));

            String ct = "H:"+colorh+" S:" + s + " L:"+l;
            tvSetValue.setText(ct);

            sbarLight.setProgress(l);
        }
        cur.close();
    }

    /**
     * Upserts by name: it counts the rows for bleName, then updates them or inserts a new one.
     * Only name and the three colour columns are written, so an update keeps the row's light and
     * colortmp values. If rawQuery returns null, nothing is saved.
     */
    public void SaveConfig(){
        Cursor cur;
        String strwhere = "name=?";
        String[] whereArgs = new String[]{String.valueOf(bleName)};
        String strsql = "select id, name from dbFilmLightSet where "+strwhere;
        cur = mydb.rawQuery(strsql, whereArgs);

        ContentValues cv = new ContentValues();
        cv.put("name", bleName);
        cv.put("colorh", Hue);
        cv.put("colors", Sat);
        cv.put("colorl", sbarLight.getProgress());

        if(cur != null)
        {
            if(cur.getCount()>0)
            {
                mydb.update("dbFilmLightSet", cv, strwhere, whereArgs);
            }
            else
            {
                mydb.insert("dbFilmLightSet",  "name",cv);
            }
            cur.close();
        }
    }

    public void SeekBarChange(IndicatorSeekBar icsb){
        icsb.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // Saving waits until the finger lifts, while onProgressChanged sends every
                // intermediate value to the light.
                SaveConfig();
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {

            }

            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                int h = Hue;
                int s = Sat;
                int l = sbarLight.getProgress();
                double r,g;
                r = 255.0 * s/100;
                g = 255.0 * l/100;

                String ct = "H:"+h+" S:" + s + " L:"+l;
                tvSetValue.setText(ct);

                LightCtl(h,s,l);
            }
        });
    }

    /**
     * Scales the saturation and lightness percentages to 0–255 before the HSL to RGB conversion.
     * For example, s=50 gives 127.5, which the int cast truncates to 127, and l=80 gives 204.
     */
    public void LightCtl(int h,int s,int l){
        String name_asc = BlePublic.StrToAscii(bleName);

        double s_255 = 255.0* s/100;
        double l_255 = 255.0* l/100;

        CColorRGB c_rgb = CColorConverter.HSL2RGB(new CColorHSL(h, (int) s_255, (int) l_255));

        // Each channel becomes two lowercase hex digits; for example, 204 becomes cc.
        String hr = String.format("%02x", c_rgb.red);
        String hg = String.format("%02x", c_rgb.green);
        String hb = String.format("%02x", c_rgb.blue);

        String light = "0",colortmp="3200";

        Cursor cur;
        String strsql,strwhere;
        strwhere = "name=?";
        strsql = "select id,name,light,colortmp from dbFilmLightSet where "+strwhere;
        // Brightness and colour temperature are read from the same row. A missing row or null
        // columns send brightness 0 and the lowest colour temperature, 3200.
        cur = mydb.rawQuery(strsql, new String[]{String.valueOf(bleName)});
        if (cur == null) {
            return;
        }
        if (cur.moveToNext()) {
            String id = cur.getString(0);
            light = cur.getString(2);
            if (light == null) {light = "0";}
            colortmp = cur.getString(3);
            if (colortmp == null) {colortmp = "3200";}
        }
        cur.close();

        // Converts the brightness percentage to 0–255: 50 gives 127.5, truncated to 127 and sent
        // as 7f, and 100 is sent as ff.
        int iLight = Integer.parseInt(light);
        double iLight_255 = (double)255 * iLight/100;
        String hlight = String.format("%02x", (int)iLight_255);

        // 设置色温
        double iColor_255 = (double)(255-0)/(5600-3200) * (Integer.parseInt(colortmp)-3200);
        // The line above maps colortmp linearly from 3200–5600 onto 0–255. For example, 4400 gives
        // 255/2400 × 1200 = 127.5, sent as 7f, and 5600 is sent as ff.
        String hcolor = String.format("%02x", (int)iColor_255);

        // Frame layout: the name as ASCII hex, the fixed 0605, then brightness, colour
        // temperature, red, green and blue as two hex digits each. The checksum covers this
        // payload only, and FE and 0D0A wrap it.
        String parmas = name_asc + "0605" + hlight + hcolor + hr + hg + hb;
        String parmaschk = BlePublic.ChkSum(parmas);
        String cmd = "FE" + parmas + parmaschk + "0D0A";
        // Reuses the shared connection while its isConnecting flag is set; otherwise a new
        // BleManager built with this command replaces BlePublic.myBle.
        if ((BlePublic.myBle != null)&&(BlePublic.myBle.isConnecting)) {
            BlePublic.myBle.writeData(cmd);
        }
        else
        {
            BlePublic.myBle = new BleManager(mContext,bleName,cmd);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener(){
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                if( event.getAction() == KeyEvent.ACTION_DOWN ){
                    switch( keyCode ){
                        case KeyEvent.KEYCODE_BACK:
                            // On Back key-down, the shared connection is closed before the
                            // activity finishes, and returning true consumes the event. Other keys
                            // return false, so normal handling continues.
                            if ((BlePublic.myBle != null))
                            {
                                BlePublic.myBle.Close();
                            }

                            getActivity().finish();
                            return true;

                        default:
                            break;
                    }
                }
                return false;
            }
        });
    }

    public void onClick(View v) {
    }

    /**
     * Only onStopHS acts on picker events; drag progress and the picker's value channel are
     * ignored, because brightness comes from the seek bar.
     */
    @Override
    public void onStartHS(float h, float s) {

    }

    @Override
    public void onChangeHS(float h, float s) {

    }

    @Override
    public void onStartV(float v) {

    }

    @Override
    public void onChangeV(float v) {

    }

    /**
     * Called when the hue/saturation control is released. h is truncated to an int and s becomes a
     * percent; for example, 0.456 gives 45. The new values are saved before they are sent.
     */
    @Override
    public void onStopHS(float h, float s) {
        Hue = (int) h;
        Sat = (int) (s*100);
        int l = sbarLight.getProgress();

        double r,g;
        r = Sat * 255.0/100;
        g = l * 255.0/100;

        String ct = "H:"+Hue+" S:" + Sat + " L:"+l;
        tvSetValue.setText(ct);
        SaveConfig();
        LightCtl(Hue,Sat,l);
    }

    @Override
    public void onStopV(float v) {

    }
}
