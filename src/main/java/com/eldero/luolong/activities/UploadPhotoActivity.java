package com.eldero.luolong.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.camera.CameraActivity;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picks one picture through the media picker (SCPActivity), cuts it square when isZheng, scales
 * it down unless isBig, and returns its file as result 3001 with picturePath.
 */
public class UploadPhotoActivity extends BaseActivity {
	private static final int SIZE = 640;
	private boolean isBig;
	private boolean isZheng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isBig = getIntent().getBooleanExtra("isBig", false);
		isZheng = getIntent().getBooleanExtra("isZheng", true);
		if (savedInstanceState == null) {
			CameraActivity.selectList.clear();
			startActivityForResult(new Intent(this, SCPActivity.class).putExtra("isVideo", 2).putExtra("max", 1), 3020);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String path = null;
		if (resultCode == 3020 && data != null) {
			path = data.getStringExtra("filePath");
		} else if (resultCode == 3021 && CameraActivity.selectList.size() > 0) {
			path = CameraActivity.selectList.get(0);
		}
		CameraActivity.selectList.clear();
		if (!TextUtils.isEmpty(path)) {
			try {
				setResult(3001, new Intent().putExtra("picturePath", cut(path)));
			} catch (IOException e) {
				ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
			}
		}
		finish();
	}

	private String cut(String path) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			throw new IOException("not a picture: " + path);
		}
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		if (isZheng) {
			int side = Math.min(w, h);
			bitmap = Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
			w = h = side;
		}
		if (!isBig && Math.max(w, h) > SIZE) {
			float scale = (float) SIZE / Math.max(w, h);
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(w * scale), Math.round(h * scale), true);
		}
		File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getAbsolutePath();
	}
}
