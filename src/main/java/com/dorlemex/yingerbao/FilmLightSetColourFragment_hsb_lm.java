/*
 * Shows a hue, saturation and brightness colour page for one named light. Three seek bars are
 * restored from the dbFilmLightSet row for that name. Each progress change redraws a summary text
 * and sends a 0605 control frame over the shared BlePublic connection. Ending a drag writes the
 * three values back to that row, updating it when the name exists and inserting it otherwise. The
 * frame also carries the row's light and colortmp columns, which this class reads but never
 * writes. The back key closes the shared connection and finishes the activity.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyletor.bleconnet.MyDBOpenHelper;
import com.warkiz.widget.IndicatorSeekBar;

// 综合布光界面：HSB，可调灯模式
public class FilmLightSetColourFragment_hsb_lm extends Fragment implements View.OnClickListener {

    /**
     * Progress values are used directly: H is the hue passed to the converter, and S and L are
     * percentages divided by 100.
     */
    private IndicatorSeekBar SeekBarH, SeekBarS, SeekBarL;
    /**
     * Summary text, refreshed when the page loads and on every progress change.
     */
    private TextView tvSetValue;
    private MyDBOpenHelper mydbhelper; // 数据库对象
    private SQLiteDatabase mydb; // 数据库
    /**
     * Key of the dbFilmLightSet row this page reads and writes; BlePublic.StrToAscii also encodes
     * it into every frame.
     */
    String bleName = "";
    /**
     * Stays null when the system rebuilds the fragment through the empty constructor; onCreateView
     * then fills it from getActivity().
     */
    private Context mContext;

    public FilmLightSetColourFragment_hsb_lm() {
    }

    /**
     * The name goes into the arguments as well as the field, so it survives the system recreating
     * the fragment.
     */
    public FilmLightSetColourFragment_hsb_lm(Context context, String blename) {
        mContext = context;
        bleName = blename;
        Bundle args = new Bundle();
        args.putString("bleName", blename);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The system recreates the fragment through the empty constructor: it then takes its
        // activity and the name kept in its arguments.
        if (mContext == null) {
            mContext = getActivity();
            bleName = getArguments().getString("bleName");
        }

        View viewLayout = inflater.inflate(R.layout.filmlightset_colour_hsb_lm, container, false);
        //获取界面
        SeekBarH = (IndicatorSeekBar) viewLayout.findViewById(R.id.seekbar_h);
        SeekBarS = (IndicatorSeekBar) viewLayout.findViewById(R.id.seekbar_s);
        SeekBarL = (IndicatorSeekBar) viewLayout.findViewById(R.id.seekbar_l);
        tvSetValue = (TextView) viewLayout.findViewById(R.id.tv_setvalue);
        // 打开数据库
        mydbhelper = new MyDBOpenHelper(mContext, "SysData.db", null, 1);
        // One writable handle serves the reads in InitData and LightCtl and the writes in
        // SaveConfig.
        mydb = mydbhelper.getWritableDatabase();
        // 读取设备配置
        InitData();

        // 事件-设值
        SeekBarChange(SeekBarH);
        // All three listeners, H's included, are attached after InitData has restored the
        // progress, so restoring the bars happens before any listener exists to send or save.
        SeekBarChange(SeekBarS);
        SeekBarChange(SeekBarL);
        // Only S and L show a percent unit, which matches the divide by 100 applied to them.
        SeekBarS.SetUnit("%");
        SeekBarL.SetUnit("%");

        // 事件-H加减
        LinearLayout tvhsb_h_cut = (LinearLayout) viewLayout.findViewById(R.id.tvhsb_h_cut);
        LinearLayout tvhsb_h_add = (LinearLayout) viewLayout.findViewById(R.id.tvhsb_h_add);
        // The minus and plus areas step the bar by -1 and +1 through PublicUtil.SBTouchListener.
        PublicUtil.SBTouchListener(tvhsb_h_cut, SeekBarH, -1);
        PublicUtil.SBTouchListener(tvhsb_h_add, SeekBarH, 1);

        // 事件-S加减
        LinearLayout tvhsb_s_cut = (LinearLayout) viewLayout.findViewById(R.id.tvhsb_s_cut);
        LinearLayout tvhsb_s_add = (LinearLayout) viewLayout.findViewById(R.id.tvhsb_s_add);
        PublicUtil.SBTouchListener(tvhsb_s_cut, SeekBarS, -1);
        PublicUtil.SBTouchListener(tvhsb_s_add, SeekBarS, 1);

        // 事件-L加减
        LinearLayout tvhsb_l_cut = (LinearLayout) viewLayout.findViewById(R.id.tvhsb_l_cut);
        LinearLayout tvhsb_l_add = (LinearLayout) viewLayout.findViewById(R.id.tvhsb_l_add);
        PublicUtil.SBTouchListener(tvhsb_l_cut, SeekBarL, -1);
        PublicUtil.SBTouchListener(tvhsb_l_add, SeekBarL, 1);

        return viewLayout;
    }

    // 初始化
    private void InitData() {
        // Only the first row matching the name is used; with no row, the bars and text keep their
        // layout defaults.
        String strwhere = "name=?";
        String strsql = "select id,name,colorh,colors,colorl from dbFilmLightSet where " + strwhere;
        Cursor cur = mydb.rawQuery(strsql, new String[]{bleName});
        if (cur != null) {
            if (cur.moveToNext()) {
                //用游标Cursor从数据库中查询数据
                String colorh = cur.getString(2);
                // A null column becomes "0"; a stored value that is not a whole number makes
                // Integer.parseInt below throw.
                if (colorh == null) colorh = "0";
                String colors = cur.getString(3);
                if (colors == null) colors = "0";
                String colorl = cur.getString(4);
                if (colorl == null) colorl = "0";
                int h = Integer.parseInt(colorh);
                int s = Integer.parseInt(colors);
                int b = Integer.parseInt(colorl);
                // S and B become fractions from 0 to 1: S = 50 gives 0.5f. H is passed unchanged.
                CColorRGB rgb = CColorConverter.HSB2RGB(h, (float) (s * 1.0 / 100), (float) (b * 1.0 / 100));
                // The text shows the HSB values followed by the RGB triple they convert to.
                String txt = "H:" + h + " S:" + s + " B:" + b;
                txt += "(" + rgb.red + "," + rgb.green + "," + rgb.blue + ")";
                tvSetValue.setText(txt);
                SeekBarH.setProgress(Integer.parseInt(colorh));
                SeekBarS.setProgress(Integer.parseInt(colors));
                SeekBarL.setProgress(Integer.parseInt(colorl));
            }
            cur.close();
        }
    }

    // 保存配置
    public void SaveConfig() {
        String strwhere = "name=?";
        // The query only counts rows for the name, to choose between update and insert.
        String sql = "select id, name from dbFilmLightSet where " + strwhere;
        Cursor cursor = mydb.rawQuery(sql, new String[]{bleName});
        ContentValues cv = new ContentValues();
        cv.put("name", bleName);
        cv.put("colorh", SeekBarH.getProgress());
        cv.put("colors", SeekBarS.getProgress());
        // Only name and the three colour columns are put, so an update leaves the row's light and
        // colortmp as they are.
        cv.put("colorl", SeekBarL.getProgress());
        if (cursor != null) { //查询游标查询的结果有多少行，若有则更新，没有则添加
            if (cursor.getCount() > 0) {
                // The update changes every row with this name; the insert passes "name" as the
                // null column hack.
                mydb.update("dbFilmLightSet", cv, strwhere, new String[]{bleName});
            } else {
                mydb.insert("dbFilmLightSet", "name", cv);
            }
            cursor.close();
        }
    }

    //SeekBar滑动事件
    public void SeekBarChange(final IndicatorSeekBar icsb) {
        icsb.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick) {

            }

            // Saving happens only when a drag ends, so the database is written once per drag
            // rather than on every progress step.
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // 保存配置
                SaveConfig();
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {

            }

            // Reads all three bars, not just the moved one, so the text and the frame always carry
            // the full current colour.
            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                // 读取配置
                int h = SeekBarH.getProgress();
                int s = SeekBarS.getProgress();
                int b = SeekBarL.getProgress();
                // The converted RGB only feeds the text; LightCtl receives the raw H, S and B
                // progress values.
                CColorRGB rgb = CColorConverter.HSB2RGB(h, (float) (s * 1.0 / 100), (float) (b * 1.0 / 100));
                String txt = "H:" + h + " S:" + s + " B:" + b;
                txt += "(" + rgb.red + "," + rgb.green + "," + rgb.blue + ")";
                tvSetValue.setText(txt);
                //发送控制
                LightCtl(h, s, b);
            }
        });
    }

    //实时控制(发送协议0605)
    public void LightCtl(int h, int s, int l) {
        // The hex-encoded name follows the FE header in the frame.
        String name_asc = BlePublic.StrToAscii(bleName);
        // %02x gives at least two lowercase hex digits: 5 becomes "05" and 200 becomes "c8". These
        // three bytes carry H, S and B.
        String hr = String.format("%02x", h);
        String hg = String.format("%02x", s);
        String hb = String.format("%02x", l);
        // Defaults used when no row exists for the name.
        String light = "0";
        String colortmp = "3200";
        // 读取数据库当前配置
        String strwhere = "name=?";
        String strsql = "select id,name,light,colortmp from dbFilmLightSet where " + strwhere;
        Cursor cur = mydb.rawQuery(strsql, new String[]{bleName});
        // With a null cursor, no frame is built or sent.
        if (cur != null) {
            if (cur.moveToNext()) {
                //用游标Cursor从数据库中查询数据
                // Brightness and colour temperature come from the same row. When no row exists,
                // they stay "0" and "3200", the white page's lowest colour temperature.
                light = cur.getString(2);
                if (light == null) light = "0";
                colortmp = cur.getString(3);
                if (colortmp == null) colortmp = "3200";
            }
            cur.close();
            int iLight = Integer.parseInt(light);
            // Brightness from 0 to 100 scales to a byte, and the cast truncates: 50 gives 127.5,
            // then 127, then "7f".
            double iLight_255 = (255.0 * iLight / 100.0); // 亮度0~100 => 0~255
            String hlight = String.format("%02x", (int) iLight_255); // 转为16进制

            int iColor = Integer.parseInt(colortmp);
            // 0.10625 is 255/2400, so 3200 maps to 0 ("00") and 5600 to 255 ("ff"). For example,
            // 4400 gives 127.5, which truncates to 127.
            double iColor_255 = (0.10625 * (iColor - 3200)); // 色温换算为0~255
            String hcolor = String.format("%02x", (int) iColor_255); // 转为16进制

            // "FE"+name_asc+"0605"+亮度+色温+红光+绿光+蓝光+校验+"0D0A"
            String params = name_asc + "0605" + hlight + hcolor + hr + hg + hb;
            // The checksum covers the name and the payload only, not the FE header or the 0D0A
            // trailer.
            String chk = BlePublic.ChkSum(params);
            String cmd = "FE" + params + chk + "0D0A";
            // An open connection gets the frame directly; otherwise a new BleManager, built with
            // this frame, replaces the shared BlePublic.myBle.
            if (BlePublic.myBle != null && BlePublic.myBle.isConnecting == true) {
                BlePublic.myBle.writeData(cmd);
            } else {
                BlePublic.myBle = new BleManager(mContext, bleName, cmd);
            }
        }
    }

    //返回键：关闭连接并退出
    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused for this listener to receive key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting on ACTION_DOWN only keeps the key release from handling back a second
                // time; returning true consumes the press.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (BlePublic.myBle != null) {
                        // This closes the static shared connection, not one owned by this
                        // fragment.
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
    public void onClick(View view) {
    }
}
