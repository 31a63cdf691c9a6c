/*
 * Shows each member lamp of a scene as a row with a brightness bar and a colour-temperature bar,
 * and turns each bar move into a Bluetooth command for that lamp. getView binds a row's model to
 * its bars and hands them to SeekBarChange. Its listeners keep the model current while a bar
 * moves, send through LightCtl, and write both values to dbStudioScene_Member when the touch ends.
 * Every bar that getView hands out is also kept in viewSB, so that with isSyn set a move is copied
 * to the matching bar of the other rows and SaveAll then stores every model.
 */
package com.dorlemex.yingerbao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyletor.bleconnet.MyDBOpenHelper;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.ArrayList;
import java.util.List;

public class StudioLightSetSceneLightBaseAdapter_lm extends BaseAdapter {

    Context mContext;
    /**
     * The list is the caller's own object; rows read it by position and the listeners write
     * brightness and colour back into its models.
     */
    List<BaseStudioGroupModel> datalist;

    /**
     * Collects the bars of every getView call, in call order; the sync loops walk these lists.
     */
    ViewSB viewSB = null;
    /**
     * Set from outside and read on each bar move and each touch end, so switching it needs no
     * rebuild of the rows.
     */
    public boolean isSyn = false;

    private MyDBOpenHelper mydbhelper;
    private SQLiteDatabase mydb;

    public StudioLightSetSceneLightBaseAdapter_lm(Context context, List<BaseStudioGroupModel> list) {
        super();
        mContext = context;
        datalist = list;
        viewSB = new ViewSB();

        // The adapter opens its own writable database; the listeners and SaveAll write through
        // mydb.
        mydbhelper = new MyDBOpenHelper(context, "SysData.db", null, 1);
        mydb = mydbhelper.getWritableDatabase();
    }

    @Override
    public int getCount() {
        return datalist.size();
    }

    @Override
    public Object getItem(int position) {
        // The item is the row's lamp name, not its model.
        return datalist.get(position).name;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout and caches its views in a ViewHolder on the tag; a
        // recycled row takes them back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.studiolightsetscenelightbase_lm, null);
            holder.groupid = (TextView) convertView.findViewById(R.id.groupid);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.SbLight = (IndicatorSeekBar) convertView.findViewById(R.id.sbar_light);
            holder.SbColor = (IndicatorSeekBar) convertView.findViewById(R.id.sbar_color);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.groupid.setText(datalist.get(position).groupid);
        holder.name.setText(datalist.get(position).name);

        // Missing values become "0" in the model itself, so parseInt below gets a number and later
        // saves write "0" rather than null.
        if(datalist.get(position).light == null || datalist.get(position).light.isEmpty())
        {
            datalist.get(position).light = "0";
        }
        if(datalist.get(position).colortmp == null || datalist.get(position).colortmp.isEmpty())
        {
            datalist.get(position).colortmp = "0";
        }
        // A reused row still holds the listeners of the row it showed before; they come off first,
        // so setting the bars drives no lamp.
        holder.SbLight.setOnSeekChangeListener(null);
        holder.SbColor.setOnSeekChangeListener(null);
        holder.SbLight.setProgress(Integer.parseInt(datalist.get(position).light));
        holder.SbColor.setProgress(Integer.parseInt(datalist.get(position).colortmp));

        IndicatorSeekBar sblight = (IndicatorSeekBar) convertView.findViewById(R.id.sbar_light);
        IndicatorSeekBar sbcolor = (IndicatorSeekBar) convertView.findViewById(R.id.sbar_color);

        // The name text passed here is the lamp's name, used both as the device name for the
        // command and as the blename key of the update.
        SeekBarChange(sblight, sbcolor, holder.groupid.getText().toString(), holder.name.getText().toString(), holder.name, datalist.get(position));

        viewSB.listSbLight.add(sblight);
        viewSB.listSbColor.add(sbcolor);

        return convertView;
    }

    /**
     * Builds a frame of FE, the lamp name as ASCII hex, a fixed 0605, one hex byte each for
     * brightness and colour, three RGB bytes, a checksum and 0D0A. Brightness is scaled to 255: 50
     * gives 127.5, cut to 127, "7f". Colour maps 3200 to 0 and adds 0.10625 per step: 4400 gives
     * 127.5, also "7f".
     */
    public void LightCtl(TextView tvName, String bleName, int iLight, int iColor)
    {
        String name_asc = BlePublic.StrToAscii(bleName);
        double iLight_255 = 255.0 * iLight / 100.0;
        double iColor_255 = 0.10625 * (iColor-3200);

        String hlight = String.format("%02x", (int)iLight_255);
        String hcolor = String.format("%02x", (int)iColor_255);

        String colorh = "0";
        String colors = "0";
        String colorl = "0";
        // The RGB bytes come from a fixed HSL of zeros, so the bars play no part in them.
        CColorRGB rgb = CColorConverter.HSL2RGB(new CColorHSL(Float.parseFloat(colorh), Float.parseFloat(colors), Float.parseFloat(colorl)));
        String hr = String.format("%02x", rgb.red);
        String hg = String.format("%02x", rgb.green);
        String hb = String.format("%02x", rgb.blue);
        String params = name_asc+"0605"+hlight+hcolor+hr+hg+hb;
        // The checksum covers params only, not the FE header or the 0D0A end.
        String chk = BlePublic.ChkSum(params);
        String cmd = "FE"+params+chk+"0D0A";
        // The command goes out at once only when a link exists, is to this very lamp name and is
        // connecting.
        if(BlePublic.myBle != null && BleManager.ble_Name.equals(bleName) && BlePublic.myBle.isConnecting)
        {
            BlePublic.myBle.writeData(cmd);
        }
        else
        {
            // Otherwise the previously chosen lamp's label is reset to its name in white, this
            // row's label and name become the current lamp, and a new BleManager is given the name
            // and the command.
            if(BlePublic.tvBleName!=null){
                BlePublic.tvBleName.setText(BlePublic.strBleName);
                BlePublic.tvBleName.setTextColor(Color.WHITE);
            }
            BlePublic.tvBleName=tvName;
            BlePublic.strBleName=bleName;
            BlePublic.myBle = new BleManager(mContext, bleName, cmd);
        }
    }

