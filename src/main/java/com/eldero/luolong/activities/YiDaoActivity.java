/*
 * Shows a first-run guide as a swipeable set of full-screen images, then hands off to the login or
 * main screen. onCreate checks a stored flag under KeyBean.yd and, when it is already set, skips
 * the guide and opens LoginActivity. Otherwise the pager shows the pages built by MyPagerAdatper,
 * and only the last page reacts to a tap. That tap calls openMain, which stores the flag and
 * chooses the next screen from the KeyBean.ls flag.
 */
package com.eldero.luolong.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.bumptech.glide.Glide;
import com.eldero.luolong.R;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.SharedpUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Arrays;

public class YiDaoActivity extends Activity {
    @ViewInject(R.id.yidao_viewpager)
    ViewPager yidao_viewpager;
    /**
     * Image URLs. When this list holds anything, the pager uses it instead of the three bundled
     * images in list2.
     */
    private ArrayList<String> list1 = new ArrayList<>();
    private ArrayList<Integer> list2 = new ArrayList<>(Arrays.asList(R.mipmap.yidao1, R.mipmap.yidao2, R.mipmap.yidao3));
    MyPagerAdatper adapter = new MyPagerAdatper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SharedpUtil.getBoolean(KeyBean.yd, false)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            // Returning here skips setContentView and injection, so no view work runs for an
            // activity that is already finishing.
            return;
        }
        setContentView(R.layout.activity_yidao);
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        adapter.notifyDataSetChanged();
        yidao_viewpager.setCurrentItem(0);
        yidao_viewpager.setAdapter(adapter);
    }

    private void openMain() {
        // The flag is written before leaving, so the next launch goes straight past the guide in
        // onCreate.
        SharedpUtil.putBoolean(KeyBean.yd,true);
        boolean login = SharedpUtil.getBoolean(KeyBean.ls, false);
        if (login) {
            startActivity(new Intent(this, MainActivity.class));
        }else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }

    public class MyPagerAdatper extends PagerAdapter {
        @Override
        public int getCount() {
            // The page count follows whichever list is in use: list1 when it is non-empty, else
            // list2, which gives three pages.
            return list1.size() > 0 ? list1.size() : list2.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object returned by instantiateItem is the ImageView itself, so an identity
            // comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = new ImageView(YiDaoActivity.this);
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            view.setLayoutParams(layoutParams);
            view.setScaleType(ScaleType.FIT_XY);// 图片的宽高等于imageview的宽高

            if (list1.size() > 0) {
                Glide.with(YiDaoActivity.this).load(list1.get(position)).into(view);
                // Only the final page gets a click listener, so the user must swipe to the end to
                // leave the guide. With list2 that page is position 2.
                if (position == list1.size() - 1) {
                    view.setOnClickListener(new OnClickListener() {
                        public void onClick(View arg0) {
                            openMain();
                        }
                    });
                }
            } else {
                Glide.with(YiDaoActivity.this).load(list2.get(position)).into(view);
                if (position == list2.size() - 1) {
                    view.setOnClickListener(new OnClickListener() {
                        public void onClick(View arg0) {
                            openMain();
                        }
                    });
                }
            }

            container.addView(view);

            return view;
        }

    }
}
