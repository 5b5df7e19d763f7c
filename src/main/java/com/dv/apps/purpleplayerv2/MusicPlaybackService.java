/*
 * startService creates the service. onCreate builds the ExoPlayer, registers the service as its
 * listener, activates a media session, and only then publishes the service in the static instance,
 * which onDestroy clears. A screen loads a list by calling setSongList and preparePlayer with the
 * same songs, and sets isStreaming to record which screen's list is loaded. On each item
 * transition, the session's metadata is taken from the kept copy at the player's current window
 * index, so the copy and the player's items must stay in the same order.
 */
package com.dv.apps.purpleplayerv2;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.dv.apps.purpleplayerv2.Models.Song;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.ArrayList;

// Owns the app's one player and its media session; the screens take both from getInstance().
public class MusicPlaybackService extends Service implements SimpleExoPlayer.EventListener {

    /**
     * Null before onCreate and again after onDestroy, so getInstance can return null.
     */
    private static MusicPlaybackService instance;

    /**
     * Public so that screens call seekTo, setPlayWhenReady and the like on it directly.
     */
    public SimpleExoPlayer player;
    private MediaSessionCompat mediaSession;
    private ArrayList<Song> songList = new ArrayList<>();
    // Whether the loaded list is the stream list rather than the Library's.
    private boolean isStreaming;

    public static MusicPlaybackService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new SimpleExoPlayer.Builder(this).build();
        player.addListener(this);
        mediaSession = new MediaSessionCompat(this, "MusicPlaybackService");
        mediaSession.setActive(true);
        // Assigned last, so any caller that sees a non-null instance also finds the player and
        // session built.
        instance = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        // Cleared before the session is released, so getInstance stops handing out this service
        // first.
        instance = null;
        mediaSession.release();
        super.onDestroy();
    }

    public MediaSessionCompat.Token getMediaSessionToken() {
        return mediaSession.getSessionToken();
    }

    public boolean getIsStreaming() {
        return isStreaming;
    }

    public void setIsStreaming(boolean isStreaming) {
        this.isStreaming = isStreaming;
    }

    // A copy: filtering the screen's list later leaves the playlist's songs as they were.
    public void setSongList(ArrayList<Song> songList) {
        this.songList = new ArrayList<>(songList);
    }

    /**
     * Replaces the player's items with one MediaItem per song URI, in list order. It leaves
     * songList alone, so callers pair it with setSongList on the same list.
     */
    public void preparePlayer(ArrayList<Song> songs, boolean playWhenReady) {
        ArrayList<MediaItem> mediaItems = new ArrayList<>();
        for (Song song : songs) {
            mediaItems.add(MediaItem.fromUri(song.getUri()));
        }
        player.setMediaItems(mediaItems);
        player.setPlayWhenReady(playWhenReady);
    }

    // The session's metadata follows the player's current item.
    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        // Null means there is no current item, so the metadata is left as it was.
        if (mediaItem == null) {
            return;
        }
        // Indexes the copy kept by setSongList, not the list given to preparePlayer. If the two
        // lists differed, the session would describe a different song from the one playing.
        Song song = songList.get(player.getCurrentWindowIndex());
        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, song.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, song.getArtist())
                .build());
    }
}
