/*
 * Lets the user pick one of three range options and returns the choice to the screen that opened
 * it. The current choice lives in the type field, which starts from the launching intent's "type"
 * extra (default 2). showView redraws the three check images from that field, and each row click
 * changes it and calls showView again. Confirming in the title bar returns type with result code
 * 1235, while the back button closes without setting a result.
 */
package com.eldero.luolong.activities;

import android.app.Activity;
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

public class RangeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The selected option: 1 marks the half image, 2 marks the all image, and any other value
     * marks the three image, including the 0 that the first row sets.
     */
    private int type;
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_rightt)
    TextView titlebar_rightt;
    @ViewInject(R.id.range_three)
    ImageView range_three;
    @ViewInject(R.id.range_half)
    ImageView range_half;
    @ViewInject(R.id.range_all)
    ImageView range_all;
    @ViewInject(R.id.range_threell)
    LinearLayout range_threell;
    @ViewInject(R.id.range_halfll)
    LinearLayout range_halfll;
    @ViewInject(R.id.range_allll)
    LinearLayout range_allll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_range);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        type = getIntent().getIntExtra("type", 2);
        initView();
        showView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.private_range));
        titlebar_rightt.setText(CsUtil.getString(R.string.yes));
        titlebar_rightt.setVisibility(View.VISIBLE);
        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);
        range_threell.setOnClickListener(this);
        range_halfll.setOnClickListener(this);
        range_allll.setOnClickListener(this);
    }

    /**
     * Clears all three images before selecting one, so exactly one appears selected; for example,
     * a type of 5 from the intent falls to the last branch and selects range_three.
     */
    private void showView() {
        range_three.setSelected(false);
        range_half.setSelected(false);
        range_all.setSelected(false);
        if (type == 1) {
            range_half.setSelected(true);
        } else if (type == 2) {
            range_all.setSelected(true);
        } else {
            range_three.setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard, using the title text's window token, before handling any click.
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.titlebar_right:
                // Only this path sets a result, so the caller sees code 1235 with the "type"
                // extra; the back button leaves the default cancelled result.
                setResult(1235, new Intent().putExtra("type", type));
                finish();
                break;
            case R.id.range_threell:
                // Skipping the redraw when the row is already selected makes a repeated tap do
                // nothing.
                if (!range_three.isSelected()) {
                    type = 0;
                    showView();
                }
                break;
            case R.id.range_halfll:
                if (!range_half.isSelected()) {
                    type = 1;
                    showView();
                }
                break;
            case R.id.range_allll:
                if (!range_all.isSelected()) {
                    type = 2;
                    showView();
                }
                break;
        }
    }
}
