/*
 * Shows a scrollable feed of one user's entries: the user id comes from the launching intent, or
 * falls back to the logged-in user's id when the intent has none. Pages are fetched by POST
 * through OkUtil. The shared `reslist` callback fills `beans`, which `MyListAdapter` lays out as a
 * header row, an extra compose row when the viewer owns the feed, and one row per entry. The `suo`
 * flag and the `page` counter keep at most one list request in flight, and they roll the page back
 * when a request fails. On the owner's own feed, tapping the header image picks a file, uploads
 * it, and saves the returned URL as the header background. A scroll listener fades the title bar
 * from transparent to blue as the list moves.
 */
package com.eldero.luolong.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.OnScrollListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.beans.QuanBean;
import com.eldero.luolong.beans.QuansData;
import com.eldero.luolong.camera.CameraActivity;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.DateTimeUtil;
import com.eldero.luolong.utils.JsonUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.OkUtil.ResultCallback;
import com.eldero.luolong.utils.SharedpUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.eldero.luolong.views.MyScrollView;
import com.hyphenate.chatuidemo.ui.ForwardMessageActivity;
import com.hyphenate.chatuidemo.utils.EaseUserUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the title bar buttons and the header image; `onClick` sorts
 * those clicks by view id.
 */
public class QuanPActivity extends BaseActivity implements OnClickListener {

	@ViewInject(R.id.titlebar_left)
	LinearLayout titlebar_left;

	@ViewInject(R.id.titlebar_right)
	LinearLayout titlebar_right;

	@ViewInject(R.id.titlebar_rightt)
	TextView titlebar_rightt;
	@ViewInject(R.id.titlebar_righti)
	TextView titlebar_righti;

	@ViewInject(R.id.main_statuTop)
	View main_statuTop;

	@ViewInject(R.id.quan_smart)
	SmartRefreshLayout quan_smart;

	@ViewInject(R.id.quan_recycler)
	RecyclerView quan_recycler;
	@ViewInject(R.id.quan_refresh)
	ImageView quan_refresh;

	@ViewInject(R.id.quan_scroll)
	MyScrollView quan_scroll;
	@ViewInject(R.id.titlebar_ll)
	LinearLayout titlebar_ll;
	/**
	 * These header views are assigned by `Quan2Holder.getholder` only when the type-0 row is
	 * created, so they stay null until the header has been laid out once; `onBindViewHolder` and
	 * `setInfo` use them through these activity fields.
	 */
	ImageView quan_image;
	ImageView quan_avatar;
	TextView quan_nickname;
	TextView quan_gexing;
	LinearLayout quan_new;
	ImageView quan_newa;
	TextView quan_newc;
	private RotateAnimation ra;

	/**
	 * True while no list request is pending; `initData` clears it before posting, and each branch
	 * of `reslist` sets it back, so overlapping refresh or load-more triggers are turned away.
	 */
	private boolean suo = true;
	/**
	 * One-based page index sent to the server; `refreshData` resets it to 1, load-more increments
	 * it, and a failed request for a later page decrements it again.
	 */
	private int page = 1;
	/**
	 * Zero means "redraw every row" in `reslist.onResponse`, and any other value means only that
	 * position is redrawn; every assignment in this class sets it to 0.
	 */
	private int updateIndex = 0;

	private int widthBig;
	/**
	 * Three quarters of the screen width, which is the same as the header image height; the scroll
	 * listener uses it as the distance at which the title bar becomes fully blue.
	 */
	private int widthTop;
	private MyListAdapter adapter = new MyListAdapter();
	private ArrayList<QuanBean> beans = new ArrayList<QuanBean>();

	private String id;
	private String user_id;
	/**
	 * `blue` is opaque, `trans` is fully transparent, and `color` holds whichever value the scroll
	 * listener last applied to the title bar.
	 */
	private int blue = 0xff36b1f7;
	private int trans = 0x00ffffff;
	private int color = trans;
	/**
	 * One holder class serves both view types. For type 0 it writes the found views into the
	 * activity's header fields instead of its own, and for every other type it fills the per-entry
	 * fields.
	 */
	public class Quan2Holder extends RecyclerView.ViewHolder {
		public LinearLayout quan_itemClick;
		public TextView ri;
		public TextView yue;
		public TextView address;
		public TextView content;
		public LinearLayout quan_images;
		public LinearLayout quan_images1;
		public LinearLayout quan_images2;
		public ImageView quan_video;
		public ImageView quan_video2;
		public ImageView quan_see;
		public ImageView quan_image1;
		public ImageView quan_image2;
		public ImageView quan_image3;
		public ImageView quan_image4;
		public TextView create;
		public LinearLayout ll;
		public TextView info;

