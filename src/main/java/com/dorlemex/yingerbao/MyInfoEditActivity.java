/*
 * Loads one record of the dbbaobao table in SysData.db into editable fields, lets the user change
 * it and pick a head image, then save, delete or select it before finishing with a result.
 * onCreate binds the views, opens a writable database, fills the date field with today and calls
 * InitData. InitData picks the row and sets bIsEmptyID to false when one is found, so SaveInfo
 * later updates instead of inserting. A new head image goes from the camera or gallery through a
 * crop request into m_photo, which stays in memory until saveHeadImg stores it as a PNG blob in
 * dbTouxiang under the same id. Save and select can also copy the values into Constant and
 * broadcast the "baobaofilter" action.
 */
package com.dorlemex.yingerbao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyletor.bleconnet.MyDBOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;

public class MyInfoEditActivity extends Activity {

	private Button btnBack;
	private Button btnCommit;
	private Button btnSelect;
	private Button btnDelete;
	private EditText editbbid;
	private EditText editnicheng;
	private TextView editXingbie;
	private TextView editShengri;
	private EditText editshenggao;
	private EditText edittichong;
	private ImageView imgHead;
	private TextView tvAddHead;
	
	private Activity currActivity;
	private SQLiteDatabase mydb;
	private MyDBOpenHelper mydbhelper;
	/**
	 * Stays true until InitData finds a row; SaveInfo inserts while it is true and updates by id
	 * once it is false.
	 */
	private boolean bIsEmptyID = true;
	/**
	 * Holds the "field_id" extra, which is null when the starting intent has no such extra;
	 * SaveInfo checks whether it is empty to decide if an update is broadcast.
	 */
	private String strIntentID = "";

	/**
	 * Request codes that onActivityResult tells apart: the gallery pick, the camera capture, and
	 * the crop step that both of them lead into.
	 */
	private static final int CODE_GALLERY_REQUEST = 0xa0;
	private static final int CODE_CAMERA_REQUEST = 0xa1;
	private static final int CODE_RESULT_REQUEST = 0xa2;
	//裁剪后图像输出尺寸大小
	private static int output_X = 150;
	private static int output_Y = 150;
	/**
	 * The camera writes to this name at the root of external storage, and the image is read back
	 * from the same path for cropping.
	 */
	private final static String IMAGE_FILE_NAME = "temp_head_image.jpg";//temp file
	/**
	 * Cropped bitmap waiting to be saved; while it is null, saveHeadImg writes nothing, so the
	 * stored image is kept.
	 */
	private Bitmap m_photo = null;
	
	/**
	 * SHOW_DATAPICK is the handler message that opens the dialog with id DATE_DIALOG_ID.
	 */
	final static private int SHOW_DATAPICK = 0;  
    final static private int DATE_DIALOG_ID = 1;  
    
    /**
     * Picker state with the month 0-based as in Calendar; it starts as today and is overwritten by
     * each date picked.
     */
    private int mYear;  
    private int mMonth;  
    private int mDay;  
    private int mHour;   
    private int mMinute;
    
