/*
 * Controls one light, named by bleName, in white mode: two bars set brightness (0–100) and colour
 * temperature, each with three preset buttons, and a switch turns the fan on or off. onCreateView
 * loads the saved values from table dbFilmLightSet, then registers the listeners, and replaces the
 * shared BlePublic.myBle connection with one for this name. Every change ends in LightCtl, which
 * builds a framed command from both bars plus the HSL colour stored for the same name. Bar
 * releases and preset clicks also call SaveConfig to store the bars. FanIsClose is shared between
 * the switch and the bar listener: while it is set, brightness is held at 50 or below.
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.cyletor.bleconnet.MyDBOpenHelper;
import com.warkiz.widget.IndicatorSeekBar;

public class FilmLightSetWhiteFragment_lm extends Fragment implements View.OnClickListener{

    /**
     * Set by the two-argument constructor, or from getActivity in onCreateView when the fragment
     * was built by the empty constructor.
     */
    private Context mContext;

    //控制按钮
    private Button btnLightClose;
    private Button btnLightMiddle;
    private Button btnLightHigh;
    private Button btnColor32;
    private Button btnColor40;
    private Button btnColor56;

    private Button btnFanOpen;
    private Button btnFanClose;

    private IndicatorSeekBar sbarLight,sbarColor;
    private Switch swFanCtl;

    private MyDBOpenHelper mydbhelper;
    private SQLiteDatabase mydb;

    /**
     * Key of this light's row in dbFilmLightSet; BlePublic.StrToAscii also turns it into the
     * prefix of every command sent.
     */
    String bleName = "";

    /**
     * True once the fan switch is turned off; while true, any bar change clamps brightness to 50
     * before the command is sent.
     */
    private boolean FanIsClose = false;

    public FilmLightSetWhiteFragment_lm() {
    }

    public FilmLightSetWhiteFragment_lm(Context context,String bleName) {
        this.mContext = context;
        this.bleName = bleName;
        // Keeping the name in the arguments lets a fragment recreated by the system recover it in
        // onCreateView.
        Bundle args = new Bundle();
        args.putString("bleName", bleName);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState){
        // The system recreates the fragment through the empty constructor: it then takes its
        // activity and the name kept in its arguments.
        if(mContext == null)
        {
            mContext = getActivity();
            bleName = getArguments().getString("bleName");
        }
        View viewLayout = inflater.inflate(R.layout.filmlightset_white_lm,container,false);

        btnLightClose = (Button)viewLayout.findViewById(R.id.btn_light_close);
        btnLightClose.setOnClickListener(this);
        btnLightMiddle = (Button)viewLayout.findViewById(R.id.btn_light_middle);
        btnLightMiddle.setOnClickListener(this);
        btnLightHigh = (Button)viewLayout.findViewById(R.id.btn_light_high);
        btnLightHigh.setOnClickListener(this);
        sbarLight = (IndicatorSeekBar)viewLayout.findViewById(R.id.sbar_light);
        btnColor32 = (Button)viewLayout.findViewById(R.id.btn_color_32);
        btnColor32.setOnClickListener(this);
        btnColor40 = (Button)viewLayout.findViewById(R.id.btn_color_40);
        btnColor40.setOnClickListener(this);
        btnColor56 = (Button)viewLayout.findViewById(R.id.btn_color_56);
        btnColor56.setOnClickListener(this);
        sbarColor = (IndicatorSeekBar)viewLayout.findViewById(R.id.sbar_Color);

        // Each view creation opens the database afresh; the group screens use the same helper name
        // and version.
        mydbhelper = new MyDBOpenHelper(mContext,"SysData.db",null,1);
        mydb = mydbhelper.getWritableDatabase();

        // InitData runs before SeekBarChange attaches the listeners, so restoring the stored
        // values neither sends a command nor saves.
        InitData();

        sbarLight.SetUnit("%");
        SeekBarChange(sbarLight,"light");
        SeekBarChange(sbarColor,"color");

        LinearLayout tvlight_cut = (LinearLayout)viewLayout.findViewById(R.id.tvlight_cut);
        LinearLayout tvlight_add = (LinearLayout)viewLayout.findViewById(R.id.tvlight_add);
        // The light bar steps by 1, every 100 ms while a pad is held.
        PublicUtil.SBTouchListener(tvlight_cut,sbarLight,-1);
        PublicUtil.SBTouchListener(tvlight_add,sbarLight,1);

        LinearLayout tvcolor_cut = (LinearLayout)viewLayout.findViewById(R.id.tvcolor_cut);
        LinearLayout tvcolor_add = (LinearLayout)viewLayout.findViewById(R.id.tvcolor_add);
        // The colour bar steps by 100 in the same way.
        PublicUtil.SBTouchListener(tvcolor_cut,sbarColor,-100);
        PublicUtil.SBTouchListener(tvcolor_add,sbarColor,100);

        // Only one shared connection is kept: the previous one is closed and a new BleManager for
        // this name is created with an empty command.
        if(BlePublic.myBle!=null) BlePublic.myBle.Close();
        BlePublic.myBle = new BleManager(mContext,bleName,"");

        swFanCtl = (Switch)viewLayout.findViewById(R.id.swfanctl);
        swFanCtl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Turning the fan on clears the limit and resends the current light; turning it
                // off sets the limit, cuts brightness to 50 if it is higher (80 becomes 50), then
                // resends.
                if(b == true)
                {
                    FanIsClose = false;
                    FanCtl(true);
                    LightCtl();
                }
                else
                {
                    FanIsClose = true;
                    FanCtl(false);
                    if(sbarLight.getProgress()>50)
                    {
                        sbarLight.setProgress(50);
                    }
                    LightCtl();
                }
            }
        });

        return viewLayout;
    }

    /**
     * Every progress change resends the light, but only when a touch ends are that bar's preset
     * highlights cleared and the values saved, so a drag writes the database once per release.
     */
    public void SeekBarChange(IndicatorSeekBar icsb, final String type)
    {
        icsb.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener(){
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick) {

            }

            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                if(FanIsClose)
                {
                    if(sbarLight.getProgress()>50)
                    {
                        sbarLight.setProgress(50);
                    }
                }
                LightCtl();
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                if(type == "light")
                {
                    ClearLightFocus();
                }
                else if(type == "color")
                {
                    ClearColorFocus();
                }
                SaveConfig();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must hold focus for its key listener to receive the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back closes the shared connection and finishes the whole activity; returning
                // true stops the default back handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if(BlePublic.myBle!=null) BlePublic.myBle.Close();
                    getActivity().finish();
                    //返回真表示返回键被屏蔽掉
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each preset clears its group's highlights, marks its own button and moves the bar, then
        // saves and sends; for example the 4000 button stores colortmp 4000 and sends the colour
        // byte 55.
        int nID = v.getId();
        switch (nID)
        {
            case R.id.btn_light_close:
                ClearLightFocus();
                btnLightClose.setBackgroundResource(R.drawable.btn_shape_wframe_sel);
                sbarLight.setProgress(0);
                SaveConfig();
                LightCtl();
                break;
            case R.id.btn_light_middle:
                ClearLightFocus();
                btnLightMiddle.setBackgroundResource(R.drawable.btn_shape_wframe_sel);
                sbarLight.setProgress(50);
                SaveConfig();
                LightCtl();
                break;
            case R.id.btn_light_high:
                ClearLightFocus();
                btnLightHigh.setBackgroundResource(R.drawable.btn_shape_wframe_sel);
                sbarLight.setProgress(100);
                SaveConfig();
                LightCtl();
                break;
            case R.id.btn_color_32:
                ClearColorFocus();
                btnColor32.setBackgroundResource(R.drawable.btn_shape_wframe_sel);
                sbarColor.setProgress(3200);
                SaveConfig();
                LightCtl();
                break;
            case R.id.btn_color_40:
                ClearColorFocus();
                btnColor40.setBackgroundResource(R.drawable.btn_shape_wframe_sel);
                sbarColor.setProgress(4000);
                SaveConfig();
                LightCtl();
                break;
            case R.id.btn_color_56:
                ClearColorFocus();
                btnColor56.setBackgroundResource(R.drawable.btn_shape_wframe_sel);
                sbarColor.setProgress(5600);
                SaveConfig();
                LightCtl();
                break;
        }
    }

    /**
     * Resets the three brightness preset buttons to the unselected frame; ClearColorFocus does the
     * same for the colour group.
     */
    public void ClearLightFocus()
    {
        btnLightClose.setBackgroundResource(R.drawable.btn_shape_wframe);
        btnLightMiddle.setBackgroundResource(R.drawable.btn_shape_wframe);
        btnLightHigh.setBackgroundResource(R.drawable.btn_shape_wframe);
    }

    public void ClearColorFocus()
    {
        btnColor32.setBackgroundResource(R.drawable.btn_shape_wframe);
        btnColor40.setBackgroundResource(R.drawable.btn_shape_wframe);
        btnColor56.setBackgroundResource(R.drawable.btn_shape_wframe);
    }

    /**
     * Restores the first row for bleName. A NULL column counts as 0, and text that is not an
     * integer makes parseInt throw. If there is no row, the bars and the preset highlights keep their
     * layout defaults.
     */
    private void InitData()
    {
        String strwhere = "name=?";
        String strsql = "select id,name,light,colortmp from dbFilmLightSet where "+strwhere;
        Cursor cur = mydb.rawQuery(strsql, new String[]{String.valueOf(bleName)});
        if(cur!=null && cur.moveToNext())
        {
            String id = cur.getString(0);
            String light = cur.getString(2);
            String colortmp = cur.getString(3);

            if(light== null) light = "0";
            if(colortmp==null) colortmp = "0";

            int ilight = Integer.parseInt(light);
            int icolortmp = Integer.parseInt(colortmp);

            sbarLight.setProgress(ilight);
            sbarColor.setProgress(icolortmp);

            ClearLightFocus();
            ClearColorFocus();

            // Only exact preset values mark a button; a stored brightness of 75 leaves all three
            // unselected.
            if(ilight == 0)
            {
                btnLightClose.setBackgroundResource(R.drawable.btn_shape_wframe_sel);
            }
            else if(ilight == 50)
            {
                btnLightMiddle.setBackgroundResource(R.drawable.btn_shape_wframe_sel);
            }
            else if(ilight == 100)
            {
                btnLightHigh.setBackgroundResource(R.drawable.btn_shape_wframe_sel);
            }

            if(icolortmp == 3200)
            {
                btnColor32.setBackgroundResource(R.drawable.btn_shape_wframe_sel);
            }
            else if(icolortmp == 4000)
            {
                btnColor40.setBackgroundResource(R.drawable.btn_shape_wframe_sel);
            }
            else if(icolortmp == 5600)
            {
                btnColor56.setBackgroundResource(R.drawable.btn_shape_wframe_sel);
            }
        }
        if(cur!=null) cur.close();
    }

    public void SaveConfig()
    {
        // Works as an upsert keyed by name: if any row matches, every matching row is updated,
        // otherwise one row is inserted; a null cursor saves nothing.
        String strwhere = "name=?";
        String[] whereArgs = new String[]{String.valueOf(bleName)};
        String sql = "select id, name from dbFilmLightSet where "+strwhere;
        Cursor cursor = mydb.rawQuery(sql, whereArgs);
        ContentValues cv = new ContentValues();
        cv.put("name",bleName);
        // Only name, light and colortmp are written; the colorh, colors and colorl columns that
        // LightCtl reads are left as they are.
        cv.put("light", sbarLight.getProgress());
        cv.put("colortmp", sbarColor.getProgress());
        if(cursor!=null)
        {
            if(cursor.getCount()>0)
            {
                mydb.update("dbFilmLightSet", cv, strwhere, whereArgs);
            }
            else
            {
                mydb.insert("dbFilmLightSet", "name", cv);
            }
            cursor.close();
        }
    }

    /**
     * Builds and sends the light command from the current bars and the HSL colour stored for
     * bleName; it saves nothing itself.
     */
    public void LightCtl()
    {
        String name_asc = BlePublic.StrToAscii(bleName);

        int iLight = sbarLight.getProgress();
        // Brightness 0–100 is scaled to a byte and truncated: 50 gives 127.5, which the cast makes
        // 127 and which is sent as "7f"; 100 gives "ff".
        double iLight_255 = 255.0*iLight/100;
        // Colour temperature is offset from 3200 and scaled by 170/1600, so 3200 maps to 0, 4000
        // to 85 ("55") and 5600 to 255 ("ff").
        int icolortmp = sbarColor.getProgress() - 3200;
        double iColor_255 = 170.0/1600*icolortmp;

        String hlight = String.format("%02x",(int)iLight_255);
        String hcolor = String.format("%02x",(int)iColor_255);

        // With no row or a NULL column, each HSL value falls back to "0"; text that is not a
        // number makes parseFloat throw.
        String colorh = "0";
        String colors = "0";
        String colorl = "0";
        String strwhere = "name=?";
        String strsql = "select id,name,colorh,colors,colorl from dbFilmLightSet where "+strwhere;
        Cursor cur = mydb.rawQuery(strsql, new String[]{String.valueOf(bleName)});
        // If the query returns no cursor, nothing is sent.
        if(cur!=null)
        {
            if(cur.moveToNext())
            {
                String id = cur.getString(0);
                colorh = cur.getString(2);
                if(colorh==null) colorh = "0";
                colors = cur.getString(3);
                if(colors==null) colors = "0";
                colorl = cur.getString(4);
                if(colorl==null) colorl = "0";
            }
            cur.close();

            CColorRGB rgb = CColorConverter.HSL2RGB(new CColorHSL(Float.parseFloat(colorh),Float.parseFloat(colors),Float.parseFloat(colorl)));
            // Each RGB channel becomes two hex digits, like the two bar bytes.
            String hr = String.format("%02x", rgb.red);
            String hg = String.format("%02x", rgb.green);
            String hb = String.format("%02x", rgb.blue);

            // The frame holds the name's ASCII hex, the fixed "0605", then the brightness, colour,
            // red, green and blue bytes. BlePublic.ChkSum covers exactly these params, and FE and
            // 0D0A wrap the whole.
            String params = name_asc + "0605"+hlight+hcolor+hr+hg+hb;
            String chk = BlePublic.ChkSum(params);
            String cmd = "FE" + params + chk + "0D0A";

            // An open connection takes the command at once; otherwise the shared connection is
            // replaced by a new BleManager given the command.
            if(BlePublic.myBle!=null && BlePublic.myBle.isConnecting==true)
            {
                BlePublic.myBle.writeData(cmd);
            }
            else
            {
                BlePublic.myBle = new BleManager(mContext,bleName,cmd);
            }
        }

    }

    /**
     * Sends the fan command, name + "030101" to switch on or "030100" to switch off, framed and
     * delivered the same way as in LightCtl.
     */
    public void FanCtl(boolean on)
    {
        String name_asc = BlePublic.StrToAscii(bleName);
        String params = name_asc + "030101";
        if(on==false) params = name_asc + "030100";
        String chk = BlePublic.ChkSum(params);
        String cmd = "FE" + params + chk + "0D0A";

        if(BlePublic.myBle!=null && BlePublic.myBle.isConnecting==true)
        {
            BlePublic.myBle.writeData(cmd);
        }
        else
        {
            BlePublic.myBle = new BleManager(mContext,bleName,cmd);
        }
    }
}
