/*
 * Covers the web screens and libtest. Player's chat icon and Donation item must open Chat with
 * their pages, and WebText alone must load nothing. libtest must play, pause and resume through
 * its JcPlayerView while logging its listener calls, then post a notification titled with the
 * item's title.
 */
package com.telnero.madanichannelaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.jean.jcplayer.JcPlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Chat, WebText and libtest. */
public class ScreensTest extends AppTest {

    private static String loadedIn(Intent chat) {
        // Chat loads its url extra in onCreate, so the WebView's last loaded URL is that extra.
        Chat screen = Robolectric.buildActivity(Chat.class, chat).setup().get();
        return shadowOf((WebView) screen.findViewById(R.id.wb)).getLastLoadedUrl();
    }

    @Test
    public void chatIconAndDonationOpenChatWithTheirPages() {
        Player player = open(0).get();

        player.findViewById(R.id.chat_icon).performClick();
        Intent chat = shadowOf(player).getNextStartedActivity();
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        // The chat icon must start Chat with the support page as its url extra.
        assertEquals("https://www.org.example/islam/support", loadedIn(chat));

        player.onOptionsItemSelected(new RoboMenuItem(R.id.Donation));
        // The Donation menu item must start Chat with the donation page.
        assertEquals("https://www.org.example/onlinedonation/", loadedIn(shadowOf(player).getNextStartedActivity()));
    }

    @Test
    public void webTextShowsItsWebViewWithNoPage() {
        WebText screen = Robolectric.setupActivity(WebText.class);
        WebView wb = screen.findViewById(R.id.wb);
        assertNotNull(wb);
        // WebText alone loads nothing; Chat adds the load on top of it.
        assertNull(shadowOf(wb).getLastLoadedUrl());
    }

    @Test
    public void libtestPlaysItsPlaylistAndShowsTheNotification() {
        String url = "http://stream.org.example/live/play/mc720_audio/playlist.m3u8";
        // Registered so the shadow player can prepare libtest's playlist URL.
        stream(url);
        libtest screen = Robolectric.setupActivity(libtest.class);
        JcPlayerView view = screen.findViewById(R.id.jcplayer);
        // Child 0 of the view is its title; child 1 is its play and pause control.
        assertEquals("url audio", ((TextView) view.getChildAt(0)).getText().toString());

        // The first click prepares and starts after settle, the second pauses and the third
        // resumes, because prepared is set by then.
        view.getChildAt(1).performClick();
        settle();
        view.getChildAt(1).performClick();
        view.getChildAt(1).performClick();
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HSN")) {
            logged.add(item.msg);
        }
        // The HSN log must hold exactly these messages in this order.
        assertEquals(List.of("on prepare Audio called", "", "onPlaying called", "onPaused called",
                "onCOntinueAudio called"), logged);

        screen.shownotification();
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification the manager holds must carry the playlist item's title.
        assertEquals("url audio", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
    }
}
