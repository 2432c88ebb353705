/*
 * Shows one user's own circle posts as a paged, pull-to-refresh list and lets the viewer like,
 * comment on, reply to and delete them. onCreate reads the viewed user id and the stored own id,
 * initView wires the refresh layout, and initData posts the page request whose response fills the
 * shared beans list that MyListAdapter binds. Each row builds a nested ImageAdapter grid and
 * CommentAdatper list, and row taps record updateIndex, circle_id and uid before launching another
 * screen. Comment text returned through onActivityResult is posted, and each successful like,
 * comment or delete calls refreshData, which reloads from page 1. The suo flag keeps list requests
 * one at a time.
 */
package com.eldero.luolong.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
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

/**
 * Handles the title bar's back and create buttons; every row-level listener is an anonymous class
 * created inside the adapter.
 */
public class ZoneSayActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Lock for the list request, true while no request is outstanding. initData sets it false
     * before posting and both callbacks set it back, so a refresh or load-more that arrives
     * mid-request only stops its spinner.
     */
    private boolean suo = true;
    /**
     * Side of one grid thumbnail in pixels, a quarter of the screen width after 50 px of margins;
     * on a 1080 px wide screen this is (1080 - 50) / 4 = 257.
     */
    private int width;//宽高
    /**
     * Raw screen width in pixels, also applied to each row's clickable container in Quan2Holder.
     */
    private int widthBig;

    @ViewInject(R.id.main_statuTop)
    View main_statuTop;

    @ViewInject(R.id.quan_smart)
    SmartRefreshLayout quan_smart;//
    @ViewInject(R.id.quan_recycler)
    RecyclerView quan_recycler;//

    @ViewInject(R.id.titlebar_ll)
    LinearLayout titlebar_ll;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_rightt)
    TextView titlebar_rightt;
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;


    /**
     * 1-based page sent to the server; load-more raises it and a failed later page lowers it
     * again, so the next attempt asks for the same page.
     */
    private int page = 1;
    /**
     * Row position to redraw after the next list response; 0 means redraw the whole list. Row taps
     * set it to the tapped position.
     */
    private int updateIndex = 0;
    private MyListAdapter adapter = new MyListAdapter();
    /**
     * Backing list for MyListAdapter; a page-1 response or page-1 error clears it, any later page
     * is appended.
     */
    private ArrayList<QuanBean> beans = new ArrayList<>();//数据集合

    /**
     * Target post of the next comment, saved before InputActivity is opened with request 2001 and
     * read back in onActivityResult; uid is the user being replied to, or empty for a top-level
     * comment.
     */
    private String circle_id;
    private String uid;
    /**
     * User whose zone is shown, taken from the user_id extra; initData replaces an empty value
     * with userId.
     */
    private String id;
    private String userId;//本人的userid

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zonesay);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this,false);
        id = getIntent().getStringExtra("user_id");
        userId = SharedpUtil.getString(KeyBean.user_id,"");
        // Both widths must be set before initView and before any row binds, because rows, grids
        // and thumbnails are all sized from them.
        widthBig = getWindowManager().getDefaultDisplay().getWidth();
        width = (widthBig- 50)/4;
        initView();
        updateIndex = 0;
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView(){
        titlebar_text.setText(CsUtil.getString(R.string.zone_say));
        titlebar_rightt.setText(CsUtil.getString(R.string.zone_create));
        titlebar_rightt.setVisibility(View.VISIBLE);
        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);
        // The create button is shown only when the zone being viewed belongs to the signed-in
        // user.
        if(userId.equals(id)){
            titlebar_right.setVisibility(View.VISIBLE);
        } else {
            titlebar_right.setVisibility(View.GONE);
        }


        quan_recycler.setLayoutManager(new LinearLayoutManager(this));
        quan_recycler.setAdapter(adapter);


        quan_smart.setFocusable(true);
        quan_smart.setFocusableInTouchMode(true);
        quan_smart.requestFocus();
        quan_smart.isFast = true;
        quan_smart.setEnableHeaderTranslationContent(false);
        quan_smart.setEnableLoadmore(true);//上拉加载更多
        // Ends the pull animation at once and reloads from page 1; the list response stops any
        // spinner still running.
        quan_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if(quan_smart.isRefreshing()){
                    quan_smart.finishRefresh();
                }
                refreshData();

            }
        });
        quan_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // page advances only when no request is pending; otherwise initData takes its
                // locked branch, stops the load-more spinner and page stays as it was.
                if(suo){
                    page++;
                }
                // Resetting updateIndex makes the response redraw the whole list so the appended
                // rows appear.
                updateIndex = 0;
                initData();
            }
        });
    }
    /**
     * Posts the list request for the current page and merges the answer into beans. Page 1
     * replaces the list and later pages append; an error code or a missing data array turns
     * load-more off until the next page-1 response turns it back on.
     */
    private void initData(){
        if(suo){
            suo = false;
            Map<String,String> map = new HashMap<String, String>();
            map.put("page",page+"");
            // Without a user_id extra the request falls back to the signed-in user's own zone.
            if(TextUtils.isEmpty(id)){
                id = userId;
            }
            map.put("user_id",id);
            map.put("zone","1");
            map.put("my_zone","1");
            OkUtil.postAsyn("http://www.circle-server.example/api/circle/index", map, new OkUtil.ResultCallback<String>() {

                @Override
                public void onError(Request request, Exception e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                    // A failed first page empties the list; a failed later page steps page back,
                    // e.g. page 3 fails, page returns to 2 and the next load-more sends 3 again.
                    if(page == 1){
                        quan_smart.setEnableLoadmore(true);
                        beans.clear();
                    } else {
                        page--;
                    }
                    adapter.notifyDataSetChanged();
                    if(quan_smart.isLoading()){
                        quan_smart.finishLoadmore();
                    }
                    if(quan_smart.isRefreshing()){
                        quan_smart.finishRefresh();
                    }
                    // Released only after the spinners are stopped, so the next refresh or
                    // load-more can post.
                    suo = true;
                }

                @Override
                public void onResponse(String response) {
                    // The list is cleared before parsing, so a page-1 answer that fails to parse
                    // still leaves the list empty.
                    if(page == 1){
                        quan_smart.setEnableLoadmore(true);
                        beans.clear();
                    }
                    Log.e("ssss","个人空间"+response);
                    try {
                        JSONObject json = new JSONObject(response);
                        String  msg = json.optString("msg");
                        if(!TextUtils.isEmpty(msg)){
                            ToastUtil.showToastN(msg);
                        }
                        // Only code 1 with a non-null data array adds rows; an empty but present
                        // array adds nothing and leaves load-more enabled, while any other code or
                        // a missing array disables it.
                        if(json.optInt("code") == 1){
                            QuansData data = JsonUtil.parseJsonToBean(response,QuansData.class);
                            if(data != null && data.data != null){
                                beans.addAll(data.data);
                            } else {
                                quan_smart.setEnableLoadmore(false);
                            }
                        } else {
                            quan_smart.setEnableLoadmore(false);
                        }
                    } catch (JSONException e) {
                        ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                    }
                    if(quan_smart.isLoading()){
                        quan_smart.finishLoadmore();
                    }
                    if(quan_smart.isRefreshing()){
                        quan_smart.finishRefresh();
                    }
                    // A nonzero updateIndex redraws only that row. Every caller shown resets it to
                    // 0 before posting, so a nonzero value here comes from a row tap made while
                    // the request was out.
                    if(updateIndex == 0){
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.notifyItemChanged(updateIndex);
                    }
                    suo = true;
                }
            });
        } else {
            // A request is already in flight: the spinners are stopped and this call is dropped,
            // not queued.
            if(quan_smart.isRefreshing()){
                quan_smart.finishRefresh();
            }
            if(quan_smart.isLoading()){
                quan_smart.finishLoadmore();
            }
        }
    }

    /**
     * Restarts from page 1 with a full redraw; used after pull-to-refresh, a 1001 result and every
     * successful change made from this screen.
     */
    private void refreshData(){
        page = 1;
        updateIndex = 0;
        initData();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SharedpUtil.getString(KeyBean.user_id,"");
        if(resultCode == 2001){//提交评论
            String inputtext = data.getStringExtra("inputtext");
            comment(circle_id,inputtext,uid);
        } else if(1001 == resultCode){
            refreshData();
        }
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is hidden before either title bar button is handled.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_left.getWindowToken(), 0);
        switch (v.getId()){
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.titlebar_right:
                // The create screen gets the zone extra set to 1 and request code 1234.
                startActivityForResult(new Intent(this,CreateActivity.class).putExtra("zone",1),1234);
                break;
        }
    }

    /**
     * Binds each QuanBean in beans to a Quan2Holder row. Every bind rebuilds the row's click
     * listeners and nested adapters, so each listener refers to the post and position currently
     * bound.
     */
    public class MyListAdapter<T> extends RecyclerView.Adapter<Quan2Holder>{

        @Override
        public Quan2Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the root's XML layout parameters are not applied;
            // Quan2Holder sets the container's width in code.
            View quanView = View.inflate(ZoneSayActivity.this,R.layout.item_quand_list,null);
            Quan2Holder quanHolder = new Quan2Holder(viewType,quanView);
            return quanHolder;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return beans.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }
        @Override
        public void onBindViewHolder(Quan2Holder holder, int position) {
            final QuanBean quanBean = beans.get(position);
            holder.quan_itemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//点击详情
                    // Records the tapped row and opens the post detail screen with request 1234,
                    // passing the post as a Serializable under quanBean.
                    updateIndex = position;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("quanBean",quanBean);
                    startActivityForResult(new Intent(ZoneSayActivity.this,QuanDActivity.class).putExtras(bundle),1234);
                }
            });
            EaseUserUtils.setNickAvatar(quanBean.user_id,holder.image,holder.nickname);
            holder.time.setText(DateTimeUtil.parseToString(quanBean.create_time,CsUtil.getString(R.string.normal_time)));
            if(TextUtils.isEmpty(quanBean.location)){
                holder.address.setVisibility(View.GONE);
            } else {
                holder.address.setVisibility(View.VISIBLE);
                holder.address.setText(quanBean.location);
            }
            if(TextUtils.isEmpty(quanBean.title)){
                holder.content.setVisibility(View.GONE);
            } else {
                holder.content.setVisibility(View.VISIBLE);
                holder.content.setText(quanBean.title);
            }
            // The grid has three columns but its height is set by hand: row counts rows of three
            // (1–3 files give 1, 4–6 give 2, 7–9 give 3, more give 4) and add covers the 5 px row
            // spacing plus slack. With width 257 and five files the height is 2 * (257 + 7) = 528
            // px.
            if(quanBean.files != null && quanBean.files.size()> 0){
                holder.images.setVisibility(View.VISIBLE);
                holder.images.setNumColumns(3);

                int row;
                int add = 5;
                if( quanBean.files.size() > 9){
                    row = 4;
                    add = 12;
                } else if( quanBean.files.size() > 6){
                    row = 3;
                    add = 10;
                } else if( quanBean.files.size() > 3){
                    row = 2;
                    add = 7;
                } else if( quanBean.files.size() > 0){
                    row = 1;
                } else {
                    row = 0;
                }
                int height = row*(width+add);
                holder.images.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,height));
                holder.images.setVerticalSpacing(5);
                holder.images.setHorizontalSpacing(5);

                holder.images.setAdapter(new ImageAdapter(quanBean.files));
            } else {
                holder.images.setVisibility(View.GONE);
            }
            // miss starts hidden and is shown again below when there are likes or comments.
            holder.miss.setVisibility(View.GONE);
            // Any is_praise other than "0", a missing value included, shows the like button
            // selected with the cancel label.
            if("0".equals(quanBean.is_praise)){
                holder.zan.setSelected(false);
                holder.zan.setText(CsUtil.getString(R.string.zan));
            } else {
                holder.zan.setSelected(true);
                holder.zan.setText(CsUtil.getString(R.string.cancel));
            }
            // Only the post's author sees the delete action, which asks for confirmation before
            // posting.
            if(userId.equals(quanBean.user_id)){
                holder.delete.setVisibility(View.VISIBLE);
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//删除圈子
                        delete(quanBean.id);
                    }
                });
            } else {
                holder.delete.setVisibility(View.GONE);
            }
            // Joins liker names with 、, preferring a name cached in shared preferences under the
            // liker's user id plus KeyBean.cachen over the server nickname; e.g. liker X cached as
            // P and liker Y uncached with nickname Q give P、Q.
            if(quanBean.praise != null && quanBean.praise.size() > 0){//点赞
                holder.miss.setVisibility(View.VISIBLE);
                holder.zans.setVisibility(View.VISIBLE);

                String zan = "";
                for(int i = 0;i<quanBean.praise.size();i++){
                    QuanBean.Zan bean = quanBean.praise.get(i);
                    String cachen = SharedpUtil.getString(bean.user_id+ KeyBean.cachen,"");
                    if(!TextUtils.isEmpty(cachen)){
                        if(TextUtils.isEmpty(zan)){
                            zan = cachen;
                        }else {
                            zan = zan + "、"+cachen;
                        }
                    } else {
                        if(TextUtils.isEmpty(zan)){
                            zan = bean.nickname;
                        } else {
                            zan = zan + "、"+bean.nickname;
                        }
                    }
                }
                holder.zans.setText(zan);
            } else {
                holder.zans.setVisibility(View.GONE);
            }
            // Comments go into a ListView inside the row; a tap replies to a comment, a long press
            // may delete it.
            if(quanBean.comment != null && quanBean.comment.size() > 0){//评论
                holder.miss.setVisibility(View.VISIBLE);
                holder.comments.setVisibility(View.VISIBLE);
                holder.comments.setAdapter(new CommentAdatper(quanBean.comment,quanBean.user_id));
                holder.comments.setOnItemClickListener(new AdapterView.OnItemClickListener() {//回复评论
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int commentIndex, long id) {
                        // Replying to a comment: the row is scrolled into view, and the comment's
                        // cid and author are saved so the text returned with result 2001 is posted
                        // as a reply to that author.
                        updateIndex = position;
                        quan_recycler.getLayoutManager().scrollToPosition(position);
                        QuanBean.Comment comment = quanBean.comment.get(commentIndex);
                        circle_id = comment.cid;
                        uid = comment.user_id;
                        startActivityForResult(new Intent(ZoneSayActivity.this,InputActivity.class),2001);
                    }
                });
                holder.comments.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        final QuanBean.Comment comment = quanBean.comment.get(position);
                        // Deletion is offered only to the post's author or the comment's author;
                        // returning false for anyone else leaves the long press unconsumed.
                        if(userId.equals(quanBean.user_id) || userId.equals(comment.user_id)){//我是圈子所有者或评论者
                            showYesNo(CsUtil.getString(R.string.isdelcomment), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    closeDialog();
                                    deleteC(comment.id);
                                }
                            });
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                // Runs after the adapter is set, sizing the nested ListView to the full height of
                // all its comments so it never needs to scroll inside the row.
                showListView(holder.comments);
            } else {
                holder.comments.setVisibility(View.GONE);
            }
            holder.zan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//点赞
                    updateIndex = position;
                    zan(quanBean.id);
                }
            });
            holder.comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//点评论
                    updateIndex = position;
                    // The row's index among visible children is its adapter position minus the
                    // first visible position; e.g. first visible 4 and position 6 give child 2,
                    // and scrolling by that child's top (say 300 px) moves the row to the top of
                    // the list.
                    int firstItem = quan_recycler.getChildLayoutPosition(quan_recycler.getChildAt(0));
                    // 该item在可见子view中的下标
                    int movePosition = position-firstItem;
                    // 可见时滚动到该item的顶部
                    if(movePosition >=0 && movePosition < quan_recycler.getChildCount()){
                        int top = quan_recycler.getChildAt(movePosition).getTop();
                        quan_recycler.smoothScrollBy(0,top);
                    }

                    // A top-level comment: the post id becomes the target and uid is emptied so
                    // comment() sends no reply_id.
                    circle_id = quanBean.id;
                    uid = "";
                    startActivityForResult(new Intent(ZoneSayActivity.this,InputActivity.class),2001);
                }
            });
            // The divider between the liker line and the comments is shown only when both are
            // present.
            if(quanBean.praise != null && quanBean.praise.size()>0 && quanBean.comment != null&& quanBean.comment.size()>0){
                holder.zan_comment.setVisibility(View.VISIBLE);
            }else {
                holder.zan_comment.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Looks up every view of one row once, when the holder is created, so binding only sets
     * content and listeners.
     */
    public class Quan2Holder extends RecyclerView.ViewHolder{
        public LinearLayout quan_itemClick;
        public ImageView image;
        public TextView address,nickname,content,time;
        public LinearLayout miss;
        public LinearLayout ll;
        public GridView images;
        public TextView delete;
        public TextView zan,comment;
        public TextView zans;
        public View zan_comment;
        public ListView comments;
        public Quan2Holder(int viewType, View convertView) {
            super(convertView);
            getholder(viewType,convertView);
        }
        public void getholder(int viewType, View convertView){
            quan_itemClick = (LinearLayout)convertView.findViewById(R.id.quan_itemClick);
            // The row's clickable container takes the full screen width and the height of its
            // content.
            quan_itemClick.setLayoutParams(new LinearLayout.LayoutParams(widthBig, LinearLayout.LayoutParams.WRAP_CONTENT));

            image = (ImageView)convertView.findViewById(R.id.quan_image);
            ll = (LinearLayout)convertView.findViewById(R.id.quan_ll);
            miss = (LinearLayout)convertView.findViewById(R.id.quan_miss);
            nickname = (TextView)convertView.findViewById(R.id.quan_username);

            content = (TextView)convertView.findViewById(R.id.quan_content);
            images = (GridView)convertView.findViewById(R.id.quan_images);

            time = (TextView)convertView.findViewById(R.id.quan_time);
            address = (TextView)convertView.findViewById(R.id.quan_address);
            delete = (TextView)convertView.findViewById(R.id.quan_delete);
            zan = (TextView)convertView.findViewById(R.id.quan_zan);
            comment = (TextView)convertView.findViewById(R.id.quan_comment);

            zans = (TextView)convertView.findViewById(R.id.quan_zans);
            zan_comment = convertView.findViewById(R.id.quan_zan_comment);
            comments = (ListView)convertView.findViewById(R.id.quan_comments);

        }
    }
    /**
     * Posts a like request for one post behind a loading dialog; on code 1 the whole list is
     * reloaded from page 1, so the like state and liker names come from the server.
     */
    private void zan(String id){
        showLoading();
        Map<String,String> map = new HashMap<String, String>();
        map.put("id",id);//圈子id
        OkUtil.postAsyn("http://www.circle-server.example/api/circle/praise", map, new OkUtil.ResultCallback<String>() {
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
                    if(!TextUtils.isEmpty(msg)){
                        ToastUtil.showToastN(msg);
                    }
                    if(json.optInt("code") == 1){
                        refreshData();
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }
    /**
     * Posts a comment on post id; reply_id is added only when user_id is non-empty, which is what
     * distinguishes a reply from a top-level comment.
     */
    private void comment(String id,String content,String user_id){
        showLoading();
        Map<String,String> map = new HashMap<String, String>();
        map.put("id",id);//圈子id
        map.put("content",content);//评论
        if(!TextUtils.isEmpty(user_id)){
            map.put("reply_id",user_id);//被回复者
        }
        OkUtil.postAsyn("http://www.circle-server.example/api/circle/comment", map, new OkUtil.ResultCallback<String>() {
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
                    if(!TextUtils.isEmpty(msg)){
                        ToastUtil.showToastN(msg);
                    }
                    if(json.optInt("code") == 1){
                        refreshData();
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }
    /**
     * Asks for confirmation first; the confirm handler closes the dialog before posting the
     * delete.
     */
    private void delete(final String id){
        showYesNo(CsUtil.getString(R.string.zone_delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
                deleteS(id);
            }
        });
    }
    /**
     * Deletes one post behind a loading dialog and reloads page 1 on code 1.
     */
    private void deleteS(String id){
        showLoading();
        Map<String,String> map = new HashMap<String, String>();
        map.put("id",id);//圈子id
        OkUtil.postAsyn("http://www.circle-server.example/api/circle/delete", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                closeDialog();
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String response) {
                closeDialog();
                CsUtil.e(response);
                Log.e("ssss","deleteS"+response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if(!TextUtils.isEmpty(msg)){
                        ToastUtil.showToastN(msg);
                    }
                    if(json.optInt("code") == 1){
                        refreshData();
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }
    /**
     * Deletes one comment by its own id; unlike the other requests it shows no loading dialog, and
     * success also reloads page 1.
     */
    public void deleteC(String id){//删除评论
        Map<String,String> map = new HashMap<String, String>();
        map.put("id",id);//评论id
        OkUtil.postAsyn("http://www.circle-server.example/api/circle/del_comment", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e("update: "+response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    if(!TextUtils.isEmpty(msg)){
                        ToastUtil.showToastN(msg);
                    }
                    if(json.optInt("code") == 1){
                        refreshData();
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }
    /**
     * Gives a ListView the full height of its content: each item view is built and measured with
     * an unspecified spec, and the heights are summed with one divider per gap, e.g. three 60 px
     * items with a 2 px divider give 180 + 2 * 2 = 184 px. Nothing happens when no adapter is set.
     */
    public void showListView(ListView listView){
        ListAdapter listAdapter = listView.getAdapter();
        if(listAdapter != null){
            int totalHeight = 0;
            for(int i = 0;i<listAdapter.getCount();i++){
                View listItem = listAdapter.getView(i,null,listView);
                listItem.measure(0,0);
                totalHeight+=listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight +listView.getDividerHeight()* (listAdapter.getCount() -1);
            listView.setLayoutParams(params);
        }
    }
    /**
     * Same measuring as showListView for a grid, summing the height of every cell one after
     * another and adding 1 px per gap instead of the divider height.
     */
    public void showGridView(GridView gridView){
        ListAdapter adapter = gridView.getAdapter();
        if(adapter != null){
            int totalHeight = 0;
            for(int i = 0;i<adapter.getCount();i++){
                View listItem = adapter.getView(i,null,gridView);
                listItem.measure(0,0);
                totalHeight+=listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            params.height = totalHeight +1* (adapter.getCount() -1);
            gridView.setLayoutParams(params);
        }
    }
    /**
     * Feeds one post's files into its thumbnail grid. Position 0 shows the play badge when it or
     * the file after it ends in .mp4, and at any later position an .mp4 entry hides its image.
     */
    public class ImageAdapter extends BaseAdapter{
        ArrayList<QuanBean.Files> picture;
        public ImageAdapter(ArrayList<QuanBean.Files> picture){
            this.picture = picture;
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
            if(convertView == null){
                holder = new ImageHolder();
                convertView = View.inflate(ZoneSayActivity.this,R.layout.item_photo,null);
                holder.image = (ImageView) convertView.findViewById(R.id.photo_image);
                holder.video = (ImageView) convertView.findViewById(R.id.photo_video);
                // Each thumbnail is a width by width square, matching the grid height worked out
                // in onBindViewHolder.
                holder.image.setLayoutParams(new FrameLayout.LayoutParams(width,width));
                holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                convertView.setTag(holder);
            } else {
                holder = (ImageHolder)convertView.getTag();
            }
            final String photo = picture.get(position).url;
            // Both views are reset before the checks because convertView may be recycled from
            // another position.
            holder.video.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            if(position == 0){
                if(photo.endsWith(".mp4")){
                    holder.video.setVisibility(View.VISIBLE);
                } else {
                    if(position+1 < picture.size()){
                        String next = picture.get(position+1).url;
                        if(next.endsWith(".mp4")){
                            holder.video.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                if(photo.endsWith(".mp4")){
                    holder.image.setVisibility(View.GONE);
                }
            }

            Glide.with(ZoneSayActivity.this)
                    .load(photo)
                    .diskCacheStrategy( DiskCacheStrategy.RESULT )
                    .error(R.mipmap.default_image).into(holder.image);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewed zone's user id, or the signed-in user when no user_id extra was
                    // passed.
                    String tempId;
                    if(!TextUtils.isEmpty(id)){
                        tempId = id;
                    } else {
                        tempId = userId;
                    }
                    // A tap on the first cell opens the video player when that cell or the next
                    // one is an .mp4, passing the video URL and the tapped cell's URL as thumb;
                    // any other tap opens the image viewer.
                    if(position == 0){
                        String temp = picture.get(position).url;
                        if(temp.endsWith(".mp4")){
                            startActivity(new Intent(ZoneSayActivity.this,VideoUrlActivity.class).putExtra("filePath",temp).putExtra("user_id",tempId).putExtra("thumb",photo));
                            return;
                        } else {
                            if(position+1 < picture.size()){
                                String next = picture.get(position+1).url;
                                if(next.endsWith(".mp4")){
                                    startActivity(new Intent(ZoneSayActivity.this,VideoUrlActivity.class).putExtra("filePath",next).putExtra("user_id",tempId).putExtra("thumb",photo));
                                    return;
                                }
                            }
                        }
                    }
                    Intent intent = new Intent(ZoneSayActivity.this, ClickImage.class);
                    // ClickImage.picture is a static list shared with the viewer, so it is emptied
                    // and refilled with this post's URLs before each launch; index selects the
                    // tapped one.
                    ClickImage.picture.clear();
                    for(int i = 0;i<picture.size();i++){
                        ClickImage.picture.add(picture.get(i).url);
                    }
                    intent.putExtra("index",position);
                    intent.putExtra("isNet",true);
                    intent.putExtra("user_id",tempId);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
    /**
     * View references kept in convertView's tag so a recycled grid cell skips findViewById.
     */
    public class ImageHolder{
        ImageView image,video;
    }
    /**
     * Renders one post's comments as replies with avatar, name and time; uid holds the post
     * author's id passed in from onBindViewHolder.
     */
    public class CommentAdatper extends BaseAdapter{
        private ArrayList<QuanBean.Comment> list ;
        private String uid;
        public CommentAdatper(ArrayList<QuanBean.Comment> list,String uid){
            this.list = list;
            this.uid = uid;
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
            CommentHolder holder ;
            if(convertView == null){
                holder = new CommentHolder();
                convertView = View.inflate(ZoneSayActivity.this,R.layout.item_commentd_list,null);
                holder.first = (ImageView)convertView.findViewById(R.id.comment_first);
                holder.avatar = (ImageView) convertView.findViewById(R.id.comment_avatar);
                holder.from = (TextView) convertView.findViewById(R.id.comment_from);
                holder.time = (TextView) convertView.findViewById(R.id.comment_time);
                holder.text = (TextView) convertView.findViewById(R.id.comment_text);
                convertView.setTag(holder);
            } else {
                holder = (CommentHolder)convertView.getTag();
            }
            // Only the first comment shows the leading icon; INVISIBLE keeps its space so the rows
            // below stay aligned.
            if(position == 0){
                holder.first.setVisibility(View.VISIBLE);
            } else {
                holder.first.setVisibility(View.INVISIBLE);
            }
            final QuanBean.Comment comment = list.get(position);
            holder.time.setText(DateTimeUtil.parseToString(comment.create_time,CsUtil.getString(R.string.normal_time)));
            EaseUserUtils.setNickAvatar(comment.user_id,holder.avatar,holder.from);
            String replay = CsUtil.getString(R.string.replay);
            String cachen = "";
            String temp = "";
            // For a reply, the name cached under reply_id plus KeyBean.cachen wins; if none is
            // cached, the server's reply_nickname is stored under that key and used, the same key
            // the liker line reads.
            cachen = comment.reply_nickname;
            if(!TextUtils.isEmpty(cachen)){
                cachen = SharedpUtil.getString(comment.reply_id+KeyBean.cachen,"");
                if(TextUtils.isEmpty(cachen)){
                    SharedpUtil.putString(comment.reply_id+KeyBean.cachen,comment.reply_nickname);
                    cachen = comment.reply_nickname;
                }
                // A reply becomes the reply label, the replied user's name and a colon in front of
                // the content; a plain comment is the content alone.
                temp = temp + replay+cachen+":";
            }
            temp = temp +comment.content;
            // Emoticon codes in the combined text are turned into images before the name is
            // coloured.
            Spannable span = EaseSmileUtils.getSmiledText(ZoneSayActivity.this, temp);
            // Colours only the name: the span starts after the reply label and ends after the
            // name, e.g. a 2-character label and a 3-character name give indices 2 to 5.
            if(!TextUtils.isEmpty(cachen)) {
                span.setSpan(new ForegroundColorSpan(CsUtil.getColor(R.color.main_comment)), replay.length(), replay.length() + cachen.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            holder.text.setText(span);
            return convertView;
        }
    }
    /**
     * View references kept in convertView's tag so recycled comment rows skip findViewById.
     */
    public class CommentHolder{
        ImageView first,avatar;
        TextView from,time,text;
    }
}
