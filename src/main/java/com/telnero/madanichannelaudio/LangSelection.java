/*
 * Lets the user pick an English, Urdu or Bangla stream and opens Player for it. Each image button
 * stores its language code under "type" in the "Radio" preferences, which Player reads to set its
 * title and choose the stream URL. Each button also tears down the shared static MediaPlayer so
 * Player builds a fresh one. Back handling asks whether to keep a playing stream alive or end the
 * process.
 */
package com.telnero.madanichannelaudio;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.telnero.madanichannelaudio.Service.NotificationService;

public class LangSelection extends AppCompatActivity {

    ImageView english,urdu,bangla;
    /**
     * One Intent is reused by all three buttons; each tap overwrites the "type" extra before
     * starting Player.
     */
    Intent i;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.lang_selection);
        // This is the same preferences file Player opens, so the code written here is what
        // Player.onCreate and readMCFile read.
        settings = getSharedPreferences("Radio", MODE_PRIVATE);
        editor = settings.edit();
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.launcher);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        english = findViewById(R.id.english);
        urdu = findViewById(R.id.urdu);
        bangla = findViewById(R.id.bangla);
        i = new Intent(getApplicationContext(),Player.class);
        english.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                i.putExtra("type","eng");
                // commit writes synchronously, so the new code is stored before Player starts and
                // reads it.
                editor.putString("type","eng").commit();
                // Stopping the notification service before switching removes the playback
                // notification; Player starts it again from onPrepared.
                stopService(new Intent(LangSelection.this,NotificationService.class));
                // Player builds a new MediaPlayer and fetches the channel list only when the
                // static player is null. Releasing and clearing it here makes the new language load.
                if (Player.myMediaPlayer != null){
                    Player.myMediaPlayer.stop();
                    Player.myMediaPlayer.release();
                    Player.myMediaPlayer = null;

                }

                startActivity(i);
            }
        });

        urdu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                i.putExtra("type","urdu");
                editor.putString("type","urdu").commit();

                if (Player.myMediaPlayer != null){
                    Player.myMediaPlayer.stop();
                    Player.myMediaPlayer.release();
                    Player.myMediaPlayer = null;

                }
                startActivity(i);
            }
        });
        bangla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                i.putExtra("type","bng");
                editor.putString("type","bng").commit();
                if (Player.myMediaPlayer != null){
                    Player.myMediaPlayer.stop();
                    Player.myMediaPlayer.release();
                    Player.myMediaPlayer = null;
                }
                startActivity(i);
            }
        });
    }

    @Override
    public void onBackPressed() {

        // With no shared player, or one that is not playing, back behaves normally; the dialog
        // appears only while audio plays.
        if (Player.myMediaPlayer != null){
            if (Player.myMediaPlayer.isPlaying()){
                 new AlertDialog.Builder(LangSelection.this)
                        .setTitle("Close Application")
                        .setMessage("Run Applicaiton in Background")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Finishing only this activity leaves the static player and the
                                // notification service running, so audio continues in the
                                // background.
                                finish();
                            }
                        })
                        .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                stopService(new Intent(LangSelection.this,NotificationService.class));
                                // mNotifyMgr is assigned in Player.onCreate before the player is
                                // created, so it is set whenever this branch runs.
                                Player.mNotifyMgr.cancelAll();
                                // Ends the whole process, which also ends playback without an
                                // explicit release.
                                System.exit(0);
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
            else {
                super.onBackPressed();
            }

        }else{
            super.onBackPressed();
        }
    }
}
