/*
 * Plays a video in a VideoView with standard media controls, either as a parsed URI or, when the
 * "isUrl" extra is false, as a file path; isUrl defaults to true. A placeholder layout stays
 * visible until the player reports that it is prepared.
 */
package com.eldero.luolong.camera;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.eldero.luolong.R;

public class VideoUrlActivity extends Activity {

	// 视频播放的控件
	private VideoView videoView;
	private LinearLayout videoText;
	private String filePath;
	private boolean isUrl = true;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videourl);
		filePath = getIntent().getStringExtra("filePath");
		isUrl = getIntent().getBooleanExtra("isUrl", true);
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		// filePath is parsed even when isUrl is false, and Uri.parse throws NullPointerException
		// on a null string, so the "filePath" extra must be present.
		Uri uri = Uri.parse(filePath);
		videoView = (VideoView) findViewById(R.id.videoView);
		videoText = (LinearLayout) findViewById(R.id.videoText);
		MediaController mc = new MediaController(this);
		videoView.setMediaController(mc);
		videoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer mp) {
						videoText.setVisibility(View.GONE);
					}
				});
		videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
		if (isUrl) {
			videoView.setVideoURI(uri);
		} else {
			videoView.setVideoPath(filePath);
		}
		// start() is called right away, and VideoView begins playback once preparation finishes.
		videoView.start();
	}

	class MyPlayerOnCompletionListener implements
			MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {

		}
	}
}
