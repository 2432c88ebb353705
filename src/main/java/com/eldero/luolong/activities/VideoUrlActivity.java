/*
 * Plays a video passed through the launching intent, either as a remote URI or as a local file
 * path. When a user_id extra is present, a long press opens a popup to forward, favorite, save or
 * cancel. Saving downloads the file through the chat SDK with the account's access token, or
 * copies the local file on a background thread, then asks the media scanner to index the result.
 * Forwarding keeps the source in the shared path field and opens a picker for a result. On return,
 * the existing local file is sent, or the file is downloaded first and then handed to the chat
 * screen. The fields path and fileType are shared across these steps, so showLong must run before
 * onActivityResult reads them.
 */
package com.eldero.luolong.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoUrlActivity extends BaseActivity {
    private VideoView videoView;
    /**
     * Holds a URI string when isUrl is true and a filesystem path otherwise; it is used both for
     * playback and as the popup's content.
     */
    private String filePath;
    private LinearLayout videoText;

    /**
     * Defaults to true both here and in the extra lookup, so a missing isUrl extra treats filePath
     * as a URI.
     */
    private boolean isUrl = true;
    private RelativeLayout ll;
    private String user_id;
    /**
     * String form of the type given to showLong; set there and read later by the download path
     * helpers, sendMessage and sendMessageHa.
     */
    String fileType;
    /**
     * Target of the last save or forward. Forward sets it to the source content, and sendMessageHa
     * later replaces it with the local download destination.
     */
    String path;
    /**
     * Sent as the thumb field of the favorite request; null when the extra is absent.
     */
    String thumb;
    /**
     * Written by the copy thread and read on the UI thread; saveLocal resets it to true before
     * each copy.
     */
    boolean save = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videourl);
        // Extras are read before initView because initView parses filePath at once.
        filePath = getIntent().getStringExtra("filePath");
        thumb = getIntent().getStringExtra("thumb");
        isUrl = getIntent().getBooleanExtra("isUrl", true);
        user_id = getIntent().getStringExtra("user_id");
        initView();

    }

    private void initView() {
        // The filePath extra must be present, because it is parsed even when it will be played as
        // a plain path.
        Uri uri = Uri.parse(filePath);
        videoView = findViewById(R.id.videoView);
        videoText = findViewById(R.id.videoText);
        ll = findViewById(R.id.ll);
        videoView.setMediaController(new MediaController(this));
        // The videoText placeholder is hidden only once the player has prepared the source.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoText.setVisibility(View.GONE);
            }
        });
        videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
        if (isUrl) {
            videoView.setVideoURI(uri);
        } else {
            videoView.setVideoPath(filePath);
        }
        // The long press opens the popup only when user_id is non-empty, and returns true to
        // consume the event either way.
        ll.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!TextUtils.isEmpty(user_id)) {
                    // Type 3 is fixed here, so fileType becomes "3" for every save or forward
                    // started from this screen.
                    showLong(filePath, 3);
                }
                return true;
            }
        });
        // VideoView defers the actual start until the source is prepared.
        videoView.start();

    }

    /**
     * Builds the action popup for one item. Each button first closes the popup; the handlers
     * capture content and type for the chosen action.
     */
    private void showLong(final String content, final int type) {
        fileType = type + "";
        View view = View.inflate(this, R.layout.view_click_image, null);
        TextView forward = view.findViewById(R.id.click_send);
        TextView colletion = view.findViewById(R.id.click_colletion);
        TextView save = view.findViewById(R.id.click_save);
        TextView no = view.findViewById(R.id.click_no);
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
                // The destination comes from the content and fileType, so the same video always
                // maps to the same file.
                path = FileUtils.getDownloadPath(content, fileType);
                File file = new File(path);
                CsUtil.e(path);
                // A non-empty file already at the destination counts as saved: no download runs,
                // and the toast reuses the video_none text with the two listed substrings removed.
                if (file.exists() && file.length() > 0) {
                    CsUtil.e(CsUtil.getString(R.string.video_none));
                    ToastUtil.showToastN(CsUtil.getString(R.string.video_none).replace("不", "").replace("not", ""));
                } else {
                    // The loading dialog is closed by every outcome below, on success and on
                    // failure.
                    showLoading();
                    if (isUrl) {
                        Map<String, String> maps = new HashMap<>();
                        // The download sends the SDK access token as a bearer header and requests
                        // raw bytes.
                        final String accessToken = EMClient.getInstance().getAccessToken();
                        maps.put("Authorization", "Bearer " + accessToken);
                        maps.put("Accept", "application/octet-stream");
                        EMClient.getInstance().chatManager().downloadFile(content, path, maps, new EMCallBack() {
                            @Override
                            public void onSuccess() {
                                // SDK callbacks can arrive off the main thread, so the dialog and
                                // toast work is posted to the UI thread.
                                CsUtil.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        closeDialog();
                                        ToastUtil.showToastN(CsUtil.getString(R.string.save_success) + "\n" + path);
                                        if (!TextUtils.isEmpty(path)) {
                                            // 最后通知图库更新
                                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                                        }
                                    }
                                });
                                CsUtil.e(CsUtil.getString(R.string.save_success));
                            }

                            @Override
                            public void onError(int i, String s) {
                                CsUtil.e(CsUtil.getString(R.string.save_faild));
                                CsUtil.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        closeDialog();
                                        ToastUtil.showToastN(CsUtil.getString(R.string.save_faild));
                                    }
                                });
                            }

                            @Override
                            public void onProgress(int i, String s) {

                            }
                        });
                    } else {
                        // A local source is copied instead of downloaded, to the same computed
                        // destination.
                        saveLocal(content, path);
                    }

                }
            }
        });
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtil.closePopup();
                // path keeps the original source so onActivityResult can check whether it is
                // already a local file.
                path = content;
                // Only the result code is checked on return; the 1234 request code is not
                // compared.
                startActivityForResult(new Intent(VideoUrlActivity.this, ForwardMessageActivity.class), 1234);
            }
        });
        colletion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtil.closePopup();
                collet(content, user_id, type);
            }
        });
        // The popup is anchored to the video view at the bottom.
        PopupUtil.showViewEvery(view, videoView, Gravity.BOTTOM, true);
    }

    /**
     * Copies the file on a new thread in 1024-byte chunks. For example, a 2500-byte file is read
     * as 1024, 1024 and 452 bytes, and then read returns -1, which ends the loop.
     */
    private void saveLocal(String url, String path) {
        CsUtil.e(url);
        CsUtil.e(path);
        save = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File fromFile = new File(url);
                    File toFile = new File(path);
                    // Missing parent directories are created. An existing target is deleted so the
                    // copy starts fresh.
                    if (!toFile.getParentFile().exists()) {
                        toFile.getParentFile().mkdirs();
                    }
                    if (toFile.exists()) {
                        toFile.delete();
                    }
                    try (FileInputStream fosfrom = new FileInputStream(fromFile);
                         FileOutputStream fosto = new FileOutputStream(toFile)) {
                        byte bt[] = new byte[1024];
                        int c;
                        while ((c = fosfrom.read(bt)) > 0) {
                            fosto.write(bt, 0, c); //将内容写到新文件当中
                        }
                    }
                } catch (Exception ex) {
                    save = false;
                }
                // The result is reported on the UI thread, which also closes the dialog that the
                // save button opened.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeDialog();
                        if (save) {
                            CsUtil.e("save" + CsUtil.getString(R.string.save_success));
                            ToastUtil.showToastN(CsUtil.getString(R.string.save_success));
                            if (!TextUtils.isEmpty(path)) {
                                // 最后通知图库更新
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                            }
                        } else {
                            CsUtil.e("save" + CsUtil.getString(R.string.save_faild));
                            ToastUtil.showToastN(CsUtil.getString(R.string.save_faild));
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1235 is acted on, and then data is expected to carry the selected
        // user_id.
        if (resultCode == 1235) {
            final String sel = data.getStringExtra("user_id");
            File file = new File(path);
            // A non-empty file at path is sent directly. Otherwise path is treated as a remote
            // source and downloaded first.
            if (file.exists() && file.length() > 0) {
                sendMessage(sel);
            } else {
                sendMessageHa(sel);
            }
        }
    }

    /**
     * Replaces any open chat screen with a new one for the selected user, passing the current path
     * and fileType, and then closes this activity.
     */
    private void sendMessage(String sel) {
        try {
            // The catch swallows any failure here, including a missing activityInstance, so
            // opening the new chat screen always proceeds.
            ChatActivity.activityInstance.finish();
        } catch (Exception e) {
        }
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("userId", sel);
        intent.putExtra("file_path", path);
        intent.putExtra("file_type", fileType);
        intent.putExtra("file_time", "");
        startActivity(intent);
        finish();
    }

    private void sendMessageHa(final String sel) {
        // Type "0" skips the download. From this screen fileType is always "3", so the download
        // branch runs.
        if ("0".equals(fileType)) {
            sendMessage(sel);
        } else {
            showLoading();
            Map<String, String> maps = new HashMap<>();
            final String accessToken = EMClient.getInstance().getAccessToken();
            maps.put("Authorization", "Bearer " + accessToken);
            maps.put("Accept", "application/octet-stream");
            // temp keeps the remote source, while path is switched to the local destination, so
            // the later sendMessage passes the downloaded file.
            final String temp = path;
            path = FileUtils.getFilePath(temp, fileType);
            EMClient.getInstance().chatManager().downloadFile(temp, path, maps, new EMCallBack() {
                @Override
                public void onSuccess() {
                    closeDialog();
                    // With no selected user, the download only reports where it was saved.
                    // Otherwise the file goes on to the chat screen.
                    if (TextUtils.isEmpty(sel)) {
                        ToastUtil.showToastN(CsUtil.getString(R.string.save_success) + "\n" + path);
                    } else {
                        sendMessage(sel);
                    }
                }

                @Override
                public void onError(int i, String s) {
                    closeDialog();
                    ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                }

                @Override
                public void onProgress(int i, String s) {

                }
            });
        }
    }

    /**
     * Converts the numeric type to text and sends the favorite request.
     */
    private void collet(String content, String user_id, int type) {
        submit(content, user_id, type + "");
    }

    /**
     * Posts the content, friend_id, thumb and type fields and shows a loading dialog that both
     * callbacks close.
     */
    private void submit(String content, String user_id, String type) {
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("content", content);
        map.put("friend_id", user_id);
        map.put("thumb", thumb);
        map.put("type", type);
        OkUtil.postAsyn("http://www.app.example/api/favorite/add", map, new OkUtil.ResultCallback<String>() {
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
                    // Any msg in the JSON reply is shown to the user. A reply that is not valid
                    // JSON shows the seviceerror text instead.
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastN(msg);
                    }
                    int code = json.optInt("code");
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    /**
     * Registered as the completion listener in initView. Its onCompletion does nothing, so
     * playback simply stops at the end.
     */
    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {

        }

    }
}
