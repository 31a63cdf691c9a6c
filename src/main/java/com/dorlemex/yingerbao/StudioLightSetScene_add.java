/*
 * Saves a new scene's name and memo into dbStudioScene, then opens StudioLightSetActivity_lm with
 * the id this screen was started with. Back only finishes, which returns to the caller; when the
 * scene list started it, that list reloads in onActivityResult.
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

public class StudioLightSetScene_add extends Activity implements View.OnClickListener{
    private Button btnadd;
    private Button btnBack;
    private EditText editname, editmemo;

    private MyDBOpenHelper mydbhelper;
    private SQLiteDatabase mydb;
    private String strIntentID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.filmdevicegroup_add);

        btnBack = (Button) findViewById(R.id.button_pp_back);
        btnBack.setOnClickListener(this);
        btnadd = (Button) findViewById(R.id.filmnetgroupadd_save);
        btnadd.setOnClickListener(this);
        editname = (EditText) findViewById(R.id.filmnetgroupadd_name);
        editmemo = (EditText) findViewById(R.id.filmnetgroupadd_memo);

        Intent intent = getIntent();
        if(intent != null){
            // strIntentID is only forwarded; without an "id" extra it is null.
            strIntentID = intent.getStringExtra("id");
        }

        mydbhelper = new MyDBOpenHelper(StudioLightSetScene_add.this, "SysData.db", null, 1);
        mydb = mydbhelper.getWritableDatabase();
    }

    @Override
    public void onClick(View v){
        int nID = v.getId();
        switch (nID) {
            case R.id.button_pp_back:
                finish();
                break;
            case R.id.filmnetgroupadd_save:
                String name = editname.getText().toString();
                String memo = editmemo.getText().toString();

                ContentValues cv = new ContentValues();
                cv.put("name", name);
                cv.put("memo", memo);
                // The new row's id is not read back. "name" is the column that SQLite may set to
                // null if the values were empty.
                mydb.insert("dbStudioScene", "name", cv);

                Intent studio = new Intent(StudioLightSetScene_add.this, StudioLightSetActivity_lm.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", strIntentID);
                studio.putExtras(bundle);
                // This screen is not finished here, so it stays under the activity it opens.
                startActivityForResult(studio, 1);

                break;
        }
    }

}
