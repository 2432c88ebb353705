/*
 * Plays back a local video, named by the "filePath" extra, on a TextureView through the shared
 * MediaPlayerManager. The accept button returns result code 12 and the return button simply closes
 * the screen. Playback starts in onResume when the texture is already available, otherwise in the
 * texture listener once it becomes available, and onPause stops it.
 */
package com.eldero.luolong.camera;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.eldero.luolong.R;

public class VideoActivity extends Activity implements View.OnClickListener {

	private String filePath;

	// 用来管理媒体playMedia的类
	private MediaPlayerManager playerManager;

	// 视频播放显示的控件
	private TextureView video_texture;
	// 确定的控件
	private RelativeLayout video_ok;
	// 返回的控件
	private RelativeLayout video_return;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		filePath = getIntent().getStringExtra("filePath");
		initView();
		initDatas();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		video_texture = (TextureView) findViewById(R.id.video_texture);
		video_ok = (RelativeLayout) findViewById(R.id.video_ok);
		video_return = (RelativeLayout) findViewById(R.id.video_return);
		video_ok.setOnClickListener(this);
		video_return.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	protected void initDatas() {
		playerManager = MediaPlayerManager.getInstance(getApplication());
	}

	/**
	 * Starts playback with both buttons shown, but only when the texture exists and is ready.
	 */
	private void startPlay() {
		if (video_texture != null && video_texture.isAvailable()) {
			video_ok.setVisibility(View.VISIBLE);
			video_return.setVisibility(View.VISIBLE);
			playerManager.playMedia(
					new Surface(video_texture.getSurfaceTexture()), filePath);
		}
	}

	/**
	 * 监听Textureview的状态
	 */
	private TextureView.SurfaceTextureListener listener = new TextureView.SurfaceTextureListener() {
		public void onSurfaceTextureAvailable(SurfaceTexture surface,
				int width, int height) {
			// A missing path hides the accept button and plays nothing. video_return keeps its
			// layout visibility here, whereas onResume shows it.
			if (filePath != null) {
				video_ok.setVisibility(View.VISIBLE);
				playerManager.playMedia(new Surface(surface), filePath);
			} else {
				video_ok.setVisibility(View.GONE);
			}
		}

		public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
				int width, int height) {
		}

		// Returning true lets the TextureView release the SurfaceTexture itself.
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			return true;
		}

		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// A texture that is already available gets playback directly, since the listener's
		// available callback would not fire again for it.
		if (video_texture.isAvailable()) {
			if (filePath != null) {
				video_ok.setVisibility(View.VISIBLE);
				video_return.setVisibility(View.VISIBLE);
				playerManager.playMedia(new Surface(
						video_texture.getSurfaceTexture()), filePath);
			}

		} else {
			// TextureView不可用时，为其设置监听器
			video_texture.setSurfaceTextureListener(listener);
		}
	}

	@Override
	protected void onPause() {
		// Playback stops on pause, and onResume starts it again on the available texture.
		playerManager.stopMedia();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.video_ok) {// 选择完成点击事件
			// Result code 12 is returned with no data Intent.
			setResult(12);
			finish();
		} else if (id == R.id.video_return) {// 返回
			finish();
		}
	}
}
