/*
 * Plays the device's music from a single screen. On create and on refresh, a read-storage
 * permission check leads to loadSongs, which compares the media store's music rows with a local
 * songs table. If the table is empty or the counts differ, RefreshAllSongsData rescans the table
 * first, and FetchSongs then loads it into mainArrList and prepares a player on the saved index.
 * Every track change builds a new MediaPlayer and calls update_seek_bar, which starts a 100 ms
 * poll and saves index to preferences, so the next launch resumes that song. Banner and
 * interstitial ads load on create, and the interstitial shows on pause if it is ready.
 */
package com.renroren.audioplayer;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.renroren.adapters.SongsAdapter;
import com.renroren.database.DataGroupDBHelper;
import com.renroren.permission.My_Permissions;
import com.renroren.permission.Perm;
import com.renroren.permission.PermResult;
import com.renroren.pojo.Song_Model;
import com.renroren.utils.My_Tags;
import com.renroren.utils.My_Utils;
import com.renroren.utils.RecyclerItemClickListener;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Finished tracks reach onCompletion, which advances to the next song. Seek-bar touches pause the
 * progress poll while the user drags and seek to the drop point.
 */
public class MainActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {

    CoordinatorLayout coordinatorLayout;
    Toolbar toolbar;
    TextView tv_title, tv_duration;
    /**
     * Replaced rather than reused on each track change: the old instance is stopped and released,
     * and a new one gets its data source, is prepared and gets the completion listener again.
     */
    MediaPlayer m_player;
    ImageView img_song;
    SeekBar seekbar;
    ImageButton img_btn_previous, img_btn_backward, img_btn_play_pause, img_btn_forward, img_btn_next, img_btn_list, img_btn_refresh;
    /**
     * Created on the main thread, so the runnable posted on it can touch views directly.
     */
    Handler handler;
    /**
     * Position of the current song in mainArrList. Play_Next and Play_Previous wrap it within
     * 0..size-1, and FetchSongs clamps it after a reload.
     */
    int index = 0;
    AdView mAdView;
    InterstitialAd mInterstitialAd;
    //arraylists
    ArrayList<Song_Model> mainArrList;
    //static int
    public static final int interval = 5000;
    /**
     * Shared by both async tasks, which set their own title and message before showing it. It must
     * exist before either task runs, which initializeViews ensures.
     */
    ProgressDialog pDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Views, the player and the handler must exist before loadSongs, because the tasks use
        // pDialog, the buttons and m_player.
        initializeViews();
        loadAllAds();

        // Permission is granted: load. Perm reports it as denied: only the settings screen can
        // grant it, so the alert is shown. Otherwise: ask, and the answer arrives in
        // onRequestPermissionsResult.
        Perm readPerm = new Perm(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (readPerm.isGranted()) {
            loadSongs();
        } else {
            if (readPerm.isDenied()) {
                goForAlert();
            } else {
                readPerm.askPermission(My_Permissions.READ_EXTERNAL_STORAGE_CODE);
            }
        }
    }


    /**
     * The banner sits in the main layout. A single interstitial request is made here, and
     * showInterstitial later reads that same object.
     */
    private void loadAllAds() {
        mAdView = findViewById(R.id.adView);
        AdRequest bannerRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(bannerRequest);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        AdRequest interstitialRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(interstitialRequest);

    }

