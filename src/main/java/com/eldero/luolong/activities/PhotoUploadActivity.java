/*
 * Lets the user pick local pictures or a video, shows them in a three-column grid, uploads each
 * file one at a time and then posts the returned references to the album endpoint. The list photos
 * drives the grid; in normal mode it ends with an "add" placeholder cell. Picks made in other
 * screens come back through onActivityResult, which rebuilds photos from the static
 * CameraActivity.selectList. upload() and its callback form a loop: each success appends the
 * server reference to urls and calls upload() again until every file has one, and then submit()
 * sends them all. With isReturn set, the grid instead lists the URLs from
 * PhotoCreateActivity.beans, and a tap hands the chosen URL back to the caller.
 */
package com.eldero.luolong.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.eldero.luolong.camera.CameraActivity;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.OkUtil;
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

public class PhotoUploadActivity extends BaseActivity implements View.OnClickListener {


    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;
    @ViewInject(R.id.titlebar_rightt)
    TextView titlebar_rightt;
    @ViewInject(R.id.titlebar_ll)
    LinearLayout titlebar_ll;

    @ViewInject(R.id.photod_edit)
    TextView photod_edit;

    @ViewInject(R.id.list_recycler)
    RecyclerView list_recycler;
    @ViewInject(R.id.list_smart)
    SmartRefreshLayout list_smart;
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;

    /**
     * width is the cell width in pixels: the screen width less 50, split over three columns; e.g.
     * 1080 gives (1080 - 50) / 3 = 343.
     */
    private int width, widthBig;
    /**
     * When true, the screen picks among already uploaded URLs instead of uploading; the value is
     * read once from the intent in onCreate.
     */
    private boolean isReturn = false;
    private int index = 0;//添加的位置
    private MyListAdapter adapter = new MyListAdapter();
    /**
     * Grid contents in display order: local file paths (or remote URLs in isReturn mode), plus the
     * literal "add" entry for the add cell.
     */
    private ArrayList<String> photos = new ArrayList();

