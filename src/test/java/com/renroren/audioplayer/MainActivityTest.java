/*
 * Runs MainActivity under Robolectric with a content provider registered under the "media"
 * authority. That provider answers every query from the static ROWS list, and ShadowMediaPlayer is
 * given a duration for each song path. Before each test, setUp clears the DataGroupDBHelper
 * singleton through reflection, sends AsyncTasks to a paused executor, reseeds three songs and
 * grants the storage permission. Each test starts the activity and drains background and
 * main-looper work. It then checks the stored song table, the activity's fields and views, the
 * player shadow, and the dialogs and toasts shown.
 */
package com.renroren.audioplayer;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renroren.database.DataGroupDBHelper;
import com.renroren.permission.My_Permissions;
import com.renroren.pojo.Song_Model;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each job of MainActivity, started as Android starts it, against a MediaStore this test answers. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The music rows MediaStore answers: title, length in ms. */
    static final List<Object[]> ROWS = new ArrayList<>();

    /** Stands in for the host's MediaStore: answers the asked columns of ROWS. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The cursor is built with exactly the asked columns, so it fits whatever projection
            // the activity uses; selection, arguments and order are ignored and rows come back in
            // ROWS order.
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] row : ROWS) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                for (String column : columns) {
                    // TITLE gives the title and DURATION the ms value. DATA gives the path addSong
                    // registers, and ARTIST gives the title plus " Band". Any other column reads
                    // 1L. For example, "Beta" yields "/music/Beta.mp3" and "Beta Band".
                    builder.add(column.equals(MediaStore.Audio.Media.TITLE) ? row[0]
                            : column.equals(MediaStore.Audio.Media.DURATION) ? row[1]
                            : column.equals(MediaStore.Audio.Media.DATA) ? "/music/" + row[0] + ".mp3"
                            : column.equals(MediaStore.Audio.Media.ARTIST) ? row[0] + " Band" : 1L);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing, so ROWS is the only source of songs.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * AsyncTask work waits here until runAll, so each test decides when background work runs.
     */
    private final PausedExecutorService executor = new PausedExecutorService();

    @Before
    public void setUp() throws Exception {
        // Nulling the static makes getInstance build a new helper on this test's application
        // instead of keeping one from an earlier test.
        Field instance = DataGroupDBHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Set before any activity starts so its AsyncTasks queue on the paused executor.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // ROWS is static and outlives each test, so it is emptied before reseeding.
        ROWS.clear();
        addSong("Alpha", 180000);
        addSong("Beta", 240000);
        addSong("Gamma", 185000);
        // Granted by default; the permission tests deny it again before starting.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
    }

    private static void addSong(String title, int ms) {
        ROWS.add(new Object[]{title, (long) ms});
        // Registers the duration under the same path the provider returns in DATA, so the shadow
        // player can prepare that song; the second argument is a zero preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/" + title + ".mp3"),
                new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    /** Runs the AsyncTasks and what they post until none is left. */
    private void drain() {
        // Loops because a finished background task can post to the main looper, and that work can
        // queue another task; it stops once runAll runs nothing.
        do {
            shadowOf(getMainLooper()).idle();
        } while (executor.runAll() > 0);
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        drain();
        return activity;
    }

    private List<String> storedTitles() {
        List<String> titles = new ArrayList<>();
        for (Song_Model song : DataGroupDBHelper.getInstance(app).getAllSongs()) {
            titles.add(song.getSong_Title());
        }
        return titles;
    }

    private static void assertControls(MainActivity a, boolean enabled) {
        for (View v : new View[]{a.img_btn_next, a.img_btn_forward, a.img_btn_play_pause,
                a.img_btn_backward, a.img_btn_previous, a.seekbar}) {
            assertEquals(enabled, v.isEnabled());
        }
    }

    /** A tap, DOWN then UP, at (x, y) within the view. */
    private static void tap(View view, float x, float y) {
        // Both events share one down time, so they form a single gesture; the idle afterwards runs
        // work the tap posts.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first TextView whose text matches exactly, or null.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Checks the index, the shown title, the path the player was given and that it is playing.
     */
    private static void assertPlaying(MainActivity a, int index, String title) {
        assertEquals(index, a.index);
        assertEquals(title, a.tv_title.getText().toString());
        assertEquals(DataSource.toDataSource("/music/" + title + ".mp3"), shadowOf(a.m_player).getDataSource());
        assertTrue(a.m_player.isPlaying());
    }

    @Test
    public void startCopiesMediaStoreAndPreparesFirstSong() {
        MainActivity a = start();

        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), storedTitles());
        assertEquals("Alpha", a.tv_title.getText().toString());
        // Alpha is 180000 ms, shown as 3:00 at position zero.
        assertEquals("0:00/3:00", a.tv_duration.getText().toString());
        assertFalse(a.m_player.isPlaying());
        assertTrue(shadowOf(a.m_player).isPrepared());
        assertControls(a, true);
    }

    @Test
    public void startWithoutMusicKeepsControlsDisabled() {
        // Cleared after setUp, so the provider answers with no rows.
        ROWS.clear();
        MainActivity a = start();

        assertEquals("No songs detected", ShadowToast.getTextOfLatestToast());
        assertControls(a, false);
        a.img_btn_list.performClick();
        assertEquals("No song detected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionIsAskedAndItsAnswerHandled() {
        // With the permission denied, starting the activity makes it ask.
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE);
        MainActivity a = start();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(My_Permissions.READ_EXTERNAL_STORAGE_CODE, request.requestCode);
        assertEquals(READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        String[] asked = {READ_EXTERNAL_STORAGE};
        // The answer is delivered by calling the callback directly; idle lets the resulting
        // message with its Allow action be shown.
        a.onRequestPermissionsResult(My_Permissions.READ_EXTERNAL_STORAGE_CODE, asked, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
        assertControls(a, false);
        assertNotNull(findText(a.coordinatorLayout, "Allow Permissions"));
        findText(a.coordinatorLayout, "Allow").performClick();
        // A different request object proves that pressing Allow asked again.
        assertNotSame(request, shadowOf(a).getLastRequestedPermission());
        assertEquals(My_Permissions.READ_EXTERNAL_STORAGE_CODE, shadowOf(a).getLastRequestedPermission().requestCode);

        // Granted first, so a permission check made while handling the answer also sees it
        // granted.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(My_Permissions.READ_EXTERNAL_STORAGE_CODE, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        drain();
        assertEquals("Alpha", a.tv_title.getText().toString());
        assertControls(a, true);
    }

    @Test
    public void earlierDenialSendsUserToSettings() {
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE);
        // A rationale flag of true marks an earlier denial, so start shows a dialog instead of
        // asking.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        MainActivity a = start();

        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.renroren.audioplayer", settings.getDataString());
        // Without the permission, nothing is copied into the table.
        assertTrue(storedTitles().isEmpty());
    }

    @Test
    public void libraryFollowsMediaStoreCount() {
        start();
        addSong("Delta", 200000);
        // A second start with four rows rebuilds the table to four.
        start();
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma", "Delta"), storedTitles());

        // Same count: the stored rows stay as they are.
        ROWS.set(3, new Object[]{"Omega", 200000L});
        MainActivity a = start();
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma", "Delta"), storedTitles());
        assertEquals(4, a.mainArrList.size());

        // Toolbar Refresh while the last song plays, with two songs gone: the poll that falls due
        // meanwhile meets no shorter list, and the first song is prepared.
        a.img_btn_previous.performClick();
        // Removes indices 2 and 3, leaving Alpha and Beta.
        ROWS.subList(2, 4).clear();
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_refresh));
        executor.runAll();
        shadowOf(getMainLooper()).idle();
        // The poll falls due while the new list is read.
        SystemClock.sleep(100);
        executor.runAll();
        drain();
        assertEquals(Arrays.asList("Alpha", "Beta"), storedTitles());
        // The old index 3 is past the two-song list, so playback returns to the first song.
        assertEquals(0, a.index);
        assertEquals("Alpha", a.tv_title.getText().toString());

        // With every song gone, the old player is released and nothing polls it.
        ROWS.clear();
        shadowOf(a).clickMenuItem(R.id.action_refresh);
        drain();
        assertControls(a, false);
        // ZERO means the main looper has no task scheduled, so no repeating poll is left.
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void playAndPauseSwapIcon() {
        MainActivity a = start();
        a.img_btn_play_pause.performClick();
        assertPlaying(a, 0, "Alpha");
        // getCreatedFromResId tells which drawable resource the button now shows.
        assertEquals(R.drawable.btn_draw_pause, shadowOf(a.img_btn_play_pause.getDrawable()).getCreatedFromResId());

        a.img_btn_play_pause.performClick();
        assertFalse(a.m_player.isPlaying());
        assertEquals(R.drawable.btn_draw_play, shadowOf(a.img_btn_play_pause.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void nextPreviousAndCompletionWrap() {
        MainActivity a = start();
        // With three songs, previous wraps 0 to 2 and next wraps 2 to 0. Two previous presses go 0
        // to 2 to 1. Completion then moves 1 to 2.
        a.img_btn_previous.performClick();
        assertPlaying(a, 2, "Gamma");
        a.img_btn_next.performClick();
        assertPlaying(a, 0, "Alpha");
        a.img_btn_previous.performClick();
        a.img_btn_previous.performClick();
        assertPlaying(a, 1, "Beta");
        shadowOf(a.m_player).invokeCompletionListener();
        assertPlaying(a, 2, "Gamma");
    }

    @Test
    public void forwardAndRewindMoveFiveSeconds() {
        // Left unstarted: a frame that a click draws moves the host's clock, and so a playing
        // song's position.
        MainActivity a = start();
        // 3200 − 5000 stops at 0, 12000 − 5000 gives 7000, and 12000 + 5000 gives 17000.
        assertEquals(0, seekThenClick(a, 3200, a.img_btn_backward));
        assertEquals(7000, seekThenClick(a, 12000, a.img_btn_backward));
        assertEquals(17000, seekThenClick(a, 12000, a.img_btn_forward));

        // 176000 + 5000 = 181000 passes Alpha's 180000 ms, so the next song, Beta, starts near its
        // beginning.
        seekThenClick(a, 176000, a.img_btn_forward);
        assertPlaying(a, 1, "Beta");
        assertTrue(a.m_player.getCurrentPosition() < 1000);
    }

    /** Seeks the player to ms, presses the button and gives the position it seeks to. */
    private static int seekThenClick(MainActivity a, int ms, View button) {
        a.m_player.seekTo(ms);
        // Idle lets the seek settle before the button reads the position.
        shadowOf(getMainLooper()).idle();
        button.performClick();
        shadowOf(getMainLooper()).idle();
        return a.m_player.getCurrentPosition();
    }

    @Test
    public void draggingTheSeekBarSeeks() {
        MainActivity a = start();
        a.img_btn_play_pause.performClick();
        // A point one third of the way along the track inside the padding; a third of 180000 is
        // 60000 ms.
        float x = a.seekbar.getPaddingLeft()
                + (a.seekbar.getWidth() - a.seekbar.getPaddingLeft() - a.seekbar.getPaddingRight()) / 3f;
        tap(a.seekbar, x, a.seekbar.getHeight() / 2f);

        // The player's clock may move a few ms on while the events are handled.
        assertEquals(60000, a.m_player.getCurrentPosition(), 99);
        // Lets time pass so the posted update of tv_duration runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("1:00/3:00", a.tv_duration.getText().toString());
    }

    @Test
    public void listShowsSongsAndPlaysTheTappedOne() {
        MainActivity a = start();
        Dialog list = openList(a);
        RecyclerView rows = list.findViewById(R.id.rvSongs);
        assertEquals(3, rows.getChildCount());
        for (int i = 0; i < 3; i++) {
            View row = rows.getChildAt(i);
            assertEquals(ROWS.get(i)[0], ((TextView) row.findViewById(R.id.tv_song)).getText().toString());
            assertEquals(ROWS.get(i)[0] + " Band", ((TextView) row.findViewById(R.id.tv_artist)).getText().toString());
            // Only the row of the current song, index 0, shows the playing marker.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.img_current_play).getVisibility());
        }
        // Beta's 240000 ms shows as 4:00.
        assertEquals("4:00", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_duration)).getText().toString());

        tapThirdRow(list);
        assertPlaying(a, 2, "Gamma");
        assertTrue(a.m_player.getCurrentPosition() < 1000);
        assertFalse(list.isShowing());

        // The playing row only closes the list.
        MediaPlayer playing = a.m_player;
        list = openList(a);
        tapThirdRow(list);
        // The same player object shows that tapping the playing row did not restart it.
        assertSame(playing, a.m_player);
        assertFalse(list.isShowing());
    }

    private static Dialog openList(MainActivity a) {
        a.img_btn_list.performClick();
        shadowOf(getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void tapThirdRow(Dialog list) {
        RecyclerView rows = list.findViewById(R.id.rvSongs);
        View third = rows.getChildAt(2);
        // Row coordinates are relative to the RecyclerView, so the tap lands in the middle of the
        // third row.
        tap(rows, third.getX() + third.getWidth() / 2f, third.getY() + third.getHeight() / 2f);
    }

    @Test
    public void refreshStopsAndRescans() {
        MainActivity a = start();
        a.img_btn_play_pause.performClick();
        MediaPlayer old = a.m_player;
        addSong("Delta", 200000);
        a.img_btn_refresh.performClick();
        // Checked before drain: stopping and emptying the table happen at once, while the rescan
        // waits on the executor.
        assertFalse(old.isPlaying());
        assertTrue(storedTitles().isEmpty());

        drain();
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma", "Delta"), storedTitles());
        assertNotSame(old, a.m_player);
        assertFalse(a.m_player.isPlaying());
        assertEquals("Alpha", a.tv_title.getText().toString());
    }

    @Test
    public void helpMenuOpensHelp() {
        MainActivity a = start();
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_help));
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertNotNull(findText(help.getWindow().getDecorView(), a.getString(R.string.help_text)));
    }

    @Test
    public void newStartResumesTheLastSong() {
        MainActivity a = start();
        a.img_btn_previous.performClick();
        assertPlaying(a, 2, "Gamma");

        // A new activity on the same application picks up the index the first one was playing.
        MainActivity b = start();
        assertEquals(2, b.index);
        assertEquals("Gamma", b.tv_title.getText().toString());
        assertFalse(b.m_player.isPlaying());

        // The saved index is past the end of a shorter list: the first song stays.
        ROWS.remove(2);
        assertEquals("Alpha", start().tv_title.getText().toString());
    }
}
