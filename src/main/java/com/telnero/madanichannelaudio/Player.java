/*
 * Plays one live audio stream through a MediaPlayer kept in a static field, so it outlives this
 * activity and LangSelection can tear it down. On create or on a play tap, readMCFile downloads a
 * JSON channel list off the main thread, and onPostExecute picks the URL for the stored language
 * code. playUrl then prepares the stream asynchronously, and onPrepared starts audio, starts
 * NotificationService and registers the exit receiver. A connectivity receiver is registered in
 * onResume and removed in onStop, and it calls stopPlay when no network is active.
 */
package com.telnero.madanichannelaudio;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.telnero.madanichannelaudio.Service.NotificationService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Player extends AppCompatActivity {

    /**
     * True while the button shows pause; the play tap handler routes to stopPlay when set and to
     * startPlay otherwise.
     */
    private boolean playPause;
    private boolean initialStage = true;
    ImageView play, chat_icon;
    /**
     * Static so it survives this activity being recreated; onCreate only builds and loads a new
     * one while it is null, and LangSelection nulls it to force a reload.
     */
    public static MediaPlayer myMediaPlayer;
    /**
     * Static so LangSelection can cancel notifications when the user exits from its back dialog.
     */
    public static NotificationManager mNotifyMgr;
    final int NOTIFICATION_ID = 1;
    private String[] channelNm = new String[]{"", ""};
    private String[] channelAdd = new String[]{"", ""};
    String type, url;
    /**
     * One buffering dialog, shown while the list loads or the stream stalls, and closed on
     * prepare, on buffering end or on failure.
     */
    private ProgressDialog progress;
    SharedPreferences pref;
    /**
     * Set by playUrl and cleared in onPrepared, stopPlay or a failed retry, so setDataSource is
     * not called again while a prepare is pending.
     */
    public boolean playcheck = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pref = getSharedPreferences("Radio", MODE_PRIVATE);
        progress = new ProgressDialog(this);
        progress.setMessage("Buffering...");
        progress.setCanceledOnTouchOutside(false);
        chat_icon = findViewById(R.id.chat_icon);
        mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.launcher);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        play = findViewById(R.id.play);
        type = getIntent().getStringExtra("type");
        // The title follows the preference LangSelection commits rather than the intent extra; an
        // unknown or missing code leaves the default title.
        if (pref.getString("type","").equals("eng")){
            getSupportActionBar().setTitle("English Radio");
        }
        else if(pref.getString("type","").equals("urdu")){
            getSupportActionBar().setTitle("Urdu Radio");
        }
        else if (pref.getString("type","").equals("bng")){
            getSupportActionBar().setTitle("Bangla Radio");
        }

        Log.d("value","testing");

        // An existing player is kept as is, so returning to this screen neither refetches nor
        // interrupts audio that is already playing.
        if (myMediaPlayer == null) {
            myMediaPlayer = new MediaPlayer();
            myMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            if (!myMediaPlayer.isPlaying()) {
               if (isNetworkAvailable(getApplicationContext())) {
                   progress.show();
                   new readMCFile().execute();
               }
               else {
                   play.setEnabled(true);
                   new AlertDialog.Builder(this)
                           .setTitle("No Internet")
                           .setMessage("Check Your Connectivity")
                           .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int which) {
                                   finish();
                               }
                           })
                           .setIcon(android.R.drawable.ic_dialog_alert)
                           .show();
               }
            }
        }
        chat_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(),Chat.class);
                i.putExtra("url","https://www.org.example/islam/support");
                startActivity(i);
            }
        });
        // This listener is attached on every create, even when the player already existed, so
        // prepare callbacks reach this instance's button and dialog.
        myMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Clearing playcheck here lets a later playUrl set a new data source.
                playcheck = false;
                // The exit receiver is only registered once a stream is prepared, which is why
                // onDestroy wraps its unregister in a try block.
                registerReceiver(exitReceiver, new IntentFilter("com.telnero.madanichannelaudio.action.exit"));
                mediaPlayer.start();
                play.setEnabled(true);
                startService();
                playPause = true;

                play.setImageResource(0);
                play.setBackgroundResource(R.mipmap.pause);

                if (progress.isShowing()) {
                    progress.cancel();
                }
                // Buffering start and end events after playback begins show and hide the same
                // dialog; returning false reports them as not handled.
                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            progress.show();
                        }

                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                            progress.dismiss();
                        }
                        return false;
                    }
                });
            }
        });

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked before either action, so without a network neither
                // stopPlay nor startPlay runs and the dialog closes the screen instead.
                if (isNetworkAvailable(getApplicationContext())) {
                    if (!playPause) {
                        startPlay();
                    } else {
                        stopPlay();

                    }
                }
                else
                {
                    new AlertDialog.Builder(Player.this)
                            .setTitle("No Internet")
                            .setMessage("Check Your Connectivity")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        });
    }

    /**
     * Downloads the channel list on a background thread and starts playback from onPostExecute on
     * the main thread; any failure ends as an empty string and a toast.
     */
    private class readMCFile extends AsyncTask<Void, Void, String> {

        boolean isError = false;

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // The download runs only while both channelAdd entries are empty strings;
                // otherwise an empty result comes back and onPostExecute shows the error toast.
                if (channelAdd[0].equals("") && channelAdd[1].equals("")) {
                    URL mcFile = new URL("https://misc.org.example/channels.json");
                    BufferedReader in = new BufferedReader(new InputStreamReader(mcFile.openStream()));
                    String inputLine;
                    StringBuilder ret = new StringBuilder();
                    while ((inputLine = in.readLine()) != null) {
                        ret.append(inputLine).append("\n");
                    }
                    in.close();
                    return ret.toString();
                }
            } catch (Exception e) {
                isError = true;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!s.equals("")) {
                url ="";
                JSONObject channel_list = null;
                try {
                    JSONObject json = new JSONObject(s);
                    // The code expects an object whose Android_Url member is a string that itself
                    // holds a JSON array. It takes the array's first element as the map from
                    // language to stream URL.
                    channel_list = new JSONArray(json.getString("Android_Url")).getJSONObject(0);
                }catch (JSONException e){
                    e.printStackTrace();
                    progress.dismiss();
                    Toast.makeText(getApplicationContext(),"Something went wrong!",Toast.LENGTH_SHORT).show();
                    return;
                }
                // A missing key for the chosen language is only logged, and a code other than the
                // three leaves url empty; playUrl is called in either case.
                try {
                    if (pref.getString("type","").equals("eng")){
                        url= channel_list.getString("Audio_english");
                    }
                    else if (pref.getString("type","").equals("urdu")){
                        url= channel_list.getString("Audio_urdu");
                    }
                    else if (pref.getString("type","").equals("bng")){
                        url= channel_list.getString("Audio_bangla");
                    }
                }
                catch (JSONException e){
                    e.printStackTrace();
                }
                playUrl();
            }
            else {
                progress.dismiss();
                Toast.makeText(getApplicationContext(),"Something went wrong!",Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * With the player idle, playback restarts from scratch by fetching the list again; this works
     * because stopPlay reset the player. Either way the button then shows pause, so the next tap
     * goes to stopPlay.
     */
    public void startPlay() {
        if (!myMediaPlayer.isPlaying() ){
            progress.show();
            new readMCFile().execute();



        }
        else if (!initialStage) {
            if (!myMediaPlayer.isPlaying())
                myMediaPlayer.start();

        }

        play.setImageResource(0);
        play.setBackgroundResource(R.mipmap.pause);
        playPause = true;
    }

    /**
     * reset() returns the player to idle from any state, even a stalled or ended stream, so the
     * next startPlay can set a data source again.
     */
    public void stopPlay() {
        // Stopping the service and cancelling all notifications removes the playback notification
        // before the player is reset.
        stopService(new Intent(Player.this,NotificationService.class));
        mNotifyMgr.cancelAll();
        play.setImageResource(0);
        play.setBackgroundResource(R.mipmap.play);
        myMediaPlayer.reset();
        playcheck = false;
        initialStage = true;
        playPause = false;
    }

    @Override
    protected void onResume() {

        super.onResume();

        // This is paired with the unregister in onStop, so the network is only watched while this
        // screen is visible.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // The static player may have kept playing or been stopped while away, so the button and
        // playPause are brought back in line with its actual state.
        if (myMediaPlayer != null){
            if (myMediaPlayer.isPlaying()){
                play.setImageResource(0);
                play.setImageResource(R.mipmap.pause);
                playPause = true;
            }
            else {
                play.setImageResource(0);
                play.setImageResource(R.mipmap.play);
                playPause = false;
            }
        }
    }

    public void onDestroy() {
        super.onDestroy();
        try{
            // unregisterReceiver throws for a receiver that is not registered, as when no stream
            // was prepared or onStop already removed it; the catch ignores this.
            unregisterReceiver(exitReceiver);
            unregisterReceiver(networkReceiver);
        }catch (Exception e){}
    }
    /**
     * Ends the whole process when the exit action broadcast arrives; it is registered only from
     * onPrepared.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           System.exit(0);
        }
    };

    // Stops playback when the network connection is lost
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only connectivity changes are acted on, and only the loss of every active network
            // stops playback; a reconnect does not restart it.
            switch (action) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    if (!isNetworkAvailable(getApplicationContext()))
                        stopPlay();
            }
        }
    };

    /**
     * When LangSelection is not the base of any running task, back opens the language picker and
     * finishes this screen instead of leaving the app.
     */
    @Override
    public void onBackPressed() {
        if (!isActivityRunning(getApplicationContext(),LangSelection.class)){
            Intent i = new Intent(Player.this,LangSelection.class);
            startActivity(i);
            finish();
        }
        else
            super.onBackPressed();

    }

    /**
     * Compares the class's canonical name, ignoring case, against the base activity of each task
     * getRunningTasks returns; an activity sitting above another base is not counted.
     */
    public static boolean isActivityRunning(Context context,Class activityClass)
    {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (activityClass.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName()))
                return true;
        }
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        try{
            unregisterReceiver(networkReceiver);
        }
        catch(Exception e){

        }
    }

    /**
     * This no-argument overload sits beside the inherited startService; it sends
     * NotificationService the start-foreground action string and is called from onPrepared.
     */
    public void startService() {

        Intent notificationService = new Intent(this, NotificationService.class);
        notificationService.setAction("com.marothiatechs.customnotification.action.startforeground");
        startService(notificationService);
    }


    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Any reported active network counts, without checking whether it is connected; null means
        // none.
        return activeNetworkInfo != null;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu,menu);
        return true;
    }
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag= true;
        switch (item.getItemId()){
            case R.id.Donation:
                   Intent i = new Intent(getApplicationContext(),Chat.class);
                   i.putExtra("url","https://www.org.example/onlinedonation/");
                   startActivity(i);
                    break;
            case R.id.MoreApps:
                launchMarket("https://play.google.com/store/apps/dev?id=DEVELOPER_ID");
                break;
            case R.id.ShareApps:
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id="+getPackageName();
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
                break;
            case R.id.SubmitReview:
                launchMarket("market://details?id=" + getPackageName());
                break;
            case R.id.Minimize:
                moveTaskToBack(true);
                break;
            default:
                flag=super.onOptionsItemSelected(item);
        }
        return flag;
    }

  /**
   * The playcheck guard makes a second call do nothing while a prepare is pending. On an
   * IOException it retries the same URL once and reshows the buffering dialog. If the retry also
   * fails, it clears playcheck and closes the dialog so a later tap can try again.
   */
  public void playUrl()
  { if (!playcheck){
      playcheck = true;
      try {
          myMediaPlayer.setDataSource(url);
          myMediaPlayer.prepareAsync();
      } catch (IOException e) {
          e.printStackTrace();
          try {
              myMediaPlayer.setDataSource(url);
              myMediaPlayer.prepareAsync();
              progress.show();
          } catch (IOException e1) {
              e1.printStackTrace();
              playcheck = false;
              progress.dismiss();
          }
      }
  }
  }

    /**
     * Opens the URL with any app that handles ACTION_VIEW; if no such app exists, it shows a toast
     * instead of letting ActivityNotFoundException escape.
     */
    public void launchMarket(String url) {
        Uri uri = Uri.parse(url);
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext()," unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

}
