package com.eldero.luolong.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.beans.KeyBean;
import com.eldero.luolong.utils.SharedpUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Home: the entries of the screens that nothing else opens. A profile without a nickname is
 * completed first (SetInfoActivity).
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.main_myinfo)
    TextView main_myinfo;
    @ViewInject(R.id.main_setting)
    TextView main_setting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(SharedpUtil.getString(KeyBean.nickname, ""))) {
            startActivity(new Intent(this, SetInfoActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        main_myinfo.setOnClickListener(this);
        main_setting.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_myinfo:
                startActivity(new Intent(this, MyInfoActivity.class));
                break;
            case R.id.main_setting:
                startActivityForResult(new Intent(this, SettingActivity.class), 1234);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1333) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }
}
