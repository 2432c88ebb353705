/*
 * Builds the chat input bar from chatui_input_menu and switches which parts are visible: the text
 * box or the press-to-talk button, the emoji grid, and the extend menu. Every click that opens one
 * of the two panels closes the other. Clicks arrive at onClick, while sends, press-to-talk touches
 * and big-expression taps go out to the single ChatInputMenuListener. Those paths call the
 * listener without a null check, so it must be set before the user touches the bar. Normal emojis
 * never reach the listener; their text goes into the box and is sent with it.
 */
package com.hyphenate.chatuidemo.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.luolong.R;
import com.hyphenate.chatuidemo.domain.EaseEmojicon;
import com.hyphenate.chatuidemo.utils.EaseSmileUtils;

import java.util.List;

/**
 * 聊天输入菜单：语音/键盘切换、输入框（或“按住 说话”）、表情、“＋”扩展菜单、发送。
 * 用法：registerExtendMenuItem 加扩展项，再 init，再 setChatInputMenuListener。
 */
public class EaseChatInputMenu extends LinearLayout implements View.OnClickListener {

    public interface ChatInputMenuListener {
        /** 点了发送，s 是输入的文字（不为空） */
        void onSendMessage(String s);

        /** “按住 说话”上的触摸 */
        boolean onPressToSpeakBtnTouch(View view, MotionEvent motionEvent);

        /** 点了大表情 */
        void onBigExpressionClicked(EaseEmojicon easeEmojicon);
    }

    /**
     * 评论状态：没有“＋”扩展菜单。所有输入菜单共用，用完要关掉。
     */
    private static boolean commentState = false;

    private TextView chatinput_voice;
    private EditText chatinput_edit;
    private TextView chatinput_speak;
    private TextView chatinput_emoji;
    private TextView chatinput_more;
    private TextView chatinput_send;
    private GridView chatinput_emojis;
    private EaseChatExtendMenu chatinput_extend;
    private List<EaseEmojicon> emojicons;
    private ChatInputMenuListener listener;
    private InputMethodManager imm;

    public EaseChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflates with this view as root, so the layout's views become its children and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.chatui_input_menu, this);
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        chatinput_voice = (TextView) findViewById(R.id.chatinput_voice);
        chatinput_edit = (EditText) findViewById(R.id.chatinput_edit);
        chatinput_speak = (TextView) findViewById(R.id.chatinput_speak);
        chatinput_emoji = (TextView) findViewById(R.id.chatinput_emoji);
        chatinput_more = (TextView) findViewById(R.id.chatinput_more);
        chatinput_send = (TextView) findViewById(R.id.chatinput_send);
        chatinput_emojis = (GridView) findViewById(R.id.chatinput_emojis);
        chatinput_extend = (EaseChatExtendMenu) findViewById(R.id.chatinput_extend);

