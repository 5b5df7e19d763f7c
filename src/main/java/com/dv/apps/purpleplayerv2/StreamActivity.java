/*
 * Shows a streaming screen whose song list comes from the Firebase Realtime Database and plays
 * through the shared MusicPlaybackService player. onCreate links a MediaControllerCompat to the
 * service's session token, points the player views at the service's player and starts listening to
 * the database root. Each database snapshot rebuilds the song list, hands it to the service the
 * first time streaming starts, and refills a grid whose taps seek the player. Metadata changes
 * from the session refresh the title, artist and lyrics text, and seek bars change speed and
 * pitch. onDestroy detaches the player views and removes both listeners.
 */
package com.dv.apps.purpleplayerv2;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.aesthetic.Aesthetic;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.dv.apps.purpleplayerv2.Adapters.SongAdapter;
import com.dv.apps.purpleplayerv2.Models.Song;
import com.dv.apps.purpleplayerv2.Utils.LyricsHelper;
import com.dv.apps.purpleplayerv2.Utils.RecyclerViewOnItemClickListener;
import com.dv.apps.purpleplayerv2.Utils.RecyclerViewUtil;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

public class StreamActivity extends AppCompatActivity{

    private Drawer drawer;
    private ActionBarDrawerToggle actionBarToggle;
    private SearchView searchView;
    /**
     * Session token taken from the service so this screen controls the same playback session as
     * the rest of the app.
     */
    private MediaSessionCompat.Token token;
    private MediaControllerCompat mediaControllerCompat;
    /**
     * songList is refilled in place on every database snapshot; backupList is a fresh copy made
     * after each refill.
     */
    private ArrayList<Song> songList, backupList;

    private SeekBar speedBar, pitchBar;

    private TextView titleTextView, artistTextView, lyricTextView;

    private PlayerView playerView;
    private PlayerControlView playerControllerView;

