// Stand-in for ExoPlayer 2's SimpleExoPlayer (not on Maven Central; no renderer): a player without audio output.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer {
    public interface EventListener {
        void onMediaItemTransition(MediaItem mediaItem, int reason);
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(context);
        }
    }

    private final List<EventListener> listeners = new ArrayList<>();
    private final List<MediaItem> mediaItems = new ArrayList<>();
    private final int audioSessionId;
    private int currentWindowIndex;
    private boolean playWhenReady;
    private PlaybackParameters playbackParameters = new PlaybackParameters(1f, 1f, false);

    private SimpleExoPlayer(Context context) {
        audioSessionId = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).generateAudioSessionId();
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void setMediaItems(List<MediaItem> items) {
        mediaItems.clear();
        mediaItems.addAll(items);
        seekTo(0, 0);
    }

    /**
     * The library throws IllegalSeekPositionException for an index outside a non-empty playlist;
     * this stub keeps any index.
     */
    public void seekTo(int windowIndex, long positionMs) {
        currentWindowIndex = windowIndex;
        for (EventListener listener : listeners) {
            // Every transition here reports reason 0, which ExoPlayer defines as a repeat;
            // ExoPlayer gives seeks and playlist changes their own reasons.
            listener.onMediaItemTransition(mediaItems.isEmpty() ? null : mediaItems.get(windowIndex), 0);
        }
    }

    public void next() {
        if (currentWindowIndex + 1 < mediaItems.size()) {
            seekTo(currentWindowIndex + 1, 0);
        }
    }

    public void previous() {
        if (currentWindowIndex > 0) {
            seekTo(currentWindowIndex - 1, 0);
        }
    }

    public int getCurrentWindowIndex() {
        return currentWindowIndex;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        this.playbackParameters = playbackParameters;
    }

    public int getAudioSessionId() {
        return audioSessionId;
    }
}
