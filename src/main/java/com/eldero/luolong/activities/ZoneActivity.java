/*
 * Shows a user's personal space: a RecyclerView whose first row is a header (background image,
 * avatar, post and photo counts, buttons) and whose other rows are posts loaded page by page from
 * the server. A refresh goes refreshData → initCount → initData, so counts are fetched first and
 * both initCount callbacks then request the post list. The suo flag keeps only one list request
 * running, and page advances on load-more and steps back on a failed page. Praise, comment and
 * delete post to the server and call refreshData on success. Long presses open a
 * copy/forward/favorite menu whose forward result is handled in onActivityResult.
 */
package com.eldero.luolong.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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
import com.eldero.luolong.fragments.FindFragment;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.DateTimeUtil;
import com.eldero.luolong.utils.JsonUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.SharedpUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.eldero.luolong.views.MyScrollView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chatuidemo.ui.ForwardMessageActivity;
import com.hyphenate.chatuidemo.utils.EaseCommonUtils;
import com.hyphenate.chatuidemo.utils.EaseSmileUtils;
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
import org.json.JSONTokener;

/**
 * 个人空间
 * 
 */
public class ZoneActivity extends BaseActivity implements OnClickListener {
	
	@ViewInject(R.id.main_statuTop)
	View main_statuTop;
	@ViewInject(R.id.titlebar_ll)
	LinearLayout titlebar_ll;
	@ViewInject(R.id.titlebar_left)
	LinearLayout titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	//朋友圈列表
	@ViewInject(R.id.zone_recycler)
	RecyclerView zone_recycler;
	//刷新组件
	@ViewInject(R.id.zone_smart)
	SmartRefreshLayout zone_smart;
	//刷新
	@ViewInject(R.id.zone_refresh)
	ImageView zone_refresh;
	//scroll
	@ViewInject(R.id.zone_scroll)
	MyScrollView zone_scroll;
	/**
	 * Spins the zone_refresh icon while a list request that is not a load-more is running; built
	 * in onCreate as one full turn every 200 ms, repeated until cleared.
	 */
	private RotateAnimation ra;
	
	/**
	 * Owner of the space being shown: the "user_id" extra, or the logged-in user when the extra is
	 * empty, so id equal to user_id means the user is viewing their own space.
	 */
	private String id;
	private String user_id;
	/**
	 * Post and photo counts from initCount, kept as strings and replaced with "0" by the header
	 * binding when empty.
	 */
	private String number;
	private String pic;
	private String video;
	/**
	 * Post id and reply target picked before InputActivity starts, read back in onActivityResult
	 * to send the comment; uid stays empty for a top-level comment.
	 */
	private String circle_id;
	private String uid;
	/**
	 * Running sum of vertical scroll deltas from the RecyclerView listener, used to fade the title
	 * bar.
	 */
	private int hight;
	/**
	 * True when no post-list request is in flight; initData clears it before posting and both
	 * callbacks set it back.
	 */
	private boolean suo = true;
	private int page = 1;
	/**
	 * Index into beans of the post last acted on; zero makes initData redraw the whole list,
	 * otherwise only that row is redrawn.
	 */
	private int updateIndex = 0;
	private MyListAdapter adapter = new MyListAdapter<QuanBean>();
	
	private ArrayList<QuanBean> beans = new ArrayList<QuanBean>();
	private int widthBig;//屏幕宽度
	/**
	 * Cell size for the post image grids, e.g. a 1080 px screen gives (1080 - 50) / 4 = 257 px.
	 */
	private int width;//动态加载图片大小
	/**
	 * Scroll distance at which the title bar turns fully blue, three quarters of the screen width
	 * (1080 → 270 * 3 = 810).
	 */
	private int widthTop;
	
