/*
 * Binds each member lamp of a group to a row with a brightness bar and a colour-temperature bar,
 * turns bar moves into BLE frames and stores the values in dbStudioGroup_Member. getView fills a
 * row from its model, then SeekBarChange attaches listeners that update that model, call LightCtl
 * to build and send a frame, and save to the database when the touch ends. When isSyn is set, a
 * move on one bar is copied to the matching bar of every row collected in viewSB, and SaveAll
 * writes all models. The connection itself lives in static fields of BlePublic.
 */
package com.dorlemex.yingerbao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyletor.bleconnet.MyDBOpenHelper;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.ArrayList;
import java.util.List;

public class StudioLightSetGroupLightBaseAdapter_lm extends BaseAdapter {

    /**
     * Every bar handed out by getView is appended here; the sync loops walk these lists to mirror
     * a move onto the other rows.
     */
    ViewSB  viewSB=null;
    /**
     * Read by the listeners on each move and on each release; the fragment's switch sets it.
     */
    public boolean isSyn=false;
    Context mContext;
    /**
     * Shared with the caller: the listeners write light and colortmp back into these models, and
     * SaveAll reads them.
     */
    List<BaseStudioGroupModel> datalist;
    private SQLiteDatabase mydb;
    private MyDBOpenHelper mydbhelper;
    public StudioLightSetGroupLightBaseAdapter_lm(Context Context, List<BaseStudioGroupModel> infos) {
        this.mContext = Context;
        this.datalist= infos;
        viewSB=new ViewSB();

        // Opens its own connection to SysData.db; every save in this adapter goes through mydb.
        mydbhelper = new MyDBOpenHelper(mContext, "SysData.db", null, 1);
        mydb = mydbhelper.getWritableDatabase();
    }
    final class ViewHolder {
        public TextView id;
        public TextView groupid;
        public TextView name;
        public IndicatorSeekBar SbLight;
        public IndicatorSeekBar SbColor;
    }
    /**
     * Two parallel lists, one per bar kind, filled in step by getView.
     */
    final class ViewSB{
        public List<IndicatorSeekBar> listSbLight;
        public List<IndicatorSeekBar> listSbColor;
        public ViewSB(){
            listSbLight=new ArrayList<IndicatorSeekBar>();
            listSbColor=new ArrayList<IndicatorSeekBar>();
        }
    }
    @Override
    public int getCount() {
        return datalist.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the lamp name rather than the model; getItemId is just the position.
        return datalist.get(position).name;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are inflated and looked up only for a new row; a recycled row brings its holder in
        // its tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.studiolightsetgrouplightbase_lm, null);
            holder.groupid = (TextView)convertView.findViewById(R.id.groupid);
            holder.name = (TextView)convertView.findViewById(R.id.name);
            holder.SbLight=(IndicatorSeekBar ) convertView.findViewById(R.id.sbar_light);
            holder.SbColor=(IndicatorSeekBar ) convertView.findViewById(R.id.sbar_color);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.groupid.setText(datalist.get(position).groupid);
        holder.name.setText(datalist.get(position).name);

        // Missing values become "0" in the model itself, so the parse below gets a number; a
        // non-numeric string would still make parseInt throw.
        if(datalist.get(position).light==null||datalist.get(position).light.isEmpty()) datalist.get(position).light="0";
        if(datalist.get(position).colortmp==null||datalist.get(position).colortmp.isEmpty()) datalist.get(position).colortmp="0";

        // A reused row still holds the listeners of the row it showed before; they come off first,
        // so setting the bars drives no lamp.
        holder.SbLight.setOnSeekChangeListener(null);
        holder.SbColor.setOnSeekChangeListener(null);
        holder.SbLight.setProgress(Integer.parseInt(datalist.get(position).light));
        holder.SbColor.setProgress(Integer.parseInt(datalist.get(position).colortmp));
        // These are the same views the holder already holds; the listeners, the sync lists and the
        // step buttons all take them from here.
        IndicatorSeekBar sblight=(IndicatorSeekBar)convertView.findViewById(R.id.sbar_light);
        IndicatorSeekBar sbcolor=(IndicatorSeekBar)convertView.findViewById(R.id.sbar_color);
        // The save keys are read back from the text just set, so they are the model's groupid and
        // name.
        SeekBarChange(sblight,sbcolor,holder.groupid.getText().toString(),holder.name.getText().toString(),holder.name,datalist.get(position));
        // Appended on every getView call, recycled rows included.
        viewSB.listSbLight.add(sblight);
        viewSB.listSbColor.add(sbcolor);

        LinearLayout tvlight_cut= (LinearLayout) convertView.findViewById(R.id.tvlight_cut);
        LinearLayout tvlight_add= (LinearLayout) convertView.findViewById(R.id.tvlight_add);
        // The step buttons pass -1 and +1 for brightness and -100 and +100 for colour; how a step
        // is applied is up to PublicUtil.
        PublicUtil.SBTouchListener(tvlight_cut,sblight,-1);
        PublicUtil.SBTouchListener(tvlight_add,sblight,1);

        LinearLayout tvcolortmp_cut= (LinearLayout) convertView.findViewById(R.id.tvcolortmp_cut);
        LinearLayout tvcolortmp_add= (LinearLayout) convertView.findViewById(R.id.tvcolortmp_add);
        PublicUtil.SBTouchListener(tvcolortmp_cut,sbcolor,-100);
        PublicUtil.SBTouchListener(tvcolortmp_add,sbcolor,100);
        return convertView;


    }

