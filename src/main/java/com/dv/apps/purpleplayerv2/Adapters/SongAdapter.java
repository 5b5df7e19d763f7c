/*
 * Binds a list of songs to grid cells for a fast-scrolling RecyclerView, showing title, artist, a
 * formatted duration and artwork loaded by Picasso, and animating each cell as it is bound. Two
 * lists are kept: the live list the rows read from, and a copy taken at construction. Filtering
 * rebuilds the live list from that copy and then refreshes every row. Fast-scroll section labels
 * come from the first letter of each visible title.
 */
package com.dv.apps.purpleplayerv2.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.aesthetic.Aesthetic;
import com.dv.apps.purpleplayerv2.Models.Song;
import com.dv.apps.purpleplayerv2.R;
import com.github.florent37.viewanimator.ViewAnimator;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.Myholder> implements FastScrollRecyclerView.SectionedAdapter {

    private ArrayList<Song> songList;
    ClickListener clickListener;
    private Context context;
    /**
     * Filtering reads from this copy, which holds the songs as they were when the adapter was
     * built.
     */
    private ArrayList<Song> backupList;
    SharedPreferences preferences;



    private ArrayList<Integer> mSectionPositions;
    private Song song;
    private String songTime;

    public SongAdapter(@NonNull Context c, ArrayList<Song> theSongs
    ) {
        // The live list is the caller's own list object, not a copy, so filter's clear and add
        // also change the list the caller holds.
        songList = theSongs;
        backupList = new ArrayList<>();
        backupList.addAll(songList);
        context=c;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    @NonNull
    public Myholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View songView = inflater.inflate(R.layout.grid_item, parent, false);
        return new Myholder(songView);
    }

    @Override
    public void onBindViewHolder(@NonNull final Myholder holder, int position) {
        final Song song = songList.get(position);
        holder.titleView.setText(song.getTitle());
        holder.artistView.setText(song.getArtist());
        // Durations under an hour show as mm:ss, and longer ones as hh:mm:ss. For example, 245000
        // ms has 0 hours, 4 minutes and 245-240=5 seconds, giving "04:05". 3725000 ms has 1 hour,
        // 62-60=2 minutes and 3725-3720=5 seconds, giving "01:02:05".
        if (TimeUnit.MILLISECONDS.toHours(song.getDuration()) == 0)

            holder.durationView.setText(String.format("%02d:%02d",

                    TimeUnit.MILLISECONDS.toMinutes(song.getDuration()) - TimeUnit.HOURS.toMinutes(
                            TimeUnit.MILLISECONDS.toHours(song.getDuration())),
                    TimeUnit.MILLISECONDS.toSeconds(song.getDuration()) - TimeUnit.MINUTES.toSeconds(
                            TimeUnit.MILLISECONDS.toMinutes(song.getDuration()))));
        else
            holder.durationView.setText(String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(song.getDuration()),
                    TimeUnit.MILLISECONDS.toMinutes(song.getDuration()) - TimeUnit.HOURS.toMinutes(
                            TimeUnit.MILLISECONDS.toHours(song.getDuration())),
                    TimeUnit.MILLISECONDS.toSeconds(song.getDuration()) - TimeUnit.MINUTES.toSeconds(
                            TimeUnit.MILLISECONDS.toMinutes(song.getDuration()))

            ));
        // Tints the placeholder with the theme's primary colour, blocking until that colour's
        // first value is emitted.
        holder.imageView.setColorFilter(Aesthetic.get().colorPrimary().blockingFirst());

        //loading image with Picasso
        Picasso.with(context).load(song.getImage()).placeholder(R.drawable.icon_vector).into(holder.imageView, new Callback() {
            // When the artwork loads, the tint is cleared so the real image shows in its own
            // colours. On error the tinted placeholder stays.
            @Override
            public void onSuccess() { holder.imageView.setColorFilter(null);
            }

            @Override
            public void onError() {
            }
        });
        //animating layouts
        ViewAnimator
                .animate(holder.itemView)
                .slit()
                .slideBottom()
                .decelerate()
                .duration(500)
                .start();
    }

    @Override
    public int getItemCount() {
        return songList.size();
    }

    /**
     * Looks up the four cell views once per inflated cell, so binding does not search the view
     * tree again.
     */
    class Myholder extends RecyclerView.ViewHolder

    {
        TextView titleView, artistView, durationView;
        ImageView imageView;
        Myholder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.songName);
            artistView = itemView.findViewById(R.id.songArtist);
            durationView = itemView.findViewById(R.id.songDuration);
            imageView = itemView.findViewById(R.id.image_view);
        }


    }

    /**
     * Positions refer to the current, possibly filtered list, so they match the rows shown.
     */
    public Song getItem(int pos) {
        return songList.get(pos);
    }

    @Override
    @NonNull
    public String getSectionName(int position) {
        // The section label is the first character of the title in upper case, so "abba" gives
        // "A".
        return String.valueOf(songList.get(position).getTitle().charAt(0)).toUpperCase();
    }



    public interface ClickListener {
        void ItemClicked(View v, int position);
    }

    //Filter Songs by query
    public void filter(String text) {
        songList.clear();
        // An empty query restores every song. Otherwise a song is kept if the lowercased query
        // appears anywhere in its lowercased title or artist, so "beat" matches the artist "The
        // Beatles".
        if (text.isEmpty()) {
            songList.addAll(backupList);
        } else {
            text = text.toLowerCase();
            for (Song item : backupList) {
                if (item.getTitle().toLowerCase().contains(text) || item.getArtist().toLowerCase().contains(text)) {
                    songList.add(item);
                }
            }
        }
        // The whole list may have changed, so every visible row is rebound, and each rebound row
        // replays its entry animation.
        notifyDataSetChanged();
    }

}
