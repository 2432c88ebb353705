/*
 * Shows the picked media from the shared CameraActivity.selectList in a swipeable pager and lets
 * the user delete the one on screen. index follows the current page and drives both the "n/total"
 * title and which entry is removed. A deletion edits the shared list directly, sets result 1237 so
 * the caller rebuilds its grid from that list, and closes the screen when nothing is left.
 */
package com.eldero.luolong.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.camera.CameraActivity;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.PopupUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;

public class DeleteImage extends BaseActivity {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;

    @ViewInject(R.id.titlebar_ll)
    LinearLayout titlebar_ll;

    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;

    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;


    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;

    @ViewInject(R.id.titlebar_rightt)
    TextView titlebar_rightt;

    @ViewInject(R.id.click_pager)
    ViewPager click_pager;

    /**
     * Current page; it starts at 0, so the pager opens on the first item and the title reads 1/n,
     * for example 1/3.
     */
    private int index = 0;

    private ImageAdapter adapter = new ImageAdapter();


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_del_image);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        titlebar_text.setText(index + 1 + "/" + CameraActivity.selectList.size());
        titlebar_rightt.setText(CsUtil.getString(R.string.delete));
        titlebar_rightt.setVisibility(View.VISIBLE);
        titlebar_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titlebar_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtil.showLogoutView(DeleteImage.this, CsUtil.getString(R.string.isdelimage), CsUtil.getString(R.string.delete), CsUtil.getString(R.string.no), titlebar_right, new OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        PopupUtil.closePopup();
                        // Removes from the shared static list itself, so the caller sees the
                        // change without any data in the result.
                        CameraActivity.selectList.remove(index);
                        // Set on every deletion, so even closing with back afterwards reports
                        // 1237.
                        setResult(1237);
                        if (CameraActivity.selectList.size() > 0) {
                            titlebar_text.setText(index + 1 + "/" + CameraActivity.selectList.size());
                            adapter.notifyDataSetChanged();
                        } else {
                            finish();
                        }
                    }
                });
            }
        });
        click_pager.setAdapter(adapter);
        click_pager.setCurrentItem(index);
        // Keeps up to three pages on each side of the current one in memory.
        click_pager.setOffscreenPageLimit(3);
        click_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps index in step with swipes so the delete button acts on the page that is
                // showing.
                index = position;
                titlebar_text.setText(index + 1 + "/" + CameraActivity.selectList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return CameraActivity.selectList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Number of pages still to be reported as changed after notifyDataSetChanged; see
         * getItemPosition.
         */
        int mChildCount;

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View photoView = View.inflate(DeleteImage.this, R.layout.ease_activity_show_big_image, null);

            ImageView image = (ImageView) photoView.findViewById(R.id.image);
            String url = CameraActivity.selectList.get(position);// 本地图片路径
            Glide.with(DeleteImage.this).load(new File(url)).error(R.drawable.shape_transparent).into(image);
            container.addView(photoView);
            return photoView;
        }

        /**
         * Records how many page views exist before the refresh, so each of them can be dropped and
         * rebuilt from the shortened list.
         */
        @Override
        public void notifyDataSetChanged() {
            mChildCount = click_pager.getChildCount();
            super.notifyDataSetChanged();
        }

        /**
         * Returns POSITION_NONE for as many calls as there were child views, which makes ViewPager
         * destroy and re-create those pages with the right images; after that it falls back to the
         * default answer.
         */
        @Override
        public int getItemPosition(Object object) {
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }
    }
}
