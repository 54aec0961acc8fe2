/*
 * Drives the song store through insert, read-back, count, deleting one row and clearing the table
 * on a freshly built singleton. It checks every stored field, and that counting does not close a
 * connection the caller already holds.
 */
package com.renroren.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.renroren.pojo.Song_Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataGroupDBHelperTest {

    @Test
    public void songStoreRoundTripAndDeletes() throws Exception {
        // Clearing the static forces getInstance to build a helper on this test's application.
        Field instance = DataGroupDBHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        DataGroupDBHelper db = DataGroupDBHelper.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(db.is_SongsTable_Empty());
        for (String title : new String[]{"Alpha", "Beta", "Gamma"}) {
            Song_Model song = new Song_Model();
            song.setSong_Title(title);
            song.setSong_Artist(title + " Band");
            song.setSong_Path("/music/" + title + ".mp3");
            // Duration is stored and read back as text.
            song.setSongDuration("185000");
            song.setAlbumId(7);
            db.insertSong(song);
        }

        List<Song_Model> songs = db.getAllSongs();
        // Counting leaves the shared connection open for a caller that holds it.
        SQLiteDatabase shared = db.getReadableDatabase();
        assertEquals(3, db.getTotalSongsCount());
        // The count succeeding on the handle taken before getTotalSongsCount shows that handle is
        // still usable.
        assertEquals(3, DatabaseUtils.queryNumEntries(shared, "tb_songs"));
        assertFalse(db.is_SongsTable_Empty());
        // Rows come back in insertion order, so index 1 is Beta.
        Song_Model beta = songs.get(1);
        assertEquals("Beta", beta.getSong_Title());
        assertEquals("Beta Band", beta.getSong_Artist());
        assertEquals("/music/Beta.mp3", beta.getSong_Path());
        assertEquals("185000", beta.getSongDuration());
        assertEquals(7, beta.getAlbumId());

        db.deleteSong(beta);
        songs = db.getAllSongs();
        assertEquals(2, songs.size());
        // Deleting Beta leaves the other two in their original order.
        assertEquals("Alpha", songs.get(0).getSong_Title());
        assertEquals("Gamma", songs.get(1).getSong_Title());

        db.deleteTableSongs();
        assertTrue(db.is_SongsTable_Empty());
        assertEquals(0, db.getTotalSongsCount());
    }
}