    /**
     * Does nothing when the interstitial has not finished loading, so pausing never waits on an
     * ad.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * OK opens this app's system details page, where the user can grant storage access by hand.
     * Cancel only closes the alert.
     */
    private void goForAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("Once you deny permissions then you have to manually allow all permissions.Otherwise Audio Player will not work");
        alert.setTitle("Permissions");

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // ACTION_APPLICATION_DETAILS_SETTINGS needs a "package:" URI naming the app whose
                // page to open.
                Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
                myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(myAppSettings, My_Permissions.PERMISSIONS_CODE);

            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        alert.create().show();
    }


    /**
     * Picks between a full rescan and a plain read of the table. For example, 120 music rows in
     * the media store against 118 stored songs clears the table and rescans. Equal counts, or a
     * null cursor with a non-empty table, go straight to FetchSongs.
     */
    private void loadSongs() {
        if (DataGroupDBHelper.getInstance(MainActivity.this).is_SongsTable_Empty()) {
            new RefreshAllSongsData().execute();
        } else {
            Cursor cursor = queryMusic();
            long dbCount = DataGroupDBHelper.getInstance(MainActivity.this).getTotalSongsCount();
            if (cursor != null && cursor.getCount() != dbCount) {
                DataGroupDBHelper.getInstance(MainActivity.this).deleteTableSongs();
                // Closed before the rescan, because the task opens its own cursor through
                // queryMusic.
                cursor.close();
                new RefreshAllSongsData().execute();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                new FetchSongs().execute();
            }
        }
    }

    /**
     * Wires every control to the shared player state. Playback controls start disabled; FetchSongs
     * enables them only once a non-empty list is loaded.
     */
    public void initializeViews() {
        pDialog = new ProgressDialog(MainActivity.this);
        pDialog.setCancelable(false);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        tv_title = findViewById(R.id.tv_title);
        tv_duration = findViewById(R.id.tv_duration);

        img_song = findViewById(R.id.img_song);
        seekbar = findViewById(R.id.seekbar);

        img_btn_previous = findViewById(R.id.img_btn_previous);
        img_btn_backward = findViewById(R.id.img_btn_backward);
        img_btn_play_pause = findViewById(R.id.img_btn_play_pause);
        img_btn_forward = findViewById(R.id.img_btn_forward);
        img_btn_next = findViewById(R.id.img_btn_next);
        img_btn_list = findViewById(R.id.img_btn_list);
        img_btn_refresh = findViewById(R.id.img_btn_refresh);


        img_btn_next.setEnabled(false);
        img_btn_forward.setEnabled(false);
        img_btn_play_pause.setEnabled(false);
        img_btn_backward.setEnabled(false);
        img_btn_previous.setEnabled(false);
        seekbar.setEnabled(false);

        // Has no data source yet. FetchSongs releases it and builds the first playable player.
        m_player = new MediaPlayer();

        seekbar.setOnSeekBarChangeListener(this);

        handler = new Handler();

        img_btn_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Play_Previous();
            }
        });

        img_btn_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The poll is removed first because update_seek_bar posts it again; this way only
                // one copy stays scheduled. For example, at 3200 ms the player seeks to 0, and at
                // 12000 ms it seeks to 7000.
                handler.removeCallbacks(runnable);

                int current_time = m_player.getCurrentPosition();
                if (current_time < interval) {
                    m_player.seekTo(0);
                    update_seek_bar();
                } else {
                    m_player.seekTo(current_time - interval);
                    update_seek_bar();
                }


            }
        });

        img_btn_play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing swaps the icon to play and may show an interstitial. Starting calls
                // update_seek_bar, which posts the progress poll.
                if (m_player != null && m_player.isPlaying()) {
                    m_player.pause();
                    img_btn_play_pause.setImageResource(R.drawable.btn_draw_play);
                    showInterstitial();


                } else {
                    if (m_player != null) {
                        m_player.start();
                        update_seek_bar();
                        img_btn_play_pause.setImageResource(R.drawable.btn_draw_pause);
                    }
                }
            }
        });

        img_btn_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(runnable);

                int current_time = m_player.getCurrentPosition();
                int max_time = m_player.getDuration();

                // Example with a 180000 ms track: at 172000 the sum 177000 is below the duration,
                // so it seeks there. At 176000 the sum 181000 is not below it, so it seeks to the
                // end and moves to the next song.
                if (current_time + interval < max_time) {
                    m_player.seekTo(current_time + interval);
                    update_seek_bar();
                } else {
                    m_player.seekTo(max_time);
                    Play_Next();
                }
            }
        });

        img_btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Play_Next();
            }
        });

        img_btn_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list dialog is built from mainArrList, so it opens only when songs are
                // loaded.
                if (mainArrList != null && mainArrList.size() > 0) {
                    Open_List_Dialog();

                } else {
                    Toast.makeText(getBaseContext(), "No song detected", Toast.LENGTH_SHORT).show();
                }
            }
        });

        img_btn_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                On_Refresh();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The refresh menu item runs the same permission path as onCreate but does not clear the
     * table, unlike the refresh button. The two handled items return true, and others go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_refresh:
                Perm readPerm = new Perm(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (readPerm.isGranted()) {
                    loadSongs();
                } else {
                    if (readPerm.isDenied()) {
                        goForAlert();
                    } else {
                        readPerm.askPermission(My_Permissions.READ_EXTERNAL_STORAGE_CODE);
                    }
                }
                break;
            case R.id.action_help:
                Open_Help_Dialog();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    //----------------------------------------------------------------
    //Normal Functioning
    //----------------------------------------------------------------
    private void Play_Next() {
        // Wraps past the end. With 3 songs, index 2 becomes 3 and then 0. If any step fails, the
        // exception is only printed and m_player stays the new, unstarted instance.
        index += 1;
        if (index >= mainArrList.size()) {
            index = 0;
        }

        m_player.stop();
        m_player.release();

        try {
            m_player = new MediaPlayer();
            String data = mainArrList.get(index).getSong_Path();
            // The path comes from the media store DATA column stored during the rescan.
            m_player.setDataSource(data);
            m_player.prepare();
            // The listener belongs to each MediaPlayer instance, so every replacement must set it
            // again or the next track would not auto-advance.
            m_player.setOnCompletionListener(this);
            m_player.start();
            update_seek_bar();

        } catch (Exception eee) {
            eee.printStackTrace();
        }
    }


    /**
     * Wraps before the start. With 5 songs, index 0 becomes 4.
     */
    private void Play_Previous() {
        if (index == 0) {
            index = mainArrList.size() - 1;
        } else {
            index -= 1;
        }

        m_player.stop();
        m_player.release();

        try {
            m_player = new MediaPlayer();
            String data = mainArrList.get(index).getSong_Path();
            m_player.setDataSource(data);
            m_player.prepare();
            m_player.setOnCompletionListener(this);
            m_player.start();
            update_seek_bar();

        } catch (Exception eee) {
            eee.printStackTrace();
        }
    }

    /**
     * Called after each seek or track change. The seek bar's max is the duration in milliseconds,
     * so the poll can feed the position straight into progress. This method also saves index,
     * refreshes the album art and refreshes the title.
     */
    public void update_seek_bar() {
        seekbar.setMax(m_player.getDuration());
        handler.postDelayed(runnable, 100);
        set_Photo(index);
        My_Utils.setIntPreferences(MainActivity.this, My_Tags.LAST_INDEX, index);
        update_title();
    }


    //method to set photo according to the song playing

    private void set_Photo(int position) {

        // Album art is addressed by appending the album id to the media store album-art URI. Glide
        // shows df_image when no art loads.
        long albumId = mainArrList.get(position).getAlbumId();
        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumId);

        Glide.with(this)
                .load(albumArtUri)
                .asBitmap()
                .error(R.drawable.df_image)
                .into(img_song);
    }

    //plays the next song when the current one finishes
    @Override
    public void onCompletion(MediaPlayer mp) {
        // After the last song, Play_Next wraps to the first, so playback loops through the list.
        Play_Next();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        //empty method
    }

    /**
     * Stops the poll so it does not move the thumb while the user drags it.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        //remove handler
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        //resume handler
        seekbar.setProgress(seekBar.getProgress());
        // Since max equals the duration, progress is already a position in milliseconds.
        // update_seek_bar then restarts the poll.
        m_player.seekTo(seekBar.getProgress());
        update_seek_bar();

    }

    /**
     * Reschedules itself every 100 ms until removeCallbacks removes it. It reads m_player on each
     * tick, so after a replacement it follows the new player.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            seekbar.setProgress(m_player.getCurrentPosition());
            handler.postDelayed(runnable, 100);
            update_title();

        }
    };


    /**
     * Shows the title and "position/duration", both formatted by milliSecondsToTimer. The guard
     * keeps an empty or unloaded list from being indexed.
     */
    public void update_title() {
        if (mainArrList != null && mainArrList.size() > 0) {
            String data = mainArrList.get(index).getSong_Title();
            tv_title.setText(data);

            String start = My_Utils.milliSecondsToTimer(m_player.getCurrentPosition());
            String end = My_Utils.milliSecondsToTimer(m_player.getDuration());
            tv_duration.setText(start + "/" + end);
        }
    }

    /**
     * Full-screen song picker with its own banner. The adapter receives the current index, and the
     * list scrolls to it.
     */
    public void Open_List_Dialog() {

        final Dialog dd = new Dialog(MainActivity.this);
        dd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dd.setContentView(R.layout.dialog_layout);
        dd.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        dd.setCancelable(true);

        AdView mAdView = dd.findViewById(R.id.adView1);
        AdRequest bannerRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(bannerRequest);


        RecyclerView rvSongs = dd.findViewById(R.id.rvSongs);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(MainActivity.this, LinearLayoutManager.VERTICAL, false);
        rvSongs.setLayoutManager(manager);
        SongsAdapter adapter = new SongsAdapter(this, mainArrList, index);
        rvSongs.setAdapter(adapter);

        rvSongs.scrollToPosition(index);
        rvSongs.addOnItemTouchListener(new RecyclerItemClickListener(this, rvSongs, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping the song that is already playing only closes the dialog. Tapping it
                // while paused falls through, rebuilds the player and starts the song from the
                // beginning.
                if (index == position && m_player != null && m_player.isPlaying()) {
                    dd.dismiss();
                } else {
                    index = position;

                    m_player.stop();
                    m_player.release();

                    try {
                        m_player = new MediaPlayer();
                        String data = mainArrList.get(index).getSong_Path();
                        m_player.setDataSource(data);
                        m_player.prepare();
                        m_player.setOnCompletionListener(MainActivity.this);
                        m_player.start();
                        update_seek_bar();

                    } catch (Exception eee) {
                        eee.printStackTrace();
                    }
                    dd.dismiss();
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));


        dd.show();
    }

    /**
     * Shows the help layout full screen with its own banner. It can be dismissed by back or an
     * outside touch.
     */
    public void Open_Help_Dialog() {

        final Dialog dd = new Dialog(MainActivity.this);
        dd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dd.setContentView(R.layout.help_layout);
        dd.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        dd.setCancelable(true);

        AdView mAdView1 = dd.findViewById(R.id.adView1);
        AdRequest bannerRequest1 = new AdRequest.Builder()
                .build();
        mAdView1.loadAd(bannerRequest1);
        dd.show();
    }

    /**
     * Stops playback, empties both the in-memory list and the songs table, and then re-runs the
     * permission check. The empty table makes loadSongs do a full rescan.
     */
    public void On_Refresh() {
        // The player is stopped and released only when it is playing; a paused player is left for
        // FetchSongs to release.
        if (m_player != null && m_player.isPlaying()) {
            handler.removeCallbacks(runnable);
            m_player.stop();
            m_player.release();
        }
        index = 0;
        // When the list is null or empty, the table is kept, and loadSongs decides by comparing
        // counts.
        if (mainArrList != null && mainArrList.size() > 0) {
            mainArrList.clear();
            DataGroupDBHelper.getInstance(MainActivity.this).deleteTableSongs();
        }

        Perm readPerm = new Perm(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (readPerm.isGranted()) {
            loadSongs();
        } else {
            if (readPerm.isDenied()) {
                goForAlert();
            } else {
                readPerm.askPermission(My_Permissions.READ_EXTERNAL_STORAGE_CODE);
            }
        }
    }



    //------------------------------------------------------------------------

    //all songs
    private Cursor queryMusic() {
        // Only rows flagged IS_MUSIC=1 are returned, sorted by display name. The same query feeds
        // both the count check and the rescan, so the table is filled in this order. Callers must
        // close the cursor.
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        String[] cursor_cols = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.ALBUM_ID,
                MediaStore.Audio.AudioColumns.DURATION
        };

        Cursor cursor = getContentResolver().query(uri, cursor_cols, MediaStore.Audio.Media.IS_MUSIC + "=1", null, MediaStore.Audio.Media.DISPLAY_NAME + " ASC");


        return cursor;
    }

    //ondestroy
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The poll is removed before the release so a pending tick does not read a released
        // player.
        handler.removeCallbacks(runnable);
        if (m_player != null) {
            m_player.release();
        }
    }


    //on backpress
    @Override
    public void onBackPressed() {
        // Only defers to the default back behaviour.
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request code of every askPermission call in this class.
        if (requestCode == My_Permissions.READ_EXTERNAL_STORAGE_CODE) {
            // On denial, every playback control is disabled again. The Snackbar's Allow action
            // reruns the same three-way permission check.
            PermResult read_perm_Result = new PermResult(permissions, grantResults);
            if (read_perm_Result.isGranted()) {
                loadSongs();
            } else {
                img_btn_next.setEnabled(false);
                img_btn_forward.setEnabled(false);
                img_btn_play_pause.setEnabled(false);
                img_btn_backward.setEnabled(false);
                img_btn_previous.setEnabled(false);
                seekbar.setEnabled(false);

                Snackbar snackbar = Snackbar.make(coordinatorLayout, "Allow Permissions", Snackbar.LENGTH_LONG).setAction("Allow", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Perm readPerm = new Perm(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                        if (readPerm.isGranted()) {
                            loadSongs();
                        } else {
                            if (readPerm.isDenied()) {
                                goForAlert();
                            } else {
                                readPerm.askPermission(My_Permissions.READ_EXTERNAL_STORAGE_CODE);
                            }
                        }
                    }
                });
                snackbar.show();
            }
        }
    }

    //Asynctasks

    private class RefreshAllSongsData extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so it stays until onPostExecute dismisses it after
            // the scan.
            pDialog.setTitle("Refreshing");
            pDialog.setMessage("Please wait...");
            pDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Turns each media store row into a Song_Model and inserts it into the table on a
            // background thread. Duration is stored as the column's string value.
            Cursor cursor = queryMusic();
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                String duration = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                Song_Model model = new Song_Model();
                model.setSong_Title(title);
                model.setSong_Artist(artist);
                model.setSong_Path(path);
                model.setAlbumId(albumId);
                model.setSongDuration(duration);
                DataGroupDBHelper.getInstance(MainActivity.this).insertSong(model);
            }
            cursor.close();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

            // Chains the table read, so the list is always built from the table rather than from
            // the cursor.
            new FetchSongs().execute();
        }
    }

    /**
     * Reads all stored songs off the main thread. Then, on the main thread, it builds the list,
     * prepares the player without starting it, and enables or disables the controls.
     */
    private class FetchSongs extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setTitle("Fetching All Songs");
            pDialog.setMessage("Please wait...");
            pDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return DataGroupDBHelper.getInstance(MainActivity.this).getAllSongs();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // Set here, on the main thread, where the 100 ms poll reads it.
            mainArrList = (ArrayList<Song_Model>) o;

            // Any earlier player is freed before a new one is built for the freshly loaded list,
            // and the poll stops with it; play starts it again.
            handler.removeCallbacks(runnable);
            if (m_player != null) {
                m_player.release();
            }
            if (mainArrList != null && mainArrList.size() > 0) {
                try {
                    // Prepared but not started, so nothing plays until the play button is pressed.
                    m_player = new MediaPlayer();

                    int savedIndex = My_Utils.getIntPreferences(MainActivity.this, My_Tags.LAST_INDEX);
                    // The saved index is used only while it is still within the list. For example,
                    // a saved 40 against 30 songs keeps the current index, or 0 if that is out too.
                    if (savedIndex < mainArrList.size()) {
                        index = savedIndex;
                    } else if (index >= mainArrList.size()) {
                        index = 0;
                    }


                    String data = mainArrList.get(index).getSong_Path();
                    m_player.setDataSource(data);
                    m_player.prepare();
                    m_player.setOnCompletionListener(MainActivity.this);
                    // Shows the chosen song's title with a 0 position before playback begins.
                    update_title();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Controls are enabled even if preparing failed, because only IOException is
                // caught and printed above.
                img_btn_next.setEnabled(true);
                img_btn_forward.setEnabled(true);
                img_btn_play_pause.setEnabled(true);
                img_btn_backward.setEnabled(true);
                img_btn_previous.setEnabled(true);
                seekbar.setEnabled(true);
            } else {
                // Without songs, every control stays disabled and a toast tells the user that no
                // songs were found.
                img_btn_next.setEnabled(false);
                img_btn_forward.setEnabled(false);
                img_btn_play_pause.setEnabled(false);
                img_btn_backward.setEnabled(false);
                img_btn_previous.setEnabled(false);
                seekbar.setEnabled(false);
                Toast.makeText(MainActivity.this, "No songs detected", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
