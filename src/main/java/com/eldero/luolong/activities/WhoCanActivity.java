/*
 * Lets the user pick one of four visibility options, shown as selectable rows, and returns the
 * choice to the caller. The caller passes the current choice as the int extra "type" (0 to 3) and
 * a "users" string. onCreate stores both, wires the clicks in initView and marks the matching row
 * in showView. Tapping the third or fourth row also opens ChooseFActivity under request code 1234,
 * and a result that comes back with code 1235 replaces users. The confirm button in the title bar
 * sends type and users back with result code 1235 and closes the screen.
 */
package com.eldero.luolong.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.utils.CsUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class WhoCanActivity extends BaseActivity implements OnClickListener {
    @ViewInject(R.id.main_statuTop) View main_statuTop;
    @ViewInject(R.id.titlebar_left) LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text) TextView titlebar_text;
    @ViewInject(R.id.titlebar_right) LinearLayout titlebar_right;
    @ViewInject(R.id.titlebar_rightt) TextView titlebar_rightt;
    @ViewInject(R.id.can_onell) LinearLayout can_onell;
    @ViewInject(R.id.can_one) ImageView can_one;
    @ViewInject(R.id.can_twoll) LinearLayout can_twoll;
    @ViewInject(R.id.can_two) ImageView can_two;
    @ViewInject(R.id.can_threell) LinearLayout can_threell;
    @ViewInject(R.id.can_three) ImageView can_three;
    @ViewInject(R.id.can_fourll) LinearLayout can_fourll;
    @ViewInject(R.id.can_four) ImageView can_four;

    /**
     * Selected option: 0, 1, 2 or 3 for the first to fourth row. It is set from the caller's extra
     * and changed by row clicks.
     */
    private int type;
    /**
     * Picked users as a string. getStringExtra in onCreate replaces this empty default with null
     * when the caller sends no "users" extra.
     */
    private String users = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_can);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        type = getIntent().getIntExtra("type", 0);
        users = getIntent().getStringExtra("users");
        initView();
        showView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so any child that returns 1235 overwrites users with
        // its "addList" extra. "subList" is read only for the log line.
        if (resultCode == 1235) {
            users = data.getStringExtra("addList");
            String subList = data.getStringExtra("subList");
            Log.e("ssss", "addList:" + users + " subList:" + subList);
        }
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.cantitle));
        titlebar_rightt.setText(CsUtil.getString(R.string.yes));
        titlebar_rightt.setVisibility(View.VISIBLE);
        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);
        can_onell.setOnClickListener(this);
        can_twoll.setOnClickListener(this);
        can_threell.setOnClickListener(this);
        can_fourll.setOnClickListener(this);
    }

    /**
     * Clears all four marks and then sets exactly one, so the rows act like a radio group. Any
     * type other than 1, 2 or 3 falls back to the first row; for example, a missing extra gives 0.
     */
    private void showView() {
        can_one.setSelected(false);
        can_two.setSelected(false);
        can_three.setSelected(false);
        can_four.setSelected(false);
        if (type == 1) {
            can_two.setSelected(true);
        } else if (type == 2) {
            can_three.setSelected(true);
        } else if (type == 3) {
            can_four.setSelected(true);
        } else
            can_one.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        // Every click first hides the soft keyboard, using the title text's window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0); // 强制隐藏键盘
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.titlebar_right:
                // Returns the chosen type and the picked users to the caller under result code
                // 1235; users stays as the caller passed it when the picker was never completed.
                setResult(1235, new Intent().putExtra("type", type).putExtra("users", users));
                finish();
                break;
            case R.id.can_onell:
                // A tap on the row that is already selected changes nothing.
                if (!can_one.isSelected()) {
                    type = 0;
                    showView();
                }
                break;
            case R.id.can_twoll:
                if (!can_two.isSelected()) {
                    type = 1;
                    showView();
                }
                break;
            case R.id.can_threell:
                if (!can_three.isSelected()) {
                    type = 2;
                    showView();
                }
                // The picker opens on every tap of this row, even when the row was already
                // selected, and is given "isAll" true. The fourth row opens it without that extra.
                startActivityForResult(new Intent(this, ChooseFActivity.class).putExtra("type", 1).putExtra("isAll", true), 1234);
                break;
            case R.id.can_fourll:
                if (!can_four.isSelected()) {
                    type = 3;
                    showView();
                }
                startActivityForResult(new Intent(this, ChooseFActivity.class).putExtra("type", 1), 1234);
                break;
            default:
                break;
        }
    }

}