    /**
     * Server references for uploaded files, in the same order as photos. Its size is the position
     * of the next file to upload, so entries kept after a failed upload let a retry resume where
     * it stopped.
     */
    private ArrayList<String> urls = new ArrayList();
    /**
     * Sent as pid when the uploaded references are submitted.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ViewUtils.inject(this);

        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        id = getIntent().getStringExtra("id");
        isReturn = getIntent().getBooleanExtra("isReturn", false);
        widthBig = getWindowManager().getDefaultDisplay().getWidth();
        width = (widthBig - 50) / 3;
        // selectList is static and shared with the picker screens, so it is emptied here and in
        // onDestroy; this keeps one visit's picks out of the next.
        CameraActivity.selectList.clear();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CameraActivity.selectList.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        if (isReturn) {
            photos.clear();
            titlebar_text.setText(CsUtil.getString(R.string.photo_setfirst));
            titlebar_rightt.setVisibility(View.GONE);
            // No "add" cell is appended in this mode, so nothing new can be picked.
            for (int i = 0; i < PhotoCreateActivity.beans.size(); i++) {
                photos.add(PhotoCreateActivity.beans.get(i).url);
            }
            adapter.notifyDataSetChanged();
        } else {
            titlebar_text.setText(CsUtil.getString(R.string.photo_upload));
            titlebar_rightt.setVisibility(View.VISIBLE);
            // Normal mode starts with only the add cell, so the grid shows a single tile.
            photos.add("add");
        }
        titlebar_rightt.setText(CsUtil.getString(R.string.upload_files));
        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);

        list_recycler.setLayoutManager(new GridLayoutManager(PhotoUploadActivity.this, 3));
        list_recycler.setAdapter(adapter);

        list_smart.isFast = true;
        list_smart.setEnableHeaderTranslationContent(false);
        // Load-more and refresh are both switched off; the listeners set below do nothing.
        list_smart.setEnableLoadmore(false);
        list_smart.setEnableRefresh(false);
        list_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

            }
        });
        list_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {

            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode alone; a 3020 result carries one path in the filePath extra.
        if (resultCode == 3020) {
            String filePath = data.getStringExtra("filePath");
            if (TextUtils.isEmpty(filePath)) {
                ToastUtil.showToastN("读取失败");
            } else {
                // A video replaces all earlier picks; the "add" cell stays after it.
                if(filePath.endsWith(".mp4")){
                    photos.clear();
                    photos.add("add");
                    index = 0;
                    CameraActivity.selectList.clear();
                }
                // index is the position of the add cell that was tapped, so the new file goes just
                // before it; e.g. [a.jpg, add] with index 1 becomes [a.jpg, new, add]. After a
                // video, index 0 gives [video, add].
                photos.add(index, filePath);
                CameraActivity.selectList.add(filePath);
                adapter.notifyDataSetChanged();
            }
        } else if (resultCode == 3021) {
            // This and the next two branches replace the grid with whatever the other screen left
            // in selectList, followed by the add cell.
            photos.clear();
            showLoading();
            for (int i = 0; i < CameraActivity.selectList.size(); i++) {
                photos.add(CameraActivity.selectList.get(i));
            }
            photos.add("add");
            closeDialog();
            adapter.notifyDataSetChanged();
        } else if (resultCode == 3022) {
            photos.clear();
            for (int i = 0; i < CameraActivity.selectList.size(); i++) {
                photos.add(CameraActivity.selectList.get(i));
            }
            photos.add("add");
            adapter.notifyDataSetChanged();
        } else if (resultCode == 1237) {
            photos.clear();
            for (int i = 0; i < CameraActivity.selectList.size(); i++) {
                photos.add(CameraActivity.selectList.get(i));
            }
            photos.add("add");
            adapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.titlebar_right:
                upload();
                break;
            default:
                break;
        }
    }

    //逐个上传文件，全部上传完后再提交
    public void upload() {
        // Each call starts at most one upload; the response callback calls this method again, so
        // the loop ends either in submit() or at the first error.
        if (photos.size() > 0) {
            showLoading();
            // photos ends with the add entry, so urls.size() == photos.size() - 1 means every real
            // file has a reference. E.g. [a.jpg, b.mp4, add] submits once urls holds two entries;
            // before that, photos.get(urls.size()) is the first file still without one.
            if (urls.size() == photos.size() - 1) {
                submit();
            } else {
                upload(photos.get(urls.size()), photos);
            }
        } else {
            ToastUtil.showToastN(CsUtil.getString(R.string.please_choose) + CsUtil.getString(R.string.create_p1));
        }
    }

    //上传一张图片
    public void upload(String filePath, final ArrayList<String> fileList) {
        Map<String, String> map = new HashMap<>();
        // The file kind comes from the extension only: a path ending in .mp4 is sent as video,
        // anything else as image.
        if (filePath.endsWith(".mp4")) {
            map.put("filetype", "video");
        } else {
            map.put("filetype", "image");
        }
        try {
            OkUtil.postAsyn("http://www.photoapp.example/api/public/upload", new OkUtil.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    closeDialog();
                    CsUtil.e("上传图片" + e.getMessage());
                    ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                }

                @Override
                public void onResponse(String response) {
                    CsUtil.e("上传图片" + response);
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject json = new JSONObject(response);
                            String msg = json.optString("msg");
                            String data = json.optString("data");
                            // Only code 1 with non-empty data advances the loop, and the loading
                            // dialog stays up while the next file uploads; other codes close the
                            // dialog and show the server's msg.
                            if (json.optInt("code") == 1) {
                                if (!TextUtils.isEmpty(data)) {
                                    urls.add(data);
                                    upload();
                                }
                            } else {
                                closeDialog();
                                ToastUtil.showToastN(msg);
                            }
                        } catch (JSONException e) {
                            closeDialog();
                            ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                        }
                    }
                }
            }, new File(filePath), "file", map);
        } catch (IOException e) {
            ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
        }
    }

    //提交给我们后台
    private void submit() {
        // Joins the references with commas, e.g. [u1, u2] gives "u1,u2"; the empty check keeps a
        // comma off the front of the first entry.
        String ids = "";
        for (int i = 0; i < urls.size(); i++) {
            if (TextUtils.isEmpty(ids)) {
                ids = urls.get(i);
            } else {
                ids = ids + "," + urls.get(i);
            }
        }
        Map<String, String> map = new HashMap<>();
        map.put("pid", id);
        map.put("picture", ids);
        OkUtil.postAsyn("http://www.photoapp.example/api/album/add_picture", map, new OkUtil.ResultCallback<String>() {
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
                    // The server's msg is shown whether or not the call succeeded.
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastN(msg);
                    }
                    // On code 1 the caller gets result code 1001 and the screen closes; any other
                    // code leaves the screen open so the user can try again.
                    if (json.optInt("code") == 1) {
                        setResult(1001);
                        finish();
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    /**
     * Binds one cell per entry of photos, all with the same view type.
     */
    public class MyListAdapter<T> extends RecyclerView.Adapter<UploadHolder> {

