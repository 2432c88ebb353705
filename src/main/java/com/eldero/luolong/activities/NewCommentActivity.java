/*
 * Lists the first count messages from FindFragment's static quans list or zones list, chosen by
 * the isQuan extra. initData gathers the post ids from those messages, asks the server for all the
 * posts in one request, and stores the results by id in beans. The adapter is set only when that
 * request finishes, on success or failure, so rows are bound after the lookup. Each row shows the
 * message's own sender, text and time, plus the matching post's first image or its title when the
 * server returned that post. Album messages instead show their own url image, and tapping a row
 * opens either the album photo or the post detail.
 */
package com.eldero.luolong.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.eldero.luolong.beans.PhotoBean;
import com.eldero.luolong.beans.QuanBean;
import com.eldero.luolong.beans.QuansData;
import com.eldero.luolong.fragments.FindFragment;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.DateTimeUtil;
import com.eldero.luolong.utils.JsonUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.utils.EaseUserUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewCommentActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;

    @ViewInject(R.id.list_recycler)
    RecyclerView list_recycler;
    @ViewInject(R.id.list_smart)
    SmartRefreshLayout list_smart;

    /**
     * Selects which FindFragment list is read, both in initData and in onBindViewHolder.
     */
    private boolean isQuan = true;
    /**
     * Used unchanged as both the loop bound and the adapter's item count, so it must not exceed
     * the size of the chosen list.
     */
    private int count = 0;
    /**
     * Created up front but attached to the RecyclerView only in the request callbacks, so the list
     * stays empty until the lookup ends.
     */
    MyRecyclerAdapter adapter = new MyRecyclerAdapter();

    /**
     * Maps post id to post details from the server. If the response contains the same id twice,
     * the later entry replaces the earlier one.
     */
    Map<String, QuanBean> beans = new HashMap<>();
    Map<String, PhotoBean> photos = new HashMap<>();

    /**
     * Collects the album messages found in zones mode while initData builds the id list.
     */
    public ArrayList<EMMessage> albums = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        isQuan = getIntent().getBooleanExtra("isQuan", true);
        count = getIntent().getIntExtra("count", 0);

        initView();
        initData();

    }

    private void initData() {
        String id = "";
        String ids = "";
        // Builds a comma-separated id list, for example ids 5, 8 and 9 give "5,8,9". In zones mode
        // album messages are skipped, since their ids are albums, not posts; later ids are still
        // requested.
        for (int i = 0; i < count; i++) {
            if (isQuan) {
                id = FindFragment.quans.get(i).getStringAttribute("id", "");
            } else {
                id = FindFragment.zones.get(i).getStringAttribute("id", "");

                String model = FindFragment.zones.get(i).getStringAttribute("model", "");

                if ("album".equals(model)) {
                    albums.add(FindFragment.zones.get(i));
                    continue;
                }
            }
            if (TextUtils.isEmpty(ids)) {
                ids = id;
            } else {
                ids = ids + "," + id;
            }
        }
        Map<String, String> map = new HashMap<>();
        // If count is 0 or every message is an album, ids stays empty and the request is still
        // sent.
        map.put("ids", ids);
        OkUtil.postAsyn("http://www.app-server.example/api/circle/details_list", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                // The adapter is still attached after a network error, so rows appear using only
                // the message data, with no post images or titles.
                list_recycler.setAdapter(adapter);
            }

            @Override
            public void onResponse(String response) {
                Log.e("ssss", "新评论赞" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    // Any non-empty msg is shown as a toast, whatever the code, including on
                    // success.
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastN(msg);
                    }
                    if (json.optInt("code") == 1) {
                        QuansData bean = JsonUtil.parseJsonToBean(response, QuansData.class);
                        if (bean != null && bean.data != null && bean.data.size() > 0) {
                            for (int i = 0; i < bean.data.size(); i++) {
                                QuanBean quanBean = bean.data.get(i);
                                beans.put(quanBean.id, quanBean);
                            }
                        }
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
                // This runs after the try/catch, so the adapter is attached even when the response
                // cannot be parsed.
                list_recycler.setAdapter(adapter);
            }
        });
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.new_comment));

        titlebar_left.setOnClickListener(this);

        // Pull-to-refresh and load-more are both turned off and their listeners do nothing,
        // because the list is fixed at count rows.
        list_smart.setEnableHeaderTranslationContent(false);
        list_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

            }
        });
        list_smart.setEnableRefresh(false);
        list_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {

            }
        });
        list_smart.setEnableLoadmore(false);
        list_recycler.setLayoutManager(new LinearLayoutManager(NewCommentActivity.this));

    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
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
     * Caches the views of one item_new_comment row. viewType is passed through but does not change
     * which views are looked up.
     */
    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        LinearLayout itemClick;

        ImageView avatar;
        ImageView zan;
        TextView name;
        TextView des;
        TextView time;
        ImageView image;
        TextView text;

        public MyRecycleHolder(int viewType, View convertView) {
            super(convertView);
            getholder(viewType, convertView);

        }

        /**
         * 获取控件
         */
        public void getholder(int viewType, View convertView) {

            itemClick = (LinearLayout) convertView.findViewById(R.id.itemClick);
            avatar = (ImageView) convertView.findViewById(R.id.comment_avatar);
            zan = (ImageView) convertView.findViewById(R.id.comment_zan);
            name = (TextView) convertView.findViewById(R.id.comment_name);
            des = (TextView) convertView.findViewById(R.id.comment_des);
            time = (TextView) convertView.findViewById(R.id.comment_time);
            image = (ImageView) convertView.findViewById(R.id.comment_image);
            text = (TextView) convertView.findViewById(R.id.comment_text);
        }
    }

    public class MyRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder> {

        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(NewCommentActivity.this)
                    .inflate(R.layout.item_new_comment,
                            parent, false);
            MyRecycleHolder holder = new MyRecycleHolder(viewType, convertView);
            return holder;
        }


        /**
         * Every row reports id 0 and view type 0, so all rows share one layout.
         */
        public long getItemId(int position) {
            return 0;
        }

        public int getItemCount() {
            return count;
        }


        public int getItemViewType(int position) {
            return 0;
        }


        @Override
        public void onBindViewHolder(MyRecycleHolder holder, int position) {
            // Reads the message by position straight from the static list, including the album
            // messages that initData left out of the request.
            EMMessage bean = null;
            if (isQuan) {
                bean = FindFragment.quans.get(position);
            } else {
                bean = FindFragment.zones.get(position);
            }

            final String id = bean.getStringAttribute("id", "");
            final String model = bean.getStringAttribute("model", "");
            // A final copy is needed so the click listener can read the message's url.
            final EMMessage bean1 = bean;
            holder.itemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Album messages open PhotoDetailActivity with their id and url. Any other
                    // message opens QuanDActivity with a QuanBean that has only its id set, so
                    // that screen receives just the id.
                    if ("album".equals(model)) {
                        startActivity(new Intent(NewCommentActivity.this, PhotoDetailActivity.class)
                                .putExtra("id", id)
                                .putExtra("next", true)
                                .putExtra("url", bean1.getStringAttribute("url", "")));
                    } else {
                        QuanBean bean = new QuanBean();
                        bean.id = id;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("quanBean", bean);
                        startActivityForResult(new Intent(NewCommentActivity.this, QuanDActivity.class)
                                .putExtras(bundle), 1234);
                    }
                }
            });

            String user_id = bean.getStringAttribute("user_id", "");
            String content = bean.getStringAttribute("content", "");
            EaseUserUtils.setNickAvatar(user_id, holder.avatar, holder.name);
            // With empty content, the row shows the zan icon instead of text. With content, the
            // text is shown and the icon is hidden.
            if (TextUtils.isEmpty(content)) {
                holder.des.setText("");
                holder.zan.setVisibility(View.VISIBLE);
            } else {
                holder.des.setText(content);
                holder.zan.setVisibility(View.GONE);
            }
            // The message time is converted to a string and formatted with the normal_time
            // resource pattern.
            holder.time.setText(DateTimeUtil.parseToString("" + bean.getMsgTime(),
                    CsUtil.getString(R.string.normal_time)));
            // Both views are hidden first because holders are recycled. Without this, a row with
            // no post data would keep the image or title of the row bound before it.
            holder.image.setVisibility(View.INVISIBLE);
            holder.text.setVisibility(View.INVISIBLE);
            if (beans.containsKey(id)) {
                QuanBean quanBean = beans.get(id);
                if (quanBean != null) {
                    // Priority is the first entry of files, then the first entry of file, then the
                    // title. Only one of them is shown.
                    if (quanBean.files != null && quanBean.files.size() > 0) {
                        CsUtil.setGlide(quanBean.files.get(0).url, R.mipmap.default_image,
                                holder.image);
                        holder.image.setVisibility(View.VISIBLE);
                    } else if (quanBean.file != null && quanBean.file.size() > 0) {
                        CsUtil.setGlide(quanBean.file.get(0).url, R.mipmap.default_image,
                                holder.image);
                        holder.image.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(quanBean.title)) {
                        holder.text.setText(quanBean.title);
                        holder.text.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // When the server returned no post for this id, album messages show their own url
                // image, and other messages show neither an image nor a title.
                if ("album".equals(model)) {
                    CsUtil.setGlide(bean.getStringAttribute("url", ""), R.mipmap.default_image,
                            holder.image);
                    holder.image.setVisibility(View.VISIBLE);
                }
            }
        }

    }

}