		public Quan2Holder(int viewType, View convertView) {
			super(convertView);
			getholder(viewType, convertView);
		}

		/**
		 * Must run with the same view type used to pick the layout in `onCreateViewHolder`,
		 * because each branch looks up ids that exist in only one of the two layouts.
		 */
		public void getholder(int viewType, View convertView) {
			if (viewType == 0) {
				quan_image = (ImageView) convertView.findViewById(R.id.quan_image);
				quan_avatar = (ImageView) convertView.findViewById(R.id.quan_avatar);
				quan_nickname = (TextView) convertView.findViewById(R.id.quan_nickname);
				quan_gexing = (TextView) convertView.findViewById(R.id.quan_gexing);
				quan_new = (LinearLayout) convertView.findViewById(R.id.quan_new);
				quan_newa = (ImageView) convertView.findViewById(R.id.quan_newa);
				quan_newc = (TextView) convertView.findViewById(R.id.quan_newc);
				// Integer math makes the header 4:3. For example, a width of 1080 gives 1080 / 4 =
				// 270, and 270 * 3 = 810 pixels high.
				quan_image.setLayoutParams(new LayoutParams(widthBig, widthBig / 4 * 3));

			} else {
				quan_itemClick = (LinearLayout) convertView.findViewById(R.id.quan_itemClick);
				quan_itemClick.setLayoutParams(new LayoutParams(widthBig, LayoutParams.WRAP_CONTENT));
				ri = (TextView) convertView.findViewById(R.id.quan_ri);
				yue = (TextView) convertView.findViewById(R.id.quan_yue);
				address = (TextView) convertView.findViewById(R.id.quan_address);
				quan_images = (LinearLayout) convertView.findViewById(R.id.quan_images);
				quan_images1 = (LinearLayout) convertView.findViewById(R.id.quan_images1);
				quan_images2 = (LinearLayout) convertView.findViewById(R.id.quan_images2);
				quan_video = (ImageView) convertView.findViewById(R.id.quan_video);
				quan_video2 = (ImageView) convertView.findViewById(R.id.quan_video2);
				quan_see = (ImageView) convertView.findViewById(R.id.quan_see);
				quan_image1 = (ImageView) convertView.findViewById(R.id.quan_image1);
				quan_image2 = (ImageView) convertView.findViewById(R.id.quan_image2);
				quan_image3 = (ImageView) convertView.findViewById(R.id.quan_image3);
				quan_image4 = (ImageView) convertView.findViewById(R.id.quan_image4);
				create = (TextView) convertView.findViewById(R.id.quan_create);
				ll = (LinearLayout) convertView.findViewById(R.id.quan_ll);
				content = (TextView) convertView.findViewById(R.id.quan_content);
				info = (TextView) convertView.findViewById(R.id.quan_info);
			}
		}

	}

	/**
	 * Row layout: position 0 is the header, position 1 is the compose row when the viewer owns the
	 * feed, and each remaining position maps to one entry in `beans`.
	 */
	public class MyListAdapter<T> extends RecyclerView.Adapter<Quan2Holder> {
		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * The extra row is counted only on the owner's own feed. For example, 5 entries give 7
		 * rows for the owner and 6 rows for anyone else.
		 */
		@Override
		public int getItemCount() {
			if (user_id.equals(id)) {
				return beans.size() + 2;
			} else {
				return beans.size() + 1;
			}

		}

		@Override
		public int getItemViewType(int position) {
			// Only the first position uses the header layout; the compose row and the entry rows
			// share type 1.
			return position == 0 ? 0 : 1;
		}

