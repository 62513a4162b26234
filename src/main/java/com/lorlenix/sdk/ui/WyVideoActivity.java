/*
 * Plays, full screen, a video from the URL passed in the intent extra video_url, and finishes when
 * playback completes or the close button is tapped. onCreate starts playback only for values that
 * begin with http; any other value shows a toast and nothing plays. The position is saved in
 * onPause and restored when the player prepares again, so playback continues after a pause and
 * resume.
 */
package com.lorlenix.sdk.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.listener.OnExitListener;
import com.lorlenix.sdk.base.BaseActivity;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtil;

public class WyVideoActivity extends BaseActivity implements View.OnClickListener {

    private VideoView videoView;
    private ImageView closeButton;

    private String videoUrl = "";
    /**
     * Position in milliseconds saved by onPause; it stays 0 until then, so the first prepare
     * starts from the beginning.
     */
    private int seekPosition = 0;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(SdkUtils.getResourceId("wy_activity_video", "layout"));
        //全屏
        WySDK.setScreenFull(this);
        if (getIntent() != null) {
            // With no intent the URL stays empty. getStringExtra may return null, which the
            // TextUtils check also rejects.
            videoUrl = getIntent().getStringExtra("video_url");
        }
        initView();
        if (!TextUtils.isEmpty(videoUrl) && videoUrl.startsWith("http")) {
            playVideo(videoUrl);
        } else {
            ToastUtil.show("\u53c2\u6570\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\uff01\uff01\uff01");
        }
    }


    private void initView() {
        videoView = findViewById(SdkUtils.getResourceId("wy_video_view", "id"));
        closeButton = findViewById(SdkUtils.getResourceId("wy_video_close_iv", "id"));
        // The activity itself handles the click, and onClick matches the view id against the same
        // resource id.
        closeButton.setOnClickListener(this);
    }


    private void playVideo(String url) {
        try {
            Uri uri = Uri.parse(url);
            // Makes the video fill its parent through MATCH_PARENT and by aligning to all four
            // edges.
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            videoView.setLayoutParams(layoutParams);
            videoView.setOnCompletionListener(new VideoCompletionListener());
            videoView.setVideoURI(uri);
            LogUtil.log("start video");
            videoView.start();
            // Runs on every prepare, including after VideoView.resume reopens the stream, and
            // seeks to the saved position before starting. For example, a video paused at 12000 ms
            // restarts at 12 seconds.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Posted to the main looper so the seek and start run on the UI thread.
                    new Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    videoView.seekTo(seekPosition);
                                    videoView.start();
                                }
                            });
                }
            });

        } catch (Exception e) {
            LogUtil.log("\u64ad\u653e\u89c6\u9891\u5f02\u5e38\uff1a"+e);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == SdkUtils.getResourceId("wy_video_close_iv", "id")) {
            LogUtil.log("video closed");
            finish();
        }
    }

    class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            LogUtil.log("video completed");
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key starts the SDK exit flow with an empty listener; returning false
                // reports the key as not consumed.
                WySDK.exit(this, new OnExitListener() {
                    @Override
                    public void onExit() {
                    }
                });
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved before pausing so onPrepared can seek back here once the video is reopened.
        seekPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On VideoView this reopens the video, which fires onPrepared again.
        videoView.resume();
    }
}
