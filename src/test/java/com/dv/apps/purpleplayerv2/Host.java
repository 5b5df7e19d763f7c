/*
 * Supplies Robolectric helpers for the tests and one runnable check. MediaProvider imitates
 * MediaStore with an in-memory SQLite table under the "media" authority. serve starts a local HTTP
 * server at the lyrics base URL's host and port and also points firebase.database.url at it.
 * createStartedService builds the service that an activity asked to start, and open sets up an
 * activity while forwarding the service's session metadata to that activity's MediaController
 * shadow. Call order matters: open only adds that forwarding when the service already exists.
 * start runs the launch activity, then the service, then Stream through the drawer, saving each
 * screen as target/<name>.png and printing its visible texts.
 */
package com.dv.apps.purpleplayerv2;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.database.sqlite.*;
import android.graphics.*;
import android.media.*;
import android.media.session.*;
import android.media.session.MediaController;
import android.net.*;
import android.os.*;
import android.support.v4.media.*;
import android.support.v4.media.session.*;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.time.*;
import java.util.*;
import java.util.function.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.*;

// What Android does around the app and Robolectric leaves out, for the tests and the start command.
@RunWith(RobolectricTestRunner.class)
public class Host {

    /**
     * Takes the next start request recorded by Robolectric, creates the class it names and runs
     * one start command with start id 1. Each call consumes one recorded request, and it fails
     * with a NullPointerException when none is left.
     */
    static MusicPlaybackService createStartedService() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return (MusicPlaybackService) Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Service.class), intent).create().startCommand(0, 1).get();
    }

    /**
     * The listener is added before setup, so it is in place while onCreate through onResume run.
     * When no service exists yet, the activity gets no metadata forwarding.
     */
    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        Activity activity = controller.get();
        MusicPlaybackService service = MusicPlaybackService.getInstance();
        if (service != null) {
            // On each item transition, copies the metadata held by the service's compat session,
            // read through reflection, into the activity controller's shadow and fires its
            // metadata callbacks.
            service.player.addListener((mediaItem, reason) -> {
                MediaControllerCompat compat = MediaControllerCompat.getMediaController(activity);
                // Skipped while the activity has no controller yet, or after it has been
                // destroyed.
                if (compat != null && !activity.isDestroyed()) {
                    Object session = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "mediaSession"), "mImpl");
                    MediaMetadata metadata = (MediaMetadata) ((MediaMetadataCompat) ReflectionHelpers.getField(session,
                            "mMetadata")).getMediaMetadata();
                    ShadowMediaController shadow = shadowOf((MediaController) compat.getMediaController());
                    shadow.setMetadata(metadata);
                    shadow.executeOnMetadataChanged(metadata);
                }
            });
        }
        controller.setup();
        // Runs the main-looper tasks already due, for example posts made during setup.
        idle(0);
        return controller;
    }

    static void idle(long millis) {
        // Moves the paused main looper's clock forward by millis and runs every task that falls
        // due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Polls at most 200 times; each round sleeps 50 ms of real time and advances 50 ms of looper
     * time, so the wait is about 10 s at most. It never fails on timeout and always ends with one
     * more second of looper time.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(50);
        }
        idle(1000);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * index counts the grid's current children, not adapter positions. A down and an up 10 ms
     * apart at the item's centre read as a single tap to the GestureDetector.
     */
    static void tap(RecyclerView grid, int index) {
        View item = grid.getChildAt(index);
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    /**
     * position is the row's index in the drawer's own RecyclerView, which can differ from the
     * item's identifier.
     */
    static void clickDrawerItem(Activity activity, int position) {
        RecyclerView items = activity.findViewById(R.id.material_drawer_recycler_view);
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(0);
    }

    /**
     * Binds to the host and port of lyrics_base_url. An unknown path gets status 404 and the body
     * "null" from String.valueOf; length 0 means the body is sent chunked.
     */
    static HttpServer serve(Map<String, String> pages) throws Exception {
        Uri lyrics = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.lyrics_base_url));
        HttpServer server = HttpServer.create(new InetSocketAddress(lyrics.getHost(), lyrics.getPort()), 0);
        server.createContext("/", exchange -> {
            String page = pages.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(page == null ? 404 : 200, 0);
            exchange.getResponseBody().write(String.valueOf(page).getBytes("UTF-8"));
            exchange.close();
        });
        server.start();
        // The property points at the same server on localhost, so the stream document and the
        // lyrics share one map of pages.
        System.setProperty("firebase.database.url", "http://localhost:" + lyrics.getPort() + "/stream.json");
        return server;
    }

    /**
     * Each row is title, artist, duration in ms, is_music. _id counts up from 1, album_id defaults
     * to 0, and _data stays null.
     */
    static void registerMediaStore(Object[]... rows) {
        // Registering under "media", MediaStore's authority, routes MainActivity's query to this
        // table.
        SQLiteDatabase database = Robolectric.setupContentProvider(MediaProvider.class, "media").database;
        for (Object[] row : rows) {
            database.execSQL("INSERT INTO audio (title, artist, duration, is_music) VALUES (?, ?, ?, ?)", row);
        }
    }

    public static class MediaProvider extends ContentProvider {
        /**
         * A null path makes SQLite keep the database in memory, so each registration starts empty.
         */
        final SQLiteDatabase database = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            database.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, duration INTEGER,"
                    + " album_id INTEGER DEFAULT 0, is_music INTEGER, _data TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored and every query reads table audio. This works because the
            // MediaStore column constants equal this table's column names.
            return database.query("audio", projection, selection, args, null, null, order);
        }

        /**
         * The remaining operations do nothing, because the code under test only queries.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The start command: the app from its manifest, the Library, then Stream through the drawer. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void start() throws Exception {
        // Two music rows: 185000 ms (3 min 5 s) and 3723000 ms (1 h 2 min 3 s).
        registerMediaStore(new Object[] {"Morning Light", "The Purples", 185000, 1}, new Object[] {"Blue Hour", "Nightfall", 3723000, 1});
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity library = open(activityClass(launch), launch).get();
        // Runs after the library is open, because the activity's onCreate is what records the
        // start request.
        createStartedService();
        print(library, "library");
        // Row 1 of the drawer is Stream.
        clickDrawerItem(library, 1);
        Intent next = shadowOf(library).getNextStartedActivity();
        Activity stream = open(activityClass(next), next).get();
        // Waits until the lyric view has left its "Fetching" state, whether it ends up with lyrics
        // or the fallback text.
        await(() -> !text(stream, R.id.lyric_textview).equals("Fetching"));
        print(stream, "stream");
    }

    private static Class<? extends Activity> activityClass(Intent intent) throws Exception {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    private static void print(Activity activity, String name) throws Exception {
        idle(1000);
        View root = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; a width or height of 0 would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (target/" + name + ".png)");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // Walks the tree depth first, so texts print top-down in layout order, including Buttons
        // and other TextView subclasses.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