        chatinput_voice.setOnClickListener(this);
        chatinput_edit.setOnClickListener(this);
        chatinput_emoji.setOnClickListener(this);
        chatinput_more.setOnClickListener(this);
        chatinput_send.setOnClickListener(this);
        chatinput_speak.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns the listener's answer, so the listener decides whether the press is
                // consumed.
                return listener.onPressToSpeakBtnTouch(v, event);
            }
        });
        chatinput_emojis.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes emojicons, which init sets along with the grid's adapter,
                // so no tap can arrive before init.
                EaseEmojicon emojicon = emojicons.get(position);
                if (emojicon.getType() == EaseEmojicon.Type.BIG_EXPRESSION) {
                    listener.onBigExpressionClicked(emojicon);
                } else {
                    // 表情文字插到光标处，显示成图
                    chatinput_edit.getText().insert(chatinput_edit.getSelectionStart(),
                            EaseSmileUtils.getSmiledText(getContext(), emojicon.getEmojiText()));
                }
            }
        });
    }

    /**
     * 加一项扩展菜单；要在 init 之前加
     */
    public void registerExtendMenuItem(int nameRes, int drawableRes, int itemId,
                                       EaseChatExtendMenu.EaseChatExtendMenuItemClickListener listener) {
        // Delegates straight to the extend menu, so the order of these calls is the order of its
        // cells.
        chatinput_extend.registerMenuItem(nameRes, drawableRes, itemId, listener);
    }

    /**
     * 建表情格和扩展菜单；emojiconList 为 null 时用 EaseSmileUtils 的表情
     */
    public void init(List<EaseEmojicon> emojiconList) {
        // The list passed in is kept as is; the grid and the click handler both read it by
        // position.
        emojicons = emojiconList == null ? EaseSmileUtils.getEmojicons() : emojiconList;
        chatinput_emojis.setAdapter(new EmojiAdapter());
        chatinput_extend.init();
        // commentState is static, so a menu created after another one turned comment state on
        // starts with no "+" button until setCommentState(false) runs.
        chatinput_more.setVisibility(commentState ? GONE : VISIBLE);
    }

    /**
     * 语音按钮显示与否
     */
    public void setSpeakVisiable(int visibility) {
        chatinput_voice.setVisibility(visibility);
    }

    public void setCommentState(boolean state) {
        commentState = state;
        // Turning the state on also closes the extend panel. Turning it off only shows the "+"
        // button again and leaves the panel closed.
        chatinput_more.setVisibility(state ? GONE : VISIBLE);
        if (state) {
            chatinput_extend.setVisibility(GONE);
        }
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chatinput_voice:
                // The press-to-talk button's visibility is the mode flag: visible means voice
                // mode, so this click returns to text.
                if (chatinput_speak.getVisibility() == VISIBLE) {
                    showTextMode();
                } else {
                    // 换成“按住 说话”
                    chatinput_edit.setVisibility(GONE);
                    chatinput_speak.setVisibility(VISIBLE);
                    // The button's label names the mode the next click switches to.
                    chatinput_voice.setText(R.string.chatui_keyboard);
                    chatinput_emojis.setVisibility(GONE);
                    chatinput_extend.setVisibility(GONE);
                    hideKeyboard();
                }
                break;
            case R.id.chatinput_edit:
                // Tapping the text box closes both panels.
                chatinput_emojis.setVisibility(GONE);
                chatinput_extend.setVisibility(GONE);
                break;
            case R.id.chatinput_emoji:
                // Text mode comes first, since emoji text goes into the edit box, which voice mode
                // hides.
                showTextMode();
                chatinput_extend.setVisibility(GONE);
                // Toggles, so a second tap on the emoji button closes the grid.
                chatinput_emojis.setVisibility(chatinput_emojis.getVisibility() == VISIBLE ? GONE : VISIBLE);
                hideKeyboard();
                break;
            case R.id.chatinput_more:
                chatinput_emojis.setVisibility(GONE);
                // Toggles like the emoji button, after closing the emoji grid.
                chatinput_extend.setVisibility(chatinput_extend.getVisibility() == VISIBLE ? GONE : VISIBLE);
                hideKeyboard();
                break;
            case R.id.chatinput_send:
                String s = chatinput_edit.getText().toString();
                // TextUtils.isEmpty checks only for null or zero length, so whitespace-only text
                // such as "  " is still sent.
                if (!TextUtils.isEmpty(s)) {
                    // The box is cleared before the callback, so a listener reading the box finds
                    // it empty; the text reaches it only through s.
                    chatinput_edit.setText("");
                    listener.onSendMessage(s);
                }
                break;
            default:
                break;
        }
    }

    private void showTextMode() {
        chatinput_speak.setVisibility(GONE);
        chatinput_edit.setVisibility(VISIBLE);
        chatinput_voice.setText(R.string.chatui_voice);
    }

    private void hideKeyboard() {
        // Flag 0 hides the keyboard however it was shown.
        imm.hideSoftInputFromWindow(chatinput_edit.getWindowToken(), 0);
    }

    private class EmojiAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return emojicons.size();
        }

        @Override
        public EaseEmojicon getItem(int position) {
            return emojicons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only ImageViews made by this adapter come back as convertView. New cells are fixed
            // squares of chatui_emoji_cell pixels, with the icon centred and not scaled.
            ImageView image = (ImageView) convertView;
            if (image == null) {
                int size = getResources().getDimensionPixelSize(R.dimen.chatui_emoji_cell);
                image = new ImageView(getContext());
                image.setLayoutParams(new AbsListView.LayoutParams(size, size));
                image.setScaleType(ImageView.ScaleType.CENTER);
            }
            // Recycled cells take the icon of the current position on every call.
            image.setImageResource(emojicons.get(position).getIcon());
            return image;
        }
    }
}
