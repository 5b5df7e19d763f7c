/*
 * setUp seeds the fake MediaStore with four rows, one of them not music, opens MainActivity, and
 * then builds the service it started. Because the service comes after the activity, the Library
 * gets no metadata forwarding. The first test checks the sorted grid, the durations, a tap's
 * effect on the one player and the drawer's link to Stream. The second checks that a colour chosen
 * in Settings is stored.
 */
package com.dv.apps.purpleplayerv2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.*;
import android.view.*;
import android.widget.*;
import com.afollestad.aesthetic.*;
import com.dv.apps.purpleplayerv2.Adapters.SongAdapter;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

/** The Library, its grid (SongAdapter) and Settings. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private MusicPlaybackService service;

    @Before
    public void setUp() throws Exception {
        // "Alarm" has is_music 0 and so never appears, leaving three songs.
        Host.registerMediaStore(new Object[] {"cello", "Cy", 185000, 1}, new Object[] {"Alarm", "Phone", 1000, 0},
                new Object[] {"Anthem", "Ann", 3723000, 1}, new Object[] {"Bossa", "Cello Band", 3600000, 1});
        activity = Host.open(MainActivity.class, null).get();
        service = Host.createStartedService();
    }

    @Test
    public void startsTheServiceListsTheDevicesMusicAndATapPlaysItWithStreamingOff() {
        assertSame(service, MusicPlaybackService.getInstance());
        RecyclerView grid = activity.findViewById(R.id.songlist_mainactivity);
        String durations = "";
        for (int i = 0; i < grid.getChildCount(); i++) {
            durations += Host.text(grid.getChildAt(i), R.id.songName) + " " + Host.text(grid.getChildAt(i), R.id.songDuration) + ",";
        }
        // SQLite's default binary ordering puts uppercase before lowercase, so "cello" sorts after
        // "Bossa". The durations read 3723000 ms as 01:02:03 and 185000 ms as 03:05, with no hour
        // part below an hour.
        assertEquals("Anthem 01:02:03,Bossa 01:00:00,cello 03:05,", durations);
        SongAdapter adapter = (SongAdapter) grid.getAdapter();
        assertEquals("C", adapter.getSectionName(2));
        assertEquals("Bossa", adapter.getItem(1).getTitle());
        // Set true first so the assertion below shows the tap switching it back off.
        service.setIsStreaming(true);
        Host.tap(grid, 1);
        // Child 1 is Bossa, and its position becomes the player's window index.
        assertEquals(1, service.player.getCurrentWindowIndex());
        assertEquals(true, service.player.getPlayWhenReady());
        assertFalse(service.getIsStreaming());
        Host.clickDrawerItem(activity, 1);
        assertEquals(StreamActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void choosingAColourInSettingsMakesAestheticEmitIt() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView colours = (ListView) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        // Clicks the third row, so the stored colour is primary_colors[2].
        shadowOf(colours).performItemClick(2);
        int teal = settings.getResources().getIntArray(R.array.primary_colors)[2];
        // A second activity attaches again, and the new Aesthetic reads the colour back from
        // SharedPreferences. The assertion therefore checks the stored value, not just the first
        // instance's subject.
        Robolectric.buildActivity(SettingsActivity.class).setup();
        assertEquals(teal, (int) Aesthetic.get().colorPrimary().blockingFirst());
    }
}
