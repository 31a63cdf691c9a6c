/*
 * Lets the user choose a colour for one light, identified by bleName, using an HSV colour picker
 * and a brightness seek bar, and sends each choice as a hex command over Bluetooth LE.
 * onCreateView wires the views, and 100 ms later InitData restores the saved hue, saturation and
 * brightness from the row of table dbFilmLightSet whose name matches. Both picker moves
 * (onChangeHS) and slider moves turn the current hue and saturation plus the slider percentage
 * into RGB and pass it to LightCtl. LightCtl adds the row's light and colortmp values and writes
 * the command through the static BlePublic.myBle. Releasing the picker or the slider calls
 * SaveConfig to write the row back.
 */
package com.dorlemex.yingerbao;

import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyletor.bleconnet.MyDBOpenHelper;
import com.warkiz.widget.IndicatorSeekBar;

public class FilmLightSetColourFragment_ring_hsv_lm extends Fragment implements View.OnClickListener, HSVColorPicker.OnColorListener {

    public static final String TAG = "color";

    HSVColorPicker mHSVColorPicker;
    /**
     * Name of the light. It is the key for every query on dbFilmLightSet and the text that becomes
     * the command prefix in LightCtl.
     */
    String bleName="";

    private MyDBOpenHelper mydbhelper;
    private SQLiteDatabase mydb;

    private TextView tvSetValue;
    private IndicatorSeekBar sbarLight;

    /**
     * Last accepted hue in degrees and saturation as a whole percent (0 to 100); SaveConfig writes
     * these to colorh and colors.
     */
    int Hue = 0;
    int Sat = 0;
    int Light = 0;

    /**
     * Unrounded hue, and saturation from 0 to 1, as reported by the picker. While either is 0, the
     * brightness slider sends nothing.
     */
    float TrueHue = 0;
    float TrueSat = 0;
    float TrueLight = 0;

    private Context mContext;
    /**
     * The name is also copied into the arguments bundle, so it survives when the system rebuilds
     * the fragment through the empty constructor.
     */
    public FilmLightSetColourFragment_ring_hsv_lm(Context context,String name) {
        mContext=context;
        bleName=name;
        Bundle args = new Bundle();
        args.putString("bleName", name);
        setArguments(args);
    }

