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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.beans.PhotosBean;
import com.eldero.luolong.beans.PhotosData;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.JsonUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.SharedpUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.hyphenate.chatuidemo.EaseUI;
import com.hyphenate.chatuidemo.domain.EaseAvatarOptions;
import com.hyphenate.chatuidemo.widget.EaseImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoActivity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.list_smart)
    SmartRefreshLayout photo_smart;
    @ViewInject(R.id.list_recycler)
    RecyclerView photo_recycler;
    @ViewInject(R.id.list_ll)
    LinearLayout list_ll;
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    private int gridItemSize;

    private String user_id;
    private String userId;

    private int page=1;
    ArrayList<PhotosBean> list= new ArrayList<>();
    MyRecyclerAdapter adapter=new MyRecyclerAdapter();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        user_id=getIntent().getStringExtra("userid");
        userId=SharedpUtil.getString(KeyBean.user_id,"");
        gridItemSize = getWindowManager().getDefaultDisplay().getWidth();
        gridItemSize = (gridItemSize - 60)/2;
        if(TextUtils.isEmpty(user_id)){finish();}
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.zone_photo));
        titlebar_left.setOnClickListener(this);
        photo_smart.setEnableHeaderTranslationContent(false);
        photo_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page=1;
                initData();
            }
        });
        photo_smart.setEnableRefresh(true);
        photo_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                page++;
            }
        });
        photo_smart.setEnableLoadmore(false);
        photo_recycler.setLayoutManager(new GridLayoutManager(this, 2));
        photo_recycler.setAdapter(adapter);
        list_ll.setBackgroundResource(R.color.main_white);
        int padding = (int) CsUtil.getDimension(R.dimen.main_margin);
        photo_recycler.setPadding(padding,padding,padding,0);
    }

    private void initData() {
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("id", user_id);
        OkUtil.postAsyn("http://www.app.example/api/album/index", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                closeDialog();
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                if(page==1) {list.clear();}
                adapter.notifyDataSetChanged();
                if(photo_smart.isRefreshing()){
                    photo_smart.finishRefresh();
                }
                if(photo_smart.isLoading()){
                    photo_smart.finishLoadmore();
                }
            }

            @Override
            public void onResponse(String response) {
                closeDialog();
                if(page==1){list.clear();}
                CsUtil.e(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.optString("msg");
                    if (jsonObject.optInt("code") == 1) {
                        PhotosData photosData = JsonUtil.parseJsonToBean(response, PhotosData.class);
                        if (photosData!=null) {
                            if(photosData.data==null||photosData.data.size()==0){
                                photo_smart.setEnableLoadmore(false);
                            }else{
                                photo_smart.setEnableLoadmore(false);
                            }
                            if(photosData.data!=null) {
                                list.addAll(photosData.data);
                            }
                        }else{
                            ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                        }
                    }else {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToastN(msg);
                        }
                    }
                } catch (JSONException e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
                if(photo_smart.isRefreshing()){
                    photo_smart.finishRefresh();
                }
                if(photo_smart.isLoading()){
                    photo_smart.finishLoadmore();
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm;
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
        }
    }

    public class MyRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder> {
        @Override
        public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyRecycleHolder viewHolder = null;
            View convertView = LayoutInflater.from(PhotoActivity.this).inflate(R.layout.item_photo_list, parent, false);
            viewHolder = new MyRecycleHolder(viewType, convertView);
            return viewHolder;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return user_id.equals(userId)?list.size()+1:list.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(final MyRecycleHolder holder, int posi) {
            final int index=user_id.equals(userId)?posi-1:posi;
            holder.itemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(user_id.equals(userId)&&index==-1){
                        startActivity(new Intent(PhotoActivity.this,PhotoCreateActivity.class));
                    }else{
                        PhotosBean bean = list.get(index);
                        startActivity(new Intent(PhotoActivity.this, PhotoDetailActivity.class).putExtra("id",bean.id));
                    }
                }
            });
            if(user_id.equals(userId)&&index==-1){
                holder.add.setVisibility(View.VISIBLE);
                Glide.with(PhotoActivity.this).load(R.drawable.shape_hint5).error(R.drawable.shape_hint5).into(holder.image);
                holder.name.setText("");
                holder.des.setText("");
            }else{
                holder.add.setVisibility(View.GONE);
                PhotosBean bean = list.get(index);
                Glide.with(PhotoActivity.this).load(bean.cover).error(R.mipmap.photo_bg).into(holder.image);
                holder.name.setText(bean.name);
                if(TextUtils.isEmpty(bean.count)){bean.count="0";}
                String str=bean.count+"张 ";
                if("0".equals(bean.view)){
                    str+=CsUtil.getString(R.string.photo_view1);
                }else{
                    str+= CsUtil.getString(R.string.cand2);
                }
                holder.des.setText(str);
                holder.des.setMaxLines(2);
                holder.des.setMinLines(2);
            }
        }

    }
    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        LinearLayout itemClick;
        LinearLayout ll;
        EaseImageView image;
        TextView add;
        TextView name;
        TextView des;
        public MyRecycleHolder(int viewType, View convertView) {
            super(convertView);
            getholder(viewType, convertView);
        }
        public void getholder(int viewType, View convertView) {
            itemClick = (LinearLayout) convertView.findViewById(R.id.itemClick);
            image=(EaseImageView) convertView.findViewById(R.id.photo_image);
            add = (TextView) convertView.findViewById(R.id.photo_add);
            name = (TextView) convertView.findViewById(R.id.photo_title);
            des = (TextView) convertView.findViewById(R.id.photo_des);
            convertView.findViewById(R.id.photo_line).setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            int magain = (int) CsUtil.getDimension(R.dimen.main_padding2);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(gridItemSize, gridItemSize);
            params.setMargins(magain/2,magain/2,magain,magain);
            image.setLayoutParams(params);
            itemClick.setBackgroundResource(R.color.main_white);
            des.setEllipsize(null);
            //下面这段代码可设置头像的形状，不设置就是默认值
            EaseAvatarOptions avatarOptions = EaseUI.getInstance().getAvatarOptions();
            image.setShapeType(2);
            image.setRadius(10);
            if (avatarOptions != null && image instanceof EaseImageView) {
                EaseImageView avatarView = image;
                if(avatarOptions.getAvatarShape() != 0)
                    avatarView.setShapeType(avatarOptions.getAvatarShape());
                if(avatarOptions.getAvatarBorderWidth() != 0)
                    avatarView.setBorderWidth(avatarOptions.getAvatarBorderWidth());
                if(avatarOptions.getAvatarBorderColor() != 0)
                    avatarView.setBorderColor(avatarOptions.getAvatarBorderColor());
                if(avatarOptions.getAvatarRadius() != 0)
                    avatarView.setRadius(avatarOptions.getAvatarRadius());
            }
        }
    }
}