    /**
     * Builds one frame for lamp bleName from brightness iLight and colour value iColor. It then
     * either writes the frame over the shared connection or opens a new connection that carries
     * it, and tvName becomes the label of the active lamp.
     */
    public void LightCtl(TextView tvName, String bleName,int iLight,int iColor){
        String name_asc=BlePublic.StrToAscii(bleName);
        // Brightness percent to a byte: iLight 50 gives 255*50/100 = 127.5, cast to 127, hex "7f";
        // 100 gives "ff".
        double newLight = 255.0 * iLight / 100.0;
        // Colour value is offset from 3200 and scaled by 0.10625: 5600 gives 0.10625*2400 = 255
        // ("ff"), 3200 gives 0 ("00"), and 4400 gives 127.5, cast to 127 ("7f").
        double newColor=0.10625 * (iColor - 3200);
        String hlight =String.format("%02x",(int)newLight);
        String hcolor =String.format("%02x",(int)newColor);

        // The HSL inputs are fixed at zero, so the three RGB bytes are the same in every frame,
        // whatever the converter returns for them.
        String colorh="0";
        String colors="0";
        String colorl="0";
        CColorHSL hsl = new CColorHSL(Float.parseFloat(colorh), Float.parseFloat(colors), Float.parseFloat(colorl));
        CColorRGB rgb = CColorConverter.HSL2RGB(hsl);
        String hr =String.format("%02x",rgb.red );
        String hg =String.format("%02x",rgb.green );
        String hb =String.format("%02x",rgb.blue );

        // Frame layout: "FE", the lamp name as ASCII hex, "0605", brightness, colour, three RGB
        // bytes, checksum, then "0D0A" (CR LF). The checksum covers everything between "FE" and
        // itself.
        String strchksum=name_asc+"0605"+hlight+hcolor+hr+hg+hb;
        String chkCode= BlePublic.ChkSum(strchksum);
        String strcmd="FE"+strchksum+chkCode+"0D0A";

        //服务首次连接
        if(BlePublic.myBle==null||!BleManager.ble_Name.equals(bleName)||(!BlePublic.myBle.isScaning&&!BlePublic.myBle.isConnecting)){
            // The previous lamp's label gets its saved name back and white text before this lamp
            // becomes the active one.
            if(BlePublic.tvBleName!=null){
                BlePublic.tvBleName.setText(BlePublic.strBleName);
                BlePublic.tvBleName.setTextColor(Color.WHITE);
            }
            BlePublic.tvBleName=tvName;
            BlePublic.strBleName=bleName;
            BlePublic.myBle = new BleManager(mContext,bleName,strcmd);
        }
        else if(BlePublic.myBle.isConnecting){
            BlePublic.myBle.writeData(strcmd);
        }
    }
    /**
     * With sync on, a move reaches the other rows too, so every row is saved from its model.
     */
    void SaveAll(){
        // Each model is written with the same keys the release handlers use, one update per model,
        // using the strings the listeners keep current.
        for(BaseStudioGroupModel bm:datalist){
            ContentValues cv = new ContentValues();
            cv.put("light", bm.light);
            cv.put("colortmp",bm.colortmp);
            mydb.update("dbStudioGroup_Member", cv, "groupid=? and blename=?", new String[]{bm.groupid, bm.name});
        }
    }
    /**
     * Both listeners always send and save the pair (light, colour), so a move on either bar
     * reports both values, and keep them in the row's model bm. groupid and blename are the
     * update keys.
     */
    public void SeekBarChange(final IndicatorSeekBar icsb1, final IndicatorSeekBar icsb2, final String groupid, final String blename, final TextView tvname, final BaseStudioGroupModel bm) {
        icsb1.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch)
            {
                String s="name:"+tvname.getText().toString()+",sb:"+seekBar.getProgress()+",size:"+viewSB.listSbLight.size();
                int iLight=icsb1.getProgress();
                int iColor=icsb2.getProgress();
                // The model is updated before sending, so a later redraw of this row shows the
                // latest values.
                bm.light=String.valueOf(iLight);bm.colortmp=String.valueOf(iColor);
                LightCtl(tvname,blename,iLight,iColor);
                if(isSyn)
                {
                    // Copies this bar's value to every other brightness bar collected so far. The
                    // equality test skips bars already at that value, so a bar whose own listener
                    // syncs back does not set this bar again.
                    for(int i=0;i<viewSB.listSbLight.size();i++){
                        if(viewSB.listSbLight.get(i)!=seekBar)
                        {
                            if(viewSB.listSbLight.get(i).getProgress()!=seekBar.getProgress())
                                viewSB.listSbLight.get(i).setProgress(seekBar.getProgress());
                        }
                    }
                }
            }
            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar,int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {
            }
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar,int thumbPosOnTick) {
            }
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // Updates every row matching both keys. If none match, nothing is written. With
                // sync off only the row whose bar was released is saved here.
                String strwhere="groupid=? and blename=?";
                ContentValues cv = new ContentValues();
                cv.put("light", icsb1.getProgress());
                cv.put("colortmp",icsb2.getProgress());
                mydb.update("dbStudioGroup_Member", cv, strwhere, new String[]{groupid, blename});
                // With sync on, the other rows' models already hold the mirrored values from the
                // move, so SaveAll writes them too.
                if(isSyn) SaveAll();
            }
        });
        // Works like the brightness listener, but its sync loop mirrors the colour bar onto
        // listSbColor.
        icsb2.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch)
            {
                int iLight=icsb1.getProgress();
                int iColor=icsb2.getProgress();
                bm.light=String.valueOf(iLight);bm.colortmp=String.valueOf(iColor);
                LightCtl(tvname,blename,iLight,iColor);
                if(isSyn)
                {
                    for(int i=0;i<viewSB.listSbColor.size();i++){
                        if(viewSB.listSbColor.get(i)!=seekBar)
                        {
                            if(viewSB.listSbColor.get(i).getProgress()!=seekBar.getProgress())
                                viewSB.listSbColor.get(i).setProgress(seekBar.getProgress());
                        }
                    }
                }
            }
            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar,int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {
            }
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar,int thumbPosOnTick) {
            }
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // Same as the brightness bar's release: saves both values of this row, then all
                // rows when syncing.
                String strwhere="groupid=? and blename=?";
                ContentValues cv = new ContentValues();
                cv.put("light", icsb1.getProgress());
                cv.put("colortmp",icsb2.getProgress());
                mydb.update("dbStudioGroup_Member", cv, strwhere, new String[]{groupid, blename});
                if(isSyn) SaveAll();
            }
        });
    }
}
