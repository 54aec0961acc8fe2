/*
 * Stores song records in one SQLite table and returns them as Song_Model objects. Callers share
 * one instance from getInstance, which builds the helper on first call and then reuses it;
 * onCreate creates the table the first time the database file is opened. getAllSongs,
 * is_SongsTable_Empty and getTotalSongsCount read from the readable database. insertSong,
 * deleteSong and deleteTableSongs each run in their own transaction on the writable database, and
 * these three plus getAllSongs catch and log exceptions instead of throwing them.
 */
package com.renroren.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.renroren.pojo.Song_Model;

import java.util.ArrayList;

public class DataGroupDBHelper extends SQLiteOpenHelper {

    // Database Info
    private static final String DATABASE_NAME = "AudioPlayerApp";
    private static final int DATABASE_VERSION = 1;
    /**
     * The single shared helper, set once inside the class-locked getInstance.
     */
    private static DataGroupDBHelper sInstance;

    private static final String TABLE_SONGS = "tb_songs";

    // Table Columns

    private static String COL_ID = "id";
    private static String COL_SONG_TITLE= "song_Title";
    private static String COL_SONG_PATH= "song_Path";
    private static String COL_SONG_ARTIST= "song_Artist";
    private static String COL_SONG_DURATION="songDuration";

    private static String COL_ALBUM_ID="albumId";


    /**
     * Column names here must match the names getAllSongs reads back; the id is assigned by SQLite,
     * duration is stored as text and the album id as an integer.
     */
    String CREATE_TABLE_SONGS =
            "CREATE TABLE " + TABLE_SONGS +
                    "( " +
                    COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COL_SONG_TITLE + " TEXT, " +
                    COL_SONG_PATH + " TEXT ," +
                    COL_SONG_ARTIST + " TEXT, " +
                    COL_ALBUM_ID + " INTEGER, " +
                    COL_SONG_DURATION +" TEXT " + ")";



    public static synchronized DataGroupDBHelper getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept because this helper lives in a static field, so
            // holding an Activity would keep it alive.
            sInstance = new DataGroupDBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Private, so getInstance is the only way to get a helper.
     */
    private DataGroupDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only when no database file exists yet, so changes to this statement do not reach
        // installed copies at version 1.
        sqLiteDatabase.execSQL(CREATE_TABLE_SONGS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    public ArrayList<Song_Model> getAllSongs() {
        ArrayList<Song_Model> allData = new ArrayList<>();

        SQLiteDatabase database = getReadableDatabase();
        String query = "select * from " + TABLE_SONGS ;

        Cursor cursor = database.rawQuery(query, null);
        try {
            // On an empty table moveToFirst is false and an empty list is returned.
            if (cursor.moveToFirst()) {
                do {
                    Song_Model data = new Song_Model();
                    data.setId(cursor.getInt(cursor.getColumnIndex(COL_ID)));
                    data.setSong_Title(cursor.getString(cursor.getColumnIndex(COL_SONG_TITLE)));
                    data.setSong_Path(cursor.getString(cursor.getColumnIndex(COL_SONG_PATH)));
                    data.setSong_Artist(cursor.getString(cursor.getColumnIndex(COL_SONG_ARTIST)));
                    data.setSongDuration(cursor.getString(cursor.getColumnIndex(COL_SONG_DURATION)));
                    data.setAlbumId(cursor.getLong(cursor.getColumnIndex(COL_ALBUM_ID)));
                    allData.add(data);
                } while (cursor.moveToNext());


            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("TAG", "Error while trying to get all data from " + TABLE_SONGS);
        } finally {
            // The cursor is closed even if building a row throws; in that case the list returned
            // holds only the rows read before the failure.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return allData;
    }


    /**
     * The model's id is not written; SQLite assigns a new one. If insertOrThrow fails,
     * setTransactionSuccessful is skipped and endTransaction rolls the insert back.
     */
    public void insertSong(Song_Model model) {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        // Wrap the insert in a transaction
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(COL_SONG_TITLE, model.getSong_Title());
            values.put(COL_SONG_PATH, model.getSong_Path());
            values.put(COL_SONG_ARTIST, model.getSong_Artist());
            values.put(COL_SONG_DURATION, model.getSongDuration());
            values.put(COL_ALBUM_ID, model.getAlbumId());
            db.insertOrThrow(TABLE_SONGS, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteSong(Song_Model model) {
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            // Matches on id alone, so the model needs the id it got from getAllSongs; for example
            // id 7 becomes the argument "7", while a never-loaded model keeps id 0, which
            // AUTOINCREMENT never assigns, so nothing is deleted.
            db.delete(TABLE_SONGS, COL_ID + "=?", new String[]{model.getId() + ""});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.d("TAG", "Error while trying to delete from " + TABLE_SONGS);
        } finally {
            db.endTransaction();
        }
    }

    public void deleteTableSongs() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // A null where-clause removes every row; AUTOINCREMENT still does not reuse ids that
            // were handed out before.
            db.delete(TABLE_SONGS, null, null);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.d("TAG", "Error while trying to delete from " + TABLE_SONGS);
        } finally {
            db.endTransaction();
        }
    }

    public boolean is_SongsTable_Empty(){
        SQLiteDatabase db=this.getReadableDatabase();
        String selectQuery = "SELECT  count(*) FROM " + TABLE_SONGS;
        Cursor cur = db.rawQuery(selectQuery, null);
        boolean isEmpty=true;
        // count(*) always yields one row, and isEmpty starts as true, so a null cursor or a
        // missing row is reported as empty.
        if (cur != null && cur.moveToFirst()) {
            int count = cur.getInt(0);
            if (count > 0) {
                isEmpty=false;
            }
        }
        if (cur != null) {
            cur.close();
        }
        return isEmpty;
    }

    /**
     * Returns the same row count as the count(*) query above, as a long, so it is zero exactly
     * when is_SongsTable_Empty returns true.
     */
    public long getTotalSongsCount() {
        // Get the database
        SQLiteDatabase db = getReadableDatabase();

        // Count how many rows are in the songs table. The shared connection stays open for the
        // other callers of this instance.
        long cnt = DatabaseUtils.queryNumEntries(db, TABLE_SONGS);

        return cnt;
    }

}
