/*
 * Lets the user either capture a photo or video through CameraActivity or pick gallery files from
 * a four-column grid, then reports the outcome to the caller through a result code. Intent extras
 * (max, isVideo, photo, camera, info, action) configure the screen in onCreate and initView. The
 * gallery path loads MediaStore video and image paths into lists that the inner adapter reads.
 * Selections live in the shared static CameraActivity.selectList rather than in this activity.
 * ok() picks the result code: 3020 with a filePath extra for a capture, 3021 for photos, 3022 for
 * a video selection.
 */
package com.eldero.luolong.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.camera.CameraActivity;
import com.eldero.luolong.camera.CameraManager;
import com.eldero.luolong.camera.MediaPlayerManager;
import com.eldero.luolong.camera.VideoActivity;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.PopupUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;

/**
 * 拍照，摄像，选择相册里的文件
 */
public class SCPActivity extends BaseActivity implements View.OnClickListener {

	/*** 最多可选择图片的个数 */
	public static int MAX = 9;

	@ViewInject(R.id.titlebar_left)
	LinearLayout titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.titlebar_right)
	LinearLayout titlebar_right;
	@ViewInject(R.id.titlebar_rightt)
	TextView titlebar_rightt;

	@ViewInject(R.id.scp_camera)
	TextView scp_camera;
	@ViewInject(R.id.scp_photo)
	TextView scp_photo;
	@ViewInject(R.id.scp_cancel)
	TextView scp_cancel;
	@ViewInject(R.id.scp_info)
	TextView scp_info;
	@ViewInject(R.id.scp_none)
	TextView scp_none;

	@ViewInject(R.id.main_statuTop)
	View main_statuTop;

	@ViewInject(R.id.scp_ll)
	LinearLayout scp_ll;
	@ViewInject(R.id.scp_ll2)
	LinearLayout scp_ll2;
	@ViewInject(R.id.scp_grid)
	GridView scp_grid;

	private ContentResolver contentResolver;

	/**
	 * Static so the static AlbumHolder can size cells. onCreate sets it before the grid is filled:
	 * on a 1080 px wide screen, (1080 - 100) / 4 gives square cells of 245 px.
	 */
	private static int cellWidth;// 格子宽度
	/**
	 * true 拍照，录像<br>
	 * false 从相册里选择
	 */
	private boolean isCamera = true;

	AlbumAdapter adapter = new AlbumAdapter();

	/**
	 * Drops to 1 when a video becomes the first selection, which also hides the counter in the
	 * title bar.
	 */
	private int max = MAX;// 一次可选择多少个文件
	/**
	 * Taken from what is already selected, shown in the grid or not; set when the first item is
	 * selected and reset to 0 only when the selection empties, so photos and videos are never mixed
	 * in one selection.
	 */
	private int fileType = CameraActivity.selectList.isEmpty() ? 0 : CameraActivity.selectList.getFirst().endsWith(".mp4") ? 2 : 1;// 避免照片和视频一起选择 0未选择 1照片 2视频

	/**
	 * Filled by onActivityResult from the camera result or a returned content URI; ok() returns it
	 * only when it is non-empty.
	 */
	String filePath = null;
	/** 如果只能选择视频，isVideo=1 只能选择照片，isVideo=2 */
	private int isVideo = 0;

	/**
	 * Grid contents in adapter order: all videos first, then all images, so any position below
	 * videos.size() is a video.
	 */
	ArrayList<String> filePaths = new ArrayList<String>();
	ArrayList<String> images = new ArrayList<String>();
	ArrayList<String> videos = new ArrayList<String>();

	final String[] TNUMB_COLUMNS = { MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scp);
		ViewUtils.inject(this);

		setStatuTop(main_statuTop);

		// This replaces the shared static limit for every later reader; the per-screen max takes
		// it at once, and the photo branch below resets max back to this intent value.
		MAX = getIntent().getIntExtra("max", 9);
		max = MAX;
		isVideo = getIntent().getIntExtra("isVideo", 0);
		contentResolver = getContentResolver();
		cellWidth = getWindowManager().getDefaultDisplay().getWidth();
		cellWidth = (cellWidth - 100) / 4;
		initView();
	}

	private void initView() {

		titlebar_rightt.setVisibility(View.VISIBLE);
		// With a limit of 1 only the confirm label shows; otherwise it prefixes a count such as
		// "2/9", which already counts items left in the shared list by an earlier screen.
		if (max == 1) {
			titlebar_rightt.setText(" " + CsUtil.getString(R.string.yes));
		} else {
			titlebar_rightt.setText(CameraActivity.selectList.size() + "/" + max + " " + CsUtil.getString(R.string.yes));
		}

		titlebar_left.setOnClickListener(this);
		titlebar_right.setOnClickListener(this);
		scp_ll.setOnClickListener(this);
		scp_cancel.setOnClickListener(this);
		scp_camera.setOnClickListener(this);
		scp_photo.setOnClickListener(this);

		scp_grid.setNumColumns(4);
		scp_grid.setHorizontalSpacing(10);

		scp_grid.setAdapter(adapter);

		String photo = getIntent().getStringExtra("photo");
		String camera = getIntent().getStringExtra("camera");
		String info = getIntent().getStringExtra("info");

		if (!TextUtils.isEmpty(info)) {
			scp_info.setText(info);
		}

		// Custom button labels are used only when both are supplied; if either is missing, both
		// fall back to the default strings.
		if (!TextUtils.isEmpty(photo) && !TextUtils.isEmpty(camera)) {
			scp_camera.setText(camera);
			scp_photo.setText(photo);
		} else {
			scp_camera.setText(CsUtil.getString(R.string.create_n2));
			scp_photo.setText(CsUtil.getString(R.string.create_n1));
		}

		// 1 opens the camera at once and 2 opens the gallery grid; any other value waits for a
		// button tap.
		int action = getIntent().getIntExtra("action", 0);
		if (action == 1) {
			selectPicFromCamera();
		} else if (action == 2) {
			selectPicFromLocal();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
		case R.id.scp_ll:
		case R.id.scp_cancel:
			finish();
			break;
		case R.id.titlebar_right:
			ok();
			break;
		case R.id.scp_camera:
			selectPicFromCamera();
			break;
		case R.id.scp_photo:
			selectPicFromLocal();
			break;

		default:
			break;
		}
	}

	/**
	 * Without a captured path, or with an empty selection, the screen finishes without setting a
	 * result. Selected gallery paths are not put in the intent; the caller reads them from
	 * CameraActivity.selectList.
	 */
	private void ok() {
		if (isCamera) {// 拍照，录像
			if (!TextUtils.isEmpty(filePath)) {
				Intent data = new Intent();
				data.putExtra("filePath", filePath);
				setResult(3020, data);
			}
		} else if (CameraActivity.selectList.size() > 0) {
			if (fileType == 2) {
				setResult(3022);
			} else {
				setResult(3021);
			}
		}

		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 11 is the CameraActivity launched by camera(). ok() runs even when no intent
		// came back, in which case the screen closes without a result.
		if (requestCode == 11) {// 拍照，录像
			if (data != null) {
				filePath = data.getStringExtra("filePath");
				Log.e("ssss", filePath);
			}
			ok();
		} else if (requestCode == 10) {
			if (data != null) {
				if (data.getData() != null) {
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						filePath = cursor.getString(columnIndex);
						cursor.close();
					} else {
						File file = new File(data.getData().getPath());
						filePath = file.getAbsolutePath();
					}

					ok();
				}
			}
		} else if (resultCode == 12) {// 选择相册中的文件

			ok();
		}
	}

	/**
	 * 从摄像头获取图片
	 */
	public void selectPicFromCamera() {
		// From API 23 the camera opens only after the runtime permission check; older versions
		// skip straight to camera().
		if (Build.VERSION.SDK_INT >= 23) {
			getPersimmions();
		} else {
			camera();
		}
	}

	public void camera() {
		// Left visible behind the camera screen; tapping it closes this activity through onClick.
		scp_ll.setVisibility(View.VISIBLE);

		// The shared player and camera instances are stopped and released before CameraActivity
		// starts.
		MediaPlayerManager mediaPlayerManager = MediaPlayerManager.getInstance(getApplication());
		mediaPlayerManager.stopMedia();
		CameraManager cameraManager = CameraManager.getInstance(getApplication());
		cameraManager.closeCamera();

		Intent intent = new Intent(this, CameraActivity.class);
		startActivityForResult(intent, 11);
	}

	/**
	 * 从图库获取图片
	 */
	public void selectPicFromLocal() {
		isCamera = false;
		scp_ll.setVisibility(View.GONE);
		scp_ll2.setVisibility(View.VISIBLE);
		search();
	}

	private void search() {
		// Rebuilt on each call. isVideo 1 loads only videos, 2 only images, anything else both.
		// Videos are always added before images, which the adapter's position test depends on.
		filePaths.clear();

		if (isVideo == 1) {// 只能选择视频
			queryAllVideo();
		} else if (isVideo == 2) {// 只能选择照片
			queryAllImage();
		} else {
			queryAllVideo();
			queryAllImage();
		}

		filePaths.addAll(videos);
		filePaths.addAll(images);
		adapter.notifyDataSetChanged();

		scp_grid.setVisibility(View.VISIBLE);
	}

	/**
	 * 查询所有图片
	 */
	public void queryAllImage() {
		// Cleared first so repeated searches do not duplicate entries.
		images.clear();
		// A null projection returns every column. The _ID and DISPLAY_NAME values read below are
		// discarded, and only DATA is kept.
		Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));

				String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));

				if (!TextUtils.isEmpty(data)) {
					// Inserting at index 0 reverses the cursor order. Rows with an empty DATA path
					// are skipped.
					images.add(0, data);
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * 查询所有视频
	 */
	public void queryAllVideo() {
		videos.clear();
		Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
				String data = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
				cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
				if (!TextUtils.isEmpty(data)) {
					videos.add(0, data);
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	public void cancel(View v) {
		PopupUtil.closePopup();
	}

	public class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return filePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return filePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.plugin_camera_select_imageview, parent, false);
			}
			final AlbumHolder holder = AlbumHolder.getholder(convertView);
			final String filePath = filePaths.get(position);

			// The video badge follows the videos-first ordering built in search().
			if (position < videos.size()) {// 视频
				holder.photo_video.setVisibility(View.VISIBLE);
			} else {
				holder.photo_video.setVisibility(View.GONE);
			}
			Glide.with(SCPActivity.this).load(new File(filePath)).error(R.drawable.plugin_camera_no_pictures).into(holder.photo_image);
			holder.photo_frame.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping a selected cell removes it. Once the list is empty, fileType returns
					// to 0 so the next pick may be either kind.
					if (holder.photo_choose.isSelected()) {
						holder.photo_choose.setSelected(false);
						CameraActivity.selectList.remove(filePath);

						if (CameraActivity.selectList.size() == 0) {
							fileType = 0;// 重置
						}
					} else {
						// At the limit a dialog explains it and nothing changes; the early return
						// also skips the title refresh.
						if (CameraActivity.selectList.size() == max) {
							showTextCenter("最多只能选择" + max + "张", "我知道了", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									closeDialog();
								}
							});
							return;
						} else {// 规定不能照片和视频一起选

							// Rejects a video while photos are selected, and anything while a
							// video is selected.
							if ((fileType == 1 && position < videos.size()) || fileType == 2) {
								ToastUtil.showToastN("照片和视频不能同时选择");
								return;
							}

							// The first pick fixes the kind. A video sets max to 1 and opens
							// VideoActivity with request 3023 while it is still being added below;
							// a photo restores max to MAX. Example: with MAX 9, picking a video
							// leaves max at 1 until a photo later becomes the first selection.
							if (CameraActivity.selectList.size() == 0) {
								if (position < videos.size()) {
									fileType = 2;// 视频
									max = 1;

									startActivityForResult(new Intent(SCPActivity.this, VideoActivity.class)
											.putExtra("filePath", filePath), 3023);
								} else {
									fileType = 1;// 照片
									max = MAX;
								}
							}

							holder.photo_choose.setSelected(true);
							CameraActivity.selectList.add(filePath);
						}
					}

					// Refreshes the title counter after every accepted tap, using the possibly
					// changed max.
					if (max == 1) {
						titlebar_rightt.setText(" " + CsUtil.getString(R.string.yes));
					} else {
						titlebar_rightt.setText(CameraActivity.selectList.size() + "/" + max + " " + CsUtil.getString(R.string.yes));
					}
				}
			});

			// fileType and max are rebuilt from whatever is already selected each time a cell is
			// drawn.
			if (CameraActivity.selectList.contains(filePath)) {// 选中
				if (position < videos.size()) {
					fileType = 2;// 视频
					max = 1;
				} else {
					fileType = 1;// 照片
					max = MAX;
				}
				holder.photo_choose.setSelected(true);
			} else {
				holder.photo_choose.setSelected(false);
			}
			return convertView;
		}

	}

	/** 相册照片 */
	public static class AlbumHolder {
		public FrameLayout photo_frame;
		public ImageView photo_image;
		public ImageView photo_video;
		public TextView photo_choose;

		/**
		 * Caches the four child views and forces the frame to a cellWidth square, so onCreate must
		 * have computed cellWidth first.
		 */
		public AlbumHolder(View converView) {
			photo_frame = (FrameLayout) converView.findViewById(R.id.photo_frame);
			photo_image = (ImageView) converView.findViewById(R.id.photo_image);
			photo_video = (ImageView) converView.findViewById(R.id.photo_video);
			photo_choose = (TextView) converView.findViewById(R.id.photo_choose);

			photo_frame.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, cellWidth));
		}

		/**
		 * Stores the holder in the view's tag so recycled convertViews reuse their lookups instead
		 * of searching again.
		 */
		public static AlbumHolder getholder(View converView) {
			AlbumHolder holder = (AlbumHolder) converView.getTag();
			if (holder == null) {
				holder = new AlbumHolder(converView);
				converView.setTag(holder);
			}
			return holder;
		}
	}

	@TargetApi(23)
	private void getPersimmions() {
		if (Build.VERSION.SDK_INT >= 23) {
			ArrayList<String> permissions = new ArrayList<String>();
			if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.CAMERA);
			}

			if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.RECORD_AUDIO);
			}

			if (permissions.size() > 0) {
				requestPermissions(permissions.toArray(new String[permissions.size()]), 127);
			} else {
				camera();
			}
		}
	}

	/**
	 * 处理权限申请的回调。
	 */
	@Override
	@TargetApi(23)
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// One denial opens the settings prompt and stops. When all are granted the camera opens;
		// the request code is not checked, and an empty grantResults skips the loop and also opens
		// the camera.
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				showLog();
				return;
			}
		}

		camera();
	}

	/**
	 * 引导用户到权限管理设置打开权限
	 */
	@TargetApi(23)
	private void showLog() {
		// The first button closes the popup and opens this app's system details page, leaving the
		// screen open. The second closes the popup and this activity.
		showYesNo(CsUtil.getString(R.string.authorization), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupUtil.closePopup();
				// 跳转到授权设置界面
				// 必须加上"package:"前缀
				Uri uri = Uri.parse("package:" + getPackageName());
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
				startActivity(intent);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupUtil.closePopup();
				SCPActivity.this.finish();
			}
		});
	}
}
