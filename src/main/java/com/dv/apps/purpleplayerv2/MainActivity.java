/*
 * Builds the Library screen. On create it attaches Aesthetic, starts MusicPlaybackService, builds
 * the drawer, and reads the MediaStore audio rows marked as music, sorted by title, into songList.
 * It then shows that list as a grid. A tap hands songList to the service if this activity has not
 * done so yet, or if the service currently holds the stream list, and then seeks to the tapped
 * position and plays. The service is fetched through getInstance only at tap time, so its onCreate
 * must have run before the first tap.
 */
package com.dv.apps.purpleplayerv2;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Media;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.afollestad.aesthetic.Aesthetic;
import com.dv.apps.purpleplayerv2.Adapters.SongAdapter;
import com.dv.apps.purpleplayerv2.Models.Song;
import com.dv.apps.purpleplayerv2.Utils.RecyclerViewOnItemClickListener;
import com.dv.apps.purpleplayerv2.Utils.RecyclerViewUtil;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;

import java.util.ArrayList;

// The Library: the device's music. It starts MusicPlaybackService, which every screen uses.
public class MainActivity extends AppCompatActivity {

    /**
     * Filled once in onCreate in title order. The grid shows it, and the service is given this
     * same list, so a tapped adapter position is also used as the player's window index.
     */
    private final ArrayList<Song> songList = new ArrayList<>();
    /**
     * Starts false for each new activity instance and is set true at the first handover. After
     * that a tap only seeks, unless the service has been switched to the stream list.
     */
    private boolean listHandedOver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Attached before super.onCreate, as Aesthetic expects, so it is in place before
        // setContentView inflates the layout.
        Aesthetic.attach(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The service is started, not bound, because its onBind returns null.
        // MusicPlaybackService.getInstance stays null until the service's onCreate has run.
        startService(new Intent(this, MusicPlaybackService.class));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Library");
        new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .addDrawerItems(
                        new PrimaryDrawerItem().withIdentifier(1).withName("Library").
                                withIcon(R.drawable.ic_library_music_black_24dp),
                        new PrimaryDrawerItem().withIdentifier(2).withName("Stream").
                                withIcon(R.drawable.ic_cloud_download_black_24dp),
                        new SecondaryDrawerItem().withIdentifier(3).withName("Settings").
                                withIcon(R.drawable.ic_settings_black_24dp).withSelectable(false))
                .withOnDrawerItemClickListener((view, position, drawerItem) -> {
                    // Identifier 1, Library, falls through with no action because this screen is
                    // already the Library. REORDER_TO_FRONT brings an existing StreamActivity
                    // forward rather than stacking a second one.
                    if (drawerItem.getIdentifier() == 2) {
                        startActivity(new Intent(this, StreamActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    } else if (drawerItem.getIdentifier() == 3) {
                        startActivity(new Intent(this, SettingsActivity.class));
                    }
                    return false;
                }).build();

        // The projection order fixes the column indexes read below: 0 _ID, 1 TITLE, 2 ARTIST, 3
        // DURATION, 4 ALBUM_ID, 5 DATA. Rows whose IS_MUSIC is 0 are left out.
        Cursor cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[]{Media._ID,
                Media.TITLE, Media.ARTIST, Media.DURATION, Media.ALBUM_ID, Media.DATA},
                Media.IS_MUSIC + " != 0", null, Media.TITLE);
        // A null cursor skips the loop and leaves the grid empty.
        while (cursor != null && cursor.moveToNext()) {
            // The Song constructor takes duration before album id, unlike the projection. The URI
            // is built from _ID: id 7 gives EXTERNAL_CONTENT_URI followed by /7.
            songList.add(new Song(this, cursor.getString(1), cursor.getLong(3), cursor.getLong(4),
                    cursor.getString(2), ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI,
                    cursor.getLong(0)), cursor.getString(5)));
        }
        if (cursor != null) {
            cursor.close();
        }

        RecyclerView recyclerView = findViewById(R.id.songlist_mainactivity);
        recyclerView.setAdapter(new SongAdapter(this, songList));
        recyclerView.setLayoutManager(new GridLayoutManager(this, RecyclerViewUtil.calculateNoOfColumns(this)));
        recyclerView.addOnItemTouchListener(new RecyclerViewOnItemClickListener(this, (view, position) -> {
            MusicPlaybackService service = MusicPlaybackService.getInstance();
            // The Library's list replaces the stream list, or nothing, in the service.
            if (!listHandedOver || service.getIsStreaming()) {
                // The kept copy and the player's items are set from the same list in the same
                // order. The service's onMediaItemTransition relies on this to look up the song by
                // window index.
                service.setSongList(songList);
                // Loaded without playing, so playback starts only after the seek below has picked
                // the tapped item.
                service.preparePlayer(songList, false);
                service.setIsStreaming(false);
                listHandedOver = true;
            }
            service.player.seekTo(position, 0);
            service.player.setPlayWhenReady(true);
        }));
    }
}
