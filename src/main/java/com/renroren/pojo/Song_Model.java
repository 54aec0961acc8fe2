/*
 * Holds the data for one row of the songs table. The database helper fills it when reading and
 * reads from it when inserting. The string fields start as empty text, not null, until a setter
 * replaces them.
 */
package com.renroren.pojo;

public class Song_Model {


    /**
     * Holds the table's auto-assigned key once loaded from the database; stays 0 on a new object.
     */
    public int id;
    public String song_Title = "";
    public String song_Path = "";
    public String song_Artist="";
    /**
     * Kept as text to match the TEXT column it is stored in.
     */
    public String songDuration="";
    public long albumId;

    public String getSongDuration() {
        return songDuration;
    }

    public void setSongDuration(String songDuration) {
        this.songDuration = songDuration;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSong_Title() {
        return song_Title;
    }

    public void setSong_Title(String song_Title) {
        this.song_Title = song_Title;
    }

    public String getSong_Path() {
        return song_Path;
    }

    public void setSong_Path(String song_Path) {
        this.song_Path = song_Path;
    }

    public String getSong_Artist() {
        return song_Artist;
    }

    public void setSong_Artist(String song_Artist) {
        this.song_Artist = song_Artist;
    }
}
