/*
 * Shows another user's profile, loaded from the server for the id passed in the "username" extra,
 * and changes its buttons to fit four states: contact, blacklisted contact, user with a pending
 * request to us, and stranger. onCreate checks the id and sends the user's own id to
 * MyInfoActivity. initData fetches the profile into the shared bean field on every resume and on
 * contact or group broadcasts, and showBean draws it. Accepting or refusing a request is a server
 * call first, then an IM SDK call plus an update of the locally cached request list on a worker
 * thread. Result code 1111 tells the caller that contacts changed.
 */
package com.eldero.luolong.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.beans.AddMessageBean;
import com.eldero.luolong.beans.FriendBean;
import com.eldero.luolong.beans.FriendData;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.JsonUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.SharedpUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.db.UserDao;
import com.hyphenate.chatuidemo.domain.EaseUser;
import com.hyphenate.exceptions.HyphenateException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for the avatar flow: gallery pick, then crop. The AddPeople and SetMark
     * screens use 1234 instead, which onActivityResult handles only through its result-code check.
     */
    private static final int REQUESTCODE_PICK = 1;
    private static final int REQUESTCODE_CUTTING = 2;
    /**
     * Progress dialog shared by the nickname and avatar uploads; each upload replaces it with a
     * new one.
     */
    private ProgressDialog dialog;
    /**
     * Contact map taken from DemoHelper once in onCreate; whether it contains user_id decides the
     * contact branches in showBean and onClick.
     */
    private Map<String, EaseUser> contactList;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver broadcastReceiver;
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;

    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_righti)
    ImageView titlebar_righti;
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;

    @ViewInject(R.id.profile_ll)
    LinearLayout profile_ll;
    @ViewInject(R.id.profile_avatar)
    ImageView profile_avatar;
    @ViewInject(R.id.profile_luolong)
    TextView profile_luolong;
    @ViewInject(R.id.profile_username)
    TextView profile_username;
    @ViewInject(R.id.profile_nickname)
    TextView profile_nickname;
    @ViewInject(R.id.profile_mark)
    LinearLayout profile_mark;
    @ViewInject(R.id.profile_area)
    TextView profile_area;
    @ViewInject(R.id.profile_phone)
    TextView profile_phone;
    @ViewInject(R.id.profile_phonell)
    LinearLayout profile_phonell;
    @ViewInject(R.id.profile_photo1)
    ImageView profile_photo1;
    @ViewInject(R.id.photo_video1)
    ImageView photo_video1;
    @ViewInject(R.id.profile_photo2)
    ImageView profile_photo2;
    @ViewInject(R.id.photo_video2)
    ImageView photo_video2;
    @ViewInject(R.id.profile_photo3)
    ImageView profile_photo3;
    @ViewInject(R.id.photo_video3)
    ImageView photo_video3;
    @ViewInject(R.id.profile_photo4)
    ImageView profile_photo4;
    @ViewInject(R.id.photo_video4)
    ImageView photo_video4;
    @ViewInject(R.id.profile_photoll)
    LinearLayout profile_photoll;
    @ViewInject(R.id.profile_gexing)
    TextView profile_gexing;
    @ViewInject(R.id.profile_zonell)
    LinearLayout profile_zonell;
    @ViewInject(R.id.profile_from)
    TextView profile_from;
    @ViewInject(R.id.profile_send)
    TextView profile_send;
    @ViewInject(R.id.profile_voice)
    TextView profile_voice;
    @ViewInject(R.id.profile_video)
    TextView profile_video;
    @ViewInject(R.id.profile_more)
    LinearLayout profile_more;

    @ViewInject(R.id.profile_miss)
    LinearLayout profile_miss;

    @ViewInject(R.id.profile_show)
    LinearLayout profile_show;
    @ViewInject(R.id.profile_headphoto)
    ImageView profile_headphoto;

    /**
     * The viewed user's id, used both as the server "id" parameter and as the IM username for
     * chat, calls and invitations.
     */
    private String user_id;
    /**
     * Where the friend request came from, 1 to 4, matching "add_1" to "add_4" in getAddType; the
     * intent extra sets it first and showBean may overwrite it from friend_set.add_type.
     */
    private int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userprofile);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);

        // Missing or empty id finishes the activity; finish() inside onCreate means onResume never
        // runs, so initData never posts an empty id.
        user_id = getIntent().getStringExtra("username");
        type = getIntent().getIntExtra("type", 1);

        // Logged-in user's id from preferences, defaulting to empty when nobody is stored.
        String id = SharedpUtil.getString(KeyBean.user_id, "");
        if (TextUtils.isEmpty(user_id)) {
            finish();
        } else {
            // Own profile: opens MyInfoActivity instead and closes, before any receiver is
            // registered; onDestroy's null check covers that case.
            if (user_id.equals(id)) {
                startActivity(new Intent(this,MyInfoActivity.class));
                finish();
            } else {
                contactList = DemoHelper.getInstance().getContactList();
                // Kept invisible until showBean has a loaded bean, so empty views are not shown
                // while the first request is in flight.
                profile_ll.setVisibility(View.INVISIBLE);
                registerBroadcastReceiver();
                initView();
            }
        }
    }

    /**
     * Reloads the profile whenever a local broadcast for a contact or group change arrives, so the
     * page follows state changes made elsewhere; onDestroy unregisters it.
     */
    private void registerBroadcastReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_contact_changed");
        intentFilter.addAction("action_group_changed");
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                initData();
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loads on every resume, including the first one after onCreate and each return from chat,
        // settings, remark or add screens, so their changes show without extra wiring.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastManager != null && broadcastReceiver != null) {
            broadcastManager.unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Sets only static title parts and click listeners; visibility and text of the action buttons
     * are set later by showBean after each load.
     */
    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.title_user_profile));
        titlebar_righti.setBackgroundResource(R.mipmap.gengduo);
        titlebar_left.setOnClickListener(this);
        titlebar_righti.setVisibility(View.VISIBLE);
        titlebar_right.setOnClickListener(this);
        profile_mark.setOnClickListener(this);
        profile_photoll.setOnClickListener(this);
        profile_zonell.setOnClickListener(this);
        profile_send.setOnClickListener(this);
        profile_voice.setOnClickListener(this);
        profile_video.setOnClickListener(this);
        profile_more.setOnClickListener(this);
    }

    /**
     * Draws the bean on every load attempt, including failures; on a failed reload the last good
     * bean is drawn again, and with none the page stays invisible.
     */
    private void showBean() {
        if (bean != null) {
            CsUtil.setGlide(bean.avatar, R.mipmap.default_avatar, profile_avatar);

            // Account line falls back to the mobile number when the account is empty.
            String account = bean.mobile;
            if (!TextUtils.isEmpty(bean.account)) {
                account = bean.account;
            }
            profile_luolong.setText(CsUtil.getString(R.string.account_luolong) + "：" + account);
            // A remark set by us takes the main name slot, and only then is the real nickname
            // shown on its own line.
            if (bean.me_set != null && !TextUtils.isEmpty(bean.me_set.remark)) {
                profile_username.setText(bean.me_set.remark);
                profile_nickname.setText(CsUtil.getString(R.string.nickname) + "：" + bean.nickname);
                profile_nickname.setVisibility(View.VISIBLE);
            } else {
                profile_username.setText(bean.nickname);
                profile_nickname.setVisibility(View.GONE);
            }
            // Sex "2" marks the name view as selected; any other value, null included, clears it.
            if ("2".equals(bean.sex)) {
                profile_username.setSelected(true);
            } else {
                profile_username.setSelected(false);
            }
            profile_area.setText(bean.province + " " + bean.city);
            profile_gexing.setText(bean.sign);

            // Reset on every draw because the blacklisted branch turns this text white; without
            // it, a later draw in another state would keep white text on the white background.
            profile_voice.setTextColor(CsUtil.getColor(R.color.main_black));
            // Contact test first, then blacklist; a blacklisted contact gets "re-add" (removes
            // from blacklist) and "delete" buttons, with photos, zone and video hidden.
            if (contactList.containsKey(user_id)) {
                // Blacklist membership comes from the IM SDK's local list, not from the server
                // response.
                if (EMClient.getInstance().contactManager().getBlackListUsernames().contains(user_id)) {
                    titlebar_right.setVisibility(View.VISIBLE);
                    profile_photoll.setVisibility(View.GONE);
                    profile_zonell.setVisibility(View.GONE);
                    profile_voice.setVisibility(View.VISIBLE);
                    profile_video.setVisibility(View.GONE);
                    profile_send.setText(CsUtil.getString(R.string.change_readd));
                    profile_voice.setText(CsUtil.getString(R.string.delete));
                    profile_voice.setTextColor(CsUtil.getColor(R.color.main_white));
                    profile_voice.setBackgroundResource(R.drawable.shape_red5);
                } else {
                    // Restores the normal button background that the blacklisted branch replaces
                    // with red.
                    profile_voice.setBackgroundResource(R.drawable.shape_grad_white);
                    titlebar_right.setVisibility(View.VISIBLE);
                    profile_photoll.setVisibility(View.VISIBLE);
                    profile_zonell.setVisibility(View.VISIBLE);
                    profile_voice.setVisibility(View.VISIBLE);
                    profile_video.setVisibility(View.VISIBLE);
                    profile_send.setText(CsUtil.getString(R.string.profile_send));
                    // Square brackets are stripped from the voice call label for use as a button
                    // caption.
                    profile_voice.setText(CsUtil.getString(R.string.voice_call).replace("[", "").replace("]", ""));
                }
            } else {
                profile_voice.setBackgroundResource(R.drawable.shape_grad_white);
                // No settings from us but settings from them means they sent a request; the
                // buttons become agree and refuse.
                if (bean.me_set == null && bean.friend_set != null) {
                    titlebar_right.setVisibility(View.GONE);
                    profile_photoll.setVisibility(View.GONE);
                    profile_zonell.setVisibility(View.GONE);
                    profile_voice.setVisibility(View.VISIBLE);
                    profile_video.setVisibility(View.GONE);
                    profile_send.setText(CsUtil.getString(R.string.agree));
                    profile_voice.setText(CsUtil.getString(R.string.refuse));

                    // Empty add_type keeps the type from the intent; any unknown non-empty value
                    // becomes 1.
                    String add_type = bean.friend_set.add_type;
                    if (!TextUtils.isEmpty(add_type)) {
                        if ("add_2".equals(add_type)) {
                            type = 2;
                        } else if ("add_3".equals(add_type)) {
                            type = 3;
                        } else if ("add_4".equals(add_type)) {
                            type = 4;
                        } else {
                            type = 1;
                        }
                    }
                } else {
                    // Stranger: only the send button stays, labelled submit, and it opens
                    // AddPeopleActivity.
                    titlebar_right.setVisibility(View.GONE);
                    profile_photoll.setVisibility(View.GONE);
                    profile_zonell.setVisibility(View.GONE);
                    profile_voice.setVisibility(View.GONE);
                    profile_video.setVisibility(View.GONE);
                    profile_send.setText(CsUtil.getString(R.string.change_submit));
                }
            }

            // Phone order: our saved phone for them, else their own mobile only when type is 1,
            // else hidden; with type 3 and no saved phone the row is hidden.
            if (bean.me_set != null && !TextUtils.isEmpty(bean.me_set.phone)) {
                profile_phone.setText(bean.me_set.phone);
                profile_phonell.setVisibility(View.VISIBLE);
            } else if (type == 1) {
                profile_phone.setText(bean.mobile);
                profile_phonell.setVisibility(View.VISIBLE);
            } else {
                profile_phonell.setVisibility(View.GONE);
            }

            // These privacy flags run after the state branches so they can hide photo and zone
            // rows that a branch just made visible.
            if (bean.me_set != null) {
                if (bean.me_set.circle_black == 1) {
                    profile_photoll.setVisibility(View.GONE);
                }
                if (bean.me_set.zone_black == 1) {
                    profile_zonell.setVisibility(View.GONE);
                }
            }
            if (bean.friend_set != null) {
                if (1 == bean.friend_set.circle) {
                    profile_photoll.setVisibility(View.GONE);
                }
                if (1 == bean.friend_set.zone) {
                    profile_zonell.setVisibility(View.GONE);
                }
            }

            // All four thumbnails and markers are hidden first, so a shorter list than the
            // previous draw leaves no old images behind.
            profile_photo1.setVisibility(View.INVISIBLE);
            profile_photo2.setVisibility(View.INVISIBLE);
            profile_photo3.setVisibility(View.INVISIBLE);
            profile_photo4.setVisibility(View.INVISIBLE);
            photo_video1.setVisibility(View.INVISIBLE);
            photo_video2.setVisibility(View.INVISIBLE);
            photo_video3.setVisibility(View.INVISIBLE);
            photo_video4.setVisibility(View.INVISIBLE);
            if (bean.circle_images != null && bean.circle_images.size() >= 1) {
                // the first .mp4 entry is dropped from a copy (the bean shows the same when shown
                // again) and the image before it gets the video marker
                List<String> circle_images = new ArrayList<>(bean.circle_images);
                // Example: [a.jpg, v.mp4, b.jpg] sets index 0 and leaves [a.jpg, b.jpg], so photo1
                // shows a.jpg with the video marker. An .mp4 at position 0 gives index -1 and no
                // marker. Only the first .mp4 is removed.
                int index = -1;
                for (int i = 0; i < circle_images.size(); i++) {
                    if (circle_images.get(i).endsWith(".mp4")) {
                        index = i - 1;
                        circle_images.remove(i);
                        break;
                    }
                }
                // Only the first four entries are shown; later ones are ignored.
                for (int i = 0; i < circle_images.size(); i++) {
                    String url = circle_images.get(i);
                    if (i == 0) {
                        CsUtil.setGlide(url, R.drawable.shape_transparent, profile_photo1);
                        profile_photo1.setVisibility(View.VISIBLE);
                        if (index == 0) {
                            photo_video1.setVisibility(View.VISIBLE);
                        }
                    } else if (i == 1) {
                        CsUtil.setGlide(url, R.drawable.shape_transparent, profile_photo2);
                        profile_photo2.setVisibility(View.VISIBLE);
                        if (index == 1) {
                            photo_video2.setVisibility(View.VISIBLE);
                        }
                    } else if (i == 2) {
                        CsUtil.setGlide(url, R.drawable.shape_transparent, profile_photo3);
                        profile_photo3.setVisibility(View.VISIBLE);
                        if (index == 2) {
                            photo_video3.setVisibility(View.VISIBLE);
                        }
                    } else if (i == 3) {
                        CsUtil.setGlide(url, R.drawable.shape_transparent, profile_photo4);
                        profile_photo4.setVisibility(View.VISIBLE);
                        if (index == 3) {
                            photo_video4.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // Request source text follows type, which showBean may have just changed from
            // add_type.
            if (type == 2) {
                profile_from.setText(CsUtil.getString(R.string.add_from2));
            } else if (type == 3) {
                profile_from.setText(CsUtil.getString(R.string.add_from3));
            } else if (type == 4) {
                profile_from.setText(CsUtil.getString(R.string.add_from4));
            } else {
                profile_from.setText(CsUtil.getString(R.string.add_from1));
            }
            profile_ll.setVisibility(View.VISIBLE);
        } else {
            profile_ll.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Last successfully parsed profile; failed or rejected responses leave it unchanged.
     */
    private FriendBean bean;

    /**
     * Posts the user id and, whatever the outcome, ends by closing the loading dialog and calling
     * showBean.
     */
    private void initData() {
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("id", user_id);
        OkUtil.postAsyn("https://www.app.example/api/friend/user_info", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(com.squareup.okhttp.Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                closeDialog();
                showBean();
            }

            @Override
            public void onResponse(String response) {
                closeDialog();
                CsUtil.e("PROFILE: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    int code = json.optInt("code");
                    // Only code 1 is treated as success; the body is then parsed a second time
                    // into FriendData.
                    if (code == 1) {
                        FriendData data = JsonUtil.parseJsonToBean(response, FriendData.class);
                        if (data != null && data.data != null) {
                            bean = data.data;

                            // Display name to cache: remark, then nickname, then account, then
                            // mobile, taking the first that is not empty.
                            String cachen;
                            if (bean.me_set != null && !TextUtils.isEmpty(bean.me_set.remark)) {
                                cachen = bean.me_set.remark;
                            } else if (!TextUtils.isEmpty(bean.nickname)) {
                                cachen = bean.nickname;
                            } else if (!TextUtils.isEmpty(bean.account)) {
                                cachen = bean.account;
                            } else {
                                cachen = bean.mobile;
                            }
                            // Profile details are stored under preference keys that start with the
                            // user's id, one key per field.
                            SharedpUtil.putString(bean.id + KeyBean.circle_bg, bean.circle_bg);
                            SharedpUtil.putString(bean.id + KeyBean.zone_bg, bean.zone_bg);
                            SharedpUtil.putString(bean.id + KeyBean.cachea, bean.avatar);
                            SharedpUtil.putString(bean.id + KeyBean.cachen, cachen);
                            SharedpUtil.putString(bean.id + KeyBean.cacheg, bean.sign);
                        } else {
                            ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                        }
                    } else {
                        // A non-success code shows the server message when there is one and keeps
                        // the previous bean.
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToastN(msg);
                        }
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
                showBean();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title bar back button goes through back(), so it first closes the "more" panel
            // if it is open.
            case R.id.titlebar_left: {
                back();
            }
            break;
            case R.id.profile_photoll: {
                startActivity(new Intent(this, QuanPActivity.class).putExtra("user_id", user_id));
            }
            break;
            case R.id.profile_zonell: {
                startActivity(new Intent(this, ZoneActivity.class).putExtra("user_id", user_id));
            }
            break;
            // The value sent as "agree" to SetMarkActivity: 2 for a contact, 1 for a pending
            // request, 0 for a stranger. Nothing happens before a bean is loaded.
            case R.id.profile_mark: {
                if (bean != null) {
                    if (contactList.containsKey(user_id)) {
                        openSetMark(2);
                    } else {
                        if (bean.me_set == null && bean.friend_set != null) {
                            openSetMark(1);
                        } else {
                            openSetMark(0);
                        }
                    }
                }
            }
            break;
            // Send button: blacklisted contact is removed from the blacklist, contact opens chat,
            // pending request is accepted, stranger opens AddPeopleActivity. The contact branches
            // do not need a loaded bean.
            case R.id.profile_send: {
                if (contactList.containsKey(user_id)) {
                    if (EMClient.getInstance().contactManager().getBlackListUsernames().contains(user_id)) {
                        removeOutBlacklist();
                    } else {
                        startActivity(new Intent(this, ChatActivity.class).putExtra("userId", user_id));
                    }
                } else {
                    if (bean != null) {
                        if (bean.me_set == null && bean.friend_set != null) {
                            agree();
                        } else {
                            // Request code 1234 comes back through onActivityResult, where result
                            // code 1235 marks the caller's result.
                            startActivityForResult(new Intent(this, AddPeopleActivity.class).putExtra("username", user_id).putExtra("type", getAddType()), 1234);
                        }
                    }
                }
            }
            break;
            // Voice button: blacklisted contact is deleted, other contacts get a voice call if the
            // IM client is connected, a pending request is refused; strangers get nothing.
            case R.id.profile_voice: {
                if (contactList.containsKey(user_id)) {
                    if (EMClient.getInstance().contactManager().getBlackListUsernames().contains(user_id)) {
                        deleteContact();
                    } else {
                        if (!EMClient.getInstance().isConnected())
                            Toast.makeText(this, R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
                        else {
                            startActivity(new Intent(this, VoiceCallActivity.class).putExtra("username", user_id).putExtra("isComingCall", false));
                        }
                    }
                } else {
                    if (bean != null) {
                        if (bean.me_set == null && bean.friend_set != null) {
                            refuse();
                        }
                    }
                }
            }
            break;
            // Video calls only for contacts, and only while the IM client is connected.
            case R.id.profile_video: {
                if (contactList.containsKey(user_id)) {
                    if (!EMClient.getInstance().isConnected())
                        Toast.makeText(this, R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
                    else {
                        startActivity(new Intent(this, VideoCallActivity.class).putExtra("username", user_id).putExtra("isComingCall", false));
                    }
                }
            }
            break;
            // Opens the "more" panel in place of the profile body, clearing the title and hiding
            // the settings button; back() undoes all three.
            case R.id.profile_more: {
                titlebar_text.setText("");
                profile_miss.setVisibility(View.VISIBLE);
                profile_show.setVisibility(View.GONE);
                titlebar_right.setVisibility(View.GONE);
            }
            break;
            // Settings need our per-friend settings, passing the black, circle and circle_black
            // values as extras.
            case R.id.titlebar_right: {
                if (contactList.containsKey(user_id)) {
                    if (bean != null && bean.me_set != null) {
                        startActivity(new Intent(this, UserSetActivity.class).putExtra("user_id", user_id)
                                .putExtra("black", bean.me_set.black).putExtra("qnotlet", bean.me_set.circle).putExtra("qnotsee", bean.me_set.circle_black));
                    }
                }
            }
            break;
        }
    }

    /**
     * While the "more" panel is visible, back restores the profile view instead of closing the
     * activity.
     */
    private void back() {
        if (profile_miss.isShown()) {
            titlebar_text.setText(CsUtil.getString(R.string.title_user_profile));
            profile_miss.setVisibility(View.GONE);
            profile_show.setVisibility(View.VISIBLE);
            titlebar_right.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Callers check that bean is not null first; an existing remark and phone are passed in for
     * editing.
     */
    private void openSetMark(int agree) {
        Intent intent = new Intent(this, SetMarkActivity.class);
        intent.putExtra("username", user_id);
        intent.putExtra("type", getAddType());
        intent.putExtra("agree", agree);
        if (bean.me_set != null) {
            intent.putExtra("text", bean.me_set.remark);
            intent.putExtra("phone", bean.me_set.phone);
        }
        startActivityForResult(intent, 1234);
    }

    /**
     * Turns type into the server string; for example 3 gives "add_3", and any value other than 2
     * to 4 gives "add_1".
     */
    public String getAddType() {
        String t;
        switch (type) {
            case 2:
                t = "add_2";
                break;
            case 3:
                t = "add_3";
                break;
            case 4:
                t = "add_4";
                break;
            default:
                t = "add_1";
                break;
        }
        return t;
    }

    /**
     * Server side of accepting a request: agree=1 with our saved remark and phone, or empty
     * strings. The server message is shown either way; the IM invitation is accepted only on code
     * 1.
     */
    public void agree() {
        Map<String, String> map = new HashMap<>();
        map.put("id", user_id);
        map.put("type", getAddType());
        map.put("agree", "1");
        map.put("remark", "");
        map.put("phone", "");
        if (bean != null && bean.me_set != null) {
            if (!TextUtils.isEmpty(bean.me_set.remark)) {
                map.put("remark", bean.me_set.remark);
            }
            if (!TextUtils.isEmpty(bean.me_set.phone)) {
                map.put("phone", bean.me_set.phone);
            }
        }
        OkUtil.postAsyn("https://www.app.example/api/friend/add", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(com.squareup.okhttp.Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e("remove: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastN(msg);
                    }
                    int code = json.optInt("code");
                    if (code == 1) {
                        acceptInvitation();
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    /**
     * The IM accept runs on a worker thread. It then marks this user's entry in the cached request
     * list as accepted (status 1). Any exception shows its message on the UI thread and leaves the
     * cache as it was.
     */
    private void acceptInvitation() {
        showLoading();
        new Thread(new Runnable() {
            public void run() {
                try {
                    EMClient.getInstance().contactManager().acceptInvitation(user_id);

                    // The list is stored under a key that starts with the logged-in user's id, so
                    // each account keeps its own list.
                    String userId = SharedpUtil.getString(KeyBean.user_id, "");
                    String cacheaddlist = SharedpUtil.getString(userId + KeyBean.cacheaddlist, "");
                    LinkedHashMap<String, AddMessageBean> messageBeans = JsonUtil.parseJsonToAddMessage(cacheaddlist);
                    if (messageBeans == null) {
                        messageBeans = new LinkedHashMap<>();
                    }
                    // A user missing from the cache gets a new entry, so the record exists even if
                    // the request was never cached.
                    AddMessageBean bean = messageBeans.get(user_id);
                    if (bean == null) {
                        bean = new AddMessageBean();
                    }
                    bean.from = user_id;
                    bean.to = SharedpUtil.getString(KeyBean.user_id, "");
                    bean.time = System.currentTimeMillis() + "";
                    bean.status = 1;

                    // Removing before putting moves the entry to the end of the LinkedHashMap;
                    // putting an existing key again would keep its old position.
                    if (messageBeans.containsKey(user_id)) {
                        messageBeans.remove(user_id);
                    }
                    messageBeans.put(user_id, bean);
                    String json = JsonUtil.parseAddMessageToJson(messageBeans);
                    SharedpUtil.putString(userId + KeyBean.cacheaddlist, json);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            closeDialog();
                            // Result 1111 tells the caller that contacts changed; the reload then
                            // draws the new contact state.
                            setResult(1111);
                            initData();
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            closeDialog();
                            ToastUtil.showToastN(e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Server side of refusing: agree=2 with no remark or phone. The IM decline runs only on code
     * 1.
     */
    public void refuse() {
        Map<String, String> map = new HashMap<>();
        map.put("id", user_id);
        map.put("type", getAddType());
        map.put("agree", "2");
        OkUtil.postAsyn("https://www.app.example/api/friend/add", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(com.squareup.okhttp.Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e("remove: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastN(msg);
                    }
                    int code = json.optInt("code");
                    if (code == 1) {
                        refuseInvitation();
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    /**
     * Same steps as acceptInvitation but with IM decline, status 2 and an empty reason. It sets no
     * result code.
     */
    private void refuseInvitation() {
        showLoading();
        new Thread(new Runnable() {
            public void run() {
                try {
                    EMClient.getInstance().contactManager().declineInvitation(user_id);

                    String userId = SharedpUtil.getString(KeyBean.user_id, "");
                    String cacheaddlist = SharedpUtil.getString(userId + KeyBean.cacheaddlist, "");
                    LinkedHashMap<String, AddMessageBean> messageBeans = JsonUtil.parseJsonToAddMessage(cacheaddlist);
                    if (messageBeans == null) {
                        messageBeans = new LinkedHashMap<>();
                    }
                    AddMessageBean bean = messageBeans.get(user_id);
                    if (bean == null) {
                        bean = new AddMessageBean();
                    }
                    bean.from = user_id;
                    bean.to = SharedpUtil.getString(KeyBean.user_id, "");
                    bean.time = System.currentTimeMillis() + "";
                    bean.reason = "";
                    bean.status = 2;

                    if (messageBeans.containsKey(user_id)) {
                        messageBeans.remove(user_id);
                    }
                    messageBeans.put(user_id, bean);
                    String json = JsonUtil.parseAddMessageToJson(messageBeans);
                    SharedpUtil.putString(userId + KeyBean.cacheaddlist, json);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            closeDialog();
                            initData();
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            closeDialog();
                            ToastUtil.showToastN(e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Result code 1235 from a child screen becomes 1111 for this activity's caller; the request
     * code then picks the avatar step, if any.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1235) {
            setResult(1111);
        }
        switch (requestCode) {
            case REQUESTCODE_PICK:
                // A cancelled or empty gallery pick stops the flow before cropping.
                if (data == null || data.getData() == null) {
                    return;
                }
                startPhotoZoom(data.getData());
                break;
            case REQUESTCODE_CUTTING:
                if (data != null) {
                    setPicToView(data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Avatar chooser: the first item only shows a toast, and the second opens the gallery, which
     * leads through onActivityResult to cropping and then to setPicToView.
     */
    private void uploadHeadPhoto() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dl_title_upload_photo);
        builder.setItems(new String[]{getString(R.string.dl_msg_take_photo), getString(R.string.dl_msg_local_upload)},
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                Toast.makeText(UserProfileActivity.this, getString(R.string.toast_no_support),
                                        Toast.LENGTH_SHORT).show();
                                break;
                            case 1:
                                Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                                pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        "image/*");
                                startActivityForResult(pickIntent, REQUESTCODE_PICK);
                                break;
                            default:
                                break;
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Updates the nickname on a worker thread behind a progress dialog. When the activity is
     * finishing it returns without touching the dialog or views; otherwise it shows a toast and,
     * on success, the new name.
     */
    private void updateRemoteNick(final String nickName) {
        dialog = ProgressDialog.show(UserProfileActivity.this, getString(R.string.dl_update_nick),
                getString(R.string.dl_waiting));
        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean updatenick = DemoHelper.getInstance().getUserProfileManager()
                        .updateCurrentUserNickName(nickName);
                if (UserProfileActivity.this.isFinishing()) {
                    return;
                }
                if (!updatenick) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(UserProfileActivity.this, getString(R.string.toast_updatenick_fail),
                                    Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Toast.makeText(UserProfileActivity.this,
                                    getString(R.string.toast_updatenick_success), Toast.LENGTH_SHORT)
                                    .show();
                            profile_username.setText(nickName);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Asks a crop activity for a square 300x300 image returned inline (return-data), which
     * setPicToView reads from the "data" extra.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, REQUESTCODE_CUTTING);
    }

    /**
     * Shows the cropped bitmap at once, then uploads it; with no extras nothing happens.
     */
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            Drawable drawable = new BitmapDrawable(getResources(), photo);
            profile_avatar.setImageDrawable(drawable);
            uploadUserAvatar(Bitmap2Bytes(photo));

        }

    }

    /**
     * The upload runs on a worker thread; a null URL from the profile manager is shown as failure.
     */
    private void uploadUserAvatar(final byte[] data) {
        dialog = ProgressDialog.show(this, getString(R.string.dl_update_photo), getString(R.string.dl_waiting));
        new Thread(new Runnable() {

            @Override
            public void run() {
                final String avatarUrl = DemoHelper.getInstance().getUserProfileManager().uploadUserAvatar(data);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (avatarUrl != null) {
                            Toast.makeText(UserProfileActivity.this, getString(R.string.toast_updatephoto_success),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(UserProfileActivity.this, getString(R.string.toast_updatephoto_fail),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
        dialog.show();

    }

    /**
     * PNG is lossless, so the quality value 100 has no effect on the output.
     */
    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Removes the user from the IM blacklist, then posts black=false to the server. When the SDK
     * call throws, the server is not called and only a failure toast is shown.
     */
    void removeOutBlacklist() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.be_removing));
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        new Thread(new Runnable() {
            public void run() {
                try {
                    EMClient.getInstance().contactManager().removeUserFromBlackList(user_id);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            ToastUtil.showToastN("移出黑名单成功");
                            black("black", false);
                        }
                    });
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            Toast.makeText(getApplicationContext(), R.string.Removed_from_the_failure,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Server step of deleting a friend; the activity finishes after any outcome, network error
     * included.
     */
    public void delete() {
        Map<String, String> map = new HashMap<>();
        map.put("friend_id", user_id);
        OkUtil.postAsyn("https://www.app.example/api/friend/delete", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(com.squareup.okhttp.Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                closeDialog();
                finish();
            }

            @Override
            public void onResponse(String response) {
                closeDialog();
                CsUtil.e("remove: " + response);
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
                finish();
            }
        });
    }

    /**
     * Deletes on the IM server, then the local contact row and the in-memory contact entry, and
     * only after all of them succeed calls delete(), which closes the page. A failure shows the
     * message and leaves the page open.
     */
    private void deleteContact() {
        showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EMClient.getInstance().contactManager().deleteContact(user_id);
                    UserDao dao = new UserDao(UserProfileActivity.this);
                    dao.deleteContact(user_id);
                    DemoHelper.getInstance().getContactList().remove(user_id);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            delete();
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            closeDialog();
                            String errorText = UserProfileActivity.this.getResources().getString(R.string.Delete_failed);
                            Toast.makeText(UserProfileActivity.this, errorText + e.getMessage(), Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sets one per-friend rule on the server: "field" is the rule name and the value is "1" or
     * "0", so black("black", false) sends field=black, value=0. Code 1 reloads the profile.
     */
    public void black(String type, boolean value) {
        Map<String, String> map = new HashMap<>();
        map.put("id", user_id);
        map.put("field", type);
        if (value) {
            map.put("value", "1");
        } else {
            map.put("value", "0");
        }
        OkUtil.postAsyn("https://www.app.example/api/friend/set_rule", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(com.squareup.okhttp.Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                closeDialog();
            }

            @Override
            public void onResponse(String response) {
                closeDialog();
                CsUtil.e("black: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastN(msg);
                    }
                    int code = json.optInt("code");
                    if (code == 1) {
                        initData();
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }
}