    /**
     * With sync on, a move reaches the other rows too, so every row is saved from its model.
     */
    void SaveAll()
    {
        // Each model is written under its groupid and lamp name, with whatever the last move or
        // the getView default left in it.
        for (BaseStudioGroupModel bm : datalist) {
            ContentValues cv = new ContentValues();
            cv.put("light", bm.light);
            cv.put("colortmp", bm.colortmp);
            mydb.update("dbStudioScene_Member", cv, "groupid=? and blename=?", new String[]{bm.groupid, bm.name});
        }
    }

    /**
     * icsb1 is brightness and icsb2 is colour temperature. Both listeners read both bars, so every
     * command and every update carries both values, and both keep them in the row's model bm.
     */
    public void SeekBarChange(IndicatorSeekBar icsb1, IndicatorSeekBar icsb2, final String groupid, final String blename, final TextView tvname, final BaseStudioGroupModel bm){
        icsb1.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onSectionChanged(IndicatorSeekBar indicatorSeekBar, int i, String s, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar, int i) {
            }

            // The database is written only when a touch ends, not on every step. With sync on, the
            // other rows are saved from their models, which their own listeners updated as the
            // bars were copied.
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar)
            {
                String strwhere = "groupid=? and blename=?";
                ContentValues cv = new ContentValues();
                cv.put("light", icsb1.getProgress());
                cv.put("colortmp", icsb2.getProgress());
                mydb.update("dbStudioScene_Member", cv, strwhere, new String[]{groupid, blename});
                if(isSyn) SaveAll();
            }

            @Override
            public void onProgressChanged(IndicatorSeekBar indicatorSeekBar, int i, float v, boolean b) {
                String s = "name:" + blename + ",sb:" + indicatorSeekBar.getProgress() + ",size:" + viewSB.listSbLight.size();
                int iLight = icsb1.getProgress();
                int iColor = icsb2.getProgress();
                // The model is updated before the send, so a row that getView redraws shows the
                // latest values.
                bm.light = String.valueOf(iLight);
                bm.colortmp = String.valueOf(iColor);
                LightCtl(tvname, blename, iLight, iColor);

                // Copies this bar's progress to every other light bar in viewSB. Setting a bar
                // runs its listener, which sends to that row's lamp; the equality check stops the
                // copy going round again, because by then the bars already agree.
                if(isSyn)
                {
                    for (int l=0; l<viewSB.listSbLight.size(); l++) {
                        if(viewSB.listSbLight.get(l) != indicatorSeekBar) {
                            if (viewSB.listSbLight.get(l).getProgress() != indicatorSeekBar.getProgress()) {
                                viewSB.listSbLight.get(l).setProgress(indicatorSeekBar.getProgress());
                            }
                        }
                    }
                }
            }
        });
        icsb2.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onSectionChanged(IndicatorSeekBar indicatorSeekBar, int i, String s, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar, int i) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar)
            {
                String strwhere = "groupid=? and blename=?";
                ContentValues cv = new ContentValues();
                cv.put("light", icsb1.getProgress());
                cv.put("colortmp", icsb2.getProgress());
                mydb.update("dbStudioScene_Member", cv, strwhere, new String[]{groupid, blename});
                if(isSyn) SaveAll();
            }

            @Override
            public void onProgressChanged(IndicatorSeekBar indicatorSeekBar, int i, float v, boolean b) {
                int iLight = icsb1.getProgress();
                int iColor = icsb2.getProgress();
                bm.light = String.valueOf(iLight);
                bm.colortmp = String.valueOf(iColor);
                LightCtl(tvname, blename, iLight, iColor);
                if(isSyn)
                {
                    // The same copy for the colour bars, through listSbColor.
                    for (int l=0; l<viewSB.listSbColor.size(); l++) {
                        if(viewSB.listSbColor.get(l) != indicatorSeekBar) {
                            if (viewSB.listSbColor.get(l).getProgress() != indicatorSeekBar.getProgress()) {
                                viewSB.listSbColor.get(l).setProgress(indicatorSeekBar.getProgress());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Views of one inflated row, kept in its tag so a recycled row skips findViewById.
     */
    final class ViewHolder {
        public TextView id;
        public TextView groupid;
        public TextView name;
        public IndicatorSeekBar SbLight;
        public IndicatorSeekBar SbColor;
    }

    final class ViewSB{
        public List<IndicatorSeekBar> listSbLight = new ArrayList<IndicatorSeekBar>();
        public List<IndicatorSeekBar> listSbColor = new ArrayList<IndicatorSeekBar>();
    }
}