	private int blue  = 0xff36b1f7;
	private int trans  = 0x00ffffff;
	/**
	 * Current title bar background, recomputed on every scroll event from hight.
	 */
	private int color = trans;
	/**
	 * TextViews whose post text is currently expanded; the content click toggles membership and
	 * swaps between the short and full text.
	 */
	Map<TextView, String> textMap = new HashMap<TextView, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zone);
		ViewUtils.inject(this);
		setStatuTop(main_statuTop);
		setStatuDark(this, false);
		// Integer division runs before the multiply, so widthTop is a multiple of 3 even when the
		// width is not divisible by 4.
		id = getIntent().getStringExtra("user_id");
		user_id = SharedpUtil.getString(KeyBean.user_id, "");
		if (TextUtils.isEmpty(id)) {
			id = user_id;
		}
		widthBig = getWindowManager().getDefaultDisplay().getWidth();
		widthTop = widthBig / 4 * 3;
		width = (widthBig - 50) / 4;
		
		//旋转动画
		ra = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF,  
	            0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f);  
		ra.setDuration(200);
		ra.setRepeatCount(Animation.INFINITE);
		ra.setRepeatMode(Animation.RESTART);
		
		initView();
		
		// updateIndex is reset so the first response redraws the whole list.
		updateIndex = 0;
		refreshData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initView() {
		titlebar_text.setText(CsUtil.getString(R.string.find_llspace));
		titlebar_left.setOnClickListener(this);
		zone_recycler.setLayoutManager(new LinearLayoutManager(this));
		zone_recycler.setAdapter(adapter);
		//初始化下拉刷新
		zone_smart.setFocusable(true)  ;
		zone_smart.setFocusableInTouchMode(true);
		zone_smart.requestFocus();
		zone_smart.isFast = true;
		zone_smart.setEnableHeaderTranslationContent(false);
			//设置是否可以上拉加载
		zone_smart.setEnableLoadmore(true);
			//设置刷新监听
		zone_smart.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				// The library's own header is closed at once; progress is shown by the rotating
				// zone_refresh icon that initData starts.
				if(zone_smart.isRefreshing()){
					zone_smart.finishRefresh();
				}
				refreshData();
			}
		});
			//设置加载监听
		zone_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
			@Override
			public void onLoadmore(RefreshLayout refreshlayout) {
				// page only advances when no request is running; otherwise initData just closes
				// the footer, so a page is never skipped.
				if (suo) {
					page ++;
				}
				updateIndex = 0;
				initData();
			}
		});
		titlebar_ll.setBackgroundColor(trans);
		zone_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Opaque-blue threshold is widthTop, while below main_height the bar is fully
				// transparent with its title hidden; in between the bar is white with alpha scaled
				// by distance, e.g. hight 405 of 810 gives (int)(255 * 405 / 810) = 127.
				hight = hight + dy;
				if (hight< CsUtil.getDimension(R.dimen.main_height)) {
					color = trans;
					titlebar_text.setVisibility(View.GONE);
				} else if (hight >=widthTop) {
					color = blue;
					titlebar_text.setVisibility(View.VISIBLE);
				} else {
					int v = (int) (255.0f*hight/widthTop);
			        color = Color.argb(v,255,255,255);
				}
				titlebar_ll.setBackgroundColor(color);
			}
		});
	}
	
	/**
	 * 相册统计
	 */
	private void initCount() {
		// Asks the server for the post and photo counts of the space owner; whatever the outcome,
		// the callbacks then call initData so the list still loads.
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", id);
		map.put("zone", "1");
		OkUtil.postAsyn("http://www.appserver.example/api/circle/get_zone_number", map, new OkUtil.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
				initData();
			}

			@Override
			public void onResponse(String response) {
				// Clears the list before the first page is reloaded; refreshData always sets page
				// to 1 before reaching here.
				if (page==1) {
					beans.clear();
				}
				Log.e("ssss", "数量"+response);
				JSONObject json;
				try {
					json = new JSONObject(response);
					String data = json.optString("data");
					String msg = json.optString("msg");
					//提示
					if (!TextUtils.isEmpty(msg)) {
						ToastUtil.showToastN(msg);
					}
					if (json.optInt("code")==1) {
						// data may come back as an object or another JSON value; counts are read
						// only when it parses to an object, otherwise number and pic keep their
						// old values.
						Object object = new JSONTokener(data).nextValue();
						if (object instanceof JSONObject) {
							JSONObject counts = (JSONObject) object;
							number = counts.optString("number");
							pic = counts.optString("pic");
						}
					}
				} catch (JSONException e) {
					ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
				}
				initData();
			}
		});
	}
	
	private void initData() {
		// A second call while a request is outstanding falls through to the else branch, which
		// only closes the refresh and load-more indicators.
		if (suo) {
			suo = false;
			// During a load-more the layout's footer already shows progress, so the rotating icon
			// is only shown for refreshes and first loads.
			if (!zone_smart.isLoading()) {
				zone_refresh.setVisibility(View.VISIBLE);
				zone_refresh.startAnimation(ra);
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("page", page+"");
			// The owner id is sent only when viewing someone else's space; for one's own space the
			// request carries just page and zone.
			if (!user_id.equals(id)) {
				map.put("user_id", id);
			}
			map.put("zone", "1");
			OkUtil.postAsyn("http://www.appserver.example/api/circle/index", map, new OkUtil.ResultCallback<String>() {
				@Override
				public void onError(Request request, Exception e) {
					ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
					// On a failed first page the list is emptied and load-more re-enabled; on a
					// later page the increment from onLoadmore is undone so the next pull retries
					// the same page.
					if (page == 1) {
						zone_smart.setEnableLoadmore(true);
						beans.clear();
					} else {
						page--;
					}
					adapter.notifyDataSetChanged();
					if(zone_smart.isLoading()){
						zone_smart.finishLoadmore();
					} else {
						zone_refresh.clearAnimation();
						zone_refresh.setVisibility(View.INVISIBLE);
					}
					suo = true;
				}

				@Override
				public void onResponse(String response) {
					// Page 1 replaces the list and re-enables load-more, which a previous empty
					// page may have switched off.
					if (page==1) {
						zone_smart.setEnableLoadmore(true);
						beans.clear();
					}
					Log.e("ssss", "空间"+response);
					JSONObject json;
					try {
						json = new JSONObject(response);
						String msg = json.optString("msg");
						if (!TextUtils.isEmpty(msg)) {
							ToastUtil.showToastN(msg);
						}
						if (json.optInt("code")==1) {
							QuansData data = JsonUtil.parseJsonToBean(response, QuansData.class);
							// An empty page or a non-1 code turns load-more off, marking the end
							// of the list until the next refresh.
							if (data!=null&&data.data!=null&&data.data.size()>0) {
								beans.addAll(data.data);
							} else {
								zone_smart.setEnableLoadmore(false);
							}
						} else {
							zone_smart.setEnableLoadmore(false);
						}
					} catch (JSONException e) {
						ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
					}
					
					if(zone_smart.isLoading()){
						zone_smart.finishLoadmore();
					} else {
						zone_refresh.clearAnimation();
						zone_refresh.setVisibility(View.INVISIBLE);
					}
					// updateIndex is a beans index, passed as-is to notifyItemChanged, whose
					// positions include the header row at 0.
					if (updateIndex == 0) {
						adapter.notifyDataSetChanged();
					} else {
						adapter.notifyItemChanged(updateIndex);
					}
					suo = true;
				}
			});
		} else {
			if(zone_smart.isRefreshing()){
				zone_smart.finishRefresh();
			}
			if(zone_smart.isLoading()){
				zone_smart.finishLoadmore();
			}
		}
	}

	/**
	 * Restarts from the first page and redraws everything; the count request runs first and then
	 * loads the posts.
	 */
	private void refreshData() {
		page = 1;
		updateIndex = 0;
		initCount();
	}
	
	/**
	 * Content and type picked in the long-press menu, kept until the forward result arrives and
	 * passed to ChatActivity.
	 */
	String path;
	String fileType;
	/**
	 * Thumbnail sent with a favorite; set by the image long-press to the cell's image URL for
	 * videos and emptied otherwise.
	 */
	String thumb;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode, not requestCode: comment text from InputActivity, a picked
		// background from SCPActivity (filePath extra) or CameraActivity (first entry of its
		// shared selectList, which is then cleared), a plain refresh, or a forward target chosen
		// in ForwardMessageActivity.
		if (resultCode==2001) {//评论
			String inputtext = data.getStringExtra("inputtext");
			comment(circle_id , inputtext, uid);
		} else if(resultCode == 3020) {
			String filePath = data.getStringExtra("filePath");
			if (TextUtils.isEmpty(filePath)) {
				ToastUtil.showToastN("读取失败");
			} else {
				upload(filePath);
			}
		} else if(resultCode == 3021) {
			String filePath = CameraActivity.selectList.get(0);
			CameraActivity.selectList.clear();
			upload(filePath);
		}else if(resultCode ==1001){//重新刷新
			refreshData();
		} else if (resultCode == 1235) {//转发给选中的好友
			startActivity(new Intent(this, ChatActivity.class).putExtra("userId", data.getStringExtra("user_id"))
					.putExtra("file_path", path).putExtra("file_type", fileType).putExtra("file_time", ""));
		}
	}
	
	/**
	 * Uploads the picked file as a multipart "file" part, typed "video" when the path ends with
	 * ".mp4" and "image" otherwise; on success the returned data string is passed to setInfo as
	 * the new background URL.
	 */
	public void upload(String filePath) {
		showLoading();
		Map<String, String> map = new HashMap<String, String>();
		if (filePath.endsWith(".mp4")) {
			map.put("filetype", "video");
		} else {
			map.put("filetype", "image");
		}
		try {
			OkUtil.postAsyn("http://www.appserver.example/api/public/upload", new OkUtil.ResultCallback<String>() {
				@Override
				public void onError(Request request, Exception e) {
					closeDialog();
					CsUtil.e("上传图片"+e.getMessage());
					ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
				}

				@Override
				public void onResponse(String response) {
					closeDialog();
					CsUtil.e("上传图片"+response);
					if (!TextUtils.isEmpty(response)) {
						JSONObject json;
						try {
							json = new JSONObject(response);
							String msg = json.optString("msg");
							String data = json.optString("data");
							if (json.optInt("code")==1) {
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
	 * Saves url as the user's zone background on the server, then stores it under both
	 * KeyBean.zone_bg and user_id + KeyBean.zone_bg and loads it into the header image.
	 */
	private void setInfo(final String url) {
		if (!TextUtils.isEmpty(url)) {
			showLoading();
			Map<String, String> map = new HashMap<String, String>();
			map.put("zone_bg", url);
			OkUtil.postAsyn("http://www.appserver.example/api/user/update", map, new OkUtil.ResultCallback<String>() {
				@Override
				public void onError(Request request, Exception e) {
					closeDialog();
					ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
				}

				@Override
				public void onResponse(String response) {
					closeDialog();
					CsUtil.e(response);
					JSONObject json;
					try {
						json = new JSONObject(response);
						String msg = json.optString("msg");
						//提示
						if (!TextUtils.isEmpty(msg)) {
							ToastUtil.showToastN(msg);
						}
						if (json.optInt("code")==1) {
							String user_id = SharedpUtil.getString(KeyBean.user_id, "");
							SharedpUtil.putString(KeyBean.zone_bg, url);
							// The per-user key is the one the header binding reads, with id +
							// KeyBean.zone_bg, so one's own space shows the new image on later
							// binds too.
							SharedpUtil.putString(user_id+KeyBean.zone_bg, url);
							String zone_bg = SharedpUtil.getString(user_id+KeyBean.zone_bg, "");
							CsUtil.setGlide(zone_bg, R.mipmap.zone_bg, quan_image);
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
	 * Shared click handler for the back button and the header buttons; the soft keyboard is hidden
	 * first on every click.
	 */
	public void onClick(View v) {
		//关闭软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(titlebar_left.getWindowToken(), 0); 
		switch (v.getId()) {
		case R.id.titlebar_left:
			this.finish();
			break;
		case R.id.quan_image:
			// Only the owner can change the background; SCPActivity is started for one item with
			// request code 3020.
			if (user_id.equals(id)) {
				startActivityForResult(new Intent(this, SCPActivity.class).putExtra("isVideo", 2)
						.putExtra("max", 1).putExtra("info", CsUtil.getString(R.string.create_info)), 3020);
			}
			break;
		case R.id.zone_say:
			startActivity(new Intent(this, ZoneSayActivity.class).putExtra("user_id", id));
			break;
		case R.id.zone_photo:
			startActivity(new Intent(this, PhotoActivity.class).putExtra("userid", id));
			break;
		case R.id.zone_video:
			showKfzing();
			break;
		case R.id.zone_set:
			startActivity(new Intent(this, ZoneSetActivity.class));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Toggles praise on post id; on success the whole space is reloaded through refreshData.
	 */
	private void zan(String id) {
		showLoading();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		OkUtil.postAsyn("http://www.appserver.example/api/circle/praise", map, new OkUtil.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				closeDialog();
				ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
			}

			@Override
			public void onResponse(String response) {
				closeDialog();
				CsUtil.e(response);
				JSONObject json;
				try {
					json = new JSONObject(response);
					String msg = json.optString("msg");
					//提示
					if (!TextUtils.isEmpty(msg)) {
						ToastUtil.showToastN(msg);
					}
					if (json.optInt("code")==1) {
						refreshData();
					}
				} catch (JSONException e) {
					ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
				}
			}
		});
	}
	
	/**
	 * Posts a comment on post id; reply_id is added only for a reply, when uid is non-empty, and
	 * the space is reloaded on success.
	 */
	private void comment(final String id, final String content, final String uid) {
		showLoading();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("content", content);
		if (!TextUtils.isEmpty(uid)) {
			map.put("reply_id", uid);
		}
		OkUtil.postAsyn("http://www.appserver.example/api/circle/comment", map, new OkUtil.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				closeDialog();
				ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
			}

			@Override
			public void onResponse(String response) {
				closeDialog();
				CsUtil.e(response);
				JSONObject json;
				try {
					json = new JSONObject(response);
					String msg = json.optString("msg");
					//提示
					if (!TextUtils.isEmpty(msg)) {
						ToastUtil.showToastN(msg);
					}
					if (json.optInt("code")==1) {
						refreshData();
					}
				} catch (JSONException e) {
					ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
				}
			}
		});
	}
	
	/**
	 * Asks for confirmation first; only the dialog's confirm click runs deleteS.
	 */
	private void delete(final String id) {
		showYesNo(CsUtil.getString(R.string.zone_delete), new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
				deleteS(id);
			}
		});
	}
	
	/**
	 * Deletes post id on the server and reloads the space on success.
	 */
	private void deleteS(String id) {
		showLoading();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		OkUtil.postAsyn("http://www.appserver.example/api/circle/delete", map, new OkUtil.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				closeDialog();
				ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
			}

			@Override
			public void onResponse(String response) {
				closeDialog();
				CsUtil.e(response);
				Log.e("ssss", "deleteS"+response);
				JSONObject json;
				try {
					json = new JSONObject(response);
					String msg = json.optString("msg");
					//提示
					if (!TextUtils.isEmpty(msg)) {
						ToastUtil.showToastN(msg);
					}
					if (json.optInt("code")==1) {
						refreshData();
					}
				} catch (JSONException e) {
					ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
				}
			}
		});
	}

	
	/**
	 * 设置listview高度
	 * @param listView
	 */
	public void showListView(ListView listView) {
		// Sizes a ListView to the sum of its measured rows plus the dividers between them, so a
		// comment list nested in a post row shows every row at full height. For example three 40
		// px rows with a 1 px divider give 120 + 1 * 2 = 122.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null ) {
			return ;
		} else {
			int totalHeight = 0 ;
			for ( int i = 0 , len = listAdapter.getCount(); i < len; i++) {
				View listItem = listAdapter.getView(i, null , listView);
				// Measuring with 0, 0 gives unspecified width and height, so each row reports its
				// natural size.
				listItem.measure(0 , 0 );
				totalHeight += listItem.getMeasuredHeight();
			}
			
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			
			listView.setLayoutParams(params);
		}
	}
	
	/**
	 * 设置gridview高度
	 * @param gridView
	 */
	public void showGridView(GridView gridView) {
		// Sizes a GridView by adding every item's measured height plus one pixel per gap between
		// consecutive items.
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null ) {
			return ;
		} else {
			int totalHeight = 0 ;
			for ( int i = 0 , len = adapter.getCount(); i < len; i++) {
				View listItem = adapter.getView(i, null , gridView);
				listItem.measure(0 , 0 );
				totalHeight += listItem.getMeasuredHeight();
			}
			
			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			params.height = totalHeight + (1 * (adapter.getCount() - 1));
			
			gridView.setLayoutParams(params);
		}
	}
	
	/**
	 * Row 0 is the header and row n (n ≥ 1) is beans[n - 1], so there is always one more row than
	 * there are posts.
	 */
	public class MyListAdapter<T> extends android.support.v7.widget.RecyclerView.Adapter<Quan2Holder> {

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemCount() {
			return beans.size()+1;
		}

		@Override
		public int getItemViewType(int position) {
			if (position==0) {
				return 0;
			} else if(position==beans.size()+2) {
				return -1;
			} else {
				return 1;
			}
		}
		
		@Override
		public Quan2Holder onCreateViewHolder(ViewGroup parent, int type) {
			if (type==0) {
				View quanView = View.inflate(ZoneActivity.this, R.layout.view_zonetop, null);
				Quan2Holder holder = new Quan2Holder(type, quanView);
				return holder;
			} else {
				View quanView = View.inflate(ZoneActivity.this, R.layout.item_quan_list, null);
				Quan2Holder holder = new Quan2Holder(type, quanView);
				return holder;
			}
		}

		/**
		 * Binding depends on getholder having stored the header views in the activity fields
		 * quan_image, quan_avatar and the like, so the header holder must exist before position 0
		 * is bound.
		 */
		@Override
		public void onBindViewHolder(final Quan2Holder holder, final int position) {
			if (position==0) {
				
				quan_image.setOnClickListener(ZoneActivity.this);
				// The background is read by the space owner's id, so each user's space shows the
				// image stored for that user.
				String zone_bg = SharedpUtil.getString(id+KeyBean.zone_bg, "");
				CsUtil.setGlide(zone_bg, R.mipmap.zone_bg, quan_image);
				holder.zone_say.setOnClickListener(ZoneActivity.this);
				holder.zone_photo.setOnClickListener(ZoneActivity.this);
				holder.zone_video.setOnClickListener(ZoneActivity.this);
				holder.zone_set.setOnClickListener(ZoneActivity.this);
				
				// The settings button is shown only in one's own space; the weight sum drops from
				// 4 to 3 when it is hidden so the remaining buttons fill the row.
				if (user_id.equals(id)) {
					EaseUserUtils.setNickAvatar(user_id, quan_avatar, quan_nickname);
					holder.zone_setf.setWeightSum(4);
					holder.zone_setll.setVisibility(View.VISIBLE);
				} else {
					EaseUserUtils.setNickAvatar(id, quan_avatar, quan_nickname);
					holder.zone_setf.setWeightSum(3);
					holder.zone_setll.setVisibility(View.GONE);
				}
				
				if (TextUtils.isEmpty(number)) {
					number = "0";
				}
				holder.zone_say.setText(CsUtil.getString(R.string.zone_say)+number+CsUtil.getString(R.string.zone_say1));
				
				if (TextUtils.isEmpty(pic)) {
					pic = "0";
				}
				holder.zone_photo.setText(CsUtil.getString(R.string.zone_photo)+pic+CsUtil.getString(R.string.zone_photo1));
				
				if (TextUtils.isEmpty(video)) {
					video = "0";
				}
				holder.zone_video.setText(CsUtil.getString(R.string.zone_video)+video+CsUtil.getString(R.string.ge));
				
				if (user_id.equals(id)) {
					// Notices held in FindFragment.zones; the bar appears only when the last one
					// is unread, showing the sender of that last notice and the total count.
					if (FindFragment.zones.size()>0 && FindFragment.zones.get(FindFragment.zones.size()-1).isUnread()) {
						//有消息
						EaseUserUtils.setNickAvatar(FindFragment.zones.get(FindFragment.zones.size()-1).getStringAttribute("user_id",""), quan_newa, null);
						quan_newc.setText(FindFragment.zones.size()+CsUtil.getString(R.string.zone_say1)+CsUtil.getString(R.string.new_message));
						quan_new.setVisibility(View.VISIBLE);
						quan_new.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								quan_new.setVisibility(View.GONE);
								// Every notice is marked acked, read in the "admin" conversation
								// and saved before NewCommentActivity opens, so the bar stays
								// hidden on the next bind.
								EMConversation conversation = EMClient.getInstance().chatManager().getConversation("admin", EaseCommonUtils.getConversationType(1), true);
								for (int i = 0; i < FindFragment.zones.size(); i++) {
									FindFragment.zones.get(i).setAcked(true);
									conversation.markMessageAsRead(FindFragment.zones.get(i).getMsgId());
									EMClient.getInstance().chatManager().updateMessage(FindFragment.zones.get(i));
								}
								startActivity(new Intent(ZoneActivity.this, NewCommentActivity.class).putExtra("isQuan", false).putExtra("count", FindFragment.zones.size()));
							}
						});
					} else {
						quan_new.setVisibility(View.GONE);
					}
				} else {
					//没消息
					quan_new.setVisibility(View.GONE);
				}
				
			} else {
				final int index = position-1;
				final QuanBean quanBean = beans.get(index);//position统一大1
				holder.quan_itemClick.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Posts of type "3" open the album detail; other posts open QuanDActivity
						// with the bean, and updateIndex remembers which row was opened.
						if ("3".equals(quanBean.type)) {
							startActivity(new Intent(ZoneActivity.this, PhotoDetailActivity.class).putExtra("id", quanBean.album_id));
						} else {
							updateIndex = index;
							Bundle bundle = new Bundle();
							bundle.putSerializable("quanBean", quanBean);
							startActivityForResult(new Intent(ZoneActivity.this, QuanDActivity.class).putExtras(bundle),1234);
						}
					}
				});
				holder.image.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startActivity(new Intent(ZoneActivity.this, UserProfileActivity.class).putExtra("username", quanBean.user_id));
					}
				});
				EaseUserUtils.setNickAvatar(quanBean.user_id, holder.image, holder.nickname);
				
				holder.time.setText(DateTimeUtil.parseToString(quanBean.create_time, CsUtil.getString(R.string.normal_time)));
				if (TextUtils.isEmpty(quanBean.location)) {
					holder.address.setVisibility(View.GONE);
				} else {
					holder.address.setVisibility(View.VISIBLE);
					holder.address.setText(quanBean.location);
				}
				if (TextUtils.isEmpty(quanBean.title)) {
					holder.content.setVisibility(View.GONE);
				} else {
					holder.content.setVisibility(View.VISIBLE);
					CsUtil.showMoreText(ZoneActivity.this, holder.content, quanBean.title, false);
					holder.content.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Expanded state is tracked per TextView in textMap rather than per
							// post.
							if (textMap.containsKey(holder.content)) {
								CsUtil.e("onClick:false");
								textMap.remove(holder.content);
								CsUtil.setMoreText(ZoneActivity.this, holder.content, quanBean.title, false);
							} else {
								CsUtil.e("onClick:true");
								textMap.put(holder.content, holder.content.getText().toString());
								CsUtil.setMoreText(ZoneActivity.this, holder.content, quanBean.title, true);
							}
						}
					});
					holder.content.setOnLongClickListener(new OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							showLong(quanBean.title, quanBean.user_id, 0);
							return true;
						}
					});
				}
				
				// Three columns with a height from the image count: up to 3 images give one row,
				// 4–6 two, 7–9 three and more four, with extra spacing per row. For example 5
				// images on a 1080 px screen give 2 * (257 + 7) = 528 px.
				if (quanBean.files!=null&&quanBean.files.size()>0) {
					holder.images.setVisibility(View.VISIBLE);
					holder.images.setNumColumns(3);
					int add = 5;
					int row = 0;
					if (quanBean.files.size() > 9) {
						row = 4;
						add = 12;
					} else if (quanBean.files.size() > 6) {
						row = 3;
						add = 10;
					} else if (quanBean.files.size() > 3) {
						row = 2;
						add = 7;
					} else if (quanBean.files.size() > 0) {
						row = 1;
					}
					int height = row * (width + add);
					holder.images.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
					holder.images.setVerticalSpacing(5);
					holder.images.setHorizontalSpacing(5);
					holder.images.setAdapter(new ImageAdapter(quanBean.files, quanBean.type, quanBean.album_id, quanBean.user_id));
				} else {
					holder.images.setVisibility(View.GONE);
				}
				// miss is hidden first and shown again below if the post has praises or comments.
				holder.miss.setVisibility(View.GONE);
				if ("0".equals(quanBean.is_praise)) {
					holder.zan.setSelected(false);//未点赞
					holder.zan.setText(CsUtil.getString(R.string.zan));
				} else {
					holder.zan.setSelected(true);//已点赞
					holder.zan.setText(CsUtil.getString(R.string.cancel));
				}
				//删除
				if(user_id.equals(quanBean.user_id)) {
					holder.delete.setVisibility(View.VISIBLE);
					holder.delete.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							delete(quanBean.id);
						}
					});
				} else {
					holder.delete.setVisibility(View.GONE);
				}
				//点赞人数
				if (quanBean.praise !=null&& quanBean.praise.size() > 0) {
					holder.miss.setVisibility(View.VISIBLE);
					holder.zans.setVisibility(View.VISIBLE);
					String zan = "";
					// Praise names are joined with "、", preferring a name cached in preferences
					// under user_id + KeyBean.cachen over the nickname sent by the server.
					for (int i = 0; i < quanBean.praise.size(); i++) {
						QuanBean.Zan bean = quanBean.praise.get(i);
						String cachen = SharedpUtil.getString(bean.user_id+KeyBean.cachen, "");
						if (!TextUtils.isEmpty(cachen)) {
							if (TextUtils.isEmpty(zan)) {
								zan = cachen;
							} else {
								zan = zan + "、" + cachen;
							}
						} else {
							if (TextUtils.isEmpty(zan)) {
								zan = bean.nickname;
							} else {
								zan = zan + "、" + bean.nickname;
							}
						}
					}
					holder.zans.setText(zan);
				} else {
					holder.zans.setVisibility(View.GONE);
				}
				//评论列表
				if (quanBean.comment != null && quanBean.comment.size() > 0) {
					holder.miss.setVisibility(View.VISIBLE);
					holder.comments.setVisibility(View.VISIBLE);
					holder.comments.setAdapter(new CommentAdatper(quanBean.comment));
					holder.comments.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Clicking a comment sets up a reply: the post is scrolled into view
							// and circle_id and uid are taken from that comment before
							// InputActivity opens with request code 2001.
							updateIndex = index;
							zone_recycler.getLayoutManager().scrollToPosition(index + 1);
							QuanBean.Comment comment = quanBean.comment.get(position);
							circle_id = comment.cid;
							uid = comment.user_id;
							startActivityForResult(new Intent(ZoneActivity.this, InputActivity.class),2001);
						}
					});
					showListView(holder.comments);
				} else {
					holder.comments.setVisibility(View.GONE);
				}
				//点赞
				holder.zan.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						updateIndex = index;
						zan(quanBean.id);
					}
				});
				//评论
				holder.comment.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						updateIndex = index;
						// Finds the child view for the post from the layout position of the first
						// visible child and scrolls by that child's top so it moves toward the
						// top; nothing scrolls when it is off screen.
						int firstItem  = zone_recycler.getChildLayoutPosition(zone_recycler.getChildAt(0));
						int movePosition = index - firstItem;
						if (movePosition >= 0 && movePosition < zone_recycler.getChildCount()) {
				         int top = zone_recycler.getChildAt(movePosition).getTop();
				         zone_recycler.smoothScrollBy(0, top);
				     	}
						circle_id = quanBean.id;
						uid = "";
						startActivityForResult(new Intent(ZoneActivity.this, InputActivity.class),2001);
					}
				});
				// The praise/comment divider is shown only when a post has both praises and
				// comments.
				if (quanBean.praise !=null&& quanBean.praise.size() > 0 && quanBean.comment != null && quanBean.comment.size() > 0) {
					holder.zan_comment.setVisibility(View.VISIBLE);
				} else {
					holder.zan_comment.setVisibility(View.GONE);
				}
				// Album posts, type "3", get no action buttons.
				if ("3".equals(quanBean.type)) {
					holder.quan_button.setVisibility(View.GONE);
				} else {
					holder.quan_button.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Holds a row's views. A type 0 header stores its views in the activity's own fields so that
	 * setInfo and the header click can reach them; other types fill the holder fields.
	 */
	public class Quan2Holder extends RecyclerView.ViewHolder{
		public LinearLayout quan_itemClick, quan_button;
		public ImageView image;
		public GridView images;
		public TextView nickname, address, content, time, delete, zan, comment, zans;
		public View zan_comment;
		public ListView comments;
		public LinearLayout ll;
		public LinearLayout miss;
		public TextView zone_say, zone_photo, zone_video, zone_set;
		public LinearLayout zone_setll, zone_setf;
		
		public Quan2Holder(int type, View convertView) {
			super(convertView);
			getholder(type, convertView);
		}
		public void getholder(int type, View convertView) {
			if (type==0) {
				quan_image = (ImageView) convertView.findViewById(R.id.quan_image);
				quan_avatar = (ImageView) convertView.findViewById(R.id.quan_avatar);
				quan_nickname = (TextView) convertView.findViewById(R.id.quan_nickname);
				quan_new = (LinearLayout) convertView.findViewById(R.id.quan_new);
				quan_newa = (ImageView) convertView.findViewById(R.id.quan_newa);
				quan_newc = (TextView) convertView.findViewById(R.id.quan_newc);
				// Header image is screen-wide and three quarters as tall, the same height as
				// widthTop where the title bar turns fully blue.
				quan_image.setLayoutParams(new LinearLayout.LayoutParams(widthBig, widthBig / 4 * 3));
				zone_setf = (LinearLayout) convertView.findViewById(R.id.zone_setf);
				zone_setll = (LinearLayout) convertView.findViewById(R.id.zone_setll);
				zone_say = (TextView) convertView.findViewById(R.id.zone_say);
				zone_photo = (TextView) convertView.findViewById(R.id.zone_photo);
				zone_video = (TextView) convertView.findViewById(R.id.zone_video);
				zone_set = (TextView) convertView.findViewById(R.id.zone_set);
			} else {
				quan_itemClick = (LinearLayout) convertView.findViewById(R.id.quan_itemClick);
				quan_itemClick.setLayoutParams(new LinearLayout.LayoutParams(widthBig, LinearLayout.LayoutParams.WRAP_CONTENT));
				image = (ImageView) convertView.findViewById(R.id.quan_image);
				ll = (LinearLayout) convertView.findViewById(R.id.quan_ll);
				miss = (LinearLayout) convertView.findViewById(R.id.quan_miss);
				nickname = (TextView) convertView.findViewById(R.id.quan_username);
				content = (TextView) convertView.findViewById(R.id.quan_content);
				images = (GridView) convertView.findViewById(R.id.quan_images);
				time = (TextView) convertView.findViewById(R.id.quan_time);
				address = (TextView) convertView.findViewById(R.id.quan_address);
				delete = (TextView) convertView.findViewById(R.id.quan_delete);
				quan_button = (LinearLayout) convertView.findViewById(R.id.quan_button);
				zan = (TextView) convertView.findViewById(R.id.quan_zan);
				comment = (TextView) convertView.findViewById(R.id.quan_comment);
				zans = (TextView) convertView.findViewById(R.id.quan_zans);
				zan_comment = convertView.findViewById(R.id.quan_zan_comment);
				comments = (ListView) convertView.findViewById(R.id.quan_comments);
			}
		}
		
	}
	
	/**
	 * Header views, filled by getholder for the type 0 holder and used by the header binding and
	 * setInfo.
	 */
	ImageView quan_image, quan_avatar;
	TextView quan_nickname;
	LinearLayout quan_new;
	ImageView quan_newa;
	TextView quan_newc;
	
	//评论图标
	public class CommentHolder {
		public ImageView first;
		public TextView text;
	}
	
	//评论列表
	public class CommentAdatper extends BaseAdapter {
		private ArrayList<QuanBean.Comment> list;

		public CommentAdatper(ArrayList<QuanBean.Comment> list) {
			this.list = list;
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CommentHolder holder;
			if (convertView == null) {
				holder = new CommentHolder();
				convertView =  View.inflate(ZoneActivity.this, R.layout.item_comment_list, null);
				holder.first = (ImageView) convertView.findViewById(R.id.comment_first);
				holder.text = (TextView) convertView.findViewById(R.id.comment_text);
				convertView.setTag(holder);
			} else {
				holder = (CommentHolder) convertView.getTag();
			}
			// Only the first comment row shows the comment icon; other rows use INVISIBLE so their
			// text stays aligned with it.
			if (position==0) {
				holder.first.setVisibility(View.VISIBLE);
			} else {
				holder.first.setVisibility(View.INVISIBLE);
			}
			QuanBean.Comment comment = list.get(position);
			String replay = CsUtil.getString(R.string.replay);
			// The commenter is shown only by the name cached under user_id + KeyBean.cachen, so an
			// uncached commenter contributes an empty name.
			String name = SharedpUtil.getString(comment.user_id+KeyBean.cachen, "");
			String temp = name;
			String cachen = comment.reply_nickname;
			// Reply names are taken from the cache when present; otherwise the server's
			// reply_nickname is stored under reply_id + KeyBean.cachen and used.
			if (!TextUtils.isEmpty(cachen)) {
				cachen = SharedpUtil.getString(comment.reply_id+KeyBean.cachen, "");
				if (TextUtils.isEmpty(cachen)) {
					SharedpUtil.putString(comment.reply_id+KeyBean.cachen, comment.reply_nickname);
					cachen = comment.reply_nickname;
				}
				temp+=replay+cachen;
			}
			temp+=":"+comment.content;
			Spannable span = EaseSmileUtils.getSmiledText(ZoneActivity.this, temp);
			// Span offsets follow the string built above: the name covers 0..name length and the
			// reply name starts after name plus the reply text, e.g. lengths 2, 2 and 3 colour
			// 0..2 and 4..7. They assume getSmiledText keeps the text length.
			span.setSpan(new ForegroundColorSpan(CsUtil.getColor(R.color.main_comment)), 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			if (!TextUtils.isEmpty(cachen)) {
				span.setSpan(new ForegroundColorSpan(CsUtil.getColor(R.color.main_comment)), name.length()+replay.length(), name.length()+replay.length()+cachen.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			holder.text.setText(span);
			return convertView;
		}
	}
	
	//内容图片
	public class ImageHolder {
		public ImageView image;
		public ImageView video;
	}
	
	//内容图片列表
	public class ImageAdapter extends BaseAdapter {
		String album_id;
		String type;
		String author_id;
		ArrayList<QuanBean.Files> picture;

		public ImageAdapter(ArrayList<QuanBean.Files> picture, String type, String album_id, String author_id) {
			this.picture = picture;
			this.type = type;
			this.album_id = album_id;
			this.author_id = author_id;
		}
		@Override
		public int getCount() {
			return picture.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ImageHolder holder;
			if (convertView == null) {
				holder = new ImageHolder();
				convertView =  View.inflate(ZoneActivity.this, R.layout.item_zone_photo, null);
				holder.image = (ImageView) convertView.findViewById(R.id.photo_image);
				holder.video = (ImageView) convertView.findViewById(R.id.photo_video);
				holder.image.setLayoutParams(new FrameLayout.LayoutParams(width, width));
				holder.image.setScaleType(ScaleType.FIT_XY);
				convertView.setTag(holder);
			} else {
				holder = (ImageHolder) convertView.getTag();
			}
			
			final String photo = picture.get(position).url;
			// The video icon's tag holds the URL the cell acts on: its own URL, or for the first
			// cell the second file's URL when that is a video, so the first image serves as the
			// video's cover.
			holder.video.setTag(photo);
			holder.video.setVisibility(View.GONE);
			holder.image.setVisibility(View.VISIBLE);
			if (position==0) {
				if (photo.endsWith(".mp4")) {
					holder.video.setVisibility(View.VISIBLE);
				} else if (position+1<picture.size()){
					String url = picture.get(position+1).url;
					if (url.endsWith(".mp4")) {
						holder.video.setTag(url);
						holder.video.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// Video files after the first cell have their image hidden, leaving only the cover
				// cell visible for them.
				if (photo.endsWith(".mp4")) {
					holder.image.setVisibility(View.GONE);
				}
			}
			
			Glide.with(ZoneActivity.this).load(photo).diskCacheStrategy(DiskCacheStrategy.RESULT).error(R.mipmap.default_image).into(holder.image);
			final ImageView VIDEO = holder.video;
			holder.image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("3".equals(type)) {//相册跳转
						startActivity(new Intent(ZoneActivity.this, PhotoDetailActivity.class).putExtra("id", album_id).putExtra("next", true));
					} else {
						// The tag, not the cell's own URL, decides between the player and the
						// image viewer; the viewer receives every URL of the post through the
						// shared ClickImage.picture list plus the tapped index.
						String tag = (String) VIDEO.getTag();
						if (tag.endsWith(".mp4")) {
							startActivity(new Intent(ZoneActivity.this, VideoUrlActivity.class).putExtra("filePath", tag).putExtra("user_id", author_id).putExtra("thumb", photo));
						} else {
							Intent intent = new Intent(ZoneActivity.this, ClickImage.class);
							ClickImage.picture.clear();
							for (int i = 0; i < picture.size(); i++) {
								ClickImage.picture.add(picture.get(i).url);
							}
							intent.putExtra("index", position);
							intent.putExtra("isNet", true);
							intent.putExtra("user_id", author_id);
							startActivity(intent);
						}
					}
				}
			});
			holder.image.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Videos are offered with type 3 and the cover image as thumb, images with
					// type 1; the value ends up as the favorite type and the forwarded file_type.
					thumb = "";
					if (((String)VIDEO.getTag()).endsWith("mp4")) {
						thumb = photo;
						showLong(((String)VIDEO.getTag()), author_id, 3);
					} else {
						showLong(((String)VIDEO.getTag()), author_id, 1);
					}
					return true;
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Builds the long-press menu: copy only for text (type 0), plus forward and favorite for every
	 * type; delete is always hidden here.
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
				public void onClick(View v) {
					closeDialog();
					ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					clipboard.setPrimaryClip(ClipData.newPlainText(null, content));
				}
			});
		}
		forward.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				closeDialog();
				// The forwarded content and type are held in fields because the target user
				// arrives later through onActivityResult.
				path = content;
				fileType = type + "";
				startActivityForResult(new Intent(ZoneActivity.this, ForwardMessageActivity.class), 1234);
			}
		});
		colletion.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				closeDialog();
				collet(content, user_id, type);
			}
		});
		showEvery(view);
	}

	private void collet(String content, String user_id, int type) {
		submit(content, user_id, type+"");
	}

	/**
	 * Adds content to favorites with the author as friend_id and the current thumb field; only the
	 * server's message is shown to the user.
	 */
	private void submit(String content, String user_id, String type) {
		showLoading();
		Map<String, String> map = new HashMap<String, String>();
		map.put("content", content);
		map.put("friend_id", user_id);
		map.put("thumb", thumb);
		map.put("type", type);
		OkUtil.postAsyn("http://www.appserver.example/api/favorite/add", map, new OkUtil.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				closeDialog();
				ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
			}

			@Override
			public void onResponse(String response) {
				closeDialog();
				CsUtil.e(response);
				JSONObject json;
				try {
					json = new JSONObject(response);
					String msg = json.optString("msg");
					//提示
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
}
