/*
 * Tests StreamActivity against the local server from Host.serve. /stream.json holds three songs
 * keyed a, b and c, and a lyrics page exists only for Ann Lee's Alpha Song. setUp builds the
 * service directly, without a start intent and before open, so Host.open attaches its metadata
 * forwarding. open then waits until the grid has an adapter and the lyric text no longer ends in
 * "Fetching". tearDown stops the server so the next test can bind the same port.
 */
package com.dv.apps.purpleplayerv2;

import static com.dv.apps.purpleplayerv2.Host.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.media.audiofx.AudioEffect;
import android.media.session.MediaController;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.SeekBar;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.firebase.database.FirebaseDatabase;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.sun.net.httpserver.HttpServer;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StreamActivityTest {

    /**
     * The server reads this map on every request, so a test can change it before open, as the
     * empty-document test does.
     */
    private final Map<String, String> pages = new HashMap<>();
    private HttpServer server;
    private MusicPlaybackService service;
    private ActivityController<StreamActivity> controller;
    private StreamActivity activity;

    @Before
    public void setUp() throws Exception {
        // Gamma's artist "Cy Beta" lets a search for "beta" match one song by artist and Beta by
        // title.
        pages.put("/stream.json", "{a: {title: 'Alpha Song', artist: 'Ann Lee', uri: a, data: a},"
                + " b: {title: Beta, artist: Bob, uri: b, data: b}, c: {title: Gamma, artist: 'Cy Beta', uri: c, data: c}}");
        // Stored under the decoded path. Every other lyrics request gets a 404 and so the text "No
        // Lyrics Found".
        pages.put("/lyrics/Ann Lee/Alpha Song", "{lyrics: 'la la'}");
        server = Host.serve(pages);
        // Built here instead of through startService, so it exists before open and Host.open can
        // attach its listener to the player.
        service = Robolectric.buildService(MusicPlaybackService.class).create().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void open() throws Exception {
        controller = Host.open(StreamActivity.class, null);
        activity = controller.get();
        // Host.await never fails on timeout, so the assertions that follow are what catch a load
        // that never finished.
        Host.await(() -> grid().getAdapter() != null && !panel().endsWith("Fetching"));
    }

    private RecyclerView grid() {
        return activity.findViewById(R.id.songlist_streamactivity);
    }

    private String panel() {
        return text(activity, R.id.track_name) + "/" + text(activity, R.id.artist_name) + " " + text(activity, R.id.lyric_textview);
    }

    @Test
    public void withoutADocumentTheScreenStaysOpenAndEmpty() throws Exception {
        // With no pages, every request, including /stream.json, gets a 404.
        pages.clear();
        open();
        assertNull(grid().getAdapter());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void showsEachChildAsASongHandsTheListOverAndATapPlaysTheSongWithItsLyrics() throws Exception {
        open();
        View item = grid().getChildAt(2);
        assertEquals("Gamma Cy Beta 00:10", text(item, R.id.songName) + " " + text(item, R.id.songArtist) + " "
                + text(item, R.id.songDuration));
        assertEquals("Ad", text(activity, R.id.adView));
        assertTrue(service.getIsStreaming());
        // Right after loading, the panel shows the first song, a, together with the lyrics served
        // for it.
        assertEquals("Alpha Song/Ann Lee la la", panel());
        Host.tap(grid(), 2);
        assertEquals(2, service.player.getCurrentWindowIndex());
        Host.await(() -> !panel().endsWith("Fetching"));
        // Gamma has no lyrics page, so the 404 yields the fallback text.
        assertEquals("Gamma/Cy Beta No Lyrics Found", panel());
        Object shown = grid().getAdapter();
        // Registers the activity's own listener, read by reflection, once more on the root. Its
        // fresh callback gives the grid a new adapter, still with three songs.
        FirebaseDatabase.getInstance().getReference("/")
                .addValueEventListener(ReflectionHelpers.getField(activity, "valueEventListener"));
        Host.await(() -> grid().getAdapter() != shown);
        assertEquals(3, grid().getAdapter().getItemCount());
    }

    @Test
    public void searchFiltersByTitleOrArtistAndAnEmptyQueryBringsAllBack() throws Exception {
        open();
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.search_menu).getActionView();
        search.setQuery("beta", false);
        // "beta" matches Beta by title and Gamma by its artist Cy Beta, which shows matching
        // ignores case; the empty query brings back all 3.
        assertEquals(2, grid().getAdapter().getItemCount());
        search.setQuery("", false);
        assertEquals(3, grid().getAdapter().getItemCount());
    }

    @Test
    public void speedBarAndControlsActOnTheOnePlayer() throws Exception {
        service.player.setPlaybackParameters(new PlaybackParameters(1.25f, 0.5f, false));
        open();
        SeekBar speed = activity.findViewById(R.id.seekBar_speed);
        // Progress reads speed × 100 − 50: speed 1.25 gives 75, and progress 150 gives speed 2.0
        // below, while pitch stays 0.5.
        assertEquals(75, speed.getProgress());
        shadowOf(speed).getOnSeekBarChangeListener().onProgressChanged(speed, 150, true);
        assertEquals(2.0f, service.player.getPlaybackParameters().speed, 0.001);
        assertEquals(0.5f, service.player.getPlaybackParameters().pitch, 0.001);
        ViewGroup controls = activity.findViewById(R.id.player_controller_view);
        // As the assertions show, children 1, 2 and 0 act as play, next and previous.
        controls.getChildAt(1).performClick();
        assertTrue(service.player.getPlayWhenReady());
        controls.getChildAt(2).performClick();
        // Lets posted player events run, so that the metadata forwarding updates the panel.
        Host.idle(0);
        assertTrue(panel().startsWith("Beta/Bob"));
        controls.getChildAt(0).performClick();
        assertEquals(0, service.player.getCurrentWindowIndex());
    }

    @Test
    public void equalizerOpensTheEffectPanelForThePlayersSessionOrToasts() throws Exception {
        open();
        // No activity handles the effect-panel intent yet, so a toast is shown. After an activity
        // is registered with that action and the DEFAULT category, which implicit intents need,
        // the second click starts it for result with the player's audio session id.
        shadowOf(activity).clickMenuItem(R.id.equalizer_menu);
        assertEquals("No Equalizer Found !!", ShadowToast.getTextOfLatestToast());
        ComponentName panel = new ComponentName("effects", "effects.Panel");
        IntentFilter filter = new IntentFilter(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(panel);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(panel, filter);
        shadowOf(activity).clickMenuItem(R.id.equalizer_menu);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(service.player.getAudioSessionId(), started.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));
    }

    @Test
    public void drawerShowsTheVersionAndOpensEachScreen() throws Exception {
        open();
        assertEquals("v 1.3.2", text(activity, R.id.header_version));
        // In this drawer, position 0 opens the Library, 3 opens Settings and 4 opens the rating
        // dialog.
        Host.clickDrawerItem(activity, 0);
        Intent library = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), library.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, library.getFlags());
        // The home button opens the drawer. Once settle has run the slide, the toggle's
        // description reads "Close".
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(activity.findViewById(R.id.material_drawer_layout));
        assertEquals("Close", ((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationContentDescription());
        Host.clickDrawerItem(activity, 3);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Host.clickDrawerItem(activity, 4);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
    }

    /** Runs a slide, frame by frame. */
    private void settle(View panel) {
        // Sixty 16 ms frames, about one second of looper time, each with computeScroll, so a
        // scroller-driven slide reaches its end.
        for (int i = 0; i < 60; i++) {
            Host.idle(16);
            panel.computeScroll();
        }
    }

    @Test
    public void backCollapsesTheExpandedPanelThenLeaves() throws Exception {
        open();
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        panel.setPanelState(PanelState.EXPANDED);
        settle(panel);
        assertEquals(PanelState.EXPANDED, panel.getPanelState());
        // The first back press only collapses the expanded panel; the second press, with the panel
        // collapsed, finishes the activity.
        activity.onBackPressed();
        settle(panel);
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeAfterTheLibraryHandsTheStreamListBackAndDestroyDetaches() throws Exception {
        open();
        // Imitates the Library taking over: streaming off and position 1. Pause then resume should
        // bring back the stream list from index 0.
        service.setIsStreaming(false);
        service.player.seekTo(1, 0);
        controller.pause().resume();
        assertTrue(service.getIsStreaming());
        assertEquals(0, service.player.getCurrentWindowIndex());
        MediaController media = (MediaController) MediaControllerCompat.getMediaController(activity).getMediaController();
        controller.pause().stop().destroy();
        // After destroy, the activity's MediaController has no callbacks left registered.
        assertTrue(shadowOf(media).getCallbacks().isEmpty());
    }
}
