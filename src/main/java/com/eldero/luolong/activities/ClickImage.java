/*
 * Shows a full-screen, swipeable gallery of the images in the static picture list, starting at the
 * page given by the "index" extra, with a "current/total" counter. Pages load through Glide,
 * either as remote URLs or local files depending on the "isNet" extra. A long press opens a popup,
 * but only when a user_id extra was passed, offering save, forward and collect actions. The path
 * and fileType fields carry state from the popup through forwarding (startActivityForResult, then
 * onActivityResult) into an optional download and the launch of ChatActivity.
 */
package com.eldero.luolong.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.FileUtils;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.PopupUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.ui.ForwardMessageActivity;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClickImage extends BaseActivity {

	private ViewPager click_pager;// 图片ViewPager
	private LinearLayout click_left;// 返回
	private TextView click_number;// 图片角标
	private ImageAdapter adapter = new ImageAdapter();
	/**
	 * Read from the "isNet" extra, defaulting to true; it picks whether each entry in picture is
	 * loaded as a URL or as a File path.
	 */
	private boolean isNet;
	/**
	 * The zero-based page shown, updated on every page change; instantiateItem compares against it
	 * to decide which page gets a listener.
	 */
	private int index;
	private String user_id;
	/**
	 * Set by the save and forward actions and read after the forward result; sendMessageHa may
	 * replace it with a local download path, and sendMessage then sends that path.
	 */
	String path;
	String fileType;

	/**
	 * Static and shared with whoever opens this screen, so it must be filled before the activity
	 * starts; its size drives both the adapter count and the counter text.
	 */
	public static ArrayList<String> picture = new ArrayList<String>();// 图片

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_click_image);
		super.onCreate(savedInstanceState);

		isNet = getIntent().getBooleanExtra("isNet", true);
		index = getIntent().getIntExtra("index", 0);
		user_id = getIntent().getStringExtra("user_id");
		click_left = (LinearLayout) findViewById(R.id.click_left);
		click_pager = (ViewPager) findViewById(R.id.click_pager);
		click_number = (TextView) findViewById(R.id.click_number);
		click_pager.setAdapter(adapter);
		click_pager.setCurrentItem(index);
		// Builds a one-based counter; for example, index 2 with five pictures shows "3/5".
		click_number.setText((index + 1) + "/" + picture.size());
		// Keeps up to three pages on each side of the current one alive, so nearby images are not
		// reloaded on every swipe.
		click_pager.setOffscreenPageLimit(3);
		click_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				index = position;
				click_number.setText((index + 1) + "/" + picture.size());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		adapter.notifyDataSetChanged();
		click_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Inflates a fresh page view for each position and removes it on destroy, so isViewFromObject
	 * can compare the view with the returned object directly.
	 */
	public class ImageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return picture.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public Object instantiateItem(ViewGroup container, int position) {
			View view = View.inflate(ClickImage.this, R.layout.ease_activity_show_big_image, null);
			ImageView image = (ImageView) view.findViewById(R.id.image);
			final ProgressBar bar = (ProgressBar) view.findViewById(R.id.pb_load_local);
			final String url = picture.get(position);
			// Only the page equal to index gets listener1 or listener2, which close the loading
			// dialog once that image is ready; the other pages load without a callback.
			if (isNet) {
				if (position == index) {
					Glide.with(ClickImage.this).load(url).error(R.drawable.loading).listener(listener1).into(image);
				} else {
					Glide.with(ClickImage.this).load(url).error(R.drawable.loading).into(image);
				}
			} else {
				if (position == index) {
					Glide.with(ClickImage.this).load(new File(url)).error(R.drawable.loading).listener(listener2)
							.into(image);
				} else {
					Glide.with(ClickImage.this).load(new File(url)).error(R.drawable.loading).into(image);
				}
			}
			image.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// With no user_id, the long press is still consumed by returning true, but no
					// popup appears.
					if (!TextUtils.isEmpty(user_id)) {
						showLong(url, 1);
					}
					return true;
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * The only call passes type 1, so fileType becomes "1"; that value is passed into FileUtils
	 * paths, sent as the favourite type and put into the ChatActivity extras.
	 */
	private void showLong(final String content, final int type) {
		fileType = type + "";
		View view = View.inflate(this, R.layout.view_click_image, null);
		TextView forward = (TextView) view.findViewById(R.id.click_send);
		TextView colletion = (TextView) view.findViewById(R.id.click_colletion);
		TextView save = (TextView) view.findViewById(R.id.click_save);
		TextView no = (TextView) view.findViewById(R.id.click_no);

		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupUtil.closePopup();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupUtil.closePopup();
				path = FileUtils.getDownloadPath(content, fileType);
				File file = new File(path);
				// An existing file with content counts as already saved, so a toast built from a
				// resource string is shown and nothing is downloaded.
				if (file.exists() && file.length() > 0) {
					ToastUtil.showToastN(CsUtil.getString(R.string.video_none).replace("不", "").replace("not", ""));
					return;
				}
				showLoading();
				Map<String, String> maps = new HashMap<String, String>();
				// The download sends the chat client's access token as a Bearer header and asks
				// for the raw octet stream.
				String accessToken = EMClient.getInstance().getAccessToken();
				maps.put("Authorization", "Bearer " + accessToken);
				maps.put("Accept", "application/octet-stream");
				EMClient.getInstance().chatManager().downloadFile(content, path, maps, new EMCallBack() {
					@Override
					public void onSuccess() {
						// Download callbacks are not assumed to run on the UI thread, so dialog
						// and toast work is posted through runOnUIThread.
						CsUtil.runOnUIThread(new Runnable() {
							@Override
							public void run() {
								closeDialog();
								ToastUtil.showToastN(CsUtil.getString(R.string.save_success) + "\n" + path);
							}
						});
						// Asks the media scanner to index the new file, so it can show up in
						// gallery apps.
						if (!TextUtils.isEmpty(path)) {
							sendBroadcast(
									new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
						}
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, String message) {
						CsUtil.e(CsUtil.getString(R.string.save_faild));
						CsUtil.runOnUIThread(new Runnable() {
							@Override
							public void run() {
								closeDialog();
								ToastUtil.showToastN(CsUtil.getString(R.string.save_faild));
							}
						});
					}
				});
			}
		});
		forward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupUtil.closePopup();
				// Here path holds the remote URL, not a local file; onActivityResult checks
				// whether that string exists as a file to choose between sending directly and
				// downloading first.
				path = content;
				startActivityForResult(new Intent(ClickImage.this, ForwardMessageActivity.class), 1234);
			}
		});
		colletion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupUtil.closePopup();
				collet(content, user_id, type);
			}
		});
		PopupUtil.showViewEvery(view, click_left, Gravity.BOTTOM, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Matches the result code 1235, not the request code 1234, and then reads the "user_id"
		// extra from data.
		if (resultCode == 1235) {
			String sel = data.getStringExtra("user_id");
			File file = new File(path);
			if (file.exists() && file.length() > 0) {
				sendMessage(sel);
			} else {
				sendMessageHa(sel);
			}
		}
	}

	private void sendMessage(String sel) {
		try {
			// Closes any open ChatActivity before a new one starts; any exception here, including
			// a NullPointerException when no instance is set, is caught and ignored.
			ChatActivity.activityInstance.finish();
		} catch (Exception e) {
		}
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("userId", sel);
		intent.putExtra("file_path", path);
		intent.putExtra("file_type", fileType);
		// file_time is always sent empty from this screen.
		intent.putExtra("file_time", "");
		startActivity(intent);
	}

	private void sendMessageHa(final String sel) {
		// For fileType "0" the path is sent as is; any other type is first downloaded to
		// FileUtils.getFilePath, and path is overwritten with that local path so sendMessage sends
		// the downloaded file.
		if ("0".equals(fileType)) {
			sendMessage(sel);
		} else {
			showLoading();
			Map<String, String> maps = new HashMap<String, String>();
			String accessToken = EMClient.getInstance().getAccessToken();
			maps.put("Authorization", "Bearer " + accessToken);
			maps.put("Accept", "application/octet-stream");
			// The source URL is saved in a local copy before path is reassigned, because the
			// download needs both the source and the target.
			final String url = path;
			path = FileUtils.getFilePath(url, fileType);

			EMClient.getInstance().chatManager().downloadFile(url, path, maps, new EMCallBack() {
				@Override
				public void onSuccess() {
					CsUtil.runOnUIThread(new Runnable() {
						@Override
						public void run() {
							closeDialog();
							// With an empty recipient the download just acts as a save and reports
							// the local path; otherwise the file goes to the chat screen.
							if (TextUtils.isEmpty(sel)) {
								ToastUtil.showToastN(CsUtil.getString(R.string.save_success) + "\n" + path);
							} else {
								sendMessage(sel);
							}
						}
					});
				}

				@Override
				public void onProgress(int progress, String status) {
				}

				@Override
				public void onError(int code, String message) {
					CsUtil.runOnUIThread(new Runnable() {
						@Override
						public void run() {
							closeDialog();
							ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
						}
					});
				}
			});
		}
	}

	/**
	 * Converts the numeric type to a string for the form field and posts the favourite request.
	 */
	private void collet(String content, String user_id, int type) {
		submit(content, user_id, type + "");
	}

	private void submit(String content, String user_id, String type) {
		showLoading();
		String url = "http://www.app-server.example/api/favorite/add";
		Map<String, String> map = new HashMap<String, String>();
		map.put("content", content);
		map.put("friend_id", user_id);
		// thumb is always sent empty, and friend_id is the user_id extra.
		map.put("thumb", "");
		map.put("type", type);
		OkUtil.postAsyn(url, map, new OkUtil.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				closeDialog();
				ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
			}

			@Override
			public void onResponse(String response) {
				closeDialog();
				CsUtil.e(response);
				try {
					JSONObject json = new JSONObject(response);
					String msg = json.optString("msg");
					// A "msg" field in the server's reply is shown as a toast when present; a
					// reply that is not JSON shows a generic server-error toast instead.
					if (!TextUtils.isEmpty(msg)) {
						ToastUtil.showToastN(msg);
					}
					json.optInt("code");
				} catch (JSONException e) {
					ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
				}
			}
		});
	}

	/**
	 * Closes the loading dialog when the first selected network image is ready; returning false in
	 * both callbacks lets Glide go on with its default handling, either setting the drawable or
	 * showing the error image.
	 */
	RequestListener listener1 = new RequestListener<String, GlideDrawable>() {
		@Override
		public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
				boolean isFromMemoryCache, boolean isFirstResource) {
			closeDialog();
			return false;
		}

		@Override
		public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
			return false;
		}
	};

	/**
	 * Works like listener1 but is typed for File models, used when isNet is false.
	 */
	RequestListener listener2 = new RequestListener<File, GlideDrawable>() {
		@Override
		public boolean onResourceReady(GlideDrawable resource, File model, Target<GlideDrawable> target,
				boolean isFromMemoryCache, boolean isFirstResource) {
			closeDialog();
			return false;
		}

		@Override
		public boolean onException(Exception e, File model, Target<GlideDrawable> target, boolean isFirstResource) {
			return false;
		}
	};

}
