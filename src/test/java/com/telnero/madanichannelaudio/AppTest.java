/*
 * Sets up each test: starts a ChannelServer, reads the first Android_Url entry of the same JSON
 * file the server sends, registers each language's stream with the MediaPlayer shadow and sends
 * AsyncTask work to a paused executor. Tests drive LangSelection taps into Player through open,
 * then call settle to run the held fetches and their results. After each test the server stops and
 * Player's static player is cleared.
 */
package com.telnero.madanichannelaudio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Paths;

import channelserver.ChannelServer;

/**
 * Runs the app under Robolectric with the channel-list stand-in serving stubs/channels.json, and
 * tells the MediaPlayer shadow about each stream URL that the list names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Parallel arrays indexed by language: index 0 is the English button, stored type eng and
     * stream key Audio_english.
     */
    static final String[] TYPES = {"eng", "urdu", "bng"};
    static final String[] KEYS = {"Audio_english", "Audio_urdu", "Audio_bangla"};
    static final int[] BUTTONS = {R.id.english, R.id.urdu, R.id.bangla};

    ChannelServer server;
    JSONObject channels;
    /**
     * Holds AsyncTask work until settle runs it, so a test can check state before a fetch
     * finishes.
     */
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void startChannelServer() throws Exception {
        server = new ChannelServer();
        channels = new JSONObject(new String(Files.readAllBytes(Paths.get(ChannelServer.CHANNELS))))
                .getJSONArray("Android_Url").getJSONObject(0);
        for (String key : KEYS) {
            // The shadow rejects a data source that it has no media info for, so every stream the
            // list names is registered before any Player prepares it.
            stream(channels.getString(key));
        }
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @After
    public void stopChannelServer() {
        server.stop();
        // The static player outlives any activity, so clearing it keeps one test's player out of
        // the next test.
        Player.myMediaPlayer = null;
    }

    static void stream(String url) {
        // The media info gives an hour-long duration, 3600000 ms, and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3600000, 0));
    }

    /** Runs the pending fetches, then what they posted to the main thread. */
    void settle() {
        // Background first, because its tasks post to the main looper, and idling before them
        // would miss what they post.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a language on LangSelection and starts the Player that it opens. */
    ActivityController<Player> open(LangSelection screen, int language) {
        screen.findViewById(BUTTONS[language]).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        // setup runs create, start and resume on the Intent that the tap started, so Player sees
        // the tap's extras.
        ActivityController<Player> player = Robolectric.buildActivity(Player.class, opened).setup();
        settle();
        return player;
    }

    ActivityController<Player> open(int language) {
        return open(Robolectric.setupActivity(LangSelection.class), language);
    }
}
