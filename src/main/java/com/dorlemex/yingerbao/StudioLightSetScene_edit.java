/*
 * Loads one dbStudioScene row, chosen by the "id" extra, into the name and memo fields. Save
 * updates that row and delete removes it. Both then open StudioLightSetActivity_lm with win set to
 * "scene" and strGroupID as the id, leaving this screen on the stack.
 */
package com.dorlemex.yingerbao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.cyletor.bleconnet.MyDBOpenHelper;

public class StudioLightSetScene_edit extends Activity implements View.OnClickListener{
    private Button btnsave;
    private Button btndelete;
    private Button btnBack;

    private EditText editname, editmemo;

    private MyDBOpenHelper mydbhelper;
    private SQLiteDatabase mydb;
    private String strID = "", strGroupID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.filmdevicegroup_edit);

        btnBack = (Button) findViewById(R.id.button_pp_back);
        btnBack.setOnClickListener(this);
        btnsave = (Button) findViewById(R.id.filmnetgroupedit_save);
        btnsave.setOnClickListener(this);
        btndelete = (Button) findViewById(R.id.filmnetgroupedit_delete);
        btndelete.setOnClickListener(this);
        editname = (EditText) findViewById(R.id.filmnetgroupedit_name);
        editmemo = (EditText) findViewById(R.id.filmnetgroupedit_memo);

        Intent intent = getIntent();
        if(intent != null){
            // Without an "id" extra strID becomes null, and InitData then loads nothing.
            strID = intent.getStringExtra("id");
        }

        mydbhelper = new MyDBOpenHelper(StudioLightSetScene_edit.this, "SysData.db", null, 1);
        mydb = mydbhelper.getWritableDatabase();
        // 初始化数据
        InitData();
    }

    @Override
    public void onClick(View v){
        String strwhere;
        int nID = v.getId();
        switch (nID) {
            case R.id.button_pp_back:
                finish();
                break;
            case R.id.filmnetgroupedit_save:
                String name = editname.getText().toString();
                String memo = editmemo.getText().toString();

                ContentValues cv = new ContentValues();
                cv.put("name", name);
                cv.put("memo", memo);

                strwhere = "id=?";
                // Only name and memo change; the row is matched by strID.
                mydb.update("dbStudioScene", cv, strwhere, new String[]{String.valueOf(strID)});

                Intent studio = new Intent(StudioLightSetScene_edit.this, StudioLightSetActivity_lm.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", strGroupID);
                bundle.putString("win", "scene");
                studio.putExtras(bundle);
                startActivityForResult(studio, 1);

                break;
            case R.id.filmnetgroupedit_delete:
                strwhere = "id=?";
                // Only the dbStudioScene row is removed here; this code does not touch
                // dbStudioScene_Member.
                mydb.delete("dbStudioScene", strwhere, new String[]{String.valueOf(strID)});

                Intent studioD = new Intent(StudioLightSetScene_edit.this, StudioLightSetActivity_lm.class);
                Bundle bundleD = new Bundle();
                bundleD.putString("id", strGroupID);
                bundleD.putString("win", "scene");
                studioD.putExtras(bundleD);
                startActivityForResult(studioD, 1);

                break;
        }
    }

    // 初始化数据
    private void InitData(){
        // Starting from 1=0 makes the query match nothing when strID is null or empty, so the
        // fields stay as laid out. With an id the clause becomes 1=0 or id=?, which matches just
        // that id. whereArgs stays null when there is no placeholder to fill.
        String where = "1=0";
        String[] whereArgs = null;
        if(strID != null && strID.isEmpty() == false) { where += " or id=?"; whereArgs = new String[]{strID}; }

        String strsql = "select id,name,memo from dbStudioScene where " + where;
        Cursor cur = mydb.rawQuery(strsql, whereArgs);
        // Only the first matching row fills the form.
        if(cur != null && cur.moveToNext()){
            String strName = cur.getString(1);
            String strMemo = cur.getString(2);

            editname.setText(strName);
            editmemo.setText(strMemo);
        }
        // The cursor is closed whether or not a row was found.
        if(cur != null) cur.close();
    }
}
