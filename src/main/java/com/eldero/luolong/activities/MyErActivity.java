/*
 * Shows the user's own QR code card: avatar, nickname, region and a code image loaded from
 * HttpUrl.getEr(0, id), all built from values kept in SharedpUtil. initView sizes the code image
 * from the screen width and fills the card once from onCreate; nothing reloads it on resume. The
 * save action draws the myer_all layout into a bitmap, writes it as a PNG under
 * FileUtils.getPicturesPath, asks the media scanner to index the file and shows a success dialog.
 * shotScrollView is a static helper that renders a ScrollView's full content height into a bitmap.
 */
package com.eldero.luolong.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.beans.HttpUrl;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.FileUtils;
import com.eldero.luolong.utils.SharedpUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 我的二维码
 */
public class MyErActivity extends BaseActivity implements View.OnClickListener {


    //状态栏
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;

    // 保存
    @ViewInject(R.id.myer_save)
    TextView myer_save;

    // 二维码全部
    @ViewInject(R.id.myer_all)
    LinearLayout myer_all;

    // 头像
    @ViewInject(R.id.myer_avatar)
    ImageView myer_avatar;
    @ViewInject(R.id.myer_nickname)
    TextView myer_nickname;
    @ViewInject(R.id.myer_area)
    TextView myer_area;
    @ViewInject(R.id.myer_er)
    ImageView myer_er;

    // 失联
    @ViewInject(R.id.myer_miss)
    LinearLayout myer_miss;

    // 描述
    @ViewInject(R.id.myer_ll)
    LinearLayout myer_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myer);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView(){
        // 标题栏
        titlebar_text.setText(CsUtil.getString(R.string.account_myer));
        titlebar_left.setOnClickListener(this);

        // 保存
        myer_save.setOnClickListener(this);

        // 二维码大小
        int mwidth = getWindowManager().getDefaultDisplay().getWidth();
        float maiHeight = CsUtil.getDimension(R.dimen.main_height);
        float main_margin = CsUtil.getDimension(R.dimen.main_margin);
        // Takes main_height and main_margin twice each off the screen width, then truncates to
        // int. Example: width 1080, main_height 100, main_margin 20 gives 1080 - 200 - 40 = 840,
        // so the code image becomes an 840 by 840 square.
        mwidth = (int) (mwidth - maiHeight - maiHeight - main_margin - main_margin);
        myer_er.setLayoutParams(new LinearLayout.LayoutParams(mwidth, mwidth));

        // 二维码
        String id = SharedpUtil.getString(KeyBean.user_id, "");
        // A load failure shows plain white; DiskCacheStrategy.RESULT caches the resized result on
        // disk rather than the source.
        Glide.with(MyErActivity.this).load(HttpUrl.getEr(0, id))
                .error(R.color.main_white)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(myer_er);

        // 头像
        String avatar = SharedpUtil.getString(SharedpUtil.getString(KeyBean.mobile, ""), "");
        String nickname = SharedpUtil.getString(KeyBean.nickname, "");
        String sex = SharedpUtil.getString(KeyBean.sex, "");
        // 区域
        String province = SharedpUtil.getString(KeyBean.province, "");
        String city = SharedpUtil.getString(KeyBean.city, "");

        // 赋值
        CsUtil.setGlide(avatar, R.mipmap.default_avatar, myer_avatar);
        myer_nickname.setText(nickname);
        // Only sex "2" puts the nickname in the selected state, which its state-dependent styling
        // can use; any other value, empty included, clears it.
        if ("2".equals(sex)) {
            myer_nickname.setSelected(true);
        } else {
            myer_nickname.setSelected(false);
        }
        // Province and city are joined by a space; with both empty the area shows a single space.
        myer_area.setText(province + " " + city);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left:
                MyErActivity.this.finish();
                break;
            case R.id.myer_save:
                // 保存
                save();
                break;
        }
    }

    // 保存截图到本地
    private void save() {
        // The bitmap takes myer_all's current laid-out size. RGB_565 has no alpha channel, so
        // transparent parts of the layout come out black.
        Bitmap bitmap = Bitmap.createBitmap(
                myer_all.getWidth(),
                myer_all.getHeight(),
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        myer_all.draw(canvas);
        String dirPath = "";
        String filePath = "";
        if (bitmap != null) {
            try {
                dirPath = FileUtils.getPicturesPath();
                // The millisecond timestamp in the name keeps each save from overwriting an
                // earlier screenshot.
                filePath = dirPath + File.separator + "screenshot" + System.currentTimeMillis() + ".png";
                File file = new File(filePath);
                FileOutputStream os = new FileOutputStream(file);
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.flush();
                os.close();
            } catch (Exception e) {
                CsUtil.e(e.getMessage());
                ToastUtil.showToastN(CsUtil.getString(R.string.save_faild));
                // 保存失败时不再提示成功
                dirPath = "";
            }
        }
        // An empty dirPath marks a failed write, because the catch block clears it, so the success
        // dialog and scan request are skipped.
        if (!TextUtils.isEmpty(dirPath)) {
            if (!TextUtils.isEmpty(filePath)) {
                // The scan broadcast lets the gallery list the new file without a restart.
                MyErActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(new File(filePath))));
            }

            showTextCenter(CsUtil.getString(R.string.save_success), CsUtil.getString(R.string.yes)
                    , new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog's only button just closes it.
                            closeDialog();
                        }
                    });
        }
    }

    /**
     * 获去scrollview整个截图
     *
     * @param scrollView
     *            滚动View
     * @return 整个ScrollView的bitmap
     */
    public static Bitmap shotScrollView(ScrollView scrollView) {
        int h = 0;
        Bitmap bitmap = null;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            // Summing the children's heights makes the bitmap cover content scrolled out of view,
            // not only the visible viewport.
            h += scrollView.getChildAt(i).getHeight();
            // Each child gets a white background so unfilled areas are not black in the RGB_565
            // bitmap; the change stays on the views after the call returns.
            scrollView.getChildAt(i).setBackgroundColor(
                    Color.parseColor("#ffffff"));
        }
        bitmap = Bitmap.createBitmap(scrollView.getWidth(), h,
                Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);
        return bitmap;
    }
}
