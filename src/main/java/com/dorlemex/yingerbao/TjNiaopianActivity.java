/*
 * Shows counts from dbJinRiYL for the current bbid in two parts. The first is one selected day
 * with next and previous buttons; the second is a strip of the last seven days with their total.
 * The selected day is kept only in the editNPday text as "yyyy-MM-dd". setDay shifts it and
 * DayCount reads it back to query, so the buttons call them in that order. WeekCount runs once in
 * onCreate and covers the seven days ending today, so stepping the selected day leaves the strip
 * as it is.
 */
package com.dorlemex.yingerbao;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyletor.bleconnet.MyBusinessService;
import com.cyletor.bleconnet.MyDBOpenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TjNiaopianActivity extends Activity implements View.OnClickListener
{
    private Button btnBack;								        //返回
    private ImageButton btnNextday;						        //下一天
    private ImageButton btnLastday;						        //上一天
    /**
     * bbid from MyBusinessService.getbbid(), the second parameter of every query here.
     */
    private String tmpbbid;
    
    private TextView editNPcount;						        //牛牛片数量
    private TextView editNPday;							        //牛牛片日期
    private TextView editnpweekcount;					        //一周包含数量

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// The whole setup sits in a try with an empty catch, so an exception in any step silently
    	// skips the rest.
    	try{
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.tongji_niaopian);
	
	        btnBack = (Button) findViewById(R.id.button_back);
	        btnBack.setOnClickListener(this);
	        
	        editNPcount = (TextView) findViewById(R.id.tv_niaopiancount);
	        editNPday = (TextView) findViewById(R.id.tv_niaopiandate);
	        editnpweekcount = (TextView) findViewById(R.id.tv_npweekcount);
	        
	        btnNextday = (ImageButton) findViewById(R.id.next_day);
	        btnNextday.setOnClickListener(this);
	        
	        btnLastday = (ImageButton) findViewById(R.id.last_day);
	        btnLastday.setOnClickListener(this);
	        
	        MyBusinessService MyBusiness = new MyBusinessService(this);
            this.tmpbbid = MyBusiness.getbbid(); 
	        
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            Date curDate = new Date(System.currentTimeMillis());
            String date1 = sdf1.format(curDate);
            // Seeds the selected day with today; DayCount and setDay parse this text.
            editNPday.setText(date1);
            
            //一天包含数量
            DayCount();
            //一周包含数量
            WeekCount();
    	}catch(Exception e){
    	}
    }
    
    @Override
    public void onClick(View v)
    {
        int nID = v.getId();
        switch(nID)
        {
        case R.id.button_back:  //返回
            finish();
            break;
        case R.id.next_day:     //下天
        	setDay(1);
        	DayCount();
        	break;
        case R.id.last_day:     //上天
        	setDay(-1);
        	DayCount();
        	break;
        }
    }
    
    //设置日期的前后推移
    private int setDay(int offset){
    	int iday = 0;
    	String strday = editNPday.getText().toString();
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		Date date=null;
		try {
			date = sdf1.parse(strday);
		} catch (ParseException e) {}

		Calendar calendar=new GregorianCalendar(); 
		calendar.setTime(date); 
		// GregorianCalendar handles month and year rollover. Adding 1 to the last day of a month
		// gives the 1st of the next month, and adding -1 to the first day of a year gives the last
		// day of the year before.
		calendar.add(Calendar.DATE,offset); //整数往后推,负数往前移动 
		date=calendar.getTime();   //推移后的日期 
		String date1 = sdf1.format(date);
        editNPday.setText(date1);
    	return iday;
    }
    
    //取出一天的牛牛片的数量
    private void DayCount(){
    	// Matches the row whose time equals the shown day exactly and reads its column 1 as the
    	// count, showing "0" when no row exists. The database is opened and closed within the
    	// call.
    	String strday = editNPday.getText().toString();
    	ArrayList<String> xVals = new ArrayList<String>();
    	MyDBOpenHelper mydbhelper = new MyDBOpenHelper(this,"SysData.db",null,1);
        SQLiteDatabase mydb = mydbhelper.getWritableDatabase();
        
    	//把时间相关的count数据从数据库中取出来
    	String where = "time=? and bbid=?" ;
    	String strsql = "select * from dbJinRiYL where " + where;
		Cursor cur = mydb.rawQuery(strsql,new String[]{ strday, String.valueOf(this.tmpbbid) });
		String JinRiYL = "";
		String strvalue = "0";
		if( cur == null ){
			strvalue = "0";//数据库游标不正常
		}else{
			if( cur.moveToNext() ){
				JinRiYL = cur.getString(1);//次数
				strvalue = JinRiYL;
			}
			cur.close();
		}
		mydb.close();
        editNPcount.setText(strvalue); 	
    }
    
    //取出一个周的牛牛片的数量
  	private void WeekCount(){
    	// For each day it builds both the "yyyy-MM-dd" value used for matching and the short
    	// "MM-dd" label. The days count back from the current time, not from editNPday.
    	SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
    	SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        String date1 = sdf1.format(curDate);
        
        int iCount = 0;
        // i runs from 0 to 6 and the offset is i - 6, so slot 0 is six days ago and slot 6 is
        // today.
        for(int i=0;i <= 6;i++){
    		Calendar calendar=new GregorianCalendar(); 
    		calendar.setTime(curDate); 
    		calendar.add(Calendar.DATE,(i - 6)); //从今天往前推 6 - i 天
    		Date tmpdate = calendar.getTime();
    		String strdate =  sdf1.format(tmpdate);	
    		
    		//把数据库取出来
    		MyDBOpenHelper mydbhelper = new MyDBOpenHelper(this,"SysData.db",null,1);
        	// A new helper and database handle are opened and closed on each pass, seven times per
        	// call.
        	SQLiteDatabase mydb = mydbhelper.getWritableDatabase();
    		
        	String where =  "time=? and bbid=?";
        	String strsql = "select * from dbJinRiYL where " + where;
    		Cursor cur = mydb.rawQuery(strsql,new String[]{ strdate, String.valueOf(this.tmpbbid) });
    		String JinRiYL = "";
    		String strvalue = "0";
    		if( cur == null ){
    			strvalue = "0";//数据库游标不正常
    		}else{
    			if( cur.moveToNext() ){
    				JinRiYL = cur.getString(1);//次数
    				strvalue = JinRiYL;
    			}
    			cur.close();
    		}
    		mydb.close();
    		
    		
    		
    		String currdate = sdf2.format(tmpdate);
    		// The running total goes into editnpweekcount; a day with no row adds 0.
    		iCount = iCount + Integer.parseInt(strvalue);
    		//把取出来的数设置到界面上
    		setWeekDay(strvalue,currdate,i);
        }
        editnpweekcount.setText(Integer.toString(iCount));
    }

    /**
     * Maps index 0 to 6 onto the tv_1 to tv_7 count and day views; any other index changes
     * nothing.
     */
    private void setWeekDay(String value, String day, int index) {
    	if(index == 0 ){
    		TextView tmptvcount = (TextView) findViewById(R.id.tv_1_count);
    		TextView tmptvday = (TextView) findViewById(R.id.tv_1_day);
    		tmptvcount.setText(value);
    		tmptvday.setText(day);
    	}else if(index == 1 ){
    		TextView tmptvcount = (TextView) findViewById(R.id.tv_2_count);
    		TextView tmptvday = (TextView) findViewById(R.id.tv_2_day);
    		tmptvcount.setText(value);
    		tmptvday.setText(day);
    	}else if(index == 2 ){
    		TextView tmptvcount = (TextView) findViewById(R.id.tv_3_count);
    		TextView tmptvday = (TextView) findViewById(R.id.tv_3_day);
    		tmptvcount.setText(value);
    		tmptvday.setText(day);
    	}else if(index == 3 ){
    		TextView tmptvcount = (TextView) findViewById(R.id.tv_4_count);
    		TextView tmptvday = (TextView) findViewById(R.id.tv_4_day);
    		tmptvcount.setText(value);
    		tmptvday.setText(day);
    	}else if(index == 4 ){
    		TextView tmptvcount = (TextView) findViewById(R.id.tv_5_count);
    		TextView tmptvday = (TextView) findViewById(R.id.tv_5_day);
    		tmptvcount.setText(value);
    		tmptvday.setText(day);
    	}else if(index == 5 ){
    		TextView tmptvcount = (TextView) findViewById(R.id.tv_6_count);
    		TextView tmptvday = (TextView) findViewById(R.id.tv_6_day);
    		tmptvcount.setText(value);
    		tmptvday.setText(day);
    	}else if(index == 6 ){
    		TextView tmptvcount = (TextView) findViewById(R.id.tv_7_count);
    		TextView tmptvday = (TextView) findViewById(R.id.tv_7_day);
    		tmptvcount.setText(value);
    		tmptvday.setText(day);
    	}
   	}
}
