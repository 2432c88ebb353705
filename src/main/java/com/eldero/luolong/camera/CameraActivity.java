/*
 * Runs a capture screen that takes a photo when the round button is tapped and records a video
 * while it is held, then shows the result so the user can accept or discard it. CameraManager owns
 * the camera and the recorder, and MediaPlayerManager replays a finished video on the same
 * TextureView; the activity itself only switches controls between a preview state and a review
 * state. recorderPath, photoPath, isPhotoTakingState and isSupportRecord are the shared state that
 * decides which state onResume, the texture listener and the return button restore. During
 * recording an Observable ticks every 100 ms and ends the recording after 150 ticks. On
 * confirmation the accepted path goes back to the caller in the "filePath" extra.
 */
package com.eldero.luolong.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldero.luolong.R;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.FileUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CameraActivity extends Activity implements View.OnClickListener {
	private Context mContext;

	// 最小录制的时间限制
	private static final int MIN_RECORD_TIME = 1000;
	// 最大录制的时间限制
	private static final int MAX_RECORD_TIME = 1000 * 15;
	// 每 100 毫秒刷新一次进度条
	private static final int PLUSH_PROGRESS = 100;
	// 当前是否为录制模式的标识，长按开始录制时置为true，点击拍照时置为false
	private boolean isSupportRecord;

	// startActivityForResult 的请求码
	public static final int REQUEST_PHOTO = 1;
	public static final int REQUEST_VIDEO = 2;
	// 已选中的文件列表，不为空时不允许录制视频
	public static LinkedList<String> selectList = new LinkedList<String>();

	// 判断当前照片是否为展示状态的标识量
	private boolean isPhotoTakingState;

	// 当前的视频文件的录制的时间
	private int recordSecond;

	// 用来管理相机的类
	private CameraManager cameraManager;
	// 视频路径代表着是否有录制视频
	private String recorderPath;
	// 照片路径代表着是否有照片录制，最后的结果只能时终和recorderPath冲突
	private String photoPath;
	// 用来管理媒体playMedia的类
	private MediaPlayerManager playerManager;

	// 相机打开的图片显示的控件
	private TextureView camera_texture;
	/**
	 * Overlay whose touch callbacks drive focus metering and zoom, and which draws the focus point
	 * reported by the progress button.
	 */
	private CameraView camera_camera;
	// 录制和拍摄使用的控件
	private CameraProgressBar camera_start;
	// 录制显示的进度条控件
	private BothProgressBar camera_both;
	// 显示相机控制控件的布局
	private RelativeLayout camera_top;
	// 取消返回的控件
	private ImageView camera_close;
	// 展示状态确定的控件
	private RelativeLayout camera_ok;
	// 前后摄像头切换的控件
	private ImageView camera_change;
	// 闪光灯切换的控件
	private TextView camera_light;
	// 展示状态返回摄像头展示状态的控件
	private RelativeLayout camera_return;

	/**
	 * True only between starting a recording in onLongClick and stopRecorder; onPause checks it to
	 * stop a recording that is still running without starting playback.
	 */
	private boolean isRecording;

	// 运行录制进度条的订阅
	private Subscription progressSubscription;

	// 保存照片的异步任务
	private Subscription takePhotoSubscription;

	/**
	 * Opens this screen for a result with request code REQUEST_PHOTO; on confirmation the caller
	 * receives result code 11 with the chosen path in the "filePath" extra.
	 */
	public static void lanuchForPhoto(Activity context) {
		Intent intent = new Intent(context, CameraActivity.class);
		context.startActivityForResult(intent, REQUEST_PHOTO);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_camera);
		// initView must run before initDatas, because initDatas reads and configures the views
		// that initView looks up.
		initView();
		initDatas();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		camera_texture = (TextureView) findViewById(R.id.camera_texture);
		camera_camera = (CameraView) findViewById(R.id.camera_camera);
		camera_start = (CameraProgressBar) findViewById(R.id.camera_start);
		camera_both = (BothProgressBar) findViewById(R.id.camera_both);
		camera_top = (RelativeLayout) findViewById(R.id.camera_top);
		camera_close = (ImageView) findViewById(R.id.camera_close);
		camera_close.setOnClickListener(this);
		camera_ok = (RelativeLayout) findViewById(R.id.camera_ok);
		camera_ok.setOnClickListener(this);
		camera_close.setOnClickListener(this);
		camera_change = (ImageView) findViewById(R.id.camera_change);
		camera_change.setOnClickListener(this);
		camera_close.setOnClickListener(this);
		camera_light = (TextView) findViewById(R.id.camera_light);
		camera_light.setOnClickListener(this);
		camera_return = (RelativeLayout) findViewById(R.id.camera_return);
		camera_return.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	protected void initDatas() {
		// Both managers are shared instances fetched with the application context rather than this
		// activity.
		cameraManager = CameraManager.getInstance(getApplication());
		playerManager = MediaPlayerManager.getInstance(getApplication());
		// 1 为录制模式，0 为拍照模式
		cameraManager
				.setCameraType((isSupportRecord ? 1
						: 0));
		// isSupportRecord is still false here, so the camera starts in photo mode. The flash and
		// facing buttons are hidden when the device lacks them, and the whole top bar is hidden
		// when it lacks both.
		camera_light.setVisibility(cameraManager.isSupportFlashCamera() ? View.VISIBLE : View.GONE);
		setCameraFlashState();
		camera_change.setVisibility(cameraManager.isSupportFrontCamera() ? View.VISIBLE : View.GONE);
		camera_top.setVisibility((cameraManager.isSupportFlashCamera() || cameraManager
				.isSupportFrontCamera()) ? View.VISIBLE : View.GONE);

		// One button step per tick: 15000 / 100 = 150 steps, so a full bar equals the 15 s limit.
		camera_start.setMaxProgress(MAX_RECORD_TIME / PLUSH_PROGRESS);
		camera_start
				.setOnProgressTouchListener(new CameraProgressBar.OnProgressTouchListener() {
					@Override
					public void onClick(CameraProgressBar progressBar) {
						// A tap only triggers the capture; saving the image and switching to the
						// review state happen later in callback.
						cameraManager.takePhoto(callback);
						isSupportRecord = false;
					}

					@Override
					public void onLongClick(CameraProgressBar progressBar) {
						// Recording starts only while selectList is empty; otherwise the long
						// press does nothing.
						if (selectList.size() < 1) {
							isSupportRecord = true;
							cameraManager
									.setCameraType(1);
							camera_top.setVisibility(View.GONE);
							// The new file path is stored before recording starts so that
							// stopRecorder, onResume and the return button can find, play or
							// delete it.
							recorderPath = FileUtils.getUploadVideoFile();
							cameraManager.startMediaRecord(recorderPath);
							isRecording = true;
							camera_both.setVisibility(View.VISIBLE);
							camera_both.startRunProgress(MAX_RECORD_TIME,
									PLUSH_PROGRESS,
									1);
							// Emits on the main thread every 100 ms, at most 150 times, and each
							// tick advances the button by one step. Completion after the 150th
							// tick ends the recording at the 15 s limit and plays it back.
							// Example: a 4 s hold gives 40 ticks, so the progress is 40.
							progressSubscription = Observable
									.interval(PLUSH_PROGRESS,
											TimeUnit.MILLISECONDS,
											AndroidSchedulers.mainThread())
									.take(MAX_RECORD_TIME / PLUSH_PROGRESS)
									.subscribe(new Subscriber<Long>() {
										@Override
										public void onCompleted() {
											stopRecorder(true);
										}

										@Override
										public void onError(Throwable e) {

										}

										@Override
										public void onNext(Long aLong) {
											camera_start.setProgress(camera_start
													.getProgress() + 1);

										}
									});
						}
					}

					@Override
					public void onZoom(boolean zoom) {
						cameraManager.handleZoom(zoom);
					}

					@Override
					public void onLongClickUp(CameraProgressBar progressBar) {
						// 录制视频结束
						cameraManager
								.setCameraType(0);
						stopRecorder(true);
						if (progressSubscription != null) {
							progressSubscription.unsubscribe();
						}
					}

					@Override
					public void onPointerDown(float x, float y) {
						if (camera_texture != null) {
							camera_camera.setFoucsPoint(new PointF(x, y));
						}
					}
				});
		camera_camera.setOnViewTouchListener(new CameraView.OnViewTouchListener() {
			@Override
			public void handleFocus(float x, float y) {
				// Taps on the overlay become focus and metering points, and pinch gestures become
				// zoom steps; CameraManager handles both.
				cameraManager.handleFocusMetering(x, y);
			}

			@Override
			public void handleZoom(boolean zoom) {
				cameraManager.handleZoom(zoom);
			}
		});
	}

	/**
	 * Mirrors the manager's flash mode on the flash button: selected for auto and on, unselected
	 * for off, each with its own label. Any other value leaves the button unchanged.
	 */
	private void setCameraFlashState() {
		int flashState = cameraManager.getCameraFlash();
		// 0 自动，1 打开，2 关闭
		switch (flashState) {
		case 0:
			camera_light.setSelected(true);
			camera_light.setText(CsUtil.getString(R.string.push_no_disturb_auto));
			break;
		case 1:
			camera_light.setSelected(true);
			camera_light.setText(CsUtil.getString(R.string.push_no_disturb_on));
			break;
		case 2:
			camera_light.setSelected(false);
			camera_light.setText(CsUtil.getString(R.string.push_no_disturb_off));
			break;
		default:
			break;
		}
	}

	/**
	 * 设置拍照按钮的视觉效果
	 * 
	 * @param isShow
	 *            是否显示拍照按钮
	 */
	private void setTakeButtonShow(boolean isShow) {
		// The top bar comes back only if a flash or a front camera exists, matching the rule in
		// initDatas.
		if (isShow) {
			camera_start.setVisibility(View.VISIBLE);
			camera_top
					.setVisibility((cameraManager.isSupportFlashCamera() || cameraManager
							.isSupportFrontCamera()) ? View.VISIBLE
							: View.GONE);
		} else {
			camera_start.setVisibility(View.GONE);
			camera_top.setVisibility(View.GONE);
		}
	}

	/**
	 * 停止视频录制
	 * 
	 * @param play
	 *            是否启动停止录制后录制视频的播放
	 */
	private void stopRecorder(boolean play) {
		// The recorded length comes from the button's progress steps, not from a clock: 37 steps ×
		// 100 ms = 3700 ms. It must be read before camera_start.reset() clears the progress.
		isRecording = false;
		cameraManager.stopMediaRecord();
		recordSecond = camera_start.getProgress() * PLUSH_PROGRESS;
		camera_both.stopProgress();
		camera_both.setVisibility(View.INVISIBLE);
		camera_start.reset();
		// Clips under 1000 ms (fewer than 10 steps) are deleted and the capture controls return.
		// recorderPath becomes null, so later code treats the screen as having no video.
		if (recordSecond < MIN_RECORD_TIME) {
			if (recorderPath != null) {
				FileUtils.delteFiles(new File(recorderPath));
				recorderPath = null;
				recordSecond = 0;
			}
			setTakeButtonShow(true);
		} else {
			// Playback needs a ready texture. When play is false (from onPause) or the texture is
			// not available, the file is kept and recorderPath stays set, so onResume or the
			// texture listener plays it later.
			if (play && camera_texture != null && camera_texture.isAvailable()) {
				setTakeButtonShow(false);
				camera_start.setVisibility(View.GONE);
				camera_ok.setVisibility(View.VISIBLE);
				camera_return.setVisibility(View.VISIBLE);
				camera_close.setVisibility(View.GONE);
				// The camera preview is released so that the texture surface shows the recorded
				// clip instead.
				cameraManager.closeCamera();
				playerManager.playMedia(
						new Surface(camera_texture.getSurfaceTexture()),
						recorderPath);
			}
		}
	}

	/**
	 * 监听Textureview的状态
	 */
	private TextureView.SurfaceTextureListener listener = new TextureView.SurfaceTextureListener() {
		// Runs when the texture becomes usable after onResume has set this listener. A pending
		// video is replayed for review; otherwise the camera preview opens at the texture's size.
		public void onSurfaceTextureAvailable(SurfaceTexture surface,
				int width, int height) {
			if (recorderPath != null) {
				camera_ok.setVisibility(View.VISIBLE);
				setTakeButtonShow(false);
				playerManager.playMedia(new Surface(surface), recorderPath);
			} else {
				setTakeButtonShow(true);
				camera_ok.setVisibility(View.GONE);
				cameraManager.openCamera(surface, width, height);
			}
		}

		public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
				int width, int height) {
		}

		// Returning true tells the TextureView to release the SurfaceTexture itself after this
		// call.
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			return true;
		}

		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Handles a texture that is already available, since the listener's available callback
		// would not fire again; the branches match the listener's.
		if (camera_texture.isAvailable()) {
			if (recorderPath != null) {
				camera_ok.setVisibility(View.VISIBLE);
				setTakeButtonShow(false);
				playerManager.playMedia(new Surface(
						camera_texture.getSurfaceTexture()), recorderPath);
			} else {
				camera_ok.setVisibility(View.GONE);
				setTakeButtonShow(true);
				cameraManager.openCamera(camera_texture.getSurfaceTexture(),
						camera_texture.getWidth(), camera_texture.getHeight());
			}
		} else {
			// TextureView不可用时，为其设置监听器
			camera_texture.setSurfaceTextureListener(listener);
		}
	}

	@Override
	protected void onPause() {
		// Order matters. The tick and photo-saving subscriptions are cancelled first so none of
		// their callbacks touches the views after pause. A running recording is then stopped
		// without playback, and only after that are the camera and player released.
		if (progressSubscription != null) {
			progressSubscription.unsubscribe();
		}
		if (takePhotoSubscription != null) {
			takePhotoSubscription.unsubscribe();
		}
		if (isRecording) {
			stopRecorder(false);
		}
		cameraManager.closeCamera();
		playerManager.stopMedia();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		camera_camera.removeOnZoomListener();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Confirm returns result code 11, with the video path when the last action was a recording
		// and with the photo path otherwise. The file is first announced to the media scanner; an
		// empty path skips the scan but is still put in the extra.
		if (id == R.id.camera_close) {// 退出
			finish();
		} else if (id == R.id.camera_ok) {// 选择完成点击事件
			Intent intent = new Intent();
			if (isSupportRecord) {
				if (!TextUtils.isEmpty(recorderPath))
					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
									.fromFile(new File(recorderPath))));
				intent.putExtra("filePath", recorderPath);
				setResult(11, intent);
				finish();
			} else {
				if (!TextUtils.isEmpty(photoPath))
					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
									.fromFile(new File(photoPath))));
				intent.putExtra("filePath", photoPath);
				setResult(11, intent);
				finish();
			}
		} else if (id == R.id.camera_light) {// 切换闪光灯的模式
			// Flash and facing changes receive the current texture and its size. The label is
			// refreshed afterwards from the manager's new mode.
			cameraManager.changeCameraFlash(camera_texture.getSurfaceTexture(),
					camera_texture.getWidth(), camera_texture.getHeight());
			setCameraFlashState();
		} else if (id == R.id.camera_change) {// 切换相机的前后显示
			cameraManager.changeCameraFacing(
					camera_texture.getSurfaceTexture(),
					camera_texture.getWidth(), camera_texture.getHeight());
		} else if (id == R.id.camera_return) {// 切换为摄像头的预览模式
			// A pending video is deleted and the live camera reopened, because stopRecorder closed
			// it. A reviewed photo keeps its file and only the preview is restarted. When neither
			// state applies, the click does nothing.
			if (recorderPath != null) {
				FileUtils.delteFiles(new File(recorderPath));
				recorderPath = null;
				recordSecond = 0;
				playerManager.stopMedia();
				setTakeButtonShow(true);
				camera_ok.setVisibility(View.GONE);
				camera_return.setVisibility(View.GONE);
				camera_close.setVisibility(View.VISIBLE);
				cameraManager.openCamera(camera_texture.getSurfaceTexture(),
						camera_texture.getWidth(), camera_texture.getHeight());
			} else if (isPhotoTakingState) {
				isPhotoTakingState = false;
				camera_ok.setVisibility(View.GONE);
				camera_return.setVisibility(View.GONE);
				camera_close.setVisibility(View.VISIBLE);
				setTakeButtonShow(true);
				cameraManager.restartPreview();
			}
		}
	}

	/**
	 * 拍照完成后的回调，异步保存照片并切换为展示状态
	 */
	private Camera.PictureCallback callback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(final byte[] data, Camera camera) {

			// The controls stay hidden while the image bytes are written on an io thread.
			// photoPath and isPhotoTakingState are set on that thread, and the save result is
			// delivered on the main thread.
			setTakeButtonShow(false);
			takePhotoSubscription = Observable
					.create(new Observable.OnSubscribe<Boolean>() {
						@Override
						public void call(Subscriber<? super Boolean> subscriber) {
							if (!subscriber.isUnsubscribed()) {
								// A fresh path is made for each capture, and photoPath is what the
								// confirm button returns. isPhotoTakingState records whether the
								// save succeeded, which the return button later checks.
								photoPath = FileUtils.getUploadPhotoFile();
								isPhotoTakingState = FileUtils.savePhoto(
										photoPath, data,
										cameraManager.isCameraFrontFacing());
								subscriber.onNext(isPhotoTakingState);
							}
						}
					}).subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<Boolean>() {
						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable e) {

						}

						@Override
						public void onNext(Boolean aBoolean) {

							// On success the review controls (ok and return) appear; on failure or
							// a null result the capture controls come back.
							if (aBoolean != null && aBoolean) {
								camera_ok.setVisibility(View.VISIBLE);
								camera_return.setVisibility(View.VISIBLE);
								camera_close.setVisibility(View.GONE);
							} else {
								setTakeButtonShow(true);
							}
						}
					});
		}
	};
}
