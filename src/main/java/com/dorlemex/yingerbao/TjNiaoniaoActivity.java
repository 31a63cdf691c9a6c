/*
 * Shows a monthly line chart of daily counts from dbJinRiNN for the current bbid, with buttons
 * that step to the previous or next month. The selected month is kept only in the editNNmonth text
 * as "yyyy-MM". setMonth shifts it and returns how many days to plot, setMonth2 reads it back to
 * get the month's length, and setData reads it again to query getDbDataSet. So on every change
 * setMonth must run before setMonth2 and setData, as both onCreate and onClick do. The header
 * texts show a date and a today count taken from MyBusinessService.
 */
package com.dorlemex.yingerbao;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.cyletor.bleconnet.MyBusinessService;
import com.cyletor.bleconnet.MyDBOpenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TjNiaoniaoActivity extends Activity implements View.OnClickListener
{
    private LineChart mLineChart;                               //次数统计时图表个数统计
    private Button btnBack;									    //返回
    private ImageButton btnNextmonth;						    //下个月
    private ImageButton btnLastmonth;						    //上个月
    private TextView edittoday;
    private TextView edittodaycount;
    private TextView editNNmonth;
    /**
     * bbid from MyBusinessService.getbbid(), used as the bbid filter in getDbDataSet.
     */
    private String tmpbbid;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	// super.onCreate runs first, then the setup runs inside a try with an empty catch, so an
    	// exception in any step silently skips the rest.
    	try{
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.tongji_niaoniao);
	        
	        btnBack = (Button) findViewById(R.id.button_back);
	        btnBack.setOnClickListener(this);
	        
	        btnNextmonth = (ImageButton) findViewById(R.id.next_month);
	        btnNextmonth.setOnClickListener(this);

	        btnLastmonth = (ImageButton) findViewById(R.id.last_month);
	        btnLastmonth.setOnClickListener(this);
	        
	        edittoday = (TextView) findViewById(R.id.tv_today);
	        edittodaycount = (TextView) findViewById(R.id.tv_todaycount);
	        editNNmonth = (TextView) findViewById(R.id.niaoniao_month);
	        
	        mLineChart = (LineChart) findViewById(R.id.chart1);
	        
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM");
        
            Date curDate = new Date(System.currentTimeMillis());

            String date2 = sdf2.format(curDate);
            
            MyBusinessService MyBusiness = new MyBusinessService(this);
            this.tmpbbid = MyBusiness.getbbid(); 
            // If getDate() returns an empty string, today is used instead. substring then keeps
            // the first 10 characters, which is the length of a "yyyy-MM-dd" value.
            String date1 = MyBusiness.getDate();
            if( "".equals(date1) ){
                date1 = sdf1.format(curDate);	
            }
            date1 = date1.substring(0,10);
            edittoday.setText(date1);
            edittodaycount.setText(MyBusiness.getJinRiNN());
            // Seeds the month state with the current month; setMonth(0) below parses this text.
            editNNmonth.setText(date2);
	        
	        mLineChart.setBorderColor(Color.parseColor("#d3d7d4"));
	        mLineChart.setDescription("");
	        mLineChart.setNoDataTextDescription("你需要为图表提供数据");
	        mLineChart.setDrawGridBackground(false);
	        mLineChart.setGridBackgroundColor(Color.TRANSPARENT);
	        mLineChart.setTouchEnabled(true);
	        mLineChart.setDoubleTapToZoomEnabled(false);
	        mLineChart.setDragEnabled(true);
	        mLineChart.setScaleEnabled(false);
	        mLineChart.setPinchZoom(false);
	
	        XAxis xl = mLineChart.getXAxis();
	        xl.setSpaceBetweenLabels(1);
	        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
	
	        YAxis leftAxis = mLineChart.getAxisLeft();
	        leftAxis.setValueFormatter(new YAxisValueFormatter() {
	
	            @Override
	            public String getFormattedValue(float value, YAxis yAxis) {
	                return "" + (int) value;
	            }
	        });
	        YAxis rightAxis = mLineChart.getAxisRight();
	        rightAxis.setEnabled(false);
	
	        //生成数据集
	        int idays = setMonth(0);
	        int ialldays = setMonth2();
	        setData(ialldays,idays);
	        
	        //横向放大图表以便滚动显示
	        Matrix m = new Matrix();
	        // Scaling x by 5 shows about a fifth of the month's labels at once; with scaling off,
	        // the user scrolls by dragging.
	        m.postScale(5f, 1f);
	        mLineChart.getViewPortHandler().refresh(m, mLineChart, false);
        }catch(Exception e){
        }
    }

    /**
     * ialldays sets how many labels there are, and idays sets how many days get points. Labels run
     * from index 0, shown as "日", up to ialldays, so day d lands under label d. For a 30-day month
     * viewed on its 12th day, this gives 31 labels and points at x 1 to 12 only.
     */
    private void setData(int ialldays,int idays) {
    	
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i <= ialldays; i++) {
        	String strName ;
        	if( i == 0 ){
        		strName = "日";
        	}else{
        		strName = String.format("%d",i);
        	}
        	xVals.add(strName);
        }

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        String strmonth = editNNmonth.getText().toString();
        dataSets.add(getDbDataSet(strmonth,idays,"尿尿次数",Color.parseColor("#09C95B")));
        
        LineData data = new LineData(xVals, dataSets);
        mLineChart.removeAllViews();
        mLineChart.setData(data);

        SimpleDateFormat sdf1 = new SimpleDateFormat("dd");
        Date curDate = new Date(System.currentTimeMillis());
        String date1 = sdf1.format(curDate);
        // Uses today's day of the month minus one, even when another month is shown, e.g. the 12th
        // gives x 11.
        int today = Integer.parseInt(date1) - 1;
        mLineChart.moveViewToX(today);
    }

    private LineDataSet createLineDataSet(final String label, final int color) {
        int count = 17;
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        for (int i = 0; i < count; i++) {
            int val = (int) (Math.random() * 20) + 3;
            yVals.add(new Entry(val, i));
        }
        LineDataSet lineDataSet = new LineDataSet(yVals, label);
        lineDataSet.setColor(color);
        return lineDataSet;
    }
       
    @Override
    public void onClick(View v)
    {
        int nID = v.getId();
        switch(nID)
        {
        case R.id.button_back: //返回
            finish();
            break;
        case R.id.last_month:  //上月
        	// setMonth writes the new month into editNNmonth before setMonth2 reads it; swapping
        	// the two calls would size the chart for the old month.
        	int ilastdays = setMonth(-1);
        	int ilastalldays = setMonth2();
        	setData(ilastalldays,ilastdays);
        	break;
        case R.id.next_month:  //下月
        	int inextdays = setMonth(1);
        	int inextalldays = setMonth2();
        	setData(inextalldays,inextdays);
        	break;
        }
    }
	//左右两边两个按钮用以上下月份的前后跳转
    private int  setMonth(int offset){
        // Parses the "yyyy-MM" label, adds offset and wraps across years. Month 01 with offset -1
        // becomes 12 of the year before, and month 12 with offset 1 becomes 01 of the next year.
        // Callers pass only -1, 0 or 1, so a single wrap step is enough.
        String strmonth = editNNmonth.getText().toString();
        String[] arr = strmonth.split("-");
        String tmpyear = arr[0]; //年
        String tmpmonth = arr[1];//月
        int imonth = Integer.parseInt(tmpmonth) + offset;
        int iyear = Integer.parseInt(tmpyear);
        if( imonth > 12 ){
        	imonth = 1; iyear += offset;
        }
        if( imonth < 1 ){
        	imonth = 12; iyear -= 1;
        }
        // Zero-padding keeps the label in "yyyy-MM" form; getDbDataSet appends "-dd" to it when
        // matching the time column.
        String mymonth = String.format("%02d", imonth);//月
        String myyear = "" + iyear;
        editNNmonth.setText(myyear + "-" + mymonth);

        //取日期
        int iday = getDaysOfMonth(myyear + "-" + mymonth + "-01");
        
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        String date1 = sdf1.format(curDate);
        String[] tmparr = date1.split("-");
        String selyear = tmparr[0];
        String selmonth = tmparr[1]; 
        // For the current month the count stops at today, e.g. on the 12th iday is 12, so later
        // days get no point. Other months use their full length.
        if( selyear.equals(myyear) && selmonth.equals(mymonth) ){
        	iday = Integer.parseInt(tmparr[2]);
        }
        return iday;
    }
    
    /**
     * Reads the label again with offset 0. Since setMonth has already made the month 1 to 12, the
     * wrap checks do not fire and the text is rewritten unchanged. The return value is the number
     * of days in the shown month.
     */
    private int setMonth2(){
        String[] arr = editNNmonth.getText().toString().split("-");
        String tmpyear = arr[0]; //年
        String tmpmonth = arr[1];//月
        int offset = 0;
        int imonth = Integer.parseInt(tmpmonth) + offset;
        int iyear = Integer.parseInt(tmpyear);
        if( imonth > 12 ){
        	imonth = 1; iyear += offset;
        }
        if( imonth < 1 ){
        	imonth = 12; iyear -= 1;
        }
        String mymonth = String.format("%02d", imonth);//月
        String myyear = "" + iyear;
        editNNmonth.setText(myyear + "-" + mymonth);
        //取日期
        return getDaysOfMonth(myyear + "-" + mymonth + "-01");
    } 
    
    /**
     * Parses the "yyyy-MM-01" string and returns getActualMaximum of DAY_OF_MONTH, which is 28 to
     * 31 depending on the month and on leap years.
     */
    private int getDaysOfMonth(String strdate) {

        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");    
        Date date = null;
		try {
			date = sdf2.parse(strdate);
		} catch (ParseException e) {}
		
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
     } 
    
    /**
     * Opens the database once, runs one exact-match query per day from 1 to idays, and closes the
     * database after the loop. The time value is the month label plus the two-digit day, e.g. i =
     * 5 appends "-05". A day with no row is plotted as 0, so every day up to idays has a point.
     */
    private LineDataSet getDbDataSet(String month,int idays,final String label, final int color){
    	//hour 时间
    	//count 数量
    	ArrayList<Entry> yVals = new ArrayList<Entry>();
    	MyDBOpenHelper mydbhelper = new MyDBOpenHelper(this,"SysData.db",null,1);
        SQLiteDatabase mydb = mydbhelper.getWritableDatabase();
        
        for (int i = 1; i <= idays; i++) {
        	String where = "time=? and bbid=?";
        	String strsql = "select * from dbJinRiNN where " + where;
			Cursor cur = mydb.rawQuery(strsql,new String[]{ month + "-" + String.format("%02d",i), String.valueOf(this.tmpbbid) });
			String JinRiNN = "";
			String strvalue = "0";
			if( cur == null ){
				strvalue = "0";//数据库游标不正常
			}else{
				if( cur.moveToNext() ){
					// Column 1 of the matched row holds the count; if several rows match, only the
					// first is read.
					JinRiNN = cur.getString(1);//次数
					strvalue = JinRiNN;
				}
				cur.close();
			}
			int val =Integer.parseInt(strvalue);
            yVals.add(new Entry(val,i));//xVals 里面外面必须一致。
        }
        mydb.close();
        LineDataSet lineDataSet = new LineDataSet(yVals, label);
        lineDataSet.setColor(color);
        return lineDataSet;
    }
}
