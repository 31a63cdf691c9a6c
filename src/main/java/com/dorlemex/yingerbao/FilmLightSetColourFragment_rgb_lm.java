/*
 * Shows a red, green and blue colour page for one named light. Three seek bars are restored from
 * the dbFilmLightSet row for that name. Each progress change updates a summary text and sends a
 * 0605 control frame through the shared BlePublic connection. Ending a drag stores the three
 * values in that row, updating it when the name exists and inserting it otherwise. The frame also
 * carries the row's light and colortmp columns, which this class reads but never writes. The back
 * key closes the shared connection and finishes the activity.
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

// 综合布光：RGB，可调灯模式
public class FilmLightSetColourFragment_rgb_lm extends Fragment implements View.OnClickListener {

    /**
     * Progress values are sent as they stand, one byte each, and shown as plain numbers.
     */
    private IndicatorSeekBar SeekBarR, SeekBarG, SeekBarB;
    private TextView tvSetValue;
    private MyDBOpenHelper mydbhelper; // 数据库对象
    private SQLiteDatabase mydb; // 数据库
    /**
     * Row key in dbFilmLightSet and, through BlePublic.StrToAscii, the device name encoded in
     * every frame.
     */
    String bleName = "";
    /**
     * Null after the system recreates the fragment with the empty constructor; onCreateView then
     * takes getActivity().
     */
    private Context mContext;

    public FilmLightSetColourFragment_rgb_lm() {
    }

    /**
     * Storing the name in the arguments lets a recreated fragment recover it.
     */
    public FilmLightSetColourFragment_rgb_lm(Context context, String blename) {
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

        View viewLayout = inflater.inflate(R.layout.filmlightset_colour_rgb_lm, container, false);
        //获取界面
        SeekBarR = (IndicatorSeekBar) viewLayout.findViewById(R.id.seekbar_r);
        SeekBarG = (IndicatorSeekBar) viewLayout.findViewById(R.id.seekbar_g);
        SeekBarB = (IndicatorSeekBar) viewLayout.findViewById(R.id.seekbar_b);
        tvSetValue = (TextView) viewLayout.findViewById(R.id.tv_setvalue);
        // 打开数据库
        mydbhelper = new MyDBOpenHelper(mContext, "SysData.db", null, 1);
        // This handle is kept for InitData, SaveConfig and LightCtl alike.
        mydb = mydbhelper.getWritableDatabase();
        // 读取设备配置
        InitData();

        // 事件-设值
        SeekBarChange(SeekBarR);
        // Listeners for all three bars come after InitData, so restoring the saved progress cannot
        // reach a listener and send or save.
        SeekBarChange(SeekBarG);
        SeekBarChange(SeekBarB);

        // 事件-R加减
        LinearLayout tvrgb_r_cut = (LinearLayout) viewLayout.findViewById(R.id.tvrgb_r_cut);
        LinearLayout tvrgb_r_add = (LinearLayout) viewLayout.findViewById(R.id.tvrgb_r_add);
        // The minus and plus areas change the bar by -1 and +1 through PublicUtil.SBTouchListener.
        PublicUtil.SBTouchListener(tvrgb_r_cut, SeekBarR, -1);
        PublicUtil.SBTouchListener(tvrgb_r_add, SeekBarR, 1);

        // 事件-G加减
        LinearLayout tvrgb_g_cut = (LinearLayout) viewLayout.findViewById(R.id.tvrgb_g_cut);
        LinearLayout tvrgb_g_add = (LinearLayout) viewLayout.findViewById(R.id.tvrgb_g_add);
        PublicUtil.SBTouchListener(tvrgb_g_cut, SeekBarG, -1);
        PublicUtil.SBTouchListener(tvrgb_g_add, SeekBarG, 1);

        // 事件-B加减
        LinearLayout tvrgb_b_cut = (LinearLayout) viewLayout.findViewById(R.id.tvrgb_b_cut);
        LinearLayout tvrgb_b_add = (LinearLayout) viewLayout.findViewById(R.id.tvrgb_b_add);
        PublicUtil.SBTouchListener(tvrgb_b_cut, SeekBarB, -1);
        PublicUtil.SBTouchListener(tvrgb_b_add, SeekBarB, 1);

        return viewLayout;
    }

    // 初始化
    private void InitData() {
        // Only the first row with this name is read; with none, the bars and text keep their
        // layout defaults.
        String strwhere = "name=?";
        String strsql = "select id,name,rgb_r,rgb_g,rgb_b from dbFilmLightSet where " + strwhere;
        Cursor cur = mydb.rawQuery(strsql, new String[]{bleName});
        if (cur != null) {
            if (cur.moveToNext()) {
                //用游标Cursor从数据库中查询数据
                String r = cur.getString(2);
                // Null columns count as "0"; text that is not a whole number makes
                // Integer.parseInt below throw.
                if (r == null) r = "0";
                String g = cur.getString(3);
                if (g == null) g = "0";
                String b = cur.getString(4);
                if (b == null) b = "0";
                // The text is built from the stored strings, so it matches what the bars are set
                // to.
                String txt = "R:" + r + " G:" + g + " B:" + b;
                tvSetValue.setText(txt);
                SeekBarR.setProgress(Integer.parseInt(r));
                SeekBarG.setProgress(Integer.parseInt(g));
                SeekBarB.setProgress(Integer.parseInt(b));
            }
            cur.close();
        }
    }

    // 保存配置
    public void SaveConfig() {
        String strwhere = "name=?";
        // The query is run only to count rows, which decides between update and insert.
        String sql = "select id, name from dbFilmLightSet where " + strwhere;
        Cursor cursor = mydb.rawQuery(sql, new String[]{bleName});
        ContentValues cv = new ContentValues();
        cv.put("name", bleName);
        cv.put("rgb_r", SeekBarR.getProgress());
        cv.put("rgb_g", SeekBarG.getProgress());
        // Only name and rgb_r, rgb_g and rgb_b are put, so an update keeps the row's light and
        // colortmp.
        cv.put("rgb_b", SeekBarB.getProgress());
        if (cursor != null) { //查询游标查询的结果有多少行，若有则更新，没有则添加
            if (cursor.getCount() > 0) {
                // The update covers every row with this name; "name" is the null column hack for
                // the insert.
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

            // The database is written once when a drag ends, not on each progress step.
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // 保存配置
                SaveConfig();
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {

            }

            // All three bars are read on any change, so the text and the frame always hold the
            // complete colour.
            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                // 读取配置
                int r = SeekBarR.getProgress();
                int g = SeekBarG.getProgress();
                int b = SeekBarB.getProgress();
                String txt = "R:" + r + " G:" + g + " B:" + b;
                tvSetValue.setText(txt);
                //发送控制
                LightCtl(r, g, b);
            }
        });
    }

    //实时控制(发送协议0605)
    public void LightCtl(int r, int g, int b) {
        // The name is hex-encoded and placed right after the FE header.
        String name_asc = BlePublic.StrToAscii(bleName);
        // %02x pads to two lowercase hex digits: 9 becomes "09" and 255 becomes "ff".
        String hr = String.format("%02x", r);
        String hg = String.format("%02x", g);
        String hb = String.format("%02x", b);
        // These defaults remain when the name has no row.
        String light = "0";
        String colortmp = "3200";
        // 读取数据库当前配置
        String strwhere = "name=?";
        String strsql = "select id,name,light,colortmp from dbFilmLightSet where " + strwhere;
        Cursor cur = mydb.rawQuery(strsql, new String[]{bleName});
        // A null cursor means no frame is built or sent.
        if (cur != null) {
            if (cur.moveToNext()) {
                //用游标Cursor从数据库中查询数据
                // Brightness and colour temperature are read from the same row. They default to
                // "0" and "3200" (the white page's lowest colour temperature) when no row exists.
                light = cur.getString(2);
                if (light == null) light = "0";
                colortmp = cur.getString(3);
                if (colortmp == null) colortmp = "3200";
            }
            cur.close();
            int iLight = Integer.parseInt(light);
            // Brightness from 0 to 100 scales to a byte and is truncated: 30 gives 76.5, then 76,
            // then "4c".
            double iLight_255 = (255.0 * iLight / 100.0); // 亮度0~100 => 0~255
            String hlight = String.format("%02x", (int) iLight_255); // 转为16进制

            int iColor = Integer.parseInt(colortmp);
            // The factor is 255/2400: 3200 gives "00", 5600 gives "ff", and 4000 gives 85, or
            // "55".
            double iColor_255 = (0.10625 * (iColor - 3200)); // 色温换算为0~255
            String hcolor = String.format("%02x", (int) iColor_255); // 转为16进制

            // "FE"+name_asc+"0605"+亮度+色温+红光+绿光+蓝光+校验+"0D0A"
            String params = name_asc + "0605" + hlight + hcolor + hr + hg + hb;
            // The checksum is taken over the name and the payload, without the FE header or the
            // 0D0A trailer.
            String chk = BlePublic.ChkSum(params);
            String cmd = "FE" + params + chk + "0D0A";
            // The frame is written on an open connection; otherwise a new BleManager, given this
            // frame, becomes the shared BlePublic.myBle.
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
        // Focus on the root view is needed for this key listener to see the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handling only ACTION_DOWN stops the release from finishing twice; true marks the
                // press as consumed.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (BlePublic.myBle != null) {
                        // The connection closed here is the static shared one, not one owned by
                        // this fragment.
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
