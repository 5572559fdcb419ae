/*
 * Plays one audio file from the address in the "file" JSON extra, streaming it with MediaPlayer. A
 * seek bar shows playback and buffering as percentages, and two text views show elapsed and total
 * time. initView parses the extra and starts asynchronous preparation, then onPrepared starts
 * playback through play(), which checks connectivity before starting or resuming. A Handler
 * re-posts a one-second update while the player is playing, and the play/pause button, seek-bar
 * touches and completion read or reset the shared pausedPosition and duration fields.
 */
package activity.file;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import customeView.LoadingBar;

import helper.ApiErrorHandler;

import ir.gardatia.aghleshgh.MyApp;
import ir.gardatia.aghleshgh.R;

import model.MyFile;

import org.json.JSONException;
import org.json.JSONObject;

public class ActMp3 extends AppCompatActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, View.OnTouchListener, MediaPlayer.OnPreparedListener {
    /**
     * Set in play() from getDuration; it is the 100% reference for the progress and seek
     * calculations.
     */
    private int mediaFileLengthInMilliseconds;
    private final Handler handler = new Handler();
    private LinearLayout linPlayOrPause;
    private ImageView imgPlayOrPause;
    private MediaPlayer mediaPlayer;
    private SeekBar trackTimeline;
    private int min, secound;
    private TextView txtDynamic, txtStatic;
    private MyFile myFile;
    private JSONObject objOfFile;
    private LoadingBar loadingBar;
    /**
     * Position in ms, saved on pause and reset to 0 on completion; play() seeks here when
     * resuming.
     */
    private int pausedPosition = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp3_player_layout);
        initView();

    }

    private void initView() {
        txtDynamic = findViewById(R.id.txt_dynamic);
        txtStatic = findViewById(R.id.txt_static);
        loadingBar = new LoadingBar(this);
        try {
            // If the extra is malformed, the JSONException is only logged and myFile stays null.
            // The address lookup in prepareMP then throws, and its catch stops the loading bar.
            objOfFile = new JSONObject(getIntent().getStringExtra("file"));
            myFile = new MyFile(objOfFile.getInt("fileId"), objOfFile.getString("address"), objOfFile.getString("type"), objOfFile.optString("fileName"));
        } catch (JSONException e) {
            Log.e("jsonError-->", "" + e);
        }
        linPlayOrPause = findViewById(R.id.lin_play_pause);
        imgPlayOrPause = findViewById(R.id.play_or_pause);
        linPlayOrPause.setOnClickListener(this);
        trackTimeline = findViewById(R.id.track_timeline);
        // The max is 99 rather than 100; SeekBar clamps the computed percentage to it.
        trackTimeline.setMax(99);
        trackTimeline.setOnTouchListener(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        prepareMP();
    }

    private void prepareMP() {
        try {
            // The loading bar stays until onPrepared. prepareAsync loads the stream without
            // blocking the UI thread; an error from the address stops the loading bar and is logged.
            loadingBar.start();
            mediaPlayer.setDataSource(myFile.getAddress());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            loadingBar.stop();
            e.printStackTrace();
        }
    }

    private void primarySeekBarProgressUpdater() {
        trackTimeline.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100)); // This math construction give a percentage of "was playing"/"song length"
        // For example, at 30000 ms of a 120000 ms track the progress is 25. The update re-posts
        // itself every second only while playing, so a pause or completion ends the loop and
        // play() restarts it.
        if (mediaPlayer.isPlaying()) {
            Runnable notification = () -> {
                primarySeekBarProgressUpdater();
                setTime(mediaPlayer.getCurrentPosition() / 1000, txtDynamic);
            };
            handler.postDelayed(notification, 1000);
        }
    }
    /**
     * Formats whole seconds as mm:ss with zero padding: 125 gives 02:05. There is no hours part,
     * so 3725 gives 62:05. The min and secound fields serve only as scratch values here.
     */
    private void setTime(int seconds, TextView textView) {
        if (seconds >= 60) {
            min = seconds / 60;
            secound = seconds % 60;
        } else {
            min = 0;
            secound = seconds;
        }
        String secStr = "", minStr = "";
        if (secound < 10) {
            secStr = "0" + secound;
        } else secStr = secStr + secound;
        if (min < 10) {
            minStr = "0" + min;
        } else minStr = minStr + min;
        textView.setText(minStr + ":" + secStr);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent is how much of the stream has buffered, shown as the bar's secondary progress.
        updateSeekBar(percent);

    }

    private void updateSeekBar(int percent) {
        trackTimeline.setSecondaryProgress(percent);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        imgPlayOrPause.setImageResource(R.drawable.ic_play);
        pausedPosition = 0;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (id == R.id.track_timeline) {
            if (mediaPlayer.isPlaying())
                seekTo(v);
            return false;
        }
        return false;
    }

    private void seekTo(View view) {
        SeekBar seekBar = (SeekBar) view;
        // Dividing first drops the remainder: a 245678 ms track gives 2456 ms per step, so
        // progress 50 seeks to 122800 ms.
        int seekPosition = (mediaFileLengthInMilliseconds / 100) * seekBar.getProgress();
        mediaPlayer.seekTo(seekPosition);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lin_play_pause) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                imgPlayOrPause.setImageResource(R.drawable.ic_play);
                // The paused position is kept in pausedPosition so play() can resume from it.
                pausedPosition = mediaPlayer.getCurrentPosition();
            } else play();

        }

    }

    private void play() {
        // When offline, ApiErrorHandler receives a callback that calls play() again.
        if (MyApp.userIsOnline()) {
            if (!mediaPlayer.isPlaying()) {
                // Any position past 1 ms counts as a resume, which seeks back to pausedPosition
                // before starting.
                Boolean isResume = mediaPlayer.getCurrentPosition() > 1;
                if (isResume) {
                    mediaPlayer.seekTo(pausedPosition);
                    mediaPlayer.start();
                    Log.e("notIsplaying-->", "noOk");
                    imgPlayOrPause.setImageResource(R.drawable.ic_pause);
                } else {
                    Log.e("notIsplaying-->", "ok");
                    mediaPlayer.start();
                    imgPlayOrPause.setImageResource(R.drawable.ic_pause);
                }
            }
            // Read on every play, after starting, so the progress calculation has the duration
            // before the update loop begins.
            mediaFileLengthInMilliseconds = mediaPlayer.getDuration();
            primarySeekBarProgressUpdater();
        } else {
            ApiErrorHandler.apiErrorHandler(this, () -> play());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing queued updates first stops a posted runnable from using the player after it is
        // released.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();
        mediaPlayer.release();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        loadingBar.stop();
        // Playback starts as soon as preparation ends, and the total length is written once to
        // txtStatic.
        play();
        setTime(mp.getDuration() / 1000, txtStatic);
    }
}
