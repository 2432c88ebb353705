/*
 * Shows an album's photos full screen in a swipeable pager and lets the user like, comment on,
 * delete, save, forward or favorite them. Each resume posts the album id, and initData refills the
 * shared beans list. showView then picks the current index, updates the title, counter and like
 * state, and moves the pager; it runs again on every swipe. The action buttons act on
 * beans.get(index). Long-pressing a photo opens a menu whose save, forward and favorite paths
 * share fileType and path, and a forward completes in onActivityResult.
 */
package com.eldero.luolong.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.beans.PhotoBean;
import com.eldero.luolong.beans.PhotoData;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.DateTimeUtil;
import com.eldero.luolong.utils.FileUtils;
import com.eldero.luolong.utils.JsonUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.OkUtil.ResultCallback;
import com.eldero.luolong.utils.PopupUtil;
import com.eldero.luolong.utils.SharedpUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.ui.ForwardMessageActivity;
import com.hyphenate.chatuidemo.widget.photoview.EasePhotoView;
import com.hyphenate.chatuidemo.widget.photoview.PhotoViewAttacher.OnPhotoTapListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoListActivity extends BaseActivity implements OnClickListener {

	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.titlebar_des)
	TextView titlebar_des;
	@ViewInject(R.id.titlebar_ll)
	LinearLayout titlebar_ll;
	@ViewInject(R.id.titlebar_left)
	LinearLayout titlebar_left;
	@ViewInject(R.id.photol_pager)
	ViewPager photol_pager;
	@ViewInject(R.id.photol_number)
	TextView photol_number;
	@ViewInject(R.id.photol_left)
	LinearLayout photol_left;
	@ViewInject(R.id.photol_leftll)
	LinearLayout photol_leftll;
	@ViewInject(R.id.photol_botton)
	LinearLayout photol_botton;
	@ViewInject(R.id.photol_zan)
	TextView photol_zan;
	@ViewInject(R.id.photol_comment)
	TextView photol_comment;
	@ViewInject(R.id.photol_zanll)
	LinearLayout photol_zanll;
	@ViewInject(R.id.photol_commentll)
	LinearLayout photol_commentll;
	@ViewInject(R.id.photol_deletell)
	LinearLayout photol_deletell;
	@ViewInject(R.id.main_statuTop)
	View main_statuTop;
	/**
	 * Album id, sent as the "id" parameter each time the photo list is loaded.
	 */
	private String id;
	private String name;
	/**
	 * One-shot target from the launching intent: showView cleared this and url once matched, so
	 * later reloads keep the user's own position.
	 */
	private String photoId;
	/**
	 * Owner of the album, compared with the logged-in user to decide whether deleting is offered.
	 */
	private String user_id;
	/**
	 * Position of the shown photo in beans; every action button reads beans.get(index), so
	 * showView clamps it into 0..size-1 whenever the list is non-empty.
	 */
	private int index;
	private String url;
	// prevents overlapping reloads of the photo list
	private boolean suo = true;
	/**
	 * Read by both the adapter and showView; each successful load clears it and refills it from
	 * the response.
	 */
	public ArrayList<PhotoBean> beans = new ArrayList<PhotoBean>();
	private ImageAdapter adapter = new ImageAdapter();

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_list);
		ViewUtils.inject(this);
		setStatuTop(main_statuTop);
		setStatuTop(photol_left);
		setStatuDark(this, false);
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		photoId = getIntent().getStringExtra("photoId");
		user_id = getIntent().getStringExtra("user_id");
		index = getIntent().getIntExtra("index", 0);
		url = getIntent().getStringExtra("url");
		photol_pager.setAdapter(adapter);
		// Keeps up to three pages on each side of the current one alive, so nearby images are not
		// reloaded on every swipe.
		photol_pager.setOffscreenPageLimit(3);
		photol_pager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				index = position;
				showView();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The list is still empty here; the photos arrive from initData, which onResume triggers.
		adapter.notifyDataSetChanged();
		titlebar_left.setOnClickListener(this);
		photol_leftll.setOnClickListener(this);
		photol_zanll.setOnClickListener(this);
		photol_commentll.setOnClickListener(this);
		photol_deletell.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes counts after returning from the comment screen.
		initData();
	}

	private void initData() {
		// suo is false while a request is in flight, and both callbacks set it back to true, so
		// overlapping calls are dropped rather than queued.
		if (suo) {
			showLoading();
			suo = false;
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", id);
			OkUtil.postAsyn("http://www.photo-api.example/api/album/picture", map, new ResultCallback<String>() {

				@Override
				public void onError(Request request, Exception e) {
					closeDialog();
					ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
					// Clearing the list on a network error makes the following showView close the
					// screen.
					beans.clear();
					adapter.notifyDataSetChanged();
					suo = true;
					Log.e("ssss", String.valueOf(e.getMessage()));
					showView();
				}

				@Override
				public void onResponse(String json) {
					closeDialog();
					Log.e("ssss", "相册" + json);
					try {
						JSONObject jo = new JSONObject(json);
						String msg = jo.optString("msg");
						if (!TextUtils.isEmpty(msg)) {
							ToastUtil.showToastN(msg);
						}
						// Only code 1 replaces the list; any other code keeps the previous photos,
						// which showView then re-renders, or closes the screen if there were none.
						if (jo.optInt("code") == 1) {
							PhotoData data = JsonUtil.parseJsonToBean(json,
									PhotoData.class);
							// A missing data block leaves the old list untouched instead of
							// emptying it.
							if (data != null && data.data != null) {
								beans.clear();
								beans.addAll(data.data.list);
							}
						}
					} catch (JSONException e) {
						ToastUtil.showToastN(CsUtil
								.getString(R.string.seviceerror));
					}
					adapter.notifyDataSetChanged();
					suo = true;
					showView();
				}
			});
		}
	}

	private void showView() {
		if (beans.size() > 0) {
			// A matching photo id sets the start position once; if nothing matches, photoId stays
			// set and is tried again on the next showView.
			if (!TextUtils.isEmpty(photoId)) {
				for (int i = 0; i < beans.size(); i++) {
					if (photoId.equals(beans.get(i).id)) {
						index = i;
						photoId = "";
						break;
					}
				}
			}
			// Same one-shot lookup by image url; when both match, the url match runs second and
			// wins.
			if (!TextUtils.isEmpty(url)) {
				for (int i = 0; i < beans.size(); i++) {
					if (url.equals(beans.get(i).url)) {
						index = i;
						url = "";
						break;
					}
				}
			}
			// Clamps after the list shrinks, e.g. five photos with index 4, after deleting one the
			// size is 4 and index becomes 3.
			if (index >= beans.size()) {
				index = beans.size() - 1;
			}
			// Shown one-based: index 2 of five photos reads "3/5".
			photol_number.setText(index + 1 + "/" + beans.size());
			titlebar_text.setText(name + "(" + (index + 1) + "/" + beans.size()
					+ ")\n");
			PhotoBean bean = beans.get(index);
			titlebar_des.setText(DateTimeUtil.parseToString(bean.create_time,
					CsUtil.getString(R.string.normal_time).substring(0, 12)));
			photol_zan.setText(bean.praise_count);
			// The selected state marks a photo the user has already liked, and onClick uses it to
			// block a second like request.
			if ("1".equals(bean.is_praise)) {
				photol_zan.setSelected(true);
			} else {
				photol_zan.setSelected(false);
			}
			photol_comment.setText(bean.comment_count);
			if (index >= beans.size()) {
				index = beans.size() - 1;
			}
			photol_pager.setCurrentItem(index);
		} else {
			// An empty list, from a failed load or after deleting the last photo, ends the
			// activity.
			finish();
		}
	}

	/**
	 * Builds one page per entry in beans from the big-image layout, with tap and long-press
	 * handlers bound to that page's photo.
	 */
	public class ImageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return beans.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = View.inflate(PhotoListActivity.this,
					R.layout.ease_activity_show_big_image, null);
			final EasePhotoView image = (EasePhotoView) view
					.findViewById(R.id.image);
			final ProgressBar bar = (ProgressBar) view
					.findViewById(R.id.pb_load_local);
			final PhotoBean bean = beans.get(position);
			// Delete visibility is set while building page 0, comparing the album owner with the
			// user id stored in shared preferences.
			if (position == 0) {
				if (user_id.equals(SharedpUtil.getString(KeyBean.user_id, ""))) {
					photol_deletell.setVisibility(View.VISIBLE);
				} else {
					photol_deletell.setVisibility(View.INVISIBLE);
				}
			}
			// Only the page at index gets the listener, so the loading dialog closes once the
			// photo the user is looking at has loaded.
			if (position == index) {
				Glide.with(PhotoListActivity.this).load(bean.url)
						.error(R.mipmap.default_image).listener(listener)
						.into(image);
			} else {
				Glide.with(PhotoListActivity.this).load(bean.url)
						.error(R.mipmap.default_image).into(image);
			}
			image.setOnPhotoTapListener(new OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					// A tap switches between the title and bottom action bars and the plain back
					// button with the counter.
					if (titlebar_ll.isShown()) {
						titlebar_ll.setVisibility(View.GONE);
						photol_botton.setVisibility(View.GONE);
						photol_leftll.setVisibility(View.VISIBLE);
						photol_number.setVisibility(View.VISIBLE);
					} else {
						titlebar_ll.setVisibility(View.VISIBLE);
						photol_botton.setVisibility(View.VISIBLE);
						photol_leftll.setVisibility(View.GONE);
						photol_number.setVisibility(View.GONE);
					}
				}
			});
			image.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The save, forward and favorite menu opens only when an album owner id was
					// passed; returning true consumes the long press.
					if (!TextUtils.isEmpty(user_id)) {
						showLong(bean.url, 1);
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

		// Every page is rebuilt when the list changes, so a deleted photo leaves no page behind.
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	};

	/**
	 * Both callbacks return false, so Glide still draws the loaded image or the error drawable
	 * into the view itself.
	 */
	RequestListener<String, GlideDrawable> listener = new RequestListener<String, GlideDrawable>() {
		@Override
		public boolean onException(Exception e, String model,
				Target<GlideDrawable> target, boolean isFirstResource) {
			return false;
		}

		@Override
		public boolean onResourceReady(GlideDrawable resource, String model,
				Target<GlideDrawable> target, boolean isFromMemoryCache,
				boolean isFirstResource) {
			closeDialog();
			return false;
		}
	};

	@Override
	public void onClick(View v) {
		// Hides any open soft keyboard before handling the click.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.photol_leftll:
			finish();
			break;
		case R.id.photol_commentll: {
			// Opens comments for the current photo, passing the album owner along with the photo
			// id.
			PhotoBean bean = beans.get(index);
			startActivity(new Intent(PhotoListActivity.this,
					PhotoCommentActivity.class).putExtra("id", bean.id)
					.putExtra("user_id", user_id));
		}
			break;
		case R.id.photol_zanll:
			// A selected like button means the photo is already liked, so no request is sent.
			if (!photol_zan.isSelected()) {
				zan();
			}
			break;
		case R.id.photol_deletell:
			// isShown is false when the button is INVISIBLE, so non-owners get no confirmation
			// popup; confirming closes the popup and then deletes.
			if (photol_deletell.isShown()) {
				PopupUtil.showLogoutView(this,
						CsUtil.getString(R.string.info_photo),
						CsUtil.getString(R.string.delete),
						CsUtil.getString(R.string.cancel), photol_deletell,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								PopupUtil.closePopup();
								deleteS();
							}
						});
			}
			break;
		}
	}

	/**
	 * Likes the current photo; on code 1 the whole list is reloaded so the count and liked state
	 * come from the server.
	 */
	private void zan() {
		PhotoBean bean = beans.get(index);
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", bean.id);
		OkUtil.postAsyn("http://www.photo-api.example/api/album/praise", map, new ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				closeDialog();
				ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
			}

			@Override
			public void onResponse(String json) {
				CsUtil.e(json);
				try {
					JSONObject jo = new JSONObject(json);
					String msg = jo.optString("msg");
					if (!TextUtils.isEmpty(msg)) {
						ToastUtil.showToastN(msg);
					}
					if (jo.optInt("code") == 1) {
						// initData is skipped if a load is already running, since suo is false
						// then.
						initData();
					}
				} catch (JSONException e) {
					ToastUtil.showToastN(CsUtil
							.getString(R.string.seviceerror));
				}
			}
		});
	}

	/**
	 * Deletes the current photo; the reload on success lets showView clamp index or close the
	 * screen when the album is now empty.
	 */
	private void deleteS() {
		PhotoBean bean = beans.get(index);
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", bean.id);
		OkUtil.postAsyn("http://www.photo-api.example/api/album/del_picture", map, new ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				closeDialog();
				ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
			}

			@Override
			public void onResponse(String json) {
				CsUtil.e(json);
				Log.e("ssss", "deleteS" + json);
				try {
					JSONObject jo = new JSONObject(json);
					String msg = jo.optString("msg");
					if (!TextUtils.isEmpty(msg)) {
						ToastUtil.showToastN(msg);
					}
					if (jo.optInt("code") == 1) {
						initData();
					}
				} catch (JSONException e) {
					ToastUtil.showToastN(CsUtil
							.getString(R.string.seviceerror));
				}
			}
		});
	}

	private void showLong(final String content, final int type) {
		// fileType keeps the type as a string for the save and forward paths that run later from
		// this menu.
		fileType = type + "";
		View view = View.inflate(PhotoListActivity.this,
				R.layout.view_click_image, null);
		TextView send = (TextView) view.findViewById(R.id.click_send);
		TextView colletion = (TextView) view.findViewById(R.id.click_colletion);
		TextView save = (TextView) view.findViewById(R.id.click_save);
		TextView no = (TextView) view.findViewById(R.id.click_no);
		no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupUtil.closePopup();
			}
		});
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupUtil.closePopup();
				// The local path is derived from the remote content and type; an existing
				// non-empty file there is not downloaded again.
				path = FileUtils.getDownloadPath(content, fileType);
				File f1 = new File(path);
				if (!f1.exists() || f1.length() <= 0) {
					Map<String, String> maps = new HashMap<String, String>();
					// The download goes through the chat SDK's chat manager with a binary Accept
					// header.
					maps.put("Accept", "application/octet-stream");
					EMClient.getInstance().chatManager()
							.downloadFile(content, path, maps, new EMCallBack() {
								@Override
								public void onSuccess() {
									closeDialog();
									ToastUtil.showToastN(CsUtil
											.getString(R.string.save_success)
											+ "\n" + path);
									if (!TextUtils.isEmpty(path)) {
										// The media scanner broadcast makes the saved file visible
										// to gallery apps.
										sendBroadcast(new Intent(
												Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
												Uri.fromFile(new File(path))));
									}
								}

								@Override
								public void onProgress(int progress,
										String status) {
								}

								@Override
								public void onError(int code, String message) {
									closeDialog();
									ToastUtil.showToastN(CsUtil
											.getString(R.string.dataerror));
								}
							});
				} else {
					// An existing file reuses the video_none text with both listed substrings
					// removed.
					ToastUtil.showToastN(CsUtil.getString(R.string.video_none)
							.replace("不", "").replace("not", ""));
				}
			}
		});
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupUtil.closePopup();
				// path holds the remote content until the forward screen returns, where
				// onActivityResult reads it.
				path = content;
				startActivityForResult(new Intent(PhotoListActivity.this,
						ForwardMessageActivity.class), 1234);
			}
		});
		colletion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupUtil.closePopup();
				// Favorites the content with the album owner as friend_id and the long-press type.
				collet(content, user_id, type);
			}
		});
		PopupUtil.showViewEvery(view, titlebar_text, Gravity.BOTTOM, true);
	}

	String fileType;
	String path;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1235 from the forward screen is handled; its data carries the chosen
		// recipient as "user_id".
		if (resultCode == 1235) {
			String sel = data.getStringExtra("user_id");
			File f1 = new File(path);
			// A non-empty file at path is sent at once; otherwise sendMessageHa downloads it
			// first.
			if (f1.exists() && f1.length() > 0) {
				sendMessage(sel);
			} else {
				sendMessageHa(sel);
			}
		}
	}

	private void sendMessage(String sel) {
		try {
			// Closes any open chat screen so the new one starts fresh; any exception, including a
			// null instance, is swallowed.
			ChatActivity.activityInstance.finish();
		} catch (Exception e) {
		}
		Intent intent = new Intent(PhotoListActivity.this, ChatActivity.class);
		// ChatActivity receives the recipient plus file path and type; file_time is sent empty.
		intent.putExtra("userId", sel);
		intent.putExtra("file_path", path);
		intent.putExtra("file_type", fileType);
		intent.putExtra("file_time", "");
		startActivity(intent);
	}

	private void sendMessageHa(final String sel) {
		// Type "0" is sent without downloading, using path as it stands.
		if ("0".equals(fileType)) {
			sendMessage(sel);
		} else {
			showLoading();
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("Accept", "application/octet-stream");
			// temp keeps the remote source while path is switched to the local target, so
			// sendMessage later sends the downloaded file.
			String temp = path;
			path = FileUtils.getFilePath(temp, fileType);
			EMClient.getInstance().chatManager()
					.downloadFile(temp, path, maps, new EMCallBack() {
						@Override
						public void onSuccess() {
							closeDialog();
							// With no recipient the download is reported as a save; otherwise the
							// file is forwarded once it is on disk.
							if (TextUtils.isEmpty(sel)) {
								ToastUtil.showToastN(CsUtil
										.getString(R.string.save_success)
										+ "\n" + path);
							} else {
								sendMessage(sel);
							}
						}

						@Override
						public void onProgress(int progress, String status) {
						}

						@Override
						public void onError(int code, String message) {
							closeDialog();
							ToastUtil.showToastN(CsUtil
									.getString(R.string.dataerror));
						}
					});
		}
	}

	private void collet(String content, String user_id, int type) {
		submit(content, user_id, type + "");
	}

	/**
	 * Posts the content to the favorites endpoint with an empty thumb and shows whatever message
	 * the server returns.
	 */
	private void submit(String content, String user_id, String type) {
		showLoading();
		Map<String, String> map = new HashMap<String, String>();
		map.put("content", content);
		map.put("friend_id", user_id);
		map.put("thumb", "");
		map.put("type", type);
		OkUtil.postAsyn("http://www.photo-api.example/api/favorite/add", map, new ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				closeDialog();
				ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
			}

			@Override
			public void onResponse(String json) {
				closeDialog();
				CsUtil.e(json);
				try {
					JSONObject jo = new JSONObject(json);
					String msg = jo.optString("msg");
					if (!TextUtils.isEmpty(msg)) {
						ToastUtil.showToastN(msg);
					}
					jo.optInt("code");
				} catch (JSONException e) {
					ToastUtil.showToastN(CsUtil
							.getString(R.string.seviceerror));
				}
			}
		});
	};
}
