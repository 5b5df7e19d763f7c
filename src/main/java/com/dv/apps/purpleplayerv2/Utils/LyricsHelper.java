/*
 * Each call starts its own thread and posts its own text, so when two calls target one TextView,
 * the reply that arrives last is the one shown.
 */
package com.dv.apps.purpleplayerv2.Utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.dv.apps.purpleplayerv2.R;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;

public class LyricsHelper {

    // Asks the lyrics service for <base>/<artist>/<track> off the main thread and shows its answer,
    // {"lyrics": "..."}, on the main thread.
    public static void fetchLyrics(Context context, String track, String artist, TextView textView) {
        // Uri.encode escapes each segment. Artist "Ann Lee" and track "Alpha Song" give
        // Ann%20Lee/Alpha%20Song, which a server reads back as the decoded path.
        String url = context.getString(R.string.lyrics_base_url) + "/" + Uri.encode(artist) + "/"
                + Uri.encode(track);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String lyrics;
            try (InputStream in = new URL(url).openStream()) {
                lyrics = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getString("lyrics");
            } catch (Exception e) {
                // Any failure falls back to this same text: a failed connection, an HTTP error
                // such as 404 (where openStream throws), a body that is not JSON, or JSON without
                // a "lyrics" key.
                lyrics = "No Lyrics Found";
            }
            // Copied to a variable that is effectively final, so the posted lambda can capture it.
            String text = lyrics;
            mainHandler.post(() -> textView.setText(text));
        }).start();
    }
}
