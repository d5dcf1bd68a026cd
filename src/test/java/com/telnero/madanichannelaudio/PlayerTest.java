/*
 * Covers Player through taps on LangSelection. Each language must play its own stream from the
 * fetched list, set the title and pause icon and start the foreground notification. Buffering
 * shows and hides a progress dialog, and a failed or empty fetch shows a toast. The play button
 * toggles playback and needs the network, losing the network stops playback, and the menu starts
 * its links, share chooser and minimize. Network loss is simulated by clearing the active network
 * info, and the No Internet dialog's button finishes Player.
 */
package com.telnero.madanichannelaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnero.madanichannelaudio.Service.NotificationService;

import channelserver.ChannelServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;

/** Live playback, the play button, the options menu, losing the network. */
public class PlayerTest extends AppTest {

    /**
     * Indexed like AppTest's language arrays.
     */
    private static final String[] TITLES = {"English Radio", "Urdu Radio", "Bangla Radio"};

    private static int backgroundOf(Player player) {
        // Gives the resource id the play button's background came from, which tells the pause icon
        // from the play icon.
        return shadowOf(((ImageView) player.findViewById(R.id.play)).getBackground()).getCreatedFromResId();
    }

    private static void noNetwork() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network is how these tests make Player see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private void assertNoInternetDialogCloses(Player player) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("No Internet", title.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(player.isFinishing());
    }

    @Test
    public void eachTypePlaysItsOwnStreamAndStartsTheNotification() throws Exception {
        LangSelection screen = Robolectric.setupActivity(LangSelection.class);
        // Reuses one LangSelection, so each pass also replaces the previous pass's player.
        for (int language = 0; language < 3; language++) {
            Player player = open(screen, language).get();

            assertEquals(TITLES[language], player.getSupportActionBar().getTitle().toString());
            // Expected source comes from the same JSON key, so the test and Player read the same
            // URL.
            assertEquals(DataSource.toDataSource(channels.getString(KEYS[language])),
                    shadowOf(Player.myMediaPlayer).getDataSource());
            assertTrue(Player.myMediaPlayer.isPlaying());
            assertEquals(R.mipmap.pause, backgroundOf(player));
            // Each Player records its own start, so taking the next one per pass checks the
            // service was started for every language.
            Intent service = shadowOf(player).getNextStartedService();
            assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
            assertEquals("com.marothiatechs.customnotification.action.startforeground", service.getAction());
        }

        // After the loop the latest dialog is the last Player's progress dialog, hidden once
        // playback runs.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
        // Buffering start must show the dialog, and buffering end must hide it.
        shadowOf(Player.myMediaPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertTrue(progress.isShowing());
        shadowOf(Player.myMediaPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertFalse(progress.isShowing());
    }

    @Test
    public void failedFetchOrListWithoutAndroidUrlShowsToast() throws Exception {
        // With the server stopped, the fetch finds nothing listening on the old port, so Player's
        // fetch fails.
        server.stop();
        open(0);
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
        // A player exists but never starts after a failed fetch.
        assertFalse(Player.myMediaPlayer.isPlaying());

        // Cleared so the second check cannot pass on the first toast.
        ShadowToast.reset();
        // A new server sending {}, a list with no Android_Url; it points the host property at its
        // own port, and the https handler reads that property on every connection.
        server = new ChannelServer(Files.write(Files.createTempFile("channels", ".json"), "{}".getBytes()).toString());
        open(1);
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNetworkAtStartShowsNoInternetDialog() {
        noNetwork();
        assertNoInternetDialogCloses(open(0).get());
    }

    @Test
    public void playButtonStopsThenPlaysAgainAndNeedsNetwork() {
        Player player = open(0).get();
        NotificationManager notifications = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
        // Planted with Player's notification id so the test can see the stop clear it.
        notifications.notify(101, new Notification());
        shadowOf(player).getNextStoppedService(); // the English tap's stop, before Player's own

        player.findViewById(R.id.play).performClick();
        assertFalse(Player.myMediaPlayer.isPlaying());
        assertEquals(R.mipmap.play, backgroundOf(player));
        assertEquals(NotificationService.class.getName(),
                shadowOf(player).getNextStoppedService().getComponent().getClassName());
        // Stopping must clear notifications, including the one planted above.
        assertEquals(0, shadowOf(notifications).size());

        player.findViewById(R.id.play).performClick();
        // Playing again goes through the background fetch, so it only shows after settle.
        settle();
        assertTrue(Player.myMediaPlayer.isPlaying());
        assertEquals(R.mipmap.pause, backgroundOf(player));

        ShadowMediaPlayer ended = shadowOf(Player.myMediaPlayer);
        // EMULATE makes calls in the wrong state behave like the platform player instead of
        // throwing in the test.
        ended.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Simulates the stream ending; after that, two taps plus settle must bring playback back.
        ended.invokeCompletionListener();
        player.findViewById(R.id.play).performClick();
        player.findViewById(R.id.play).performClick();
        settle();
        assertTrue(Player.myMediaPlayer.isPlaying());

        noNetwork();
        player.findViewById(R.id.play).performClick();
        // Without network, a tap leaves playback running and shows the No Internet dialog instead.
        assertTrue(Player.myMediaPlayer.isPlaying());
        assertNoInternetDialogCloses(player);
    }

    @Test
    public void losingTheNetworkStopsPlaybackAndResumeShowsPlay() {
        ActivityController<Player> controller = open(0);
        noNetwork();
        // Sent from Player so its registered connectivity receiver gets it; with no network it
        // must stop playback and show the play background.
        controller.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertFalse(Player.myMediaPlayer.isPlaying());
        assertEquals(R.mipmap.play, backgroundOf(controller.get()));

        controller.pause().resume();
        ImageView play = controller.get().findViewById(R.id.play);
        // After resume the play icon must also be the image drawable, not only the background the
        // other checks read.
        assertEquals(R.mipmap.play, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void menuOpensStoreLinksShareChooserAndMinimizes() {
        Player player = open(0).get();
        // The share text must be this store link built from the package name.
        String store = "https://play.google.com/store/apps/details?id=" + player.getPackageName();

        player.onOptionsItemSelected(new RoboMenuItem(R.id.MoreApps));
        Intent more = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("https://play.google.com/store/apps/dev?id=DEVELOPER_ID", more.getDataString());

        player.onOptionsItemSelected(new RoboMenuItem(R.id.SubmitReview));
        assertEquals("market://details?id=" + player.getPackageName(),
                shadowOf(player).getNextStartedActivity().getDataString());

        player.onOptionsItemSelected(new RoboMenuItem(R.id.ShareApps));
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(store, share.getStringExtra(Intent.EXTRA_TEXT));

        // With activity checks on, starting an intent no activity resolves throws, so the market
        // link fails and Player must show its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        player.onOptionsItemSelected(new RoboMenuItem(R.id.SubmitReview));
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());

        player.onOptionsItemSelected(new RoboMenuItem(R.id.Minimize));
        assertTrue(shadowOf(player).isTaskMovedToBack());
        // Minimize only moves the task back; playback continues.
        assertTrue(Player.myMediaPlayer.isPlaying());
    }
}
