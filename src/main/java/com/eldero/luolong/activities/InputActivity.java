/*
 * Shows a chat-style input menu over the caller and returns what the user enters, then closes.
 * Each of the three listener callbacks sets result code 2001 with its own extras, hides the
 * keyboard and finishes. Text comes back as "inputtext", a voice clip as "inputvoice" and
 * "inputlength", and a large emoji as "inputicon" and "inputiconcode". Touching the input_ll area
 * finishes without setting a result. The menu's comment state is switched on in initView and back
 * off in onDestroy.
 */
package com.eldero.luolong.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.eldero.luolong.R;
import com.hyphenate.chatuidemo.domain.EaseEmojicon;
import com.hyphenate.chatuidemo.widget.EaseChatExtendMenu;
import com.hyphenate.chatuidemo.widget.EaseChatInputMenu;
import com.hyphenate.chatuidemo.widget.EaseVoiceRecorderView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class InputActivity extends Activity{
    @ViewInject(R.id.input_edit)
    EaseChatInputMenu input_edit;
    @ViewInject(R.id.input_ll)
    LinearLayout input_ll;
    @ViewInject(R.id.input_recorder)
    EaseVoiceRecorderView input_recorder;
    /**
     * Fetched in onCreate before initView, because every callback uses it to hide the keyboard.
     */
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);
        ViewUtils.inject(this);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        initView();
    }

    /**
     * The three arrays are parallel: index i of each gives one extend-menu item's label, icon and
     * id, so they must keep the same length and order.
     */
    protected int[] itemStrings = { R.string.zone_photo, R.string.attach_take_pic,R.string.attach_location };
    protected int[] itemdrawables = { R.mipmap.xiangce, R.mipmap.paizhao, R.mipmap.weizhi };
    protected int[] itemIds = { ITEM_PICTURE, ITEM_TAKE_PICTURE, ITEM_LOCATION };
    /**
     * These are compile-time constants, so using them in itemIds above, before their declaration,
     * is allowed.
     */
    static final int ITEM_TAKE_PICTURE = 1;
    static final int ITEM_PICTURE = 2;
    static final int ITEM_LOCATION = 3;
    private void initView() {
        for (int i = 0; i < itemStrings.length; i++) {
            input_edit.registerExtendMenuItem(itemStrings[i], itemdrawables[i], itemIds[i], extendMenuItemClickListener);
        }
        input_edit.init(null);
        // The speak button is hidden, yet the press-to-speak callback below stays wired to the
        // recorder view.
        input_edit.setSpeakVisiable(View.GONE);//隐藏
        input_edit.setCommentState(true); //评论状态开启
        input_edit.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendMessage(String s) {
                setResult(2001, new Intent().putExtra("inputtext",s));
                imm.hideSoftInputFromWindow(input_edit.getWindowToken(), 0);
                finish();
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View view, MotionEvent motionEvent) {
                return input_recorder.onPressToSpeakBtnTouch(view, motionEvent, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {
                    @Override
                    public void onVoiceRecordComplete(String s, int i) {
                        // Passes the recorder's path and length values through unchanged.
                        setResult(2001, new Intent().putExtra("inputvoice",s).putExtra("inputlength",i));
                        imm.hideSoftInputFromWindow(input_edit.getWindowToken(), 0);
                        finish();
                    }
                });
            }

            @Override
            public void onBigExpressionClicked(EaseEmojicon easeEmojicon) {
                setResult(2001, new Intent()
                        .putExtra("inputicon",easeEmojicon.getName())
                        .putExtra("inputiconcode",easeEmojicon.getIdentityCode()));
                imm.hideSoftInputFromWindow(input_edit.getWindowToken(), 0);
                finish();
            }
        });
        input_ll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                finish();
                // Consumes the touch so nothing beneath reacts. No setResult is called, so the
                // caller gets the default cancelled result.
                return true;
            }
        });
    }

    protected MyItemClickListener extendMenuItemClickListener = new MyItemClickListener();
    class MyItemClickListener implements EaseChatExtendMenu.EaseChatExtendMenuItemClickListener {
        @Override
        public void onClick(int itemId, View view) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        input_edit.setCommentState(false); //评论状态关闭
    }
}
