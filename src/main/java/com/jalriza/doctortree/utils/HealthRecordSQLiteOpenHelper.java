/*
 * Creates a local SQLite database with a single table that pairs an attachment id with a local
 * file path.
 */
package com.jalriza.doctortree.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HealthRecordSQLiteOpenHelper  extends SQLiteOpenHelper{
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "heal_record.db";
    public static final String TABLE_NAME_ATTACH_TABLE = "attach_sound";
    public static final String CULUMN_NAME_ATTACH_ID = "attach_id";
    public static final String CULUMN_NAME_FILE_ADDR = "local_file";
    
    /**
     * The name, factory and version arguments are ignored, so this constructor gives the same
     * database as the one-argument form.
     */
    public HealthRecordSQLiteOpenHelper(Context context, String name,
    		SQLiteDatabase.CursorFactory factory, int version) {
    	super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    public HealthRecordSQLiteOpenHelper(Context context){
        super(context,DATABASE_NAME, null,DATABASE_VERSION); 
    }
    
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The attach_id column is UNIQUE, so inserting a second row with the same id fails under
		// SQLite's default conflict handling.
		String sql = "CREATE TABLE IF NOT EXISTS" +
				" " + TABLE_NAME_ATTACH_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						CULUMN_NAME_ATTACH_ID + " UNIQUE, " +
								CULUMN_NAME_FILE_ADDR + ")";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
		
	}

}
