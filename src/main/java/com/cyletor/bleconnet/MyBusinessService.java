/*
 * Turns a stream of WenDu and ShuDu readings for the current bbid into per-day rise and drop
 * counts. Running state lives in one SharedPreferences file per bbid, and the daily tallies live
 * in SQLite. CountAll is the entry point. It records the raw reading as the Temp values and may
 * wait for CountShuDu to report a steady window. It then compares the reading with the last
 * committed one, updates dbJinRiNN, dbNiaoNiao and dbJinRiYL, and commits the reading and counts
 * back to preferences. Addjryl records a drop by hand through the same keys and table, and
 * CountJianAoSC reads those keys to report minutes since the first rise.
 */
package com.cyletor.bleconnet;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorlemex.yingerbao.AlarmUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyBusinessService {
	private static final String TAG="MainActivity";  

	private Date setDate=null; 
	private ArrayList listData = new ArrayList();

	private ArrayList Currlist = new ArrayList();
	private int FristShuDu =0;
	private int iSteady = 0;
	/**
	 * While false, the next CountShuDu call empties Currlist and sets this to true, so clearing it
	 * restarts the stability window.
	 */
	public  boolean onLine = false;

	private Context mContext;
	private MyDBOpenHelper sysdb;
    private SQLiteDatabase dbRead;
    private SQLiteDatabase dbWrite;
  
	
	/**
	 * Opens SysData.db at version 1, and MyDBOpenHelper creates the tables on first open. The
	 * write handle is the one CountAll and Addjryl use for their selects, inserts and updates.
	 */
	public MyBusinessService(Context context){
		mContext = context;
  		this.sysdb = new MyDBOpenHelper(mContext, "SysData.db",  null, 1);
	    this.dbRead = sysdb.getReadableDatabase();
	    this.dbWrite = sysdb.getWritableDatabase();
  			
   		alarm = new AlarmUtil(mContext);
   
   	}
   	 	    
	AlarmUtil alarm;
	public void Alarm(int nInterval,int nSoundID){
		alarm.PlaySound(nInterval, nSoundID);
	}


 	/**
 	 * Signals through a broadcast with action baobaofilter and opertype=alarm, received by
 	 * whatever registers for that action. CountAll calls it once the day's rise count reaches
 	 * alarm.GetMoshi(), and again on each later rise that day.
 	 */
 	public void startAlarm(){
  	    Intent intentRF = new Intent(); 
  	    intentRF.setAction("baobaofilter"); 
  	    intentRF.putExtra("opertype", "alarm"); 
  	    mContext.sendBroadcast(intentRF);    //发送广播 
   	}

    
    //保存与读取数据
    
	public String getbbid(){
    	String strReturn;
    	SharedPreferences pref = this.mContext.getSharedPreferences("myconfig", Context.MODE_PRIVATE); 
    	strReturn = pref.getString("bbid", "");

    	return strReturn;
    }

    /**
     * Each bbid gets its own file named myconfig_ plus the bbid. commit writes synchronously, so a
     * following getKeyValue already sees the value.
     */
    private void setKeyValue(String strKey,String strVal){
    	String strBbid = getbbid();
    	SharedPreferences.Editor config = this.mContext.getSharedPreferences("myconfig_" +strBbid, Context.MODE_PRIVATE).edit();
    	config.putString(strKey, strVal);
    	config.commit();
    	   	
     }
    
    /**
     * A key never written comes back empty, and the public getters turn that into "0", except
     * getDate and getTempDate.
     */
    private String getKeyValue(String strKey){
    	String strReturn;
    	String strBbid = getbbid();
    	SharedPreferences pref = this.mContext.getSharedPreferences("myconfig_" +strBbid, Context.MODE_PRIVATE); 
    	strReturn = pref.getString(strKey, "");
    	    	
    	    	
    	return strReturn;
    }
    private void setWenDu(String str){
    	setKeyValue("WenDu",str);

    }
    public String getWenDu(){
    	String strReturn = getKeyValue("WenDu");
    	if (strReturn.equals(""))strReturn="0";
    	return strReturn;
    }
    
    private void setTempWenDu(String str){
    	setKeyValue("TempWenDu",str);
    }
    public String getTempWenDu(){
    	String strReturn = getKeyValue("TempWenDu");
    	if (strReturn.equals(""))strReturn="0";
    	return strReturn;
    }

    private void setNnSd(String str){
    	setKeyValue("NnSd",str);


    }
    public String getNnSd(){
    	String strReturn = getKeyValue("NnSd");
    	if (strReturn.equals(""))strReturn="0";
    	
    	return strReturn;
    }
    private void setShuDu(String str){
    	setKeyValue("ShuDu",str);
    }
    public String getShuDu(){
    	String strReturn = getKeyValue("ShuDu");
    	if (strReturn.equals(""))strReturn="0";
      	return strReturn;
    }
    private void setTempShuDu(String str){
    	setKeyValue("TempShuDu",str);
    }
    public String getTempShuDu(){
    	    	String strReturn = getKeyValue("TempShuDu");
    	    	if (strReturn.equals(""))strReturn="0";
    	    	return strReturn;
    	    }
    
    public void setDianLiang(String str){
    	setKeyValue("DianLiang",str);
    }
    public String getDianLiang(){
	    	String strReturn = getKeyValue("DianLiang");
	    	if (strReturn.equals(""))strReturn="0";
	    	return strReturn;
    }

    public void setJianAoSC(String str){
    	setKeyValue("JianAoSC",str);
    }
   
    public String getJianAoSC(){
	    	String strReturn = getKeyValue("JianAoSC");
	    	if (strReturn.equals(""))strReturn="0";
	    	return strReturn;
    }

    public void setJinRiNN(String str){
    	setKeyValue("JinRiNN",str);
    }

    public String getJinRiNN(){
	    	String strReturn = getKeyValue("JinRiNN");
	    	if (strReturn.equals(""))strReturn="0";
	    	return strReturn;
    }

    public void setJinRiYL(String str){
    	setKeyValue("JinRiYL",str);
    }

    public String getJinRiYL(){
	    	String strReturn = getKeyValue("JinRiYL");
	    	if (strReturn.equals(""))strReturn="0";
	    	return strReturn;
    }
    public void setDate(String str){
    	setKeyValue("Date",str);
      }
     public String getDate(){
    	String strReturn = getKeyValue("Date");
    	return strReturn;
    }
     
     public void setTempDate(String str){
     	setKeyValue("TempDate",str);
       }
      public String getTempDate(){
     	String strReturn = getKeyValue("TempDate");
     	return strReturn;
     }
     
     
     /**
      * Maps a value to level 0, 1 or 2. An empty string reads as 0, and non-numeric text makes
      * parseInt throw. In the WenDu branch 33 gives 1 and 36 gives 2, and in the ShuDu branch 85
      * gives 1 and 91 gives 2. In the DianLiang branch the scale runs downward, so 70 gives 1 and
      * 50 gives 2. Any other type returns 0.
      */
     public int getAlarm(String strType,String strV){
    	 int ireturn = 0;
    	 if (strV.equals(""))strV="0";
    	 int iV = Integer.parseInt(strV);
    	 if (strType=="WenDu"){
    		if (iV>30 && iV <=35) ireturn = 1;
    		else if (iV > 35) ireturn = 2;
    	 }else if (strType=="ShuDu"){
     		if (iV>80 && iV <=90) ireturn = 1;
     		else if (iV > 90) ireturn = 2;
    	 }else if (strType=="DianLiang"){
       		if (iV<80 && iV >=60) ireturn = 1;
       		else if (iV < 60) ireturn = 2;
     	 }
    	 
    	 return ireturn;
    	 
     }
    
    public void CountAll(int WenDu,int ShuDu){

    	CountAll(Integer.toString(WenDu),Integer.toString(ShuDu));
    }
    
   public void testdata(){
	   
	     SimpleDateFormat sdf2=new SimpleDateFormat("yyyy-MM-dd");
	   
   }
   
   // 累计20个读数后比较前5个与后5个之和，差值小于3时视为稳定
   private boolean CountShuDu(String strShuDu){
	   
	   if (onLine==false){
		   Currlist.clear();
		   onLine = true;
	   }
	   
	   int minf=0;
	   int mins=0;

	   // Only the call that finds 20 entries tests, and it drops its own reading, so a true result
	   // comes at most once every 21 calls. The difference is later minus earlier, so any fall
	   // passes. For example, sums of 250 and 252 return true, while 250 and 253 return false.
	   if (Currlist.size()>=20){
		   for (int i=0;i<5;i++){
		      minf +=Integer.parseInt((String) Currlist.get(i + 0));
		      mins +=Integer.parseInt((String) Currlist.get(i + 15));
		  }
		   int diff = mins-minf;
		   Currlist.clear();
		   iSteady = 0;
		   return diff<3;
		   	   
	   }
       
       Currlist.add(strShuDu);       
	   return false;
  
   }
   
   /**
    * Both strings must be decimal integers, or parseInt throws before anything is stored. A
    * reading of WenDu 0 with ShuDu 100 is dropped at once.
    */
   public void CountAll(String WenDu,String ShuDu){
	   
	   if (Integer.parseInt(WenDu)==0 && Integer.parseInt(ShuDu)==100) return;

	     SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	     SimpleDateFormat sdf2=new SimpleDateFormat("yyyy-MM-dd");
 	   
	      Date curDate =   new Date(System.currentTimeMillis());//获取当前时间
	     
	         
	     // The Temp values are written before the gating below, so CountJianAoSC sees the time of
	     // every reading that is not ignored above.
	     String tempdate = sdf1.format(curDate);
		 this.setTempDate(tempdate);
		 this.setTempWenDu(WenDu);
		 this.setTempShuDu(ShuDu);   	  
  
	   String tmpsd=getShuDu();
 

	   // When the gate applies and CountShuDu returns false, the method stops here with only the
	   // Temp values updated.
	   if (tmpsd!="" && tmpsd!="0")
	      if (CountShuDu(ShuDu)==false)return;

	          	  
	         
           String tmpbbid=getbbid();

	       int iWenDu = Integer.parseInt(WenDu);
	       int iShuDu = Integer.parseInt(ShuDu);
     
	       String tdate = getDate();
	       String tWenDu = getWenDu();
	            
	       String sd = getShuDu();
	       String jasc = getJianAoSC();
           String jrnn = getJinRiNN();
           String jryl = getJinRiYL();
   
           
	         	       	       
	      String date1=sdf1.format(curDate) ;//格式化当前时间 
	      String date2=sdf2.format(curDate) ;//格式化当前时间 

 	      String log = WenDu+"," + ShuDu +","+date1;

 	      WriteLog(log);
 	      
            long idays = 0;
          	Date newdate = null;
		    Date lastdate = null;
		   
		    Date newdate1 = null;
		    Date lastdate1 = null;

            // The stored Date is a full timestamp, and the date-only format parses just its
            // leading day, so idays (in milliseconds) is positive only when the day has changed. A
            // last reading at 23:50 followed by one at 00:10 therefore restarts both day counts at
            // 0 before this reading is counted.
            if (tdate.equals("")){
             }else{
		           
		           try {
			              lastdate = sdf2.parse(tdate);	
			              newdate = sdf2.parse(date2);
	                	  lastdate1 = sdf1.parse(tdate);	
	                	  newdate1 = sdf1.parse(date1);

			    	    } catch (ParseException e) {
			    	    	  		
			    	    }        	
			         idays = newdate.getTime() - lastdate.getTime();
			    	    	                   	     
			         if (idays>0){
				           jrnn = "0";       
				           jryl = "0";       
		           	
			         }
			         	
		       }
          	   	 
             if (sd=="") sd = "0";
             if (jasc=="") jasc = "0";
             if (jrnn=="") jrnn = "0";
             if (jryl=="") jryl = "0";
             
  	         int isd = Integer.parseInt(sd);
  	         int ijrnn = Integer.parseInt(jrnn);
	      	 int ijryl = Integer.parseInt(jryl);
 	         
	      	 boolean IsTimeOut = false;
	      	 
	      	// A gap of more than 1200 seconds since the last committed reading marks a timeout,
	      	// and with no earlier reading there is none.
	      	if(newdate1!= null && lastdate1!=null){ 
		      long iseconds = (newdate1.getTime() - lastdate1.getTime())/1000; 
		      if (iseconds>60 * 20){
		    	  IsTimeOut = true;
	 	          WriteLog("TimeOut,"+date1);
		      }
	        }
	      	

	         	         
 	         // A rise is measured against the last committed ShuDu: more than 5, or more than 3
 	         // once jasc holds a start time. With 40 stored, a reading of 46 counts, but 44 counts
 	         // only if jasc is set. After a timeout nothing is counted, yet the reading is still
 	         // committed at the end, so the next one compares against it.
 	         if (isd>0 && iShuDu>30){
 	        	 if (IsTimeOut){    //时间超时,超过20分钟
  
 	        	 }else{
   			        if ((iShuDu-isd>5) || ((iShuDu-isd>3)  && (!jasc.equals("") && !jasc.equals("0")))){
					    ijrnn++;

	        				        	  
				        Log.e(TAG, "增加一次尿尿");
				        
						    int iMoshi = alarm.GetMoshi();
				        
						    if (ijrnn>=iMoshi)startAlarm();
				        
 				        ContentValues cvjr = new ContentValues();
	 			        cvjr.put("JinRiNN", ijrnn);
		 			    cvjr.put("time", date2);
			 		    cvjr.put("bbid", tmpbbid);
				 		// The select chooses between insert and update, so dbJinRiNN keeps one row
				 		// per day and bbid whose count is overwritten.
				 		String where = "time=? and bbid=?";
				 		String[] whereArgs = new String[]{date2, tmpbbid};
				 		String strsql = "select * from dbJinRiNN where " + where;
					    Cursor cur= dbWrite.rawQuery(strsql, whereArgs);
					 			 					 			 		
				 		if(cur==null || cur.getCount()==0){
	  	 			        dbWrite.insert("dbJinRiNN", null, cvjr);	 			    	  
				 		}else{		
		  	 			    dbWrite.update("dbJinRiNN", cvjr, where, whereArgs);
				 		}
				 					 		
				 		
     				    ContentValues cvnn = new ContentValues();
      		 		    cvnn.put("WenDu", WenDu);
	    		 		cvnn.put("ShuDu", ShuDu);
		    	 		cvnn.put("time", date1);
			    	 	cvnn.put("bbid", tmpbbid);
				 		dbWrite.insert("dbNiaoNiao", null, cvnn);
				 		
				 		
				 		// jasc keeps the time of the first rise since the last drop, which is the
				 		// point CountJianAoSC measures from.
				 		if (jasc.equals("") || jasc.equals("0"))jasc = date1;
 	                    
				 		// The reading at this rise is kept so a later drop can also be measured
				 		// against it.
				 		setNnSd(ShuDu);
	    			 	    
				 	}
 	        	 
 	        	 
 	        	 }
  	        	  	 
 	         }
 	         
 	      // A drop counts only for readings from 1 to 79, with no timeout, and while jasc is set.
 	      // It is tested first against the last committed reading and then against NnSd. With NnSd
 	      // 70, stored 68 and a reading of 63, the first test gives -5, which is not below -5,
 	      // while the second gives -7, which counts.
 	      if (isd>0 && iShuDu>0 && iShuDu <80 ){
 	    	  
 	    	 if (IsTimeOut){    //时间超时,超过20分钟
 	    		 
 	    		 
 	    		 
 	        }else{
 	
	 	    	 if (iShuDu-isd<-5 && (!jasc.equals("") && !jasc.equals("0"))){  

	 	    		ijryl++;
					ContentValues cvnn = new ContentValues();
	 		 		cvnn.put("JinRiYL", ijryl);
       		 	    cvnn.put("time", date2);
			 		cvnn.put("bbid", tmpbbid);
			 		String where = "time=? and bbid=?";
			 		String[] whereArgs = new String[]{date2, tmpbbid};

			 		String strsql = "select * from dbJinRiYL where " + where;
				    Cursor cur= dbWrite.rawQuery(strsql, whereArgs);
 				 			 		
			 		if(cur==null || cur.getCount()==0){
			 			        dbWrite.insert("dbJinRiYL", null, cvnn);
 
			 		}else{		
  			 			dbWrite.update("dbJinRiYL", cvnn, where, whereArgs);
			 		}	
				 		
			 		// Clearing jasc and NnSd means no further drop can count until a new rise sets
			 		// jasc.
			 		jasc = "0";	  
				    setNnSd("0");

				    Log.e(TAG, "换一次尿裤");
 		 		
	 		
	 			 		
	 	     	}else{
		 	     			    	   
	 	    		int iNnSd = Integer.parseInt(getNnSd());
		 	    	if (iNnSd>0 && iShuDu-iNnSd<-5 && (!jasc.equals("") && !jasc.equals("0"))){  
			 		    ijryl++;
			 		    ContentValues cvnn = new ContentValues();
				 		cvnn.put("JinRiYL", ijryl);
				 		cvnn.put("time", date2);
				 		cvnn.put("bbid", tmpbbid);
				 		String where = "time=? and bbid=?";
				 		String[] whereArgs = new String[]{date2, tmpbbid};
				 			 		
				 		String strsql = "select * from dbJinRiYL where " + where;
						Cursor cur= dbWrite.rawQuery(strsql, whereArgs);
				 					 			 		
				 		if(cur==null || cur.getCount()==0){
					 	  	dbWrite.insert("dbJinRiYL", null, cvnn);
  							 			    	  
					 	}else{		
						        dbWrite.update("dbJinRiYL", cvnn, where, whereArgs);
					 	}	
						 		
						jasc = "0";	
						setNnSd("0");
						Log.e(TAG, "换一次尿裤");
						    
					}
			 		
	 	     	}
		 	     	
 	        }
	 	     			 		
 		 } 	    	 
 	       
	       // These writes come last because the rise and drop checks above must read the previous
	       // values.
	       setDate(date1);
           setWenDu(WenDu);
	  	   setShuDu(ShuDu);
	       
	       	    	  	       	     		 
	  	   setJianAoSC(jasc);
	  	   setJinRiNN(Integer.toString(ijrnn));
	  	   setJinRiYL(Integer.toString(ijryl));
	   
	}

    /**
     * Counts one drop by hand: increments today's JinRiYL, upserts the dbJinRiYL row for today and
     * bbid, and clears jasc. The committed reading stays as it is.
     */
    public void Addjryl(){
    	       
	        listData.clear();
	            
            String tmpbbid=getbbid();
            
            SimpleDateFormat sdf2=new SimpleDateFormat("yyyy-MM-dd");
       	    
 	        Date curDate =   new Date(System.currentTimeMillis());//获取当前时间
	        
 	        String date2=sdf2.format(curDate) ;//格式化当前时间 

	        String jryl = getJinRiYL();
	        // The stored count belongs to the day of the last committed reading. From an earlier
	        // day, today's count starts from 0, as CountAll would restart it.
	        String tdate = getDate();
	        // startsWith works because Date holds yyyy-MM-dd HH:mm:ss, and date2 is in the
	        // yyyy-MM-dd form of its prefix.
	        if (!tdate.equals("") && !tdate.startsWith(date2)) jryl = "0";

	        int ijryl = Integer.parseInt(jryl);
	      	 
	      	ijryl++;
					
		    ContentValues cvnn = new ContentValues();
	 		cvnn.put("JinRiYL", ijryl);
       		cvnn.put("time", date2);
		 	cvnn.put("bbid", tmpbbid);
		 	String where = "time=? and bbid=?";
		 	String[] whereArgs = new String[]{date2, tmpbbid};

		 	String strsql = "select * from dbJinRiYL where " + where;
		    Cursor cur= dbWrite.rawQuery(strsql, whereArgs);
		 			 		
		 	if(cur==null || cur.getCount()==0){
		 	    dbWrite.insert("dbJinRiYL", null, cvnn);
		 
		 	}else{		
	 	        dbWrite.update("dbJinRiYL", cvnn, where, whereArgs);
		 	}	
		 	
	 	    String jasc = "0";
	 		
   			Log.e(TAG, "换一次尿裤");
   			setJianAoSC(jasc);
	 		setJinRiYL(Integer.toString(ijryl));

	 	       	 		 	 		
    }
    
    
    /**
     * Returns the whole minutes from jasc to TempDate, or 0 when TempDate is empty. The result is
     * "0" when jasc is unset or falls on a day before today. For jasc at 10:05:00 and TempDate at
     * 10:47:30 on the same day it gives 42, since integer division drops the half minute.
     */
    public String CountJianAoSC(){
    	String str = "0";
    	SimpleDateFormat sdf2=new SimpleDateFormat("yyyy-MM-dd");
		 
  	        String jasc = getJianAoSC();
  	        String tdate = getTempDate();
  	        if (tdate.equals("")){
  	        	tdate = jasc;
  	        }
 	         	         
  	         	         	         	           
  	        if (!jasc.equals("") && !jasc.equals("0")){
   	    	  
         	         Date curDate =   new Date(System.currentTimeMillis());//获取当前时间
                     String strcurDate =sdf2.format(curDate) ;
  	    				    
 	   		    	 long ss = 0;
			    	 Date newdate = null;
				     Date lastjasc = null;
				     Date lastDate = null;
				     try {
				    	     newdate = sdf2.parse(strcurDate);
	                   	     lastjasc = sdf2.parse(jasc);
     				    } catch (ParseException e) {
				    	    	  		
				    }        	
				    ss = newdate.getTime() - lastjasc.getTime();
			    	    	                   	     
			        if (ss<=0){
			        	SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			        	Date jascDate = null;
			        	lastDate = null;
		        	    try {
				    	     jascDate = sdf1.parse(jasc);
		                     lastDate = sdf1.parse(tdate);
				        } catch (ParseException e) {
				    	    	  		
				        }        	
  		           
      				    int mm = (int) ((lastDate.getTime() - jascDate.getTime()) / 1000 / 60);  
  		           
  		           	str = Integer.toString(mm);
			        	
			        }
			  	
  	        }

    	    return str;
    }

    
    
	/**
	 * Appends one line, creating the file when absent. IOExceptions are printed, not thrown, so
	 * callers carry on whether or not the write succeeded.
	 */
	public void WriteLog(String log){
 	     
		String filename = "/sdcard/myapklog.txt" ;  
 	    File file = new File(filename);   
   	        
 	    FileWriter fw = null;   

 	   // 如果文件存在，则在里面追加内容；若文件不存在，则对应的创建文件的同时再写入内容   
 	    try 
 	    {   
 	    	if(!file.exists())   
 	    	{   
 	    		file.createNewFile();  
 	    	}   
  		      
 	    	//在文件内容后面追加内容   
 	    	fw = new FileWriter(file,true);   
	       	 
			fw.write(log + System.getProperty("line.separator"));   
  		       
 	    	fw.flush();   
   			   
 	    }catch (IOException e){ 
 	    	e.printStackTrace();   
	    }finally{   
	    	if(fw != null)   
 	    	{   
 	    		try {
 	    			fw.close();
 	    			
 	    		} catch (IOException e) {   
	               e.printStackTrace();   
	            }   
	    	}    
	    }   
	      		      
  	}
	
	
	
}