        @Override
        public UploadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View quanView = View.inflate(PhotoUploadActivity.this, R.layout.item_photo, null);
            return new UploadHolder(viewType, quanView);
        }


        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }


        @Override
        public void onBindViewHolder(UploadHolder holder, final int position) {
            final String path = photos.get(position);
            // Only paths ending in .mp4 show the video badge.
            if (!TextUtils.isEmpty(path) && path.endsWith(".mp4")) {
                holder.video.setVisibility(View.VISIBLE);
            } else {
                holder.video.setVisibility(View.GONE);
            }
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In isReturn mode any tap returns that cell's url under result code 1233.
                    // Otherwise the add cell stores its position in index for onActivityResult and
                    // opens the picker, while a file cell opens DeleteImage.
                    if (isReturn) {
                        setResult(1233, new Intent().putExtra("url", path));
                        finish();
                    } else {
                        if ("add".equals(photos.get(position))) {
                            index = position;
                            startActivityForResult(new Intent(PhotoUploadActivity.this, SCPActivity.class).putExtra("isVideo", 2), 3020);
                        } else {
                            startActivityForResult(new Intent(PhotoUploadActivity.this, DeleteImage.class), 1234);
                        }
                    }
                }
            });

            if ("add".equals(path)) {
                // Local picks load as File objects; in isReturn mode the entries are URLs and load
                // as strings.
                CsUtil.setGlide(R.mipmap.jiahaohui, R.mipmap.jiahaohui, holder.image);
            } else {
                if (!isReturn) {
                    CsUtil.setGlide(new File(path), R.mipmap.default_image, holder.image);
                    holder.delete.setVisibility(View.GONE);
                    holder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes the path from both lists so selectList stays in step with
                            // the grid. If photos becomes empty, the add cell is restored so
                            // picking is still possible.
                            CameraActivity.selectList.remove(photos.get(position));
                            photos.remove(position);
                            if (photos.size() == 0) {
                                photos.add("add");
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    CsUtil.setGlide(path, R.mipmap.default_image, holder.image);
                }
            }

        }

    }

    /**
     * Holds the image, video badge and delete icons of one item_photo cell, and sizes the image to
     * width + 1 by width pixels from the activity's computed cell width.
     */
    public class UploadHolder extends RecyclerView.ViewHolder {
        ImageView image, video, delete;

        public UploadHolder(int viewType, View convertView) {
            super(convertView);
            getholder(viewType, convertView);
        }

        public void getholder(int viewType, View convertView) {
            image = convertView.findViewById(R.id.photo_image);
            video = convertView.findViewById(R.id.photo_video);
            delete = convertView.findViewById(R.id.photo_delete);
            image.setLayoutParams(new FrameLayout.LayoutParams(width + 1, width));
        }
    }
}
