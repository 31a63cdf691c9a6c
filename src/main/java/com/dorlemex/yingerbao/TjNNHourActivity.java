/*
 * Shows a line chart of how many dbNiaoNiao rows fall into each hour of the day for the current
 * bbid, with one point per hour from 0 to 23. onCreate styles the chart and stores the bbid from
 * MyBusinessService in tmpbbid. It then calls setData, which gets the 24 counts from getDbDataSet
 * and scrolls to the current hour. Last, the chart is stretched five times sideways, so only part
 * of the day is visible and the rest is reached by dragging. tmpbbid must be set before setData
 * runs, because every query filters on it.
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

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.cyletor.bleconnet.MyBusinessService;
import com.cyletor.bleconnet.MyDBOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TjNNHourActivity extends Activity implements View.OnClickListener
{
    private LineChart mLineChart;                               //时图表个数统计
    private Button btnBack;									    //返回
    /**
     * bbid from MyBusinessService.getbbid(), passed as the second parameter of every count query
     * in getDbDataSet.
     */
    private String tmpbbid;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// The whole setup, super.onCreate included, sits in this try with an empty catch, so an
    	// exception in any step silently skips the steps after it.
    	try{
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tongji_nnhour);
        btnBack = (Button) findViewById(R.id.button_back);
        btnBack.setOnClickListener(this);
        mLineChart = (LineChart) findViewById(R.id.chart1);
        
        MyBusinessService MyBusiness = new MyBusinessService(this);
        this.tmpbbid = MyBusiness.getbbid(); 
        
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM");
		
		//生成时间
        Date curDate = new Date(System.currentTimeMillis());
        String date2 = sdf2.format(curDate);
        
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
        // Counts are whole numbers, so axis labels are cut to an int, e.g. 2.5 is shown as "2".
        leftAxis.setValueFormatter(new YAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                return "" + (int) value;
            }
        });
        YAxis rightAxis = mLineChart.getAxisRight();
        rightAxis.setEnabled(false);

        //生成数据集
        setData();

        
        //横向放大图表以便滚动显示
        Matrix m = new Matrix();
        // Scaling x by 5 leaves about a fifth of the 24 hour slots, roughly five, on screen at
        // once. Dragging stays on while scaling is off, so the user can scroll but not zoom back
        // out.
        m.postScale(5f, 1f);
        mLineChart.getViewPortHandler().refresh(m, mLineChart, false);
        
    	}catch(Exception e){
        }
    }

    /**
     * Labels run from "0点" to "23点", so label index i matches the x index i that getDbDataSet
     * gives each hour's entry.
     */
    private void setData() {
    	
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i <= 23; i++) {
        	String strName = String.format("%d点",i);
        	xVals.add(strName);
        }

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(getDbDataSet("尿尿次数",Color.parseColor("#09C95B")));
        
        LineData data = new LineData(xVals, dataSets);
        mLineChart.removeAllViews();
        mLineChart.setData(data);

        //显示当前时间点;
        Date curDate = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf1 = new SimpleDateFormat("HH");
        String temphour = sdf1.format(curDate);
        int hour = Integer.parseInt(temphour);
        
        // From the fourth hour on, one slot is subtracted so the view starts one hour before the
        // current one, e.g. at 15:xx it moves to x 14, while at 02:xx it moves to x 2.
        if( hour > 3 ) hour--;
        mLineChart.moveViewToX(hour);
                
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
        case R.id.button_back:
            finish();
            break;
        }
    }

    /**
     * Runs one count(*) query per hour on a single database handle and closes it after the loop.
     * Every hour gets an entry, and it is 0 when nothing matches, so the set always has 24 points
     * at x 0 to 23.
     */
    private LineDataSet getDbDataSet(final String label, final int color){
    	
    	//hour 时间
    	//count 数量
    	MyDBOpenHelper mydbhelper = new MyDBOpenHelper(this,"SysData.db",null,1);
		SQLiteDatabase mydb = mydbhelper.getWritableDatabase();
		
    	ArrayList<Entry> yVals = new ArrayList<Entry>();
        for (int i = 0; i <= 23; i++) {
        	// SQLite substr is 1-based, so this compares characters 12 and 13 of time with the
        	// hour formatted as two digits, e.g. "07" for i = 7.
        	String where = "substr(time,12,2)=? and bbid=?" ;
        	String strsql = "select count(*) from dbNiaoNiao where " + where;
        	
			Cursor cur = mydb.rawQuery(strsql,new String[]{ String.format("%02d",i), String.valueOf(this.tmpbbid) });
			String strcount = "";
			String strvalue = "0";
			if( cur == null ){
				strvalue = "0";//数据库游标不正常
			}else{
				// count(*) gives one row even when no rows match, and in that case its value is
				// "0".
				if( cur.moveToNext() ){
					strcount = cur.getString(0);//次数
					strvalue = strcount;
				}
				cur.close();
			}
			int val = Integer.parseInt(strvalue);
			
            yVals.add(new Entry(val, i));
        }
        mydb.close();
        LineDataSet lineDataSet = new LineDataSet(yVals, label);
        lineDataSet.setColor(color);
        return lineDataSet;
    }
}
