/*
 * Stand-in for JcPlayerView of the JcPlayer library, which no registry here serves (see
 * README.md): shows the current item's title and one control that plays its URL with
 * android.media.MediaPlayer, pauses and resumes it, telling the registered listeners.
 */
package com.example.jean.jcplayer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JcPlayerView extends LinearLayout {

    private static final String CHANNEL_ID = "jcplayer";
    private static final int NOTIFICATION_ID = 1;

    private final TextView title;
    private final Button control;
    private final List<JcPlayerService.JcPlayerServiceListener> listeners = new ArrayList<>();
    private JcAudio current;
    private MediaPlayer player;
    private boolean prepared;

    public JcPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        title = new TextView(context);
        control = new Button(context);
        control.setText("Play");
        control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playOrPause();
            }
        });
        addView(title);
        addView(control);
    }

    /**
     * Only the first item is kept and shown, so an empty list throws here and later items are
     * never played, unlike the library's view, which keeps the whole playlist for next and
     * previous.
     */
    public void initPlaylist(List<JcAudio> playlist) {
        current = playlist.get(0);
        title.setText(current.title);
    }

    public void registerServiceListener(JcPlayerService.JcPlayerServiceListener listener) {
        listeners.add(listener);
    }

    private void playOrPause() {
        if (player == null) {
            play();
        } else if (player.isPlaying()) {
            player.pause();
            control.setText("Play");
            for (JcPlayerService.JcPlayerServiceListener listener : listeners) listener.onPaused();
        } else if (prepared) {
            player.start();
            control.setText("Pause");
            for (JcPlayerService.JcPlayerServiceListener listener : listeners) listener.onContinueAudio();
        }
    }

    private void play() {
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                prepared = true;
                mediaPlayer.start();
                for (JcPlayerService.JcPlayerServiceListener listener : listeners) {
                    listener.onPreparedAudio(current.title, mediaPlayer.getDuration());
                    listener.updateTitle(current.title);
                    listener.onPlaying();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
                player = null;
                prepared = false;
                control.setText("Play");
                for (JcPlayerService.JcPlayerServiceListener listener : listeners) listener.onCompletedAudio();
            }
        });
        try {
            player.setDataSource(current.url);
            player.prepareAsync();
            control.setText("Pause");
        } catch (IOException e) {
            player.release();
            player = null;
        }
    }

    /**
     * Posts a plain notification with only the title and no playback actions, unlike the
     * library's, which carries play, pause, next and previous controls.
     */
    public void createNotification() {
        NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "JcPlayer", NotificationManager.IMPORTANCE_LOW));
        }
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(getContext(), CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(current.title)
                .build());
    }
}
