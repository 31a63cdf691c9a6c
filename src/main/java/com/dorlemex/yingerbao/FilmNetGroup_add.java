/*
 * Adds a network group: the save button inserts the typed name and memo as a new row of
 * dbFilmNetGroup in SysData.db and then opens FilmGroupAdminiActivity_lm, while the back button
 * just finishes.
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

public class FilmNetGroup_add extends Activity implements View.OnClickListener{
    //菜单按钮
    private Button btnBack;
    private Button btnadd;

    private EditText editname,editmemo;

    private MyDBOpenHelper mydbhelper;
    private SQLiteDatabase mydb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.filmnetgroup_add);

        btnBack = (Button)findViewById(R.id.button_pp_back);
        btnBack.setOnClickListener(this);
        btnadd = (Button)findViewById(R.id.filmnetgroupadd_save);
        btnadd.setOnClickListener(this);

        editname = (EditText)findViewById(R.id.filmnetgroupadd_name);
        editmemo = (EditText)findViewById(R.id.filmnetgroupadd_memo);

        // The database stays open for the activity's life so the save handler can write to it.
        mydbhelper = new MyDBOpenHelper(this,"SysData.db",null,1);
        mydb = mydbhelper.getWritableDatabase();
    }

    @Override
    public void onClick(View v) {
        int nID = v.getId();
        switch (nID) {
            case R.id.button_pp_back:
                finish();
                break;
            case R.id.filmnetgroupadd_save:
                // Text is inserted as typed, with no check for a blank or repeated name.
                String name = editname.getText().toString();
                String memo = editmemo.getText().toString();
                ContentValues cv = new ContentValues();
                cv.put("name", name);
                cv.put("memo", memo);
                mydb.insert("dbFilmNetGroup", "name", cv);

                // The list screen is started on top instead of this activity finishing, so this
                // screen stays beneath it on the back stack.
                Intent film = new Intent(FilmNetGroup_add.this, FilmGroupAdminiActivity_lm.class);
                startActivityForResult(film, 1);
                break;
        }
    }
}
