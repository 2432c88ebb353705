/*
 * Shows a group's QR code and lets the user save that part of the screen as an image. onCreate
 * reads the "groupid" extra, and initView uses it for the QR image URL, the nine-grid avatar, the
 * name and a validity line. Clicks are handled in onClick. The back arrow finishes the activity.
 * The save button runs save(), which renders the grouper_all container into a bitmap, writes it as
 * a PNG and asks the media scanner to index it.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.beans.HttpUrl;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.DateTimeUtil;
import com.eldero.luolong.utils.FileUtils;
import com.eldero.luolong.utils.ToastUtil;
import com.eldero.luolong.views.NineGrideView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chatuidemo.utils.EaseUserUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.FileOutputStream;

public class GroupErActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;

    @ViewInject(R.id.grouper_all)
    LinearLayout grouper_all;
    @ViewInject(R.id.grouper_er)
    ImageView grouper_er;
    @ViewInject(R.id.grouper_area)
    TextView grouper_area;
    @ViewInject(R.id.grouper_ll)
    LinearLayout grouper_ll;
    @ViewInject(R.id.grouper_avatar)
    NineGrideView grouper_avatar;
    @ViewInject(R.id.grouper_save)
    TextView grouper_save;
    @ViewInject(R.id.grouper_nickname)
    TextView grouper_nickname;
    @ViewInject(R.id.group_ervalid)
    TextView group_ervalid;
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouper);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        // Null if the extra is absent; every lookup in initView is keyed on this id.
        groupId = getIntent().getStringExtra("groupid");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.group_ertitle));
        titlebar_left.setOnClickListener(this);
        grouper_save.setOnClickListener(this);
        //设置二维码大小
        int width = getWindowManager().getDefaultDisplay().getWidth();
        float height = CsUtil.getDimension(R.dimen.main_height);
        float margin = CsUtil.getDimension(R.dimen.main_margin);
        // The QR view is a square whose side is the screen width minus two main_height and two
        // main_margin values; e.g. 1080 - 120 - 120 - 30 - 30 gives a 780 x 780 image.
        width = (int) (width - height - height - margin - margin);
        grouper_er.setLayoutParams(new LinearLayout.LayoutParams(width, width));
        // 获取二维码
        Glide.with(this).load(HttpUrl.getEr(1, groupId)).error(R.color.main_white).diskCacheStrategy(DiskCacheStrategy.RESULT).into(grouper_er);
        EaseUserUtils.setGroupAvatar(groupId, grouper_avatar);
        EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
        // getGroup can return null if the group is not in the local cache; the id stands in for its name.
        grouper_nickname.setText(group == null ? groupId : group.getGroupName());
        //设置二维码有效期
        group_ervalid.setText(String.format(CsUtil.getString(R.string.group_ervalid),
                DateTimeUtil.parseToString("" + (System.currentTimeMillis() + 72 * 60 * 60 * 1000), CsUtil.getString(R.string.normal_time_er))));
    }

    @Override
    public void onClick(View v) {
        // Hides any open soft keyboard before handling the click, using the title's window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0); //强制隐藏键盘
        switch (v.getId()) {
            case R.id.titlebar_left: //返回
                finish();
                break;
            case R.id.grouper_save: //保存二维码
                save();
                break;
            default:
                break;
        }
    }

    private void save() {
        // The container must already be laid out, because Bitmap.createBitmap throws for a zero
        // width or height. Clicks only arrive after layout, so this holds in normal use.
        Bitmap bmp = Bitmap.createBitmap(grouper_all.getWidth(), grouper_all.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmp);
        // 把一个View绘制到一个bitmap上
        grouper_all.draw(canvas);
        String pathName = "";
        String sourcePathName = "";
        if (bmp != null) {
            try {
                // 获得系统存储路径
                pathName = FileUtils.getPicturesPath();
                // The millisecond timestamp keeps names unique, so repeated saves do not overwrite
                // each other.
                sourcePathName = pathName + File.separator + "screenshot" + System.currentTimeMillis() + ".png";
                File file = new File(sourcePathName);
                FileOutputStream outs = new FileOutputStream(file);// 文件流
                bmp.compress(Bitmap.CompressFormat.PNG, 100, outs); //图片质量
                outs.flush();
                outs.close();
            } catch (Exception e) {
                CsUtil.e(e.getMessage());
                ToastUtil.showToastN(CsUtil.getString(R.string.save_faild));
                // Clearing pathName is what suppresses the broadcast and success dialog below
                // after any failure in getting the path or writing the file.
                pathName = "";
            }
        }
        if (!TextUtils.isEmpty(pathName)) {
            if (!TextUtils.isEmpty(sourcePathName)) { //保存通知相簿
                // Tells the media scanner about the new file so gallery apps list it.
                this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(sourcePathName))));
            }
            // 保存成功
            showTextCenter(CsUtil.getString(R.string.save_success), CsUtil.getString(R.string.yes), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDialog();
                }
            });
        }
    }

    /**
     * scrollView
     * 截取scrollview的屏幕
     **/
    public static Bitmap shotScrollView(ScrollView scrollView) {
        // h accumulates the full content height, which can exceed the visible height of the scroll
        // view.
        int h = 0;
        Bitmap bitmap = null;
        // 获取scrollview实际高度
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
            // Paints each child white as a lasting side effect, so the captured image has no
            // transparent background.
            scrollView.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
        }
        // 创建对应大小的bitmap
        bitmap = Bitmap.createBitmap(scrollView.getWidth(), h,
                Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);
        return bitmap;
    }
}
