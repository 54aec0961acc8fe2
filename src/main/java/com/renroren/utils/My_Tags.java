/*
 * Holds two string key constants that are not final, so they can be reassigned.
 */
package com.renroren.utils;

public class My_Tags {
    public static  String LAST_INDEX="Last_song_index";
    public static  String LAST_POSITION="Last_song_position";
}
