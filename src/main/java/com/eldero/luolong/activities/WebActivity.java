/*
 * Shows web content in a WebView under a title bar, choosing how to load it from the launching
 * Intent: a mode number in "webview", a URL, HTML text or request address in "webviewurl", and a
 * title in "webviewtitle". initView must run before initData so that the WebViewClient and
 * settings are in place before anything loads. Links tapped in the page load in the same WebView,
 * except tel: links, which go through startCall; on Android M and later that first checks the
 * CALL_PHONE permission. The right title-bar button opens FeedbackActivity and the left one closes
 * the screen.
 */
package com.eldero.luolong.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.luolong.R;
import com.eldero.luolong.application.BaseActivity;
import com.eldero.luolong.beans.HttpUrl;
import com.eldero.luolong.utils.CsUtil;
import com.eldero.luolong.utils.OkUtil;
import com.eldero.luolong.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.webview)
    WebView webview;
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // ViewUtils.inject fills the @ViewInject fields, so it must follow setContentView and come
        // before any use of those views in initView and initData.
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);

        // The window resizes for the soft keyboard so form fields inside the page stay reachable,
        // and the keyboard starts hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Form data is cleared before destroy, because the WebView must not be used once it has
        // been destroyed.
        webview.clearFormData();
        webview.destroy();
    }

    private void initView() {
        titlebar_rightt.setText(CsUtil.getString(R.string.set_fankui1));
        titlebar_rightt.setVisibility(View.VISIBLE);
        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            /**
             * 电话链接直接拨号，其余链接在本页面内加载
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                CsUtil.e(url);
                if(url.startsWith("tel:")){
                    String phone=url.substring(url.lastIndexOf("/")+1);
                    startCall(WebActivity.this,phone);
                }else{
                    webview.loadUrl(url);
                }
                // Returning true tells the WebView that the navigation was handled here, both for
                // dialing and for the manual loadUrl.
                return true;
            }
        });

        webview.getSettings().setJavaScriptEnabled(true);//可用JS
        webview.getSettings().setBlockNetworkImage(false);//是否显示网络图像
        webview.getSettings().setSupportZoom(true);//设置可以支持缩放
        webview.getSettings().setBuiltInZoomControls(true);//设置出现缩放工具
        webview.getSettings().setDisplayZoomControls(false);//是否显示缩放按钮
        webview.setScrollContainer(false);
    }

    private void initData() {
        // Mode 1 loads the URL through HttpUrl.at, mode 2 renders the extra itself as HTML, and
        // mode 3 posts to it and shows the JSON reply; 0 and values above 4 load a fixed fallback
        // page.
        int tag = getIntent().getIntExtra("webview", 0);
        String url = getIntent().getStringExtra("webviewurl");
        String name = getIntent().getStringExtra("webviewtitle");
        titlebar_text.setText(name);
        // With a missing or empty URL nothing loads and the right button keeps the visibility set
        // by the layout.
        if (!TextUtils.isEmpty(url)) {
            if (!TextUtils.isEmpty(url) && tag != 0) {
                if (tag == 1) {
                    webview.loadUrl(HttpUrl.at(url));
                } else if (tag == 2) {
                    CsUtil.e(url);
                    webview.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
                } else if (tag == 3) {
                    getUrl(url);
                } else if (tag == 4) {

                } else {
                    webview.loadUrl("http://www.baidu.com");
                }
            } else {
                webview.loadUrl("http://www.baidu.com");
            }
            // The feedback button shows only for one fixed portal page address; every other
            // non-empty URL hides it.
            if("http://www.app.example/portal/page/index/id/3".equals(url)){
                titlebar_right.setVisibility(View.VISIBLE);
            }else{
                titlebar_right.setVisibility(View.GONE);
            }
        }
    }

    private void getUrl(String url) {
        Map<String,String> mmap=new HashMap<>();
        // The request is posted with an empty parameter map; the reply is expected as JSON with a
        // "data" object.
        OkUtil.postAsyn(url, mmap, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                CsUtil.e(request.toString());
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e("协议接口"+response);
                try {
                    JSONObject apply = new JSONObject(response);
                    if (apply != null) {
                        JSONObject data = apply.optJSONObject("data");
                        if (data != null) {
                            // optString returns an empty string for a missing key, so a reply
                            // without post_content renders an empty page.
                            String post_title = data.optString("post_title");
                            titlebar_text.setText(post_title);
                            String post_content = data.optString("post_content");
                            if(post_content.startsWith("http://")){
                                webview.loadUrl(post_content);
                            }else{
                                webview.loadDataWithBaseURL(null, post_content, "text/html", "utf-8", null);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, and the title and page stay as they were.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.titlebar_right:
                startActivity(new Intent(this,FeedbackActivity.class));
                break;
        }
    }


    /**拨打电话（直接拨打）
     *
     * @param to_phone 电话
     */
    public static void startCall(Activity content, String to_phone){
        int deviceVersion = Build.VERSION.SDK_INT;
        // Runtime permissions start at Android M; on older versions CALL_PHONE is granted at
        // install, so the number is dialed directly.
        if (deviceVersion >= Build.VERSION_CODES.M) {
            getPersimmions(content,to_phone);
        } else {
            call(content,to_phone);
        }
    }

    public static void call(Activity content, String phone) {
        if (phone != null) {
            Intent intent = new Intent();
            // ACTION_CALL places the call at once instead of opening the dialer, which is why it
            // needs CALL_PHONE.
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse(phone));
            content.startActivity(intent);
        } else {
            ToastUtil.showToastN("此号码异常");
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void getPersimmions(Activity content,String to_phone) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<>();
            /** 判断是否有拨打电话权限 */
            if (content.checkSelfPermission(Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CALL_PHONE);
            }
            // When the permission is missing, it is requested with request code 127 and no call is
            // placed here; the number is dialed only when the permission was already granted.
            if (permissions.size() > 0) {
                content.requestPermissions(permissions.toArray(new String[permissions.size()]), 127);
            } else {
                call(content,to_phone);
            }
        }
    }
}
