/*
 * Owns the one android.hardware.Camera and, while recording, the MediaRecorder that borrows it.
 * openCamera picks a camera of the wanted facing, matches preview and picture sizes to the view's
 * aspect ratio, applies focus and flash modes and starts preview, and closeCamera releases it.
 * Flash, facing and mode live in fields, so they carry over when the camera is reopened. A
 * non-null mediaRecorder means recording is on, and focus changes are skipped then.
 * startMediaRecord unlocks the camera for the recorder, and releaseRecorder locks it again.
 */
package com.eldero.luolong.camera;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理相机：在 SurfaceTexture 上预览、拍照、用 MediaRecorder 录像，以及闪光灯、前后摄像头、
 * 变焦和点击对焦。整个应用共用一个实例，没有相机或相机打不开时所有操作都什么也不做。
 */
public class CameraManager {

	private static CameraManager instance;

	private Context context;

	private Camera camera;
	private MediaRecorder mediaRecorder;

	// 当前使用的摄像头，前置或后置
	private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
	/**
	 * Filled by openCamera for the opened camera; both orientation helpers read its facing and
	 * orientation.
	 */
	private Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
	// 0 拍照模式，1 录像模式
	private int cameraType;
	// 0 自动，1 打开，2 关闭
	private int cameraFlash;
	// 预览控件的大小，对焦时把点击位置换算成相机的坐标
	private int surfaceWidth;
	private int surfaceHeight;
	/**
	 * Rotation applied to the preview; getFocusArea reuses it to map taps back to camera
	 * coordinates.
	 */
	private int displayOrientation;
	/**
	 * Chosen preview size, which startMediaRecord also uses as the video size.
	 */
	private Camera.Size previewSize;

	private CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * Built from the Application passed to the first call; later calls ignore their argument.
	 */
	public static synchronized CameraManager getInstance(Application application) {
		if (instance == null) {
			instance = new CameraManager(application);
		}
		return instance;
	}

	/**
	 * 设置相机模式，0 拍照，1 录像；录像时改用适合录像的对焦方式
	 */
	public void setCameraType(int cameraType) {
		this.cameraType = cameraType;
		// While recording, parameters are left alone; the stored type is applied at the next
		// setCameraType or openCamera.
		if (camera != null && mediaRecorder == null) {
			try {
				Camera.Parameters parameters = camera.getParameters();
				setFocusMode(parameters);
				camera.setParameters(parameters);
			} catch (RuntimeException e) {
				// 相机不接受时保持原来的对焦方式
			}
		}
	}

