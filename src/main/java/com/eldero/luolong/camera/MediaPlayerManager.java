/*
 * Keeps at most one MediaPlayer. playMedia stops the previous player, prepares the new file
 * asynchronously on the given Surface, and starts looping once it is prepared. stopMedia releases
 * both the player and the Surface, so the manager owns that Surface after playMedia.
 */
package com.eldero.luolong.camera;

import android.app.Application;
import android.media.MediaPlayer;
import android.view.Surface;

/**
 * 播放录好的视频：把一个本地视频文件循环播放到给定的 Surface 上。整个应用共用一个实例。
 */
public class MediaPlayerManager {

	private static MediaPlayerManager instance;

	private MediaPlayer mediaPlayer;
	// 当前播放所用的 Surface，停止时一起释放
	private Surface surface;

	private MediaPlayerManager() {
	}

	public static synchronized MediaPlayerManager getInstance(Application application) {
		if (instance == null) {
			instance = new MediaPlayerManager();
		}
		return instance;
	}

	/**
	 * 在 surface 上循环播放 path 指向的视频，之前的播放先停止
	 */
	public void playMedia(Surface surface, String path) {
		stopMedia();
		this.surface = surface;
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setSurface(surface);
			mediaPlayer.setDataSource(path);
			mediaPlayer.setLooping(true);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			// Returns at once; start happens in onPrepared, so stopMedia may run before playback
			// begins.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			// 文件不存在或无法播放时不播放
			stopMedia();
		}
	}

	/**
	 * 停止播放并释放播放器，没有播放时什么也不做
	 */
	public void stopMedia() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				// 还没有准备好时不能 stop
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (surface != null) {
			// Released here because playMedia handed this Surface to the manager.
			surface.release();
			surface = null;
		}
	}
}
