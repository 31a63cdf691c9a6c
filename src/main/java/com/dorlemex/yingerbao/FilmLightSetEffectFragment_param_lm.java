/*
 * Lets the user set three colour values for one named light and sends each change to it over BLE.
 * onCreateView opens SysData.db, loads the stored values into the bars through InitData, and only
 * then attaches the listeners. From then on, each progress change redraws the HSB and RGB text and
 * calls LightCtl. LightCtl reads the row's light and colortmp columns and writes a hex command.
 * Releasing a bar calls SaveConfig, which stores the three values under the same name. The back
 * key closes the shared BLE manager and finishes the hosting activity.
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

public class FilmLightSetEffectFragment_param_lm extends Fragment implements
		View.OnClickListener  {

	/**
	 * Bars for H, S and B. S and B are percentages divided by 100 before conversion, and H is
	 * passed unscaled.
	 */
	private IndicatorSeekBar SeekBarH,SeekBarS,SeekBarL;
	private TextView tvSetValue;
	private Context mContext;

	private MyDBOpenHelper mydbhelper;
	private SQLiteDatabase mydb;

	/**
	 * Device name used both as the row key in dbFilmLightSet and as the BLE target.
	 */
	String bleName="";

	public FilmLightSetEffectFragment_param_lm(){
	}

	/**
	 * The name also goes into the arguments bundle, so that a fragment recreated through the empty
	 * constructor can read it back in onCreateView.
	 */
	public FilmLightSetEffectFragment_param_lm(Context context,String strName){
		super();
		mContext=context;
		bleName=strName;
		Bundle args=new Bundle();
		args.putString("bleName", strName);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The system recreates the fragment through the empty constructor: it then takes its
		// activity and the name kept in its arguments.
		if (mContext==null) {
			mContext=getActivity();
			bleName=getArguments().getString("bleName");
		}
		View viewLayout = inflater.inflate(R.layout.filmlightset_effect_param_lm,	container, false);
		SeekBarH = (IndicatorSeekBar) viewLayout.findViewById(R.id.seekbar_h);
		SeekBarS = (IndicatorSeekBar) viewLayout.findViewById(R.id.seekbar_s);
		SeekBarL = (IndicatorSeekBar) viewLayout.findViewById(R.id.seekbar_l);
		tvSetValue = (TextView) viewLayout.findViewById(R.id.tv_setvalue);
		
		// The database must be open before InitData, because InitData queries mydb.
		mydbhelper=new MyDBOpenHelper(mContext, "SysData.db", null, 1);
		mydb = mydbhelper.getWritableDatabase();
		// InitData runs before SeekBarChange attaches the listeners, so its setProgress calls
		// neither send a command nor save.
		InitData();
		this.SeekBarChange(SeekBarH);
		this.SeekBarChange(SeekBarS);
		this.SeekBarChange(SeekBarL);
		
		SeekBarS.SetUnit("%");
		SeekBarL.SetUnit("%");
		LinearLayout tvhsb_h_cut = (LinearLayout)viewLayout.findViewById(R.id.tvhsb_h_cut);
		LinearLayout tvhsb_h_add = (LinearLayout)viewLayout.findViewById(R.id.tvhsb_h_add);
		// Each minus or plus strip is tied to its bar with a step of -1 or 1.
		PublicUtil.SBTouchListener(tvhsb_h_cut, SeekBarH, -1);
		PublicUtil.SBTouchListener(tvhsb_h_add, SeekBarH, 1);

		LinearLayout tvhsb_s_cut = (LinearLayout)viewLayout.findViewById(R.id.tvhsb_s_cut);
		LinearLayout tvhsb_s_add = (LinearLayout)viewLayout.findViewById(R.id.tvhsb_s_add);
		PublicUtil.SBTouchListener(tvhsb_s_cut, SeekBarS, -1);
		PublicUtil.SBTouchListener(tvhsb_s_add, SeekBarS, 1);

		LinearLayout tvhsb_l_cut = (LinearLayout)viewLayout.findViewById(R.id.tvhsb_l_cut);
		LinearLayout tvhsb_l_add = (LinearLayout)viewLayout.findViewById(R.id.tvhsb_l_add);
		PublicUtil.SBTouchListener(tvhsb_l_cut, SeekBarL, -1);
		PublicUtil.SBTouchListener(tvhsb_l_add, SeekBarL, 1);

		return viewLayout;
	}
	
	/**
	 * Only the first row for bleName is used, and a null column counts as 0. For example, colorh
	 * 120, colors 100 and colorl 50 give HSB2RGB(120, 1.0, 0.5). With no row, the bars and the
	 * text stay as inflated. A non-numeric value makes parseInt throw.
	 */
	private void InitData(){
		String strwhere="name=?";
		String strsql = "select id,name,colorh,colors,colorl from dbFilmLightSet where " + strwhere;

		Cursor cur=mydb.rawQuery(strsql, new String[]{bleName});
		if (cur!=null)
        {
			while (cur.moveToNext()) {
				String colorh = cur.getString(2);
				if (colorh == null)
					colorh = "0";
				String colors = cur.getString(3);
				if (colors == null)
					colors = "0";
				String colorl = cur.getString(4);
				if (colorl == null)
					colorl = "0";
				
				int h=Integer.parseInt(colorh);
				int s=Integer.parseInt(colors);
				int b=Integer.parseInt(colorl);
				
		    	CColorRGB rgb=CColorConverter.HSB2RGB(h, (float)(s*1.0/100), (float)(b*1.0/100));
		        String txt = "H:" + h +" S:" +s+ " B:" + b;
		        txt += "(" + rgb.red + "," + rgb.green + "," + rgb.blue + ")";
		    	tvSetValue.setText(txt);

				SeekBarH.setProgress(Integer.parseInt(colorh));
				SeekBarS.setProgress(Integer.parseInt(colors));
				SeekBarL.setProgress(Integer.parseInt(colorl));

				break;
			}
			cur.close();
        }
	}	
	
	/**
	 * SaveConfig writes only name and the three colours. An update leaves light and colortmp as
	 * they were, while an insert creates a row with just these columns. If rawQuery returns null,
	 * nothing is saved.
	 */
	public void SaveConfig() {
		String strwhere = "name=?";
		String sql = "select id, name from dbFilmLightSet where " + strwhere;
		Cursor cursor = mydb.rawQuery(sql, new String[]{bleName});

		ContentValues cv = new ContentValues();
		cv.put("name", bleName);
		cv.put("colorh", SeekBarH.getProgress());
		cv.put("colors", SeekBarS.getProgress());
		cv.put("colorl", SeekBarL.getProgress());

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				mydb.update("dbFilmLightSet", cv,strwhere, new String[]{bleName});
			} else
				mydb.insert("dbFilmLightSet", "name", cv);
			cursor.close();
		}
	}
	
	/**
	 * The one listener reads all three bars on every change, so moving any bar sends the full
	 * colour.
	 */
	public void SeekBarChange(IndicatorSeekBar icsb) {
		icsb.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(IndicatorSeekBar seekBar,int progress, float progressFloat,boolean fromUserTouch) {
		        int h = SeekBarH.getProgress();
				int s = SeekBarS.getProgress();
				int b = SeekBarL.getProgress();
				
				CColorRGB rgb=CColorConverter.HSB2RGB(h, (float)(s*1.0/100), (float)(b*1.0/100));

				String txt = "H:" +h+  " S:" +s+ " B:" + b;
				txt += "(" + rgb.red + "," + rgb.green + "," + rgb.blue + ")";

				tvSetValue.setText(txt);
				
				LightCtl(h,s,b);
			}

			@Override
			public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick,
					boolean fromUserTouch) {
			}

			@Override
			public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick) {
			}

		    @Override
		    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
		    	// Values are written to the database only when a drag ends, not on every step.
		    	SaveConfig();
		    }		    
		});
	}
	
	/**
	 * Each colour value is formatted as at least two lowercase hex digits, so 50 becomes "32". The
	 * command is sent only when rawQuery returns a cursor.
	 */
	public void LightCtl(int h,int s,int b) {
	    String name_asc=BlePublic.StrToAscii(bleName);
	    String hr=String.format("%02x", h);
	    String hg=String.format("%02x", s);
	    String hb=String.format("%02x", b);
	    
    	String light="0";
    	String colortmp="3200";
		String strwhere="name=?";
		String strsql = "select id,name,light,colortmp from dbFilmLightSet where " + strwhere;
		Cursor cur=mydb.rawQuery(strsql, new String[]{bleName});
		if (cur!=null)
        {
			while (cur.moveToNext()) {
				
				light=cur.getString(2);
				if (light==null)
					light="0";
				colortmp=cur.getString(3);
				if (colortmp==null)
					colortmp="3200";
				break;
			}
			cur.close();
		
			int iLight=Integer.parseInt(light);
		    // Light is stored as a percentage and scaled to 0..255. For example, 50 gives 127.5,
		    // which is truncated to 127 and formatted as "7f".
		    double iLight_255=iLight*255.0/100.0;
		    String hlight=String.format("%02x", (int)iLight_255);
		    
		    // Maps 3200..5600 onto 0..255. For example, 4400 gives 127.5, which becomes "7f".
		    // With no stored value the default 3200 gives "00".
		    double iColor_255=0.10625*(Integer.parseInt(colortmp)-3200);
		    String hcolor=String.format("%02x", (int)iColor_255);
		    
		    // The parts are concatenated in a fixed order: name, "0605", light, colour
		    // temperature, then H, S and B. ChkSum is computed over exactly this string, before
		    // "FE" and "0D0A" are added around it.
		    String params=name_asc+"0605"+hlight+hcolor+hr+hg+hb;
		    String chk=BlePublic.ChkSum(params);
		    String cmd = "FE" + params + chk + "0D0A";
		    // An existing manager that is connecting gets the command directly. Otherwise a new
		    // BleManager is built with the name and the command and replaces the shared one.
		    if (BlePublic.myBle!=null&&BlePublic.myBle.isConnecting)
		    {
		    	BlePublic.myBle.writeData(cmd);
		    }else{
		    	BlePublic.myBle=new BleManager(mContext,bleName,cmd);
		    }
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The view must be focusable and focused to receive key events for the listener below.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();

		getView().setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					// Back releases the shared BLE manager and finishes the whole activity, and
					// returning true stops the default back handling.
					if (BlePublic.myBle!=null)
						BlePublic.myBle.Close();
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
}
