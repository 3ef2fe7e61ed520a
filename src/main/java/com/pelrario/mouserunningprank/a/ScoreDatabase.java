/*
 * Lazily created singleton around one writable SQLite database, score.db, which the constructor
 * opens through ScoreDatabaseHelper. insertScore adds a row stamped with the current local time as
 * text; getAllScores reads every row, highest score first, into Score objects; getHighScore scans
 * the rows for the largest value. The Context passed on the first getInstance call is the one
 * kept, and later ones are ignored.
 */
package com.pelrario.mouserunningprank.a;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScoreDatabase {

    private SQLiteDatabase database;
    private Context context;
    private static ScoreDatabase instance;

    private ScoreDatabase(Context context) {
        Log.i("DatabaseHandler","In ctr");
        this.context = context;
        ScoreDatabaseHelper dbHelper = new ScoreDatabaseHelper(this.context,"score.db",null,1);
        database = dbHelper.getWritableDatabase();
    }

    public static ScoreDatabase getInstance(Context context){
        if(instance == null){
            Log.i("DatabaseHandler","Database handler is null");
            instance = new ScoreDatabase(context);
        }
        return instance;
    }

    /**
     * The time is stored as text formatted in the default locale, so it doesn't sort by time.
     * Returns the new row id, or -1 if the insert fails.
     */
    public long insertScore(long score) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
        String dateTime = sdf.format(cal.getTime());

        ContentValues values = new ContentValues();
        values.put("score", score);
        values.put("time_date",dateTime);

        return database.insert("scoreTable",null, values);
    }

    public Cursor rawQuery(String sqlString){
        Log.i("DatabaseHandler",sqlString);
        return database.rawQuery(sqlString, null);
    }

    /**
     * An empty table or a null cursor gives an empty list; the cursor is closed whenever one was
     * returned.
     */
    public List<Score> getAllScores() {
        List<Score> list = new ArrayList<Score>();
        Cursor cursor = rawQuery("Select * from scoreTable ORDER BY score DESC");

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    long score = cursor.getLong(cursor.getColumnIndex("score"));
                    String timeDate = cursor.getString(cursor.getColumnIndex("time_date"));
                    Score model = new Score();
                    model.setScore(score);
                    model.setTimeDate(timeDate);
                    list.add(model);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    public Score getHighScore(){
        // Starts at 0, so an empty table or only negative scores give 0. For example, rows 5, 12
        // and 7 give 12. The returned Score has no time set.
        long maxScore = 0;
        Cursor cursor = rawQuery("Select * from scoreTable");

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    long score = cursor.getLong(cursor.getColumnIndex("score"));
                    if(score > maxScore)
                        maxScore = score;
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        Score model = new Score();
        model.setScore(maxScore);
        return model;

    }
}
