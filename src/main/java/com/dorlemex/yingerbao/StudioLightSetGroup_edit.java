/*
 * Edits or deletes one row of dbStudioGroup, found by the "id" extra of the starting intent.
 * InitData fills the two fields from that row. Save updates name and memo by id and delete removes
 * the row, and both then start StudioLightSetActivity_lm in "group" mode; the back button only
 * finishes.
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

public class StudioLightSetGroup_edit extends Activity implements View.OnClickListener {


    private Button btnBack=null;
    private Button btnsave=null;
    private Button btndelete=null;
    private EditText editname=null;
    private EditText editmemo = null;


    private SQLiteDatabase mydb;
    private MyDBOpenHelper mydbhelper;

    /**
     * Null when the intent lacks the "id" extra; InitData then loads nothing.
     */
    private String strID="";
    private String strGroupID="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.studiogroup_edit);
        btnBack = (Button) findViewById(R.id.button_pp_back);
        btnBack.setOnClickListener(this);

        btnsave = (Button) findViewById(R.id.filmnetgroupedit_save);
        btnsave.setOnClickListener(this);

        btndelete = (Button) findViewById(R.id.filmnetgroupedit_delete);
        btndelete.setOnClickListener(this);

        editname = (EditText) findViewById(R.id.filmnetgroupedit_name);
        editmemo = (EditText) findViewById(R.id.filmnetgroupedit_memo);



        Intent intent = this.getIntent();
        if (intent!=null){
            strID = intent.getStringExtra("id");
        }
        mydbhelper=new MyDBOpenHelper(this,"SysData.db",null,1);
        mydb= mydbhelper.getWritableDatabase();

        // Needs the database opened just above.
        InitData();
    }

    @Override
    public void onClick(View v) {
        int nID = v.getId();
        switch (nID) {
            case R.id.button_pp_back:
                finish();
                break;
            case R.id.filmnetgroupedit_save: {
                //修改分组信息
                String name=editname.getText().toString();
                String memo=editmemo.getText().toString();

                ContentValues cv = new ContentValues();
                cv.put("name", name);
                cv.put("memo",memo);
                String strwhere = "id=?";
                // String.valueOf leaves a String as it is but turns null into "null", which then
                // serves as the id to match.
                mydb.update("dbStudioGroup", cv, strwhere, new String[]{String.valueOf(strID)});

                Intent studio = new Intent(StudioLightSetGroup_edit.this,StudioLightSetActivity_lm.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", strGroupID);
                // The "win" value chooses the page of the target activity; both buttons send
                // "group".
                bundle.putString("win","group");
                studio.putExtras(bundle);
                startActivityForResult(studio,1);
            }
            break;
            case R.id.filmnetgroupedit_delete:
            {
                String strwhere = "id=?";
                mydb.delete("dbStudioGroup", strwhere, new String[]{String.valueOf(strID)});

                Intent studio = new Intent(StudioLightSetGroup_edit.this,StudioLightSetActivity_lm.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", strGroupID);
                bundle.putString("win","group");
                studio.putExtras(bundle);
                startActivityForResult(studio,1);

            }
            break;
        }
    }

    private void InitData() {
        // The where clause starts as "1=0", which matches nothing, so without an id the query
        // returns no rows and the fields keep their layout text. With an id it becomes "1=0 or
        // id=?", which matches just that id.
        String where = "1=0";
        String[] args = null;

        if(strID!=null&&!strID.isEmpty())
        {
            where=where + " or id=?";
            args = new String[]{strID};
        }

        String strsql = "select id,name,memo" +
                " from dbStudioGroup" +
                " where " + where;

        Cursor cur = mydb.rawQuery(strsql, args);
        // Only the first row is used; break leaves the loop after it.
        while (cur != null && cur.moveToNext()) {
            String strName = cur.getString(1);
            String strMemo = cur.getString(2);

            editname.setText(strName);
            editmemo.setText(strMemo);
            break;
        }
        if (cur != null) cur.close();
    }


}
