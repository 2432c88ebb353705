/*
 * Builds a post from typed text, pictures or one video, a place and a visibility choice, then
 * sends it in two stages. Picked media paths live in the static CameraActivity.selectList, which
 * other screens such as DeleteImage also edit; photos mirrors that list for the grid and is
 * rebuilt from it when a child screen returns. On submit, files are uploaded one at a time, each
 * server path returned is queued in urls, and submit() posts the form only once selectList has
 * been drained. Results from child screens are told apart by result code, not request code.
 */
package com.eldero.luolong.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eldero.cs.other.EmojiTextWatcher;
import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.camera.CameraActivity;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.FileUtils;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.SharedpUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发朋友圈
 */
public class CreateActivity extends BaseActivity implements OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;

    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;

    @ViewInject(R.id.titlebar_lefti)
    ImageView titlebar_lefti;

    @ViewInject(R.id.titlebar_leftt)
    TextView titlebar_leftt;

    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;

    @ViewInject(R.id.titlebar_rightt)
    TextView titlebar_rightt;

    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;

    @ViewInject(R.id.create_scroll)
    ScrollView create_scroll;


    @ViewInject(R.id.create_content)
    EditText create_content;

    @ViewInject(R.id.create_photo)
    LinearLayout create_photo;

    @ViewInject(R.id.create_video)
    LinearLayout create_video;

    @ViewInject(R.id.create_photos)
    GridView create_photos;

    @ViewInject(R.id.create_addressll)
    LinearLayout create_addressll;

    @ViewInject(R.id.create_address)
    TextView create_address;

    @ViewInject(R.id.create_canll)
    LinearLayout create_canll;

    @ViewInject(R.id.create_can)
    TextView create_can;

    /**
     * Side length in pixels of each grid thumbnail, set once in onCreate from the screen width.
     */
    private int photoSize;

    /**
     * Position in photos where the next single pick from the picker is inserted; the grid's add
     * cell sets it to its own position.
     */
    private int index = 0;

    /**
     * Visibility choice from WhoCanActivity: 1, 2 and 3 pick the cant2..cant4 labels, and any
     * other value means the default cant1.
     */
    private int can = 0;

    /**
     * Non-zero for a zone post: the title changes, the who-can row is hidden, and the value is
     * sent as the zone field.
     */
    private int zone = 0;

    /**
     * User list returned by WhoCanActivity; it is sent only when can is 2 or 3.
     */
    private String users = "";

    /*获取的图片路径*/
    private ArrayList<String> photos = new ArrayList<String>();

    /**
     * Server paths of files uploaded so far, in upload order. It is never cleared here, so a
     * submit retried after a failed upload keeps the earlier paths and uploads only what is still
     * left in selectList.
     */
    private LinkedList<String> urls = new LinkedList<String>();

    /**
     * Grid adapter; it reads photos directly, so each change to photos must be followed by
     * notifyDataSetChanged.
     */
    private MGridAdapter adapter = new MGridAdapter();

    /**
     * Form fields for the post request, cleared at each submit; LinkedHashMap keeps files[0],
     * files[1] and so on in insertion order.
     */
    private Map<String, String> map = new LinkedHashMap<String, String>();

    /**
     * Place label shown under the text; it starts as the address_none string, and while it still
     * equals that string no location is sent.
     */
    private String location;
    /**
     * Coordinates from AddressActivity; both must be non-empty for the location fields to be sent.
     */
    private String lat;
    private String lng;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        zone = getIntent().getIntExtra("zone", 0);
        photoSize = getWindowManager().getDefaultDisplay().getWidth();
        // Leaves 200 px for spacing and splits the rest into three columns, for example (1080 -
        // 200) / 3 = 293 px.
        photoSize = (photoSize - 200) / 3;
        create_photos.setNumColumns(3);// 设置九宫格展示列数
        create_photos.setAdapter(adapter);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // selectList is static and outlives this screen, so it is emptied here to keep old picks
        // out of the next post.
        CameraActivity.selectList.clear();
    }

    @Override
    public void onClick(View v) {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before every click is handled, so it does not cover the picker,
        // dialog or next screen.
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:

                String content = create_content.getText().toString();
                // With no text and no media the screen just closes; otherwise showOver asks before
                // discarding the draft.
                if (TextUtils.isEmpty(content.trim()) && CameraActivity.selectList.size() <= 0) {
                    finish();
                } else {
                    showOver();
                }
                break;
            case R.id.titlebar_right:
                addData();
                break;
            case R.id.create_photo:
                // 已选视频时不再添加图片
                if (CameraActivity.selectList.size() == 1 && CameraActivity.selectList.get(0).endsWith(".mp4")) {

                } else {
                    // Opens the picker in picture mode (isVideo 2) with labels for the album and
                    // camera choices.
                    startActivityForResult(new Intent(this, SCPActivity.class).putExtra("isVideo", 2).putExtra("photo", CsUtil.getString(R.string.create_p1)).putExtra("camera", CsUtil.getString(R.string.create_p2)), 3020);
                }
                break;
            case R.id.create_video:
                // Video mode (isVideo 1); a video that comes back replaces every earlier pick in
                // onActivityResult.
                startActivityForResult(new Intent(this, SCPActivity.class).putExtra("isVideo", 1).putExtra("photo", CsUtil.getString(R.string.create_v1)).putExtra("camera", CsUtil.getString(R.string.create_v2)), 3020);
                break;
            case R.id.create_addressll:
                startActivityForResult(new Intent(this, AddressActivity.class).putExtra("address", create_address.getText().toString()), 1234);
                break;
            case R.id.create_canll:
                // Passes the current choice so WhoCanActivity can show it; its answer comes back
                // with result code 1235.
                startActivityForResult(new Intent(this, WhoCanActivity.class).putExtra("type", can).putExtra("users", users), 1234);
                break;
        }
    }

    private void initView() {

        // A zone post has no who-can row, so can stays 0 and submit sends view 0.
        if (zone == 0) {
            titlebar_text.setText(CsUtil.getString(R.string.create_title));
        } else {
            titlebar_text.setText(CsUtil.getString(R.string.zone_create));
            create_canll.setVisibility(View.GONE);
        }

        titlebar_rightt.setText(CsUtil.getString(R.string.create_submit));
        titlebar_rightt.setVisibility(View.VISIBLE);
        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);
        create_photo.setOnClickListener(this);
        create_video.setOnClickListener(this);
        create_addressll.setOnClickListener(this);
        create_canll.setOnClickListener(this);
        create_content.setHintTextColor(CsUtil.getColor(R.color.main_grad));
        photos.clear();
        // Both lists start empty so the grid and the shared selectList agree from the first pick.
        CameraActivity.selectList.clear();

        create_content.addTextChangedListener(new EmojiTextWatcher(create_content));
        location = CsUtil.getString(R.string.address_none);
        create_address.setText(location);
        showCan();

    }

    /**
     * Maps can to its label: 1 gives cant2, 2 gives cant3, 3 gives cant4, and any other value
     * gives cant1.
     */
    private void showCan() {
        if (can == 1) {
            create_can.setText(CsUtil.getString(R.string.cant2));
        } else if (can == 2) {
            create_can.setText(CsUtil.getString(R.string.cant3));
        } else if (can == 3) {
            create_can.setText(CsUtil.getString(R.string.cant4));
        } else {
            create_can.setText(CsUtil.getString(R.string.cant1));
        }
    }

    /**
     * Confirm dialog; only its yes button is wired here, and it closes the dialog and then the
     * screen.
     */
    private void showOver() {
        showYesNo(CsUtil.getString(R.string.create_back), new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3020 brings one file path from the picker. An .mp4 first clears both lists, so a video
        // always stands alone.
        if (resultCode == 3020) {
            String filePath = data.getStringExtra("filePath");
            if (TextUtils.isEmpty(filePath)) {
                ToastUtil.showToastN("读取失败");
            } else {
                if (filePath.endsWith(".mp4")) {
                    photos.clear();
                    CameraActivity.selectList.clear();

                }
                // The path is inserted into photos at index but appended to selectList.
                photos.add(index, filePath);
                CameraActivity.selectList.add(filePath);
                adapter.notifyDataSetChanged();
            }

        } else if (resultCode == 3021) {
            // 3021, 3022 and 1237 each mean selectList was changed elsewhere, so photos is rebuilt
            // from it as a full copy.
            photos.clear();
            showLoading();
            for (int i = 0; i < CameraActivity.selectList.size(); i++) {
                photos.add(CameraActivity.selectList.get(i));
            }
            closeDialog();
            adapter.notifyDataSetChanged();
        } else if (resultCode == 3022) {
            photos.clear();
            for (int i = 0; i < CameraActivity.selectList.size(); i++) {
                photos.add(CameraActivity.selectList.get(i));
            }
            adapter.notifyDataSetChanged();
        } else if (resultCode == 1235) {
            // 1235 carries the who-can answer from WhoCanActivity.
            can = data.getIntExtra("type", 0);
            users = data.getStringExtra("users");
            showCan();
        } else if (resultCode == 1236) {
            // 1236 carries the chosen place and its coordinates from AddressActivity.
            location = data.getStringExtra("location");
            lat = data.getStringExtra("lat");
            lng = data.getStringExtra("lng");
            create_address.setText(location);
        } else if (resultCode == 1237) {
            photos.clear();
            for (int i = 0; i < CameraActivity.selectList.size(); i++) {
                photos.add(CameraActivity.selectList.get(i));
            }
            adapter.notifyDataSetChanged();
        }

    }


    private void addData() {
        // A missing login token stops the post before anything is uploaded.
        String token = SharedpUtil.getString(KeyBean.token, "");
        if (TextUtils.isEmpty(token)) {
            ToastUtil.showToastN(KeyBean.nt);
            return;
        }
        String content = create_content.getText().toString();
        // Text made only of spaces counts as empty here, but a post with media alone is allowed.
        if (TextUtils.isEmpty(content.trim()) && CameraActivity.selectList.size() < 1) {
            ToastUtil.showToastN(CsUtil.getString(R.string.create_none));
            return;
        }

        map.clear();
        // The untrimmed text is sent as title whenever it is non-empty, so spaces alone go through
        // when media is attached.
        if (!TextUtils.isEmpty(content)) {
            map.put("title", content);
        }


        // The loading dialog stays up across the upload chain; each upload opens and closes it
        // again.
        showLoading();
        if (CameraActivity.selectList.size() > 0) {
            // For a single video, a first-frame image path is put in front of it. The cover is
            // then uploaded first and lands in urls before the video; once it is there, a second
            // submit after a failed video upload sends the video alone.
            if (CameraActivity.selectList.size() == 1) {
                String video = CameraActivity.selectList.get(0);
                if (video.endsWith(".mp4") && urls.isEmpty()) {
                    String videoFisrt = FileUtils.getVideoFisrt(video);
                    CameraActivity.selectList.add(0, videoFisrt);
                }
            }
            // Passes the shared list itself, so each file that uploads successfully is removed
            // from selectList.
            upload(CameraActivity.selectList);
        } else {
            submit();
        }


    }

    private void submit() {


        String[] files2;

        if (urls.size() < 1) {
            //内容
            map.put("type", "0");
        } else {
            //图片
            map.put("type", "1");
            // files2 collects the same paths that go into the files[i] fields.
            files2 = new String[urls.size()];
            for (int i = 0; i < urls.size(); i++) {
                files2[i] = urls.get(i);
                map.put("files[" + i + "]", urls.get(i));
                // One .mp4 among the uploaded paths makes the post type 2, for example [cover.jpg,
                // clip.mp4] gives type 2 with files[0] and files[1].
                if (urls.get(i).endsWith(".mp4")) {
                    map.put("type", "2");
                }
            }
        }
        // can 1 sends view 1 without users, can 2 sends view 1 with users, can 3 sends view 2 with
        // users, and anything else sends view 0.
        if (can == 1 || can == 2) {
            if (can != 1) {
                map.put("users", users);
            }
            map.put("view", "1");
        } else if (can == 3) {
            map.put("users", users);
            map.put("view", "2");
        } else {
            map.put("view", "0");
        }
        map.put("zone", zone + "");
        // The place is sent only when one was picked and both coordinates came with it.
        if (!CsUtil.getString(R.string.address_none).equals(location) && !TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
            map.put("location", location);
            map.put("lat", lat);
            map.put("lng", lng);
        }
        OkUtil.postAsyn("http://www.app.example/api/circle/add", map,
                new OkUtil.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        closeDialog();
                        ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                    }

                    @Override
                    public void onResponse(String response) {
                        CsUtil.e(response);

                        closeDialog();
                        try {
                            Log.e("ssss", "create：" + response);

                            JSONObject json = new JSONObject(response);
                            String msg = json.optString("msg");
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtil.showToastN(msg);
                            }
                            // Only code 1 counts as success: the picks are cleared, result 1001 is
                            // set and the screen closes; any other code leaves the draft as it is,
                            // after showing msg if there is one.
                            if (json.optInt("code") == 1) {
                                CameraActivity.selectList.clear();
                                setResult(1001);
                                finish();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Uploads one file as multipart field file and, when the server accepts it, moves on to the
     * rest of fileList.
     */
    public void upload(String pictureUrl, final List<String> fileList) {

        showLoading();
        Map<String, String> map = new HashMap<String, String>();
        // The filetype field is chosen by file extension: .mp4 is sent as video, anything else as
        // image.
        if (pictureUrl.endsWith(".mp4")) {
            map.put("filetype", "video");
        } else {
            map.put("filetype", "image");
        }
        try {
            OkUtil.postAsyn("http://www.app.example/api/public/upload", new OkUtil.ResultCallback<String>() {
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
                            // The chain continues only when code is 1 and data holds a path; on an
                            // error or any other reply it stops, and the files not yet uploaded
                            // stay in fileList for the next submit.
                            if (json.optInt("code") == 1) {
                                if (!TextUtils.isEmpty(data)) {
                                    urls.add(data);
                                    // Removing the uploaded path means the head of the list is
                                    // always the next file, for example [a, b] becomes [b] and
                                    // then [].
                                    fileList.remove(pictureUrl);
                                    upload(fileList);
                                }
                            } else {
                                ToastUtil.showToastN(msg);
                            }
                        } catch (JSONException e) {
                            ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                        }
                    }

                }
            }, new File(pictureUrl), "file", map);
        } catch (IOException e1) {
            ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
        }
    }

    /**
     * 多张图片上传
     */
    public void upload(List<String> fileList) {

        // Once every file is uploaded and the list is empty, the collected urls are posted through
        // submit().
        if (fileList.size() > 0) {
            upload(fileList.get(0), fileList);
        } else {
            submit();
        }
    }

    /**
     * 多张图片选择的gridview
     */
    public class MGridAdapter extends BaseAdapter {

        /**
         * With 3 pictures this gives 4 cells, with 9 it gives 9, and with one video it gives 1.
         */
        @Override
        public int getCount() {
            // The add cell follows the picks while the post has room: up to nine pictures, no more beside a video.
            return photos.size() < 9 && !(photos.size() == 1 && photos.get(0).endsWith(".mp4")) ? photos.size() + 1 : photos.size();
        }

        /**
         * No item objects or ids are used; getView reads photos by position.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A fresh view is inflated for each cell. The cell at position photos.size() is the add
         * cell; the others show a picked file.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = View.inflate(CreateActivity.this, R.layout.item_photo, null);
            ImageView image = (ImageView) view.findViewById(R.id.photo_image);
            ImageView video = (ImageView) view.findViewById(R.id.photo_video);
            ImageView delete = (ImageView) view.findViewById(R.id.photo_delete);
            // The extra pixel of width is added to the thumbnail on top of photoSize.
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(photoSize + 1, photoSize);
            image.setLayoutParams(p);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the add cell records where the next pick should go; tapping a
                    // picture opens DeleteImage, whose 1237 result rebuilds the grid.
                    if (photos.size() == position) {
                        index = position;
                        startActivityForResult(new Intent(CreateActivity.this, SCPActivity.class).putExtra("isVideo", 0), 3020);
                    } else {
                        startActivityForResult(new Intent(CreateActivity.this, DeleteImage.class), 1234);
                    }
                }
            });
            video.setVisibility(View.GONE);
            if (photos.size() == position) {
                CsUtil.setGlide(R.mipmap.jiahaohui, R.mipmap.jiahaohui, image);

            } else {
                String path = photos.get(position);
                if (path.endsWith(".mp4")) {
                    video.setVisibility(View.VISIBLE);
                }
                CsUtil.setGlide(new File(path), R.mipmap.default_image, image);
                // The delete icon is hidden, so removal normally goes through DeleteImage; its
                // listener would drop the path from both lists.
                delete.setVisibility(View.GONE);
                delete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CameraActivity.selectList.remove(photos.get(position));
                        photos.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            return view;
        }

    }

}
