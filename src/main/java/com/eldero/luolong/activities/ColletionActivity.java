/*
 * Shows the user's saved favorites, fetched from the server each time the screen resumes, as a
 * list of text, image, voice and video items. After each successful fetch, checkDownload gives
 * every item a local path and starts background downloads for media files that are missing.
 * Tapping an item plays voice in place or opens a viewer; a long press offers delete, which
 * reloads the list, or forward. Forwarding copies the item into the fields path, fileType, time
 * and url. sendMessage reads them once a recipient is chosen, and sendMessageHa downloads the file
 * first if it is not on disk.
 */
package com.eldero.luolong.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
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
import com.eldero.luolong.beans.ColletData;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.DateTimeUtil;
import com.eldero.luolong.utils.FileUtils;
import com.eldero.luolong.utils.JsonUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.SharedpUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.ui.ForwardMessageActivity;
import com.hyphenate.chatuidemo.widget.chatrow.EaseChatRowVoicePlayer;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ColletionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Page number for the next fetch; when it is 1, the response replaces the list instead of
     * being appended to it.
     */
    private int page = 1;

    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.list_recycler)
    RecyclerView list_recycler;
    @ViewInject(R.id.list_smart)
    SmartRefreshLayout list_smart;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;

    /**
     * Backing data for the adapter; callbacks fill and clear it, then call notifyDataSetChanged.
     */
    ArrayList<ColletData.ColletBean> list = new ArrayList<>();
    MyRecyclerAdapter adapter = new MyRecyclerAdapter();
    /**
     * Recipient id; it starts as the launching intent's extra and is replaced by the id returned
     * from the recipient picker.
     */
    private String user_id;
    /**
     * Remote content of the item being forwarded; sendMessageHa downloads from it when the local
     * copy is missing.
     */
    private String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // Injection must follow setContentView so the annotated views exist, and must precede
        // setStatuTop and initView, which use them.
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this,false);
        user_id = getIntent().getStringExtra("user_id");
        // The player is obtained before any list item can be tapped, because item clicks and
        // onDestroy call it without a null check.
        voicePlayer = EaseChatRowVoicePlayer.getInstance(this);

        // No fetch happens here; onResume runs after onCreate and loads the data, so each return
        // to this screen refreshes the list.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // page is not reset here, so the fetch keeps whatever page value is current.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any voice clip still playing so audio does not continue after the screen is gone.
        if(voicePlayer.isPlaying()){
            voicePlayer.stop();
        }
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.me_collect));
        titlebar_left.setOnClickListener(this);
        list_smart.setBackgroundResource(R.color.main_back);
        list_recycler.setBackgroundResource(R.color.transparent);
        list_smart.setEnableHeaderTranslationContent(false);
        list_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh starts over at page 1 so the response replaces the current list.
                page = 1;
                initData();
            }
        });
        list_smart.setEnableRefresh(true);
        list_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // This only advances page without fetching; load-more is turned off on the next
                // statement.
                page++;
            }
        });
        list_smart.setEnableLoadmore(false);
        list_recycler.setLayoutManager(new LinearLayoutManager(this));
        list_recycler.setAdapter(adapter);
        // This background setting is applied after the transparent one a few lines up, so the list
        // ends up with the main background color.
        list_recycler.setBackgroundResource(R.color.main_back);
    }

    private void initData() {
        Map<String,String> map = new HashMap<>();
        // The request carries an empty parameter map; the same call serves the first load,
        // pull-to-refresh and the reload after a delete.
        OkUtil.postAsyn("http://www.api-host.example/api/favorite/index", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                // On a failed first-page load the list is emptied, so old items are not shown as
                // if current.
                if(page == 1){
                    list.clear();
                }
                adapter.notifyDataSetChanged();
                // The refresh and load-more indicators are finished only if they are active, so a
                // fetch started from onResume leaves them alone.
                if (list_smart.isRefreshing()) {
                    list_smart.finishRefresh();
                }
                if (list_smart.isLoading()) {
                    list_smart.finishLoadmore();
                }
            }

            @Override
            public void onResponse(String response) {
                // Clearing comes before parsing, so on page 1 an error code or bad JSON leaves an
                // empty list rather than stale items.
                if(page == 1){
                    list.clear();
                }
                CsUtil.e(response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    // A code of 1 means success; any other code shows the server's msg, if it has
                    // one, and adds nothing.
                    if (json.optInt("code") == 1) {
                        ColletData data = JsonUtil.parseJsonToBean(response, ColletData.class);
                        if (data != null&&data.data!=null) {
                            if (data.data != null) {
                                list.addAll(data.data);
                            }
                        } else {
                            ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                        }
                    } else {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToastN(msg);
                        }
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
                if (list_smart.isRefreshing()) {
                    list_smart.finishRefresh();
                }
                if (list_smart.isLoading()) {
                    list_smart.finishLoadmore();
                }
                // checkDownload runs before notifyDataSetChanged so every item has locPath set
                // before it is bound; the click handler builds a File from locPath.
                checkDownload();
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void delete(String id){
        // The loading dialog is closed in both callbacks, whether the request fails or returns.
        showLoading();
        Map<String,String> map = new HashMap<>();
        map.put("id",id);
        OkUtil.postAsyn("http://www.api-host.example/api/favorite/delete", map, new OkUtil.ResultCallback<String>() {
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
                    // The server's msg is shown whether the delete succeeded or not.
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastN(msg);
                    }
                    // On success the list is fetched again from page 1, so the deleted item
                    // disappears without local removal.
                    if (json.optInt("code") == 1) {
                        page = 1;
                        initData();
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    // Non-text items (type other than "0") are cached locally; missing files are downloaded
        private void checkDownload(){
        for(int i = 0;i<list.size();i++){
            ColletData.ColletBean bean = list.get(i);
            if(!"0".equals(bean.type)){
                bean.locPath = FileUtils.getFilePath(bean.content,bean.type);
                File file = new File(bean.locPath);
                if(!file.exists()){
                    bean.downStatu = false;
                    download(bean.content,bean.locPath);
                }else{
                    bean.downStatu = true;
                }
            }else{
                bean.locPath = bean.content;
            }
        }
    }
    private void download(final String url, final String path){
        // The download call runs on a new thread for each missing file. Its callbacks are empty,
        // so a failure is silent, and the item is downloaded again on demand when it is tapped or
        // forwarded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> maps = new HashMap<>();
                String accessToken = EMClient.getInstance().getAccessToken();
                // The chat client's access token is sent as a bearer header, and the request asks
                // for raw bytes.
                maps.put("Authorization", "Bearer " + accessToken);
                maps.put("Accept", "application/octet-stream");
                EMClient.getInstance().chatManager().downloadFile(url, path, maps, new EMCallBack() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(int i, String s) {
                    }

                    @Override
                    public void onProgress(int i, String s) {
                    }
                });
            }
        }).start();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, not the request code; the picker started with 1234 is
        // expected to answer with 1235 and a user_id extra.
        if (resultCode == 1235) {
            user_id = data.getStringExtra("user_id");
            File file = new File(path);
            // A file that exists but has zero length is treated as missing, so the item is
            // downloaded again before sending.
            if(file.exists()&&file.length()>0){
                sendMessage();
            }else{
                sendMessageHa();
            }
        }
    }
    /**
     * Forwarding state: the forward menu sets these fields, and sendMessage reads them later,
     * after a confirmation dialog or an activity result.
     */
    private String path,fileType,time;
    private void sendMessage(){
        try{
            // Any open chat screen is closed first so only one copy stays open. If no instance
            // exists the call throws, and the exception is ignored.
            ChatActivity.activityInstance.finish();
        }catch(Exception e){
        }
        // The chat screen gets the recipient plus the item's path, type and time. For text items
        // file_path carries the text content.
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("userId", user_id);
        intent.putExtra("file_path", path);
        intent.putExtra("file_type", fileType);
        intent.putExtra("file_time", time);
        startActivity(intent);
    }
    // Downloads the file first when it is not available locally, then forwards it
    private void sendMessageHa(){
        // Text items have nothing to download, so they are sent at once.
        if("0".equals(fileType)) {
            sendMessage();
        }else {
            showLoading();
            Map<String, String> maps = new HashMap<>();
            String accessToken = EMClient.getInstance().getAccessToken();
            maps.put("Authorization", "Bearer " + accessToken);
            maps.put("Accept", "application/octet-stream");
            // path is recomputed from the remote url, so the download target and the path later
            // passed to sendMessage are the same.
            path = FileUtils.getFilePath(url, fileType);
            EMClient.getInstance().chatManager().downloadFile(url, path, maps, new EMCallBack() {
                @Override
                public void onSuccess() {
                    closeDialog();
                    // sendMessage runs only after the download has finished; on error no message
                    // is sent and a data-error toast appears.
                    sendMessage();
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
    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any click is handled; the back arrow is the only id
        // handled here.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
        }
    }


    /**
     * There is one view type and one layout; onBindViewHolder shows or hides child views by item
     * type.
     */
    public class MyRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder> {

        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
                View view = LayoutInflater.from(ColletionActivity.this).inflate(R.layout.item_collect_list, parent, false);
            return new MyRecycleHolder(viewType,view);
        }

        @Override
        public long getItemId(int position) {
            // Every position reports the same id of 0.
            return 0;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(final MyRecycleHolder holder, int position) {
            final ColletData.ColletBean bean = list.get(position);
            holder.itemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While a clip is playing, a tap on any item only stops playback and resets
                    // the animation; it does not open that item.
                    if(voicePlayer.isPlaying()){
                        voicePlayer.stop();
                        stopAnima();
                    }else{
                        if("2".equals(bean.type)){
                            // The animated icon is taken from this row before playback starts, so
                            // startAnima and stopAnima update the right row.
                            voiceImageView = holder.voice;
                            File file = new File(bean.locPath);
                            // A missing or empty local file is downloaded to locPath first, and
                            // playback starts only from the success callback.
                            if(!file.exists()||file.length()==0){
                                Map<String, String> maps = new HashMap<>();
                                String accessToken = EMClient.getInstance().getAccessToken();
                                maps.put("Authorization", "Bearer " + accessToken);
                                maps.put("Accept", "application/octet-stream");
                                EMClient.getInstance().chatManager().downloadFile(bean.content, bean.locPath, maps, new EMCallBack() {
                                    @Override
                                    public void onSuccess() {
                                        startAnima(bean.locPath);
                                    }
                                    @Override
                                    public void onError(int i, String s) {
                                    }
                                    @Override
                                    public void onProgress(int i, String s) {
                                    }
                                });
                            }else{
                                startAnima(bean.locPath);
                            }
                        }else if("3".equals(bean.type)){
                            // The video screen gets the remote URL, not the local file, plus the
                            // sender id and thumbnail.
                            Intent intent = new Intent(ColletionActivity.this, VideoUrlActivity.class);
                            File file = new File(bean.locPath);
                            intent.putExtra("filePath", bean.content);
                            intent.putExtra("user_id", bean.friend_id);
                            intent.putExtra("thumb", bean.thumb);
                            startActivity(intent);
                        }else if("1".equals(bean.type)){
                            Intent intent = new Intent(ColletionActivity.this, ClickImage.class);
                            // ClickImage.picture is a static list shared with the viewer; it is
                            // cleared so it holds just this image, at index 0.
                            ClickImage.picture.clear();
                            File file = new File(bean.locPath);
                            ClickImage.picture.add(bean.content);
                            intent.putExtra("isNet", true);
                            intent.putExtra("index", 0);
                            intent.putExtra("user_id",bean.friend_id);
                            startActivity(intent);
                        }else if("0".equals(bean.type)){
                            // Text items open a text view with the content and the favorite's id.
                            startActivity(new Intent(ColletionActivity.this, TextActivity.class).putExtra("text",bean.content).putExtra("id",bean.id));
                        }
                    }
                }
            });
            holder.itemClick.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    View view2 = View.inflate(ColletionActivity.this, R.layout.view_longclick, null);
                    TextView copy = (TextView) view2.findViewById(R.id.click_copy);
                    TextView delete = (TextView) view2.findViewById(R.id.click_delete);
                    TextView forward = (TextView) view2.findViewById(R.id.click_forward);
                    TextView colletion = (TextView) view2.findViewById(R.id.click_colletion);
                    // The long-press menu hides copy and collect, leaving delete and forward.
                    copy.setVisibility(View.GONE);
                    colletion.setVisibility(View.GONE);
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The menu dialog is closed before the action, so the delete loading
                            // dialog can be shown next.
                            closeDialog();
                            delete(bean.id);
                        }
                    });
                    forward.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            closeDialog();
                            // For voice items thumb holds the duration, which is passed on as
                            // file_time.
                            if("2".equals(bean.type)){
                                time = bean.thumb;
                            }
                            url = bean.content;
                            path = bean.locPath;
                            Log.e("ssss","locPath:"+bean.locPath);
                            fileType = bean.type;
                            // This checks the launching intent rather than the user_id field.
                            // Without an extra, a recipient picker is opened and its answer
                            // arrives in onActivityResult.
                            if(TextUtils.isEmpty(getIntent().getStringExtra("user_id"))){
                                startActivityForResult(new Intent(ColletionActivity.this,
                                        ForwardMessageActivity.class), 1234);
                            }else{
                                // The confirmation shows the cached nickname stored under the id
                                // plus KeyBean.cachen, or the raw id if none is cached.
                                String nick = SharedpUtil.getString(user_id+ KeyBean.cachen,"");
                                if(TextUtils.isEmpty(nick)){
                                    nick = user_id;
                                }
                                showYesNo(getString(R.string.confirm_forward_to, nick),new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        closeDialog();
                                        File file = new File(path);
                                        // This is the same test as in onActivityResult: a file on
                                        // disk with content is sent directly, and anything else
                                        // goes through sendMessageHa.
                                        if(file.exists()&&file.length()>0){
                                            sendMessage();
                                        }else{
                                            sendMessageHa();
                                        }
                                    }
                                });
                            }
                        }
                    });
                    showEvery(view2);
                    // Returning true consumes the long press, so the normal click handler does not
                    // also run.
                    return true;
                }
            });
            // Every optional view is hidden first because holders are recycled; the branches below
            // show only what this item's type needs.
            holder.ll.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            holder.video.setVisibility(View.GONE);
            holder.voicell.setVisibility(View.GONE);
            if("1".equals(bean.type)){
                holder.image.setVisibility(View.VISIBLE);
                CsUtil.setGlide(bean.content,R.mipmap.default_image,holder.image);
            }else if("2".equals(bean.type)){
                holder.ll.setVisibility(View.VISIBLE);
                holder.voicell.setVisibility(View.VISIBLE);
                // For voice items, thumb holds the duration in seconds
                int time = Integer.parseInt(bean.thumb);
                int t = time / 60;
                String t1 = "" + t;
                // Minutes and seconds are zero-padded to two digits; 100 minutes or more print all
                // their digits.
                if(t<10){
                    t1 = "0" + t;
                }
                int s = time % 60;
                String s1 = ""+s;
                if(s<10){
                    s1 = "0" + s;
                }
                holder.text.setText(t1+":"+s1);
            }else if("3".equals(bean.type)) {
                holder.image.setVisibility(View.VISIBLE);
                holder.video.setVisibility(View.VISIBLE);
                // Video items show their thumbnail in the image view, with the video icon over it.
                CsUtil.setGlide(bean.thumb,R.mipmap.default_image,holder.image);
            }else {
                holder.ll.setVisibility(View.VISIBLE);
                // Any type other than 1, 2 or 3, including text type 0, shows the content as plain
                // text.
                holder.text.setText(bean.content);
            }
            holder.name.setText(bean.nickname);
            // create_time is formatted with the app's normal_time pattern.
            holder.des.setText(DateTimeUtil.parseToString(bean.create_time,CsUtil.getString(R.string.normal_time)));
        }

    }

    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        LinearLayout itemClick,ll;
        TextView name;
        TextView des,text;
        ImageView image,video,voice;
        FrameLayout voicell;
        public MyRecycleHolder(int viewType,View convertView) {
            super(convertView);
            // Lookup happens once when the holder is created; binding then only changes content
            // and visibility.
            getholder(viewType,convertView);
        }

        public void getholder(int viewType, View convertView) {
            itemClick = (LinearLayout)convertView.findViewById(R.id.itemClick);
            ll = (LinearLayout)convertView.findViewById(R.id.collet_ll);
            image = (ImageView) convertView.findViewById(R.id.collet_image);
            voicell = (FrameLayout) convertView.findViewById(R.id.collet_voicell);
            video = (ImageView) convertView.findViewById(R.id.collet_video);
            voice = (ImageView) convertView.findViewById(R.id.collet_voice);
            text = (TextView) convertView.findViewById(R.id.collet_text);
            name = (TextView) convertView.findViewById(R.id.collet_title);
            des = (TextView) convertView.findViewById(R.id.collet_des);
        }
    }

    /**
     * Playback state is shared by the whole screen, so only one clip plays at a time.
     */
    private EaseChatRowVoicePlayer voicePlayer;
    private AnimationDrawable voiceAnimation;
    /**
     * Icon of the row now playing; the click handler sets it before calling startAnima.
     */
    private ImageView voiceImageView;

    private void startAnima(String path){
        if (voiceImageView != null) {
            // The static icon is replaced with an animated drawable, which must be read back
            // through getDrawable to be started.
            voiceImageView.setImageResource(R.anim.voice_from_icon);
            voiceAnimation = (AnimationDrawable) voiceImageView.getDrawable();
            voiceAnimation.start();
        }
        // When the clip completes, stopAnima restores the static icon on the same row.
        voicePlayer.play(path, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopAnima();
            }
        });
    }

    private void stopAnima(){
        if (voiceImageView != null){
            // voiceAnimation may be null if playback was stopped before any animation started.
            if(voiceAnimation!=null) {
                voiceAnimation.stop();
            }
            voiceImageView.setImageResource(R.mipmap.yuyin);
        }
    }
}