    /**
     * Stores the picked date and rewrites the date field; SaveInfo reads that text field, not
     * these ints.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {  
        @Override  
        public void onDateSet(DatePicker view, int year, int monthOfYear,  
                int dayOfMonth) {  
            mYear = year;  
            mMonth = monthOfYear;    
            mDay = dayOfMonth;        
            updateDateDisplay();  
        }  
    };  
    
    /**
     * Tapping the date field posts SHOW_DATAPICK here; showDialog builds the dialog through
     * onCreateDialog on first use and runs onPrepareDialog before every showing.
     */
    Handler dateandtimeHandler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case SHOW_DATAPICK:  
                showDialog(DATE_DIALOG_ID);  
                break;  
            default:  
                break;  
            }  
        }  
    };  
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		currActivity=this;
		setContentView(R.layout.myinfo_modify_layout);
	
		btnBack = (Button)this.findViewById(R.id.button_back);
		btnCommit = (Button)this.findViewById(R.id.button_commit);
		btnSelect = (Button)this.findViewById(R.id.button_select);
		btnDelete = (Button)this.findViewById(R.id.button_delete);
		editbbid = (EditText)this.findViewById(R.id.edittext_bbid);
		editbbid.setEnabled(false);	
		editnicheng = (EditText)this.findViewById(R.id.edittext_nicheng);
		editXingbie = (TextView)this.findViewById(R.id.edittext_xingbie);
		editShengri = (TextView)this.findViewById(R.id.edittext_shengri);
		editshenggao = (EditText)this.findViewById(R.id.edittext_shenggao);
		edittichong = (EditText)this.findViewById(R.id.edittext_tichong);
		imgHead = (ImageView)this.findViewById(R.id.img_head);
		tvAddHead = (TextView)this.findViewById(R.id.tv_modify_head);
		
		MyClickListener listener = new MyClickListener();		
		btnBack.setOnClickListener(listener);
		btnCommit.setOnClickListener(listener);
		btnSelect.setOnClickListener(listener);
		btnDelete.setOnClickListener(listener);
		editXingbie.setOnClickListener(listener);
		editShengri.setOnClickListener(listener);
	    imgHead.setOnClickListener(listener);
	    tvAddHead.setOnClickListener(listener);
		
		// Uses the same database file, helper and version as PinpaiAddActivity, so both screens
		// work on tables of one SysData.db.
		mydbhelper = new MyDBOpenHelper(this,"SysData.db", null, 1);
		mydb = mydbhelper.getWritableDatabase();
		
		Calendar c = Calendar.getInstance();  
        mYear = c.get(Calendar.YEAR);       
        mMonth = c.get(Calendar.MONTH);  
        mDay = c.get(Calendar.DAY_OF_MONTH);        
        mHour = c.get(Calendar.HOUR_OF_DAY);   
        mMinute = c.get(Calendar.MINUTE); 
        // Puts today's date into the date field; InitData replaces it only when a row is found, so
        // a new record starts with today.
        setDateTime();
		
		InitData();
	}
	
	/**
	 * Chooses which row to show: the "field_id" extra first, then the "bbid" stored in myconfig,
	 * otherwise the unfiltered query, whose first row is taken. For example, with no extra and no
	 * stored id, the first dbbaobao row is shown and its id is written to myconfig as the new
	 * "bbid". With an empty table the fields keep their defaults and bIsEmptyID stays true.
	 */
	private void InitData()
	{
		Intent intent = getIntent();
		if(intent!=null){
			strIntentID = intent.getStringExtra("field_id");
		}
		String strbbid = "";
		//获取配置文件
		SharedPreferences sp=getSharedPreferences("myconfig", MODE_PRIVATE);  
		strbbid = sp.getString("bbid", "");
		
		String where = "1=1";
		String[] whereArgs = null;
		if(strIntentID!=null&&!strIntentID.isEmpty()) {
			where = "id=?";
			whereArgs = new String[]{strIntentID};
		}
		else if(!"".equals(strbbid)) {
			where = "id=?";
			whereArgs = new String[]{strbbid};
		}
		String strsql = String.format("select * from %s where " + where, "dbbaobao");
		Cursor cur = mydb.rawQuery(strsql, whereArgs);
	    if (cur != null) {
	      if (cur.moveToNext()) {
	    	  bIsEmptyID = false;
				// Columns are read by position: 0 is the id, and 1, 3, 4, 5 and 6 fill the edited
				// fields; column 2 is not read.
				String strId = cur.getString(0);
				String strNicheng = cur.getString(1);
				String strXingbie = cur.getString(3);
				String strShengri = cur.getString(4);
				String strShenggao = cur.getString(5);
				String strTichong = cur.getString(6);
				editbbid.setText(strId);
				editnicheng.setText(strNicheng);
				editXingbie.setText(strXingbie);
				editShengri.setText(strShengri);
				editshenggao.setText(strShenggao);
				edittichong.setText(strTichong);
				//保存到配置文件
				if("".equals(strbbid)){	
					SharedPreferences.Editor editor=sp.edit();  
					editor.putString("bbid", strId);  	    		  
					editor.commit();
				}
				strbbid = strId;
	      }
	      cur.close();
	      // Looks up the head image with the loaded id, or with the stored preference value when
	      // no row matched.
	      getPhoto(strbbid);
	    }
			
	}

	
	/**
	 * Copies the record into the static fields of Constant and announces it with a "baobaofilter"
	 * broadcast whose "opertype" extra is the number as text: 1 after an update, 2 after a
	 * selection.
	 */
	private void SendChangeInfo(String strID,String strNicheng,String strShengri,String strXingbie,int nOperType )
	{
		 Constant.BAOBAO_BBID = strID;
		 Constant.BAOBAO_NAME = strNicheng;
		 Constant.BAOBAO_SHENGRI = strShengri;
		 Constant.BAOBAO_XINGBIE = strXingbie;
		 Intent intent=new Intent(); 
		 intent.setAction("baobaofilter");
		 intent.putExtra("opertype", String.valueOf(nOperType));
		 sendBroadcast(intent);
	}
	
	/**
	 * Writes the five edited fields; the id column is not put into the values, so the database
	 * assigns it on insert.
	 */
	private void SaveInfo(){
		 ContentValues cv = new ContentValues();
		 String strbbid = editbbid.getText().toString();
		 String strNicheng = editnicheng.getText().toString();
		 String strXingbie = editXingbie.getText().toString();
		 String strShengri = editShengri.getText().toString();
		 String strShenggao = editshenggao.getText().toString();
		 String strTichong = edittichong.getText().toString();
		 cv.put("nicheng", strNicheng);
		 cv.put("xingbie", strXingbie);
		 cv.put("shengri", strShengri);
		 cv.put("shenggao", strShenggao);
		 cv.put("tichong",strTichong);	
		 
		 if(bIsEmptyID){
			 // insert returns the new row id, or -1 on failure, and that value becomes the key of
			 // the head image row; the insert path sends no broadcast.
			 long bbid = mydb.insert("dbbaobao", "nicheng", cv);
			 strbbid = String.valueOf(bbid);
			 saveHeadImg(strbbid);
		 }
		 else{
			 String strwhere = "id=" + strbbid;
			 mydb.update("dbbaobao", cv, strwhere, null);
			 saveHeadImg(strbbid);
			 // Broadcasts only when the edited record is the one held in Constant, or when the
			 // screen was opened without a "field_id".
			 if(strbbid.equals(Constant.BAOBAO_BBID) || strIntentID==null || strIntentID.isEmpty())
				 SendChangeInfo(strbbid,strNicheng,strShengri,strXingbie,1);
		 }
	}
	
	/**
	 * Removes the dbbaobao row whose id is in the id field.
	 */
	private void DeleteInfo(){
		 ContentValues cv = new ContentValues();
		 String strbbid = editbbid.getText().toString();
		 String where = "id=?";
		 mydb.delete("dbbaobao", where, new String[]{strbbid});
	}
	
	private void setDateTime(){
		Calendar c = Calendar.getInstance();  
        mYear = c.get(Calendar.YEAR);       
        mMonth = c.get(Calendar.MONTH);  
        mDay = c.get(Calendar.DAY_OF_MONTH);    
        updateDateDisplay();  
	}
	
	/**
	 * Formats the date as year-month-day with a two-digit month and day; month index 2 and day 5
	 * give "-03-05" at the end, since Calendar months start at 0.
	 */
	private void updateDateDisplay(){  
        editShengri.setText(new StringBuilder().append(mYear).append("-")  
            .append((mMonth + 1)<10?"0"+(mMonth+1):(mMonth+1)) .append("-")
            .append((mDay < 10) ? "0" + mDay : mDay));  
		
	}

	/**
	 * Builds the date picker only for DATE_DIALOG_ID and returns null for any other id.
	 */
	@Override  
    protected Dialog onCreateDialog(int id) {  
        Dialog dialog = null;  
        switch (id) {  
        case DATE_DIALOG_ID:  
            dialog =    
                new DatePickerDialog(this,  
                mDateSetListener,  
                mYear, mMonth, mDay);  
            break;  
        default:  
            break;  
        }  
        return dialog;  
    }  
      
    /**
     * showDialog caches the dialog from onCreateDialog. Resetting it here makes each opening start
     * at mYear/mMonth/mDay: today at first, then the last date picked, not the stored birthday.
     */
    @Override  
    protected void onPrepareDialog(int id, Dialog dialog) {  
        switch (id) {  
        case DATE_DIALOG_ID:  
            ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);  
            break;  
        default:  
            break;  
        } 
       
    } 
    
    
    /**
     * 从相册中获取头像
     */
    private void choseHeadImageFromGallery() {
        // ACTION_GET_CONTENT with an image type lets any image provider answer; the chosen Uri
        // comes back under CODE_GALLERY_REQUEST.
        Intent intentFromGallery = new Intent();
        // 设置文件类型
        intentFromGallery.setType("image/*");
        intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
    }
    
    /**
     * 从相机中获取头像
     */
    private void choseHeadImageFromCameraCapture() {
        // Without mounted storage the camera gets no EXTRA_OUTPUT, and the camera branch of
        // onActivityResult then only shows a toast.
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可以用，可用进行存储
        if (hasSdcard()) {

            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(), IMAGE_FILE_NAME)));
        }
        startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
    }
    
	/**
	 * A cancelled result stops here with a toast and skips super. Otherwise gallery and camera
	 * results both go through cropRawPhoto, and the crop result carries the bitmap that
	 * setImageToHeadView keeps.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 用户没有进行有效的设置操作，返回 Cancel操作
        if (resultCode == RESULT_CANCELED){
            Toast.makeText(getApplication(),"取消",Toast.LENGTH_LONG).show();
        }
	        else {
	            switch (requestCode) {
	                case CODE_GALLERY_REQUEST:		
	                	cropRawPhoto(data.getData());
	                    break;
	                case CODE_CAMERA_REQUEST:
	                    if (hasSdcard()) {
	                        File tempFile = new File(
	                                Environment.getExternalStorageDirectory(),
	                                IMAGE_FILE_NAME);
	                        // Reads the file that choseHeadImageFromCameraCapture told the camera
	                        // to write.
	                        cropRawPhoto(Uri.fromFile(tempFile));
	                    } else {
	                        Toast.makeText(getApplication(),"没有SDCard!",Toast.LENGTH_LONG).show();
	                    }
	                    
	                    break;
	                case CODE_RESULT_REQUEST:
	                	if (data != null) {
	                        setImageToHeadView(data);
	                    }
	                	break;
	            }
	
	            super.onActivityResult(requestCode, resultCode, data);
	        }
	    }
	    
	/**
	 * Asks a crop activity for a square 150 by 150 image; "return-data" requests the bitmap in the
	 * result extras under "data" rather than in a file.
	 */
	public void cropRawPhoto(Uri uri) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        // 设置裁剪
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", output_X);
        intent.putExtra("outputY", output_Y);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, CODE_RESULT_REQUEST);
    }
    
    
    /**
     * Keeps the unrounded bitmap in m_photo for saving, while the view shows the copy returned by
     * HelperUtil.toRoundBitmap.
     */
    private void setImageToHeadView(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            m_photo = extras.getParcelable("data");
            Bitmap bmpRs = HelperUtil.toRoundBitmap(m_photo);//yuanxing
            imgHead.setImageBitmap(bmpRs);
        }
    }
    
    /**
     * 检查设备是否存在SDCard的工具方法
     * @return
     */
    public static boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts, so storage that is read-only or removed returns false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // 有存储的SDCard
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Shows the stored head image for the id: the blob of the first dbTouxiang row is decoded,
     * passed through HelperUtil.toRoundBitmap and put in imgHead. With no row or a failed query,
     * the current image stays and the exception is printed.
     */
    public void getPhoto(String strbbid){   
        String strSQL = "SELECT photo FROM dbTouxiang where bbid=" + strbbid;  
        byte[] photo = null;  
        try {  
            Cursor mCursor = mydb.rawQuery(strSQL, null);  
            if (mCursor != null && mCursor.moveToFirst()) {  
                photo = mCursor.getBlob(mCursor.getColumnIndex("photo")); // 图片  
            }  
            if (mCursor != null) {  
                mCursor.close();  
            }  
            if (photo != null) {  
                ByteArrayInputStream bais = new ByteArrayInputStream(photo);  
                Bitmap    bmp = BitmapFactory.decodeStream(bais);  
                Bitmap bmpRs = HelperUtil.toRoundBitmap(bmp);
                imgHead.setImageBitmap(bmpRs);
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
       
    }  
    
    /**
     * Replaces the head image row for the id: existing dbTouxiang rows are deleted, then one row
     * holding the bitmap as PNG is inserted. The two steps have separate try blocks, so a failed
     * delete still lets the insert run.
     */
    public void saveHeadImg(String strbbid) {
    	if(m_photo!=null){
    		//del
	         try {
	            ContentValues values = new ContentValues();
	            ByteArrayOutputStream os = new ByteArrayOutputStream();  
	            m_photo.compress(Bitmap.CompressFormat.PNG, 100, os);  
	            values.put("photo", os.toByteArray()); 
	            //删除之前的数据
	            String strwhere = "bbid=" + strbbid;
	            mydb.delete("dbTouxiang", strwhere, null);
	         } catch (Exception e) {  
	               e.printStackTrace();  
	         }  
	      //add
	     try {  
	          ContentValues values = new ContentValues();  	
	          ByteArrayOutputStream os = new ByteArrayOutputStream();  
	          m_photo.compress(Bitmap.CompressFormat.PNG, 100, os);  
	          values.put("bbid", strbbid);  
	          values.put("photo", os.toByteArray());  
	          mydb.insert("dbTouxiang", "bbid", values);  
	        } catch (Exception e) {  
	             e.printStackTrace();  
	        }  
    	}
    } 
	
	/**
	 * Handles all eight clickable views by comparing them with the fields; the three finishing
	 * buttons return RESULT_OK with an "opertype" extra, "1" for save and delete and "2" for
	 * select.
	 */
	private final class MyClickListener implements View.OnClickListener{
		/**
		 * 主页面Button控件监听事件
		 */
		@Override
		public void onClick(View v) {
			if(v==btnBack){
				finish();
			}
			else if(v==btnCommit){
				 SaveInfo();
				 Toast.makeText(MyInfoEditActivity.this, "保存成功", 5).show();
				 Intent intent = new Intent();
			     Bundle bundle = new Bundle();  
			     bundle.putString("opertype", "1");
			     intent.putExtras(bundle);
			     setResult(RESULT_OK, intent);
					
				finish();
			}
			else if(v==btnDelete){
				 String strNicheng = editnicheng.getText().toString();
				 Toast.makeText(MyInfoEditActivity.this, "删除用户：" + strNicheng, 5).show();
				 DeleteInfo();
				 Intent intent = new Intent();
			     Bundle bundle = new Bundle();  
			     bundle.putString("opertype", "1");
			     intent.putExtras(bundle);
			     setResult(RESULT_OK, intent);
				finish();
			}
			else if(v==btnSelect){
				 // Selecting stores this id as "bbid" in myconfig, which InitData falls back to
				 // when no "field_id" is given.
				 String strbbid = editbbid.getText().toString();
				 //保存到配置文件
				 SharedPreferences sp =currActivity.getSharedPreferences("myconfig",
							currActivity.MODE_PRIVATE);
					SharedPreferences.Editor editor=sp.edit();  
					editor.putString("bbid", strbbid);  	    		  
					editor.commit();
				 String strNicheng = editnicheng.getText().toString();
				 String strXingbie = editXingbie.getText().toString();
				 String strShengri = editShengri.getText().toString();
				 SendChangeInfo(strbbid,strNicheng,strShengri,strXingbie,2);
				 Toast.makeText(MyInfoEditActivity.this, "选择用户：" + strNicheng, 5).show();
				  Intent intent = new Intent();
				      Bundle bundle = new Bundle();  
				      bundle.putString("opertype", "2");
				      intent.putExtras(bundle);
				      setResult(RESULT_OK, intent);
				finish();
			}
			else if(v==editXingbie){
				// The text of the picked item becomes the field text, and SaveInfo stores it as it
				// is.
				final String[] arrayGender = {"男","女"};   
			    AlertDialog ad = new AlertDialog.Builder(MyInfoEditActivity.this)  
			    .setTitle("修改性别")  
			    .setItems(arrayGender,    
			                    new DialogInterface.OnClickListener() {
			                        public void onClick(DialogInterface dialog, int which) {  
			                            editXingbie.setText(arrayGender[which]);  
			                        }  
			                    }) .create();
			    ad.show();
				
			}
			else if(v==editShengri){
				// Opens the date picker by sending a message to dateandtimeHandler instead of
				// calling showDialog here.
				Message msg = new Message();  
	            msg.what = SHOW_DATAPICK;  
	            dateandtimeHandler.sendMessage(msg); 
				
			}
			else if(v==tvAddHead||v==imgHead){
				final String[] arrayPick = {"拍照","从相册中选择图片","回到默认","取消"};
				AlertDialog ad = new AlertDialog.Builder(MyInfoEditActivity.this)  
			    .setTitle("请选择")  
			    .setItems(arrayPick,    
			                    new DialogInterface.OnClickListener() {
			                        public void onClick(DialogInterface dialog, int which) {  
			                        	if(arrayPick[which].equals("拍照")){
			                        		choseHeadImageFromCameraCapture();
			                        	}
			                        	else if(arrayPick[which].equals("从相册中选择图片")){
			                        		choseHeadImageFromGallery();
			                        	}
			                        	else if(arrayPick[which].equals("回到默认")){
			                        		// Clearing m_photo stops a later save from writing the
			                        		// dropped image back; the default drawable depends on
			                        		// whether the field text equals "男".
			                        		m_photo = null;
			                        		if(editXingbie.getText().toString().equals("男"))
			                        			imgHead.setImageResource(R.drawable.head_dad);
			                        		else
			                        			imgHead.setImageResource(R.drawable.head_girl);
			                        		//在数据库中删除改图片
			                        		try{
			                        			// The stored row is deleted at once rather than at
			                        			// save time; an empty id field skips the delete.
			                        			String strbbid = editbbid.getText().toString();
			                        			if(!strbbid.isEmpty()){
			                        				String strSQL = "delete from dbTouxiang where bbid =" + strbbid;
			                        				mydb.execSQL(strSQL);
			                        			}			                        			
			                        		}catch (Exception e) {  
			                        			e.printStackTrace(); 
			                        		}
			                        	}
			                        }  
			                       
			                    }) .create();
			    ad.show();
			}
		}
		
	}
	
}
