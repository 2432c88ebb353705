/*
 * Builds file paths under the app's external files or cache directory, falling back to internal
 * storage when external storage is unavailable, and saves camera photos and video frames as JPEG.
 * Each path method goes through dir, so the parent of a returned path exists. Download and cache
 * names come from the url, so a url maps to one name, while upload names carry the current time in
 * milliseconds. It also deletes directory trees and rounds money amounts.
 */
package com.eldero.luolong.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.eldero.luolong.application.CSApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

/**
 * 文件路径与金额格式。保存的图片和下载放在应用的外部文件目录，转发和上传用的文件放在缓存目录。
 * 文件类型 fileType：1 图片，2 语音，3 视频。
 */
public class FileUtils {

	/** 目录不存在就建，返回它的路径 */
	private static String dir(File parent, String name) {
		File dir = new File(parent, name);
		// The result of mkdirs is not checked; it is false also when the directory already exists,
		// and the path is returned either way.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	private static File filesDir() {
		// getExternalFilesDir returns null when shared storage is not available, hence the
		// fallback to internal storage.
		File dir = CSApplication.getContext().getExternalFilesDir(null);
		return dir != null ? dir : CSApplication.getContext().getFilesDir();
	}

	private static File cacheDir() {
		File dir = CSApplication.getContext().getExternalCacheDir();
		return dir != null ? dir : CSApplication.getContext().getCacheDir();
	}

	/** 取 url 最后一段做文件名（去掉参数），没有扩展名时按类型补上，同一个 url 总是同一个名字 */
	private static String fileName(String url, String fileType) {
		String name = url;
		int q = name.indexOf('?');
		if (q >= 0) {
			name = name.substring(0, q);
		}
		name = name.substring(name.lastIndexOf('/') + 1);
		if (name.length() == 0) {
			// A url ending in '/' leaves an empty name, replaced by the url's hash in hex so it
			// still maps to one fixed name.
			name = Integer.toHexString(url.hashCode());
		}
		// Only names without any dot get an extension, and an unknown fileType leaves the name
		// bare; "voice" with type "2" becomes "voice.amr".
		if (name.indexOf('.') < 0) {
			if ("1".equals(fileType)) {
				name += ".jpg";
			} else if ("2".equals(fileType)) {
				name += ".amr";
			} else if ("3".equals(fileType)) {
				name += ".mp4";
			}
		}
		return name;
	}

	/** 保存截图、二维码的目录，已存在 */
	public static String getPicturesPath() {
		return dir(filesDir(), Environment.DIRECTORY_PICTURES);
	}

	/** 用户“保存”时文件的存放位置 */
	public static String getDownloadPath(String url, String fileType) {
		// Videos (type "3") go to the Movies directory, all other types to Pictures.
		String parent = "3".equals(fileType) ? dir(filesDir(), Environment.DIRECTORY_MOVIES) : getPicturesPath();
		return parent + File.separator + fileName(url, fileType);
	}

	/** 转发、播放前下载到本地的缓存位置 */
	public static String getFilePath(String url, String fileType) {
		return dir(cacheDir(), "file") + File.separator + fileName(url, fileType);
	}

	/** 拍照的新文件路径 */
	public static String getUploadPhotoFile() {
		return dir(cacheDir(), "upload") + File.separator + "photo" + System.currentTimeMillis() + ".jpg";
	}

	/** 录像的新文件路径 */
	public static String getUploadVideoFile() {
		return dir(cacheDir(), "upload") + File.separator + "video" + System.currentTimeMillis() + ".mp4";
	}

	/** 取视频第一帧存成 jpg，返回图片路径；取不到帧时返回 null */
	public static String getVideoFisrt(String videoPath) {
		String path = dir(cacheDir(), "upload") + File.separator + "first" + System.currentTimeMillis() + ".jpg";
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(videoPath);
			// The no-argument getFrameAtTime lets the retriever pick the frame; a null frame falls
			// through to return null.
			Bitmap bitmap = retriever.getFrameAtTime();
			if (bitmap != null) {
				FileOutputStream os = new FileOutputStream(path);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
				os.close();
				return path;
			}
		} catch (Exception e) {
			CsUtil.e(e.getMessage());
		} finally {
			try {
				// The finally block frees the retriever on every path, including the successful
				// return, and a failure of release is only logged.
				retriever.release();
			} catch (Exception e) {
				CsUtil.e(e.getMessage());
			}
		}
		return null;
	}

	/** 相机拍到的 jpg 数据转成竖图保存，前置摄像头再左右镜像；成功返回 true */
	public static boolean savePhoto(String path, byte[] data, boolean frontFacing) {
		// decodeByteArray returns null for data that is not an image, reported as false.
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			return false;
		}
		Matrix matrix = new Matrix();
		if (frontFacing) {
			// The matrix is post-concatenated, so the 270 degree rotation is applied before the
			// horizontal flip.
			matrix.postRotate(270);
			matrix.postScale(-1, 1);
		} else {
			matrix.postRotate(90);
		}
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		try {
			FileOutputStream os = new FileOutputStream(path);
			rotated.compress(Bitmap.CompressFormat.JPEG, 90, os);
			os.close();
			return true;
		} catch (IOException e) {
			CsUtil.e(e.getMessage());
			return false;
		}
	}

	/** 删除文件，目录连同里面的文件一起删 */
	public static void delteFiles(File file) {
		// listFiles returns null for a plain file, which ends the recursion; children go first
		// because File.delete fails on a non-empty directory.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delteFiles(child);
			}
		}
		file.delete();
	}

	/** 金额保留 decimals 位小数（四舍五入），如 5 → "5.00" */
	public static String formetMoney(double money, int decimals) {
		// Going through String.valueOf avoids the double's binary expansion: 2.675 gives "2.68"
		// here, whereas new BigDecimal(2.675) would round to "2.67".
		return new BigDecimal(String.valueOf(money)).setScale(decimals, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
