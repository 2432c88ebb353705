/*
 * General settings screen: toggles the automatic-download flag, switches the stored language
 * between two values, and opens the font-size screen. The language is an int in shared
 * preferences, and a value of 1 shows the English label. Confirming a language change saves the
 * new value, returns 1111 to the caller and closes. A 2222 result from the size screen is passed
 * on and also closes this screen.
 */
package com.eldero.luolong.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.SharedpUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class NormalActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.normal_auto)
    ImageView normal_auto;
    @ViewInject(R.id.normal_language)
    TextView normal_language;
    @ViewInject(R.id.normal_size)
    LinearLayout normal_size;
    /**
     * The stored language value, read once in onCreate with a default of 0 and flipped by the
     * confirm dialog.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal);
        ViewUtils.inject(this);

        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        type = SharedpUtil.getInt(KeyBean.language, 0);
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child result of 2222 is forwarded regardless of request code. Only the size screen
        // is started for a result here.
        if (resultCode == 2222) {
            setResult(2222);
            finish();
        }
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.set_normal));
        titlebar_left.setOnClickListener(this);
        normal_auto.setOnClickListener(this);
        normal_language.setOnClickListener(this);
        normal_size.setOnClickListener(this);
        // The download flag defaults to true when it was never saved.
        normal_auto.setSelected(SharedpUtil.getBoolean(KeyBean.download, true));
        showView();
    }

    private void showView() {
        // Any value other than 1 shows the language_zh label.
        if (type == 1) {
            normal_language.setText(CsUtil.getString(R.string.language_en));
        } else {
            normal_language.setText(CsUtil.getString(R.string.language_zh));
        }
    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard before handling any click.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);                 //键盘隐藏
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.normal_auto:
                normal_auto.setSelected(!normal_auto.isSelected());
                SharedpUtil.putBoolean(KeyBean.download, normal_auto.isSelected());
                break;
            case R.id.normal_language:
                String info = CsUtil.getString(R.string.language_zhc);
                // When the current value is 0, the prompt asks about switching to English.
                // Otherwise it asks about the other language.
                if (type == 0) {
                    info = CsUtil.getString(R.string.language_enc);
                }
                showYesNo(info, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeDialog();
                        // 0 becomes 1 and any other value becomes 0, so an unexpected stored value
                        // resets to 0.
                        if (type == 0) {
                            type = 1;
                        } else {
                            type = 0;
                        }
                        showView();
                        SharedpUtil.putInt(KeyBean.language, type);
                        // 1111 tells the caller that the language changed.
                        setResult(1111);
                        finish();
                    }
                });
                break;
            case R.id.normal_size://跳转界面
                startActivityForResult(new Intent(this, SizeActivity.class), 1234);
                break;
        }
    }
}
