/*
 * Shows one saved text item and offers a menu to delete it on the server or forward it to a chat.
 * onCreate takes the item id and text from the intent, and the title bar's right button opens a
 * menu with only delete and forward visible. Delete posts the id and closes the screen on code 1.
 * Forward opens ForwardMessageActivity, and a result of 1235 carries the chosen user_id into
 * sendMessage, which opens a chat carrying the text.
 */
package com.eldero.luolong.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.hyphenate.chatuidemo.ui.ForwardMessageActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看文字
 *
 */

public class TextActivity extends BaseActivity implements View.OnClickListener
{
    @ViewInject(R.id.titlebar_left)
    LinearLayout  titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView      titlebar_text;
    @ViewInject(R.id.titlebar_right)
    LinearLayout  titlebar_right;
    @ViewInject(R.id.text_text)
    TextView      text_text;
    @ViewInject(R.id.titlebar_righti)
    ImageView     titlebar_righti;
    @ViewInject(R.id.main_statuTop)
    View          main_statuTop;

    /**
     * id identifies the item for delete, text is both shown and forwarded, and user_id is set only
     * from the forward result.
     */
    private String id;
    private String text;
    private String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        id = getIntent().getStringExtra("id");
        text = getIntent().getStringExtra("text");
        initView();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * 初始化View
     */
    private void initView()
    {
        titlebar_text.setText(CsUtil.getString(R.string.me_collect));
        // The right control shows an icon instead of text and opens the action menu.
        titlebar_righti.setBackgroundResource(R.mipmap.gengduo);

        titlebar_left.setOnClickListener(this);
        titlebar_righti.setVisibility(View.VISIBLE);
        titlebar_right.setOnClickListener(this);

        text_text.setText(text);
    }

    private void delete()
    {
        showLoading();
        Map<String, String> map = new HashMap<String, String>();
        // Only the item id is sent; the server's code decides whether the screen closes.
        map.put("id", id);
        OkUtil.postAsyn("http://www.app.example/api/favorite/delete", map, new OkUtil.ResultCallback<String>()
        {
            @Override
            public void onError(Request request, Exception e)
            {
                closeDialog();
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String response)
            {
                closeDialog();
                CsUtil.e(response);
                try
                {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    // The server's msg is shown whenever present, whether or not the delete
                    // succeeded.
                    if (!TextUtils.isEmpty(msg))
                    {
                        ToastUtil.showToastN(msg);
                    }
                    if (json.optInt("code") == 1)
                    {
                        finish();
                    }
                }
                catch (JSONException e)
                {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data)
    {
        // The result code, not the request code, selects the forward path; a 1235 result is read
        // for a user_id extra.
        if (resultCode == 1235)
        {
            user_id = data.getStringExtra("user_id");
            sendMessage();
        }
    }

    /**
     * 发送消息
     */
    private void sendMessage()
    {
        try
        {
            // Closes any chat screen already open through its static instance; a missing instance
            // or any other error is ignored and the new chat still starts.
            ChatActivity.activityInstance.finish();
        }
        catch (Exception e)
        {
        }
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("userId", user_id);
        // The text is passed in file_path, marked with file_type "0" and an empty file_time.
        intent.putExtra("file_path", text);
        intent.putExtra("file_type", "0");
        intent.putExtra("file_time", "");
        startActivity(intent);
    }

    @Override
    public void onClick(View v)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId())
        {
        case R.id.titlebar_left:
            finish();
            break;
        case R.id.titlebar_right:
            showLong();
            break;
        default:
            break;
        }
    }

    /**
     * 长按
     */
    private void showLong()
    {
        // Reuses the long-press menu layout; copy and collection are hidden, leaving delete and
        // forward.
        View view = View.inflate(TextActivity.this, R.layout.view_longclick,
                null);
        TextView copy = (TextView) view.findViewById(R.id.click_copy);
        TextView delete = (TextView) view.findViewById(R.id.click_delete);
        TextView forward = (TextView) view.findViewById(R.id.click_forward);
        TextView colletion = (TextView) view.findViewById(R.id.click_colletion);
        copy.setVisibility(View.GONE);
        colletion.setVisibility(View.GONE);
        delete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each action first closes the menu shown by showEvery.
                closeDialog();
                delete();
            }
        });
        forward.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeDialog();
                // Request code 1234; onActivityResult ignores it and checks only the result code.
                startActivityForResult(new Intent(TextActivity.this,
                        ForwardMessageActivity.class), 1234);
            }
        });
        showEvery(view);
    }
}
