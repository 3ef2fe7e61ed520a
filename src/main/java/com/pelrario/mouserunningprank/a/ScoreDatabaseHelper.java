/*
 * SQLiteOpenHelper for the score database: it creates scoreTable from ScoreSchema on first open
 * and logs each database request before delegating. The factory argument is ignored and null is
 * passed, so default cursors are used.
 */
package com.pelrario.mouserunningprank.a;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ScoreDatabaseHelper extends SQLiteOpenHelper {

    public ScoreDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context,name,null,version);
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        Log.i("DatabaseHelper","In getReadableDatabase method");
        return super.getReadableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        Log.i("DatabaseHelper","In getWritableDatabase method");
        return super.getWritableDatabase();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("DatabaseHelper","OnCreate");
        // SQLiteOpenHelper runs this only when the database file is first created.
        db.execSQL(ScoreSchema.createTableSql);
    }
}
