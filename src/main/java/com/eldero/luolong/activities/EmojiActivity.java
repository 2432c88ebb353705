/*
 * Shows the user's saved emoji as a three-column grid whose final cell is an add tile, and keeps
 * that grid in step with the server. initData posts the current page and fills the shared list,
 * which the inner adapter reads. The add tile launches SCPActivity for a result; onActivityResult
 * picks the chosen file, upload sends it, and add registers the returned value as an emoji, while
 * delete removes an entry by id. A successful add or delete sets result 2222 and calls initData
 * again, so the grid is rebuilt from the server rather than edited in place.
 */
package com.eldero.luolong.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.beans.EveryData;
import com.eldero.luolong.camera.CameraActivity;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.JsonUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.PopupUtil;
import com.eldero.luolong.utils.ToastUtil;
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

public class EmojiActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;

    @ViewInject(R.id.list_smart)
    SmartRefreshLayout list_smart;
    @ViewInject(R.id.list_recycler)
    RecyclerView list_recycler;

    /**
     * Side length in pixels of each grid image, derived once in onCreate from the display width
     * and read by every MyRecycleHolder when it sizes its photo.
     */
    private int cellWidth;/* 计算imageview的宽高 */
    /**
     * Page number sent with each list request; initData treats 1 as a fresh load that replaces the
     * list, and pull-to-refresh resets it to 1.
     */
    private int page = 1;
    /**
     * Emoji returned by the server, in server order; the adapter shows one cell per entry plus the
     * trailing add tile.
     */
    ArrayList<EveryData.EveryBean> list = new ArrayList<>();
    MyRecyclerAdapter adapter = new MyRecyclerAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // Fields annotated with ViewInject stay null until this injection runs, so it must come
        // after setContentView and before initView touches any of them.
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        cellWidth = getWindowManager().getDefaultDisplay().getWidth();
        // Splits the screen width minus 60 pixels into three columns, e.g. a 1080-pixel display
        // gives (1080 - 60) / 3 = 340; integer division drops any remainder.
        cellWidth = (cellWidth - 60) / 3;
        initView();
        initData();
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.chat_emoji));
        titlebar_left.setOnClickListener(this);
        list_smart.setEnableHeaderTranslationContent(false);
        list_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh restarts from the first page so initData replaces the list
                // instead of appending to it.
                page = 1;
                initData();
            }
        });
        list_smart.setEnableRefresh(true);
        list_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                page++;
            }
        });
        // Load-more is switched off, so only the first load and pull-to-refresh fetch data.
        list_smart.setEnableLoadmore(false);
        list_recycler.setLayoutManager(new GridLayoutManager(this, 3));
        list_recycler.setAdapter(adapter);
        // Padding is given in raw pixels, so it does not scale with screen density.
        list_recycler.setPadding(20, 10, 20, 10);
    }

    private void initData() {
        // The loading dialog opened here is closed first in both the error and response callbacks.
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        OkUtil.postAsyn("https://www.app-server.example/api/user/emoji", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                closeDialog();
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                // A failed first-page load empties the grid down to the add tile rather than
                // leaving entries from an earlier load.
                if (page == 1) {
                    list.clear();
                }
                adapter.notifyDataSetChanged();
                // Each indicator is finished only if active, since the first load from onCreate
                // starts neither of them.
                if (list_smart.isRefreshing()) {
                    list_smart.finishRefresh();
                }
                if (list_smart.isLoading()) {
                    list_smart.finishLoadmore();
                }
            }

            @Override
            public void onResponse(String response) {
                closeDialog();
                // Page 1 replaces the list; any higher page would be appended to it.
                if (page == 1) {
                    list.clear();
                }
                CsUtil.e(response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    // Only code 1 counts as success; any other code shows the server's msg when it
                    // has one and leaves the list as cleared above.
                    if (json.optInt("code") == 1) {
                        EveryData data = JsonUtil.parseJsonToBean(response, EveryData.class);
                        // A success reply whose bean or data array is null adds nothing and shows
                        // a data-error toast.
                        if (data != null && data.data != null) {
                            list.addAll(data.data);
                        } else {
                            ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                        }
                    } else {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToastN(msg);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON lands here; the list stays as cleared above, so a failed
                    // page-1 reload shows only the add tile.
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
                if (list_smart.isRefreshing()) {
                    list_smart.finishRefresh();
                }
                if (list_smart.isLoading()) {
                    list_smart.finishLoadmore();
                }
                // Notified after the list is final, so the grid shows the cleared and appended
                // states in one pass.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard on any click before acting on it.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on the result code, not the request code: 3020 carries a path in the filePath
        // extra, 3021 takes the first entry of CameraActivity's static selection list.
        if (resultCode == 3020) {
            String filePath = data.getStringExtra("filePath");
            if (TextUtils.isEmpty(filePath)) {
                ToastUtil.showToastN("读取失败");
            } else {
                upload(filePath);
            }
        } else if (resultCode == 3021) {
            String filePath = CameraActivity.selectList.get(0);
            // Clearing the shared static list right after reading it keeps this selection from
            // being read again by a later result.
            CameraActivity.selectList.clear();
            upload(filePath);
        }
    }

    public void upload(String filePath) {
        showLoading();
        // 上传接口
        Map<String, String> map = new HashMap<>();
        // Only the .mp4 suffix is sent as video; every other file is labeled image.
        if (filePath.endsWith(".mp4")) {
            map.put("filetype", "video");
        } else {
            map.put("filetype", "image");
        }
        try {
            // Sends the file as multipart field file together with the filetype parameter; an
            // IOException from postAsyn is caught below and closes the dialog opened above.
            OkUtil.postAsyn("https://www.app-server.example/api/public/upload", new OkUtil.ResultCallback<String>() {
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
                    // An empty reply ends silently once the dialog is closed.
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject json = new JSONObject(response);
                            String msg = json.optString("msg");
                            String data = json.optString("data");
                            // On code 1 the data field is passed to add, which registers it as an
                            // emoji; an empty data field ends the chain here with no message.
                            if (json.optInt("code") == 1) {
                                if (!TextUtils.isEmpty(data)) {
                                    add(data);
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
            closeDialog();
            ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
        }
    }

    /**
     * Registers an uploaded file's URL as an emoji; an empty URL sends nothing, and on code 1 it
     * sets result 2222 for the caller and reloads the grid through initData.
     */
    private void add(String url) {
        if (!TextUtils.isEmpty(url)) {
            showLoading();
            Map<String, String> map = new HashMap<>();
            map.put("url", url);
            OkUtil.postAsyn("https://www.app-server.example/api/user/add_emoji", map, new OkUtil.ResultCallback<String>() {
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
                        // The server's msg is shown on success and failure alike.
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToastN(msg);
                        }
                        if (json.optInt("code") == 1) {
                            setResult(2222);
                            initData();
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
     * Works like add but posts the emoji id; an empty id sends nothing, and success likewise sets
     * result 2222 and reloads the grid.
     */
    private void delete(String id) {
        if (!TextUtils.isEmpty(id)) {
            showLoading();
            Map<String, String> map = new HashMap<>();
            map.put("id", id);
            OkUtil.postAsyn("https://www.app-server.example/api/user/del_emoji", map, new OkUtil.ResultCallback<String>() {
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
                        if (json.optInt("code") == 1) {
                            setResult(2222);
                            initData();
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
     * Binds list entries to grid cells and appends one extra cell, the add tile, after them.
     */
    public class MyRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder> {
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(EmojiActivity.this).inflate(R.layout.item_photo, parent, false);
            // viewType is 0 for every cell, since getItemViewType returns 0.
            MyRecycleHolder holder = new MyRecycleHolder(viewType, view);
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(final MyRecycleHolder holder, final int position) {
            // The click listener is set on every cell but acts only on the add tile, where it
            // opens SCPActivity for a result with request code 3020.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == getItemCount() - 1) {
                        startActivityForResult(new Intent(EmojiActivity.this, SCPActivity.class)
                                .putExtra("isVideo", 2).putExtra("max", 1).putExtra("info",
                                        CsUtil.getString(R.string.emoji_add)).putExtra("action", 2), 3020);
                    }
                }
            });
            // Recycled holders may have shown an emoji before, so the video badge and delete
            // button are hidden first and shown again only where needed.
            holder.video.setVisibility(View.GONE);
            holder.delete.setVisibility(View.GONE);
            // The add tile is the position one past the last list entry; e.g. with two emoji,
            // positions 0 and 1 bind entries and position 2 is the add tile.
            if (position == getItemCount() - 1) {
                CsUtil.setGlide(R.mipmap.jiahaohui, R.mipmap.jiahaohui, holder.image);
            } else {
                final EveryData.EveryBean bean = list.get(position);
                String path = bean.url;
                // Entries ending in .mp4 show the video badge over their thumbnail.
                if (path.endsWith(".mp4")) {
                    holder.video.setVisibility(View.VISIBLE);
                }
                if (path.contains("http://")) {
                    CsUtil.setGlide(path, R.mipmap.default_image, holder.image);
                } else {
                    CsUtil.setGlide(new File(path), R.mipmap.default_image, holder.image);
                }
                holder.delete.setVisibility(View.VISIBLE);
                // Deleting asks for confirmation in a popup anchored to the delete button; only
                // its confirm action closes the popup and calls delete with this entry's id.
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupUtil.showLogoutView(EmojiActivity.this, CsUtil.getString(R.string.emoji_des)
                                , CsUtil.getString(R.string.delete), CsUtil.getString(R.string.no), holder.delete, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PopupUtil.closePopup();
                                        delete(bean.id);
                                    }
                                });
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // One more than the list size for the add tile, so an empty list still shows a single
            // cell.
            return list.size() + 1;
        }
    }

    /**
     * Holds the photo, video badge and delete views of one grid cell.
     */
    public class MyRecycleHolder extends RecyclerView.ViewHolder {

        ImageView image, video, delete;

        public MyRecycleHolder(int viewType, View convertView) {
            super(convertView);
            getholder(viewType, convertView);
        }

        public void getholder(int viewType, View convertView) {
            image = (ImageView) convertView.findViewById(R.id.photo_image);
            video = (ImageView) convertView.findViewById(R.id.photo_video);
            delete = (ImageView) convertView.findViewById(R.id.photo_delete);
            // Sizes the photo to cellWidth + 1 by cellWidth, e.g. 341 by 340 pixels when cellWidth
            // is 340.
            image.setLayoutParams(new FrameLayout.LayoutParams(cellWidth + 1, cellWidth));
        }
    }
}
