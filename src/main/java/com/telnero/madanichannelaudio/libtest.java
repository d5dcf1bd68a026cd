/*
 * Shows a JcPlayerView with a one-item playlist holding a single live stream. It registers itself
 * as the player service listener, whose callbacks only write debug log lines under the HSN tag.
 */
package com.telnero.madanichannelaudio;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.example.jean.jcplayer.JcAudio;
import com.example.jean.jcplayer.JcPlayerService;
import com.example.jean.jcplayer.JcPlayerView;

import java.util.ArrayList;

public class libtest extends AppCompatActivity implements JcPlayerService.JcPlayerServiceListener {


    JcPlayerView jcplayerView ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.testlib);

        jcplayerView = findViewById(R.id.jcplayer);
        jcplayerView.registerServiceListener(this);

        ArrayList<JcAudio> jcAudios = new ArrayList<>();
        // createFromURL takes a display title first and the stream address second.
        jcAudios.add(JcAudio.createFromURL("url audio","http://stream.org.example/live/play/mc720_audio/playlist.m3u8"));
        jcplayerView.initPlaylist(jcAudios);

    }

    /**
     * Asks the player view to build its playback notification.
     */
    public  void  shownotification ()
    {

        jcplayerView.createNotification();

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }



    /**
     * Each listener callback below only logs; none changes playback or this screen.
     */
    @Override
    public void onPreparedAudio(String audioName, int duration) {

        Log.d("HSN","on prepare Audio called");
    }

    @Override
    public void onCompletedAudio() {
        Log.d("HSN","on COmplete audio called");
    }

    @Override
    public void onPaused() {

        Log.d("HSN","onPaused called");
    }

    @Override
    public void onContinueAudio() {
        Log.d("HSN","onCOntinueAudio called");
    }

    @Override
    public void onPlaying() {
        Log.d("HSN","onPlaying called");
    }

    @Override
    public void onTimeChanged(long currentTime) {
        Log.d("HSN","on time called called");
    }

    @Override
    public void updateTitle(String title) {
        // updateTitle logs an empty message and ignores the title it receives.
        Log.d("HSN","");
    }
}
