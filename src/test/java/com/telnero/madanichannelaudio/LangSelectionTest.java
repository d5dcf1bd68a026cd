/*
 * Covers LangSelection. The launcher intent resolves to it, and each language tap stores the type
 * in the "Radio" preferences, passes the type to Player, releases a running player and clears the
 * static reference. Back asks before closing while a player plays and closes at once otherwise. A
 * Player started with nothing before it opens LangSelection on back.
 */
package com.telnero.madanichannelaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.telnero.madanichannelaudio.Service.NotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Choosing a language, and back on both screens. */
public class LangSelectionTest extends AppTest {

    @Test
    public void launcherStartsLangSelectionWhoseTapsStoreTypeAndOpenPlayer() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LangSelection.class.getName(), launcher.getComponent().getClassName());
        LangSelection screen = Robolectric.buildActivity(LangSelection.class, launcher).setup().get();
        // One screen serves all three taps, so from the second pass on, the Player built in the
        // previous pass is still running when the next tap comes.
        for (int language = 0; language < 3; language++) {
            // Read before the click because the click sets the static reference to null.
            MediaPlayer running = Player.myMediaPlayer;
            View button = screen.findViewById(BUTTONS[language]);
            assertTrue(button.isShown());
            button.performClick();

            assertEquals(TYPES[language], screen.getSharedPreferences("Radio", 0).getString("type", null));
            Intent opened = shadowOf(screen).getNextStartedActivity();
            assertEquals(Player.class.getName(), opened.getComponent().getClassName());
            assertEquals(TYPES[language], opened.getStringExtra("type"));
            if (running != null) {
                // END is the shadow's state after release, so the tap must release the old player,
                // not just pause it.
                assertEquals(ShadowMediaPlayer.State.END, shadowOf(running).getState());
            }
            assertNull(Player.myMediaPlayer);
            Intent stopped = shadowOf(screen).getNextStoppedService();
            // A NotificationService stop must be recorded on this screen after the first tap,
            // language 0, and must not be recorded after the later two.
            assertEquals(language == 0, stopped != null
                    && stopped.getComponent().getClassName().equals(NotificationService.class.getName()));

            Robolectric.buildActivity(Player.class, opened).setup();
            settle();
            // The next pass relies on this: it needs a playing player for the tap to release.
            assertTrue(Player.myMediaPlayer.isPlaying());
        }
    }

    @Test
    public void backWhilePlayingAsksToCloseAndYesKeepsPlaying() {
        LangSelection screen = Robolectric.setupActivity(LangSelection.class);
        open(screen, 0);
        screen.onBackPressed();

        // The latest dialog is the one back opened, because the Player setup in open shows no
        // dialog after it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title is read from appcompat's alertTitle view because the dialog is the support
        // AlertDialog.
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("Close Application", title.getText().toString());
        assertFalse(screen.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(screen.isFinishing());
        // Yes only finishes the screen; playback keeps going behind it.
        assertTrue(Player.myMediaPlayer.isPlaying());
    }

    @Test
    public void backWhenNothingPlaysClosesAtOnce() {
        LangSelection withoutPlayer = Robolectric.setupActivity(LangSelection.class);
        withoutPlayer.onBackPressed();
        assertTrue(withoutPlayer.isFinishing());

        // A new MediaPlayer that never started is not playing, so this case is treated like having
        // no player at all.
        Player.myMediaPlayer = new MediaPlayer();
        LangSelection stopped = Robolectric.setupActivity(LangSelection.class);
        stopped.onBackPressed();
        assertTrue(stopped.isFinishing());
        // Neither back press may show a dialog, not even the first one.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void playerBackOpensLangSelectionWhenNoTaskHasIt() {
        // Player is set up without extras and without LangSelection before it.
        Player player = Robolectric.setupActivity(Player.class);
        player.onBackPressed();
        assertEquals(LangSelection.class.getName(),
                shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.isFinishing());
    }
}
