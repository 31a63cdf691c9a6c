/*
 * Settings page that opens SysData.db when its view is created. It fills the header with the
 * current baby's name, birthday and avatar, and wires every settings row to one click listener in
 * onActivityCreated. Environment and brand are chosen in dialogs and stored as "huanjing" and
 * "pinpai" in the "appconfig" preferences, which are also read back to label those rows. Screens
 * that can change baby data are started with request code 1, and a RESULT_OK from one of them
 * makes GetBaoBaoName reload the baby from dbbaobao into Constant and refresh the header. The
 * humidity used for automatic environment detection comes from per-baby preferences.
 */
package com.dorlemex.yingerbao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyletor.bleconnet.MyDBOpenHelper;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class SettingFragment extends Fragment {

	private View vHuanjing, vBaojing, vPingpai, vBangzhu, vGuanyu, vAdminbaobao;
	private View vTjNnHour, vBeibi;
	private TextView tvhomename,tvhomeage;
	private ImageView imgHeadgirl;
	
	private Button btnPPadmin;
	private TextView tvsettinghj ;//环境值
	private TextView tvsettingpp ;//品牌值
    private MyDBOpenHelper mydbhelper;
	private SQLiteDatabase mydb;
	
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	
        View settingLayout = inflater.inflate(R.layout.setting_layout, container, false);
        mydbhelper = new MyDBOpenHelper(getActivity(), "SysData.db", null, 1);
    	// The database must be open before initViews, because initViews calls getPhoto, which
    	// queries mydb.
    	mydb = mydbhelper.getWritableDatabase();
        
        initViews(settingLayout);
        return settingLayout;
    }
    /**获取宝宝id
     */
    public String getbbid(){
    	//获取当前宝宝id
    	SharedPreferences spRead = getActivity().getSharedPreferences("myconfig", Activity.MODE_PRIVATE);
    	// Returns "" when no baby has been selected.
    	String bbid_value = spRead.getString("bbid", "");
    	return bbid_value;
    }
    
    /**
     * The preferences file is per baby: bbid "2" reads from "myconfig_2", and a missing key gives
     * "".
     */
    private String getKeyValue(String key_name){
    	String bbid = getbbid(); 
    	SharedPreferences spRead = getActivity().getSharedPreferences("myconfig_" + bbid, Activity.MODE_PRIVATE);
    	String key_value = spRead.getString(key_name, "");
    	return key_value;
    }
    
    public String getShuDu(){
    	String shudu_value = getKeyValue("ShuDu");
    	// An unset humidity becomes "0" so that parseInt in the environment dialog never sees an
    	// empty string; automatic detection then yields the dry label.
    	if(shudu_value.equals("")){
    		shudu_value = "0";
    	}
    	return shudu_value;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        View.OnClickListener myClickListen = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.setting_hj:
                        final String[] arrayhj = {"自动识别", "舒适", "潮湿", "干燥"};
                    	new AlertDialog.Builder(getActivity())
                                .setTitle("选择环境")
                                .setItems(arrayhj,new DialogInterface.OnClickListener(){
                                    public void onClick(DialogInterface dialog, int which) {
                                        //这里是点击AlertDialog后的处理函数    
                                    	String tmpsel = arrayhj[which];
                                    	// When the automatic entry is picked, it is replaced by a
                                    	// label from stored humidity: below 40 is dry, above 70 is
                                    	// humid, and 40 to 70 inclusive is comfortable. For
                                    	// example, 40 and 55 give comfortable and 71 gives humid;
                                    	// a stored value that is not an integer makes parseInt
                                    	// throw.
                                    	if(tmpsel == "自动识别"){
                                    		String tmpsd = getShuDu();
                                    		int iShuDu = Integer.parseInt(tmpsd);
    						            	if(iShuDu < 40){ //小于40，表示干燥
    						            		tmpsel = "干燥";
    						            	}
    						            	else if(iShuDu > 70){ //大于70表示潮湿
    						            		tmpsel = "潮湿";
    						            	}
    						            	else { //其他表示舒适。
    						            		tmpsel = "舒适";
    						            	}
                                    	}
                                    	
                                    	// The derived label is what is shown and saved, so the row
                                    	// later shows the concrete environment rather than the
                                    	// automatic entry.
                                    	String strhj = String.format("选择环境 [ %s ]", tmpsel);
                                    	tvsettinghj.setText(strhj);
                                    	
                                    	//保存
                                    	SharedPreferences spf = getActivity().getSharedPreferences("appconfig", Activity.MODE_PRIVATE);
                 			        	SharedPreferences.Editor editor = spf.edit();
                 			        	editor.putString("huanjing", tmpsel);
                 			        	// commit writes synchronously and reports success; on
                 			        	// failure only a toast appears, and the label set above is
                 			        	// kept.
                 			        	boolean bb = editor.commit();
                 			        	if(!bb){ //保存不成功报错
                 			        		Toast.makeText(getActivity(), "保存不成功！", 5).show();
                 			        	}
                                    }  
                			    })
                                .create()
                                .show();
                        break;
                    case R.id.setting_bj:
                    	Intent itt = new Intent(getActivity(),AlarmActivity.class);
                        startActivity(itt);
                        break;
                    case R.id.setting_pp:
                    	//读品牌
                    	String sql = "select id, nicheng from dbpinpai";
                    	Cursor cursor = mydb.rawQuery(sql, null);
                		
                		List<String> list = new ArrayList<String>();
                		
                		if(null!= cursor){
                			int iCount = cursor.getCount();
                			while(cursor.moveToNext()){
                				String strid = cursor.getString(0);
                				String strName = cursor.getString(1);
                				list.add(strName);
                			}
                			cursor.close();
                		}
                    	// An empty dbpinpai table gives a dialog with a title and no items.
                    	final String[] arraypp = list.toArray(new String[list.size()]); 
                    	
                    	new AlertDialog.Builder(getActivity())
                                .setTitle("选择品牌")
                                .setItems(arraypp,new DialogInterface.OnClickListener(){
                                    public void onClick(DialogInterface dialog, int which) {
                                    	String strpp = String.format("选择品牌 [ %s ]", arraypp[which]);
                                    	tvsettingpp.setText(strpp);
                                    	//保存
                                    	SharedPreferences spf = getActivity().getSharedPreferences("appconfig", Activity.MODE_PRIVATE);
                 			        	SharedPreferences.Editor editor = spf.edit();
                 			        	// The brand name is stored, not its id.
                 			        	editor.putString("pinpai", arraypp[which]);
                 			        	boolean bb = editor.commit();
                 			        	if(!bb){ //保存不成功报错
                 			        		Toast.makeText(getActivity(), "保存不成功！", 5).show();
                 			        	}
                                    }  
                			    })
                                .create()
                                .show();
                        break;
                    case R.id.setting_bz:
                    	Intent itt2 = new Intent(getActivity(),HelpActivity.class);
                        startActivity(itt2);
                    	break;
                    case R.id.setting_gy:
                    	Intent itt3 = new Intent(getActivity(),AboutActivity_lm.class);
                        startActivity(itt3);
                        break;
                    case R.id.setting_beibi:
                    	Intent itt4 = new Intent(getActivity(),MyInfoEditActivity.class);
                        // The three screens started with request code 1 are not told apart in
                        // onActivityResult; any of them returning RESULT_OK reloads the baby.
                        startActivityForResult(itt4, 1);
                        break;
                    case R.id.button_pp_admin:
                    	Intent itt5 = new Intent(getActivity(),AdminpinpaiActivity.class);
                    	startActivityForResult(itt5, 1);
                    	break;
                    case R.id.setting_counhour:
                    	Intent itt6 = new Intent(getActivity(),TjNNHourActivity.class);
                    	startActivity(itt6);
                    	break;
                    case R.id.setting_adminbb:
                    	Intent itt7 = new Intent(getActivity(),AdminbaobaoActivity.class);
                    	startActivityForResult(itt7, 1);
                    	break;
                }
            }
        };
        
        //显示品牌与环境
        SharedPreferences spRead = getActivity().getSharedPreferences("appconfig", Activity.MODE_PRIVATE);
        String strTemp = spRead.getString("huanjing", "");
        String strhj = String.format("选择环境 [ %s ]", strTemp);
        tvsettinghj.setText(strhj);
        
        strTemp = spRead.getString("pinpai", "");
        String strpp = String.format("选择品牌 [ %s ]", strTemp);
        tvsettingpp.setText(strpp);
        
        // Listeners are attached here, after initViews has found the views in onCreateView.
        vHuanjing.setOnClickListener(myClickListen);
        vBaojing.setOnClickListener(myClickListen);
        vPingpai.setOnClickListener(myClickListen);
        vBangzhu.setOnClickListener(myClickListen);
        vGuanyu.setOnClickListener(myClickListen);
        vTjNnHour.setOnClickListener(myClickListen);
        vBeibi.setOnClickListener(myClickListen);
        vAdminbaobao.setOnClickListener(myClickListen);
        
        btnPPadmin.setOnClickListener(myClickListen);
        
    }
    
    private void initViews(View vv) {
        vHuanjing = vv.findViewById(R.id.setting_hj);
        vBaojing = vv.findViewById(R.id.setting_bj);
        vPingpai = vv.findViewById(R.id.setting_pp);
        vBangzhu = vv.findViewById(R.id.setting_bz);
        vGuanyu = vv.findViewById(R.id.setting_gy);
        vTjNnHour = vv.findViewById(R.id.setting_counhour);
        vBeibi = vv.findViewById(R.id.setting_beibi);
        vAdminbaobao = vv.findViewById(R.id.setting_adminbb);
        
        tvsettingpp= (TextView) vv.findViewById(R.id.tvsetting_pp);
        tvsettinghj= (TextView) vv.findViewById(R.id.tvsetting_hj);
        
        tvhomename = (TextView) vv.findViewById(R.id.home_name_text);
        // The header first shows whatever Constant already holds, and GetBaoBaoName overwrites it
        // after a result comes back.
        tvhomename.setText("昵称：" + Constant.BAOBAO_NAME);
        tvhomeage = (TextView) vv.findViewById(R.id.home_age_text);
        tvhomeage.setText("生日：" + Constant.BAOBAO_SHENGRI);
        imgHeadgirl = (ImageView) vv.findViewById(R.id.img_headgirl);
        // A stored avatar takes precedence; otherwise gender "男" (male) picks one default drawable
        // and any other value picks the other.
        if(!getPhoto(Constant.BAOBAO_BBID)){ //如果未获取自定义头像
        	if(Constant.BAOBAO_XINGBIE.equals("男")){
        		imgHeadgirl.setImageResource(R.drawable.head_dad50);
        	}
        	else {
        		imgHeadgirl.setImageResource(R.drawable.head_girl50);
        	}
        }
        
        btnPPadmin = (Button) vv.findViewById(R.id.button_pp_admin);
    }
    
    public void GetBaoBaoName(){
        SharedPreferences spBaobao = getActivity().getSharedPreferences("myconfig", Activity.MODE_PRIVATE);
		String strbbid = spBaobao.getString("bbid", "");
		
		// With no baby selected, "1=1" matches every row and the first row returned becomes
		// current.
		String where = "1=1";
		if(!strbbid.equals("")){
			where = "id=" + strbbid;
		}
		
		String strsql = String.format("select * from %s where " + where, "dbbaobao");
		Cursor cur = mydb.rawQuery(strsql, null);
		if(null != cur){
			if(cur.moveToNext()){
				// Columns are read by position: 0 id, 1 name, 3 gender, 4 birthday. The static
				// fields are updated before the views so that initViews shows the same baby on a
				// later view creation.
				Constant.BAOBAO_BBID = cur.getString(0);
				Constant.BAOBAO_NAME = cur.getString(1);
				Constant.BAOBAO_SHENGRI = cur.getString(4);
				Constant.BAOBAO_XINGBIE = cur.getString(3);
				
				tvhomename.setText("昵称：" + Constant.BAOBAO_NAME);
		        tvhomeage.setText("生日：" + Constant.BAOBAO_SHENGRI);
		    	
		        if(!getPhoto(Constant.BAOBAO_BBID)){ //如果未获取自定义头像
					if(Constant.BAOBAO_XINGBIE.equals("男")){
		        		imgHeadgirl.setImageResource(R.drawable.head_dad50);
		        	}
		        	else {
		        		imgHeadgirl.setImageResource(R.drawable.head_girl50);
		        	}
				}
			}
			// If no row matches, Constant and the header are left unchanged.
			cur.close();
		}
        
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK is read through the activity instance, but it is the same constant as
        // Activity.RESULT_OK.
        if(requestCode == 1 && resultCode == getActivity().RESULT_OK){
            GetBaoBaoName();
        }
    }
    
    /**
	 * 读取bbid宝宝头像，读取成功返回true
	 */
	public boolean getPhoto(String strbbid) {
		// Returns true only when a photo blob was found and set on the avatar view; an empty id
		// skips the query and returns false.
		boolean bb = false;
		if(!strbbid.isEmpty()){
			try {
				String strSQL = "SELECT photo FROM dbTouxiang where bbid=" + strbbid;
				byte[] photo = null;
				
		    	Cursor mCursor = mydb.rawQuery(strSQL, null);
		    	// Only the first matching row's photo is used.
		    	if(mCursor!= null && mCursor.moveToFirst()){
					photo = mCursor.getBlob(mCursor.getColumnIndex("photo"));
		        }
		    	if(mCursor != null){
		            mCursor.close();
		        }
		        
				if(photo!= null){
					ByteArrayInputStream bais = new ByteArrayInputStream(photo);
					Bitmap bmp = BitmapFactory.decodeStream(bais);
					//用户头像圆角
					Bitmap bmpRs = HelperUtil.toRoundBitmap(bmp);
					imgHeadgirl.setImageBitmap(bmpRs);
					bb = true;
				}
			} catch (Exception e) {
				// Any exception before the image is set leaves bb false, so the caller falls back
				// to the default drawable.
				e.printStackTrace();
			}
		}
		
		return bb;
	}
}