    public FilmLightSetColourFragment_ring_hsv_lm() {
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
        View viewLayout  = inflater.inflate(R.layout.filmlightset_colour_ring_hsv_lm, container, false);
        mHSVColorPicker = (HSVColorPicker) viewLayout.findViewById(R.id.picker);
        mHSVColorPicker.setOnColorListener(this);

        // Starting picker position, shown until InitData replaces it with the stored values.
        mHSVColorPicker.setmHue(20);
        mHSVColorPicker.setmSaturation(0.5f);
        mHSVColorPicker.setmValue(0.5f);

        tvSetValue = (TextView) viewLayout.findViewById(R.id.tv_setvalue);

        // Opens SysData.db once per created view; every later query and write in this fragment
        // goes through mydb.
        mydbhelper=new MyDBOpenHelper(mContext,"SysData.db",null,1);
        mydb=mydbhelper.getWritableDatabase();

        sbarLight = (IndicatorSeekBar) viewLayout.findViewById(R.id.seekbar_h);
        sbarLight.SetUnit("%");
        SeekBarChange(sbarLight);

        // Posting to a Handler delays InitData by 100 ms on the main thread, so it runs only after
        // this method has returned the inflated view.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InitData();
            }
        },100);

        LinearLayout tvlight_cut =(LinearLayout) viewLayout.findViewById(R.id.tvlight_cut);
        LinearLayout tvlight_add =(LinearLayout) viewLayout.findViewById(R.id.tvlight_add);
        PublicUtil.SBTouchListener(tvlight_cut,sbarLight,-1) ;
        PublicUtil.SBTouchListener(tvlight_add,sbarLight,1) ;
        return viewLayout;
    }

    /**
     * Reads the first row whose name matches. With no such row nothing changes, and the defaults
     * set in onCreateView stay. Stored values are text that must parse as integers, otherwise
     * parseInt throws.
     */
    private void InitData()  {
        String strwhere = "name=?";
        String strsql = "select id,name,colorh,colors,colorl from dbFilmLightSet where " + strwhere;

        Cursor cur = mydb.rawQuery(strsql,new String[]{bleName});
        if (cur == null) {
            return;
        }

        String sColorH="";
        String sColorS="";
        String sColorL="";

        if ( cur.moveToNext() )
        {
            sColorH = cur.getString(2); if (sColorH == null) sColorH = "0";
            sColorS = cur.getString(3); if (sColorS == null) sColorS = "0";
            sColorL = cur.getString(4); if (sColorL == null) sColorL = "0";

            int h = Integer.parseInt(sColorH);
            // colors is kept as a percent, so a stored "48" gives s = 0.48 for the picker.
            double s = Integer.parseInt(sColorS) * 1.0 / 100;
            int l = Integer.parseInt(sColorL);

            TrueHue = h;
            TrueSat = (float) s;

            Hue = Integer.parseInt(sColorH);
            Sat = Integer.parseInt(sColorS);

            float fH=0;
            float fS=0;
            // The picker is moved only when both the stored hue and saturation are above 0.
            // Otherwise fH and fS stay 0 and the text reads H:0 S:0.
            if (Hue > 0 && Sat > 0) {
                CColorHSL hsl = mHSVColorPicker.getBitmapHSL(h, (float) s);
                fH = (int) hsl.getH();
                // HSL saturation from the bitmap is scaled from 0..255 to a percent; for example,
                // 127.5 gives 50.
                fS = hsl.getS() / 255 * 100;



                // If the bitmap lookup returns a zero hue or saturation, the picker falls back to
                // hue 136 and saturation 0.48 instead of the stored values.
                if ( fH==0 || fS==0) {
                    mHSVColorPicker.setmHue(136);
                    mHSVColorPicker.setmSaturation(0.48f);
                }else {
                    mHSVColorPicker.setmHue(Hue);

                    mHSVColorPicker.setmSaturation((float) (Sat * 0.01));
                }
            }

            String txt = "H:" + (int) fH + " S:" + (int) fS + " L:" + l;
            tvSetValue.setText(txt);
            sbarLight.setProgress(l);
        }
        cur.close();
    }
    /**
     * Inserts or updates the row for bleName. The query is used only to count matching rows: one
     * or more leads to an update, none leads to an insert. Hue and Sat are written as integers,
     * and colorl takes the current slider position.
     */
    public  void SaveConfig() {
        String strwhere = "name=?";
        String sql="select id, name from dbFilmLightSet where "+strwhere;
        Cursor cursor=mydb.rawQuery(sql,new String[]{bleName});

        ContentValues cv = new ContentValues();
        cv.put("name",bleName);
        cv.put("colorh",Hue);
        cv.put("colors",Sat);
        cv.put("colorl",sbarLight.getProgress());

        if (cursor!=null) {
            if (cursor.getCount() > 0) {
                mydb.update("dbFilmLightSet",cv,strwhere,new String[]{bleName});
            }else {
                mydb.insert("dbFilmLightSet","name",cv);
            }
            cursor.close();
        }
    }
    public void SeekBarChange(IndicatorSeekBar icsb) {
        icsb.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick) {

            }

            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                float h =  TrueHue ;
                float s =  TrueSat ;

                // Nothing is sent until a colour exists. After a row with no colour, moving the
                // slider only moves the slider.
                if ( TrueHue ==0 || TrueSat==0) return;
                int l = sbarLight.getProgress();

                CColorHSB hsb =  mHSVColorPicker.getBitmapHSB(h,s);
                // The slider percentage becomes the HSB brightness, so progress 60 gives 0.6. Hue
                // and saturation come from the picker bitmap.
                CColorRGB rgb = CColorConverter.HSB2RGB(hsb.getH(),hsb.getS(),(float) (l*0.01));

                float fH = (int) (  hsb.getH());
                float fS = hsb.getS()*100;
                float f =  hsb.getB()*100;

                String txt = "H:" + (int) fH + " S:" + (int) fS + " B:" + l;
                txt += "(" + rgb.red + "," + rgb.green + "," + rgb.blue + ")";

                tvSetValue.setText(txt);

                LightCtl(rgb.red, rgb.green, rgb.blue);
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // The row is written once when the thumb is released, not at each progress step.
                SaveConfig();
            }
        });
    }
    /**
     * Builds and sends one colour command. The row's light percent and colortmp are read again on
     * every call, defaulting to 0 and 3200 when absent, so both go into each command.
     */
    public void LightCtl(int r,int g,int b) {
        String name_asc = BlePublic.StrToAscii(bleName);

        // Each channel becomes two lowercase hex digits; for example, 255 gives "ff" and 10 gives
        // "0a".
        String hr = String.format("%02x",r);
        String hg = String.format("%02x",g);
        String hb = String.format("%02x",b);

        String light="0"; String colortmp="3200";

        String strwhere = "name=?";
        String strsql = "select id,name,light,colortmp from dbFilmLightSet where " + strwhere;

        Cursor cur = mydb.rawQuery(strsql,new String[]{bleName});
        if (cur == null) {
            return;
        }
        if ( cur.moveToNext() )
        {
            light = cur.getString(2); if (light == null) light = "0";
            colortmp = cur.getString(3); if (colortmp == null) colortmp = "3200";
        }
        cur.close();

        int iLight = Integer.parseInt(light);
        // Converts the light percent to a byte: 50 gives 127.5, which is cut to 127 and sent as
        // "7f".
        double iLight_255 = 255.0*iLight/100.0;
        String hlight = String.format("%02x",(int) iLight_255);

        // colour temperature above 3200 scaled to a byte value
        double iColor_255 = 0.10625*(Integer.parseInt(colortmp)-3200);
        // For example, 5600 gives 0.10625 × 2400 = 255, sent as "ff", while 3200 gives "00".
        String hcolor = String.format("%02x",(int) iColor_255);

        // Payload order is the name bytes, the fixed "0605", then light, colour temperature, red,
        // green and blue.
        String params = name_asc + "0605"+hlight + hcolor + hr+hg+hb;
        String chk = BlePublic.ChkSum(params);

        // The checksum covers only params; the leading "FE" and the trailing "0D0A" are added
        // around it afterwards.
        String cmd = "FE" + params + chk + "0D0A" ;

        // If there is no shared manager, or the existing one is not connecting, a new BleManager
        // is created with the command. Only an existing manager that is connecting receives it
        // through writeData.
        if (BlePublic.myBle == null ) {
            BlePublic.myBle = new BleManager(mContext,bleName,cmd);
        }else {
            if (BlePublic.myBle.isConnecting) {
                BlePublic.myBle.writeData(cmd);
            }else {
                BlePublic.myBle = new BleManager(mContext,bleName,cmd);
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        // The key listener sees the back key only while the view holds focus, so these two calls
        // must come first.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ( (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK) )
                {
                    // Back closes the shared BLE connection before finishing the activity.
                    // Returning true stops the default back handling.
                    if (BlePublic.myBle != null) {
                        BlePublic.myBle.Close();
                    }
                    getActivity().finish();
                    return true;

                }
                return false;
            }
        });
    }
    @Override
    public void onClick(View v) {
    }
    @Override
    public void onChangeHS(float h, float s) {
        // Looks up the picker bitmap at the touched point. If the brightness there is 0, the
        // picker jumps back to the last accepted Hue and Sat, and nothing is stored or sent.
        CColorHSB hsb =  mHSVColorPicker.getBitmapHSB(h,s);

        float fH = (int) hsb.getH();
        float fS = hsb.getS();
        float ft = hsb.getB();
        if (ft==0) {
            mHSVColorPicker.setmHue(Hue);

            mHSVColorPicker.setmSaturation((float) (Sat * 0.01));
        }else {
            TrueHue = h;
            TrueSat = s;

            Hue = (int) h;
            // Saturation is kept as a whole percent, so 0.487 is stored as 48.
            Sat = (int) (s * 100);

            int l = sbarLight.getProgress();

            CColorRGB rgb = CColorConverter.HSB2RGB(hsb.getH(), hsb.getS(), (float) (l * 0.01));

            String txt = "H:" + (int) fH + " S:" + (int) (fS * 100) + " B:" + l;
            txt += "(" + rgb.red + "," + rgb.green + "," + rgb.blue + ")";

            tvSetValue.setText(txt);

            LightCtl(rgb.red, rgb.green, rgb.blue);
        }
    }

    @Override
    public void onStartHS(float h, float s) {

    }

    @Override
    public void onStopHS(float h, float s) {
        // Runs the change handler first, so Hue and Sat hold the final point before SaveConfig
        // writes them.
        onChangeHS(h, s);
        SaveConfig();
    }

    @Override
    public void onStartV(float v) {

    }

    @Override
    public void onChangeV(float v) {
    }

    @Override
    public void onStopV(float v) {
    }

}