	public boolean isSupportFlashCamera() {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

	public boolean isSupportFrontCamera() {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
	}

	/**
	 * @return 0 自动，1 打开，2 关闭
	 */
	public int getCameraFlash() {
		return cameraFlash;
	}

	public boolean isCameraFrontFacing() {
		return cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
	}

	/**
	 * 打开当前朝向的摄像头并在 surface 上预览，已经打开时什么也不做
	 */
	public void openCamera(SurfaceTexture surface, int width, int height) {
		// Stored even when the camera is already open, so tap-to-focus maps against the current
		// view size.
		surfaceWidth = width;
		surfaceHeight = height;
		if (camera != null) {
			return;
		}
		// findCameraId may switch cameraFacing to camera 0's facing when no camera of the wanted
		// facing exists.
		int cameraId = findCameraId();
		if (cameraId < 0) {
			return;
		}
		try {
			camera = Camera.open(cameraId);
			Camera.getCameraInfo(cameraId, cameraInfo);
			Camera.Parameters parameters = camera.getParameters();
			previewSize = getBestSize(parameters.getSupportedPreviewSizes(), width, height);
			parameters.setPreviewSize(previewSize.width, previewSize.height);
			Camera.Size pictureSize = getBestSize(parameters.getSupportedPictureSizes(), width, height);
			parameters.setPictureSize(pictureSize.width, pictureSize.height);
			setFocusMode(parameters);
			setFlashMode(parameters);
			camera.setParameters(parameters);
			// Must run after getCameraInfo, because getDisplayOrientation reads cameraInfo.
			displayOrientation = getDisplayOrientation();
			camera.setDisplayOrientation(displayOrientation);
			camera.setPreviewTexture(surface);
			camera.startPreview();
		} catch (Exception e) {
			// 相机被占用或打不开
			closeCamera();
		}
	}

	/**
	 * 停止预览并释放相机
	 */
	public void closeCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 拍照后预览会停止，重新开始预览
	 */
	public void restartPreview() {
		if (camera != null) {
			camera.startPreview();
		}
	}

	/**
	 * 拍照，照片数据交给 callback
	 */
	public void takePhoto(Camera.PictureCallback callback) {
		if (camera != null) {
			camera.takePicture(null, null, callback);
		}
	}

	/**
	 * 切换闪光灯：自动 → 打开 → 关闭 → 自动
	 */
	public void changeCameraFlash(SurfaceTexture surface, int width, int height) {
		// Cycles 0, 1, 2, 0; a mode the camera lacks is skipped by setFlashMode, which keeps the
		// previous one.
		cameraFlash = (cameraFlash + 1) % 3;
		if (camera != null) {
			try {
				Camera.Parameters parameters = camera.getParameters();
				setFlashMode(parameters);
				camera.setParameters(parameters);
			} catch (RuntimeException e) {
				// 相机不接受时保持原来的闪光灯
			}
		} else {
			// With no camera open, the new flash value takes effect when openCamera sets the
			// parameters.
			openCamera(surface, width, height);
		}
	}

	/**
	 * 切换前后摄像头，关闭当前的并在 surface 上打开另一个
	 */
	public void changeCameraFacing(SurfaceTexture surface, int width, int height) {
		// Only the wanted facing flips here; if no camera has that facing, findCameraId falls back
		// to camera 0 and overwrites it.
		cameraFacing = isCameraFrontFacing() ? Camera.CameraInfo.CAMERA_FACING_BACK
				: Camera.CameraInfo.CAMERA_FACING_FRONT;
		closeCamera();
		openCamera(surface, width, height);
	}

	/**
	 * 变焦，zoom 为 true 时放大，否则缩小
	 */
	public void handleZoom(boolean zoom) {
		if (camera == null) {
			return;
		}
		try {
			Camera.Parameters parameters = camera.getParameters();
			if (!parameters.isZoomSupported()) {
				return;
			}
			int max = parameters.getMaxZoom();
			// The zoom range is split into twenty steps: maxZoom 60 gives step 3, and a maxZoom
			// below 40 gives step 1.
			int step = Math.max(1, max / 20);
			int value = parameters.getZoom() + (zoom ? step : -step);
			// Clamped to 0..max, so repeated zooms past either end stay at that end.
			parameters.setZoom(Math.max(0, Math.min(max, value)));
			camera.setParameters(parameters);
		} catch (RuntimeException e) {
			// 相机不接受时保持原来的焦距
		}
	}

	/**
	 * 对预览控件上 (x, y) 处对焦和测光
	 */
	public void handleFocusMetering(float x, float y) {
		// Skipped while recording and before openCamera stored a non-zero view size, because a
		// zero size leaves the mapping matrix with no inverse.
		if (camera == null || mediaRecorder != null || surfaceWidth == 0 || surfaceHeight == 0) {
			return;
		}
		try {
			Camera.Parameters parameters = camera.getParameters();
			Rect rect = getFocusArea(x, y);
			List<Camera.Area> areas = new ArrayList<Camera.Area>();
			// 1000 is the highest Camera.Area weight; the same single area drives both focus and
			// metering.
			areas.add(new Camera.Area(rect, 1000));
			if (parameters.getMaxNumFocusAreas() > 0) {
				parameters.setFocusAreas(areas);
			}
			if (parameters.getMaxNumMeteringAreas() > 0) {
				parameters.setMeteringAreas(areas);
			}
			if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			// Cancels any focus pass still running before the new areas are set and a fresh
			// autoFocus begins.
			camera.cancelAutoFocus();
			camera.setParameters(parameters);
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
				}
			});
		} catch (RuntimeException e) {
			// 不支持对焦的相机
		}
	}

	/**
	 * 开始录像，视频保存到 path
	 */
	public void startMediaRecord(String path) {
		if (camera == null) {
			return;
		}
		try {
			mediaRecorder = new MediaRecorder();
			// The camera must be unlocked before MediaRecorder.setCamera, and releaseRecorder
			// locks it again.
			camera.unlock();
			mediaRecorder.setCamera(camera);
			// MediaRecorder needs sources, then output format, then encoders, size and file, and
			// prepare before start; another order throws IllegalStateException.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setVideoSize(previewSize.width, previewSize.height);
			// 2 * 1024 * 1024 = 2097152 bits per second.
			mediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
			// Rotation hint written into the MP4, so players turn the video upright.
			mediaRecorder.setOrientationHint(getRecordOrientation());
			mediaRecorder.setOutputFile(path);
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			// 录像开不了时放弃这次录像
			releaseRecorder();
		}
	}

	/**
	 * 结束录像，没有在录像时什么也不做
	 */
	public void stopMediaRecord() {
		if (mediaRecorder == null) {
			return;
		}
		try {
			// stop throws a RuntimeException when no valid data was recorded; the recorder is
			// released either way.
			mediaRecorder.stop();
		} catch (RuntimeException e) {
			// 录得太短时没有数据
		}
		releaseRecorder();
	}

	private void releaseRecorder() {
		if (mediaRecorder != null) {
			// Clearing the field makes mediaRecorder == null mean "not recording" again, which the
			// focus and type checks rely on.
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
		}
		if (camera != null) {
			try {
				// Takes the camera back from the recorder, so parameters can be changed again.
				camera.lock();
			} catch (RuntimeException e) {
				// 相机已经锁着
			}
		}
	}

	/**
	 * 找当前朝向的摄像头，没有时找任意一个，一个也没有时返回 -1
	 */
	private int findCameraId() {
		int count = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < count; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == cameraFacing) {
				return i;
			}
		}
		if (count > 0) {
			Camera.getCameraInfo(0, info);
			// Remembers the facing actually opened, so isCameraFrontFacing and the next toggle
			// match it.
			cameraFacing = info.facing;
			return 0;
		}
		return -1;
	}

	/**
	 * 选宽高比最接近预览控件的尺寸，比例一样时选大的。相机的尺寸是横的，竖屏时控件宽高对调
	 */
	private Camera.Size getBestSize(List<Camera.Size> sizes, int width, int height) {
		// Long side over short side, so a portrait view of 1080x1920 gives 1.78, like landscape
		// camera sizes; with no view size yet, 4:3 is assumed.
		float ratio = width > 0 && height > 0 ? (float) Math.max(width, height) / Math.min(width, height) : 4f / 3;
		Camera.Size best = sizes.get(0);
		float bestDiff = Float.MAX_VALUE;
		for (Camera.Size size : sizes) {
			float diff = Math.abs((float) size.width / size.height - ratio);
			// Ratios within 0.01 of the best count as equal and the wider size wins: for 1.78,
			// 1280x720 is taken first, then 1920x1080 with the same ratio replaces it.
			if (diff < bestDiff - 0.01f || (Math.abs(diff - bestDiff) <= 0.01f && size.width > best.width)) {
				best = size;
				bestDiff = diff;
			}
		}
		return best;
	}

	private void setFocusMode(Camera.Parameters parameters) {
		List<String> modes = parameters.getSupportedFocusModes();
		// Video mode prefers continuous-video focus and photo mode continuous-picture; auto is the
		// fallback, and if neither is offered the mode stays unchanged.
		String mode = cameraType == 1 ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
				: Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
		if (modes != null && modes.contains(mode)) {
			parameters.setFocusMode(mode);
		} else if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
	}

	private void setFlashMode(Camera.Parameters parameters) {
		// Cameras without a flash return null here, so no flash mode is set on them.
		List<String> modes = parameters.getSupportedFlashModes();
		String mode = cameraFlash == 0 ? Camera.Parameters.FLASH_MODE_AUTO
				: cameraFlash == 1 ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF;
		if (modes != null && modes.contains(mode)) {
			parameters.setFlashMode(mode);
		}
	}

	private int getDisplayRotation() {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		switch (windowManager.getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		default:
			return 0;
		}
	}

	/**
	 * 预览画面要转的角度，前置摄像头是镜像的
	 */
	private int getDisplayOrientation() {
		int degrees = getDisplayRotation();
		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Front cameras are mirrored, so the sum is negated: orientation 270 with display
			// rotation 90 gives (360 - 0) % 360 = 0.
			return (360 - (cameraInfo.orientation + degrees) % 360) % 360;
		}
		// Back camera: orientation 90 with display rotation 0 gives 90 degrees.
		return (cameraInfo.orientation - degrees + 360) % 360;
	}

	/**
	 * 录出来的视频要转的角度
	 */
	private int getRecordOrientation() {
		int degrees = getDisplayRotation();
		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// The recording hint is not mirrored: a front camera with orientation 270 and display
			// rotation 0 gives 270.
			return (cameraInfo.orientation + degrees) % 360;
		}
		return (cameraInfo.orientation - degrees + 360) % 360;
	}

	/**
	 * 把预览控件上的点换算成相机对焦区域（-1000 到 1000 的坐标）
	 */
	private Rect getFocusArea(float x, float y) {
		Matrix matrix = new Matrix();
		// Builds the camera-to-view mapping: mirror for the front camera, rotate like the preview,
		// scale -1000..1000 to the view and move the origin to its centre; the inverse maps a tap
		// back.
		matrix.setScale(isCameraFrontFacing() ? -1 : 1, 1);
		matrix.postRotate(displayOrientation);
		matrix.postScale(surfaceWidth / 2000f, surfaceHeight / 2000f);
		matrix.postTranslate(surfaceWidth / 2f, surfaceHeight / 2f);
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		// A 100-pixel square around the tap: on a 1000x2000 view with no rotation, a tap at the
		// centre maps to -100..100 across and -50..50 down.
		RectF rectF = new RectF(x - 50, y - 50, x + 50, y + 50);
		inverse.mapRect(rectF);
		Rect rect = new Rect();
		rectF.round(rect);
		rect.left = Math.max(-1000, rect.left);
		rect.top = Math.max(-1000, rect.top);
		// Kept inside -1000..1000 and at least one unit wide and high, as Camera.Area needs left <
		// right and top < bottom.
		rect.right = Math.min(1000, Math.max(rect.left + 1, rect.right));
		rect.bottom = Math.min(1000, Math.max(rect.top + 1, rect.bottom));
		return rect;
	}
}
