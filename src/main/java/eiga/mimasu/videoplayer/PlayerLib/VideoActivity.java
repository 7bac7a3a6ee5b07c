/*
 * onCreate reads the title and path extras from the starting intent, shows the title, attaches a
 * MediaController anchored to the video view and starts playback at once.
 */
package eiga.mimasu.videoplayer.PlayerLib;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import eiga.mimasu.videoplayer.R;
import eiga.mimasu.videoplayer.utils.Model;

/**
 * Plays the file at the Model.Path extra, with its Model.Title above it.
 */
public class VideoActivity extends AppCompatActivity {

    private TextView lblTitle;
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        lblTitle = (TextView) findViewById(R.id.lblTitle);
        lblTitle.setText(getIntent().getStringExtra(Model.Title));

        videoView = (VideoView) findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        // Anchoring places the playback controls over the video view.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(getIntent().getStringExtra(Model.Path));
        // VideoView only records the request to play here and begins once the file at the path is
        // prepared.
        videoView.start();
    }
}
