/*
 * Shows the home screen: the baby's name and avatar, three status buttons and three links to other
 * screens. onCreateView inflates the layout, and initViews binds the views before
 * onActivityCreated attaches listeners to them. A broadcast receiver registered on the activity
 * for the "baobaofilter" action either starts the alarm or refreshes the name and avatar from
 * Constant. The avatar comes from getPhoto, which reads a stored image from SysData.db; when there
 * is no image, a default head chosen by gender is shown. The receiver is kept in a field so
 * onDestroy can unregister that same instance.
 */
package com.dorlemex.yingerbao;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.cyletor.bleconnet.MyDBOpenHelper;

import java.io.ByteArrayInputStream;

//首页
public class HomeFragment extends Fragment{
	public Button homeBtnWendu;                         //首页温度显示框
	private Button homeBtnShidu;                            //首页湿度显示框
	private Button homeBtnDianliang;                        //首页电量显示框
	private TextView homeJASC;
	private TextView homeHPGL;
	private TextView homeJRNN;                           //首页当日嘘嘘显示框
	private TextView homeJRYL;                           //首页当日尿片用量显示框
	private View llhomemyinfo;
	private TextView tvhomemyinfoName; //宝宝名称
	private ImageView imgHeadgirl;  
	private View llhomeniaoniao;
	private View llhomeniaopian;
	/**
	 * Created in onActivityCreated, so alarm broadcasts that arrive after registration always find
	 * it set.
	 */
	AlarmUtil m_alarm;
	private BaobaoInfoReceiver baobaoReceiver;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment system adds the returned view to the
		// container itself.
		View messageLayout = inflater.inflate(R.layout.index_layout, container, false);
		// Binding here means every view field is set before onActivityCreated hooks up the click
		// listener and the receiver, which both use these fields.
		initViews(messageLayout);		
		return messageLayout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		m_alarm=new AlarmUtil(getActivity());
		IntentFilter filter1=new IntentFilter();
		filter1.addAction("baobaofilter");
		baobaoReceiver=new BaobaoInfoReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				// An "opertype" of "alarm", matched without regard to case, starts the alarm; any
				// other value is treated as a change to the baby's info.
				if (intent.getStringExtra("opertype").equalsIgnoreCase("alarm")){//报警
					m_alarm.startAlarm2();
				}else{
					//显示名称和头像
					tvhomemyinfoName.setText(Constant.BAOBAO_NAME);
					// A false result means no stored photo was shown, so a default head is picked:
					// head_dad when the gender is "男", otherwise head_girl.
					if (getPhoto(Constant.BAOBAO_BBID)==false){
						if (Constant.BAOBAO_XINGBIE.equals("男")){
							imgHeadgirl.setImageResource(R.drawable.head_dad);
						}else{
							imgHeadgirl.setImageResource(R.drawable.head_girl);
						}
					}							
				}
			}
			
		};
		// Registered on the host activity, so it keeps receiving until onDestroy unregisters it.
		getActivity().registerReceiver(baobaoReceiver,filter1);
		
		View.OnClickListener myClickListen = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// One listener serves all three panels, and the view id chooses the screen to
				// open; other ids do nothing.
				switch(v.getId()){
				case R.id.ll_home_myinfo:
					//点击我的信息
					Intent itt = new Intent(getActivity(), MyInfoActivity.class);
					startActivity(itt);
					break;
				case R.id.ll_home_niaoniao:
					Intent itt2 = new Intent(getActivity(), TjNiaoniaoActivity.class);
					startActivity(itt2);
					break;
				case R.id.ll_home_niaopian:
					Intent itt3 = new Intent(getActivity(), TjNiaopianActivity.class);
					startActivity(itt3);
					break;
				}				
			}
			
		};
		llhomemyinfo.setOnClickListener(myClickListen);
		llhomeniaoniao.setOnClickListener(myClickListen);
		llhomeniaopian.setOnClickListener(myClickListen);
	}
	
	private void initViews(View vv){
		homeBtnWendu = (Button)vv.findViewById(R.id.home_button_wendu);
		homeBtnShidu = (Button)vv.findViewById(R.id.home_button_shidu);
		homeBtnDianliang = (Button)vv.findViewById(R.id.home_button_dianliang);
		homeJASC = (TextView)vv.findViewById(R.id.home_jasc_text);
		homeHPGL = (TextView)vv.findViewById(R.id.home_hpgl_text);
		homeJRNN = (TextView)vv.findViewById(R.id.home_jrnn_text);
		homeJRYL = (TextView)vv.findViewById(R.id.home_jryl_text);
		llhomemyinfo = vv.findViewById(R.id.ll_home_myinfo);
		llhomeniaoniao=vv.findViewById(R.id.ll_home_niaoniao);
		llhomeniaopian = vv.findViewById(R.id.ll_home_niaopian);
		tvhomemyinfoName = (TextView)vv.findViewById(R.id.tv_home_myinfo_name);
		tvhomemyinfoName.setText(Constant.BAOBAO_NAME);
		imgHeadgirl = (ImageView)vv.findViewById(R.id.img_headgirl);
		//显示头像
		if (getPhoto(Constant.BAOBAO_BBID)==false){
			if (Constant.BAOBAO_XINGBIE.equals("男")){
				imgHeadgirl.setImageResource(R.drawable.head_dad);
			}else{
				imgHeadgirl.setImageResource(R.drawable.head_girl);
			}
		}
	}

	//设置房间温度、湿度等的显示
	//nType=0   温度    1湿度   2电池
	//ngrade=0 绿色   1 黄色    其他 红色
	//dvalue,数字温湿度
 	public void SetButtonValue(int nType,int ngrade,String dValue){
		// For example, SetButtonValue(1, 1, "55") puts "55" on the humidity button with a yellow
		// circle. A grade of 2 or -1 gives red, and an nType outside 0 to 2 changes nothing.
		if (nType==0){
			homeBtnWendu.setText(String.valueOf(dValue));
			if (ngrade==0){
				homeBtnWendu.setBackgroundResource(R.drawable.bg_circle_green);				
			}else if (ngrade==1){
				homeBtnWendu.setBackgroundResource(R.drawable.bg_circle_yellow);				
			}else{
				homeBtnWendu.setBackgroundResource(R.drawable.bg_circle_red);				
			}
		}else if (nType==1){
			homeBtnShidu.setText(String.valueOf(dValue));
			if (ngrade==0){
				homeBtnShidu.setBackgroundResource(R.drawable.bg_circle_green);				
			}else if (ngrade==1){
				homeBtnShidu.setBackgroundResource(R.drawable.bg_circle_yellow);				
			}else{
				homeBtnShidu.setBackgroundResource(R.drawable.bg_circle_red);				
			}
		}else if (nType==2){
			homeBtnDianliang.setText(String.valueOf(dValue));	
			if (ngrade==0){
				homeBtnDianliang.setBackgroundResource(R.drawable.bg_circle_green);				
			}else if (ngrade==1){
				homeBtnDianliang.setBackgroundResource(R.drawable.bg_circle_yellow);				
			}else{
				homeBtnDianliang.setBackgroundResource(R.drawable.bg_circle_red);				
			}			
		}
		
		
	}

 	
	/**
	 * Formats the four counts with their units, so (30, 80, 5, 4) shows "30分钟", "80%", "5次" and
	 * "4片".
	 */
	private void JisuanOtherShow(int nJasc,int nHpgl,int nJrnn,int nJryl){
		String str1;
		
				str1=String.format("%d分钟", nJasc);
				homeJASC.setText(str1);
				
				// "%%" prints a literal percent sign, so 80 becomes "80%".
				str1=String.format("%d%%", nHpgl);
				homeHPGL.setText(str1);
			
		
		//当日尿尿
		str1=String.format("%d次", nJrnn);
		homeJRNN.setText(str1);
		
				
		//尿片用量
		str1=String.format("%d片", nJryl);
		homeJRYL.setText(str1);

	}
	
	public void onDestroy() {
		super.onDestroy();
		// Must use the instance and activity from registration in onActivityCreated.
		getActivity().unregisterReceiver(baobaoReceiver);
	}
	
	/**
	 * Returns true only after it has decoded a photo stored for this baby id, rounded it and put
	 * it on the avatar view; in every other case it returns false.
	 */
	public boolean getPhoto(String strbbid) {  
        // With an empty id it returns before opening the database, so the caller shows the default
        // head.
        if(strbbid.isEmpty()) { 
        	return false;
        }
        MyDBOpenHelper  mydbhelper;

        mydbhelper = new MyDBOpenHelper(getActivity(),"SysData.db", null,1);
        SQLiteDatabase mydb = mydbhelper.getWritableDatabase();
        
        try{
        	//按宝宝id查询头像
        	 String strSQL="SELECT photo FROM dbTouxiang where bbid=?";
             byte[] photo=null;
             
             Cursor mCursor = mydb.rawQuery(strSQL, new String[]{strbbid});
             if (mCursor != null) {
                     // When several rows share a bbid, only the first returned row's photo is
                     // used.
                     if (mCursor.moveToFirst()){
                    	 photo = mCursor.getBlob(mCursor.getColumnIndex("photo"));
                     }
             }
             if (mCursor!=null){mCursor.close();}


             if (photo != null) {               	
             	ByteArrayInputStream bais = new ByteArrayInputStream(photo);
             	Bitmap bmp = BitmapFactory.decodeStream(bais);
             	
             	Bitmap bmpRs;
             	// The decoded image is cropped to a circle by HelperUtil before it is displayed.
             	bmpRs=HelperUtil.toRoundBitmap(bmp);
             	
             	imgHeadgirl.setImageBitmap(bmpRs);
                return true;
             }else{
            	return false;
             }

        }catch(Exception e){
        	// A failing query, for example because dbTouxiang does not exist yet, lands here. The
        	// code then makes sure the table exists, so later calls can query it.
        	e.printStackTrace();
            try{        	
            	//不存在，则创建        	     
            	String sql = "select count(*) as c from Sqlite_master  where type ='table' and name ='dbTouxiang'";
            	Cursor cursor = mydb.rawQuery(sql, null);
            	if(cursor.moveToNext()){      
            		int count = cursor.getInt(0);
            		if(count<1){
            			mydb.execSQL("CREATE TABLE dbTouxiang(id INTEGER PRIMARY KEY AUTOINCREMENT, bbid INTEGER, photo BINARY)");        			
            		}
            	}	         
            }catch(Exception e2){
             	e2.printStackTrace();
            	return false;
            }
        }finally{
        	// Runs on every path, including the returns inside try and catch, so the database is
        	// closed after each call.
        	mydb.close();
        }
        
        // Reached after the catch block has recovered, so the first call with no table still shows
        // the default head.
        return false;
          
    }  
}
