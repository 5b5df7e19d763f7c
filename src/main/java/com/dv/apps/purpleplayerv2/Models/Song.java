/*
 * Represents one track as read from MediaStore: title, artist, duration, album id and content URI,
 * each fixed at construction. getImage builds the album-art URI from the album id.
 */
package com.dv.apps.purpleplayerv2.Models;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

public class Song {

    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    private final String title, artist;
    private final long duration, albumId;
    private final Uri uri;

    public Song(Context context, String title, long duration, long albumId, String artist, Uri uri,
                String data) {
        this.title = title;
        this.duration = duration;
        this.albumId = albumId;
        this.artist = artist;
        this.uri = uri;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public long getDuration() {
        return duration;
    }

    public Uri getUri() {
        return uri;
    }

    public Uri getImage() {
        return ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
    }
}
