/*
 * Edits one numbered lighting effect for a named Bluetooth device: four seek bars and a loop
 * switch hold its parameters, which are stored per (effectNo, effectName) row in dbFilmEffectParam
 * and sent to the device as a hex command frame. The caller shows the dialog and then calls
 * setEffect, which fills the name spinner from the database. Picking a name reloads the controls,
 * releasing a seek bar saves, and the loop switch or run button sends. The save button saves,
 * sends and closes. Sending reuses the shared BlePublic.myBle while it is connecting, otherwise it
 * creates a new BleManager.
 */
package com.dorlemex.yingerbao;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import com.cyletor.bleconnet.MyDBOpenHelper;
import com.warkiz.widget.IndicatorSeekBar;

public class MyDialogEffect extends Dialog implements View.OnClickListener {

	private Context mContext;

    private MyDBOpenHelper mydbhelper;
    /**
     * Opened writable in onCreate and used by every query, insert, update and delete in this
     * dialog.
     */
    private SQLiteDatabase mydb;

    private MyDialogEffect My;
    
	private IndicatorSeekBar SeekBarL,SeekBarH,SeekBarS,SeekBarI;
	private Switch SwLoop;
	private ImageView ImgSave,ImgDelete,ImgRun,ImgExit;
	private EditText etName;
	private Spinner titleTV;
	
	/**
	 * Tracks the run button's state: true after a run command is sent, false after a stop command.
	 */
	private Boolean isRun = false;
	
	private String bleName;
	/**
	 * Kept as a string because it is passed straight into SQL arguments; it is parsed back to an
	 * int for the spinner lookup and for the command byte.
	 */
	private String effectNo;
	
	public MyDialogEffect(Context context,int themeResId) {
		super(context, themeResId);
		this.mContext=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_effect);
		
		SeekBarL=(IndicatorSeekBar) findViewById(R.id.seekbar_l);
		SeekBarH=(IndicatorSeekBar) findViewById(R.id.seekbar_h);
		SeekBarS=(IndicatorSeekBar) findViewById(R.id.seekbar_s);
		SeekBarI=(IndicatorSeekBar) findViewById(R.id.seekbar_i);
		SwLoop=(Switch) findViewById(R.id.swloop);
		// Only the release of a seek bar is acted on: it saves the row but does not send a
		// command.
		SeekBarChange(SeekBarL);
		SeekBarChange(SeekBarH);
		SeekBarChange(SeekBarS);
		SeekBarChange(SeekBarI);
		
