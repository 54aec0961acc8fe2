/*
 * Binds a list of Song_Model items to RecyclerView rows, showing each song's title, artist,
 * formatted duration and album art, which Glide loads from the media store's album-art content
 * URI. The row whose position equals the index given to the constructor shows a current-play
 * marker, and every other row hides it. Rows are inflated from list_item, and each holder looks up
 * its views once.
 */
package com.renroren.adapters;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renroren.audioplayer.R;
import com.renroren.pojo.Song_Model;
import com.renroren.utils.My_Utils;

import java.util.ArrayList;

public class SongsAdapter extends RecyclerView.Adapter<SongsAdapter.My_ViewHolder> {

    ArrayList<Song_Model> arrList;
    Context ctx;
    /**
     * Adapter position of the playing row, fixed at construction; a value outside 0..size-1 marks
     * no row.
     */
    int index;

    public SongsAdapter(Context ctx, ArrayList<Song_Model> arrList, int index) {

        this.arrList = arrList;
        this.ctx = ctx;
        this.index = index;
    }

    @Override
    public My_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new My_ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(My_ViewHolder holder, int position) {

        Song_Model model = arrList.get(position);
        holder.tv_song.setText(model.getSong_Title());
        holder.tv_artist.setText(model.getSong_Artist());
        // The stored duration is a millisecond string; Long.parseLong throws NumberFormatException
        // if it is not numeric.
        holder.tv_duration.setText(My_Utils.milliSecondsToTimer(Long.parseLong(model.getSongDuration())));
        // Set song image
        long albumId = model.getAlbumId();
        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumId);
        // Shows df_image when the album has no artwork or loading fails.
        Glide.with(ctx).load(albumArtUri).asBitmap().error(R.drawable.df_image).into(holder.img_icon);
        // Mark the currently playing song
        if (position == index) {
            holder.img_current_play.setVisibility(View.VISIBLE);
            Glide.with(ctx).load("android.resource://" + ctx.getPackageName() + "/" + R.drawable.current_play).into(holder.img_current_play);
        } else {
            // Holders are recycled, so the marker must be hidden here or a reused view from the
            // playing row would keep showing it.
            holder.img_current_play.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return arrList.size();
    }

    class My_ViewHolder extends RecyclerView.ViewHolder {

        ImageView img_icon, img_current_play;
        TextView tv_song, tv_artist, tv_duration;

        My_ViewHolder(View itemView) {
            super(itemView);
            img_icon = itemView.findViewById(R.id.img_icon);
            img_current_play = itemView.findViewById(R.id.img_current_play);
            tv_song = itemView.findViewById(R.id.tv_song);
            tv_artist = itemView.findViewById(R.id.tv_artist);
            tv_duration = itemView.findViewById(R.id.tv_duration);
        }
    }
}
