/*
 * Shows two mutually exclusive choices and returns the chosen one to the caller. The starting
 * choice comes from the intent's "type" extra: 1 marks zone_myself, any other value marks
 * zone_part. Tapping a row changes type and redraws the selection through showView. The right
 * title button returns type under result code 1235; the left one closes the screen without setting
 * a result.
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
import com.eldero.luolong.utils.CsUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class PhotoSetActivity extends BaseActivity implements View.OnClickListener {


    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;
    @ViewInject(R.id.titlebar_rightt)
    TextView titlebar_rightt;
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;

    @ViewInject(R.id.zone_part)
    ImageView zone_part;
    @ViewInject(R.id.zone_myself)
    ImageView zone_myself;
    @ViewInject(R.id.zone_des)
    TextView zone_des;
    @ViewInject(R.id.zone_partll)
    LinearLayout zone_partll;
    @ViewInject(R.id.zone_myselfll)
    LinearLayout zone_myselfll;

    private int type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoneset);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        // A missing extra yields 0, which showView treats the same as any value other than 1.
        type = getIntent().getIntExtra("type", 0);
        initView();
        showView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.photo_view));
        zone_des.setText(CsUtil.getString(R.string.photo_view1));
        titlebar_rightt.setText(CsUtil.getString(R.string.yes));
        titlebar_rightt.setVisibility(View.VISIBLE);
        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);
        zone_partll.setOnClickListener(this);
        zone_myselfll.setOnClickListener(this);
    }

    private void showView() {
        // Both rows are cleared first, so exactly one row ends up selected whatever type holds.
        zone_part.setSelected(false);
        zone_myself.setSelected(false);
        if(type == 1){
            zone_myself.setSelected(true);
        }else{
            zone_part.setSelected(true);
        }
    }


    @Override
    public void onClick(View v) {
        // Every click first hides the soft keyboard, using the title text's window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.titlebar_right:
                // The intent carries the current type, including changes made by row taps since
                // onCreate.
                setResult(1235,new Intent().putExtra("type",type));
                finish();
                break;
            case R.id.zone_partll:
                // Tapping a row that is already selected leaves type and the views unchanged.
                if(!zone_part.isSelected()){
                    type = 0;
                    showView();
                }
                break;
            case R.id.zone_myselfll:
                if(!zone_myself.isSelected()){
                    type = 1;
                    showView();
                }
                break;
            default:

                break;
        }
    }
}
