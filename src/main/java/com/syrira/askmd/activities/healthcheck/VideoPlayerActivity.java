/*
 * Plays a video whose URL arrives in the launching intent's extras, with a media controller for
 * playback controls. A start event is logged before playback, carrying the video name when one is
 * given. When the video ends, a completion event is logged and the screen closes. Without extras
 * or a URL, nothing plays, nothing is logged and the screen stays open.
 */
package com.syrira.askmd.activities.healthcheck;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.utilities.TrackingHelper;

import java.util.Hashtable;

public class VideoPlayerActivity extends BaseActivity {
    public static final String VIDEO_URL_PARAM = "url";
    public static final String VIDEO_NAME_PARAM = "video-name";

    /**
     * Shared by the video view; it logs completion before calling finish, so the event is recorded
     * as the screen closes.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            TrackingHelper.trackCustomEvents(TrackingHelper.CustomEvent.VIDEO_COMPLETE);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        VideoView video = (VideoView) findViewById(R.id.videoView);

        // Both extras are optional, and only a non-null URL starts tracking and playback.
        if (getIntent().getExtras() != null) {
            String url = getIntent().getExtras().getString(VIDEO_URL_PARAM);
            String name = getIntent().getExtras().getString(VIDEO_NAME_PARAM);
            if (url != null) {
                // Holds at most the name entry, and is sent empty when the name is null or "".
                Hashtable<String, Object> contextData = new Hashtable<>(1);
                if (!TextUtils.isEmpty(name)) {
                    contextData.put("md.video_name", name);
                }
                TrackingHelper.trackCustomEvents(TrackingHelper.CustomEvent.VIDEO_START, contextData);
                // The controller and completion listener are attached before the URI is set and
                // playback starts.
                video.setMediaController(new MediaController(this));
                video.setOnCompletionListener(completionListener);
                video.setVideoURI(Uri.parse(url));
                video.start();
            }
        }
    }
}
