/*
 * Chat settings screen with three actions: choose a chat background, open the emoji screen, or
 * delete every conversation. Picking a background starts SCPActivity for one file;
 * onActivityResult takes the path either from the returned intent or from
 * CameraActivity.selectList, upload posts the file, and on success setInfo sends the returned URL
 * as the user's background and caches it through SharedpUtil. Clearing asks for confirmation, then
 * on a worker thread marks each conversation read and deletes it with its messages, and sets
 * result 1332 for the caller.
 */
package com.eldero.luolong.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.camera.CameraActivity;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.PopupUtil;
import com.eldero.luolong.utils.SharedpUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chatuidemo.model.EaseAtMessageHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ChatManager
 */
public class ChatManagerActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.chat_backgroud)
    LinearLayout chat_backgroud;
    @ViewInject(R.id.chat_emoji)
    LinearLayout chat_emoji;
    @ViewInject(R.id.chat_clear)
    LinearLayout chat_clear;
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatmanager);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.set));
        titlebar_left.setOnClickListener(this);
        chat_backgroud.setOnClickListener(this);
        chat_emoji.setOnClickListener(this);
        chat_clear.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
        // Dispatches on resultCode, not requestCode: 3020 carries the chosen path in a "filePath"
        // extra, while 3021 means the path sits in CameraActivity's static selectList.
        if (resultCode == 3020) {
            String filePath = mIntent.getStringExtra("filePath");
            if (TextUtils.isEmpty(filePath)) {
                ToastUtil.showToastN("读取失败");
            } else {
                upload(filePath);
            }
        }else if (resultCode == 3021) {
            // Takes the first selected path and clears the shared static list so a later pick
            // doesn't see this stale entry.
            String filePath = CameraActivity.selectList.get(0);
            CameraActivity.selectList.clear();
            upload(filePath);
        }
    }

    public void upload(String filePath) {
        showLoading();
        Map<String, String> map = new HashMap<>();
        // Chosen by extension: only paths ending in lowercase ".mp4" count as video; anything
        // else, such as ".jpg" or ".MP4", is sent as image.
        if (filePath.endsWith(".mp4")) {
            map.put("filetype", "video");
        } else {
            map.put("filetype", "image");
        }
        // The file goes under form field "file" along with the filetype map; an IOException while
        // building the request closes the loader and shows the service error.
        try {
            OkUtil.postAsyn("http://www.social-app.example/api/public/upload", new OkUtil.ResultCallback<String>() {

                @Override
                public void onResponse(String response) {
                    closeDialog();
                    CsUtil.e("上传图片"+response);
                    if (!TextUtils.isEmpty(response)) {
                        String data = null;
                        String msg = null;
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            msg = jsonObj.optString("msg");
                            data = jsonObj.optString("data");
                            // Only code 1 with a non-empty data string goes on to setInfo, which
                            // stores that string as the background; any other code shows the
                            // server's msg.
                            if (jsonObj.optInt("code") == 1) {
                                if (!TextUtils.isEmpty(data)) {
                                    // setInfo opens its own loader, since this one was already
                                    // closed above.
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

                @Override
                public void onError(Request request, Exception e) {
                    closeDialog();
                    CsUtil.e("上传图片"+ e.getMessage());
                    ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                }
            }, new File(filePath),"file", map);
        } catch (IOException e) {
            closeDialog();
            ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
        }
    }

    private void setInfo(final String url) {
        if (!TextUtils.isEmpty(url)) {
            showLoading();
            Map<String, String> map = new HashMap<>();
            map.put("background", url);
            OkUtil.postAsyn("http://www.social-app.example/api/user/update", map, new OkUtil.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    closeDialog();
                    ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                }

                @Override
                public void onResponse(String response) {
                    closeDialog();
                    CsUtil.e(response);
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        String msg = jsonObject.optString("msg");
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToastN(msg);
                        }
                        // The URL is cached locally only when the server reports code 1, so a
                        // rejected update leaves the old stored background in place.
                        if (jsonObject.optInt("code") == 1) {
                            SharedpUtil.putString(KeyBean.background, url);
                        }
                    } catch (JSONException e) {
                        closeDialog();
                        ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                    }

                }
            });
        }
    }

    @Override
    public void onClick(View v) {

        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);

        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.chat_backgroud:
                // Request code 3020; max 1 limits the pick to one file, and "info" passes the
                // prompt text to the picker.
                startActivityForResult(new Intent(this, SCPActivity.class).putExtra("isVideo", 2).putExtra("max", 1).putExtra("info",CsUtil.getString(R.string.chat_backgroud_set)), 3020);
                break;
            case R.id.chat_clear:
                PopupUtil.showLogoutView(this, CsUtil.getString(R.string.chat_clear_des), CsUtil.getString(R.string.chat_clear), CsUtil.getString(R.string.no), chat_clear, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PopupUtil.closePopup();
                                showLoading();
                                // Deleting every conversation runs off the UI thread; the loader
                                // stays up until the UI-thread callback closes it.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Map<String, EMConversation> allConversations = EMClient.getInstance().chatManager().getAllConversations();
                                        Set<Map.Entry<String, EMConversation>> entries = allConversations.entrySet();
                                        for(Map.Entry<String, EMConversation> entry:entries){
                                            CsUtil.e(entry.getKey());
                                            EMConversation conversation =  entry.getValue();
                                            if(conversation != null){
                                                conversation.markAllMessagesAsRead();
                                                deleteMessage(conversation);
                                            }
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run(){
                                                closeDialog();
                                                // Result 1332 tells the opener that chats were
                                                // cleared; the screen itself stays open.
                                                setResult(1332);
                                                ToastUtil.showToastN(CsUtil.getString(R.string.over));
                                            }
                                        });

                                    }
                                }).start();

                            }
                        });
                break;
            case R.id.chat_emoji:
                startActivity(new Intent(this, EmojiActivity.class));
                break;
        }
    }
    /**
     * Always returns true, null included; for group chats it first drops the group from the @-me
     * tracker, then deletes the conversation together with its messages, logging and ignoring any
     * failure.
     */
    public boolean deleteMessage(EMConversation tobeDeleteCons) {
        if (tobeDeleteCons == null) {
            return true;
        }
        if (tobeDeleteCons.getType() == EMConversation.EMConversationType.GroupChat) {
            EaseAtMessageHelper.get().removeAtMeGroup(tobeDeleteCons.conversationId());
        }
        try {
            EMClient.getInstance().chatManager().deleteConversation(tobeDeleteCons.conversationId(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
