/*
 * Creates the SysData.db schema when the database is first opened: lighting group, member, preset
 * and effect tables, plus the tables MyBusinessService writes. SQLiteOpenHelper runs onCreate only
 * when the file does not yet exist, so edits to these statements reach new installs only.
 * onUpgrade is empty, so a version change leaves existing tables as they were created. Most
 * columns are VARCHAR, which SQLite gives text affinity, so values such as light or powersize come
 * back as strings.
 */
package com.cyletor.bleconnet;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBOpenHelper extends SQLiteOpenHelper {

	/**
	 * All arguments pass straight through. MyBusinessService opens SysData.db at version 1 with no
	 * cursor factory.
	 */
	public MyDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		db.execSQL("CREATE TABLE dbFilmNetGroup("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name VARCHAR(20), "
                + "memo VARCHAR(50), "
                + "childcount VARCHAR(10))");
		
		// groupid is plain text with no foreign key, so the schema itself does not tie members to
		// dbFilmNetGroup rows.
		db.execSQL("CREATE TABLE dbFilmNetGroup_Member("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "groupid VARCHAR(20), "
                + "blename VARCHAR(20), "
                + "powertype VARCHAR(10), "
                + "powersize VARCHAR(10))");
		
		db.execSQL("CREATE TABLE dbFilmDeviceGroup("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "groupid VARCHAR(20),"
				+ "name VARCHAR(20), "
				+ "memo VARCHAR(50))");
		
		// Each row keeps a named set of light, colortmp and rgb_r, rgb_g and rgb_b values, all as
		// text.
		db.execSQL("CREATE TABLE dbFilmLightSet("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name VARCHAR(20),"
				+ "light VARCHAR(10),"
				+ "colortmp VARCHAR(10),"
				+ "colorh VARCHAR(10),"
				+ "colors VARCHAR(10),"
				+ "colorl VARCHAR(10),"
				+ "rgb_r VARCHAR(10),"
				+ "rgb_g VARCHAR(10),"
				+ "rgb_b VARCHAR(10))");

		db.execSQL("CREATE TABLE dbFilmEffectSet("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name VARCHAR(20), "
				+ "effect VARCHAR(10))");
				
		db.execSQL("CREATE TABLE dbFilmEffectParam("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "effectNo VARCHAR(10),"
                + "effectName VARCHAR(10),"
				+ "light VARCHAR(10),"
				+ "colortmp VARCHAR(10),"
				+ "speed VARCHAR(10),"
				+ "interval VARCHAR(10),"
				+ "mode VARCHAR(10))");

		db.execSQL("CREATE TABLE dbStudioGroup("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name VARCHAR(20), "
                + "memo VARCHAR(50), "
                + "childcount VARCHAR(10))");
		
		db.execSQL("CREATE TABLE dbStudioGroup_Member("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "groupid VARCHAR(20), "
                + "blename VARCHAR(20), "
                + "light VARCHAR(10), "
                + "colortmp VARCHAR(10))");
				
		db.execSQL("CREATE TABLE dbStudioScene("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name VARCHAR(20), "
                + "memo VARCHAR(50), "
                + "childcount VARCHAR(10))");
		
		db.execSQL("CREATE TABLE dbStudioScene_Member("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "groupid VARCHAR(20), "
                + "blename VARCHAR(20), "
                + "light VARCHAR(10), "
                + "colortmp VARCHAR(10))");
		
		// The baby monitor's tables. Several screens read dbbaobao, dbpinpai and dbJinRi* by column
		// index from select *, so the column order here is part of their contract.
		db.execSQL("CREATE TABLE dbbaobao("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "nicheng VARCHAR(20), "
                + "memo VARCHAR(50), "
                + "xingbie VARCHAR(10), "
                + "shengri VARCHAR(20), "
                + "shenggao VARCHAR(10), "
                + "tichong VARCHAR(10))");
		
		db.execSQL("CREATE TABLE dbpinpai("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "nicheng VARCHAR(20))");
		
		// MyBusinessService keeps one row per day and bbid by selecting on time (yyyy-MM-dd) and
		// bbid before inserting. The schema has no unique index on those columns, so that select
		// is what keeps rows single.
		db.execSQL("CREATE TABLE dbJinRiNN("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "JinRiNN INTEGER, "
                + "time VARCHAR(20), "
                + "bbid INTEGER)");
		
		// Same shape and upsert pattern as dbJinRiNN, holding the JinRiYL count.
		db.execSQL("CREATE TABLE dbJinRiYL("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "JinRiYL INTEGER, "
                + "time VARCHAR(20), "
                + "bbid INTEGER)");
		
		// Receives one row per counted rise, with the reading as text and time as a full
		// yyyy-MM-dd HH:mm:ss timestamp.
		db.execSQL("CREATE TABLE dbNiaoNiao("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "WenDu VARCHAR(10), "
                + "ShuDu VARCHAR(10), "
                + "time VARCHAR(20), "
                + "bbid INTEGER)");
		
		// Same statement as HomeFragment's fallback, which a new install never reaches.
		db.execSQL("CREATE TABLE dbTouxiang(id INTEGER PRIMARY KEY AUTOINCREMENT, bbid INTEGER, photo BINARY)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
