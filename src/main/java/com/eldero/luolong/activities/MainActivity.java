package com.eldero.luolong.activities;

import android.os.Bundle;
import android.view.View;

import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Home: the entries of the screens that nothing else opens.
 */
public class MainActivity extends BaseActivity {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
    }
}
