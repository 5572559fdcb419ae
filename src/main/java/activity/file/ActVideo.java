/*
 * Plays a video from the address in the JSON "file" intent extra inside a VideoView with standard
 * playback controls. onCreate parses the extra into a MyFile and hands its address to
 * setupVideoView, which wires the controller, sets the path, registers the prepared listener and
 * starts playback. The progress bar stays visible until the player reports it is prepared.
 */
package activity.file;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import ir.gardatia.aghleshgh.R;

import model.MyFile;

import org.json.JSONException;
import org.json.JSONObject;

public class ActVideo extends AppCompatActivity {
    private MyFile file;
    private JSONObject objOfFile;
    private MediaController mediaController;
    private ImageView thumbnailView;
    private VideoView videoView;
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video);
        try {
            objOfFile = new JSONObject(getIntent().getStringExtra("file"));
            // fileId, address and type are required keys; fileName is optional through optString.
            file = new MyFile(objOfFile.getInt("fileId"), objOfFile.getString("address"), objOfFile.getString("type"), objOfFile.optString("fileName"));
        } catch (JSONException e) {
            Log.e("jsonError-->", "" + e);
        }
        Log.e("videoUrl-->", file.getAddress());
        setupVideoView(file.getAddress());
    }

    private void setupVideoView(String fileAddress) {
        videoView = findViewById(R.id.video_view);
        progress = findViewById(R.id.progress);
        mediaController = new MediaController(this);
        // Anchoring to the video view places the controls over the video area.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // Keeps the display awake while the video view is on screen, so long playback is not cut
        // by the screen timeout.
        videoView.setKeepScreenOn(true);
        videoView.setVideoPath(fileAddress);
        // Once ready, hide the progress and switch to landscape fullscreen
        videoView.setOnPreparedListener(mediaPlayer -> {
            progress.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        });
        // Calling start before preparation is allowed: VideoView records the request and begins
        // playback once the source is prepared.
        videoView.start();
    }
}