    private FirebaseDatabase database;
    private DatabaseReference reference;
    private SongAdapter adapter;
    private RecyclerView recyclerView;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so it is in place before the layout is
        // inflated.
        Aesthetic.attach(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stream);
        songList = new ArrayList<>();
        token = MusicPlaybackService.getInstance().getMediaSessionToken();
        try {
            // If the constructor throws, the exception is only printed and the controller field
            // stays null, which later calls such as updateUI and onDestroy rely on being set.
            mediaControllerCompat = new MediaControllerCompat(this, token);
            MediaControllerCompat.setMediaController(this, mediaControllerCompat);
            // The callback is unregistered in onDestroy, so metadata updates stop reaching this
            // activity once it is gone.
            mediaControllerCompat.registerCallback(mediaControllerCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        titleTextView = findViewById(R.id.track_name);
        artistTextView = findViewById(R.id.artist_name);
        lyricTextView = findViewById(R.id.lyric_textview);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Stream (Beta)");
        // Must run after setSupportActionBar, because the drawer setup uses getSupportActionBar.
        setupDrawerLayout();

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        adView.loadAd(adRequest);

        playerView = findViewById(R.id.player_view);
        // Both views get the service's player, not one of their own, so the on-screen controls act
        // on the playback that keeps running when this screen closes.
        playerView.setPlayer(MusicPlaybackService.getInstance().player);
        playerControllerView = findViewById(R.id.player_controller_view);
        playerControllerView.setPlayer(MusicPlaybackService.getInstance().player);

        database = FirebaseDatabase.getInstance();
        reference = database.getReference("/");
        // The listener is attached to the database root, so onDataChange fires once with the
        // current data and again on every later change anywhere under it; it is removed in
        // onDestroy.
        reference.addValueEventListener(valueEventListener);

        // Seek bar progress is offset by 50, so progress 0 means a factor of 0.5
        speedBar = findViewById(R.id.seekBar_speed);
        // Shows the player's current speed, for example speed 1.0 gives 1.0 * 100 - 50 = 50 and
        // speed 1.25 gives progress 75.
        speedBar.setProgress((int) (playerControllerView.getPlayer().getPlaybackParameters().speed * 100 - 50));
        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reverses the offset, for example progress 30 gives (30 + 50) / 100 = 0.8.
                float floatSpeed= (progress + 50) / (float) 100;
                // Pitch and skipSilence are copied from the current parameters so that only the
                // speed changes.
                PlaybackParameters params =
                        new PlaybackParameters(floatSpeed,
                                playerView.getPlayer().getPlaybackParameters().pitch,
                                playerView.getPlayer().getPlaybackParameters().skipSilence);
                // The setProgress calls during setup also trigger this listener with fromUser
                // false; this check keeps them from writing the parameters back to the player.
                if (fromUser == true) {
                    MusicPlaybackService.getInstance().player.setPlaybackParameters(params);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        pitchBar = findViewById(R.id.seekBar_pitch);
        // Same mapping as the speed bar: pitch 1.0 shows as progress 50.
        pitchBar.setProgress((int) (playerControllerView.getPlayer().getPlaybackParameters().pitch * 100 - 50));
        pitchBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float floatPitch= (progress + 50) / (float) 100;
                // Keeps the current speed and skipSilence and replaces only the pitch, so moving
                // one bar does not reset the other.
                PlaybackParameters params =
                        new PlaybackParameters(playerView.getPlayer().
                                getPlaybackParameters().speed, floatPitch,
                                playerView.getPlayer().getPlaybackParameters().skipSilence);
                if (fromUser == true) {
                    MusicPlaybackService.getInstance().player.setPlaybackParameters(params);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Fills the header from whatever metadata the session holds right now, because the callback
     * below only fires on a later change, then starts a lyrics lookup for that track.
     */
    private void updateUI() {
        titleTextView.setText(mediaControllerCompat.getMetadata().
                getDescription().getTitle());
        artistTextView.setText(mediaControllerCompat.getMetadata().
                getDescription().getDescription());
        ((ScrollView)lyricTextView.getParent()).setVisibility(View.VISIBLE);
        lyricTextView.setText("Fetching");
        // Track and artist are read back from the text views just set, so the lookup uses exactly
        // the text on screen.
        String trackName = titleTextView.getText().toString();
        String artistName = artistTextView.getText().toString();
        LyricsHelper.fetchLyrics(getApplicationContext(), trackName, artistName, lyricTextView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Aesthetic.resume(this);
        // Hands the list to the service only when it is not already streaming and a snapshot has
        // already filled the list; setting the flag afterwards stops later resumes from preparing
        // the player again.
        if(MusicPlaybackService.getInstance().getIsStreaming() == false && songList.size() > 0) {
            MusicPlaybackService.getInstance().setSongList(songList);
            MusicPlaybackService.getInstance().preparePlayer(songList, false);
            MusicPlaybackService.getInstance().setIsStreaming(true);
        }
        // Re-marks the Stream entry (identifier 2) as selected each time the activity comes back
        // to the front, for example after returning from the Library screen.
        drawer.setSelection(2);
    }

    @Override
    protected void onPause() {
        Aesthetic.pause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        drawer = null;
        // Setting the views' player to null drops their hold on the shared player, which outlives
        // this activity.
        playerView.setPlayer(null);
        playerView = null;
        playerControllerView.setPlayer(null);
        playerControllerView = null;
        mediaControllerCompat.unregisterCallback(mediaControllerCallback);
        database = null;
        // Removing the listener stops further snapshots from rebuilding views of a destroyed
        // activity.
        reference.removeEventListener(valueEventListener);
    }

    private MediaControllerCompat.Callback mediaControllerCallback = new MediaControllerCompat.Callback() {

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);

        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);
            titleTextView.setText(metadata.getDescription().getTitle());
            artistTextView.setText(metadata.getDescription().getDescription());
            ((ScrollView) lyricTextView.getParent()).setVisibility(View.VISIBLE);
            lyricTextView.setText("Fetching");
            String trackName = String.valueOf(metadata.getDescription().getTitle());
            String artistName = String.valueOf(metadata.getDescription().getDescription());
            LyricsHelper.fetchLyrics(getApplicationContext(), trackName, artistName,
                    lyricTextView);
        }
    };

    @Override
    public void onBackPressed() {
        // A back press first collapses the expanded sliding panel and only leaves the screen when
        // the panel is not expanded.
        if (((SlidingUpPanelLayout) findViewById(R.id.sliding_layout))
                .getPanelState() == SlidingUpPanelLayout.
                PanelState.EXPANDED) {
            ((SlidingUpPanelLayout) findViewById(R.id.sliding_layout))
                    .setPanelState(SlidingUpPanelLayout.
                            PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    private void setupDrawerLayout() {
        // Drawer identifiers drive the click switch below: 1 Library, 2 Stream (this screen,
        // preselected), 3 Settings and 5 Rate Us.
        drawer = new DrawerBuilder()
                .withActivity(this)
                .withSelectedItem(2)
                .addDrawerItems(
                        new PrimaryDrawerItem().withIdentifier(1).withName("Library").
                                withIcon(R.drawable.ic_library_music_black_24dp).withSelectable(true),
                        new PrimaryDrawerItem().withIdentifier(2).withName("Stream").
                                withIcon(R.drawable.ic_cloud_download_black_24dp).withSelectable(true),
                        new DividerDrawerItem(),
                        new SecondaryDrawerItem().withIdentifier(3).withName("Settings").
                                withIcon(R.drawable.ic_settings_black_24dp).withSelectable(false),
                        new SecondaryDrawerItem().withIdentifier(5).withName("Rate Us").
                                withIcon(R.drawable.ic_tag_faces_black_24dp).withSelectable(false)
                )
                .withDisplayBelowStatusBar(true)
                .withTranslucentStatusBar(true)
                .withActionBarDrawerToggle(true)
                .withStickyHeader(R.layout.drawer_header)
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // Dispatch is by each item's identifier, not by its position, so the
                        // divider does not shift the cases.
                        int selection = (int) drawerItem.getIdentifier();
                        switch (selection) {
                            case 1: {
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                // REORDER_TO_FRONT brings an existing MainActivity forward if one
                                // is in the task, instead of stacking a new one.
                                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                StreamActivity.this.startActivity(intent);
                                break;
                            }
                            case 3: {
                                Intent sIntent = new Intent(getApplicationContext(), SettingsActivity.class);
                                StreamActivity.this.startActivity(sIntent);
                                break;
                            }
                            case 5: {
                                RatingDialog ratingDialog = new RatingDialog.Builder(StreamActivity.this)
                                        .threshold(4)
                                        .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                                            @Override
                                            public void onFormSubmitted(String feedback) {
                                                Toast.makeText(StreamActivity.this,
                                                        "Thanks for your valueable feedback.",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }).build();

                                ratingDialog.show();
                                break;
                            }
                            case 6: {
                                Intent storeIntent = new Intent(getApplicationContext(), StoreActivity.class);
                                StreamActivity.this.startActivity(storeIntent);
                                break;
                            }

                            case 4: {
                                Toast.makeText(StreamActivity.this, "Not Implemented Yet !!",
                                        Toast.LENGTH_SHORT).show();
                            }

                            break;
                        }
                        // Every click closes the drawer, including one on Stream, which needs no
                        // case because this screen is already showing.
                        drawer.getDrawerLayout().closeDrawers();
                        // Returning true marks the click as handled.
                        return true;
                    }
                }).build();

        TextView version = drawer.getStickyHeader().findViewById(R.id.header_version);
        version.setText("v 1.3.2");

        actionBarToggle = new ActionBarDrawerToggle(this, drawer.getDrawerLayout(),
                R.string.material_drawer_open,
                R.string.material_drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };

        // The toggle is registered as the drawer listener so the action bar icon follows the
        // drawer opening and closing.
        drawer.getDrawerLayout().setDrawerListener(actionBarToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // syncState sets the icon to match the drawer's current state right after setup.
        actionBarToggle.syncState();
    }

    private ValueEventListener valueEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Clears the old entries first so that each snapshot replaces the whole list and never
            // appends duplicates of earlier ones.
            songList.clear();
            // Each direct child of the root is one song, read from its title, artist, uri and data
            // fields.
            for(DataSnapshot data : dataSnapshot.getChildren()){
                String title = data.child("title").getValue(String.class);
                String artist = data.child("artist").getValue(String.class);
                Uri uri = Uri.parse(data.child("uri").getValue(String.class));
                String streamData = data.child("data").getValue(String.class);
                Song songData = new Song(getApplicationContext(), title, 10000, 0, artist, uri, streamData);
                songList.add(songData);
            }

            backupList = new ArrayList<>();
            backupList.addAll(songList);

            // Only the first snapshot while the service is not streaming loads the list into the
            // player; later snapshots update songList without preparing the player again.
            if(MusicPlaybackService.getInstance().getIsStreaming() == false) {
                MusicPlaybackService.getInstance().setSongList(songList);
                MusicPlaybackService.getInstance().preparePlayer(songList, false);
                MusicPlaybackService.getInstance().setIsStreaming(true);
            }

            // Runs after the service step so that the header shows the session's current metadata.
            updateUI();

            recyclerView = findViewById(R.id.songlist_streamactivity);
            // A new adapter is built over songList on every snapshot, which also resets any search
            // filter applied to the previous one.
            adapter = new SongAdapter(StreamActivity.this, songList);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(
                    new GridLayoutManager(StreamActivity.this,
                            RecyclerViewUtil.calculateNoOfColumns(StreamActivity.this)));

            recyclerView.addOnItemTouchListener(
                    new RecyclerViewOnItemClickListener(StreamActivity.this,
                            new RecyclerViewOnItemClickListener.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    // The tapped grid position is used as the playlist window
                                    // index with offset 0 ms, so the item's place in the grid
                                    // picks the track, for example position 2 plays the third
                                    // entry from its start.
                                    MusicPlaybackService.getInstance().player.seekTo(position, 0);
                                }
                            }
                    ));
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem item = menu.findItem(R.id.search_menu);
        searchView = (SearchView) item.getActionView();

        LinearLayout searchBar = searchView.findViewById(R.id.search_bar);
        // Gives the search bar an animated layout change when it expands or collapses.
        searchBar.setLayoutTransition(new LayoutTransition());

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets the SearchView do its default submit handling, since
                // filtering already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter only exists once the stream list has been loaded
                if (adapter != null) {
                    adapter.filter(newText);
                }
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle handles the home button and opens or closes the drawer, so that click goes no
        // further.
        if (actionBarToggle.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case R.id.equalizer_menu: {
                Intent bIntent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                bIntent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
                // Passing this app's package name and the player's audio session lets the system
                // effects panel act on this player's output.
                bIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION,
                        MusicPlaybackService.getInstance().player.getAudioSessionId());
                // resolveActivity returns null when no installed app handles the intent, and then
                // a toast is shown instead of starting it.
                if(bIntent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(bIntent, 100);
                } else {
                    Toast.makeText(this, "No Equalizer Found !!", Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
        // Returns true for every item, including ones this switch does not handle.
        return true;
    }


}