		SwLoop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Sends the whole current setting on every toggle, but does not save it.
                SendCmd();
            }
        });
		
		LinearLayout l_cut=(LinearLayout)findViewById(R.id.tvhsb_l_cut);
		LinearLayout l_add=(LinearLayout)findViewById(R.id.tvhsb_l_add);
		// The H bar's cut and add buttons are wired with -100 and 100; the other three bars use -1
		// and 1.
		PublicUtil.SBTouchListener(l_cut,SeekBarL,-1);
		PublicUtil.SBTouchListener(l_add,SeekBarL,1);

		LinearLayout h_cut=(LinearLayout)findViewById(R.id.tvhsb_h_cut);
		LinearLayout h_add=(LinearLayout)findViewById(R.id.tvhsb_h_add);
		PublicUtil.SBTouchListener(h_cut,SeekBarH,-100);
		PublicUtil.SBTouchListener(h_add,SeekBarH,100);

		LinearLayout s_cut=(LinearLayout)findViewById(R.id.tvhsb_s_cut);
		LinearLayout s_add=(LinearLayout)findViewById(R.id.tvhsb_s_add);
		PublicUtil.SBTouchListener(s_cut,SeekBarS,-1);
		PublicUtil.SBTouchListener(s_add,SeekBarS,1);

		LinearLayout i_cut=(LinearLayout)findViewById(R.id.tvhsb_i_cut);
		LinearLayout i_add=(LinearLayout)findViewById(R.id.tvhsb_i_add);
		PublicUtil.SBTouchListener(i_cut,SeekBarI,-1);
		PublicUtil.SBTouchListener(i_add,SeekBarI,1);

		// 初始数据库
        mydbhelper = new MyDBOpenHelper(mContext, "SysData.db", null, 1);
        mydb = mydbhelper.getWritableDatabase();

        My = this;

		// Touches outside the dialog do not close it. It closes through the save or exit button, or
		// the back key.
		this.setCanceledOnTouchOutside(false);

        titleTV=(Spinner)findViewById(R.id.title);
		// 保存
		ImgSave=(ImageView)findViewById(R.id.effect_save);
		// 删除
		ImgDelete=(ImageView)findViewById(R.id.effect_delete);
		// 测试
		ImgRun=(ImageView)findViewById(R.id.effect_run);
		// 取消
		ImgExit=(ImageView)findViewById(R.id.effect_exit);
		
		etName=(EditText)findViewById(R.id.name);
		
		ImgSave.setOnClickListener(this);
		ImgDelete.setOnClickListener(this);
		ImgRun.setOnClickListener(this);
		ImgExit.setOnClickListener(this);
		
		titleTV.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String opt = parent.getItemAtPosition(position).toString();
                etName.setText(opt);
                // effectNo must already be set here, because parseInt on a null string throws;
                // setEffect assigns it before InitData installs the adapter that triggers this
                // listener.
                GetEffect(Integer.parseInt(effectNo), opt);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

	}

    @Override
    public void onClick(View v) {
        int nID =v.getId();

        switch (nID){
            case R.id.effect_run:
                // Toggles between running and stopped: the first press sends the current settings
                // and shows the stop icon, and the next press sends the stop frame and restores
                // the run icon.
                if( ! isRun){
                    isRun = true;
                    ImgRun.setImageResource(R.drawable.effect_stop);
                    SendCmd();
                } else {
                    isRun = false;
                    ImgRun.setImageResource(R.drawable.effect_run);
                    LightStop();
                }

                break;
            case R.id.effect_save:
                // Saves before sending, so the row and the device receive the same values.
                SaveConfig();
                SendCmd();
                My.dismiss();
                break;
            case R.id.effect_delete:
                // The dialog stays open; DeleteConfig rebuilds the spinner list.
                DeleteConfig();
                break;
            case R.id.effect_exit:
                My.dismiss();
                break;
        }
    }

    /**
     * etName is only assigned in onCreate, so this must be called after the dialog has been shown.
     */
    public void setEffect(String selBle, String Name, int No) {
        bleName = selBle;
        etName.setText(Name);
        effectNo = String.valueOf(No);
        InitData();
    }

    private void InitData() {

		// Builds the spinner list of effect names for the current effectNo.
		String strwhere = "effectNo='" +  effectNo + "'";
		String sql = "select id, effectNo,effectName,light,colortmp,speed,interval,mode from " +
				"dbFilmEffectParam" + " where " + strwhere;
		Cursor cur = mydb.rawQuery(sql, null);
		if (cur != null) {
			String[] items;
			int rows = cur.getCount();
            items = new String[rows];
            // With no stored rows the spinner gets a single entry, the name currently in etName,
            // so the list is never empty.
            if (rows == 0) {
                items = new String[]{etName.getText().toString()};
            }

			if(rows > 0){
		        int row = -1;
		        while (cur.moveToNext()) {
		        	row ++;
                    items[row] = cur.getString(2);
                    // Only the first row's values go into the controls here; the other rows
                    // contribute only their names.
                    if (row == 0) {
                        String light = cur.getString(3);
                        String colortmp = cur.getString(4);
                        String speed = cur.getString(5);
                        String interval = cur.getString(6);
                        String mode = cur.getString(7);

                        // Missing columns fall back to light 30, colortmp 3200, speed 5, interval
                        // 0 and mode 1 (loop on).
                        if (light == null)
                            light = "30";
                        if (colortmp == null)
                            colortmp = "3200";
                        if (speed == null)
                            speed = "5";
                        if (interval == null)
                            interval = "0";
                        if (mode == null)
                            mode = "1";

                        int l = Integer.parseInt(light);
                        int h = Integer.parseInt(colortmp);
                        int s = Integer.parseInt(speed);
                        int i = Integer.parseInt(interval);
                        boolean sw = false;
                        if (Integer.parseInt(mode) == 1)
                            sw = true;

                        SeekBarL.setProgress(l);
                        SeekBarH.setProgress(h);
                        SeekBarS.setProgress(s);
                        SeekBarI.setProgress(i);
                        SwLoop.setChecked(sw);
                    }
		        }
			}
			cur.close();

            ArrayAdapter<String> source = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, items);
            source.setDropDownViewResource(R.layout.dropdown_stytle);
            titleTV.setAdapter(source);

		}
    }

    /**
     * Loads the row whose effectNo and effectName both match into the seek bars and switch. If no
     * row matches, the controls keep their current values.
     */
    private void GetEffect(int effectNo, String effectName) {

        String strwhere = "effectNo=? and effectName=?";
        String sql = "select id, effectNo,effectName,light,colortmp,speed,interval,mode from " +
                "dbFilmEffectParam" + " where " + strwhere;
        Cursor cur = mydb.rawQuery(sql, new String[]{String.valueOf(effectNo), effectName});
        if (cur != null && cur.moveToNext()) {
                String light = cur.getString(3);
                String colortmp = cur.getString(4);
                String speed = cur.getString(5);
                String interval = cur.getString(6);
                String mode = cur.getString(7);

                if (light == null)
                    light = "30";
                if (colortmp == null)
                    colortmp = "3200";
                if (speed == null)
                    speed = "5";
                if (interval == null)
                    interval = "0";
                if (mode == null)
                    mode = "1";

                int l = Integer.parseInt(light);
                int h = Integer.parseInt(colortmp);
                int s = Integer.parseInt(speed);
                int i = Integer.parseInt(interval);
                boolean sw = false;
                if (Integer.parseInt(mode) == 1) sw = true;

                SeekBarL.setProgress(l);
                SeekBarH.setProgress(h);
                SeekBarS.setProgress(s);
                SeekBarI.setProgress(i);
                SwLoop.setChecked(sw);
        }
        if (cur != null)
            cur.close();
    }
    
    /**
     * Upserts the controls into the row keyed by effectNo and the name in etName. An empty name
     * saves nothing. An existing key is updated, and otherwise a new row is inserted.
     */
    public void SaveConfig() {
		String Name = etName.getText().toString();

		if(Name.length() >= 1) {
            String strwhere = "effectNo=? and effectName=?";
            String[] whereArgs = new String[]{effectNo, Name};
            String sql = "select id, effectNo,effectName from " +
                    "dbFilmEffectParam" + " where " + strwhere;
            Cursor cursor = mydb.rawQuery(sql, whereArgs);

            ContentValues cv = new ContentValues();
            cv.put("effectNo", effectNo);
            cv.put("effectName", Name);
            cv.put("light", SeekBarL.getProgress());
            cv.put("colortmp", SeekBarH.getProgress());
            cv.put("speed", SeekBarS.getProgress());
            cv.put("interval", SeekBarI.getProgress());
            boolean sw = SwLoop.isChecked();
            // Loop on is stored as mode 1; SendCmd encodes the same state the other way round, as
            // byte 00.
            int mode = 0;
            if (sw) mode = 1;
            cv.put("mode", mode);

            if (cursor != null)
                if (cursor.getCount() > 0) {
                    mydb.update("dbFilmEffectParam", cv, strwhere, whereArgs);
                } else {
                    mydb.insert("dbFilmEffectParam", "effect", cv);
                }
            if (cursor != null)
                cursor.close();
        }
    }
    
    public void DeleteConfig() {
		String Name = etName.getText().toString();

		String strwhere = "effectNo=? and effectName=?";
        // Deletes only the row matching both the effectNo and the typed name. If nothing matches,
        // nothing is removed, but the list is still rebuilt.
        mydb.delete("dbFilmEffectParam", strwhere, new String[]{effectNo, Name});

        InitData();
    }

    public void SeekBarChange(IndicatorSeekBar icsb) {
        icsb.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {

            @Override
            public void onSectionChanged(IndicatorSeekBar thumbSeekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                SaveConfig();
            }

            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
            }
        });
    }

    public void SendCmd() {
        int sb_l = SeekBarL.getProgress();
        int sb_h = SeekBarH.getProgress();
        int sb_s = SeekBarS.getProgress();
        int sb_i = SeekBarI.getProgress();
        boolean sw = SwLoop.isChecked();

        // The switch is inverted on the wire: checked sends 0 and unchecked sends 1.
        int w = 1;
        if (sw) w = 0;

        LightCtl(sb_l, sb_h, sb_s, sb_i, w);
    }

    /**
     * Frame layout: FE, then the ASCII-hex device name, 0407, the effect number, l, h, s, i and
     * sw, then a checksum over those parameters and 0D0A. Example: effectNo 3, l 30, h 3200, s 5,
     * i 0, sw 1 gives the parameter tail 03 1e 0c80 05 00 01.
     */
    public void LightCtl(int l, int h, int s, int i, int sw) {
        String name_asc =BlePublic.StrToAscii(bleName);
        String hNo = String.format("%02x",Integer.parseInt(effectNo));
        String hl = String.format("%02x",l);
        // h is written as four lowercase hex digits (0–65535); every other field is written as two
        // (0–255).
        String hh = String.format("%04x",h);
        String hs = String.format("%02x",s);
        String hi = String.format("%02x",i);
        String hw = String.format("%02x",sw);

        String params = name_asc + "0407" + hNo + hl + hh + hs + hi + hw;

        String chk = BlePublic.ChkSum(params);

        String cmd = "FE" + params + chk + "0D0A";

        if (BlePublic.myBle != null && BlePublic.myBle.isConnecting) {
            BlePublic.myBle.writeData(cmd);
        } else {
            // When no connecting manager exists, a new BleManager is built for bleName with the
            // command. It replaces the shared BlePublic.myBle.
            BlePublic.myBle = new BleManager(mContext, bleName, cmd);
        }
    }

    public void LightStop() {
        String name_asc =BlePublic.StrToAscii(bleName);

        // The stop frame carries only the device name and 05, with no effect parameters.
        String params = name_asc + "05";

        String chk = BlePublic.ChkSum(params);

        String cmd = "FE" + params + chk + "0D0A";

        if (BlePublic.myBle != null && BlePublic.myBle.isConnecting) {
            BlePublic.myBle.writeData(cmd);
        } else {

            BlePublic.myBle = new BleManager(mContext, bleName, cmd);
        }
    }
}
