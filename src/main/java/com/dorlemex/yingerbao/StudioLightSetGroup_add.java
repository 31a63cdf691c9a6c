/*
 * Form for a new studio group: the save button inserts its name and memo into dbStudioGroup, then
 * starts StudioLightSetActivity_lm with the id that came in this activity's intent; the back
 * button just finishes.
 */
package com.dorlemex.yingerbao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.cyletor.bleconnet.MyDBOpenHelper;

public class StudioLightSetGroup_add extends Activity implements View.OnClickListener {


    private Button btnBack=null;
    private Button btnadd=null;
    private EditText editname=null;
    private EditText editmemo = null;


    private SQLiteDatabase mydb;
    private MyDBOpenHelper mydbhelper;

    /**
     * Taken from the "id" extra and only passed on; it plays no part in the insert.
     */
    private String strIntentID="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.studiogroup_add);
        btnBack = (Button) findViewById(R.id.button_pp_back);
        btnBack.setOnClickListener(this);

        btnadd = (Button) findViewById(R.id.filmnetgroupadd_save);
        btnadd.setOnClickListener(this);

        editname = (EditText) findViewById(R.id.filmnetgroupadd_name);
        editmemo = (EditText) findViewById(R.id.filmnetgroupadd_memo);

        Intent intent = this.getIntent();
        if (intent!=null){
            strIntentID = intent.getStringExtra("id");
        }
        mydbhelper=new MyDBOpenHelper(this,"SysData.db",null,1);
        mydb= mydbhelper.getWritableDatabase();

    }

    @Override
    public void onClick(View v) {
        int nID = v.getId();
        switch (nID) {
            case R.id.button_pp_back:
                finish();
                break;
            // Whatever is typed is saved, empty fields included; nothing is checked before the
            // insert.
            case R.id.filmnetgroupadd_save: {
                //添加分组信息
                String name=editname.getText().toString();
                String memo=editmemo.getText().toString();

                ContentValues cv = new ContentValues();
                cv.put("name", name);
                cv.put("memo",memo);
                // name is the null-column argument of insert, used only when the values are empty,
                // which they never are here.
                mydb.insert( "dbStudioGroup", "name", cv);

                //返回上级窗口并开启设置灯光页面
                Intent studio = new Intent(StudioLightSetGroup_add.this,StudioLightSetActivity_lm.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", strIntentID);
                studio.putExtras(bundle);
                // Started for a result with request code 1 while this form stays on the back
                // stack, since finish is not called.
                startActivityForResult(studio,1);
                }
                break;
        }
    }

}
