/*
 * Edits or deletes one network group, chosen by the "id" extra of the starting intent. onCreate
 * reads the id, opens SysData.db and fills the name and memo fields from the matching
 * dbFilmNetGroup row. Save updates that row by id and delete removes it; both then start
 * FilmGroupAdminiActivity_lm.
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

public class FilmNetGroup_edit extends Activity implements View.OnClickListener{
    //菜单按钮
    private Button btnBack;
    private Button btnsave;
    private Button btndelete;

    private EditText editname,editmemo;

    private MyDBOpenHelper mydbhelper;
    private SQLiteDatabase mydb;
    /**
     * Holds the "id" extra, which is null when the intent carries no such extra.
     */
    private String strIntentID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.filmnetgroup_edit);

        btnBack = (Button)findViewById(R.id.button_pp_back);
        btnBack.setOnClickListener(this);
        btnsave = (Button)findViewById(R.id.filmnetgroupedit_save);
        btnsave.setOnClickListener(this);
        btndelete = (Button)findViewById(R.id.filmnetgroupedit_delete);
        btndelete.setOnClickListener(this);

        editname = (EditText)findViewById(R.id.filmnetgroupedit_name);
        editmemo = (EditText)findViewById(R.id.filmnetgroupedit_memo);

        Intent intent = getIntent();
        if(intent!=null) strIntentID = intent.getStringExtra("id");

        mydbhelper = new MyDBOpenHelper(this,"SysData.db",null,1);
        mydb = mydbhelper.getWritableDatabase();

        InitData();
    }

    @Override
    public void onClick(View v) {
        Intent film;
        int nID = v.getId();
        String strwhere,name,memo;
        ContentValues cv;

        switch (nID) {
            case R.id.button_pp_back:
                finish();
                break;
            case R.id.filmnetgroupedit_save:

                name = editname.getText().toString();
                memo = editmemo.getText().toString();
                cv = new ContentValues();
                cv.put("name", name);
                cv.put("memo", memo);

                strwhere = "id=?";
                // Every row with this id gets the field texts; a null id passes through
                // String.valueOf as the text "null".
                mydb.update("dbFilmNetGroup", cv, strwhere, new String[]{String.valueOf(strIntentID)});

                // As after delete, the list screen is started on top of this one instead of this
                // activity finishing.
                film = new Intent(FilmNetGroup_edit.this, FilmGroupAdminiActivity_lm.class);
                startActivityForResult(film, 1);
                break;
            case R.id.filmnetgroupedit_delete:

                strwhere = "id=?";
                // Removes the row without asking for confirmation.
                mydb.delete("dbFilmNetGroup", strwhere, new String[]{String.valueOf(strIntentID)});

                film = new Intent(FilmNetGroup_edit.this, FilmGroupAdminiActivity_lm.class);
                startActivityForResult(film, 1);
                break;
        }
    }

    private  void InitData()
    {
        // "1=0" matches nothing, so with a null or empty id the query returns no rows and the
        // fields keep their layout text; with an id the clause becomes "1=0 or id=?" and selects
        // that row.
        String where = "1=0";
        String[] args = null;

        if(strIntentID!=null && strIntentID.isEmpty()==false)
        {
            where = where + " or id=?";
            args = new String[]{strIntentID};
        }

        String strsql = "select id,name,memo from dbFilmNetGroup where "+where;
        Cursor cur = mydb.rawQuery(strsql, args);
        // Only the first matching row is shown.
        if(cur!=null && cur.moveToNext())
        {
            String id = cur.getString(0);
            String strName = cur.getString(1);
            String strMemo = cur.getString(2);

            editname.setText(strName);
            editmemo.setText(strMemo);
        }
        if(cur!=null) cur.close();
    }
}
