/*
 * Shows one album fetched by its id: a header row with cover, name, photo count and visibility
 * label, then photos laid out three per row and grouped under date titles. initData posts the
 * current page to the album picture endpoint, and its callback stores the album in bean and
 * appends photos to beans. The callback then rebuilds beans with "empty" padding entries so every
 * date group starts at the first cell of a row. MyListAdapter maps row 0 to the header and row n
 * to beans[(n-1)*3] through beans[(n-1)*3+2], while Quan2Holder writes the header's views into
 * activity fields that the adapter, scroll listener and click handlers then use. onResume reloads
 * the data, and onActivityResult can reset to page 1, change the cover or close the screen.
 */
package com.eldero.luolong.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.beans.PhotoBean;
import com.eldero.luolong.beans.PhotoData;
import com.eldero.luolong.beans.PhotosBean;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.DateTimeUtil;
import com.eldero.luolong.utils.JsonUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.SharedpUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself so the edit, back, upload and cover views share onClick,
 * which switches on the view id.
 */
public class PhotoDetailActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.photod_edit)
    TextView photod_edit;
    @ViewInject(R.id.photod_recycler)
    RecyclerView photod_recycler;
    @ViewInject(R.id.photod_smart)
    SmartRefreshLayout photod_smart;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_ll)
    LinearLayout titlebar_ll;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    /**
     * These header views are not injected, because they live in the row-0 layout;
     * Quan2Holder.getholder assigns them when that row is inflated, and they stay null until the
     * adapter creates its first header holder.
     */
    ImageView photod_image;
    LinearLayout photod_miss;
    TextView photod_view;
    TextView photod_upload;
    TextView photod_name;
    /**
     * Album id from the launching intent, sent as "id" when listing pictures and as "pid" when
     * changing the cover.
     */
    private String id;
    private String url;
    /**
     * Side length of each square thumbnail: screen width less 50 px, split three ways, e.g. a
     * width of 1080 gives (1080 - 50) / 3 = 343.
     */
    private int width;
    /**
     * Full screen width in pixels, used for the header cover, whose height is widthBig / 4 * 3
     * with the division done first, e.g. 1080 gives 810.
     */
    private int widthBig;
    /**
     * Server page number, starting at 1; load-more increments it and refreshData resets it, and a
     * page-1 response replaces beans instead of appending.
     */
    private int page = 1;
    /**
     * When this is 0, a successful load calls notifyDataSetChanged; any other value only rebinds
     * that adapter position.
     */
    private int updateIndex = 0;
    /**
     * Display list after regrouping: real photos mixed with "empty" padding entries, read by the
     * adapter three at a time.
     */
    private ArrayList<PhotoBean> beans = new ArrayList<PhotoBean>();
    /**
     * Scratch copy that receives the padding inserts; it is copied back into beans at the end of
     * each response.
     */
    private ArrayList<PhotoBean> temp = new ArrayList<PhotoBean>();
    /**
     * Position of the current beans[i] inside temp, which runs ahead of i by the number of padding
     * entries inserted so far.
     */
    private int tempIndex = 0;
    /**
     * Photos counted so far in the current date group; its value modulo 3 tells how many cells the
     * group's last row filled.
     */
    private int chaIndex = 0;
    private int count = 0; //照片张数，不含补位的空格

    private MyListAdapter adapter;
    /**
     * Date keys that already got a heading during the current regrouping pass, so each date opens
     * exactly one group.
     */
    private ArrayList<String> times = new ArrayList<>();
    private PhotosBean bean; //相册信息
    /**
     * Opaque ARGB blue for the title bar once scrolled past the banner; trans is fully transparent
     * white, used near the top.
     */
    private int blue = 0xff36b1f7;
    private int trans = 0x00ffffff;
    private int color = trans;
    /**
     * Running vertical scroll offset, built by adding each onScrolled dy.
     */
    private int hight = 0;
    /**
     * When the intent sets "next", the first load that yields album info also opens
     * PhotoListActivity at index 0, and the flag is then cleared so later reloads do not reopen
     * it.
     */
    private boolean next = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photod);
        ViewUtils.inject(this);

        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        next = getIntent().getBooleanExtra("next", false);
        id = getIntent().getStringExtra("id");
        url = getIntent().getStringExtra("url");
        widthBig = getWindowManager().getDefaultDisplay().getWidth();
        width = (widthBig - 50) / 3;

        // initView only wires listeners; the first request is sent from onResume, which follows
        // onCreate.
        initView();
        updateIndex = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the reload when the activity is closing, e.g. after onActivityResult called finish
        // for code 1235.
        if (!isFinishing()) {
            initData();
        }
    }

    private void initView() {
        titlebar_left.setOnClickListener(this);
        photod_edit.setOnClickListener(this);
        // Each item is a whole row, either the header or three photos, so a vertical list is
        // enough; the grid comes from the row layout.
        photod_recycler.setLayoutManager(new LinearLayoutManager(this));
        photod_smart.isFast = true;
        photod_smart.setEnableHeaderTranslationContent(false);
        photod_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Stops the pull indicator at once and then reloads page 1; the network callback
                // also checks isRefreshing before finishing it.
                if (photod_smart.isRefreshing()) {
                    photod_smart.finishRefresh();
                }
                refreshData();
            }
        });
        photod_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Asks for the next page; onResponse then appends, because page is no longer 1.
                page++;
                updateIndex = 0;
                initData();
            }
        });
        // Both pull gestures start disabled here.
        photod_smart.setEnableRefresh(false);
        photod_smart.setEnableLoadmore(false);
        photod_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                hight += dy;
                // The bands by total scroll: below main_height the bar is transparent and the
                // header block shows; at or past main_banner the bar turns blue and the title text
                // replaces the header block; from half of main_banner only the visibility swaps;
                // otherwise the bar fades in as white with alpha proportional to hight.
                if (hight < CsUtil.getDimension(R.dimen.main_height)) {
                    color = trans;
                    photod_miss.setVisibility(View.VISIBLE);
                    titlebar_text.setVisibility(View.INVISIBLE);
                } else if (hight >= CsUtil.getDimension(R.dimen.main_banner)) {
                    photod_miss.setVisibility(View.INVISIBLE);
                    titlebar_text.setVisibility(View.VISIBLE);
                    color = blue;
                } else if (hight >= CsUtil.getDimension(R.dimen.main_banner) / 2f) {
                    photod_miss.setVisibility(View.INVISIBLE);
                    titlebar_text.setVisibility(View.VISIBLE);
                } else {
                    photod_miss.setVisibility(View.VISIBLE);
                    titlebar_text.setVisibility(View.INVISIBLE);
                    // Alpha grows linearly with scroll, e.g. if main_banner were 400 px, hight 100
                    // gives (255 * 100) / 400 = 63.75, cast to 63.
                    int v = (int) ((255f * hight) / CsUtil.getDimension(R.dimen.main_banner));
                    color = Color.argb(v, 255, 255, 255); // 设置背景色 为白色，透明度
                }
                // Applied on every scroll event, including the bands that only toggle visibility.
                titlebar_ll.setBackgroundColor(color);
            }
        });
    }

    /**
     * Fills the header views from bean the same way row-0 binding does; it needs the header holder
     * to exist, since those views are assigned there, and does nothing while bean is null.
     */
    private void showView() {
        if (bean != null) {
            photod_name.setText(bean.name);
            CsUtil.setGlide(bean.cover, R.mipmap.photo_bg, photod_image);
            photod_name.setText(bean.name);
            // The description is the photo count, which excludes padding, followed by a label, a
            // space and a visibility label: view equal to "0" picks photo_view1, and any other
            // value, null included, picks cand2.
            String des = count + CsUtil.getString(R.string.zone_photo1) + " ";
            if ("0".equals(bean.view)) {
                des += CsUtil.getString(R.string.photo_view1);
            } else {
                des += CsUtil.getString(R.string.cand2);
            }
            photod_view.setText(des);
        }
    }

    private void initData() {
        // Request body: the page number as text and the album id.
        Map<String, String> map = new HashMap();
        map.put("page", page + "");
        map.put("id", id);
        OkUtil.postAsyn("http://www.app-server.example/api/album/picture", map,
                new OkUtil.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // On network failure the list is emptied, so only the header row remains
                        // (getItemCount returns 1 for zero entries), and any running load or
                        // refresh indicator is stopped.
                        ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                        beans.clear();
                        if (adapter == null) {
                            adapter = new MyListAdapter();
                            photod_recycler.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        if (photod_smart.isLoading()) {
                            photod_smart.finishLoadmore();
                        }
                        if (photod_smart.isRefreshing()) {
                            photod_smart.finishRefresh();
                        }
                        Log.e("ssss", String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onResponse(String response) {
                        // Only the first page replaces content; later pages are appended after the
                        // entries already regrouped.
                        if (page == 1) {
                            beans.clear();
                        }
                        Log.e("ssss", "相册" + response);
                        try {
                            JSONObject json = new JSONObject(response);
                            // The server's msg is shown whenever present, whatever the code.
                            String msg = json.optString("msg", "");
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtil.showToastN(msg);
                            }
                            // Only code 1 with a parsed data object updates the album and photos;
                            // any other code or a missing data object turns load-more off, and a
                            // body that is not valid JSON only shows the service-error toast.
                            if (json.optInt("code") == 1) {
                                PhotoData data = JsonUtil.parseJsonToBean(response, PhotoData.class);
                                if (data != null && data.data != null) {
                                    if (data.data.album != null) {
                                        bean = data.data.album;
                                    }
                                    if (data.data.list != null) {
                                        beans.addAll(data.data.list);
                                    }
                                } else {
                                    photod_smart.setEnableLoadmore(false);
                                }
                            } else {
                                photod_smart.setEnableLoadmore(false);
                            }
                        } catch (JSONException e) {
                            ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                        }
                        // Everything from here runs after success, an error code or a parse error
                        // alike, so the adapter is refreshed with whatever beans now holds.
                        if (photod_smart.isLoading()) {
                            photod_smart.finishLoadmore();
                        }
                        if (photod_smart.isRefreshing()) {
                            photod_smart.finishRefresh();
                        }
                        temp.clear();
                        times.clear();
                        temp.addAll(beans);
                        // count is taken before padding is inserted, so it counts only real
                        // photos.
                        count = beans.size();
                        chaIndex = 0;
                        tempIndex = 0;
                        // Example with photos dated A, A, B, B, B, C: A opens with no padding; B
                        // arrives with chaIndex 2, so one "empty" goes in before it; C arrives
                        // with chaIndex 3 and needs none, giving A A _ | B B B | C.
                        for (int i = 0; i < beans.size(); i++) {
                            // The grouping key is create_time formatted with the part of the
                            // normal_time pattern before its first space, so photos sharing that
                            // formatted value form one group.
                            String create_time = DateTimeUtil.parseToString(beans.get(i).create_time, CsUtil.getString(R.string.normal_time).split(" ")[0]);
                            if (!times.contains(create_time)) {
                                // The head flag is set before padding is inserted at tempIndex, so
                                // the flagged photo moves right with the inserts and still opens
                                // its group.
                                temp.get(tempIndex).head = true;
                                times.add(create_time);
                                // Padding is added only when the previous group ended mid-row, and
                                // chaIndex 0 means this is the first group; 3 - chaIndex % 3 fills
                                // the rest of that row, e.g. chaIndex 4 adds 2.
                                if (chaIndex != 0 && chaIndex % 3 != 0) {
                                    for (int j = 0; j < (3 - chaIndex % 3); j++) {
                                        PhotoBean bean = new PhotoBean();
                                        bean.pid = "empty";
                                        // Each insert at tempIndex pushes the current photo one
                                        // slot right, so tempIndex follows it.
                                        temp.add(tempIndex, bean);
                                        tempIndex++;
                                    }
                                }
                                chaIndex = 0;
                            }
                            // Counts this photo in its group and steps past it in temp.
                            chaIndex++;
                            tempIndex++;
                        }
                        beans.clear();
                        // The padded list becomes the adapter's data.
                        beans.addAll(temp);
                        if (adapter == null) {
                            adapter = new MyListAdapter();
                            photod_recycler.setAdapter(adapter);
                        } else {
                            // With updateIndex 0, everything is redrawn.
                            if (updateIndex == 0) {
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.notifyItemChanged(updateIndex);
                            }
                        }
                        if (next && bean != null) {
                            next = false;
                            startActivity(new Intent(PhotoDetailActivity.this, PhotoListActivity.class)
                                    .putExtra("index", 0)
                                    .putExtra("user_id", bean.user_id)
                                    .putExtra("name", bean.name)
                                    .putExtra("id", id)
                                    .putExtra("url", url));
                        }
                    }
                });
    }

    /**
     * Restarts from page 1, so the next response replaces beans instead of appending to them.
     */
    private void refreshData() {
        page = 1;
        updateIndex = 0;
        initData();
    }

    /**
     * 返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches only on the result code from child screens, not the request code: 1001 reloads
        // the album, 1233 sets the cover to the returned "url" extra, and 1235 closes this screen
        // as well.
        if (resultCode == 1001) {
            refreshData();
        } else if (resultCode == 1233) {
            // Code 1233 must come with a result intent, since data is used directly.
            String url = data.getStringExtra("url");
            update(url);
        } else if (resultCode == 1235) {
            finish();
        }
    }

    /**
     * 更新相册封面
     */
    public void update(String url) {
        // Sends the album id as "pid"; cover is added only when url is non-empty, so an empty or
        // null url posts the id alone.
        Map<String, String> map = new HashMap();
        map.put("pid", id);
        if (!TextUtils.isEmpty(url)) {
            map.put("cover", url);
        }
        OkUtil.postAsyn("http://www.app-server.example/api/album/setting", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e("update: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg", "");
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastN(msg);
                    }
                    // On code 1 the album reloads from page 1, so the header picks up the new
                    // cover.
                    if (json.optInt("code") == 1) {
                        refreshData();
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is hidden before any action, using the title text's window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 隐藏软键盘
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.photod_edit: //编辑
                // Opens the album editor in edit mode; what comes back is handled in
                // onActivityResult by result code.
                startActivityForResult(new Intent(PhotoDetailActivity.this, PhotoCreateActivity.class)
                        .putExtra("isCreate", false)
                        .putExtra("id", id), 1234);
                break;
            case R.id.titlebar_left: //返回
                finish();
                break;
            // This listener is attached while row 0 is being bound.
            case R.id.photod_upload: //上传
                startActivityForResult(new Intent(PhotoDetailActivity.this, PhotoUploadActivity.class)
                        .putExtra("id", id), 3001);
                break;
            // The cover listener is attached only for the album owner; this copies every
            // non-padding photo into PhotoCreateActivity's shared static list, clearing it first,
            // then opens the upload screen with isReturn set.
            case R.id.photod_image:
                if (beans != null) {
                    PhotoCreateActivity.beans.clear();
                    for (PhotoBean b : beans) {
                        if (!"empty".equals(b.pid)) {
                            PhotoCreateActivity.beans.add(b);
                        }
                    }
                }
                startActivityForResult(new Intent(PhotoDetailActivity.this, PhotoUploadActivity.class)
                        .putExtra("isReturn", true), 1234);
                break;
        }
    }

    /**
     * Row count is one header plus one row per three entries in beans, padding included.
     */
    public class MyListAdapter<T> extends RecyclerView.Adapter<Quan2Holder> {
        @Override
        public Quan2Holder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            Quan2Holder holder;
            if (viewType == 0) {
                View quanView = View.inflate(PhotoDetailActivity.this, R.layout.view_phototop, null);
                holder = new Quan2Holder(viewType, quanView);
            } else {
                View quanView = View.inflate(PhotoDetailActivity.this, R.layout.item_photod_list, null);
                holder = new Quan2Holder(viewType, quanView);
            }
            return holder;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            // Rounding up: 7 entries give 7 / 3 + 2 = 4 rows (the header and three photo rows), 6
            // give 6 / 3 + 1 = 3, and an empty list gives 1, the header only.
            return beans.size() % 3 == 0 ? (beans.size() / 3 + 1) : (beans.size() / 3 + 2);
        }

        @Override
        public int getItemViewType(int position) {
            // Row 0 uses the header layout; every other row uses the three-cell layout.
            return position == 0 ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(Quan2Holder holder, final int position) {
            // The logged-in user's id from shared preferences, compared with the album owner's id
            // to decide whether upload, edit and cover actions are offered.
            String user_id = SharedpUtil.getString(KeyBean.user_id, "");//缓存中用户id
            if (position == 0) { //头部
                // The header views are activity fields filled by Quan2Holder, so this binding
                // writes to them directly rather than through holder.
                photod_upload.setOnClickListener(PhotoDetailActivity.this);
                if (bean != null) {
                    CsUtil.setGlide(bean.cover, R.mipmap.photo_bg, photod_image);
                    photod_name.setText(bean.name);
                    String des = count + CsUtil.getString(R.string.zone_photo1) + " ";
                    if ("0".equals(bean.view)) {
                        des += CsUtil.getString(R.string.photo_view1);
                    } else {
                        des += CsUtil.getString(R.string.cand2);
                    }
                    photod_view.setText(des);
                }
                // A null bean or a null owner id counts as not the owner.
                if (bean != null && bean.user_id != null && bean.user_id.equals(user_id)) {
                    photod_upload.setVisibility(View.VISIBLE);
                    photod_edit.setVisibility(View.VISIBLE);
                    photod_image.setOnClickListener(PhotoDetailActivity.this);
                } else {
                    photod_upload.setVisibility(View.GONE);
                    photod_edit.setVisibility(View.GONE);
                }
            } else {
                // Holders are recycled, so the title and all cells are hidden first and shown
                // again only for real photos; padding and cells past the end stay hidden.
                holder.title.setVisibility(View.GONE);
                holder.image1.setVisibility(View.GONE);
                holder.image2.setVisibility(View.GONE);
                holder.image3.setVisibility(View.GONE);
                // E.g. position 2 reads beans[3], beans[4] and beans[5].
                final int index = (position - 1) * 3; //第0行是头部，每行三张
                if (beans.size() > index) {
                    final PhotoBean bean1 = beans.get(index);
                    if (!"empty".equals(bean1.pid)) {
                        // Only the first cell can carry a date title, which works because padding
                        // makes every group start at a row's first cell.
                        if (bean1.head) {
                            holder.title.setVisibility(View.VISIBLE);
                            holder.title.setText(DateTimeUtil.parseToString(bean1.create_time, CsUtil.getString(R.string.normal_time).split(" ")[0]));
                        }
                        CsUtil.setGlide(bean1.url, R.mipmap.default_image, holder.image1);
                        holder.image1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each cell passes the row's start index, counted with padding,
                                // together with its own bean.
                                imageClick(index, bean1);
                            }
                        });
                        holder.image1.setVisibility(View.VISIBLE);
                    }
                }
                if (beans.size() > (index + 1)) {
                    final PhotoBean bean2 = beans.get(index + 1);
                    if (!"empty".equals(bean2.pid)) {
                        CsUtil.setGlide(bean2.url, R.mipmap.default_image, holder.image2);
                        holder.image2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                imageClick(index, bean2);
                            }
                        });
                        holder.image2.setVisibility(View.VISIBLE);
                    }
                }
                if (beans.size() > (index + 2)) {
                    final PhotoBean bean3 = beans.get(index + 2);
                    if (!"empty".equals(bean3.pid)) {
                        CsUtil.setGlide(bean3.url, R.mipmap.default_image, holder.image3);
                        holder.image3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                imageClick(index, bean3);
                            }
                        });
                        holder.image3.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * A url ending in ".mp4" opens the video player with the url as both file path and thumbnail;
     * any other url opens the photo pager with the album owner's id, the clicked photo's id and
     * the header's current name text.
     */
    private void imageClick(int index, PhotoBean b) {
        // This local string shadows the temp list field.
        String temp = b.url;
        if (temp.endsWith(".mp4")) {
            Intent intent = new Intent(this, VideoUrlActivity.class);
            intent.putExtra("filePath", temp);
            intent.putExtra("thumb", temp);
            intent.putExtra("user_id", SharedpUtil.getString(KeyBean.user_id, ""));
            startActivity(intent);
        } else {
            // "user_id" comes from the album field bean, not from the clicked photo b.
            startActivity(new Intent(PhotoDetailActivity.this, PhotoListActivity.class)
                    .putExtra("index", index)
                    .putExtra("user_id", bean.user_id)
                    .putExtra("photoId", b.id)
                    .putExtra("name", photod_name.getText().toString())
                    .putExtra("id", id));
        }
    }

    /**
     * 内部类  圈子2Holder  初始化控件
     */
    public class Quan2Holder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView image1;
        public ImageView image2;
        public ImageView image3;

        /**
         * The viewType from onCreateViewHolder decides which layout's views getholder looks up.
         */
        public Quan2Holder(int viewType, View convertView) {
            super(convertView);
            getholder(viewType, convertView);
        }

        /**
         * For the header type this assigns the activity's header fields rather than the holder's
         * own, so each new header holder repoints them and its title and image fields stay null.
         */
        public void getholder(int viewType, View convertView) {
            if (viewType == 0) {
                photod_image = (ImageView) convertView.findViewById(R.id.photod_image);
                photod_miss = (LinearLayout) convertView.findViewById(R.id.photod_miss);
                photod_name = (TextView) convertView.findViewById(R.id.photod_name);
                photod_view = (TextView) convertView.findViewById(R.id.photod_view);
                photod_upload = (TextView) convertView.findViewById(R.id.photod_upload);
                // The cover spans the full width at a 4:3 ratio.
                photod_image.setLayoutParams(new LinearLayout.LayoutParams(widthBig, widthBig / 4 * 3));
            } else {
                title = (TextView) convertView.findViewById(R.id.photod_title);
                image1 = (ImageView) convertView.findViewById(R.id.photod_image1);
                image2 = (ImageView) convertView.findViewById(R.id.photod_image2);
                image3 = (ImageView) convertView.findViewById(R.id.photod_image3);
                // Each cell is a width-by-width square, so three fit across with the leftover 50
                // px for spacing.
                image1.setLayoutParams(new LinearLayout.LayoutParams(width, width));
                image2.setLayoutParams(new LinearLayout.LayoutParams(width, width));
                image3.setLayoutParams(new LinearLayout.LayoutParams(width, width));
            }
        }
    }
}
