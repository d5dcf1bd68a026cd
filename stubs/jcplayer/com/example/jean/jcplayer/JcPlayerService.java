/*
 * Stand-in for JcPlayerService of the JcPlayer library, which no registry here serves (see
 * README.md): only the listener that JcPlayerView calls as playback goes.
 */
package com.example.jean.jcplayer;

public class JcPlayerService {

    public interface JcPlayerServiceListener {

        void onPreparedAudio(String audioName, int duration);

        void onCompletedAudio();

        void onPaused();

        void onContinueAudio();

        void onPlaying();

        void onTimeChanged(long currentTime);

        void updateTitle(String title);
    }
}
