/*
 * Entry screen offering login and sign-up, both of which open LoginActivity. Sign-up adds the
 * extra type with value 3, the only difference between the two launches; login sends no extra.
 * Either choice finishes this activity, so pressing back from LoginActivity does not return here.
 */
package com.eldero.luolong.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.eldero.cs.other.RippleView;
import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class FirstActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.first_login)
    RippleView first_login;
    @ViewInject(R.id.first_signup)
    RippleView first_signup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        first_login.setOnClickListener(this);
        first_signup.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the login button's window token before either navigation.
        imm.hideSoftInputFromWindow(first_login.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.first_login:
                startActivity(new Intent(FirstActivity.this, LoginActivity.class));
                finish();
                break;
            case R.id.first_signup:
                startActivity(new Intent(FirstActivity.this, LoginActivity.class).putExtra("type", 3));
                finish();
                break;
        }
    }
}