		@Override
		public Quan2Holder onCreateViewHolder(ViewGroup parent, int viewType) {
			View quanView;
			Quan2Holder holder = null;
			if (viewType == 0) {
				quanView = View.inflate(QuanPActivity.this, R.layout.view_quantop, null);
				holder = new Quan2Holder(viewType, quanView);
			} else {
				quanView = View.inflate(QuanPActivity.this, R.layout.item_quanp_list, null);
				holder = new Quan2Holder(viewType, quanView);
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(Quan2Holder holder, int position) {

			// The background URL is read under a key prefixed with the feed owner's id, and it is
			// the same key `setInfo` writes after an upload; when the value is empty, `setGlide`
			// receives the bundled `circle_bg` image as the fallback.
			if (position == 0) {
				quan_image.setOnClickListener(QuanPActivity.this);
				String circle_bg = SharedpUtil.getString(id + KeyBean.circle_bg, "");
				CsUtil.setGlide(circle_bg, R.mipmap.circle_bg, quan_image);
				EaseUserUtils.setNickAvatar(id, quan_avatar, quan_nickname, quan_gexing);
				
			} else if (position == 1 && user_id.equals(id)) {
				holder.ri.setText(CsUtil.getString(R.string.today));
				holder.yue.setText("");
				holder.create.setVisibility(View.VISIBLE);
				holder.quan_images.setVisibility(View.GONE);
				holder.info.setText("");
				holder.content.setText("");
				holder.quan_itemClick.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(QuanPActivity.this, CreateActivity.class), 1234);
					}
				});
				holder.quan_see.setVisibility(View.GONE);
			} else {
				holder.create.setVisibility(View.GONE);
				// Skips the header, and also the compose row when the viewer owns the feed. For
				// example, on the owner's feed position 2 maps to `beans[0]`, and on another
				// user's feed position 1 does.
				int index = position - 1;
				if (user_id.equals(id)) {
					index = position - 2;
				}
				final QuanBean quanBean = beans.get(index);
				holder.quan_itemClick.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("quanBean", quanBean);
						startActivityForResult(new Intent(QuanPActivity.this, QuanDActivity.class).putExtras(bundle),
								1234);
					}
				});

				// The indicator appears only when `view` is "1" or "2", and it is selected only
				// for "1" with no `users` list or an empty one. It is then hidden again whenever
				// the entry's author is not the logged-in user.
				if ("1".equals(quanBean.view) || "2".equals(quanBean.view)) {
					if ("1".equals(quanBean.view) && (quanBean.users == null || quanBean.users.size() < 1)) {
						holder.quan_see.setSelected(true);
					} else {
						holder.quan_see.setSelected(false);
					}
					holder.quan_see.setVisibility(View.VISIBLE);
				} else {
					holder.quan_see.setVisibility(View.GONE);
				}
				if (!user_id.equals(quanBean.user_id)) {
					holder.quan_see.setVisibility(View.GONE);
				}

				// Both date labels are derived from the same `create_time`, using two different
				// `DateTimeUtil` selectors.
				holder.ri.setText(DateTimeUtil.getSomething(quanBean.create_time, 5));
				holder.yue.setText(
						DateTimeUtil.getSomething(quanBean.create_time, 2) + CsUtil.getString(R.string.normal_yue));
				if (TextUtils.isEmpty(quanBean.location)) {
					holder.address.setVisibility(View.GONE);
				} else {
					holder.address.setVisibility(View.VISIBLE);
					holder.address.setText(quanBean.location);
				}
				holder.content.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(quanBean.title)) {
					holder.content.setText("");
				} else {
					holder.content.setText(quanBean.title);
				}
				// Every thumbnail slot is reset first because holders are recycled. After that,
				// the file count decides the grid: 1 file hides the second slot; 2 files show two
				// slots, or one when the second file is an .mp4, in which case the count text
				// reads 1; 3 files show the second line with the fourth slot INVISIBLE so the
				// spacing holds; 4 or more show all four slots.
				if (quanBean.files != null && quanBean.files.size() > 0) {
					holder.ll.setBackgroundResource(R.color.transparent);
					holder.quan_images.setVisibility(View.VISIBLE);
					holder.quan_images1.setVisibility(View.VISIBLE);

					holder.quan_image1.setVisibility(View.VISIBLE);
					holder.quan_video.setVisibility(View.INVISIBLE);
					holder.quan_video2.setVisibility(View.GONE);

					holder.quan_image2.setVisibility(View.VISIBLE);
					holder.quan_images2.setVisibility(View.GONE);
					holder.quan_image3.setVisibility(View.GONE);
					holder.quan_image4.setVisibility(View.GONE);

					if (quanBean.files.size() == 2) {
						if (quanBean.files.get(1).url.endsWith(".mp4")) {
							holder.quan_image2.setVisibility(View.GONE);
							holder.info.setText(CsUtil.getString(R.string.all1) + "1"
									+ CsUtil.getString(R.string.zone_photo1));
						} else {
							holder.info.setText(CsUtil.getString(R.string.all1) + quanBean.files.size()
									+ CsUtil.getString(R.string.zone_photo1));
						}
					} else {
						if (quanBean.files.size() == 3) {
							holder.quan_images2.setVisibility(View.VISIBLE);
							holder.quan_image3.setVisibility(View.VISIBLE);
							holder.quan_image4.setVisibility(View.INVISIBLE);
						} else if (quanBean.files.size() > 3) {
							holder.quan_images2.setVisibility(View.VISIBLE);
							holder.quan_image3.setVisibility(View.VISIBLE);
							holder.quan_image4.setVisibility(View.VISIBLE);
						} else {
							holder.quan_image2.setVisibility(View.GONE);
						}
						holder.info.setText(
								CsUtil.getString(R.string.all1) + quanBean.files.size() + CsUtil.getString(R.string.zone_photo1));
					}
					// The tag is cleared so that a recycled holder does not keep an earlier
					// entry's video URL. When several files end in .mp4, the last one wins, and
					// only the first four files are loaded into slots, although `urls` keeps them
					// all.
					final ArrayList<String> urls = new ArrayList<String>();
					holder.quan_images.setTag(null);
					for (int i = 0; i < quanBean.files.size(); i++) {
						String url = quanBean.files.get(i).url;
						urls.add(url);
						if (url.endsWith(".mp4")) {
							holder.quan_images.setTag(url);
							holder.quan_video2.setVisibility(View.VISIBLE);

						}
						if (i == 0) {
							CsUtil.setGlide(url, R.mipmap.default_image, holder.quan_image1);
						} else if (i == 1) {
							CsUtil.setGlide(url, R.mipmap.default_image, holder.quan_image2);
						} else if (i == 2) {
							CsUtil.setGlide(url, R.mipmap.default_image, holder.quan_image3);
						} else if (i == 3) {
							CsUtil.setGlide(url, R.mipmap.default_image, holder.quan_image4);
						}
					}
					holder.quan_images.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// A video tag opens the player, using the first file's URL as its
							// thumbnail. Otherwise the shared static `ClickImage.picture` list is
							// replaced with this entry's URLs, and the viewer starts at index 0.
							String tag = (String) holder.quan_images.getTag();
							if (!TextUtils.isEmpty(tag) && tag.endsWith(".mp4")) {
								startActivity(new Intent(QuanPActivity.this, VideoUrlActivity.class)
										.putExtra("filePath", tag).putExtra("user_id", quanBean.user_id)
										.putExtra("thumb", quanBean.files.get(0).url));
							} else {
								Intent intent = new Intent(QuanPActivity.this, ClickImage.class);
								ClickImage.picture.clear();
								ClickImage.picture.addAll(urls);
								intent.putExtra("index", 0);
								intent.putExtra("isNet", true);
								intent.putExtra("user_id", quanBean.user_id);
								startActivity(intent);
							}
						}
					});
				} else {
					// An entry with no files hides the whole image block and shows no count.
					holder.ll.setBackgroundResource(R.color.main_none);
					holder.quan_images.setVisibility(View.GONE);
					holder.info.setText("");
				}
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be injected before any of them are used, and `id`, `user_id` and `widthBig`
		// must be set before `initView` attaches the adapter, because `getItemCount` and the
		// holders read them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quan2);
		ViewUtils.inject(this);
		setStatuTop(main_statuTop);
		setStatuDark(this, false);
		id = getIntent().getStringExtra("user_id");
		user_id = SharedpUtil.getString(KeyBean.user_id, "");
		if (TextUtils.isEmpty(id)) {
			id = user_id;
		}
		widthBig = getWindowManager().getDefaultDisplay().getWidth();
		widthTop = widthBig / 4 * 3;
		// The spinner turns one full circle about its own center every 200 ms and repeats until
		// `clearAnimation` is called in `reslist`.
		ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(200);
		ra.setRepeatCount(Animation.INFINITE);
		ra.setRepeatMode(Animation.RESTART);

		initView();
		// Loads the first page right away; `page` still holds its initial value of 1.
		updateIndex = 0;
		initData();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Both branches hide `titlebar_righti`, so the text button and the icon button both start
	 * hidden whoever owns the feed.
	 */
	private void initView() {

		titlebar_left.setOnClickListener(this);
		titlebar_rightt.setOnClickListener(this);
		titlebar_righti.setOnClickListener(this);
		titlebar_rightt.setVisibility(View.GONE);
		if (user_id.equals(id)) {
			titlebar_righti.setVisibility(View.GONE);
		} else {
			titlebar_righti.setVisibility(View.GONE);
		}
		quan_recycler.setLayoutManager(new LinearLayoutManager(this));
		quan_recycler.setAdapter(adapter);
		quan_smart.setFocusable(true);
		quan_smart.setFocusableInTouchMode(true);
		quan_smart.requestFocus();
		quan_smart.isFast = true;
		quan_smart.setEnableHeaderTranslationContent(false);
		quan_smart.setEnableLoadmore(true);
		// The pull-down header is closed at once, and the reload then shows the `quan_refresh`
		// spinner instead, because `initData` shows that spinner whenever no load-more is in
		// progress.
		quan_smart.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				if (quan_smart.isRefreshing()) {
					quan_smart.finishRefresh();
				}
				refreshData();
			}
		});
		// The page advances only when no request is pending. If a request is pending, `initData`
		// just closes the load-more footer, so `page` does not drift.
		quan_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
			@Override
			public void onLoadmore(RefreshLayout refreshlayout) {
				if (suo) {
					page = page + 1;
				}
				updateIndex = 0;
				initData();
			}
		});

		titlebar_ll.setBackgroundColor(trans);
		// `hight` adds up every `dy`, which gives the total scroll offset. Below `main_height` the
		// bar stays transparent, at or above `widthTop` it turns opaque blue, and in between it is
		// white with alpha scaled against `widthTop`. For example, with `widthTop` at 810 and
		// `hight` at 405, v = 255 * 405 / 810 = 127.
		quan_recycler.addOnScrollListener(new OnScrollListener() {
			private int hight;

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				hight += dy;
				if (hight < CsUtil.getDimension(R.dimen.main_height)) {
					color = trans;
				} else {
					if (hight >= widthTop) {
						color = blue;
					} else {
						int v = (int) (255.0f * hight / widthTop);
						color = Color.argb(v, 0xff, 0xff, 0xff);
					}
				}
				titlebar_ll.setBackgroundColor(color);
			}
		});

	}

	/**
	 * Sets the lock, shows the spinner only when this is not a load-more, and posts the current
	 * page with the feed owner's id. When a request is already pending, it only closes whichever
	 * refresh or load-more indicator started it.
	 */
	private void initData() {
		if (suo) {
			suo = false;
			if (!quan_smart.isLoading()) {
				quan_refresh.setVisibility(View.VISIBLE);
				quan_refresh.startAnimation(ra);
			}
			Map<String, String> map = new HashMap<>();
			map.put("page", page + "");
			if (!TextUtils.isEmpty(id)) {
				map.put("user_id", id);
			}
			OkUtil.postAsyn("http://www.circle-app.example/api/circle/index", map, reslist);
		} else {
			if (quan_smart.isRefreshing()) {
				quan_smart.finishRefresh();
			}
			if (quan_smart.isLoading()) {
				quan_smart.finishLoadmore();
			}
		}

	}

	/**
	 * Shared by every list request. On failure, page 1 empties the list and re-enables load-more,
	 * and a later page is rolled back so that the next load-more asks for the same page again;
	 * both paths release the lock.
	 */
	private ResultCallback<String> reslist = new ResultCallback<String>() {
		@Override
		public void onError(Request request, Exception e) {
			ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
			if (page == 1) {
				quan_smart.setEnableLoadmore(true);
				beans.clear();
			} else {
				page = page - 1;
			}
			adapter.notifyDataSetChanged();
			if (quan_smart.isLoading()) {
				quan_smart.finishLoadmore();
			} else {
				quan_refresh.clearAnimation();
				quan_refresh.setVisibility(View.INVISIBLE);
			}
			suo = true;
		}

		@Override
		public void onResponse(String response) {
			// The list is cleared before parsing on page 1 only, so a refresh replaces the list
			// and later pages append to it.
			if (page == 1) {
				quan_smart.setEnableLoadmore(true);
				beans.clear();
			}
			Log.e("ssss", "个人圈" + response);
			try {
				JSONObject json = new JSONObject(response);
				String msg = json.optString("msg");
				// Any `msg` from the server is shown whatever the code is.
				if (!TextUtils.isEmpty(msg)) {
					ToastUtil.showToastN(msg);
				}
				int code = json.optInt("code");
				// New entries are appended only when the code is 1 and the data is non-empty. An
				// empty page or any other code turns load-more off, and it stays off until a
				// response for page 1 turns it back on.
				if (code == 1) {
					QuansData data = JsonUtil.parseJsonToBean(response, QuansData.class);
					if (data != null && data.data != null && data.data.size() > 0) {
						beans.addAll(data.data);
					} else {
						quan_smart.setEnableLoadmore(false);
					}
				} else {
					quan_smart.setEnableLoadmore(false);
				}
			} catch (JSONException e1) {
				ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
			}

			// Even after a parse error, the indicators are closed and the lock is released below,
			// so the screen never stays stuck loading.
			if (quan_smart.isLoading()) {
				quan_smart.finishLoadmore();
			} else {
				quan_refresh.clearAnimation();
				quan_refresh.setVisibility(View.INVISIBLE);
			}
			if (updateIndex == 0) {
				adapter.notifyDataSetChanged();
			} else {
				adapter.notifyItemChanged(updateIndex);
			}
			suo = true;
		}
	};

	/**
	 * Restarts paging from the first page. If a request is still pending, `initData` only closes
	 * the indicators, and this request is dropped.
	 */
	private void refreshData() {
		page = 1;
		updateIndex = 0;
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branches are chosen by result code, not request code. 3020 carries a picked file
		// path, 3021 takes the first path from `CameraActivity`'s shared static list and empties
		// that list, and 1001 reloads the feed.
		if (resultCode == 3020) {
			String filePath = data.getStringExtra("filePath");
			if (TextUtils.isEmpty(filePath)) {
				ToastUtil.showToastN("读取失败");
			} else {
				upload(filePath);
			}
		} else if (resultCode == 3021) {
			String filePath = CameraActivity.selectList.get(0);
			CameraActivity.selectList.clear();
			upload(filePath);
		} else if (resultCode == 1001) {
			refreshData();
		}
	}

	/**
	 * Chooses `filetype` from the file extension and sends the file as the multipart part "file".
	 * On code 1, the returned `data` string is handed to `setInfo` as the new background URL.
	 */
	public void upload( String filePath) {
		showLoading();
		Map<String, String> map = new HashMap<>();
		if (filePath.endsWith(".mp4")) {
			map.put("filetype", "video");
		} else {
			map.put("filetype", "image");
		}
		try {
			OkUtil.postAsyn("http://www.circle-app.example/api/public/upload", new ResultCallback<String>() {
				@Override
				public void onError(Request request, Exception e) {
					closeDialog();
					CsUtil.e("上传图片" + e.getMessage());
					ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
				}

				@Override
				public void onResponse(String response) {
					closeDialog();
					CsUtil.e("上传图片" + response);
					if (!TextUtils.isEmpty(response)) {
						try {
							JSONObject json = new JSONObject(response);
							String msg = json.optString("msg");
							String data = json.optString("data");
							int code = json.optInt("code");
							if (code == 1) {
								if (!TextUtils.isEmpty(data)) {
									setInfo(data);
								}
							} else {
								ToastUtil.showToastN(msg);
							}
						} catch (JSONException e) {
							ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
						}
					}
				}
			}, new File(filePath), "file", map);
		} catch (IOException e) {
			ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
		}
	}

	/**
	 * Saves `url` as the user's background. On success it stores the value under both the plain
	 * key and the key prefixed with the logged-in user's id; the prefixed key is the one
	 * `onBindViewHolder` reads for the header.
	 */
	private void setInfo(final String url) {
		if (!TextUtils.isEmpty(url)) {
			showLoading();
			Map<String, String> map = new HashMap<>();
			map.put("circle_bg", url);
			OkUtil.postAsyn("http://www.circle-app.example/api/user/update", map, new ResultCallback<String>() {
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
						if (!TextUtils.isEmpty(msg)) {
							ToastUtil.showToastN(msg);
						}
						
						int code = json.optInt("code");
						if (code == 1) {
							// This is the logged-in user, which matches the feed owner because
							// only the owner's feed lets a tap on the header start an upload.
							String user_id = SharedpUtil.getString(KeyBean.user_id, "");
							SharedpUtil.putString(KeyBean.circle_bg,url);
							SharedpUtil.putString(user_id + KeyBean.circle_bg,url);
							
							String circle_bg = SharedpUtil.getString(user_id + KeyBean.circle_bg, "");
							CsUtil.setGlide(circle_bg, R.mipmap.circle_bg, quan_image);
						} 
					} catch (JSONException e) {
						closeDialog();
						ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
					}
				}
			});

		}
	}

	/**
	 * Hides the soft keyboard first, for every click the activity handles.
	 */
	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_rightt.getWindowToken(), 0);
		switch (v.getId()) {
		// Only the owner can change the background. The picker is asked for one item with request
		// code 3020, and its result comes back through the 3020 result branch.
		case R.id.quan_image:
			if (user_id.equals(id)) {
				startActivityForResult(new Intent(this, SCPActivity.class).putExtra("isVideo", 2).putExtra("max", 1)
						.putExtra("info", CsUtil.getString(R.string.create_info)), 3020);
			}
			break;
		case R.id.titlebar_left:
			finish();
			break;
		// When viewing someone else's feed, this opens a new instance of this activity for the
		// logged-in user.
		case R.id.titlebar_righti:
			if (!user_id.equals(id)) {
				startActivity(new Intent(this, QuanPActivity.class).putExtra("user_id", user_id));
			}
			break;
		case R.id.titlebar_rightt:
			if (user_id.equals(id)) {
				startActivityForResult(new Intent(this, CreateActivity.class), 1234);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Builds a long-press menu. Copy is offered only when `type` is 0, delete always stays hidden,
	 * forward records the content and type in `path` and `fileType` before opening the forward
	 * screen, and collect hands off to `submit`.
	 */
	private void showLong(final String content, final String user_id, final int type) {
		View view = View.inflate(this, R.layout.view_longclick, null);

		TextView copy = (TextView) view.findViewById(R.id.click_copy);
		TextView delete = (TextView) view.findViewById(R.id.click_delete);
		TextView forward = (TextView) view.findViewById(R.id.click_forward);
		TextView colletion = (TextView) view.findViewById(R.id.click_colletion);
		delete.setVisibility(View.GONE);
		copy.setVisibility(View.GONE);
		if (type == 0) {
			copy.setVisibility(View.VISIBLE);
			copy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closeDialog();
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					// 将文本内容放到系统剪贴板里。
					clipboard.setPrimaryClip(ClipData.newPlainText(null, content));
				}
			});
		}
		forward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
				path = content;
				fileType = "" + type;
				startActivityForResult(new Intent(QuanPActivity.this, ForwardMessageActivity.class), 1234);
			}
		});
		colletion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
				collet(content, user_id, type);
			}
		});
		showEvery(view);

	}

	/**
	 * Set only by the forward action in `showLong`, just before the forward screen is started.
	 */
	String fileType;
	String path;

	private void collet(String content, String user_id, int type) {
		submit(content, user_id, "" + type);
	}

	/**
	 * Posts the content, the friend id, the `thumb` field and the type. The response only shows
	 * its `msg`, and the code is read without being acted on.
	 */
	private void submit(final String content, final String user_id, final String type) {
		showLoading();
		Map<String, String> map = new HashMap<>();
		map.put("content", content);
		map.put("friend_id", user_id);
		map.put("thumb", thumb);
		map.put("type", type);
		OkUtil.postAsyn("http://www.circle-app.example/api/favorite/add", map, new ResultCallback<String>() {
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

	String thumb;
}
