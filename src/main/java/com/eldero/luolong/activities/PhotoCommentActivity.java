/*
 * Shows the comments and likes on one album photo and lets the user add, reply to or delete
 * comments. onCreate reads the photo id and owner id from the intent and the signed-in user id
 * from preferences, then initData fetches the photo details. Its callbacks store the parsed
 * QuanBean and call showView, which fills the like line and the comment list. The text itself is
 * typed in InputActivity, whose result reaches onActivityResult and is posted by comment(). After
 * a successful add or delete the screen calls initData again, so the list is rebuilt from the
 * server. The uid field carries a reply target from a row tap to the next comment() call.
 */
package com.eldero.luolong.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.beans.CommentData;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.beans.QuanBean;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.DateTimeUtil;
import com.eldero.luolong.utils.JsonUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.SharedpUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.hyphenate.chatuidemo.utils.EaseSmileUtils;
import com.hyphenate.chatuidemo.utils.EaseUserUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoCommentActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_righti)
    ImageView titlebar_righti;
    @ViewInject(R.id.titlebar_rightt)
    TextView titlebar_rightt;
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.photoc_zans)
    TextView photoc_zans;
    @ViewInject(R.id.photoc_ll)
    LinearLayout photoc_ll;
    @ViewInject(R.id.photoc_comments)
    ListView photoc_comments;
    /**
     * Photo id from the intent; sent as "id" when loading details and as "pic_id" when commenting.
     */
    private String id;
    /**
     * User id of the comment being replied to; empty or null means a plain comment with no
     * "reply_id".
     */
    private String uid;
    /**
     * Owner of the photo, from the intent; this user may delete any comment.
     */
    private String user_id;
    /**
     * Signed-in user, read from preferences with "" as the default, so the equals checks in the
     * long-press handler never meet a null receiver.
     */
    private String userId;
    /**
     * Last parsed details; stays null until a load succeeds, and a failed reload keeps the
     * previous value.
     */
    private QuanBean quanBean;
    private boolean asked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_comment);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        id = getIntent().getStringExtra("id");
        user_id = getIntent().getStringExtra("user_id");
        userId = SharedpUtil.getString(KeyBean.user_id, "");
        initView();
        initData();
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.photo_comment));
        titlebar_left.setOnClickListener(this);
    }

    private void showView() {
        // Likers' nicknames are joined with "、", so likers A, B and C give "A、B、C"; a null or
        // empty praise list hides the line.
        if (quanBean != null && quanBean.praise != null && quanBean.praise.size() > 0) {
            photoc_ll.setVisibility(View.VISIBLE);
            photoc_zans.setVisibility(View.VISIBLE);
            String zan = "";
            for (int i = 0; i < quanBean.praise.size(); i++) {
                QuanBean.Zan bean = quanBean.praise.get(i);
                if (i == 0) {
                    zan = bean.nickname;
                } else {
                    zan = zan + "、" + bean.nickname;
                }
            }
            photoc_zans.setText(zan);
        } else {
            photoc_zans.setVisibility(View.GONE);
        }
        if (quanBean != null && quanBean.comment != null && quanBean.comment.size() > 0) {
            // The shared container is shown if either likes or comments exist.
            photoc_ll.setVisibility(View.VISIBLE);
            photoc_comments.setAdapter(new CommentAdatper(quanBean.comment));
            photoc_comments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row is looked up in quanBean.comment by position, not through the
                    // adapter's getItem, which returns null.
                    QuanBean.Comment comment = quanBean.comment.get(position);
                    uid = comment.user_id;
                    // Tapping a row records its author as the reply target before opening the
                    // input screen.
                    startActivityForResult(new Intent(PhotoCommentActivity.this, InputActivity.class), 2001);
                }
            });
            photoc_comments.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    final QuanBean.Comment comment = quanBean.comment.get(position);
                    // Only the photo owner or the comment's author gets the delete prompt; for
                    // anyone else the long press returns false and is not handled.
                    if (userId.equals(user_id) || userId.equals(comment.user_id)) {
                        showYesNo(CsUtil.getString(R.string.isdelcomment), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closeDialog();
                                // The confirm listener closes the prompt and then calls deleteC,
                                // which reloads the list if the server returns code 1.
                                deleteC(comment.id);
                            }
                        });
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            photoc_comments.setVisibility(View.VISIBLE);
        } else {
            photoc_comments.setVisibility(View.GONE);
        }
        // Only the first load opens the input; reloads after a comment or a deletion do not.
        if (!asked) {
            asked = true;
            startActivityForResult(new Intent(PhotoCommentActivity.this, InputActivity.class), 2001);
        }
    }

    private void initData() {
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        // The callbacks run after the request completes, so showView always works from whatever
        // quanBean holds at that time.
        OkUtil.postAsyn("http://www.backend.example/api/album/details", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                closeDialog();
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                Log.e("ssss", String.valueOf(e.getMessage()));
                // showView still runs on a network error, so the first visit opens the input
                // screen even when loading failed.
                showView();
            }

            @Override
            public void onResponse(String response) {
                closeDialog();
                Log.e("ssss", "相册评论" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastN(msg);
                    }
                    // quanBean is replaced only when the code is 1 and the parsed data is
                    // non-null; any other reply keeps the old details on screen.
                    if (json.optInt("code") == 1) {
                        CommentData data = JsonUtil.parseJsonToBean(response, CommentData.class);
                        if (data != null && data.data != null) {
                            quanBean = data.data;
                        }
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
                showView();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch tests the result code, not the request code; 2001 carries the typed text in
        // the "inputtext" extra, and 1001 triggers a reload.
        if (resultCode == 2001) {
            String inputtext = data.getStringExtra("inputtext");
            comment(inputtext);
            // comment() copies uid into its request map before returning, so clearing it here only
            // resets the next comment to a plain one.
            uid = "";
        } else if (resultCode == 1001) {
            initData();
        }
    }

    /**
     * 评论
     */
    private void comment(final String content) {
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("pic_id", id);
        map.put("content", content);
        // "reply_id" is sent only when a row was tapped first; otherwise the server receives just
        // the photo id and the text.
        if (!TextUtils.isEmpty(uid)) {
            map.put("reply_id", uid);
        }
        OkUtil.postAsyn("http://www.backend.example/api/album/comment", map, new OkUtil.ResultCallback<String>() {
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
                        // A successful post reloads the details, and since asked is already true,
                        // the reload does not reopen the input.
                        initData();
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    /**
     * Asks for confirmation first; the listener closes the prompt and then runs deleteS with the
     * same id.
     */
    private void delete(final String id) {
        showYesNo(CsUtil.getString(R.string.zone_delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
                deleteS(id);
            }
        });
    }

    private void deleteS(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        // Unlike deleteC, this posts to the circle delete endpoint and does not call showLoading
        // first.
        OkUtil.postAsyn("http://www.backend.example/api/circle/delete", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                closeDialog();
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e(response);
                Log.e("ssss", "deleteS" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastN(msg);
                    }
                    if (json.optInt("code") == 1) {
                        initData();
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    public void deleteC(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        // No loading indicator is shown, so neither callback closes one; only code 1 triggers a
        // reload.
        OkUtil.postAsyn("http://www.backend.example/api/album/del_comment", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e("update: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastN(msg);
                    }
                    if (json.optInt("code") == 1) {
                        initData();
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, before the view id is checked.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Binds each QuanBean.Comment to a row from item_commentd_list; the list is read directly by
     * position.
     */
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
                // New rows are inflated only when no recycled view is offered; the holder is
                // stored as the tag so recycled rows skip the findViewById calls.
                convertView = View.inflate(PhotoCommentActivity.this, R.layout.item_commentd_list, null);
                holder.first = (ImageView) convertView.findViewById(R.id.comment_first);
                holder.avatar = (ImageView) convertView.findViewById(R.id.comment_avatar);
                holder.from = (TextView) convertView.findViewById(R.id.comment_from);
                holder.time = (TextView) convertView.findViewById(R.id.comment_time);
                holder.text = (TextView) convertView.findViewById(R.id.comment_text);
                convertView.setTag(holder);
            } else {
                holder = (CommentHolder) convertView.getTag();
            }

            // The marker icon shows only on the first row; INVISIBLE rather than GONE keeps the
            // same space on every other row, so the text stays aligned.
            if (position == 0)
                holder.first.setVisibility(View.VISIBLE);
            else
                holder.first.setVisibility(View.INVISIBLE);
            QuanBean.Comment comment = list.get(position);

            holder.time.setText(DateTimeUtil.parseToString(comment.create_time, CsUtil.getString(R.string.normal_time)));
            // Avatar and nickname come from EaseUserUtils by user id, not from the comment fields.
            EaseUserUtils.setNickAvatar(comment.user_id, holder.avatar, holder.from);

            String replay = CsUtil.getString(R.string.replay);
            String temp = "";
            // A reply's target nickname is taken from a preference keyed by reply_id plus
            // KeyBean.cachen when one is stored; otherwise the server's reply_nickname is stored
            // there and used.
            String cachen = comment.reply_nickname;
            if (!TextUtils.isEmpty(cachen)) {
                cachen = SharedpUtil.getString(comment.reply_id + KeyBean.cachen, "");
                if (TextUtils.isEmpty(cachen)) {
                    SharedpUtil.putString(comment.reply_id + KeyBean.cachen, comment.reply_nickname);
                    cachen = comment.reply_nickname;
                }
                // Reply rows read as reply label + nickname + ":" + content; plain comments hold
                // only the content.
                temp = temp + replay + cachen + ":";
            }
            temp = temp + comment.content;
            Spannable span = EaseSmileUtils.getSmiledText(PhotoCommentActivity.this, temp);
            // 设置字体颜色
            if (!TextUtils.isEmpty(cachen)) {
                // The colored range starts after the reply label and spans the nickname, so a
                // two-character label and the nickname "Tom" color characters 2 to 5.
                span.setSpan(new ForegroundColorSpan(CsUtil.getColor(R.color.main_comment)), replay.length(), replay.length() + cachen.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            holder.text.setText(span);

            return convertView;

        }

    }

    /**
     * Row views cached on each recycled convertView through setTag, filled in once when the row is
     * inflated.
     */
    public class CommentHolder {
        ImageView first;
        ImageView avatar;
        TextView from;
        TextView text;
        TextView time;
    }
}
