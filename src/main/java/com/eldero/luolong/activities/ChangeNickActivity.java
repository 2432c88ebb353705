/*
 * Edits one text field of the user's profile and returns it to the caller. The caller passes
 * title, text, des and type extras; onCreate reads them before initView, which shows the hint,
 * attaches an AvatarTextWatcher whose length cap depends on type, and only then fills the field so
 * the watcher also handles the starting text. Confirming returns the text with result code 1233
 * unless it is an empty nickname, which shows a toast instead.
 */
package com.eldero.luolong.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.other.EmojiTextWatcher;
import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 修改昵称
 */
public class ChangeNickActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_rightt)
    TextView titlebar_rightt;
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.change_clear)
    ImageView change_clear;
    @ViewInject(R.id.change_mark)
    EditText change_mark;
    @ViewInject(R.id.change_des)
    TextView change_des;
    private String text;
    private String title;
    private String des;
    /**
     * Which field is being edited, from the "type" extra; 0 when the extra is absent.
     */
    public int type = 0;
    public static final int NICKNAME = 1;
    public static final int GEXING = 2;
    public static final int SEX = 3;
    public static final int AREA = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changenick);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        title = getIntent().getStringExtra("title");
        text = getIntent().getStringExtra("text");
        des = getIntent().getStringExtra("des");
        type = getIntent().getIntExtra("type", 0);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        if (!TextUtils.isEmpty(des)) {
            change_des.setVisibility(View.VISIBLE);
            change_des.setText(des);
        } else {
            change_des.setVisibility(View.GONE);
        }
        titlebar_text.setText(title);
        titlebar_rightt.setText(CsUtil.getString(R.string.yes));
        titlebar_rightt.setVisibility(View.VISIBLE);
        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);
        change_clear.setOnClickListener(this);
        if (type == NICKNAME) {
            // Nicknames are capped at 6 characters; a cap of 0 means the watcher trims nothing.
            change_mark.addTextChangedListener(new AvatarTextWatcher(change_mark, 6));
        } else if(type == GEXING){
            change_mark.addTextChangedListener(new AvatarTextWatcher(change_mark, 0));
        } else {
            change_mark.addTextChangedListener(new AvatarTextWatcher(change_mark, 0));
        }
        // Set after the watcher is attached so the clear button and cap apply to the initial text
        // too; e.g. a 9-character nickname passed in is cut to 6 at once.
        change_mark.setText(text);
    }

    @Override
    public void onClick(View v) {
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.change_clear:
                change_mark.setText("");
                change_clear.setVisibility(View.GONE);
                break;
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.titlebar_right:
                String text = change_mark.getText().toString();
                // Only nicknames must be non-empty; other types may be returned blank.
                if(TextUtils.isEmpty(text) && type == NICKNAME){
                    ToastUtil.showToastN(CsUtil.getString(R.string.toast_nick_not_isnull));
                }else{
                    // The caller reads the edited value back from the "text" extra with result
                    // code 1233.
                    setResult(1233, new Intent().putExtra("text", text));
                    finish();
                }
                break;
        }
    }

    /**
     * Adds the clear-button toggle and an optional length cap to the emoji watcher; it reads the
     * activity's type, des and change_des, so it must be created after onCreate has read the
     * extras.
     */
    public class AvatarTextWatcher extends EmojiTextWatcher {
        /**
         * Maximum length; 0 or less disables trimming.
         */
        public int count = 0;

        public AvatarTextWatcher(EditText edit, int num) {
            super(edit);
            count = num;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            super.afterTextChanged(editable);
            if (editable.length() > 0) {
                // While editing GEXING the watcher leaves the clear button hidden even with text.
                if(type != GEXING){
                    change_clear.setVisibility(View.VISIBLE);
                }
            } else {
                change_clear.setVisibility(View.GONE);
            }
            // Trims any text past count and shows a limit message built from count, e.g. count 6
            // with 8 characters keeps the first 6. Setting the text fires this method again with
            // length 6, which takes the else branch and puts the hint back, so the message is set after it.
            if (count > 0 && editable.length() > count) {
                CharSequence subSequence = editable.subSequence(0, count);
                edit.setText(subSequence);
                change_des.setText(CsUtil.getString(R.string.please_more) + count + CsUtil.getString(R.string.please_ge));
                edit.setSelection(subSequence.length());
            } else {
                change_des.setText(des);
            }
        }
    }
}
